/*
 * Drives the VIP card tab in Robolectric against the server that the shared base class provides,
 * and checks which page of its ViewFlipper shows and which toast each button raises. Every test
 * starts with open, which may first store a member's card number, and keeps the screen in the card
 * field. The page, type and toastAfterClick helpers all act on that field. Pages seen here are 0
 * for the start page, 1 for the card, 2 for registration, 3 for retrieval and 4 for the agreement.
 * The rules, QR and records screens are built from the intent the card screen started.
 */
package cn.fendalor.bizapp.base.tabs.vipcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.fendalor.bizapp.ServerTest;
import cn.fendalor.bizapp.xhbfp.R;

@RunWith(RobolectricTestRunner.class)
public class VipCardActivityTest extends ServerTest {

	private VipCardActivity card;

	/** Opens a VIP card tab; a known member has its card number stored. */
	private VipCardActivity open(int tabId, String knownMember) throws Exception {
		// The number is written to the vipdemo preferences under vip_num before the tab is built,
		// so it is there when the screen is created. A known member then starts on page 1 instead
		// of page 0.
		if (knownMember != null) {
			RuntimeEnvironment.getApplication().getSharedPreferences("vipdemo", Context.MODE_PRIVATE).edit()
					.putString("vip_num", knownMember).commit();
		}
		// The field is set here so that page, type and toastAfterClick act on the screen just
		// opened.
		card = openTab("demo", tabId, VipCardActivity.class, R.id.vipcard_container);
		return card;
	}

	private int page() {
		return ((ViewFlipper) card.findViewById(R.id.vipcard_container)).getDisplayedChild();
	}

	private void type(int id, String text) {
		((EditText) card.findViewById(id)).setText(text);
	}

