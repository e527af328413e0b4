/*
 * Stand-in for the in-app billing helper. Billing is not rebuilt here: it answers unpaid. A
 * purchase request stays pending, and a restore finds nothing; only a test's own call to
 * completePendingPurchase completes the pending purchase and tells the completed handler.
 */
package com.android.vending.billing;

import android.content.Context;
import android.os.Handler;

public class BillingHelper {
	public static class Purchase {
		private final boolean purchased;

		Purchase(boolean purchased) {
			this.purchased = purchased;
		}

		public boolean isPurchased() {
			return purchased;
		}
	}

	public static Purchase latestPurchase = new Purchase(false);
	static boolean supported = false;
	public static String pendingItem = null;
	public static int restoreRequests = 0;
	private static Handler completedHandler;

	public static void setCompletedHandler(Handler handler) {
		completedHandler = handler;
	}

	public static boolean isBillingSupported() {
		return supported;
	}

	public static void requestPurchase(Context context, String itemId) {
		pendingItem = itemId;
	}

	public static void restoreTransactionInformation(long nonce) {
		restoreRequests++;
	}

	public static void stopService() {
		supported = false;
	}

	/** Only a test calls this: the market reports the pending purchase as completed. */
	public static void completePendingPurchase() {
		if (pendingItem == null)
			return;
		latestPurchase = new Purchase(true);
		pendingItem = null;
		completedHandler.sendEmptyMessage(0);
	}
}
