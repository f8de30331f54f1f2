/*
 * Data for the home screen: a background image that can be replaced, the store addresses and the
 * summary entries.
 */
package cn.fendalor.bizapp.base.bean;

import java.util.List;

/**
 * <p>title: 首页：背景图、地址列表与简介。</p>
 */
public class Home {
    private String image;
    private List<Address> addresses;
    /**
     * A list of Summary objects, even though the name is singular.
     */
    private List<Summary> summary;
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public List<Address> getAddresses() {
        return addresses;
    }
    public List<Summary> getSummary() {
        return summary;
    }
}
