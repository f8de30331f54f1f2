/*
 * Shows a tab's list of web links fetched as JSON and opens the tapped one in WebViewActivity. The
 * base class hooks drive it: initData and refreshData fill webSiteList through loadWebSiteList,
 * first from the cache and then by a forced fresh fetch, and initView and refreshView rebuild the
 * list view's adapter from that field. Pulling the list down calls refresh(), and tapping a row
 * maps the row back to its WebSite.
 */
package cn.fendalor.bizapp.base.tabs.website;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.WebViewActivity;
import cn.fendalor.bizapp.base.bean.WebSite;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.base.view.PullToRefreshListView;
import cn.fendalor.bizapp.xhbfp.R;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class WebTierActivity extends BaseTabsActivity {

	/**
	 * Filled by loadWebSiteList and read by both the adapter and the click handler, so row
	 * positions and list indexes must stay aligned.
	 */
	private List<WebSite> webSiteList;
	private PullToRefreshListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// **************业务方法****************

	/**
	 * 载入数据
	 */
	private void loadWebSiteList(boolean cache) throws DataNotJsonException {
		// The query carries the app code and the tab id, e.g. ?app_code=abc&tab_id=5 after the
		// domain and tier path.
		String url = getString(R.string.domain)
				+ getString(R.string.web_tiers_url) + "?app_code="
				+ application.getApp_code() + "&tab_id=" + tab.getTab_id();
		String json = application.getJSON(url, cache);

		// The anonymous TypeToken subclass keeps the List<WebSite> element type that erasure would
		// drop, so Gson can build WebSite objects.
		Type t = new TypeToken<List<WebSite>>() {
		}.getType();
		webSiteList = JsonUtil.listFromJson(json, t);
	}

	private void initWebSiteList() {
		WebTierAdapter adapter = new WebTierAdapter(this, webSiteList,
				R.layout.web_tier_item, settings);
		listView = (PullToRefreshListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the first row is the pull-to-refresh header
				WebSite webSite = webSiteList.get(position - 1);
				gotoWeb(webSite);
			}
		});
	}

	private void gotoWeb(WebSite webSite) {
		if (webSite != null) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", webSite.getUrl());
			intent.putExtra("title", webSite.getTitle());
			startActivity(intent);
		}
	}

	// **************生命期****************

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// *************重要方法******************

	@Override
	protected void initData() throws Exception {
		loadWebSiteList(true);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.list_content);
		initWebSiteList();
	}

	@Override
	protected void refreshData() throws Exception {
		loadWebSiteList(false);
	}

	@Override
	protected void refreshView() {
		// A new adapter is built over the reloaded list before the pull-to-refresh header is
		// reset.
		initWebSiteList();
		listView.onRefreshComplete();
	}
}
