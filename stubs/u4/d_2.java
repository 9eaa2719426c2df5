package u4;

import android.content.Context;

/** Stand-in for Play's in-app review: a gives the review manager. */
public final class d_2 {

	public static c_2 a(Context context) {
		return new c_2();
	}
}
