/*
 * One gallery image: a numeric id, its section, and a width and height stored as text.
 */
package cn.fendalor.bizapp.base.bean;

import java.io.Serializable;

/**
 * <p>title: 相册中的一张图片。</p>
 */
public class ImageEntry implements Serializable {
    /**
     * Fixed at 1 so that serialized objects keep matching this class.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    private String section;
    private String width;
    private String height;
    public int getId() {
        return id;
    }
    public String getSection() {
        return section;
    }
    public String getWidth() {
        return width;
    }
    public String getHeight() {
        return height;
    }
}
