/*
 * Stand-in for AdWhirl's manager, the ad mediation service's configuration and rollover state.
 * AdWhirl is an ad service and is not rebuilt here: see AdWhirlLayout.
 */
package com.adwhirl;

public class AdWhirlManager {
	/** Index, in AdWhirlLayout's rotation, of the ration that runs now. */
	int rollover = 0;

	/** This stand-in fetches no configuration, so nothing expires. */
	public static void setConfigExpireTimeout(long timeout) {
	}

	public void resetRollover() {
		rollover = 0;
	}
}
