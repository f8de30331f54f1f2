/*
 * One information entry: its section, its title and its HTML description, all strings with getters
 * only.
 */
package cn.fendalor.bizapp.base.bean;

/**
 * <p>title: 信息条目，description 为 HTML。</p>
 */
public class InfoItem {
    private String section;
    private String title;
    private String description;
    public String getSection() {
        return section;
    }
    public String getTitle() {
        return title;
    }
    public String getDescription() {
        return description;
    }
}
