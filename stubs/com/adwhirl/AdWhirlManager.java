/*
 * Stand-in for AdWhirl's manager, the ad mediation service's configuration and rollover state.
 * AdWhirl is an ad service and is not rebuilt here: see AdWhirlLayout.
 */
package com.adwhirl;

public class AdWhirlManager {
	static long configExpireTimeout;

	/** Index, in AdWhirlLayout's rotation, of the ration that runs now. */
	int rollover = 0;

	public static void setConfigExpireTimeout(long timeout) {
		configExpireTimeout = timeout;
	}

	public void resetRollover() {
		rollover = 0;
	}
}