	private String toastAfterClick(int id) throws Exception {
		// Resetting first keeps a toast from an earlier click from being returned, so the wait
		// only succeeds once this click has shown its own toast.
		ShadowToast.reset();
		card.findViewById(id).performClick();
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Builds a follow-up screen from the intent the card screen started, then waits for the given
	 * content view. The test does not assume that view exists when setup returns.
	 */
	private static <T extends Activity> T open(Intent intent, Class<T> screen, final int contentId) throws Exception {
		final T activity = Robolectric.buildActivity(screen, intent).setup().get();
		assertTrue(waitFor(() -> activity.findViewById(contentId) != null));
		return activity;
	}

	@Test
	public void aTabWithNoCardSetUpSaysSo() throws Exception {
		// Tab 22 has no card set up, so the screen stays on page 0 and both register and retrieve
		// give the same error toast.
		open(22, null);
		assertEquals(0, page());
		assertEquals("错误：会员卡功能尚未配置", toastAfterClick(R.id.vip_main_regedit_but));
		assertEquals("错误：会员卡功能尚未配置", toastAfterClick(R.id.vip_main_retrieve_but));
	}

	@Test
	public void registerChecksTheFormAndShowsTheNewCardAndItsRules() throws Exception {
		open(21, null);
		assertEquals("Demo 会员卡", ((TextView) card.findViewById(R.id.vip_main_name)).getText().toString());
		card.findViewById(R.id.vip_main_regedit_but).performClick();
		assertEquals(2, page());

		// Each press of the submit button reports only the first failing field, in the order name,
		// phone, birthday, email, ID number, agreement. The fields are filled one at a time so
		// every message appears in turn. For example, the five-digit phone 12345 is refused and
		// 13900000003 passes.
		assertEquals("用户名不能为空", toastAfterClick(R.id.vip_gain_but));
		type(R.id.vip_name, "王芳");
		type(R.id.vip_phone, "12345");
		assertEquals("手机号码输入错误", toastAfterClick(R.id.vip_gain_but));
		type(R.id.vip_phone, "13900000003");
		assertEquals("请选择出生日期", toastAfterClick(R.id.vip_gain_but));
		type(R.id.vip_birthday, "1995-10-01");
		type(R.id.vip_email, "wangfang@");
		assertEquals("邮箱输入错误", toastAfterClick(R.id.vip_gain_but));
		type(R.id.vip_email, "wangfang@mail.example");
		type(R.id.vip_ID_number, "1234");
		assertEquals("身份证号码输入错误", toastAfterClick(R.id.vip_gain_but));
		// An empty ID number gets past that check to the agreement check, while a short one such
		// as 1234 is refused.
		type(R.id.vip_ID_number, "");
		assertEquals("请先阅读并同意商家许可协议", toastAfterClick(R.id.vip_gain_but));

		// The agreement is on page 4, and pressing agree there ticks the checkbox that the last
		// check needs.
		card.findViewById(R.id.vip_protocol_but).performClick();
		assertEquals(4, page());
		assertEquals("会员卡仅限本人使用，积分不可兑换现金。", ((TextView) card.findViewById(R.id.vip_protocol_content)).getText().toString());
		card.findViewById(R.id.vip_protocol_agree).performClick();
		assertTrue(((CheckBox) card.findViewById(R.id.vip_protocol_agree_check)).isChecked());

		// A successful registration moves to page 1 and shows the new card number, 880003.
		assertEquals("注册成功", toastAfterClick(R.id.vip_gain_but));
		assertEquals(1, page());
		assertEquals("会员卡号：880003", ((TextView) card.findViewById(R.id.vip_id_but)).getText().toString());
		card.findViewById(R.id.vip_id_but).performClick();
		VipCardRulesActivity rules = open(shadowOf(card).getNextStartedActivity(), VipCardRulesActivity.class, R.id.vip_rules_content);
		// A new card's rules screen starts from zero spend, zero savings and zero points.
		assertTrue(((TextView) rules.findViewById(R.id.vip_rules_content)).getText().toString().startsWith("总消费：0.00元\n共节省：0.00元\n总积分：0分"));

		// Registering again with an email that another member already uses fails with the server's
		// reason in the toast.
		card.findViewById(R.id.vip_main_regedit_but).performClick();
		type(R.id.vip_email, "lilei@mail.example");
		assertEquals("注册失败：该邮箱已注册", toastAfterClick(R.id.vip_gain_but));
	}

	@Test
	public void retrieveFindsTheCardByNameAndEmailOrIdNumber() throws Exception {
		open(21, null);
		card.findViewById(R.id.vip_main_retrieve_but).performClick();
		assertEquals(3, page());
		// Retrieval takes the name plus one more value, either an email or an ID number. An
		// unknown email gives the not-found toast, and this member's ID number finds card 880001.
		type(R.id.vip_ret_name, "李雷");
		type(R.id.vip_ret_other, "nobody@mail.example");
		assertEquals("找回失败：没有找到该会员卡", toastAfterClick(R.id.vip_ret_but));
		type(R.id.vip_ret_other, "310101199003120011");
		assertEquals("找回成功", toastAfterClick(R.id.vip_ret_but));
		assertEquals(1, page());
		assertEquals("会员卡号：880001", ((TextView) card.findViewById(R.id.vip_id_but)).getText().toString());
	}

	@Test
	public void aKnownMembersCardShowsItsTotalsAndRules() throws Exception {
		open(21, "880001");
		assertEquals(1, page());
		card.findViewById(R.id.vip_id_but).performClick();
		VipCardRulesActivity rules = open(shadowOf(card).getNextStartedActivity(), VipCardRulesActivity.class, R.id.vip_rules_content);
		// The totals agree with the rule line. At 8.8 the saving is 12%, so 430.00 × 0.12 = 51.60.
		// The points, 378, equal 430 × 0.88 = 378.4 with the fraction dropped.
		assertEquals("总消费：430.00元\n共节省：51.60元\n总积分：378分\n已使用：0分\n\n消费享 8.8 折，每消费 1 元积 1 分，积分可抵扣消费。",
				((TextView) rules.findViewById(R.id.vip_rules_content)).getText().toString());
	}

	@Test
	public void useShowsTheQrCodeForTheMerchantsCode() throws Exception {
		open(21, "880001");
		// Without a verification code the use button only toasts and starts nothing.
		assertEquals("请输入验证码", toastAfterClick(R.id.vip_use));
		type(R.id.vip_verification_code, "4321");
		card.findViewById(R.id.vip_use).performClick();
		VipCardQRActivity qr = open(shadowOf(card).getNextStartedActivity(), VipCardQRActivity.class, R.id.vip_qr);
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.vip_qr)).getDrawable()).getBitmap();
		// The QR bitmap is decoded back into text. Its ARGB pixels feed ZXing's
		// RGBLuminanceSource, HybridBinarizer makes a binary bitmap, and QRCodeReader reads it.
		// The text must carry the app code, the card number and the typed code as query-style
		// pairs.
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		assertEquals("app_code=demo&vipcard_num=880001&vcode=4321", text);
		assertTrue(((ImageView) qr.findViewById(R.id.vip_logo)).getDrawable() != null);
	}

	@Test
	public void recordsPageWithoutAnEmptyPageAndTheFilterSetsAndClears() throws Exception {
		open(21, "880001");
		card.findViewById(R.id.navigation_right_bt).performClick();
		// The records screen is opened from the navigation bar's right button.
		final VipCardQueryActivity query = open(shadowOf(card).getNextStartedActivity(), VipCardQueryActivity.class, R.id.vip_query_list);
		final ListView list = (ListView) query.findViewById(R.id.vip_query_list);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The first row's first text view names record A1003.
		assertTrue(((TextView) ((LinearLayout) row).getChildAt(0)).getText().toString().contains("A1003"));

		// The first page has three records and the next page has one, so four in all. Pressing
		// next again on that last page leaves cPageIndex at 1, which shows no move to an empty
		// page.
		query.findViewById(R.id.vip_query_next).performClick();
		assertTrue(waitFor(() -> ((ListView) query.findViewById(R.id.vip_query_list)).getAdapter().getCount() == 1));
		query.findViewById(R.id.vip_query_next).performClick();
		assertEquals(1, (int) ReflectionHelpers.getField(query, "cPageIndex"));

		query.findViewById(R.id.vip_query_filter).performClick();
		AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = filter.getListView();
		// Picking choice 2 in the filter dialog and confirming narrows the list to one record.
		choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
		filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> ((ListView) query.findViewById(R.id.vip_query_list)).getAdapter().getCount() == 1));

		query.findViewById(R.id.vip_query_filter).performClick();
		// Picking the same choice again and confirming clears the filter, which brings back the
		// three rows of the first page.
		choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
		filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> ((ListView) query.findViewById(R.id.vip_query_list)).getAdapter().getCount() == 3));
	}
}
