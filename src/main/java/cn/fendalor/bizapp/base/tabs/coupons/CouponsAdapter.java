/*
 * Renders one coupon row: its title, plus a status icon and text chosen by CouponStatus.getStatus.
 * Check-in progress and the last check-in time come from the coupon's "coupon" plus id preferences
 * file that CouponsActivity.checkin writes. The row view comes from the base class's
 * getConvertView, and setColor styles it last.
 */
package cn.fendalor.bizapp.base.tabs.coupons;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendalor.bizapp.base.adapter.ListAdapter;
import cn.fendalor.bizapp.base.bean.Coupon;
import cn.fendalor.bizapp.base.bean.CouponStatus;
import cn.fendalor.bizapp.base.bean.Settings;
import cn.fendalor.bizapp.base.util.DateUtil;
import cn.fendalor.bizapp.xhbfp.R;

import java.util.List;

public class CouponsAdapter extends ListAdapter<Coupon>{

	public CouponsAdapter(Activity activity, List<Coupon> list,
			int resource, Settings settings) {
		super(activity, list, resource, settings);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Coupon coupon = getItem(position);
		// The recycled view passed in is not used; the base class provides the row view on each
		// call.
		convertView = getConvertView();//在基类中
		TextView titleView = (TextView)convertView.findViewById(R.id.coupon_title);
		titleView.setText(coupon.getTitle());
		ImageView imageView = (ImageView)convertView.findViewById(R.id.coupon_status_icon);
		TextView checkin_status = (TextView)convertView.findViewById(R.id.checkin_status);
		SharedPreferences sp = activity.getSharedPreferences("coupon" + coupon.getId(), Activity.MODE_PRIVATE);
		// Defaults to 0 for a coupon that has never been checked in, e.g. "0/3" for a target of 3.
		int checkin = sp.getInt("checkin_num", 0);
		switch (CouponStatus.getStatus(coupon, activity)) {
		case CouponStatus.NOT_YET:
			imageView.setImageResource(R.drawable.coupon_not_yet);
			checkin_status.setText("还未生效");
			break;
		case CouponStatus.NEED_CHECKIN:
			imageView.setImageResource(R.drawable.coupon_need_checkin);
			checkin_status.setText(checkin + "/" + coupon.getCheckin_target());
			break;
		case CouponStatus.CAN_USE:
			imageView.setImageResource(R.drawable.coupon_can_uese);
			checkin_status.setText("可以使用");
			break;
		case CouponStatus.USED:
			imageView.setImageResource(R.drawable.coupon_used);
			checkin_status.setText("已经使用");
			break;
		case CouponStatus.EXPIRED:
			imageView.setImageResource(R.drawable.coupon_expired);
			checkin_status.setText("已经过期");
			break;
		case CouponStatus.IN_INTERVAL:
			imageView.setImageResource(R.drawable.coupon_has_checkin);
			// Uses 0 when no check-in time is stored; DateUtil.differ builds the text from that
			// time and the coupon's interval.
			long last_checkin_time = sp.getLong("last_checkin_time", 0);
			checkin_status.setText(DateUtil.differ(last_checkin_time, coupon.getCheckin_interval()));
			break;
		// Uses the same icon as IN_INTERVAL but shows progress toward the target instead of the
		// time.
		case CouponStatus.HAS_CHECKIN:
			imageView.setImageResource(R.drawable.coupon_has_checkin);
			checkin_status.setText(checkin + "/" + coupon.getCheckin_target());
			break;
		default:
			break;
		}
		setColor(position, convertView, titleView, checkin_status);
		return convertView;
	}
}
