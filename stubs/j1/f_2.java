package j1;

import android.content.Context;

/** Stand-in for the ad SDK's entry point: c starts it, a gives its event logger. */
public final class f_2 {

	private static final d_2 logger = new d_2();

	public static void c(Context context) {
	}

	public static d_2 a() {
		return logger;
	}
}
