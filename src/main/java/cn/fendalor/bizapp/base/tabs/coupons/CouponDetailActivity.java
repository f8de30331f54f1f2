/*
 * Shows one coupon's details and lets the user mark it as used. onPreInit reads the coupon id and
 * the Coupon object from the intent, and initData fetches the CouponDetail JSON by that id. init
 * fills the title, description, image and a status line from both objects and from the check-in
 * counts in the intent. The used state lives only in a per-coupon preferences file. Confirming the
 * dialog writes that state and calls refreshView, which runs init again so the label and the
 * button pick up the new flag.
 */
package cn.fendalor.bizapp.base.tabs.coupons;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.Coupon;
import cn.fendalor.bizapp.base.bean.CouponDetail;
import cn.fendalor.bizapp.base.bean.CouponStatus;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.util.DateUtil;
import cn.fendalor.bizapp.base.util.ImageUtil;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.xhbfp.R;

import java.util.Calendar;

public class CouponDetailActivity extends BaseTabsActivity {

	/**
	 * The coupon id from the intent; it names the preferences file and goes into the detail URL.
	 */
	private String id;
	private CouponDetail couponDetail;
	/**
	 * The coupon passed by the caller; its dates, title and reusable flag drive the status text,
	 * the dialog checks and the button state. initView needs it to be non-null to set the title.
	 */
	private Coupon coupon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPreInit() {
		id = getIntent().getStringExtra("id");
		coupon = (Coupon) getIntent().getSerializableExtra("coupon");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void loadCouponDetail(boolean cache) throws DataNotJsonException {
		String url = getString(R.string.domain)
				+ getString(R.string.coupon_detail_url) + "?app_code="
				+ application.getApp_code() + "&id=" + id;
		String json = application.getJSON(url, cache);
		couponDetail = JsonUtil.fromJson(json, CouponDetail.class);
		// A null parse result becomes an empty CouponDetail, so init can read from it.
		if (couponDetail == null) {
			couponDetail = new CouponDetail();
		}
	}

	@Override
	protected void initData() throws Exception {
		loadCouponDetail(true);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.coupon_detail);
		setNavigationText(coupon.getTitle());
		init();
		setRefresh(true);
	}

	private void init() {
		((TextView) findViewById(R.id.couponDetailTitle)).setText(couponDetail
				.getTitle());

		// There is one preferences file per coupon id, and it holds only the local "used" flag.
		SharedPreferences sp = getSharedPreferences("coupon" + id, MODE_PRIVATE);

		// Missing extras default to 0. A target of 5 with 3 check-ins gives need_num 2, while two
		// missing extras give 0.
		int checkin_num = getIntent().getIntExtra("checkin_num", 0);
		int checkin_target = getIntent().getIntExtra("checkin_target", 0);
		int need_num = checkin_target - checkin_num;
		((TextView) findViewById(R.id.couponDetailDescription))
				.setText(couponDetail.getDescription());

		int couponStatus = CouponStatus.getStatus(coupon, this);

		TextView statusView = (TextView) findViewById(R.id.coupon_detail_status);
		// The check-in statuses share one message. Any status not listed leaves the previous text
		// in place.
		switch (couponStatus) {
		case CouponStatus.NOT_YET:
			// Dates are stored in seconds and converted to milliseconds, so 1,000 seconds becomes
			// 1,000,000 ms.
			long milliseconds = coupon.getStart_date() * 1000L;
			statusView.setText(coupon.getTitle() + "生效日期为"
					+ DateUtil.formatDate(milliseconds) + ","
					+ DateUtil.getWeek(milliseconds) + "\n目前还差"
					+ DateUtil.howManyDayFromToday(milliseconds));
			break;
		case CouponStatus.NEED_CHECKIN:
		case CouponStatus.HAS_CHECKIN:
		case CouponStatus.IN_INTERVAL:
			statusView.setText("你还需要签到" + need_num + "次就能使用了");
			break;
		case CouponStatus.CAN_USE:
			statusView.setText(coupon.getTitle() + "可以使用了");
			break;
		case CouponStatus.USED:
			statusView.setText(coupon.getTitle() + "已经使用了");
			break;
		case CouponStatus.EXPIRED:
			statusView.setText(coupon.getTitle() + "于"
					+ DateUtil.formatDate(coupon.getEnd_date() * 1000L) + "过期");
			break;
		}

		String image = couponDetail.getImage();
		if (image != null && !"".equals(image)) {
			((ImageView) findViewById(R.id.couponDetailImage))
					.setImageBitmap(ImageUtil.getBitmapWithSource(image));
		}
		// Defaults to false when the flag has never been written for this coupon.
		boolean used = sp.getBoolean("used", false);
		boolean reusable = coupon.isReusable();

		// A reusable coupon never shows the used label, even after it has been used.
		if (used && !reusable) {
			((TextView) findViewById(R.id.couponUsed))
					.setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.couponUsed)).setVisibility(View.GONE);
		}

		Button useButton = (Button) findViewById(R.id.couponDetailButton);
		// && binds tighter than ||. The button is off when check-ins are missing, when a
		// non-reusable coupon was used, or when it has expired.
		if (need_num > 0 || used && !reusable
				|| couponStatus == CouponStatus.EXPIRED) {
			useButton.setEnabled(false);
		} else {
			useButton.setEnabled(true);
		}
		useButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(getContext())
						.setMessage("是否确认使用该优惠券")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// The time is taken when the dialog is confirmed, so a
										// page left open cannot pass these checks late.
										long currentMilliseconds = Calendar.getInstance().getTimeInMillis();
										// Before the start date, the dialog only shows a notice
										// and writes nothing.
										if (currentMilliseconds
												- coupon.getStart_date() * 1000L < 0) {
											new AlertDialog.Builder(
													getContext())
													.setMessage("优惠券尚未生效！")
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																}
															})
													.show();
										} else if (currentMilliseconds
												- coupon.getEnd_date() * 1000L > 0) {

											// After the end date, the dialog likewise only shows a
											// notice and writes nothing.
											new AlertDialog.Builder(
													getContext())
													.setMessage("优惠券已经过期！")
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																}
															})
													.show();
										} else {
											SharedPreferences sp = getSharedPreferences(
													"coupon" + id, MODE_PRIVATE);
											// commit writes synchronously, so the init that
											// refreshView runs next reads true.
											sp.edit().putBoolean("used", true)
													.commit();
											// refreshView rebuilds from the same couponDetail,
											// whose image has already been cleared, so the image
											// view keeps its current bitmap and the image is not
											// decoded again.
											refreshView();
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}
		});
		// Cleared after decoding, so a repeated init skips the image; refreshData replaces
		// couponDetail with a newly parsed one.
		couponDetail.setImage(null);
	}

	@Override
	protected void refreshData() throws Exception {
		loadCouponDetail(false);
	}

	@Override
	protected void refreshView() {
		init();
	}

}
