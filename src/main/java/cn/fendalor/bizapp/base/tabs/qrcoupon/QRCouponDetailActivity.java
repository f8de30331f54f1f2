/*
 * Reuses the general coupon detail screen unchanged for QR coupons.
 */
package cn.fendalor.bizapp.base.tabs.qrcoupon;

import cn.fendalor.bizapp.base.tabs.coupons.CouponDetailActivity;

public class QRCouponDetailActivity extends CouponDetailActivity {

}
