/*
 * Result of uploading a purchase: an error number and note, followed by the payment, money,
 * discount and credit figures, all as text.
 */
package cn.fendalor.bizapp.base.bean;

/**
 * <p>title: 上传消费的结果。</p>
 */
public class VipBizCostResult {
    /**
     * An int that is 0 when never set. The amounts below are strings, and this class does not
     * parse them.
     */
    private int error_num;
    private String error_note;
    private String pay;
    private String money;
    private String discount;
    private String credits;
    private String get_credits;
    private String credits_use;
    public int getError_num() {
        return error_num;
    }
    public String getError_note() {
        return error_note;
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
}
