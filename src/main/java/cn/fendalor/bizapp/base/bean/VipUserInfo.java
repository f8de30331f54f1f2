/*
 * One member's profile: id, name, sex, birthday, phone, email, join time and credit counts, all
 * stored as text with getters only.
 */
package cn.fendalor.bizapp.base.bean;

/**
 * <p>title: 一个会员的资料。</p>
 */
public class VipUserInfo {
    private String id;
    private String name;
    private String sex;
    private String birthday;
    private String tel;
    private String email;
    private String created;
    /**
     * Credit totals are strings, not numbers, so any arithmetic on them needs parsing by the
     * caller.
     */
    private String credits;
    private String credits_use;
    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getSex() {
        return sex;
    }
    public String getBirthday() {
        return birthday;
    }
    public String getTel() {
        return tel;
    }
    public String getEmail() {
        return email;
    }
    public String getCreated() {
        return created;
    }
    public String getCredits() {
        return credits;
    }
    public String getCredits_use() {
        return credits_use;
    }
}
