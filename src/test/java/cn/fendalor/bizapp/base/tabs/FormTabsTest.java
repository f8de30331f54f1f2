/*
 * Fills in and submits the form-style tabs under Robolectric: photo mailing, a counter, a
 * mailing-list signup and two calculators. Fields are typed by setting EditText text directly and
 * buttons are clicked directly. Results are read from a TextView, the latest AlertDialog, a toast,
 * or the next intent the activity started. MediaScanner is registered under the media store's
 * authority so the photo tab can turn a content Uri into a file path. It has to be registered
 * before that tab opens.
 */
package cn.fendalor.bizapp.base.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Environment;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.fendalor.bizapp.ServerTest;
import cn.fendalor.bizapp.base.tabs.emailphoto.EmailPhotoActivity;
import cn.fendalor.bizapp.base.tabs.flexiblecounter.FlexibleCounterActivity;
import cn.fendalor.bizapp.base.tabs.mailinglist.MailingListActivity;
import cn.fendalor.bizapp.base.tabs.mortgagecalculator.MortgageCalculatorActivity;
import cn.fendalor.bizapp.base.tabs.tipcalculator.TipCalculatorActivity;
import cn.fendalor.bizapp.base.util.CacheUtil;
import cn.fendalor.bizapp.base.util.HttpUtil;
import cn.fendalor.bizapp.xhbfp.R;

