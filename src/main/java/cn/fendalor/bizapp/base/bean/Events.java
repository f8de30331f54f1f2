/*
 * One row of an event list: id, section, month, day and title, all stored as text with getters
 * only.
 */
package cn.fendalor.bizapp.base.bean;

/**
 * <p>title: 活动列表中的一项。</p>
 */
public class Events {
    private String id;
    private String section;
    /**
     * Month and day are separate strings, not a parsed date.
     */
    private String month;
    private String day;
    private String title;
    public String getId() {
        return id;
    }
    public String getSection() {
        return section;
    }
    public String getMonth() {
        return month;
    }
    public String getDay() {
        return day;
    }
    public String getTitle() {
        return title;
    }
}
