/*
 * Holds only an HTML description, read through its getter.
 */
package cn.fendalor.bizapp.base.bean;

/**
 * <p>title: 信息详情，description 为 HTML。</p>
 */
public class InfoDetail {
    private String description;
    public String getDescription() {
        return description;
    }
}
