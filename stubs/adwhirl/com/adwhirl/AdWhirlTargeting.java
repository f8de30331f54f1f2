/*
 * Stand-in for the AdWhirl ad SDK (com.adwhirl), which no package registry serves: only the
 * members this app calls. It fetches and shows no ads.
 */
package com.adwhirl;

/** Holds whether ads are requested in test mode. */
public class AdWhirlTargeting {
	private static boolean testMode;

	public static void setTestMode(boolean testMode) {
		AdWhirlTargeting.testMode = testMode;
	}
}
