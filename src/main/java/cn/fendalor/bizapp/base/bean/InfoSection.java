/*
 * One information section with an id, a section and a title, all stored as text and read-only
 * here.
 */
package cn.fendalor.bizapp.base.bean;

/**
 * <p>title: 信息分区。</p>
 */
public class InfoSection {
    private String id;
    private String section;
    private String title;
    public String getId() {
        return id;
    }
    public String getSection() {
        return section;
    }
    public String getTitle() {
        return title;
    }
}
