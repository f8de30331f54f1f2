/*
 * Works out a coupon's state on this device from the coupon's dates and rules plus per-coupon
 * counters kept in SharedPreferences. The checks run in a fixed order and the first match wins, so
 * a date outside the valid window outranks used and check-in state.
 */
package cn.fendalor.bizapp.base.bean;

import android.content.Context;
import android.content.SharedPreferences;

public class CouponStatus {
    /**
     * Seven status codes, 1 to 7, returned by getStatus.
     */
    public static final int NOT_YET = 1,
                            NEED_CHECKIN = 2,
                            HAS_CHECKIN = 3,
                            CAN_USE = 4,
                            USED = 5,
                            EXPIRED = 6,
                            IN_INTERVAL = 7;
    
    /**
     * 取得用户优惠券状态
     * @param coupon
     * @param context
     * @return 优惠券状态
     */
    public static int getStatus(Coupon coupon, Context context) {
        int status = NOT_YET;
        // One preferences file per coupon, for example id "42" uses "coupon42". Keys default to 0,
        // false and 0 when nothing has been stored yet.
        SharedPreferences preferences = context.getSharedPreferences("coupon" + coupon.getId(), Context.MODE_PRIVATE);
        int checkin = preferences.getInt("checkin_num", 0);
        boolean used = preferences.getBoolean("used", false);
        long last_checkin_time = preferences.getLong("last_checkin_time", 0L);
        
        long now = System.currentTimeMillis();
        // Start seconds times 1000 gives milliseconds, comparable with currentTimeMillis; an
        // unparsable start reads as 0, which never yields NOT_YET.
        if (now - coupon.getStart_date() * 1000L < 0) {
            status = NOT_YET;
        } else if (now - coupon.getEnd_date() * 1000 > 0) {
            status = EXPIRED;
        } else if (used && !coupon.isReusable()) {
            status = USED;
        } else if (coupon.getCheckin_target() == 0) {
            status = CAN_USE;
        } else if (checkin == 0) {
            status = NEED_CHECKIN;
        } else if (checkin - coupon.getCheckin_target() < 0) {
            // Interval hours times 3,600,000 gives milliseconds. Example: target 3, two check-ins,
            // last one 1 hour ago, interval 2 hours gives IN_INTERVAL; 3 hours ago gives
            // HAS_CHECKIN.
            if (now - last_checkin_time < coupon.getCheckin_interval() * 60 * 60 * 1000) {
                status = IN_INTERVAL;
            } else {
                status = HAS_CHECKIN;
            }
        } else {
            status = CAN_USE;
        }
        
        return status;
    }
}
