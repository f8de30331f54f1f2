package cn.fendalor.bizapp.base.bean;

import java.io.Serializable;

/**
 * <p>title: 优惠券的一个签到地点。</p>
 */
public class CouponLocation implements Serializable {
    private static final long serialVersionUID = 1L;
    private String latitude;
    private String longitude;
    /** A null or non-numeric value gives 0. */
    public double getLatitude() {
        try {
            return Double.parseDouble(latitude);
        } catch (Exception e) {
            return 0;
        }
    }

    /** A null or non-numeric value gives 0. */
    public double getLongitude() {
        try {
            return Double.parseDouble(longitude);
        } catch (Exception e) {
            return 0;
        }
    }
}
