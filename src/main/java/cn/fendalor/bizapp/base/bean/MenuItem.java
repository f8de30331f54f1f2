/*
 * One row of a menu: id, title and price. The price is stored as text, not as a number.
 */
package cn.fendalor.bizapp.base.bean;

/**
 * <p>title: 菜单中的一项。</p>
 */
public class MenuItem {
    private String id;
    private String title;
    private String price;
    public String getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public String getPrice() {
        return price;
    }
}
