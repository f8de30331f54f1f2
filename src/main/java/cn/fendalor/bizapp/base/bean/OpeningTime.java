/*
 * One opening period: the day plus the start and end times, all stored as text and never parsed.
 */
package cn.fendalor.bizapp.base.bean;

/**
 * <p>title: 营业时间：星期几与开始、结束时间。</p>
 */
public class OpeningTime {
    private String day;
    private String open_from;
    private String open_to;
    public String getDay() {
        return day;
    }
    public String getOpen_from() {
        return open_from;
    }
    public String getOpen_to() {
        return open_to;
    }
}
