package cn.fendalor.bizapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.net.URI;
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
		CacheUtil.deletePreviewCacheDir();
		int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.domain)).getPort();
		server = new ContentServer(port);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Loads the app's settings and tabs as the 预览 tab does, and opens its tabs. */
	protected IndexTabsActivity openApp(String code) throws Exception {
		BiznessAppsApplication application = (BiznessAppsApplication) RuntimeEnvironment.getApplication();
		application.setPreview(true);
		application.setApp_code(code);
		application.loadSettings(true);
		application.loadTabs(true);
		return Robolectric.buildActivity(IndexTabsActivity.class).setup().get();
	}

	/** The intent that opens the screen of the tab with this tag. */
	protected static Intent tabIntent(IndexTabsActivity tabs, String tag) {
		return shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	/** Runs the main looper until the condition holds, as background work finishes; false after 10 s. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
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
