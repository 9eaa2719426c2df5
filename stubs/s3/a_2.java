package s3;

import android.content.Context;

/** Stand-in for Play services' security provider installer: the JVM's own provider serves. */
public final class a_2 {

	/**
	 * Nothing is installed and nothing is thrown here, where Play services' installer can throw
	 * when the provider cannot be updated.
	 */
	public static void a(Context context) {
	}
}
