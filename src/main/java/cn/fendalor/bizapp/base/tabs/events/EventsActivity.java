/*
 * Fetches the tab's event list as JSON and groups it by section, then feeds the groups to
 * EventsAdapter in a pull-to-refresh list. The groups are kept as a TreeMap from section to events
 * plus a list of sections in first-seen order. Pulling the list calls refresh(); refreshView
 * rebuilds the groups through init and then ends the pull state. Tapping a row opens
 * EventDetailActivity with that event's id.
 */
package cn.fendalor.bizapp.base.tabs.events;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.Events;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.base.view.PullToRefreshListView;
import cn.fendalor.bizapp.xhbfp.R;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class EventsActivity extends BaseTabsActivity {
	private List<Events> events;	
	private TreeMap<String,List<Events>>  eventsMap;
	private List<String> sections;
	private PullToRefreshListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * 从服务器获取记录列表
	 * @param cache
	 * @throws DataNotJsonException
	 */
	private void loadEvents(boolean cache) throws DataNotJsonException {
		String url = getString(R.string.domain) + getString(R.string.events_url)
					+ "?app_code=" + application.getApp_code()
					+ "&tab_id=" + tab.getTab_id();
		
		String json = application.getJSON(url, cache);
		
		// The TypeToken subclass keeps the generic List<Events> type at runtime so the list can be
		// parsed with its element type.
		Type type=new TypeToken<List<Events>>(){}.getType();
		events = JsonUtil.listFromJson(json,type);		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// When the activity is hosted in a parent, the title is set on the parent; otherwise it is
		// set on this activity.
		if(tab!=null){
			if(getParent()!=null){
				getParent().setTitle(tab.getTabLabel());
			}else{
				setTitle(tab.getTabLabel());
			}
			
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void initData() throws Exception {
		loadEvents(true);		
	}

	@Override
	protected void initView() {
		setContentView(R.layout.list_content);
		init();
	}
	
	private void init()
	{
		// A fresh map and list on each call keep a refresh from duplicating entries. Example:
		// events with sections A, B, A give sections [A, B], with A mapped to two events and B to
		// one; the map's keys are sorted while sections keeps arrival order.
		eventsMap= new TreeMap<String,List<Events>>();
		sections= new ArrayList<String>();
		for(int i=0;i<events.size();i++)
		{
			String section=events.get(i).getSection();
			List<Events> list=eventsMap.get(section);
			if(list==null){
				list=new ArrayList<Events>();
				sections.add(section);
			}
			list.add(events.get(i));
			eventsMap.put(section, list);
		}
		listView=(PullToRefreshListView)findViewById(R.id.list);

		EventsAdapter adapter=new EventsAdapter(this,
				eventsMap,sections,settings);
		
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();				
			}
		});
		
		// The flattened list is captured once per init. The click position is shifted down by one
		// before indexing it, so position 1 opens the first entry.
		final List<Object> list=adapter.getListData();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String eventId = ((Events )list.get(position - 1)).getId();				
				Intent intent =new Intent();
				intent.setClass(EventsActivity.this,
						EventDetailActivity.class);
				intent.putExtra("eventId", eventId);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void refreshData() throws Exception {
		loadEvents(false);
		
	}
	@Override
	protected void refreshView() {
		init();
		// Rebuilding comes first, then the list is told the pull refresh has finished.
		listView.onRefreshComplete();
	}
}
