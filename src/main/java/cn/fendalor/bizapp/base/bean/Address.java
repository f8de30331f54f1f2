/*
 * Holds one store's details, its opening times and its position; the last two getters turn the
 * position text into numbers. Every field has a getter and no setter, so nothing in this class
 * changes a field after it is filled.
 */
package cn.fendalor.bizapp.base.bean;

import java.util.List;

/**
 * <p>title: 一个地址（门店）信息；经纬度以字符串下发，读取时转为 double。</p>
 */
public class Address {
    private String id;
    private String name;
    private String state;
    private String city;
    private String address_1;
    private String address_2;
    private String telephone;
    /**
     * Kept as a separate value beside telephone; the class does not derive one from the other.
     */
    private String tel_display;
    private String email;
    private String website;
    /**
     * Stored as text and read only through getLatitude or getLongitude, which return 0 for null or
     * empty text.
     */
    private String latitude;
    private String longitude;
    private String image;
    private String comment;
    private List<OpeningTime> opening_times;
    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getState() {
        return state;
    }
    public String getCity() {
        return city;
    }
    public String getAddress_1() {
        return address_1;
    }
    public String getAddress_2() {
        return address_2;
    }
    public String getTelephone() {
        return telephone;
    }
    public String getTel_display() {
        return tel_display;
    }
    public String getEmail() {
        return email;
    }
    public String getWebsite() {
        return website;
    }
    public String getImage() {
        return image;
    }
    public String getComment() {
        return comment;
    }
    public List<OpeningTime> getOpening_times() {
        return opening_times;
    }
    /** As in Coupon: null or empty gives 0. */
    public double getLatitude() {
        // Text such as "31.2" gives 31.2; non-numeric text such as "abc" makes Double.valueOf
        // throw NumberFormatException.
        return (latitude != null & !"".equals(latitude)) ? Double.valueOf(latitude).doubleValue() : 0;
    }
    /** As in Coupon: null or empty gives 0. */
    public double getLongitude() {
        return (longitude != null & !"".equals(longitude)) ? Double.valueOf(longitude).doubleValue() : 0;
    }
}
