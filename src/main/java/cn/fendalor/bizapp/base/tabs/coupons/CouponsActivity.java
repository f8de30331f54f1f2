/*
 * Shows the coupons of one tab as a pull-to-refresh list, follows the user's position and lets the
 * user check in at coupons within range. The data hooks load the coupon JSON (cached in initData,
 * fresh in refreshData) and compute the distance to the nearest coupon location. The view hooks
 * then build the list, the distance label and the check-in button from that shared state. Location
 * callbacks replace myLocation and redraw the label once coupons exist. A check-in splits coupons
 * into inside and outside by each coupon's own radius and stores counts and times in a
 * SharedPreferences file named "coupon" plus the id. It then either reports the result in a dialog
 * or, when nothing is in range, opens a map of the nearest outside coupons.
 */
package cn.fendalor.bizapp.base.tabs.coupons;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.AppTab;
import cn.fendalor.bizapp.base.bean.Coupon;
import cn.fendalor.bizapp.base.bean.CouponLocation;
import cn.fendalor.bizapp.base.bean.CouponStatus;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.exception.LocationNotFoundException;
import cn.fendalor.bizapp.base.map.Coordinates;
import cn.fendalor.bizapp.base.map.CouponMapActivity;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.base.util.LocationUtil;
import cn.fendalor.bizapp.base.view.PullToRefreshListView;
import cn.fendalor.bizapp.xhbfp.R;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CouponsActivity extends BaseTabsActivity implements LocationListener{
	/**
	 * Passed to startActivityForResult when the map opens; onActivityResult does not check it and
	 * rebuilds the list for any result.
	 */
	public static final int CHECKIN_REQUEST_CODE = 0x000;
	private List<Coupon> coupons;//优惠券列表信息
	private List<Coupon> inside;//范围内的优惠券
	private List<Coupon> outside;//范围外的优惠券
	private CouponsAdapter adapter;
	private PullToRefreshListView listView;
	/**
	 * Positive values are meters, -1 means no position, and 0 is left when there are no coupon
	 * locations; initDistanceUI shows nothing for 0.
	 */
	private double distance;//我和最近优惠券的距离，单位：米
	private Location myLocation;//我的位置对象，用来实时更新我的位置
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onPreInit() {
		getMyLocation();
	}
	
	/**
	 * Degrees become integer microdegrees by multiplying by 1E6 and truncating, e.g. 31.2304 gives
	 * 31230400. It uses each coupon's own latitude and longitude, not its locations, and appends
	 * the user's position last; it needs myLocation set, which the check-in button ensures before
	 * calling it.
	 */
	private Coordinates getCoordinates(List<Coupon> coupons) {
		Coordinates coordinates = new Coordinates();
		for(Coupon coupon : coupons) {
			coordinates.addCoordinate(
					(int)(coupon.getLatitude() * 1E6), 
					(int)(coupon.getLongitude() * 1E6), 
					coupon.getTitle());
		}
		coordinates.addCoordinate(
				(int)(myLocation.getLatitude() * 1E6), 
				(int)(myLocation.getLongitude() * 1E6), 
				"我的位置");
		return coordinates;
	}
	
	/**
	 * 计算获取我和最近优惠券的距离
	 */
	private void calculateDistance() {
		if(myLocation != null) {
			//重新计算，避免沿用上一次的结果
			distance = 0;
			for(Coupon coupon : coupons) {
				for(CouponLocation couponLocation : coupon.getLocations()) {
					double tempDistance = distanceBetween(couponLocation.getLatitude(), couponLocation.getLongitude(), myLocation.getLatitude(), myLocation.getLongitude());
					// 0 doubles as "nothing yet", so the first location always sets the value and
					// later ones replace it only when closer; e.g. 1200 m then 800 m leaves 800.
					if(distance == 0 || tempDistance < distance) {
						distance = tempDistance;
					}
				}
			}
		}else {
			distance = -1;//表示不能获取用户位置，显示为“无法获取您的位置”
		}
	}
	
	/**
	 * 获取范围外的最近的坐标点的优惠券
	 * @return
	 */
	private List<Coupon> getOutsideNearestCoupons() {
		List<Coupon> coupons = new ArrayList<Coupon>();
		// lat and lon record the single nearest outside location; the second loop then collects
		// every outside coupon that has a location at exactly those coordinates, so coupons
		// sharing that point are all shown.
		double lat = 0, lon = 0;
		if(myLocation != null) {
			double distance = 0;
			for(Coupon coupon : outside) {//范围外的优惠券
				for(CouponLocation couponLocation : coupon.getLocations()) {
					double tempDistance = distanceBetween(couponLocation.getLatitude(), couponLocation.getLongitude(), myLocation.getLatitude(), myLocation.getLongitude());
					if(distance == 0 || tempDistance < distance) {
						distance = tempDistance;
						lat = couponLocation.getLatitude();
						lon = couponLocation.getLongitude();
					}
				}
			}
		}
		for(Coupon coupon : outside) {//范围外的优惠券
			for(CouponLocation couponLocation : coupon.getLocations()) {
				if(lat == couponLocation.getLatitude() && lon == couponLocation.getLongitude()) {
					coupons.add(coupon);
				}
			}
		}
		return coupons;
	}
	
	private void getMyLocation() {
		try {
			// Passes this activity as the LocationListener; if no location is found, myLocation
			// becomes null, which calculateDistance turns into -1 and the check-in button turns
			// into a toast.
			myLocation = LocationUtil.getMyLocation(this,this);
		} catch (LocationNotFoundException e) {
			myLocation = null;
			e.printStackTrace();
		}
	}
	
	/**
	 * 计算两点间的距离
	 * @param lata
	 * @param lnga
	 * @param latb
	 * @param lngb
	 * @return 单位：米
	 */
	private double distanceBetween(double lata, double lnga, double latb, double lngb) {
		float[] results = new float[1];//位置的距离，单位:米
		// Writes the distance in meters into results[0], so the array needs at least one slot.
		Location.distanceBetween(lata, lnga, latb, lngb, results);
		return results[0];
	}
	
	private void initListUI() {
		listView = (PullToRefreshListView)findViewById(R.id.coupon_item);
		// The adapter wraps the current coupons list; initListUI runs again after a check-in and
		// on activity results so the rows reread their statuses.
		adapter = new CouponsAdapter(this, coupons, R.layout.coupon_items, settings);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the pull-to-refresh header, so row 1 maps to coupons[0].
				Coupon coupon = coupons.get(position - 1);//第一条为空
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), CouponDetailActivity.class);
				intent.putExtra("id", coupon.getId());
				// Sends the check-in count stored in that coupon's own preferences file, 0 if it
				// has never been checked in.
				intent.putExtra("checkin_num", getSharedPreferences("coupon" + coupon.getId(), MODE_PRIVATE).getInt("checkin_num", 0));
				intent.putExtra("checkin_target", coupon.getCheckin_target());
				intent.putExtra("coupon", coupon);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//更新优惠券状态
		initListUI();
	}
	
	private void initDistanceUI() {
		TextView distanceText = (TextView)findViewById(R.id.rangeTextView);//距离
		// Shown in kilometers with two decimals, e.g. 1234.5 m gives 1.23.
		if(distance > 0) {
			DecimalFormat df = new DecimalFormat("0.00");
			distanceText.setText("距离" + df.format(distance/1000) + "公里");
		}else if(distance == -1) {
			distanceText.setText("无法获取您的位置");
		}
	}
	
	private void initCheckinButton() {
		Button button = (Button)findViewById(R.id.checkinButton);
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(myLocation == null) {
					Toast.makeText(getContext(), "无法获取您的位置", Toast.LENGTH_SHORT).show();
					return;
				}
				// checkin must run first because it rebuilds inside and outside through
				// rangeCoupons, and the branch below reads inside.
				String prompt = checkin();
				if(inside.size() == 0) {//范围外
					//启动优惠券地图
					Intent intent = new Intent(getApplicationContext(), CouponMapActivity.class);
					// The map gets the nearest outside coupons plus the user's position; its
					// result comes back to onActivityResult.
					intent.putExtra("coordinates", getCoordinates(getOutsideNearestCoupons()));
					startActivityForResult(intent, CHECKIN_REQUEST_CODE);
				}else {//签到有优惠券可以签到（包括失败）
					new AlertDialog.Builder(getContext())
						.setTitle("签到结果")
						.setMessage(prompt)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
					//更新优惠券状态
					initListUI();
				}
			}
		});
	}
	
	/**
	 * These four counters are reset at the start of each checkin, filled once per inside coupon
	 * and read by getPrompt.
	 */
	private int failed;//签到失败
	private int used;//已使用
	private int can_use;//可以用了
	private int success;//签到成功，还需要继续签到
	
	/**
	 * 点击签到按钮
	 * @return
	 */
	private String checkin() {
		failed = 0;
		used 	= 0;
		can_use = 0;
		success = 0;
		// Every coupon checked in during one press shares this one timestamp.
		long checkin_time = Calendar.getInstance().getTimeInMillis();//签到时间
		rangeCoupons();
		//签到：
		for(Coupon coupon : inside) {//范围内的优惠券
			// Not yet valid, expired and waiting for the interval count as failures; the others
			// that still need check-ins are recorded as check-ins.
			switch (CouponStatus.getStatus(coupon, this)) {
			case CouponStatus.NOT_YET:
			case CouponStatus.EXPIRED:
			case CouponStatus.IN_INTERVAL:
				failed++;
				break;
			case CouponStatus.NEED_CHECKIN:
			case CouponStatus.HAS_CHECKIN:
				// The count is incremented and the time stored in the coupon's own file, the same
				// file the adapter and the detail intent read.
				SharedPreferences sp = getSharedPreferences("coupon" + coupon.getId(), MODE_PRIVATE);
				int checkin_num = sp.getInt("checkin_num", 0);
				checkin_num++;
				sp.edit().putInt("checkin_num", checkin_num).commit();
				sp.edit().putLong("last_checkin_time", checkin_time).commit();
				success++;
				break;
			case CouponStatus.CAN_USE:
				can_use++;
				break;
			case CouponStatus.USED:
				used++;
				break;
			default:
				break;
			}
		}
		return getPrompt();
	}
	
	/**
	 * 获得签到结果的提示
	 * @return
	 */
	private String getPrompt() {
		StringBuffer prompt  = new StringBuffer();
		// The "nothing to check in" text appears only when no coupons were loaded at all;
		// otherwise each non-zero counter adds a line, e.g. success=2 and failed=1 give two lines.
		if(coupons.size() > 0) {
			if(success > 0) {
				prompt.append(success + "个优惠券签到成功,还需要继续签到\n");
			}
			if(can_use > 0) {
				prompt.append(can_use + "个优惠券可以使用了\n");
			}
			if(used > 0) {
				prompt.append(used + "个优惠券已使用\n");
			}
			if(failed > 0) {
				prompt.append(failed + "个优惠券签到失败\n");
			}
		}else {
			prompt.append("没有可签到的优惠券");
		}
		return prompt.toString();
	}
	
	/**
	 * 范围内外的优惠券
	 */
	private void rangeCoupons() {
		// New lists on every call, so repeated check-ins do not accumulate coupons.
		inside  = new ArrayList<Coupon>();
		outside = new ArrayList<Coupon>();
		//按每个坐标判断优惠券位置是否范围内，并将优惠券划分到对应的范围
		for(Coupon coupon : coupons) {
			boolean isInside = false;
			for(CouponLocation couponLocation : coupon.getLocations()) {
				// Needs myLocation set; it is reached only through checkin, after the button's
				// null check.
				double distance = distanceBetween(
						couponLocation.getLatitude(),
						couponLocation.getLongitude(), 
						myLocation.getLatitude(),
						myLocation.getLongitude());
				// The radius from getDistance is compared with the meter distance; with a radius
				// of 500 and locations at 700 and 300, the coupon counts as inside.
				if(distance <= coupon.getDistance()) {//范围内
					isInside = true;
				}
			}
			//任一坐标在范围内即为范围内，每张优惠券只划分一次
			if(isInside) {
				inside.add(coupon);
			}else if(!coupon.getLocations().isEmpty()) {//范围外
				outside.add(coupon);
			}
		}
	}
	
	/**
	 * The URL carries the app code and tab id as query parameters, and the cache flag goes to
	 * getJSON; the TypeToken keeps the generic List type for Gson, and the whole coupons list is
	 * replaced.
	 */
	private void loadCoupons(boolean cache) throws DataNotJsonException {
		String url = getString(R.string.domain) 
		+ getString(R.string.coupons_url)
		+ "?app_code=" + application.getApp_code()
		+ "&tab_id=" + tab.getTab_id();
		String json = application.getJSON(url, cache);
		Type type = new TypeToken<List<Coupon>>(){}.getType();
		coupons = JsonUtil.listFromJson(json, type);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppTab tab = (AppTab)getIntent().getSerializableExtra("tab");
		if(tab != null) {
			// When hosted inside a tab host, the title is set on the parent activity.
			if(getParent() != null) {//tab显示tabhost上
				this.getParent().setTitle(tab.getTabLabel());
			}else {
				setTitle(tab.getTabLabel());
			}
		}
		// adapter stays null until initListUI first runs; the redraw makes the rows read their
		// statuses again after returning from other screens.
		if(adapter != null) {
			//更新优惠券状态
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		myLocation = location;
		// Location updates can arrive before coupons load; until then only myLocation is stored.
		if(coupons != null) {
			//计算我的位置和最近的优惠券的位置之间的距离
			calculateDistance();
			initDistanceUI();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
	
	/**
	 * Loads from cache first; refreshData below forces a fresh load with cache false.
	 */
	@Override
	protected void initData() throws Exception {
		//读取优惠券数据
		loadCoupons(true);
		//计算我的位置和最近的优惠券的位置之间的距离
		calculateDistance();
	}
	
	@Override
	protected void initView() {
		setContentView(R.layout.coupons);
		//初始化优惠券列表
		initListUI();
		//初始化我的位置和最近的优惠券的位置之间的距离
		initDistanceUI();
		//初始化签到按钮
		initCheckinButton();
	}

	@Override
	protected void refreshData() throws Exception {
		//读取优惠券数据
		loadCoupons(false);
		//计算我的位置和最近的优惠券的位置之间的距离
		calculateDistance();
	}
	
	/**
	 * Rebuilds the adapter, the label and the button listener, then ends the pull-to-refresh
	 * spinner.
	 */
	@Override
	protected void refreshView() {
		initListUI();
		initDistanceUI();
		initCheckinButton();
		listView.onRefreshComplete();
	}
}
