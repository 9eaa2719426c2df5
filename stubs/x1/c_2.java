package x1;

/** Stand-in for the ad SDK's banner listener: e failed to load, h loaded. */
public abstract class c_2 {

	public void o() {
	}

	public void d() {
	}

	public void e(m_2 error) {
	}

	public void h() {
	}
}
