/*
 * Tests AppsListActivity, which lists the apps of a category or of a keyword search. The list
 * helper turns JSON into a UrlBean, with ${server} replaced by the domain string, and starts the
 * screen with name, keyword and url extras. It then waits until rows appear or a dialog that is
 * not a progress dialog shows. The tests cover paging and the condition bar, keyword search and
 * empty results, the detail dialog, and what a row click starts.
 */
package cn.fendalor.bizapp.xhbfp.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.fendalor.bizapp.ServerTest;
import cn.fendalor.bizapp.base.IndexTabsActivity;
import cn.fendalor.bizapp.base.bean.App;
import cn.fendalor.bizapp.base.bean.UrlBean;
import cn.fendalor.bizapp.xhbfp.R;

@RunWith(RobolectricTestRunner.class)
public class AppsListActivityTest extends ServerTest {

	private AppsListActivity list(String name, String keyword, String urlJson) throws Exception {
		String server = RuntimeEnvironment.getApplication().getString(R.string.domain);
		UrlBean url = new Gson().fromJson(urlJson.replace("${server}", server), UrlBean.class);
		final AppsListActivity apps = Robolectric.buildActivity(AppsListActivity.class,
				new Intent().putExtra("name", name).putExtra("keyword", keyword).putExtra("url", url)).setup().get();
		assertTrue(waitFor(() -> {
			ListView list = (ListView) apps.findViewById(R.id.appsList);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is itself an AlertDialog, so it is excluded. Otherwise the loading
			// dialog would end the wait before any result arrived.
			return list != null && list.getChildCount() > 0 || dialog != null && !(dialog instanceof ProgressDialog);
		}));
		return apps;
	}

	private static int rows(AppsListActivity apps) {
		ListView list = (ListView) apps.findViewById(R.id.appsList);
		// Returns zero while the list or its adapter is not there yet, so waits on a row count do
		// not fail with an exception.
		return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/**
	 * Two conditions, 全部 with an empty city and 北京, each become one radio button in the condition
	 * bar.
	 */
	private static final String FOOD = "{\"baseurl\":\"${server}apps.php?cat=food\",\"uri\":[{\"name\":\"全部\",\"parama\":\"city=\"},"
			+ "{\"name\":\"北京\",\"parama\":\"city=北京\"}]}";

	@Test
	public void categoryPagesAndFiltersByCondition() throws Exception {
		final AppsListActivity apps = list("餐饮", null, FOOD);
		// Five food apps are split into pages of three and two rows. Previous is disabled on the
		// first page and next is disabled on the last.
		assertEquals(3, rows(apps));
		assertFalse(apps.findViewById(R.id.nav_pre_page_btn).isEnabled());
		assertTrue(apps.findViewById(R.id.nav_next_page_btn).isEnabled());

		apps.findViewById(R.id.nav_next_page_btn).performClick();
		assertTrue(waitFor(() -> rows(apps) == 2));
		assertTrue(apps.findViewById(R.id.nav_pre_page_btn).isEnabled());
		assertFalse(apps.findViewById(R.id.nav_next_page_btn).isEnabled());

		RadioGroup conditions = (RadioGroup) apps.findViewById(R.id.conditionsbar);
		assertEquals(2, conditions.getChildCount());
		// Choosing the 北京 condition reloads the list as two rows starting with 老北京面馆, and next
		// stays disabled because they fit on one page.
		conditions.getChildAt(1).performClick();
		assertTrue(waitFor(() -> rows(apps) == 2
				&& "老北京面馆".equals(((App) ((ListView) apps.findViewById(R.id.appsList)).getAdapter().getItem(0)).getApp_name())));
		assertFalse(apps.findViewById(R.id.nav_next_page_btn).isEnabled());
	}

	@Test
	public void keywordSearchAndEmptyResultsSayWhy() throws Exception {
		AppsListActivity apps = list(null, "咖啡", "{\"baseurl\":\"${server}apps.php?keyword=\"}");
		assertEquals(1, rows(apps));
		// With a keyword and no name, the title bar shows the keyword.
		assertEquals("咖啡", ((TextView) apps.findViewById(R.id.navigation_text)).getText().toString());
		// A keyword containing & still returns its one match, so the ampersand travels as part of
		// the keyword value.
		assertEquals(1, rows(list(null, "茶&点心", "{\"baseurl\":\"${server}apps.php?keyword=\"}")));

		// A search with no match and an empty category each show their own dialog title.
		list(null, "寿司", "{\"baseurl\":\"${server}apps.php?keyword=\"}");
		assertEquals("没搜索到符合条件的记录！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.reset();
		apps = list("娱乐", null, "{\"baseurl\":\"${server}apps.php?cat=fun\"}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有商家入驻这里.", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the queued main-thread work lets any step posted by the button click finish
		// before the check that the screen is finishing.
		ShadowLooper.idleMainLooper();
		assertTrue(apps.isFinishing());
	}

	@Test
	public void detailButtonShowsTheApp() throws Exception {
		AppsListActivity apps = list("餐饮", null, FOOD);
		ListView list = (ListView) apps.findViewById(R.id.appsList);
		// The comment button in row 1 opens a dialog with that app's name and description.
		list.getChildAt(1).findViewById(R.id.comment_bnt).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("街角咖啡", ((TextView) dialog.findViewById(R.id.app_name)).getText().toString());
		assertEquals("手冲咖啡，现烤面包", ((TextView) dialog.findViewById(R.id.app_comment)).getText().toString());
	}

	@Test
	public void aRowOpensTheInstalledAppElseItsMarketPageElseThePreview() throws Exception {
		// Registers a launcher activity for the cafe package with the shadow package manager, so
		// the app in row 1 counts as installed.
		ResolveInfo installed = new ResolveInfo();
		installed.activityInfo = new ActivityInfo();
		installed.activityInfo.packageName = "cn.fendalor.bizapp.cafe";
		installed.activityInfo.name = "cn.fendalor.bizapp.cafe.MainActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("cn.fendalor.bizapp.cafe"), installed);
		final AppsListActivity apps = list("餐饮", null, FOOD);
		final ListView list = (ListView) apps.findViewById(R.id.appsList);

		// An installed app is started directly by its package.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("cn.fendalor.bizapp.cafe", shadowOf(apps).getNextStartedActivity().getComponent().getPackageName());

		// Row 0 is not installed. After a load, it opens the preview as IndexTabsActivity.
		list.performItemClick(list.getChildAt(0), 0, 0);
		final Intent[] next = new Intent[1];
		assertTrue(waitFor(() -> (next[0] = shadowOf(apps).getNextStartedActivity()) != null));
		assertEquals(IndexTabsActivity.class.getName(), next[0].getComponent().getClassName());

		apps.findViewById(R.id.nav_next_page_btn).performClick();
		assertTrue(waitFor(() -> rows(apps) == 2));
		// Row 1 of the second page is neither installed nor previewed here, so it opens the market
		// details page for its package with ACTION_VIEW.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent market = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("https://market.android.com/details?id=cn.fendalor.bizapp.bakery", market.getDataString());
	}
}
