/*
 * One expense record: id, name, serial number, creation time and store address, then the paid
 * amount, money, discount and credit figures, and the card type.
 */
package cn.fendalor.bizapp.base.bean;

/**
 * <p>title: 一条消费记录。</p>
 */
public class VipExpenseRecordData {
    private String id;
    private String name;
    private String serial_num;
    private String created;
    private String address;
    /**
     * Amounts and credits are stored as strings, and this class never parses them.
     */
    private String pay;
    private String money;
    private String discount;
    private String credits;
    private String get_credits;
    private String credits_use;
    /**
     * The only numeric field; it reads 0 when never set.
     */
    private int viptype;
    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getSerial_num() {
        return serial_num;
    }
    public String getCreated() {
        return created;
    }
    public String getAddress() {
        return address;
    }
    public String getPay() {
        return pay;
    }
    public String getMoney() {
        return money;
    }
    public String getDiscount() {
        return discount;
    }
    public String getCredits() {
        return credits;
    }
    public String getGet_credits() {
        return get_credits;
    }
    public String getCredits_use() {
        return credits_use;
    }
    public int getViptype() {
        return viptype;
    }
}
