/*
 * One page of members, with its filter conditions and its page and total counts.
 */
package cn.fendalor.bizapp.base.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>title: 会员列表的一页。</p>
 */
public class VipUsers {
    /**
     * Both lists start as empty ArrayLists, so they are non-null unless something replaces them.
     */
    private List<VipLimitCondition> limitcondition = new ArrayList<VipLimitCondition>();
    private List<VipUserInfo> list = new ArrayList<VipUserInfo>();
    private int pageCount;
    private int totalCount;
    public List<VipLimitCondition> getLimitcondition() {
        return limitcondition;
    }
    public List<VipUserInfo> getList() {
        return list;
    }
    public int getPageCount() {
        return pageCount;
    }
    public int getTotalCount() {
        return totalCount;
    }
}
