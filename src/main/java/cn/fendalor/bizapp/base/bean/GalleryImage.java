/*
 * Wraps a gallery's list of ImageEntry items; the list is null until set.
 */
package cn.fendalor.bizapp.base.bean;

import java.util.List;

/**
 * <p>title: 相册：图片列表。</p>
 */
public class GalleryImage {
    private List<ImageEntry> images;
    public List<ImageEntry> getImages() {
        return images;
    }
}
