/*
 * One coupon check-in point, stored as latitude and longitude text and read back as numbers.
 */
package cn.fendalor.bizapp.base.bean;

import java.io.Serializable;

/**
 * <p>title: 优惠券的一个签到地点。</p>
 */
public class CouponLocation implements Serializable {
    /**
     * Fixed at 1 so that Java serialization does not compute an ID from the shape of the class.
     */
    private static final long serialVersionUID = 1L;
    private String latitude;
    private String longitude;
    /** As in Coupon: null or empty gives 0. */
    public double getLatitude() {
        return (latitude != null & !"".equals(latitude)) ? Double.valueOf(latitude).doubleValue() : 0;
    }
    /** As in Coupon: null or empty gives 0. */
    public double getLongitude() {
        return (longitude != null & !"".equals(longitude)) ? Double.valueOf(longitude).doubleValue() : 0;
    }
}
