package p3;

import android.content.Context;

/** Stand-in for Play services' location services: a gives the fused location client. */
public final class f_2 {

	public static b_2 a(Context context) {
		return new b_2(context);
	}
}
