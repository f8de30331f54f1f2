/*
 * Result of a merchant login: error number and note, the app code and tab id, a card type and the
 * merchant's store addresses.
 */
package cn.fendalor.bizapp.base.bean;

import java.util.List;

/**
 * <p>title: 商家登录结果：错误码、应用、会员卡类型与门店。</p>
 */
public class VipBizLogin {
    private int error_num;
    private String error_note;
    private String app_code;
    private String tab_id;
    /**
     * An int like error_num, so it reads 0 when never set.
     */
    private int type;
    private List<VipBizAddress> addresses;
    public int getError_num() {
        return error_num;
    }
    public String getError_note() {
        return error_note;
    }
    public String getApp_code() {
        return app_code;
    }
    public String getTab_id() {
        return tab_id;
    }
    public int getType() {
        return type;
    }
    public List<VipBizAddress> getAddresses() {
        return addresses;
    }
}
