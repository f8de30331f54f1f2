/*
 * Drives the demo app's content tabs under Robolectric and asserts what each screen shows. Each
 * test opens a tab with openTab, reads list rows, web view HTML or image sizes, then taps a row
 * into the next screen. The helpers at the top build rows straight from a list's adapter. They
 * also build the screen a tap asked for from the intent the shadow activity recorded. Data and
 * images arrive after setup, so assertions on them poll with waitFor. Some tests post new JSON to
 * a server URL and clear the preview cache before reopening a tab, so the reopened tab shows the
 * new data.
 */
package cn.fendalor.bizapp.base.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.fendalor.bizapp.ServerTest;
import cn.fendalor.bizapp.base.WebViewActivity;
import cn.fendalor.bizapp.base.tabs.imagegallery.ImageDetailActivity;
import cn.fendalor.bizapp.base.tabs.imagegallery.ImageGalleryActivity;
import cn.fendalor.bizapp.base.tabs.info.InfoDetailActivity;
import cn.fendalor.bizapp.base.tabs.info.InfoItemsActivity;
import cn.fendalor.bizapp.base.tabs.info.InfoSectionActivity;
import cn.fendalor.bizapp.base.tabs.menu.MenuDetailActivity;
import cn.fendalor.bizapp.base.tabs.menu.MenuItemsActivity;
import cn.fendalor.bizapp.base.tabs.menu.MenuSectionActivity;
import cn.fendalor.bizapp.base.tabs.messages.MessagesActivity;
import cn.fendalor.bizapp.base.tabs.rssfeed.RSSActivity;
import cn.fendalor.bizapp.base.tabs.rssfeed.RSSDetailActivity;
import cn.fendalor.bizapp.base.tabs.website.WebTierActivity;
import cn.fendalor.bizapp.base.tabs.website.WebsiteActivity;
import cn.fendalor.bizapp.base.util.CacheUtil;
import cn.fendalor.bizapp.xhbfp.R;

@RunWith(RobolectricTestRunner.class)
public class ContentTabsTest extends ServerTest {

