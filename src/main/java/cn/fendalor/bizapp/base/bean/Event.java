/*
 * Title and HTML description of one event, read-only once filled.
 */
package cn.fendalor.bizapp.base.bean;

/**
 * <p>title: 活动详情，description 为 HTML。</p>
 */
public class Event {
    private String title;
    private String description;
    public String getTitle() {
        return title;
    }
    public String getDescription() {
        return description;
    }
}
