/*
 * Shows an HTML description in a WebView with zoom and JavaScript on. The text comes from the
 * "description" intent extra when present; otherwise it comes from an InfoDetail fetched for the
 * tab's item id. initData fetches only when a tab exists, initView renders, and a refresh reloads
 * without the cache and re-renders.
 */
package cn.fendalor.bizapp.base.tabs.info;

import android.os.Bundle;
import android.webkit.WebView;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.InfoDetail;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.xhbfp.R;

public class InfoDetailActivity extends BaseTabsActivity {
	private InfoDetail infoDetail = null;
	private String description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The intent extra wins. Without it, infoDetail must already be loaded, which initData does
	 * only when tab is set.
	 */
	private void init() {
		description = getIntent().getStringExtra("description");
		if (description == null) {
			description = infoDetail.getDescription();
		}
		WebView mWebView = (WebView) findViewById(R.id.mWebView);
		// 设置支持缩放
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// The base URL is null, so the HTML loads with no origin for relative links.
		mWebView.loadDataWithBaseURL(null, description, "text/html", "utf-8",
				null);
	}

	private void loadInfoDetail(boolean cache) throws DataNotJsonException {
		String url = getString(R.string.domain)
				+ getString(R.string.info_item_detail_url) + "?app_code="
				+ application.getApp_code() + "&id=" + tab.getItem_id();
		String json = application.getJSON(url, cache);
		infoDetail = JsonUtil.fromJson(json, InfoDetail.class);
		// A null parse result becomes an empty InfoDetail so init can still call getDescription.
		if (infoDetail == null) {
			infoDetail = new InfoDetail();
		}
	}

	@Override
	protected void initData() throws Exception {
		if (tab != null) {
			loadInfoDetail(true);
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.web_detail);
		if (tab == null) {
			String title = getIntent().getStringExtra("title");
			setNavigationText(title);
		}
		init();
		setRefresh(true);
	}

	@Override
	protected void refreshData() throws Exception {
		// Content passed in by intent has no server source to reload, so the refresh fails with an
		// exception.
		if (getIntent().getStringExtra("description") != null) {
			throw new Exception("未接收到description数据");
		} else {
			loadInfoDetail(false);
		}
	}

	@Override
	protected void refreshView() {
		init();
	}
}
