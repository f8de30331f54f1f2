/*
 * Exercises the 预览 tab, where an app code is typed and loaded. Each call to load builds a fresh
 * MainPreviewActivity, fills the code, presses the load button and returns the started intent, or
 * null when only a toast appeared. A valid code leads to IndexTabsActivity and also starts
 * PushService. Unknown or unsupported codes, a blank code and a stopped server each give their own
 * toast.
 */
package cn.fendalor.bizapp.xhbfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.fendalor.bizapp.ServerTest;
import cn.fendalor.bizapp.base.IndexTabsActivity;
import cn.fendalor.bizapp.base.bean.AppTab;

@RunWith(RobolectricTestRunner.class)
public class MainPreviewActivityTest extends ServerTest {

	private MainPreviewActivity preview;

	/** Types the code on the 预览 tab, presses 加载, and waits for the next screen or a toast. */
	private Intent load(String code) throws Exception {
		preview = Robolectric.buildActivity(MainPreviewActivity.class).setup().get();
		assertTrue(waitFor(() -> preview.findViewById(R.id.app_code) != null));
		((EditText) preview.findViewById(R.id.app_code)).setText(code);
		preview.findViewById(R.id.loadAppButton).performClick();
		// The array lets the condition keep whichever intent it sees. The wait ends on either a
		// started screen or a toast.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(preview).getNextStartedActivity()) != null
				|| ShadowToast.getTextOfLatestToast() != null);
		return next[0];
	}

	@Test
	public void demoCodeOpensItsFirstFourTabsAndMore() throws Exception {
		Intent next = load("demo");
		assertEquals(IndexTabsActivity.class.getName(), next.getComponent().getClassName());
		// Loading a valid code also starts PushService next to the tab screen.
		assertEquals(PushService.class.getName(), shadowOf(preview).getNextStartedService().getComponent().getClassName());

		TabHost host = Robolectric.buildActivity(IndexTabsActivity.class, next).setup().get().getTabHost();
		// The five children are four tabs tagged "1" to "4", each carrying its AppTab as the tab
		// extra, plus the 更多 tab.
		assertEquals(5, host.getChildCount());
		String[] labels = { "首页", "门店", "优惠券", "活动" };
		for (int i = 0; i < labels.length; i++) {
			AppTab tab = (AppTab) shadowOf(shadowOf(host).getSpecByTag(String.valueOf(i + 1)))
					.getContentAsIntent().getSerializableExtra("tab");
			assertEquals(labels[i], tab.getTabLabel());
		}
		assertNotNull(shadowOf(host).getSpecByTag("更多"));
	}

	@Test
	public void failedLoadsSayWhy() throws Exception {
		// A code of a single space is treated as empty.
		assertNull(load(" "));
		assertEquals("App_Code为空,请重新输入", ShadowToast.getTextOfLatestToast());
		// The toast is reset between loads so that each assertion sees the toast of its own load.
		ShadowToast.reset();
		assertNull(load("nosuchapp"));
		assertEquals("服务器中没有这个应用，请检查您输入的名称是否正确", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertNull(load("legacy"));
		assertEquals("该应用未配置支持的功能", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// With the server stopped, even the valid code fails, and the toast is the network error
		// rather than the unknown-app message.
		server.stop();
		assertNull(load("demo"));
		assertEquals("获取数据有错误!请检查网络配置", ShadowToast.getTextOfLatestToast());
	}
}
