/*
 * Serializable group of VIP limit conditions: a section name plus the list of VipParam entries
 * that belong to it, with plain getters and setters.
 */
package cn.fendalor.bizapp.base.bean;

import java.io.Serializable;
import java.util.List;

/**
 * <p>title:VIP会员限制条件</p>
 */
public class VipLimitCondition implements Serializable{
    private static final long serialVersionUID = 1L;
    
    private String sectionname;//条件分组名称
    
    /**
     * Stored as given and null until set; getParalist returns this same list.
     */
    private List<VipParam> paralist;//条件参数列表

    public String getSectionname() {
        return sectionname;
    }

    public void setSectionname(String sectionname) {
        this.sectionname = sectionname;
    }

    public List<VipParam> getParalist() {
        return paralist;
    }

    public void setParalist(List<VipParam> paralist) {
        this.paralist = paralist;
    }
}
