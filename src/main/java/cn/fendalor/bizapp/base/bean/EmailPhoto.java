/*
 * Settings for sending a photo: subject, description, target email and background image. Only the
 * image can be replaced afterwards, through setImage.
 */
package cn.fendalor.bizapp.base.bean;

/**
 * <p>title: 发送照片：主题、说明、收件地址与背景图。</p>
 */
public class EmailPhoto {
    private String subject;
    private String description;
    private String email;
    private String image;
    public String getSubject() {
        return subject;
    }
    public String getDescription() {
        return description;
    }
    public String getEmail() {
        return email;
    }
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
}
