/*
 * Exercises the tab host screen. The demo app has more tabs than fit, so a 更多 tab lists the rest
 * and opens each with its AppTab, while the cafe app's four tabs all show directly. The back key
 * asks whether to switch app, and the menu items 切换应用 and 退出 clear the data cache and stop
 * PushService, or end the process. menuItemId builds the options menu itself to find an item's id
 * by its title.
 */
package cn.fendalor.bizapp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.fendalor.bizapp.ServerTest;
import cn.fendalor.bizapp.base.bean.AppTab;
import cn.fendalor.bizapp.base.tabs.contact.ContactActivity;
import cn.fendalor.bizapp.base.util.CacheUtil;
import cn.fendalor.bizapp.xhbfp.PushService;
import cn.fendalor.bizapp.xhbfp.R;

@RunWith(RobolectricTestRunner.class)
public class IndexTabsActivityTest extends ServerTest {

	@Test
	public void moreListsTheOtherTabsAndOpensThem() throws Exception {
		IndexTabsActivity tabs = openApp("demo");
		final MoreActivity more = Robolectric.buildActivity(MoreActivity.class, tabIntent(tabs, "更多")).setup().get();
		ListView list = (ListView) more.findViewById(R.id.more_tabs);
		// The more list holds 18 entries for the demo app; the first row's icon is checked only
		// after the looper has run, since it is not there before.
		assertEquals(18, list.getAdapter().getCount());
		ShadowLooper.idleMainLooper();
		assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.menu_icon)).getDrawable());

		// Clicks row 1 and checks the screen it starts and the label of the AppTab it hands over.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent opened = shadowOf(more).getNextStartedActivity();
		assertEquals(ContactActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("地址", ((AppTab) opened.getSerializableExtra("tab")).getTabLabel());
	}

	@Test
	public void fourTabsOrFewerAllShowWithoutMore() throws Exception {
		IndexTabsActivity tabs = openApp("cafe");
		// Four children and no 更多 spec: an app with four tabs shows them all.
		assertEquals(4, tabs.getTabHost().getChildCount());
		assertNull(shadowOf(tabs.getTabHost()).getSpecByTag("更多"));
	}

	@Test
	public void switchingAppClearsTheCacheClosesTheTabsAndStopsPush() throws Exception {
		IndexTabsActivity tabs = openApp("demo");
		File cache = new File(CacheUtil.getDataCacheDir());
		// Opening the demo app must have written data to the cache, or the later emptiness check
		// would prove nothing.
		assertTrue(cache.list().length > 0);

		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要切换应用吗？", shadowOf(dialog).getMessage().toString());
		// 取消 on the first dialog only closes it and leaves the app open.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Dismissed with back instead of 取消, it comes again on the next back.
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		ShadowLooper.idleMainLooper();
		// reset clears the record, so the next assertNotNull proves that a new dialog appeared.
		ShadowAlertDialog.reset();
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();

		shadowOf(tabs).clickMenuItem(menuItemId(tabs, "切换应用"));
		assertEquals(0, cache.list().length);
		assertTrue(tabs.isFinishing());
		assertEquals(PushService.class.getName(), shadowOf(tabs).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void exitAsksThenEndsTheApp() throws Exception {
		IndexTabsActivity tabs = openApp("demo");
		shadowOf(tabs).clickMenuItem(menuItemId(tabs, "退出"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出吗？", shadowOf(dialog).getMessage().toString());

		// A SecurityManager that refuses exit turns System.exit into a catchable exception
		// carrying the status. checkPermission is overridden to allow everything else, and the old
		// manager is restored in finally.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		String exit = null;
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			System.setSecurityManager(before);
		}
		// "exit 0" shows that the positive button ended the process with status 0, and the
		// activity was finishing as well.
		assertEquals("exit 0", exit);
		assertTrue(tabs.isFinishing());
	}

	private static int menuItemId(IndexTabsActivity tabs, String title) {
		// RoboMenu lets onCreateOptionsMenu fill a menu without a real window; contentEquals
		// compares the title as a CharSequence, and a missing title fails with its name.
		android.view.Menu menu = new RoboMenu(tabs);
		tabs.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (title.contentEquals(menu.getItem(i).getTitle())) {
				return menu.getItem(i).getItemId();
			}
		}
		throw new AssertionError(title);
	}
}
