/*
 * Base for Robolectric tests that talk to an in-process ContentServer. Each test starts with
 * external storage mounted, the preview cache deleted and a new server at the app's domain string,
 * and the server is stopped afterwards. Subclasses call openApp or openTab first, because these
 * set the preview flag and the app code that the settings and tabs are loaded from. waitFor then
 * pumps the main looper so that background loads can land before assertions.
 */
package cn.fendalor.bizapp;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Intent;

import cn.fendalor.bizapp.base.BiznessAppsApplication;
import cn.fendalor.bizapp.base.IndexTabsActivity;
import cn.fendalor.bizapp.base.bean.AppTab;
import cn.fendalor.bizapp.base.util.CacheUtil;
import cn.fendalor.bizapp.xhbfp.R;
import contentserver.ContentServer;

/**
 * Runs the content server stand-in in-process at the address that the app's strings name, with
 * external storage mounted and the preview cache empty, as on a device.
 */
public abstract class ServerTest {

	protected ContentServer server;

	@Before
	public void startServer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The cache is emptied before the server starts, so nothing from an earlier test is read
		// back from disk.
		CacheUtil.deletePreviewCacheDir();
		server = new ContentServer(RuntimeEnvironment.getApplication().getString(R.string.domain));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Loads the app's settings and tabs as the 预览 tab does, and opens its tabs. */
	protected IndexTabsActivity openApp(String code) throws Exception {
		BiznessAppsApplication application = (BiznessAppsApplication) RuntimeEnvironment.getApplication();
		// The preview flag and code are set before loadSettings and loadTabs, which load for the
		// current app code.
		application.setPreview(true);
		application.setApp_code(code);
		application.loadSettings(true);
		application.loadTabs(true);
		// setup() takes the activity through create, start and resume, so the tab host is already
		// built when it is returned.
		return Robolectric.buildActivity(IndexTabsActivity.class).setup().get();
	}

	/**
	 * Opens the screen of the app's tab with this id, with its AppTab as IndexTabsActivity and
	 * MoreActivity hand it on, and waits until its view with contentId is shown.
	 */
	protected <T extends Activity> T openTab(String code, int tabId, Class<T> screen, final int contentId) throws Exception {
		openApp(code);
		// Looks the tab up in the list that loadTabs stored on the application; an unknown id
		// fails with AssertionError.
		for (AppTab tab : ((BiznessAppsApplication) RuntimeEnvironment.getApplication()).getTabs()) {
			if (tab.getTab_id() == tabId) {
				final T activity = Robolectric.buildActivity(screen, new Intent().putExtra("tab", tab)).setup().get();
				// Waits because the screen fills in its content after background loading; activity
				// is final so the lambda can capture it.
				assertTrue(waitFor(() -> activity.findViewById(contentId) != null));
				return activity;
			}
		}
		throw new AssertionError("no tab " + tabId);
	}

	/** The intent that opens the screen of the tab with this tag. */
	protected static Intent tabIntent(IndexTabsActivity tabs, String tag) {
		// Reaches the tab spec's content intent through two Robolectric shadows, first the
		// TabHost's and then the spec's.
		return shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	/** Replaces the content at the stand-in's url with body, as the POST to a tab endpoint does. */
	protected static void post(String url, String body) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// Asking for the response code sends the request; any status other than 200 fails the
		// test.
		assertEquals(200, post.getResponseCode());
	}

	/** Grants the location permissions and gives the device a GPS fix at this point. */
	protected static void locateDeviceAt(double latitude, double longitude) {
		Application app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted, and only GPS is enabled, with a fix stamped with
		// the current time, so it counts as the newest last known location.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Runs the main looper until the condition holds, as background work finishes; false after 10 s. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 50 ms of looper time plus 50 ms of real sleep. The sleep lets real
		// background threads progress, and idling runs the results they post to the main thread.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
