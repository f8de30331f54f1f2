/*
 * Shows the items of an RSS feed from the tab's URL as a list grouped by formatted publication
 * date, with pull-to-refresh and a tap that opens one item in RSSDetailActivity. loadRSSFeed
 * parses the feed into the shared rssFeed field, using the cache on the first load and skipping it
 * on refresh. init then builds the grouped adapter from that field, so loading must run before the
 * view step. A failed load leaves rssFeed null, and init only shows a toast.
 */
package cn.fendalor.bizapp.base.tabs.rssfeed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.RSSFeed;
import cn.fendalor.bizapp.base.bean.RSSItem;
import cn.fendalor.bizapp.base.util.CacheUtil;
import cn.fendalor.bizapp.base.util.DateUtil;
import cn.fendalor.bizapp.base.view.PullToRefreshListView;
import cn.fendalor.bizapp.xhbfp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RSSActivity extends BaseTabsActivity {

	/**
	 * Set by loadRSSFeed and read by init; null means no feed was loaded or parsing failed.
	 */
	private RSSFeed rssFeed;
	private PullToRefreshListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void init(){
		if(rssFeed==null){
			Toast.makeText(this, "无效的RSS源", Toast.LENGTH_LONG).show();
			return;
		}
		// dateGroup keeps the date keys in first-seen order, which the HashMap does not; e.g.
		// items dated A, B, A give dateGroup [A, B] and data A→[first, third], B→[second].
		List<String> dateGroup = new ArrayList<String>();
		Map<String,List<RSSItem>> data = new HashMap<String,List<RSSItem>>();
		List<RSSItem> rssItems = rssFeed.getAllItems();
		for (RSSItem rssItem : rssItems) {
			String date = DateUtil.formatDate(rssItem.getPubDate());
			List<RSSItem> list = data.get(date);
			if(list == null){
				list = new ArrayList<RSSItem>();
				dateGroup.add(date);
			}
			list.add(rssItem);
			data.put(date, list);
		}
		listView = (PullToRefreshListView)findViewById(R.id.list);
		final RSSListAdapter adapter = new RSSListAdapter(this, data, dateGroup, settings);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		
		// The adapter's flat list is read once here, and the clicked position is reduced by one
		// before it indexes this list.
		final List<Object> listData = adapter.getListData();
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RSSItem rssItem = (RSSItem) listData.get(position-1);
				Intent intent = new Intent(RSSActivity.this, RSSDetailActivity.class);
				intent.putExtra("rssItem", rssItem);
				startActivity(intent);
			}
		});
	}
	
	private void loadRSSFeed(boolean cache) {
		try{
			Document doc = CacheUtil.getRSSDom(this.tab.getURL(), cache);
			NodeList items = doc.getElementsByTagName("item");
			rssFeed = new RSSFeed();
			// Items are added in document order. Only element children are examined, and their
			// names match case-insensitively. Unrecognised tags are ignored, and a repeated tag
			// overwrites the earlier value.
			for (int i =0;i<items.getLength();i++){
				Node item = items.item(i);
				RSSItem rssItem = new RSSItem();
				NodeList children = item.getChildNodes();
				for(int j=0; j<children.getLength(); j++){
					Node child = children.item(j);
					if(child.getNodeType() == Node.ELEMENT_NODE){
						if(child.getNodeName().equalsIgnoreCase("title"))
							rssItem.setTitle(getNodeText(child));
						else if(child.getNodeName().equalsIgnoreCase("description"))
							rssItem.setDescription(getNodeText(child));
						else if(child.getNodeName().equalsIgnoreCase("link"))
							rssItem.setLink(getNodeText(child));
						else if(child.getNodeName().equalsIgnoreCase("pubDate"))
							rssItem.setPubDate(getNodeText(child));
					}
				}
				rssFeed.addItem(rssItem);
			}
		}catch(Exception e){
			e.printStackTrace();
			rssFeed = null;
		}		
	}
	
	/**
	 * Joins the values of all direct children, so text split across several text or CDATA nodes
	 * comes back as one string; an element with no children yields the empty string.
	 */
	private String getNodeText(Node node){
		String text = "";
		for(int k=0; k<node.getChildNodes().getLength(); k++){
			Node child = node.getChildNodes().item(k);
			text += child.getNodeValue();
		}
		return text;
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
		loadRSSFeed(true);
	}

	@Override
	protected void initView(){
		setContentView(R.layout.list_content);
		init();
	}

	@Override
	protected void refreshData() throws Exception {
		loadRSSFeed(false);
	}

	@Override
	protected void refreshView(){
		init();
		listView.onRefreshComplete();
	}
	
}
