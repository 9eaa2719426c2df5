package x1;

/** Stand-in for the ad SDK's ad request; its builder a_2 makes one with c(). */
public class f_2 {

	public static class a_2 {

		public f_2 c() {
			return new f_2();
		}
	}
}
