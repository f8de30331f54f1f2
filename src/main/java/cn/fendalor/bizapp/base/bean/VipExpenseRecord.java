/*
 * One page of expense records, with its filter conditions and its page and total counts.
 */
package cn.fendalor.bizapp.base.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>title: 消费记录的一页。</p>
 */
public class VipExpenseRecord {
    /**
     * Both lists start empty rather than null, so callers can loop over them even when nothing
     * fills them.
     */
    private List<VipLimitCondition> limitcondition = new ArrayList<VipLimitCondition>();
    private List<VipExpenseRecordData> list = new ArrayList<VipExpenseRecordData>();
    private int pageCount;
    private int totalCount;
    public List<VipLimitCondition> getLimitcondition() {
        return limitcondition;
    }
    public List<VipExpenseRecordData> getList() {
        return list;
    }
    public int getPageCount() {
        return pageCount;
    }
    public int getTotalCount() {
        return totalCount;
    }
}
