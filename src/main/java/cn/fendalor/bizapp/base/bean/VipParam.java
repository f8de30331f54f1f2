/*
 * One filter option: toString returns the display name and getPara returns the query parameter.
 */
package cn.fendalor.bizapp.base.bean;

import java.io.Serializable;

/**
 * <p>title: 筛选条件中的一项：显示名与查询参数（key=value）。</p>
 */
public class VipParam implements Serializable {
    private static final long serialVersionUID = 1L;
    private String paraname;
    private String para;
    public String getPara() {
        return para;
    }
    @Override
    public String toString() {
        return paraname;
    }
}
