/*
 * A website link: its address and title, as read-only text.
 */
package cn.fendalor.bizapp.base.bean;

/**
 * <p>title: 网站链接。</p>
 */
public class WebSite {
    private String url;
    private String title;
    public String getUrl() {
        return url;
    }
    public String getTitle() {
        return title;
    }
}
