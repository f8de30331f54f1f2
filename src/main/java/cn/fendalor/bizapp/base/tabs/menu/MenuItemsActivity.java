/*
 * Lists the menu items of one section: it fetches a MenuItem list for the id in the launching
 * intent, binds it to a pull-to-refresh list through MenuItemsAdapter, and opens
 * MenuDetailActivity with the tapped item's id. Pulling the list calls refresh, and refreshView
 * rebuilds the adapter from the reloaded list and then ends the pull indicator.
 */
package cn.fendalor.bizapp.base.tabs.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.MenuItem;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.base.view.PullToRefreshListView;
import cn.fendalor.bizapp.xhbfp.R;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MenuItemsActivity extends BaseTabsActivity {

	private List<MenuItem> menuItems;

	private PullToRefreshListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void loadMenuItems(boolean cache) throws DataNotJsonException {
		// This id, and the title read in initView, come from MenuSectionActivity's click handler.
		String id = this.getIntent().getStringExtra("id");
		String url = this.getString(R.string.domain)
				+ this.getString(R.string.menu_items_url) + "?app_code="
				+ this.application.getApp_code() + "&id=" + id;
		String json = this.application.getJSON(url, cache);
		// The anonymous TypeToken subclass captures the full List<MenuItem> type, which a plain
		// class literal cannot express.
		Type type = new TypeToken<List<MenuItem>>() {
		}.getType();
		this.menuItems = JsonUtil.listFromJson(json, type);
	}

	private void initMenuItem() {
		listView = (PullToRefreshListView) findViewById(R.id.list);
		// A new adapter is made on every call, so a refresh replaces the list contents instead of
		// updating them.
		final MenuItemsAdapter listItemAdapter = new MenuItemsAdapter(this,
				menuItems, R.layout.menu_list_item, this.settings);
		listView.setAdapter(listItemAdapter);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				MenuItemsActivity.this.refresh();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(MenuItemsActivity.this,
						MenuDetailActivity.class);
				// position is offset by the pull-to-refresh header row
				intent.putExtra("id",
						MenuItemsActivity.this.menuItems.get(position-1).getId());
				startActivity(intent);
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
		this.loadMenuItems(true);
	}

	@Override
	protected void initView() {
		this.setContentView(R.layout.list_content);
		this.setNavigationText(this.getIntent().getStringExtra("title"));
		this.initMenuItem();
	}

	@Override
	protected void refreshData() throws Exception {
		this.loadMenuItems(false);
	}

	@Override
	protected void refreshView() {
		this.initMenuItem();
		// Called after the new adapter is set, so the pull indicator closes on the reloaded data.
		listView.onRefreshComplete();
	}

}
