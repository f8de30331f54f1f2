/*
 * One page of an app listing: the apps on it, the page size and a total count, all with getters
 * only.
 */
package cn.fendalor.bizapp.base.bean;

import java.util.List;

/**
 * <p>title: 一页应用：pageCount 为每页条数。</p>
 */
public class AppList {
    private int totalCount;
    private int pageCount;
    private List<App> apps;
    public int getTotalCount() {
        return totalCount;
    }
    public int getPageCount() {
        return pageCount;
    }
    public List<App> getApps() {
        return apps;
    }
}
