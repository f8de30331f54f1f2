/*
 * Lists the info sections of the current tab in a pull-to-refresh list, grouped by their section
 * field through InfoSectionAdapter. initData fetches with the cache, initView groups and binds,
 * and a pull calls refresh(), which reloads without the cache and rebuilds the list. Tapping a row
 * opens InfoItemsActivity with that section's id and title, and that activity loads the section's
 * items.
 */
package cn.fendalor.bizapp.base.tabs.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.InfoSection;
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

public class InfoSectionActivity extends BaseTabsActivity {
	private Map<String, List<InfoSection>> infoSectionMap;
	private List<String> sections;
	private PullToRefreshListView listView;
	private List<InfoSection> infoSections;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Rebuilds the grouping, adapter and listeners from scratch on each call; sections keep
	 * first-appearance order.
	 */
	private void initInfoSection() {
		infoSectionMap = new HashMap<String, List<InfoSection>>();
		sections = new ArrayList<String>();
		for (int i = 0; i < infoSections.size(); i++) {
			String section = infoSections.get(i).getSection();
			List<InfoSection> list = infoSectionMap.get(section);
			if (list == null) {
				list = new ArrayList<InfoSection>();
				sections.add(section);
			}
			list.add(infoSections.get(i));
			infoSectionMap.put(section, list);
		}

		listView = (PullToRefreshListView) findViewById(R.id.list);
		InfoSectionAdapter adapter = new InfoSectionAdapter(this,
				infoSectionMap, sections, settings);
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
				intent.setClass(InfoSectionActivity.this,
						InfoItemsActivity.class);
				intent.putExtra("section_id",
						((InfoSection) listData.get(index - 1)).getId());
				intent.putExtra("title",
						((InfoSection) listData.get(index - 1)).getTitle());
				startActivity(intent);
			}
		});
	}

	private void loadInfoSectionList(boolean cache) throws DataNotJsonException {
		// Needs tab to be set, since the query uses its tab id.
		String url = getString(R.string.domain) + getString(R.string.info_sections_url) + "?app_code="
				+ application.getApp_code() + "&tab_id=" + tab.getTab_id();
		String json = application.getJSON(url, cache);
		Type type = new TypeToken<List<InfoSection>>() {
		}.getType();
		infoSections = JsonUtil.listFromJson(json, type);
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
		loadInfoSectionList(true);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.list_content);
		initInfoSection();
	}

	@Override
	protected void refreshData() throws Exception {
		loadInfoSectionList(false);
	}

	@Override
	protected void refreshView() {
		// Rebuilds with the reloaded data, then ends the refresh indicator.
		initInfoSection();
		listView.onRefreshComplete();
	}
}
