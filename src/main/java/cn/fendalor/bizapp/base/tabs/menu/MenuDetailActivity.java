/*
 * Shows one menu item's detail: it fetches a MenuDetail for the id in the launching intent,
 * renders its description as HTML in a zoomable, JavaScript-enabled WebView, and shows its title
 * as the navigation text. Loading must run before the view methods, which read menuDetail.
 */
package cn.fendalor.bizapp.base.tabs.menu;

import android.os.Bundle;
import android.webkit.WebView;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.MenuDetail;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.xhbfp.R;

public class MenuDetailActivity extends BaseTabsActivity {

	private MenuDetail menuDetail;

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

	private void init() {
		WebView mWebView = (WebView) this.findViewById(R.id.mWebView);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Renders the description string as UTF-8 HTML, with null base and history URLs.
		mWebView.loadDataWithBaseURL(null, this.menuDetail.getDescription(),
				"text/html", "utf-8", null);
	}

	private void loadMenuDetail(boolean cache) throws DataNotJsonException {
		// The id extra is set by MenuItemsActivity's item click; a missing extra puts the text
		// null into the URL through string concatenation.
		String id = this.getIntent().getStringExtra("id");
		String url = this.getString(R.string.domain)
				+ this.getString(R.string.menu_item_detail_url) + "?app_code="
				+ this.application.getApp_code() + "&id=" + id;
		String json = this.application.getJSON(url, cache);
		this.menuDetail = JsonUtil.fromJson(json, MenuDetail.class);
		if (null == this.menuDetail) {
			this.menuDetail = new MenuDetail();
		}
	}

	@Override
	protected void initData() throws Exception {
		this.loadMenuDetail(true);
	}

	@Override
	protected void initView() {
		this.setContentView(R.layout.web_detail);
		// A missing title becomes empty text rather than null.
		this.setNavigationText(this.menuDetail.getTitle() == null ? ""
				: this.menuDetail.getTitle());
		this.init();
		this.setRefresh(true);
	}

	@Override
	protected void refreshData() throws Exception {
		this.loadMenuDetail(false);
	}

	@Override
	protected void refreshView() {
		this.init();
	}

}
