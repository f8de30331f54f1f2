/*
 * One RSS article, with a setter for each element. Its getters turn a missing title, description
 * or link into "", so callers can trim or convert them without null checks. The list getters build
 * on these to give a trimmed title and a description without HTML tags.
 */
package cn.fendalor.bizapp.base.bean;

import java.io.Serializable;

import cn.fendalor.bizapp.base.util.HtmlUtil;

/**
 * <p>title: RSS 中的一篇文章</p>
 * The getters give "" for a missing element, since the detail page encodes each of them.
 */
public class RSSItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String description;
    private String link;
    private String pubDate;
    public String getTitle() {
        return title == null ? "" : title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getDescription() {
        return description == null ? "" : description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getLink() {
        return link == null ? "" : link;
    }
    public void setLink(String link) {
        this.link = link;
    }
    public String getPubDate() {
        // Unlike the other getters, this one returns null when no date was set.
        return pubDate;
    }
    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }
    public String getTitleForList() {
        return getTitle().trim();
    }
    /** 列表中显示的摘要：去掉 HTML 标签的纯文本。 */
    public String getDescriptionForList() {
        return HtmlUtil.htmlToText(getDescription());
    }
}
