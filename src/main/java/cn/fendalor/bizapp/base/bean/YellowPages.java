/*
 * Merchant directory data: the UrlBean used for searching and the list of categories, with getters
 * only.
 */
package cn.fendalor.bizapp.base.bean;

import java.util.List;

/**
 * <p>title: 商家分类：搜索地址与分类列表。</p>
 */
public class YellowPages {
    private UrlBean searchurl;
    private List<Category> categories;
    public UrlBean getSearchurl() {
        return searchurl;
    }
    public List<Category> getCategories() {
        return categories;
    }
}
