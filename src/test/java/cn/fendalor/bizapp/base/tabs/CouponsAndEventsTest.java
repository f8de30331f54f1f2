/*
 * Exercises the coupon, QR coupon and event tabs under Robolectric. The device is either placed
 * with locateDeviceAt or left without a position. Check-in progress is read straight from each
 * coupon's SharedPreferences file, named coupon plus its id, under the key checkin_num. Tests can
 * therefore both seed that count and check what a check-in or scan wrote. Dialog messages are read
 * from the latest AlertDialog after idling the main looper, and screens started by a tap are built
 * from the intent the shadow recorded.
 */
package cn.fendalor.bizapp.base.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.fendalor.bizapp.ServerTest;
import cn.fendalor.bizapp.base.bean.Coupon;
import cn.fendalor.bizapp.base.map.CouponMapActivity;
import cn.fendalor.bizapp.base.map.Coordinates;
import cn.fendalor.bizapp.base.scanner.CaptureActivity;
import cn.fendalor.bizapp.base.tabs.coupons.CouponDetailActivity;
import cn.fendalor.bizapp.base.tabs.coupons.CouponsActivity;
import cn.fendalor.bizapp.base.tabs.events.EventDetailActivity;
import cn.fendalor.bizapp.base.tabs.events.EventsActivity;
import cn.fendalor.bizapp.base.tabs.qrcoupon.QRCouponActivity;
import cn.fendalor.bizapp.xhbfp.R;

@RunWith(RobolectricTestRunner.class)
public class CouponsAndEventsTest extends ServerTest {

