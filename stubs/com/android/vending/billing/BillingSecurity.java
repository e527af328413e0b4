/*
 * Stand-in for the billing library's security helper: the nonce that a restore request carries.
 */
package com.android.vending.billing;

import java.security.SecureRandom;

public class BillingSecurity {
	private static final SecureRandom RANDOM = new SecureRandom();

	public static long generateNonce() {
		return RANDOM.nextLong();
	}
}
