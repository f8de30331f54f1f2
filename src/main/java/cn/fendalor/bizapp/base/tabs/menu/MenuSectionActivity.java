/*
 * Lists menu sections under headings: it fetches a flat MenuSection list for the tab, groups it by
 * each entry's section name, and hands the groups to MenuSectionAdapter on a pull-to-refresh list.
 * Tapping an entry opens MenuItemsActivity with that entry's id and title. Pulling the list calls
 * refresh, and refreshView regroups the reloaded list and ends the pull indicator.
 */
package cn.fendalor.bizapp.base.tabs.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.MenuSection;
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

public class MenuSectionActivity extends BaseTabsActivity {

	private List<MenuSection> menuSections;

	private Map<String, List<MenuSection>> menuSectionMap;

	private List<String> sections;

	private PullToRefreshListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initMenuSection() {
		// The map and the heading list are rebuilt from scratch on each call, so a refresh drops
		// groups that no longer appear.
		this.menuSectionMap = new HashMap<String, List<MenuSection>>();
		this.sections = new ArrayList<String>();
		for (int i = 0; i < this.menuSections.size(); i++) {
			String section = this.menuSections.get(i).getSection();
			// Headings keep the order they are first seen in: entries in sections A, B, A give
			// sections [A, B], with A mapped to the first and third entries and B to the second.
			List<MenuSection> list = this.menuSectionMap.get(section);
			if (null == list) {
				list = new ArrayList<MenuSection>();
				this.sections.add(section);
			}
			list.add(this.menuSections.get(i));
			// Putting an existing list back stores the same object again, so no entries are lost.
			this.menuSectionMap.put(section, list);
		}
		listView = (PullToRefreshListView) this.findViewById(R.id.list);
		MenuSectionAdapter adapter = new MenuSectionAdapter(this,
				this.menuSectionMap, this.sections, this.settings);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				MenuSectionActivity.this.refresh();
			}
		});
		// Clicks are looked up in the adapter's getListData, and the handler casts the entry it
		// finds there to MenuSection.
		final List<Object> listData = adapter.getListData();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(MenuSectionActivity.this,
						MenuItemsActivity.class);
				// position is offset by the pull-to-refresh header row
				intent.putExtra("id", ((MenuSection) listData.get(position-1))
						.getId());
				intent.putExtra("title",
						((MenuSection) listData.get(position-1)).getTitle());
				startActivity(intent);
			}
		});
	}

	private void loadMenuSectionList(boolean cache) throws DataNotJsonException {
		String url = this.getString(R.string.domain)
				+ this.getString(R.string.menu_sections_url) + "?app_code="
				+ this.application.getApp_code() + "&tab_id="
				+ this.tab.getTab_id();
		// cache is true from initData and false from refreshData.
		String json = application.getJSON(url, cache);
		Type type = new TypeToken<List<MenuSection>>() {
		}.getType();
		this.menuSections = JsonUtil.listFromJson(json, type);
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
		this.loadMenuSectionList(true);
	}

	@Override
	protected void initView() {
		this.setContentView(R.layout.list_content);
		this.initMenuSection();
	}

	@Override
	protected void refreshData() throws Exception {
		this.loadMenuSectionList(false);
	}

	@Override
	protected void refreshView() {
		this.initMenuSection();
		listView.onRefreshComplete();
	}

}
