/*
 * Serializable pair of download addresses, one for the App Store and one for the Android market,
 * with plain getters and setters and no validation.
 */
package cn.fendalor.bizapp.base.bean;

import java.io.Serializable;

public class AppUrl implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Both start as null and are returned unchanged by their getters.
	 */
	private String appstore_url;
	private String androidmarket_url;
	
	public String getAppstore_url() {
		return appstore_url;
	}
	/**
	 * <p>Title: setAppstore_url</p>
	 * <p>Description: 设置appstore的下载地址</p>
	 * @param appstore_url
	 */
	public void setAppstore_url(String appstore_url) {
		this.appstore_url = appstore_url;
	}
	public String getAndroidmarket_url() {
		return androidmarket_url;
	}
	
	/**
	 * <p>Title: setAndroidmarket_url</p>
	 * <p>Description: 设置androidmarket的下载地址</p>
	 * @param androidmarket_url
	 */
	public void setAndroidmarket_url(String androidmarket_url) {
		this.androidmarket_url = androidmarket_url;
	}
}
