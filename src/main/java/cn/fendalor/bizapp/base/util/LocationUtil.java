/*
 * Finds the device's position by registering the caller's listener for updates on every enabled
 * GPS or network provider, and keeping the newest last known fix among them. The listener stays
 * registered afterwards, so it keeps getting changes spaced by MIN_TIME and MIN_DISTANCE until the
 * caller removes it.
 */
package cn.fendalor.bizapp.base.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import cn.fendalor.bizapp.base.exception.LocationNotFoundException;

/**
 * 取得当前位置：监听器登记在每个已开启的定位方式上，之后的位置变化也会送到它。
 */
public class LocationUtil {

	/**
	 * Spacing for requestLocationUpdates: at least 60000 ms and 10 metres between updates.
	 */
	private static final long MIN_TIME = 60000;
	private static final float MIN_DISTANCE = 10;

	/** The newest last known fix of the enabled providers; never null. */
	public static Location getMyLocation(Context context, LocationListener listener)
			throws LocationNotFoundException {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// A runtime failure on one provider ends the loop, but any fix found before it is still
		// returned.
		try {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (!manager.isProviderEnabled(provider)) {
					continue;
				}
				manager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, listener);
				Location location = manager.getLastKnownLocation(provider);
				// Comparing fix times means that, with both providers on, a newer network fix
				// beats an older GPS one.
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (RuntimeException e) {
			// No permission, or a provider that this device lacks.
			e.printStackTrace();
		}
		// No fix at all, including when no provider is enabled, is reported by exception rather
		// than by null.
		if (best == null) {
			throw new LocationNotFoundException();
		}
		return best;
	}
}
