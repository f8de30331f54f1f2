/*
 * Settings for a mailing-list signup: a replaceable image, a description and the categories
 * offered.
 */
package cn.fendalor.bizapp.base.bean;

import java.util.List;

/**
 * <p>title: 邮件订阅：每个分类为 [id, name]。</p>
 */
public class MailingList {
    private String image;
    private String description;
    /**
     * Nested string lists rather than objects, so callers read each pair by index.
     */
    private List<List<String>> categories;
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public String getDescription() {
        return description;
    }
    public List<List<String>> getCategories() {
        return categories;
    }
}
