package i2;

import android.app.Activity;
import android.content.Context;

import x1.AdServer;
import x1.f_2;
import x1.l_2;

/**
 * Stand-in for the ad SDK's interstitial. b loads one through x1.AdServer; e shows it, which here
 * shows nothing: the callback hears that it was shown and then dismissed.
 */
public class a_2 {

	private l_2 callback;

	public static void b(Context context, String adUnitId, f_2 request, b_2 loadCallback) {
		// The ad unit id and request are ignored here, so the answer rests only on AdServer, where
		// the SDK sends both to its server.
		AdServer.load(context, () -> loadCallback.b(new a_2()), code -> loadCallback.a(new x1.m_2(code)));
	}

	public void c(l_2 callback) {
		this.callback = callback;
	}

	public void e(Activity activity) {
		if (callback != null) {
			callback.e();
			callback.b();
		}
	}
}
