/*
 * Lists the locations of the current tab in a pull-to-refresh list and offers a map of all of
 * them. initData loads the list with the cache flag true, and refreshData loads it with false.
 * initView and refreshView then build a new adapter over contactList and rewire the map button.
 * Tapping a row opens ContactActivity with that location's id and the tab label as its title.
 */
package cn.fendalor.bizapp.base.tabs.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.Address;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.map.Coordinates;
import cn.fendalor.bizapp.base.map.CouponMapActivity;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.base.view.PullToRefreshListView;
import cn.fendalor.bizapp.xhbfp.R;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContactListActivity extends BaseTabsActivity{
	
	private String url;
	private PullToRefreshListView listView;
	/**
	 * Never null after loadContactList; both the adapter and the map read it.
	 */
	private List<Address> contactList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
		
	private Coordinates getCoordinates(){
		Coordinates coordinates = new Coordinates();
		
		for(Address addr : contactList){
			coordinates.addCoordinate((int)(addr.getLatitude() * 1E6), (int)(addr.getLongitude()*1E6), addr.getAddress_1());
		}
		return coordinates;
	}
	
	private void loadContactList(boolean cache) throws DataNotJsonException{
		// Requires tab to be non-null, because the tab id is part of the URL.
		url = this.getString(R.string.domain) + getString(R.string.location_list_url) 
				+ "?app_code=" + application.getApp_code()+
				"&tab_id=" + tab.getTab_id();
			String json = application.getJSON(url, cache);
			Type type = new TypeToken<List<Address>>(){}.getType();
			contactList = JsonUtil.listFromJson(json, type);
			
			// An unparsed result becomes an empty list, so the adapter and the map still work.
			if(contactList == null){
				contactList = new ArrayList<Address>();
			}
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
		loadContactList(true);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.list_content);
		
		initList();
		initMapButton();
	}
	
	private void initList(){
		listView = (PullToRefreshListView) findViewById(R.id.list);
		// A new adapter is created on each call, so a refresh shows the reloaded list.
		ContactListAdapter adapter = new ContactListAdapter(this, contactList, R.layout.contact_list_item,settings);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getContext(), ContactActivity.class);
				// the list's first row is the pull-to-refresh header
				intent.putExtra("location_id", contactList.get(position - 1).getId());
				intent.putExtra("title",tab.getTabLabel());
				startActivity(intent);
			}
		});
	}
	
	private void initMapButton(){
		Button map_bt = getNavigationRightButton();
		
		map_bt.setVisibility(View.VISIBLE);
		map_bt.setText("地图");
		map_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), CouponMapActivity.class);
				intent.putExtra("coordinates", getCoordinates());
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void refreshData() throws Exception {
		loadContactList(false);
	}

	@Override
	protected void refreshView() {
		initList();
		initMapButton();
		// Tells the list that the refresh started by onRefresh has finished, after the list has
		// been rebuilt.
		listView.onRefreshComplete();
	}
	
}
