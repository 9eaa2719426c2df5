package p3;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

/** Stand-in for Play services' location callback: b takes fixes, a their availability. */
public abstract class e_2 {

	public void b(LocationResult result) {
	}

	public void a(LocationAvailability availability) {
	}
}
