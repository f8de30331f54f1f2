/*
 * Title, description and image of one coupon. Only the image can be changed after the object is
 * filled, through setImage.
 */
package cn.fendalor.bizapp.base.bean;

/**
 * <p>title: 优惠券详情。</p>
 */
public class CouponDetail {
    private String title;
    private String description;
    private String image;
    public String getTitle() {
        return title;
    }
    public String getDescription() {
        return description;
    }
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
}
