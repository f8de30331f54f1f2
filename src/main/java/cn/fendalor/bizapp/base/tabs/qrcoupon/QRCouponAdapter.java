/*
 * Renders QR coupons exactly as the general coupon list adapter does, so QRCouponActivity has its
 * own adapter type without new behaviour.
 */
package cn.fendalor.bizapp.base.tabs.qrcoupon;

import android.app.Activity;

import cn.fendalor.bizapp.base.bean.Coupon;
import cn.fendalor.bizapp.base.bean.Settings;
import cn.fendalor.bizapp.base.tabs.coupons.CouponsAdapter;

import java.util.List;

public class QRCouponAdapter extends CouponsAdapter {

	public QRCouponAdapter(Activity activity, List<Coupon> list, int mLayout,
			Settings settings) {
		super(activity, list, mLayout, settings);
	}

}
