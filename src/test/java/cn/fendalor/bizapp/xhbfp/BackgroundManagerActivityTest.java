/*
 * Checks the back-office tab. The intent that MainTabActivity gives its 后台 tab is used to build
 * BackgroundManagerActivity, whose WebView must load the URL from the background_url string. The
 * same URL is then fetched directly to confirm that the server answers with the back-office page
 * heading.
 */
package cn.fendalor.bizapp.xhbfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.fendalor.bizapp.ServerTest;
import cn.fendalor.bizapp.base.util.HttpUtil;

@RunWith(RobolectricTestRunner.class)
public class BackgroundManagerActivityTest extends ServerTest {

	@Test
	public void backOfficeTabShowsTheServersPage() throws Exception {
		MainTabActivity shell = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The tab spec is looked up by tag through the shadow TabHost, and its content intent is
		// read through the shadow TabSpec.
		Intent intent = shadowOf(shadowOf(shell.getTabHost()).getSpecByTag("后台")).getContentAsIntent();
		final BackgroundManagerActivity page = Robolectric.buildActivity(BackgroundManagerActivity.class, intent).setup().get();
		assertTrue(waitFor(() -> page.findViewById(R.id.web) != null));

		String url = shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl();
		assertEquals(page.getString(R.string.background_url), url);
		assertTrue(HttpUtil.getStringFromNetwork(url).contains("<h1>商家后台</h1>"));
	}
}
