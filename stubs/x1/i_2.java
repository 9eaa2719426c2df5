package x1;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner view. b loads through AdServer and tells the listener; a
 * destroys, c pauses and d resumes, which a banner with no ad has nothing to do for.
 */
public class i_2 extends View {

	private c_2 listener;

	public i_2(Context context) {
		super(context);
	}

	/**
	 * The size and unit id are dropped, so b loads with neither set, where the SDK's view needs
	 * both set before it loads.
	 */
	public void setAdSize(g_2 size) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(c_2 listener) {
		this.listener = listener;
	}

	public void b(f_2 request) {
		AdServer.load(getContext(), () -> listener.h(), code -> listener.e(new m_2(code)));
	}

	public void a() {
	}

	public void c() {
	}

	public void d() {
	}
}