	/**
	 * Returns the text of the TextView with this id inside the given view. A missing view or a
	 * view of another type throws, which fails the test.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Searches from the window's decor view, so views anywhere in the window are found, not only
	 * those under the content view.
	 */
	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Builds the row at this adapter position with no convertView. A fresh view is made whether or
	 * not the list has laid that row out yet.
	 */
	private static View row(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps list row position and opens the screen it starts, waiting for its view with contentId. */
	private static <T extends Activity> T tapRow(Activity activity, int position, Class<T> next, int contentId) throws Exception {
		// The click uses a null view and the position as id, so which screen starts is decided by
		// the list's item click listener.
		ListView list = (ListView) activity.findViewById(R.id.list);
		list.performItemClick(null, position, position);
		// Robolectric does not start the tapped screen itself. Its intent is taken from the
		// shadow's queue and the activity is built and set up by hand. Any earlier start not yet
		// taken from the queue would be returned here instead.
		final T opened = Robolectric.buildActivity(next, shadowOf(activity).getNextStartedActivity()).setup().get();
		// Content arrives after setup, so the helper waits until the view with contentId exists
		// before handing the activity back.
		assertTrue(waitFor(() -> opened.findViewById(contentId) != null));
		return opened;
	}

	private static String html(Activity activity) {
		// Returns the HTML last passed to loadDataWithBaseURL, as recorded by the WebView's
		// shadow.
		return shadowOf((WebView) activity.findViewById(R.id.mWebView)).getLastLoadDataWithBaseURL().data;
	}

	private static int bitmapWidth(ImageView image) {
		// Gives 0 while the view holds no BitmapDrawable, so a waitFor on a width keeps polling
		// until the loaded bitmap is set. Below, a section icon reaches 64 and a full image 240.
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : 0;
	}

	@Test
	public void galleryShowsSectionsAndSwipesThroughFullImages() throws Exception {
		ImageGalleryActivity gallery = openTab("demo", 5, ImageGalleryActivity.class, R.id.galleryGridView);
		final GridView grid = (GridView) gallery.findViewById(R.id.galleryGridView);
		// Two sections give two cells, and position 1 is the second section's cell.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("菜品", text(grid.getAdapter().getView(1, null, grid), R.id.section_name));
		assertTrue(waitFor(() -> bitmapWidth((ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.section_icon)) == 64));

		grid.performItemClick(null, 0, 0);
		ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class,
				shadowOf(gallery).getNextStartedActivity()).setup().get();
		final android.widget.Gallery pager = (android.widget.Gallery) detail.findViewById(R.id.gallery1);
		assertEquals(2, pager.getAdapter().getCount());
		// The full image at position 1 is found by its tag and must have loaded at width 240
		// before the fling is sent.
		assertTrue(waitFor(() -> pager.findViewWithTag(1) != null && bitmapWidth((ImageView) pager.findViewWithTag(1)) == 240));
		long now = SystemClock.uptimeMillis();
		// The fling goes from x 300 to x 50 with velocityX −2000, a leftward swipe, which should
		// move the selection from 0 to 1 once the animation ends.
		pager.onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0),
				MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 200, 0), -2000, 0);
		// The fling animates on the fake clock: let it run its course, then idle once.
		SystemClock.sleep(2000);
		ShadowLooper.idleMainLooper();
		assertEquals(1, pager.getSelectedItemPosition());

		// Images that all share one section show a cell each, and a tap opens that image.
		post(gallery.getString(R.string.domain) + "gallery.php?app_code=demo&tab_id=5",
				"{\"images\":[{\"id\":4,\"section\":\"店面\"},{\"id\":5,\"section\":\"店面\"},{\"id\":6,\"section\":\"店面\"}]}");
		// Clearing the preview cache before reopening makes the tab show the three posted images
		// rather than the two sections it loaded first.
		CacheUtil.deletePreviewCacheDir();
		ImageGalleryActivity flat = openTab("demo", 5, ImageGalleryActivity.class, R.id.galleryGridView);
		final GridView cells = (GridView) flat.findViewById(R.id.galleryGridView);
		assertEquals(3, cells.getAdapter().getCount());
		// Waits until all three cells are laid out and the third one's thumbnail has loaded at
		// width 64 before tapping it.
		assertTrue(waitFor(() -> cells.getChildCount() == 3 && bitmapWidth((ImageView) cells.getChildAt(2).findViewById(R.id.image)) == 64));
		cells.performItemClick(null, 2, 2);
		ImageDetailActivity image = Robolectric.buildActivity(ImageDetailActivity.class,
				shadowOf(flat).getNextStartedActivity()).setup().get();
		// The detail screen opens on the tapped image, so its selected position equals the cell
		// position, 2.
		assertEquals(2, ((android.widget.Gallery) image.findViewById(R.id.gallery1)).getSelectedItemPosition());
	}

	@Test
	public void infoSectionsItemsAndDetail() throws Exception {
		// Row 1 is a section header and row 3 an item title, so headers and items share one list.
		InfoSectionActivity sections = openTab("demo", 10, InfoSectionActivity.class, R.id.list);
		assertEquals("关于我们", text(row(sections, 1), R.id.list_section_text));
		assertEquals("厨师团队", text(row(sections, 3), R.id.title));
		InfoItemsActivity items = tapRow(sections, 3, InfoItemsActivity.class, R.id.list);
		// The items list fills after the screen appears, so its count of 3 is awaited before row 2
		// is read.
		assertTrue(waitFor(() -> ((ListView) items.findViewById(R.id.list)).getAdapter().getCount() == 3));
		assertEquals("主厨", text(row(items, 2), R.id.title));
		InfoDetailActivity detail = tapRow(items, 2, InfoDetailActivity.class, R.id.mWebView);
		assertEquals("<p>主厨拥有三十年经验。</p>", html(detail));

		// Tabs 11 and 12 open the items list and the detail screen directly, without going through
		// a sections screen.
		InfoItemsActivity itemsTab = openTab("demo", 11, InfoItemsActivity.class, R.id.list);
		assertEquals("包间预订", text(row(itemsTab, 4), R.id.title));
		InfoDetailActivity detailTab = openTab("demo", 12, InfoDetailActivity.class, R.id.mWebView);
		assertEquals("<p>营业时间内均可预订。</p>", html(detailTab));
	}

	@Test
	public void menuSectionsItemsWithPricesAndDetail() throws Exception {
		MenuSectionActivity sections = openTab("demo", 14, MenuSectionActivity.class, R.id.list);
		MenuItemsActivity items = tapRow(sections, 2, MenuItemsActivity.class, R.id.list);
		// The items screen's title is the section tapped at row 2. Prices are shown with the yuan
		// sign and two decimals.
		assertEquals("咖啡", text(items, R.id.navigation_text));
		assertEquals("￥28.00", text(row(items, 1), R.id.menuPrice));
		MenuDetailActivity detail = tapRow(items, 2, MenuDetailActivity.class, R.id.mWebView);
		// The detail title is set once loading finishes, so it is awaited before the HTML is read.
		assertTrue(waitFor(() -> "美式".equals(text(detail, R.id.navigation_text))));
		assertEquals("<p>浓缩咖啡加热水。</p>", html(detail));
	}

	@Test
	public void messagesSplitTheDateAndPullToRefreshReloads() throws Exception {
		final MessagesActivity messages = openTab("demo", 15, MessagesActivity.class, R.id.list);
		assertEquals("五一放假通知", text(row(messages, 1), R.id.message_title));
		// The feed's date and time are shown on two lines, split by CRLF.
		assertEquals("2026-05-01\r\n10:00:00", text(row(messages, 1), R.id.message_date));

		// Posting a single new message makes the reload after the pull return only it.
		post(messages.getString(R.string.domain) + "messages.php?app_code=demo&tab_id=15",
				"[{\"title\":\"今晚有雨\",\"date\":\"2026-07-01 17:00:00\"}]");

		final ListView list = (ListView) messages.findViewById(R.id.list);
		final TextView tips = (TextView) list.findViewById(R.id.head_tipsTextView);
		long now = SystemClock.uptimeMillis();
		// Dragging from y 10 to y 400 pulls the header far enough for the release-to-refresh tip.
		// Releasing then switches the tip to the refreshing state.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		assertEquals("松开即可刷新", tips.getText().toString());
		list.onTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 400, 0));
		assertEquals("正在刷新…", tips.getText().toString());
		// After the refresh, row 1 holds the posted message and the header tip returns to its
		// pull-down text.
		assertTrue(waitFor(() -> "今晚有雨".equals(text(row(messages, 1), R.id.message_title))));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("下拉可以刷新", tips.getText().toString());
	}

	@Test
	public void rssGroupsByDateOpensAnArticleAndRefusesABadFeed() throws Exception {
		RSSActivity rss = openTab("demo", 17, RSSActivity.class, R.id.list);
		// The feed is fetched and parsed after setup, so both the adapter and its count of 6 are
		// awaited.
		assertTrue(waitFor(() -> ((ListView) rss.findViewById(R.id.list)).getAdapter() != null
				&& ((ListView) rss.findViewById(R.id.list)).getAdapter().getCount() == 6));
		// Items are grouped under date headers. Row 2's description is plain text, while the
		// article below keeps the <b> markup in its HTML.
		assertEquals("2026年06月01日", text(row(rss, 1), R.id.list_section_text));
		assertEquals("七款夏季新品今日上市。", text(row(rss, 2), R.id.rss_description));
		RSSDetailActivity article = tapRow(rss, 2, RSSDetailActivity.class, R.id.mWebView);
		assertTrue(html(article).contains("<h3>夏季新品发布</h3><div><p>七款<b>夏季</b>新品今日上市。</p></div>"));
		// The article's WebView runs with JavaScript disabled.
		assertFalse(((WebView) article.findViewById(R.id.mWebView)).getSettings().getJavaScriptEnabled());

		// App cafe's tab 4 serves a feed the parser rejects, and the rejection shows as a toast.
		openTab("cafe", 4, RSSActivity.class, R.id.list);
		assertTrue(waitFor(() -> "无效的RSS源".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void webLinksOpenTheirPageAndTheWebsiteTabShowsItsSite() throws Exception {
		WebTierActivity links = openTab("demo", 20, WebTierActivity.class, R.id.list);
		assertEquals("点评页面", text(row(links, 2), R.id.website_name));
		// The tapped link opens in WebViewActivity, which loads the link's URL and shows its name
		// as the title.
		WebViewActivity page = tapRow(links, 2, WebViewActivity.class, R.id.web);
		assertEquals("http://reviews.example/demo", shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
		assertEquals("点评页面", text(page, R.id.navigation_text));

		// The website tab loads site.html under the app's domain string and titles itself with a
		// fixed label.
		WebsiteActivity site = openTab("demo", 19, WebsiteActivity.class, R.id.web);
		assertEquals(site.getString(R.string.domain) + "site.html", shadowOf((WebView) site.findViewById(R.id.web)).getLastLoadedUrl());
		assertEquals("网站", text(site, R.id.navigation_text));
	}
}
