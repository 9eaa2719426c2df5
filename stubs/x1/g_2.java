package x1;

/** Stand-in for the ad SDK's ad size; i is the banner. */
public final class g_2 {

	public static final g_2 i = new g_2();
}
