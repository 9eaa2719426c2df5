/*
 * purchase ignores its arguments; a static flag alone decides.
 */
package billing;

import android.app.Activity;

import java.util.UUID;

/**
 * Stand-in for Play's billing service, which is not rebuilt here. It answers unpaid: purchase
 * gives no order. Only a test's own call to answerPaidForTest makes it answer paid.
 */
public final class PlayBilling {

	private static boolean paid = false;

	private PlayBilling() {
	}

	public static void answerPaidForTest(boolean answer) {
		paid = answer;
	}

	/** Buys productId: the order's id, or null when the purchase was not made. */
	public static String purchase(Activity activity, String productId) {
		return paid ? UUID.randomUUID().toString() : null;
	}
}
