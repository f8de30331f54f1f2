/*
 * Describes one app tab, including its label, icon file name, controller names, ids, last-update
 * text, row colours and a URL. It is Serializable so it can be passed between screens as an Intent
 * extra; MoreActivity passes it under "tab". getURL adds a scheme to stored URLs that have none.
 */
package cn.fendalor.bizapp.base.bean;

import java.io.Serializable;

public class AppTab implements Serializable {
	/**
	 * Fixed serialVersionUID, so the serialized form is checked against this value rather than a
	 * computed one.
	 */
	private static final long serialVersionUID = 1L;
	
	private String TabLabel;//tab名称
	private String TabImage;
	/**
	 * MoreActivity passes this string to ViewController.getViewControllerActivityClass to choose
	 * the activity to open.
	 */
	private String ViewController;
	private String NavigationController;
	private int tab_id;
	private String LastUpdated;
	private String OddRowColor;
	private String EvenRowColor;
	private int item_id;
	private int section_id;
	private String URL;
	
	public String getTabLabel() {
		return TabLabel;
	}
	/**
	 * <p>Title: setTabLabel</p>
	 * <p>Description: 设置tab名称</p>
	 * @param tabLabel 设置的tab名称
	 */
	public void setTabLabel(String tabLabel) {
		TabLabel = tabLabel;
	}
	public String getTabImage() {
		return TabImage;
	}
	/**
	 * <p>Title: setTabImage</p>
	 * <p>Description: 设置tab图标</p>
	 * @param tabImage 设置的tab图标
	 */
	public void setTabImage(String tabImage) {
		TabImage = tabImage;
	}
	public String getViewController() {
		return ViewController;
	}
	public void setViewController(String viewController) {
		ViewController = viewController;
	}
	public String getNavigationController() {
		return NavigationController;
	}
	public void setNavigationController(String navigationController) {
		NavigationController = navigationController;
	}
	public int getTab_id() {
		return tab_id;
	}
	public void setTab_id(int tab_id) {
		this.tab_id = tab_id;
	}
	public String getLastUpdated() {
		return LastUpdated;
	}
	public void setLastUpdated(String lastUpdated) {
		LastUpdated = lastUpdated;
	}
	public String getOddRowColor() {
		return OddRowColor;
	}
	public void setOddRowColor(String oddRowColor) {
		OddRowColor = oddRowColor;
	}
	public String getEvenRowColor() {
		return EvenRowColor;
	}
	public void setEvenRowColor(String evenRowColor) {
		EvenRowColor = evenRowColor;
	}
	public int getItem_id() {
		return item_id;
	}
	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}
	public int getSection_id() {
		return section_id;
	}
	public void setSection_id(int section_id) {
		this.section_id = section_id;
	}
	
	public String getURL() {
		if(URL!=null&&!URL.contains("://")){
			return "http://"+URL;
		}else{
			return URL;
		}
	}
	
	public void setURL(String url) {
		// Stored exactly as given; the scheme is added only when the value is read.
		URL = url;
	}
}
