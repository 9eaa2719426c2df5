package u4;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play's review manager: a asks for a review and gets one; b runs the review flow,
 * which has no review screen here and completes at once.
 */
public class c_2 {

	public Task<b_2> a() {
		// Never fails here, where Play's review request can end in a failed task.
		return Tasks.forResult(new b_2());
	}

	public Task<Void> b(Activity activity, b_2 reviewInfo) {
		return Tasks.forResult(null);
	}
}
