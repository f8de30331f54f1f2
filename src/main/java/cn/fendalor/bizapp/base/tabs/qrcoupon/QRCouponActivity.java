/*
 * Lists QR coupons for the current tab and records a check-in when a scanned code matches one. The
 * camera button in the navigation bar starts the scanner, and its result calls checkin. checkin
 * runs the date-window and interval checks in canCheckin, then updates a per-coupon
 * SharedPreferences file named "coupon" plus the id. The checkin_num and last_checkin_time in that
 * file are also read by inInterval and passed to the detail screen.
 */
package cn.fendalor.bizapp.base.tabs.qrcoupon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.Coupon;
import cn.fendalor.bizapp.base.bean.CouponStatus;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.scanner.CaptureActivity;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.base.view.PullToRefreshListView;
import cn.fendalor.bizapp.xhbfp.R;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;

public class QRCouponActivity extends BaseTabsActivity {

	private PullToRefreshListView listView;
	private List<Coupon> coupons;
	private QRCouponAdapter adapter;
	/**
	 * Last code returned by the scanner; onActivityResult sets it just before checkin reads it.
	 */
	private String qr_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void loadQRCoupons(boolean cache) throws DataNotJsonException {
		String url = getString(R.string.domain)
				+ getString(R.string.qrcoupons_url) + "?app_code="
				+ application.getApp_code() + "&tab_id=" + tab.getTab_id();
		String json = application.getJSON(url, cache);
		Type type = new TypeToken<List<Coupon>>() {
		}.getType();
		coupons = JsonUtil.listFromJson(json, type);
	}

