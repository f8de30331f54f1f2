/*
 * One summary entry on the home screen: name, comment, email and website address, all read-only
 * text.
 */
package cn.fendalor.bizapp.base.bean;

/**
 * <p>title: 首页简介：名称、说明、邮箱与网址。</p>
 */
public class Summary {
    private String name;
    private String comment;
    private String email;
    private String url;
    public String getName() {
        return name;
    }
    public String getComment() {
        return comment;
    }
    public String getEmail() {
        return email;
    }
    public String getUrl() {
        return url;
    }
}
