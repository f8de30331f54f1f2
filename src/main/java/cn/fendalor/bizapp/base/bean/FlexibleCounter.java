/*
 * Settings for a counter form: background image, field names, recipient email and a message. Only
 * the image can be replaced later.
 */
package cn.fendalor.bizapp.base.bean;

import java.util.List;

/**
 * <p>title: 计数器：背景图、字段、收件地址与附言。</p>
 */
public class FlexibleCounter {
    private String image;
    /**
     * Not initialised here, so it is null until something sets it.
     */
    private List<String> fields;
    private String email;
    private String message;
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public List<String> getFields() {
        return fields;
    }
    public String getEmail() {
        return email;
    }
    public String getMessage() {
        return message;
    }
}
