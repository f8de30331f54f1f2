/*
 * Tests CategoryActivity, a grid of categories with a keyword search and a scan button. The open
 * helper waits until the grid exists and has an adapter, because the categories arrive after
 * setup. The tests cover the three categories and their icons, opening AppsListActivity for a
 * category or a search, when the search button is enabled, a search after a failed load, and how a
 * scanned code is checked.
 */
package cn.fendalor.bizapp.xhbfp.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.fendalor.bizapp.ServerTest;
import cn.fendalor.bizapp.base.IndexTabsActivity;
import cn.fendalor.bizapp.base.bean.UrlBean;
import cn.fendalor.bizapp.base.scanner.CaptureActivity;
import cn.fendalor.bizapp.xhbfp.R;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest extends ServerTest {

	private CategoryActivity open() throws Exception {
		final CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		assertTrue(waitFor(() -> category.findViewById(R.id.mGVcategory) != null
				&& ((GridView) category.findViewById(R.id.mGVcategory)).getAdapter() != null));
		return category;
	}

	@Test
	public void gridShowsTheCategoriesWithTheirIconsAndOpensOne() throws Exception {
		CategoryActivity category = open();
		final GridView grid = (GridView) category.findViewById(R.id.mGVcategory);
		assertEquals(3, grid.getAdapter().getCount());
		assertTrue(waitFor(() -> {
			// Each check rebinds the first cell into its existing view, so the icon is read again
			// after its image has loaded. The check passes once the bitmap is 64 pixels wide.
			grid.getAdapter().getView(0, grid.getChildAt(0), grid);
			ImageView icon = (ImageView) grid.getChildAt(0).findViewById(R.id.mIVicon);
			return ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 64;
		}));

		// Tapping the first cell starts AppsListActivity with the category name and its UrlBean,
		// which holds three conditions.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent opened = shadowOf(category).getNextStartedActivity();
		assertEquals(AppsListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("餐饮", opened.getStringExtra("name"));
		assertEquals(3, ((UrlBean) opened.getSerializableExtra("url")).getUri().size());
	}

	@Test
	public void searchIsEnabledOnlyWithAKeyword() throws Exception {
		CategoryActivity category = open();
		EditText keyword = (EditText) category.findViewById(R.id.mETkeyword);
		// Search is enabled only for a keyword that is not blank. Empty text and two spaces leave
		// it disabled, and 面 enables it.
		assertFalse(category.findViewById(R.id.mBTNsearch).isEnabled());
		keyword.setText("  ");
		assertFalse(category.findViewById(R.id.mBTNsearch).isEnabled());
		keyword.setText("面");
		assertTrue(category.findViewById(R.id.mBTNsearch).isEnabled());

		category.findViewById(R.id.mBTNsearch).performClick();
		Intent opened = shadowOf(category).getNextStartedActivity();
		// The search passes the keyword, plus a url whose base ends with apps.php?keyword=.
		assertEquals("面", opened.getStringExtra("keyword"));
		assertTrue(((UrlBean) opened.getSerializableExtra("url")).getBaseurl().endsWith("apps.php?keyword="));
	}

	@Test
	public void searchAfterAFailedLoadSaysSo() throws Exception {
		// The server is stopped before the screen is created, so the category load fails with the
		// network toast.
		server.stop();
		CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		assertTrue(waitFor(() -> "获取数据有错误!请检查网络配置".equals(ShadowToast.getTextOfLatestToast())));
		((EditText) category.findViewById(R.id.mETkeyword)).setText("面");
		ShadowToast.reset();
		// A later search repeats that toast and starts no screen.
		category.findViewById(R.id.mBTNsearch).performClick();
		assertEquals("获取数据有错误!请检查网络配置", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(category).getNextStartedActivity());
	}

	@Test
	public void scannedCodeOpensThatAppAndOtherTextIsRefused() throws Exception {
		final CategoryActivity category = open();
		category.findViewById(R.id.navigation_right_bt).performClick();
		Intent scan = shadowOf(category).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

		// receiveResult hands the screen a qr_code as if CaptureActivity had returned it. A code
		// on apphost.example is refused with a dialog containing 不是有效应用名.
		shadowOf(category).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qr_code", "http://demo.app.apphost.example"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("不是有效应用名"));

		// Each scan is started again with the button, because receiveResult answers a particular
		// started intent. The code on qrhost.example leads to IndexTabsActivity.
		category.findViewById(R.id.navigation_right_bt).performClick();
		scan = shadowOf(category).getNextStartedActivity();
		shadowOf(category).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qr_code", "http://demo.app.qrhost.example"));
		final Intent[] next = new Intent[1];
		assertTrue(waitFor(() -> (next[0] = shadowOf(category).getNextStartedActivity()) != null));
		assertEquals(IndexTabsActivity.class.getName(), next[0].getComponent().getClassName());
	}
}
