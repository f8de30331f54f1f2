/*
 * Settings for the tip calculator screen: a background image that can be replaced.
 */
package cn.fendalor.bizapp.base.bean;

/**
 * <p>title: 小费计算器：只有背景图。</p>
 */
public class TipCalculator {
    private String image;
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
}
