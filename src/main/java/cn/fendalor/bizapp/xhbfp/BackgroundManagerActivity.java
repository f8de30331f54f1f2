package cn.fendalor.bizapp.xhbfp;

import cn.fendalor.bizapp.base.WebViewActivity;

/**
 * 后台：商家管理后台的网页。extra "url" 没有协议时，是 domain 下的路径。
 */
public class BackgroundManagerActivity extends WebViewActivity {

	@Override
	protected String getUrl() {
		String url = getIntent().getStringExtra("url");
		return url.contains("://") ? url : getString(R.string.domain) + url;
	}
}
