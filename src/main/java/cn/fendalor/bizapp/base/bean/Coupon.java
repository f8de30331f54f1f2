/*
 * Holds one coupon as raw strings and converts fields to numbers in the getters, so CouponStatus
 * gets numeric dates, counts and distances. Null or empty values read as 0, and reusable reads as
 * false. Bad input is handled differently by field: the two date getters catch
 * NumberFormatException and fall back to 0, while the other numeric getters let a non-numeric
 * string throw.
 */
package cn.fendalor.bizapp.base.bean;

import java.io.Serializable;
import java.util.List;

/**
 * <p>title: 优惠券信息</p>
 */
public class Coupon implements Serializable {
    private static final long serialVersionUID = 1L;

    private String  id;                 //优惠券id
    private String  title;              //优惠券标题
    /**
     * Read by CouponStatus as seconds since the epoch, which it multiplies by 1000.
     */
    private String  start_date;         //生效时间（起）
    private String  end_date;           //生效时间（止）
    private String  reusable;           //是否可重复使用（0：否；1：是）
    private String  checkin_target;     //上报次数
    private String  checkin_interval;   //上报间隔时间
    private String  latitude;
    private String  longitude;
    private String  distance;           //上报时要求的距离
    private String  code;               //编码（条形码、二维码等）
    private List<CouponLocation> locations;
                                        
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * "120" gives 120. Null or non-numeric text makes parseLong throw NumberFormatException, which
     * is caught, so the result is 0.
     */
    public long getStart_date() {
        long start = 0L;
        try {
            start = Long.parseLong(start_date);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return start;
    }
    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }
    
    public long getEnd_date() {
        long end = 0L;
        try {
            end = Long.parseLong(end_date);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return end;
    }
    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }
    
    public boolean isReusable() {
        // Only the exact string "1" counts as reusable; "0", null or "true" all give false.
        return "1".equals(reusable);
    }
    public void setReusable(String reusable) {
        this.reusable = reusable;
    }
    
    public int getCheckin_target() {
        // "3" gives 3, and null or empty gives 0; any other non-numeric string throws
        // NumberFormatException, which is not caught.
        return (checkin_target == null || "".equals(checkin_target)) ? 0 : Integer.valueOf(checkin_target).intValue();
    }
    public void setCheckin_target(String checkin_target) {
        this.checkin_target = checkin_target;
    }
    
    public double getCheckin_interval() {
        // CouponStatus reads this as hours, so "1.5" becomes 5,400,000 ms there.
        return (checkin_interval == null || "".equals(checkin_interval)) ? 0 : Double.valueOf(checkin_interval).doubleValue();
    }
    public void setCheckin_interval(String checkin_interval) {
        this.checkin_interval = checkin_interval;
    }
    
    public double getLongitude() {
        return (longitude == null || "".equals(longitude)) ? 0 : Double.valueOf(longitude).doubleValue();
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    
    public double getLatitude() {
        // The non-short-circuit & evaluates both sides, but "".equals(null) is simply false, so
        // null still gives 0.
        return (latitude != null & !"".equals(latitude)) ? Double.valueOf(latitude).doubleValue() : 0;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    
    public double getDistance() {
        return (distance == null || "".equals(distance)) ? 0 : Double.valueOf(distance).doubleValue();
    }
    public void setDistance(String distance) {
        this.distance = distance;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public List<CouponLocation> getLocations() {
        return locations;
    }
    public void setLocations(List<CouponLocation> locations) {
        this.locations = locations;
    }
    
    
}
