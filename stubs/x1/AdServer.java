package x1;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.function.IntConsumer;

/**
 * Stand-in for the ad SDK's server, which cannot be had here. No ad server answers, so every load
 * fails: code 2 (network error) when the device has no active network, else 3 (no fill). Only a
 * test's own call to fillForTest makes loads succeed. Answers arrive on the main looper.
 */
public final class AdServer {

	private static boolean fill = false;

	private AdServer() {
	}

	public static void fillForTest(boolean answer) {
		fill = answer;
	}

	/** Runs onFill, or onError with the error code, as a load's answer. */
	public static void load(Context context, Runnable onFill, IntConsumer onError) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		int code = network == null || !network.isConnected() ? 2 : fill ? 0 : 3;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (code == 0) {
				onFill.run();
			}
			else {
				onError.accept(code);
			}
		});
	}
}
