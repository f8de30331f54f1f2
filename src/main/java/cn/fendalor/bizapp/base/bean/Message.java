/*
 * A message's title and its date-and-time text, read through getters only.
 */
package cn.fendalor.bizapp.base.bean;

/**
 * <p>title: 消息：标题与日期（日期与时间以空格分开）。</p>
 */
public class Message {
    private String title;
    private String date;
    public String getTitle() {
        return title;
    }
    public String getDate() {
        return date;
    }
}
