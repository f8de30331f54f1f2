/*
 * Shows a pull-to-refresh list of messages for the current tab. loadMessage builds the query from
 * the app code and tab id, fetches the JSON through the application object and parses it into the
 * messages field. init then binds that list to a new adapter. The hooks come in pairs: initData
 * and initView load with the cache allowed, while refreshData and refreshView skip the cache and
 * end the pull gesture.
 */
package cn.fendalor.bizapp.base.tabs.messages;

import android.os.Bundle;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.Message;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.base.view.PullToRefreshListView;
import cn.fendalor.bizapp.xhbfp.R;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MessagesActivity extends BaseTabsActivity {

	private PullToRefreshListView listView;
	private List<Message> messages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * cache is true for the first load and false for a user refresh; DataNotJsonException
	 * propagates to the calling hook.
	 */
	private void loadMessage(boolean cache) throws DataNotJsonException {
		String url = getString(R.string.domain)
				+ getString(R.string.messages_url) + "?app_code="
				+ application.getApp_code() + "&tab_id=" + tab.getTab_id();
		String json = application.getJSON(url, cache);
		Type type = new TypeToken<List<Message>>() {
		}.getType();
		messages = JsonUtil.listFromJson(json, type);
	}

	private void init() {
		listView = (PullToRefreshListView) findViewById(R.id.list);
		MessagesAdapter adapter = new MessagesAdapter(MessagesActivity.this,
				messages, R.layout.messages_item, settings);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refresh();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initData() throws Exception {
		loadMessage(true);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.list_content);
		init();
	}

	@Override
	protected void refreshData() throws Exception {
		loadMessage(false);

	}

	@Override
	protected void refreshView() {
		// Rebuilds the adapter from the freshly loaded list before telling the view that the
		// refresh is done.
		init();
		listView.onRefreshComplete();
	}
}
