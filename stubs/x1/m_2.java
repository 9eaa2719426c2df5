package x1;

/** Stand-in for the ad SDK's load error: a() is its code (2 network error, 3 no fill). */
public class m_2 extends a_2 {

	public m_2(int code) {
		super(code);
	}
}
