package v2;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play services' availability check. g answers 0 (available), since the location
 * stand-in in p3 serves; l gives a task that has succeeded.
 */
public class e_2 {

	private static final e_2 instance = new e_2();

	public static e_2 o() {
		return instance;
	}

	public int g(Context context) {
		return 0;
	}

	public Task<Void> l(p3.b_2 client) {
		return Tasks.forResult(null);
	}
}
