/*
 * Loads one event by the "eventId" extra and renders its HTML description in a WebView with zoom
 * and JavaScript enabled, using the event title as the navigation text. loadEvent must fill event
 * before initView and init read it; refresh reloads without the cache and renders again.
 */
package cn.fendalor.bizapp.base.tabs.events;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.Event;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.xhbfp.R;

public class EventDetailActivity extends BaseTabsActivity {
	private Event event;
	@Override
	protected void onCreate( Bundle savedInstanceState) {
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
	 * 从服务器获取记录列表
	 * @param cache
	 * @throws DataNotJsonException
	 */
	private void loadEvent(boolean cache) throws DataNotJsonException{
		Intent intent=getIntent();
		// The id comes from the extra that EventsActivity puts on the intent when a row is
		// clicked.
		String eventId = intent.getStringExtra("eventId");		
		String url = getString(R.string.domain) + getString(R.string.event_detail_url)
		   + "?app_code=" + application.getApp_code()
		   + "&id=" + eventId;
		String json = application.getJSON(url, cache);
		event = JsonUtil.fromJson(json, Event.class);
		// An empty Event keeps initView and init from dereferencing null, though its title and
		// description may then be null.
		if (event == null) {
			event=new Event();
		}
	}

	@Override
	protected void initData() throws Exception {
		loadEvent(true);		
	}

	@Override
	protected void initView() {
		setContentView(R.layout.web_detail);
		setNavigationText(event.getTitle());
		init();
		setRefresh(true);
	}
	
	private void init()
	{
		WebView mWebView = (WebView) findViewById(R.id.mWebView);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		
		// The description is loaded as HTML markup with no base URL, not fetched as a page
		// address.
		mWebView.loadDataWithBaseURL(null, event.getDescription(), "text/html", "utf-8", null);		
	}

	@Override
	protected void refreshData() throws Exception {
		loadEvent(false);
		
	}

	@Override
	protected void refreshView() {
		init();		
	}

}
