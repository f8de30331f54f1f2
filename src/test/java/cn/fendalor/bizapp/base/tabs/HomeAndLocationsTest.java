/*
 * Checks the home tab's call, navigation and share actions, then the location list, detail and tab
 * screens, all under Robolectric. Each action is checked through the intent it starts or the toast
 * it shows, read from the shadow activity right after the click. Home data is then replaced with
 * an empty object and the preview cache cleared before reopening, to show that sharing needs a
 * summary.
 */
package cn.fendalor.bizapp.base.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.fendalor.bizapp.ServerTest;
import cn.fendalor.bizapp.base.WebViewActivity;
import cn.fendalor.bizapp.base.map.CouponMapActivity;
import cn.fendalor.bizapp.base.map.Coordinates;
import cn.fendalor.bizapp.base.map.DirectionActivity;
import cn.fendalor.bizapp.base.tabs.contact.ContactActivity;
import cn.fendalor.bizapp.base.tabs.contact.ContactListActivity;
import cn.fendalor.bizapp.base.tabs.home.HomeActivity;
import cn.fendalor.bizapp.base.util.CacheUtil;
import cn.fendalor.bizapp.xhbfp.R;

@RunWith(RobolectricTestRunner.class)
public class HomeAndLocationsTest extends ServerTest {

	@Test
	public void homeCallsNavigatesAndShares() throws Exception {
		HomeActivity home = openTab("demo", 1, HomeActivity.class, R.id.home);
		// The home view has a background once its tab has loaded.
		assertNotNull(home.findViewById(R.id.home).getBackground());

		home.findViewById(R.id.contact_us).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		// The call dialog offers three items; item 1 starts a dial intent with a tel: Uri.
		assertEquals(3, shadowOf(call).getItems().length);
		shadowOf(call).clickOnItem(1);
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-68880002", dial.getDataString());

		home.findViewById(R.id.location).performClick();
		// With no device position, item 0 of the location dialog refuses to navigate and shows a
		// toast instead.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("未取得您所在位置坐标，无法导航", ShadowToast.getTextOfLatestToast());

		home.findViewById(R.id.recommend).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent is wrapped in a chooser and read back from EXTRA_INTENT. Its text joins
		// the summary, email and site lines with newlines.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Demo 餐厅", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("地道本帮菜，欢迎光临。\n邮箱：hello@demo.example\nhttp://demo.example/", share.getStringExtra(Intent.EXTRA_TEXT));

		// Home data without a summary shares nothing.
		post(home.getString(R.string.domain) + "home.php?app_code=demo&tab_id=1", "{}");
		CacheUtil.deletePreviewCacheDir();
		HomeActivity bare = openTab("demo", 1, HomeActivity.class, R.id.home);
		bare.findViewById(R.id.recommend).performClick();
		// Without a summary, the recommend click starts nothing.
		assertNull(shadowOf(bare).getNextStartedActivity());
	}

	@Test
	public void homeNavigatesFromTheDevicesPosition() throws Exception {
		locateDeviceAt(31.23, 121.47);
		HomeActivity home = openTab("demo", 1, HomeActivity.class, R.id.home);
		home.findViewById(R.id.location).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent maps = shadowOf(home).getNextStartedActivity();
		// The maps link carries the device position as saddr and the store's coordinates as daddr.
		assertEquals("http://ditu.google.cn/maps?f=d&hl=zh&saddr=31.23,121.47&daddr=31.2397,121.49", maps.getDataString());
	}

	@Test
	public void locationListOpensALocationAndTheMap() throws Exception {
		ContactListActivity list = openTab("demo", 2, ContactListActivity.class, R.id.list);
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertEquals(3, rows.getAdapter().getCount());
		// Row 2 opens the location detail with its id and the list's title as string extras.
		rows.performItemClick(null, 2, 2);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(ContactActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("12", detail.getStringExtra("location_id"));
		assertEquals("门店", detail.getStringExtra("title"));

		assertEquals("地图", ((TextView) list.findViewById(R.id.navigation_right_bt)).getText().toString());
		// The right navigation button, labelled for the map, opens the map with two pins.
		list.findViewById(R.id.navigation_right_bt).performClick();
		Intent map = shadowOf(list).getNextStartedActivity();
		assertEquals(CouponMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(2, ((Coordinates) map.getSerializableExtra("coordinates")).getCoordinates().size());
	}

	@Test
	public void locationDetailShowsItAndItsButtonsAct() throws Exception {
		// openApp runs first because this detail screen is built directly, not reached through a
		// tab.
		openApp("demo");
		final ContactActivity detail = Robolectric.buildActivity(ContactActivity.class,
				new Intent().putExtra("location_id", "11").putExtra("title", "门店")).setup().get();
		assertTrue(waitFor(() -> detail.findViewById(R.id.contact_name) != null
				&& "Demo 餐厅外滩店".equals(((TextView) detail.findViewById(R.id.contact_name)).getText().toString())));
		assertEquals("上海黄浦区中山东一路18号2楼", ((TextView) detail.findViewById(R.id.contact_address)).getText().toString());
		// Two opening-hours rows.
		assertEquals(2, ((TableLayout) detail.findViewById(R.id.open_time_content)).getChildCount());

		// Each contact button starts one intent: a dial, the site in WebViewActivity, a mail, and
		// directions carrying the location's latitude.
		detail.findViewById(R.id.contact_telephone_bt).performClick();
		assertEquals("tel:021-63210001", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.contact_website_bt).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/site.html"));
		detail.findViewById(R.id.contact_email_bt).performClick();
		assertEquals("bund@demo.example", shadowOf(detail).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		detail.findViewById(R.id.contact_address_bt).performClick();
		Intent direction = shadowOf(detail).getNextStartedActivity();
		assertEquals(DirectionActivity.class.getName(), direction.getComponent().getClassName());
		assertEquals(31.2397, direction.getDoubleExtra("latitude", 0), 1e-9);
	}

	@Test
	public void locationTabShowsTheAppsFirstLocation() throws Exception {
		// Tab 6 opens a location with no location_id extra. Its name fills in after the view
		// exists, so the name is awaited.
		final ContactActivity tab = openTab("demo", 6, ContactActivity.class, R.id.contact_name);
		assertTrue(waitFor(() -> "Demo 餐厅外滩店".equals(((TextView) tab.findViewById(R.id.contact_name)).getText().toString())));
		assertEquals("地址", ((TextView) tab.findViewById(R.id.navigation_text)).getText().toString());
	}
}
