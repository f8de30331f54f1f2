/*
 * Stand-in for the AdWhirl ad SDK (com.adwhirl), which no package registry serves: only the
 * members this app calls. It fetches and shows no ads.
 */
package com.adwhirl;

/** Holds how long a fetched ad configuration stays valid. */
public class AdWhirlManager {
	private static long configExpireTimeout;

	public static void setConfigExpireTimeout(long timeout) {
		configExpireTimeout = timeout;
	}
}