	/**
	 * Builds a fresh row view at the position and returns the text of one of its TextViews.
	 */
	private static String row(ListView list, int position, int textId) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	/**
	 * Reads the stored check-in count for a coupon id. It is 0 when nothing has been written yet.
	 */
	private static int checkins(String couponId) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("coupon" + couponId, Context.MODE_PRIVATE)
				.getInt("checkin_num", 0);
	}

	/**
	 * Idling the main looper lets work posted by the click run and show its dialog before the
	 * latest dialog is read.
	 */
	private static String clickAndRead(View button) {
		button.performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void couponsShowStatusAndDistanceAndCheckInWithinRange() throws Exception {
		// The device position decides the range text and which coupons a check-in reaches.
		locateDeviceAt(31.2390, 121.4900);
		CouponsActivity coupons = openTab("demo", 3, CouponsActivity.class, R.id.coupon_item);
		ListView list = (ListView) coupons.findViewById(R.id.coupon_item);
		assertEquals(5, list.getAdapter().getCount());
		// Row 1 needs three check-ins and has none. Rows 2 to 4 show the usable, not-yet-started
		// and expired states.
		assertEquals("0/3", row(list, 1, R.id.checkin_status));
		assertEquals("可以使用", row(list, 2, R.id.checkin_status));
		assertEquals("还未生效", row(list, 3, R.id.checkin_status));
		assertEquals("已经过期", row(list, 4, R.id.checkin_status));
		assertEquals("距离0.08公里", ((TextView) coupons.findViewById(R.id.rangeTextView)).getText().toString());

		// A coupon not started yet counts the days to its start across years.
		list.performItemClick(null, 3, 3);
		Intent open = shadowOf(coupons).getNextStartedActivity();
		// The coupon travels as a Serializable extra. Its start is moved 400 days ahead, written
		// as seconds since the epoch in a string, and put back into the same intent before the
		// detail is built.
		Coupon later = (Coupon) open.getSerializableExtra("coupon");
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_YEAR, 400);
		later.setStart_date(String.valueOf(start.getTimeInMillis() / 1000));
		final Activity detail = Robolectric.buildActivity(CouponDetailActivity.class, open.putExtra("coupon", later)).setup().get();
		assertTrue(waitFor(() -> detail.findViewById(R.id.coupon_detail_status) != null));
		String status = ((TextView) detail.findViewById(R.id.coupon_detail_status)).getText().toString();
		assertTrue(status, status.endsWith("目前还差400"));

		// At this spot, checking in succeeds for one coupon and fails for another. Coupon 31's
		// stored count goes from 0 to 1, while coupon 33 stays at 0.
		String result = clickAndRead(coupons.findViewById(R.id.checkinButton));
		assertEquals("1个优惠券签到成功,还需要继续签到\n1个优惠券签到失败\n", result);
		assertEquals(1, checkins("31"));
		assertEquals(0, checkins("33"));
	}

	@Test
	public void checkInOutOfRangeOpensTheMapOfTheNearest() throws Exception {
		// This position is out of check-in range, so the button starts the map rather than showing
		// a check-in dialog.
		locateDeviceAt(31.2360, 121.5100);
		CouponsActivity coupons = openTab("demo", 3, CouponsActivity.class, R.id.coupon_item);
		coupons.findViewById(R.id.checkinButton).performClick();
		Intent map = shadowOf(coupons).getNextStartedActivity();
		assertEquals(CouponMapActivity.class.getName(), map.getComponent().getClassName());
		// The map gets the nearest location's pin, titled with the coupons there, followed by a
		// pin for the device.
		Coordinates pins = (Coordinates) map.getSerializableExtra("coordinates");
		assertEquals(2, pins.getCoordinates().size());
		assertEquals("[新客九折, 去年的周年庆]", pins.getCoordinates().get(0).getTitles().toString());
		assertEquals("[我的位置]", pins.getCoordinates().get(1).getTitles().toString());
	}

	@Test
	public void usingACouponMarksItUsed() throws Exception {
		// Seeding coupon 31 with 3 check-ins, the number its 0/3 status shows it needs, makes it
		// usable. commit writes before the tab opens and reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("coupon31", Context.MODE_PRIVATE).edit()
				.putInt("checkin_num", 3).commit();
		CouponsActivity coupons = openTab("demo", 3, CouponsActivity.class, R.id.coupon_item);
		// With no fix of the device's place, checking in says so.
		coupons.findViewById(R.id.checkinButton).performClick();
		assertEquals("无法获取您的位置", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) coupons.findViewById(R.id.coupon_item);
		// Row 1 is coupon 31, so its detail opens already usable with the use button enabled.
		list.performItemClick(null, 1, 1);
		final Activity detail = Robolectric.buildActivity(CouponDetailActivity.class,
				shadowOf(coupons).getNextStartedActivity()).setup().get();
		assertTrue(waitFor(() -> detail.findViewById(R.id.couponDetailTitle) != null));
		assertEquals("签到三次送甜品可以使用了", ((TextView) detail.findViewById(R.id.coupon_detail_status)).getText().toString());
		assertTrue(detail.findViewById(R.id.couponDetailButton).isEnabled());

		assertEquals("是否确认使用该优惠券", clickAndRead(detail.findViewById(R.id.couponDetailButton)));
		// Confirming the dialog's positive button disables the use button and shows the used mark.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(detail.findViewById(R.id.couponDetailButton).isEnabled());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.couponUsed).getVisibility());
	}

	@Test
	public void scanningAQrCouponsCodeChecksItIn() throws Exception {
		QRCouponActivity qr = openTab("demo", 7, QRCouponActivity.class, R.id.qr_coupon_list);
		assertEquals(4, ((ListView) qr.findViewById(R.id.qr_coupon_list)).getAdapter().getCount());

		// Messages pair with codes by index. The second scan of 71 is refused for its interval,
		// the second scan of 72 makes that coupon usable, and 73 has not started yet.
		String[] expected = { "成功与扫码送饮料签到", "与上次签到间隔不到", "成功与扫码立减十元签到", "扫码立减十元可以使用了", "优惠券签到时间尚未开始！" };
		String[] codes = { "demo-qr-71", "demo-qr-71", "demo-qr-72", "demo-qr-72", "demo-qr-73" };
		for (int i = 0; i < codes.length; i++) {
			// Each pass taps the scan button, checks that the scanner screen was requested, and
			// feeds a code back as the qr_code extra, as if it had been read.
			qr.findViewById(R.id.navigation_right_bt).performClick();
			Intent scan = shadowOf(qr).getNextStartedActivity();
			assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
			shadowOf(qr).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qr_code", codes[i]));
			String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
			assertTrue(message, message.startsWith(expected[i]));
		}
		// Despite two scans each, the stored counts show one check-in for 71 and one for 72.
		assertEquals(1, checkins("71"));
		assertEquals(1, checkins("72"));
	}

	@Test
	public void eventsAreGroupedAndOpenTheirPage() throws Exception {
		EventsActivity events = openTab("demo", 4, EventsActivity.class, R.id.list);
		ListView list = (ListView) events.findViewById(R.id.list);
		// Six rows, including month headers at positions 1 and 4.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("五月", row(list, 1, R.id.list_section_text));
		assertEquals("爵士之夜", row(list, 3, R.id.event_title));
		assertEquals("六月", row(list, 4, R.id.list_section_text));

		list.performItemClick(null, 3, 3);
		Intent open = shadowOf(events).getNextStartedActivity();
		// The event at row 3 is passed to the detail by its id, as the string extra eventId.
		assertEquals("42", open.getStringExtra("eventId"));
		final EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, open).setup().get();
		assertTrue(waitFor(() -> detail.findViewById(R.id.mWebView) != null));
		// The detail loads HTML with the event title as a heading and also shows that title in the
		// navigation bar.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.mWebView)).getLastLoadDataWithBaseURL().data.contains("<h2>爵士之夜</h2>"));
		assertEquals("爵士之夜", ((TextView) detail.findViewById(R.id.navigation_text)).getText().toString());
	}
}
