/*
 * Serializable outcome of a VIP check, holding an error number with its text, an id, a VIP type
 * and a VipStatus. Callers compare error_num with the code constants.
 */
package cn.fendalor.bizapp.base.bean;

import java.io.Serializable;

/**
 * <p>Title: VIP验证后返回的结果</p>
 */
public class VipResult implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Codes for error_num: 0 is SUCCESS and 1 to 3 are the named error kinds.
     */
    public static int  SUCCESS = 0,
                ERROR_EMAIL = 1,
            ERROR_ID_NUMBER = 2,
                ERROR_BLANK = 3;
    
    /**
     * Defaults to 0 when never set, which equals SUCCESS.
     */
    private int error_num;//错误编号
    private String error_note;//错误编号的详细描述
    private String id;//id值
    private int type;//vip类型
    private VipStatus status;//vip状态

    public int getError_num() {
        return error_num;
    }

    public void setError_num(int error_num) {
        this.error_num = error_num;
    }

    public String getError_note() {
        return error_note;
    }

    public void setError_note(String error_note) {
        this.error_note = error_note;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    
    public VipStatus getStatus() {
        return status;
    }

    public void setStatus(VipStatus status) {
        this.status = status;
    }
    
}
