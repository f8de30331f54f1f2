/*
 * One merchant category: its name, an icon address, and the UrlBean that holds its list address
 * and filters.
 */
package cn.fendalor.bizapp.base.bean;

/**
 * <p>title: 一个商家分类：名称、图标地址与应用列表地址。</p>
 */
public class Category {
    private String name;
    private String icon;
    private UrlBean url;
    public String getName() {
        return name;
    }
    public String getIcon() {
        return icon;
    }
    public UrlBean getUrl() {
        return url;
    }
}
