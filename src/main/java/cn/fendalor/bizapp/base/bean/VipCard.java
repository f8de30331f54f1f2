/*
 * A membership card's name, logo, protocol and rules text, its numeric type and a VipStatus. Only
 * the status can be replaced afterwards, through setStatus.
 */
package cn.fendalor.bizapp.base.bean;

/**
 * <p>title: 会员卡：名称、标志、协议、规则、类型与会员状态。</p>
 */
public class VipCard {
    private String name;
    private String logo;
    private String protocol;
    private String rules;
    /**
     * Reads 0 when never set.
     */
    private int type;
    private VipStatus status;
    public String getName() {
        return name;
    }
    public String getLogo() {
        return logo;
    }
    public String getProtocol() {
        return protocol;
    }
    public String getRules() {
        return rules;
    }
    public int getType() {
        return type;
    }
    public VipStatus getStatus() {
        return status;
    }
    public void setStatus(VipStatus status) {
        this.status = status;
    }
}
