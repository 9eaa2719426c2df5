package u4;

import android.app.Activity;

import v3.i_2;

/**
 * Stand-in for Play's review manager: a asks for a review and gets one; b runs the review flow,
 * which has no review screen here and completes at once.
 */
public class c_2 {

	public i_2<b_2> a() {
		return new i_2<>(new b_2(), null);
	}

	public i_2<Void> b(Activity activity, b_2 reviewInfo) {
		return new i_2<>(null, null);
	}
}
