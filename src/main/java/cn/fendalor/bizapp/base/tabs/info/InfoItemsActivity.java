/*
 * Lists info items in a pull-to-refresh list, grouped by section through InfoItemsAdapter. The
 * section id comes from the tab when one exists, otherwise from the "section_id" extra. initData
 * fetches with the cache, initView groups and binds, and a pull calls refresh(), which reloads
 * without the cache and rebuilds the list. Tapping a row opens InfoDetailActivity with that item's
 * description and title.
 */
package cn.fendalor.bizapp.base.tabs.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.InfoItem;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.base.view.PullToRefreshListView;
import cn.fendalor.bizapp.xhbfp.R;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoItemsActivity extends BaseTabsActivity {
	private Map<String, List<InfoItem>> infoItemMap;
	private List<String> sections;
	private PullToRefreshListView listView;
	private List<InfoItem> infoItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds a new map and section list on each call, keeping sections in first-appearance order,
	 * then rebinds a fresh adapter and its listeners.
	 */
	private void initInfoItem() {
		infoItemMap = new HashMap<String, List<InfoItem>>();
		sections = new ArrayList<String>();
		for (int i = 0; i < infoItems.size(); i++) {
			String section = infoItems.get(i).getSection();
			List<InfoItem> list = infoItemMap.get(section);
			if (list == null) {
				list = new ArrayList<InfoItem>();
				sections.add(section);
			}
			list.add(infoItems.get(i));
			infoItemMap.put(section, list);
		}
		listView = (PullToRefreshListView) findViewById(R.id.list);
		InfoItemsAdapter adapter = new InfoItemsAdapter(this, infoItemMap,
				sections, settings);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refresh();
			}
		});
		// List positions are one ahead of listData, so position 1 reads listData index 0.
		final List<Object> listData = adapter.getListData();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				Intent intent = new Intent();
				intent.setClass(InfoItemsActivity.this, InfoDetailActivity.class);
				intent.putExtra("description",
						((InfoItem) listData.get(index - 1)).getDescription());
				intent.putExtra("title",
						((InfoItem) listData.get(index - 1)).getTitle());
				startActivity(intent);
			}
		});
	}

	private void loadInfoItemList(boolean cache) throws DataNotJsonException {
		String id ="";
		if (tab != null) {
			// Appending to "" turns the numeric section id into text, for example 7 gives "7".
			id +=tab.getSection_id();
		} else {
			id = getIntent().getStringExtra("section_id");
		}
		String url = getString(R.string.domain) + getString(R.string.info_items_url) + "?app_code="
			+ application.getApp_code() + "&id=" + id;

		String json = application.getJSON(url, cache);
		Type type = new TypeToken<List<InfoItem>>() {
		}.getType();
		infoItems = JsonUtil.listFromJson(json, type);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opened as a tab it takes the tab label (on the parent if hosted); opened by intent it
		// uses the "title" extra.
		if (tab != null) {
			if (getParent() != null) {
				getParent().setTitle(tab.getTabLabel());
			} else {
				setTitle(tab.getTabLabel());
			}
		} else {
			String title = getIntent().getStringExtra("title");
			setTitle(title);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initData() throws Exception {
		loadInfoItemList(true);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.list_content);
		if (tab == null) {
			String title = getIntent().getStringExtra("title");
			setNavigationText(title);
		}
		initInfoItem();
	}

	@Override
	protected void refreshData() throws Exception {
		loadInfoItemList(false);
	}

	@Override
	protected void refreshView() {
		initInfoItem();
		listView.onRefreshComplete();
	}
}
