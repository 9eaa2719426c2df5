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
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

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

	public Task<Location> c() {
		try {
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			return Tasks.forResult(location);
		}
		catch (SecurityException e) {
			return Tasks.forException(e);
		}
	}

	public void d(LocationRequest request, e_2 callback, Looper looper) {
		// Each platform fix becomes a result of its own, so no update here ever holds more than
		// one location, unlike batched fused updates.
		LocationListener listener = location -> callback.b(new LocationResult(Collections.singletonList(location)));
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getIntervalMillis(), 0.0f, listener, looper);
		listeners.put(callback, listener);
		// Availability is sent once, posted to the looper, from whether the GPS provider was
		// enabled at registration; the fused client calls it again whenever availability changes.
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
