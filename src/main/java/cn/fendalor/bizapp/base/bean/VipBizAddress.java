/*
 * One merchant store address: a numeric address id, then the state, the city and two address lines
 * as text.
 */
package cn.fendalor.bizapp.base.bean;

/**
 * <p>title: 商家的一个门店地址。</p>
 */
public class VipBizAddress {
    /**
     * Reads 0 when never set.
     */
    private int address_id;
    private String state;
    private String city;
    private String address_1;
    private String address_2;
    public int getAddress_id() {
        return address_id;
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
}
