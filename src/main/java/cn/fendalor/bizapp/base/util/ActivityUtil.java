/*
 * Static helpers that decide whether a screen may reload from the network, and that hide or show
 * the soft keyboard.
 */
package cn.fendalor.bizapp.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.fendalor.bizapp.base.tabs.rssfeed.RSSActivity;

public class ActivityUtil {

	private static final String RSS_EXPIRED = "rss_expired";
	private static final long EXPIRED_TIME = 3600000;
	private static final String LAST_REFRESH_TIME = "last_refresh_time";

	public static boolean refresh(Context context) {
		if (!HttpUtil.isNetworkAvailable(context))
			return false;
		if (context instanceof RSSActivity) {
			SharedPreferences spf = context.getSharedPreferences(RSS_EXPIRED,
					Context.MODE_PRIVATE);
			long currTime = System.currentTimeMillis();
			long lastTime = spf.getLong(LAST_REFRESH_TIME, 0);// 获得上次刷新的时间
			// Example: with the last refresh at 10:00 and the time now 10:30, the gap is 1,800,000
			// ms. That is within the 3,600,000 ms limit, so no refresh happens.
			if (currTime - lastTime <= EXPIRED_TIME) {// 如果没有超过1个小时返回否
				return false;
			} else {
				// The time is stored only when a refresh is granted. With no stored time, the
				// default of 0 makes the first call succeed.
				spf.edit().putLong(LAST_REFRESH_TIME, currTime).commit();
				return true;
			}
		} else {
			return true;
		}
	}

	public static void hideSoftInputFromWindow(Activity activity) {
		InputMethodManager inputMgr = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token to pass to the input manager, so nothing
		// is done.
		if (activity.getCurrentFocus() != null) {
			inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	public static void showSoftInput(Context context, View v) {
		InputMethodManager inputMgr = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is taken first so that the keyboard targets v.
		v.requestFocus();
		inputMgr.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}
}
