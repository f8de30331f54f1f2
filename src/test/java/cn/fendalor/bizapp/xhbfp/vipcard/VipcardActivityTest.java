/*
 * Tests the merchant side of the 会员 tab. VipcardActivity logs a merchant in and then offers code
 * scanning, expense records, a member list and member search. The login helper builds a new
 * screen, keeps its controller and activity in fields, fills name and password, and reports
 * whether the main page with the scan button appeared. Follow-up screens are built from the
 * intents these screens started. A session time stored in the vip_biz preferences, set sixteen
 * minutes in the past, closes them.
 */
package cn.fendalor.bizapp.xhbfp.vipcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.fendalor.bizapp.ServerTest;
import cn.fendalor.bizapp.base.scanner.CaptureActivity;
import cn.fendalor.bizapp.base.util.HttpUtil;
import cn.fendalor.bizapp.xhbfp.R;

@RunWith(RobolectricTestRunner.class)
public class VipcardActivityTest extends ServerTest {

	/**
	 * The controller is kept so the session test can pause and resume this same screen.
	 */
	private ActivityController<VipcardActivity> controller;
	private VipcardActivity vip;

	/** Logs in on the 会员 tab; true when the main page shows. */
	private boolean login(String name, String password) throws Exception {
		controller = Robolectric.buildActivity(VipcardActivity.class).setup();
		vip = controller.get();
		assertTrue(waitFor(() -> vip.findViewById(R.id.vip_biz_login_but) != null));
		((EditText) vip.findViewById(R.id.vip_biz_name)).setText(name);
		((EditText) vip.findViewById(R.id.vip_biz_pwd)).setText(password);
		// Resetting first means only a toast from this login click can end the wait.
		ShadowToast.reset();
		vip.findViewById(R.id.vip_biz_login_but).performClick();
		// The wait ends on either the scan button or a toast. The result is true only when the
		// scan button exists, so a toast alone means the login failed.
		return waitFor(() -> vip.findViewById(R.id.vip_biz_scan) != null || ShadowToast.getTextOfLatestToast() != null)
				&& vip.findViewById(R.id.vip_biz_scan) != null;
	}

	private static <T extends Activity> T open(Intent intent, Class<T> screen, final int contentId) throws Exception {
		final T activity = Robolectric.buildActivity(screen, intent).setup().get();
		assertTrue(waitFor(() -> activity.findViewById(contentId) != null));
		return activity;
	}