@RunWith(RobolectricTestRunner.class)
public class FormTabsTest extends ServerTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Replaces the field's whole content; an empty string clears it.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Returns the message of the dialog shown by the click, read right after the click without
	 * idling the looper.
	 */
	private static String dialogAfterClick(Activity activity, int buttonId) {
		activity.findViewById(buttonId).performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The device's media store, which gives the file that the camera is to write a content Uri. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers every call, whatever the method, with the same content Uri under EXTRA_STREAM.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A picked image's row; unprojected, its path is not column 1.
			MatrixCursor row = new MatrixCursor(projection != null ? projection
					: new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA });
			row.newRow().add(MediaStore.MediaColumns._ID, 1).add(MediaStore.MediaColumns.DISPLAY_NAME, "dish.jpg")
					.add(MediaStore.MediaColumns.DATA, "/sdcard/DCIM/dish.jpg");
			return row;
		}

		/**
		 * The remaining operations do nothing: no type, no insert, and nothing deleted or updated.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void emailPhotoMailsATakenPhoto() throws Exception {
		// Registered before the tab opens, so the tab's media lookups reach MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		EmailPhotoActivity photo = openTab("demo", 8, EmailPhotoActivity.class, R.id.choosePicture);
		assertEquals("晒出你的美食", text(photo, R.id.subject));
		photo.findViewById(R.id.choosePicture).performClick();
		// Item 1 of the picture dialog is the camera; item 0, used further down, picks from the
		// gallery.
		assertEquals("拍照", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1].toString());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(photo).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

		// A camera result with null data still mails the file the camera was meant to write:
		// emailPhoto.jpg under bizapp/image on external storage.
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
		Intent mail = shadowOf(photo).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("photo@demo.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("晒出你的美食", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/bizapp/image", "emailPhoto.jpg")),
				mail.getParcelableExtra(Intent.EXTRA_STREAM));

		// Cancelling the camera mails nothing; an image picked from the gallery is mailed from its path.
		photo.findViewById(R.id.choosePicture).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// A cancelled capture starts nothing, so the queue of started intents is empty.
		assertNull(shadowOf(photo).getNextStartedActivity());
		photo.findViewById(R.id.choosePicture).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The picked content Uri resolves through MediaScanner's DATA column to
		// /sdcard/DCIM/dish.jpg, and that file's Uri is mailed.
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals(Uri.fromFile(new File("/sdcard/DCIM/dish.jpg")),
				shadowOf(photo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void counterCountsAndMailsTheTotals() throws Exception {
		FlexibleCounterActivity counter = openTab("demo", 9, FlexibleCounterActivity.class, R.id.flexible_content);
		TableLayout rows = (TableLayout) counter.findViewById(R.id.flexible_content);
		// Three counter rows; the tests use the first and third.
		assertEquals(3, rows.getChildCount());
		View latte = rows.getChildAt(0), tea = rows.getChildAt(2);
		latte.findViewById(R.id.add_btn).performClick();
		latte.findViewById(R.id.add_btn).performClick();
		tea.findViewById(R.id.add_btn).performClick();
		// Clear resets the third row to 0, so the add that follows leaves it at 1.
		tea.findViewById(R.id.clear_btn).performClick();
		tea.findViewById(R.id.add_btn).performClick();
		assertEquals("2", ((TextView) latte.findViewById(R.id.flexible_count)).getText().toString());

		counter.findViewById(R.id.flexible_but).performClick();
		Intent mail = shadowOf(counter).getNextStartedActivity();
		assertEquals("order@demo.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("计数器", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail body starts with a heading line, then one "name : count" line per row in order.
		// The untouched middle row appears with 0.
		assertEquals("今日点单统计\n拿铁 : 2\n美式 : 0\n小笼包 : 1\n", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void mailingListChecksTheFormAndKeepsTheSignup() throws Exception {
		MailingListActivity mailing = openTab("demo", 13, MailingListActivity.class, R.id.mailing_list_subscribe);
		TableLayout categories = (TableLayout) mailing.findViewById(R.id.mailing_list_categories);
		assertEquals("会员活动", ((TextView) ((TableRow) categories.getChildAt(1)).getChildAt(0)).getText().toString());

		// Each click reports the first check that still fails, in this order: empty name, empty
		// email, malformed email, no category checked.
		assertEquals("姓名为空，请输入姓名", dialogAfterClick(mailing, R.id.mailing_list_subscribe));
		type(mailing, R.id.mailing_list_name, "王小明");
		assertEquals("邮箱为空，请输入邮箱", dialogAfterClick(mailing, R.id.mailing_list_subscribe));
		type(mailing, R.id.mailing_list_email, "wang@");
		assertEquals("请填写正确的邮箱地址", dialogAfterClick(mailing, R.id.mailing_list_subscribe));
		type(mailing, R.id.mailing_list_email, "wang@mail.example");
		((CheckBox) ((TableRow) categories.getChildAt(0)).getChildAt(1)).setChecked(false);
		((CheckBox) ((TableRow) categories.getChildAt(1)).getChildAt(1)).setChecked(false);
		assertEquals("请选择订阅类型", dialogAfterClick(mailing, R.id.mailing_list_subscribe));

		((CheckBox) ((TableRow) categories.getChildAt(0)).getChildAt(1)).setChecked(true);
		mailing.findViewById(R.id.mailing_list_subscribe).performClick();
		assertTrue(waitFor(() -> "订阅成功".equals(ShadowToast.getTextOfLatestToast())));
		// With category 3 checked and category 7 unchecked, the stored signup records each
		// category id as on or off alongside the tab id, name and email.
		assertEquals("[{\"tab_id\":\"13\",\"name\":\"王小明\",\"email\":\"wang@mail.example\",\"categories\":{\"3\":\"on\",\"7\":\"off\"}}]",
				HttpUtil.getStringFromNetwork(mailing.getString(R.string.domain) + "signups.php?app_code=demo"));

		// A list without categories asks for one.
		post(mailing.getString(R.string.domain) + "mailing_list.php?app_code=demo&tab_id=13", "{}");
		CacheUtil.deletePreviewCacheDir();
		MailingListActivity empty = openTab("demo", 13, MailingListActivity.class, R.id.mailing_list_subscribe);
		type(empty, R.id.mailing_list_name, "王小明");
		type(empty, R.id.mailing_list_email, "wang@mail.example");
		assertEquals("请选择订阅类型", dialogAfterClick(empty, R.id.mailing_list_subscribe));

		// After the server stops, resubmitting the first, still-valid form ends in the
		// network-error toast.
		server.stop();
		mailing.findViewById(R.id.mailing_list_subscribe).performClick();
		assertTrue(waitFor(() -> "网络错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void tipCalculatorSplitsTheBill() throws Exception {
		TipCalculatorActivity tip = openTab("demo", 18, TipCalculatorActivity.class, R.id.calculateButton);
		type(tip, R.id.amount, "100");
		type(tip, R.id.tipPercentage, "10");
		type(tip, R.id.numberOfPerple, "4");
		tip.findViewById(R.id.calculateButton).performClick();
		// 100 plus 10% is 110, and 110 split 4 ways gives 27.50.
		assertEquals("27.50", text(tip, R.id.answer));
		// Zero people gives the input-error text rather than a division result. An empty amount
		// gives the please-enter text instead.
		type(tip, R.id.numberOfPerple, "0");
		tip.findViewById(R.id.calculateButton).performClick();
		assertEquals("输入有误", text(tip, R.id.answer));
		type(tip, R.id.amount, "");
		tip.findViewById(R.id.calculateButton).performClick();
		assertEquals("请先输入", text(tip, R.id.answer));
	}

	@Test
	public void mortgageCalculatorGivesTheMonthlyRepaymentTotalAndInterest() throws Exception {
		MortgageCalculatorActivity mortgage = openTab("demo", 16, MortgageCalculatorActivity.class, R.id.mortgageCalculateButton);
		type(mortgage, R.id.loanAmount, "100000");
		type(mortgage, R.id.annualRate, "6");
		type(mortgage, R.id.loanYears, "10");
		mortgage.findViewById(R.id.mortgageCalculateButton).performClick();
		// A monthly rate of 0.005 over 120 months gives 100000 × 0.005 / (1 − 1.005^−120) ≈
		// 1110.205, shown as 1110.21. The total of 133224.60 is 120 times the unrounded payment,
		// not 1110.21 × 120 = 133225.20. Interest is the total less the 100000 principal.
		assertEquals("1110.21", text(mortgage, R.id.monthlyPayment));
		assertEquals("133224.60", text(mortgage, R.id.totalPayment));
		assertEquals("33224.60", text(mortgage, R.id.totalInterest));

		type(mortgage, R.id.annualRate, "0");
		mortgage.findViewById(R.id.mortgageCalculateButton).performClick();
		// At a zero rate the payment is simply 100000 / 120 = 833.33.
		assertEquals("833.33", text(mortgage, R.id.monthlyPayment));
		type(mortgage, R.id.loanYears, "0");
		mortgage.findViewById(R.id.mortgageCalculateButton).performClick();
		assertEquals("输入有误", text(mortgage, R.id.monthlyPayment));
		// A non-numeric amount together with zero years still gives the please-enter text, so the
		// parse failure is reported before the zero check.
		type(mortgage, R.id.loanAmount, "十万");
		mortgage.findViewById(R.id.mortgageCalculateButton).performClick();
		assertEquals("请先输入", text(mortgage, R.id.monthlyPayment));
	}
}