	private void init() {
		listView = (PullToRefreshListView) findViewById(R.id.qr_coupon_list); // 获取listview

		adapter = new QRCouponAdapter(QRCouponActivity.this, coupons,
				R.layout.coupon_items, settings);
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refresh();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one higher than coupon indexes, so position 1 opens
				// coupons.get(0).
				Coupon coupon = coupons.get(position - 1);
				Intent intent = new Intent(getContext(),
						QRCouponDetailActivity.class); // 优惠券详细信息
				intent.putExtra("id", coupon.getId());
				// The count defaults to 0 for a coupon that has never been checked in.
				intent.putExtra("checkin_num", getSharedPreferences(
						"coupon" + coupon.getId(), MODE_PRIVATE).getInt(
						"checkin_num", 0));
				intent.putExtra("checkin_target", coupon.getCheckin_target());
				intent.putExtra("coupon", coupon);
				startActivity(intent);
			}
		});

		Button rightBtn = getNavigationRightButton();
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.camera);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), CaptureActivity.class);
				startActivityForResult(intent, 0);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not inspected, and any result other than RESULT_OK, such as a
		// cancelled scan, is ignored.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = data.getExtras();
			qr_code = bundle.getString("qr_code");
			Log.i("qr_code", qr_code);
			checkin(); // 执行签到逻辑
			break;
		}
	}

	private void checkin() {
		
		// Every coupon whose code equals the scanned string is processed, so duplicate codes each
		// get a check-in. When nothing matches, nothing happens.
		for (int i = 0; i < coupons.size(); i++) {
			Coupon coupon = coupons.get(i);
			if (coupon.getCode().equals(qr_code)) {
				long checkin_time = Calendar.getInstance().getTimeInMillis();
				// 判断是否可以继续签到
				if (canCheckin(coupon, checkin_time)) {
					// 记录下签到信息,避免重复签到
					SharedPreferences sp = getSharedPreferences(
							"coupon" + coupon.getId(), MODE_PRIVATE);
					// With a target of 3, valid scans raise the count 0→1→2→3. A fourth valid scan
					// takes the else branch and only reports the coupon's status.
					int checkin_num = sp.getInt("checkin_num", 0);
					if (checkin_num < coupon.getCheckin_target()) { // 判断剩余多少次签到
																	// 如果目标未达到，可以继续签到
						checkin_num++;
						// inInterval reads the last_checkin_time stored here on the next scan to
						// enforce the gap.
						sp.edit().putInt("checkin_num", checkin_num).commit();
						sp.edit()
								.putLong("last_checkin_time", checkin_time)
								.commit();
						new AlertDialog.Builder(getContext())
								.setTitle("签到成功")
								.setMessage(
										"成功与" + coupon.getTitle() + "签到")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
						listView.postInvalidate();
					} else {
						// Only USED gets the already-used message; every other status says the
						// coupon can now be used.
						int status = CouponStatus.getStatus(coupon,
								getContext());
						// 优惠券已使用
						if (status == CouponStatus.USED) {
							new AlertDialog.Builder(getContext())
									.setTitle("提示")
									.setMessage(
											coupon.getTitle() + "已使用")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
						} else {
							new AlertDialog.Builder(getContext())
									.setTitle("提示")
									.setMessage(
											coupon.getTitle() + "可以使用了")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
						}

					}
				}
			}
		}

	}

	/**
	 * The checks run in the order start, end, interval. The first one that fails shows its own
	 * dialog and returns false, so a coupon gets at most one refusal per scan.
	 */
	private boolean canCheckin(Coupon coupon, long checkin_time) {
		if (beforeStart(coupon, checkin_time)) {
			// 优惠券签到时间尚未开始
			new AlertDialog.Builder(QRCouponActivity.this)
					.setMessage("优惠券签到时间尚未开始！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							}).show();
			return false;
		}
		if (afterEnd(coupon, checkin_time)) {
			// 优惠券已过期
			new AlertDialog.Builder(QRCouponActivity.this).setMessage("优惠券已过期！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							}).show();
			return false;
		}
		if (inInterval(coupon, checkin_time)) {
			// 与上次签到间隔不到checkin_interval小时，无法再次签到
			new AlertDialog.Builder(QRCouponActivity.this)
					.setMessage(
							"与上次签到间隔不到" + coupon.getCheckin_interval()
									+ "小时，无法再次签到！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							}).show();
			return false;
		}
		return true;
	}

	/**
	 * 判断是否尚未到优惠券签到开始时间
	 */
	private boolean beforeStart(Coupon coupon, long checkin_time) {
		// start_date is in seconds and is scaled to milliseconds. A start_date of 100 gives 100000
		// ms, so a checkin_time of 99999 is too early and 100000 is allowed.
		if (checkin_time - coupon.getStart_date() * 1000L < 0) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否已经超过优惠券签到结束时间
	 */
	private boolean afterEnd(Coupon coupon, long checkin_time) {
		// Uses the same scaling, and the exact end instant still counts as inside the window.
		if (checkin_time - coupon.getEnd_date() * 1000L > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 判断距上次签到是否未满签到间隔
	 */
	private boolean inInterval(Coupon coupon, long checkin_time) {
		// 签到间隔未到时无法再次签到
		SharedPreferences sp = getSharedPreferences("coupon" + coupon.getId(),
				MODE_PRIVATE);
		// With no stored check-in, the default of 0 makes the gap the whole current epoch time, so
		// a first check-in passes for any realistic interval.
		long last_checkin_time = sp.getLong("last_checkin_time", 0);
		// Hours become milliseconds: an interval of 2 gives 7,200,000 ms, and any shorter gap
		// blocks the scan.
		if ((checkin_time - last_checkin_time) < coupon.getCheckin_interval()
				* 60.0 * 60 * 1000) {
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		// The adapter exists only after init has run.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initData() throws Exception {
		loadQRCoupons(true);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.qrcoupon);
		init();
	}

	@Override
	protected void refreshData() throws Exception {
		loadQRCoupons(false);
	}

	@Override
	protected void refreshView() {
		// Re-creates the adapter and every listener for the newly loaded coupons before ending the
		// pull-to-refresh animation.
		init();
		listView.onRefreshComplete();
	}

}
