package p3;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import v3.i_2;

/**
 * Stand-in for Play services' fused location client, handing on to the platform LocationManager:
 * c is the last known GPS fix (else network), d requests GPS updates, a removes them.
 */
public class b_2 {

	private final LocationManager locationManager;
	private final Map<e_2, LocationListener> listeners = new HashMap<>();

	b_2(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public i_2<Location> c() {
		try {
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			return new i_2<>(location, null);
		}
		catch (SecurityException e) {
			return new i_2<>(null, e);
		}
	}

	public void d(LocationRequest request, e_2 callback, Looper looper) {
		LocationListener listener = location -> callback.b(new LocationResult(Collections.singletonList(location)));
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getIntervalMillis(), 0.0f, listener, looper);
		listeners.put(callback, listener);
		boolean available = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		new Handler(looper).post(() -> callback.a(new LocationAvailability(available)));
	}

	public void a(e_2 callback) {
		LocationListener listener = listeners.remove(callback);
		if (listener != null) {
			locationManager.removeUpdates(listener);
		}
	}
}
