/*
 * Shows the current tab's address instead of the intent's "url" extra.
 */
package cn.fendalor.bizapp.base.tabs.website;

import cn.fendalor.bizapp.base.WebViewActivity;

/**
 * 网站标签：在标签内显示该标签的网址。
 */
public class WebsiteActivity extends WebViewActivity {

	@Override
	protected String getUrl() {
		return tab.getURL();
	}
}