	private static int rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.vip_query_list);
		// Returns -1 while the screen has no list yet.
		return list == null ? -1 : list.getAdapter().getCount();
	}

	@Test
	public void loginOpensTheShopsPageOrSaysWhyNot() throws Exception {
		assertTrue(!login("demo-admin", "wrong"));
		// A wrong password gives the failure toast. The right one shows two shops, and the second
		// entry is that shop's address.
		assertEquals("登陆失败：用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(login("demo-admin", "demo-pass"));
		Spinner shops = (Spinner) vip.findViewById(R.id.vip_biz_address);
		assertEquals(2, shops.getAdapter().getCount());
		assertEquals("上海浦东新区世纪大道100号B1", shops.getAdapter().getItem(1));
	}

	@Test
	public void scanningAMembersCodeUploadsThePurchase() throws Exception {
		assertTrue(login("demo-admin", "demo-pass"));
		vip.findViewById(R.id.vip_biz_scan).performClick();
		final VipcardScanInfoActivity scan = open(shadowOf(vip).getNextStartedActivity(), VipcardScanInfoActivity.class, R.id.vip_scan_vcode);
		assertEquals("上海黄浦区中山东一路18号2楼", ((TextView) scan.findViewById(R.id.vip_scan_address)).getText().toString());
		String vcode = ((TextView) scan.findViewById(R.id.vip_scan_vcode)).getText().toString();
		// The scan screen shows the shop address and a four-digit verification code.
		assertTrue(vcode.matches("\\d{4}"));

		scan.findViewById(R.id.vip_scan_but).performClick();
		Intent capture = shadowOf(scan).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
		// Feeds a scan result in the same app_code, vipcard_num and vcode form that the member's
		// QR carries, using this screen's own code. The result fills in card 880002 and enables
		// upload.
		shadowOf(scan).receiveResult(capture, Activity.RESULT_OK,
				new Intent().putExtra("qr_code", "app_code=demo&vipcard_num=880002&vcode=" + vcode));
		assertEquals("会员卡号：880002", ((TextView) scan.findViewById(R.id.vip_scan_id)).getText().toString());
		assertTrue(scan.findViewById(R.id.vip_scan_update).isEnabled());

		((EditText) scan.findViewById(R.id.vip_scan_serial)).setText("C3001");
		((EditText) scan.findViewById(R.id.vip_scan_cost)).setText("100");
		((EditText) scan.findViewById(R.id.vip_scan_dc)).setText("20");
		ShadowToast.reset();
		// Uploading a cost of 100 at 8.8 gives 88.00 paid and 88 points earned. The 20 typed into
		// vip_scan_dc shows as 20 points used, and the total comes to 140 points.
		scan.findViewById(R.id.vip_scan_update).performClick();
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("上传成功！\n实际消费：88.00元\n原价：100.00元\n折扣：8.8折\n积分：140分\n获得积分：88分\n使用积分：20分",
				ShadowToast.getTextOfLatestToast());
		// After a successful upload, the card label goes back to the not-yet-scanned text.
		assertEquals("还未扫描会员二维码", ((TextView) scan.findViewById(R.id.vip_scan_id)).getText().toString());
		// The server's card status now holds money 160.00 and save_money 19.20, which is 12% of
		// 160. So money sums the prices before discount, and the card held 60.00 before this
		// purchase of 100.
		String card = HttpUtil.getStringFromNetwork(scan.getString(R.string.domain) + "vipcard.php?app_code=demo&tab_id=21&vipcard_num=880002");
		assertTrue(card, card.contains("\"status\":{\"money\":\"160.00\",\"save_money\":\"19.20\",\"credits\":\"140\",\"credits_use\":\"20\"}"));
	}

	@Test
	public void recordsAndMembersPageFilterAndSearch() throws Exception {
		assertTrue(login("demo-admin", "demo-pass"));
		vip.findViewById(R.id.vip_biz_record).performClick();
		final VipcardExpenseRecordActivity records = open(shadowOf(vip).getNextStartedActivity(), VipcardExpenseRecordActivity.class, R.id.vip_query_list);
		// Records have three rows, then one on the next page. Filter choice 2 leaves none.
		assertEquals(3, rows(records));
		records.findViewById(R.id.vip_query_next).performClick();
		assertTrue(waitFor(() -> rows(records) == 1));
		records.findViewById(R.id.vip_query_filter).performClick();
		AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = filter.getListView();
		choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
		filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> rows(records) == 0));

		vip.findViewById(R.id.vip_biz_users).performClick();
		final VipcardUsersActivity users = open(shadowOf(vip).getNextStartedActivity(), VipcardUsersActivity.class, R.id.vip_query_list);
		// The members list has two rows, and filter choice 2 leaves only 韩梅梅. Her name text is
		// compared after removing everything up to the full-width colon.
		assertEquals(2, rows(users));
		users.findViewById(R.id.vip_query_filter).performClick();
		filter = ShadowAlertDialog.getLatestAlertDialog();
		choices = filter.getListView();
		choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
		filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> rows(users) == 1));
		View member = ((ListView) users.findViewById(R.id.vip_query_list)).getAdapter().getView(0, null, null);
		assertEquals("韩梅梅", ((TextView) member.findViewById(R.id.vip_user_name)).getText().toString().replaceAll(".*：", ""));
		ListView list = (ListView) users.findViewById(R.id.vip_query_list);
		// Tapping her row starts a screen with vip_num 880002.
		list.performItemClick(member, 0, 0);
		assertEquals("880002", shadowOf(users).getNextStartedActivity().getStringExtra("vip_num"));

		// The right button opens the search screen with its search bar visible. 李 finds one
		// member.
		users.findViewById(R.id.navigation_right_bt).performClick();
		final VipcardUsersSearchActivity search = open(shadowOf(users).getNextStartedActivity(), VipcardUsersSearchActivity.class, R.id.vip_query_search_but);
		assertEquals(View.VISIBLE, search.findViewById(R.id.vip_query_searchbar).getVisibility());
		((EditText) search.findViewById(R.id.vip_query_search)).setText("李");
		search.findViewById(R.id.vip_query_search_but).performClick();
		assertTrue(waitFor(() -> rows(search) == 1));
		((EditText) search.findViewById(R.id.vip_query_search)).setText("han+mm@");
		search.findViewById(R.id.vip_query_search_but).performClick();
		assertTrue(waitFor(() -> rows(search) == 1 && "880002".equals(((TextView) ((ListView) search.findViewById(R.id.vip_query_list))
				.getAdapter().getView(0, null, null).findViewById(R.id.vip_user_id)).getText().toString())));
	}

	@Test
	public void theSessionEndsFifteenMinutesAfterLogin() throws Exception {
		assertTrue(login("demo-admin", "demo-pass"));
		vip.findViewById(R.id.vip_biz_users).performClick();
		ActivityController<VipcardUsersActivity> users = Robolectric.buildActivity(VipcardUsersActivity.class,
				shadowOf(vip).getNextStartedActivity()).setup();

		// Storing lastTimeMillis as sixteen minutes ago makes the session out of date for the next
		// resume.
		RuntimeEnvironment.getApplication().getSharedPreferences("vip_biz", Context.MODE_PRIVATE).edit()
				.putLong("lastTimeMillis", System.currentTimeMillis() - 16 * 60 * 1000).commit();
		users.pause().resume();
		// Pausing and resuming the members screen finishes it.
		assertTrue(users.get().isFinishing());
		controller.pause().resume();
		// Resuming the main screen goes back to login. The flipper has exactly one child, the
		// login button is present, and the stored Authorization is empty or gone.
		assertEquals(0, ((ViewFlipper) vip.findViewById(R.id.vipcard_container)).getChildCount() - 1);
		assertTrue(vip.findViewById(R.id.vip_biz_login_but) != null);
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("vip_biz", Context.MODE_PRIVATE)
				.getString("Authorization", ""));
	}
}
