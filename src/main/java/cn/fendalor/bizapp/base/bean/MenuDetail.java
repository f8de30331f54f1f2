/*
 * Title and HTML description of one menu dish, with getters only.
 */
package cn.fendalor.bizapp.base.bean;

/**
 * <p>title: 菜品详情，description 为 HTML。</p>
 */
public class MenuDetail {
    private String title;
    private String description;
    public String getTitle() {
        return title;
    }
    public String getDescription() {
        return description;
    }
}
