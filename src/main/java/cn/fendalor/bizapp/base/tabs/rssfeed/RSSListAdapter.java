/*
 * Renders each RSS entry as a list row showing its list title and description, while
 * GroupListAdapter handles the grouping by date.
 */
package cn.fendalor.bizapp.base.tabs.rssfeed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.fendalor.bizapp.base.adapter.GroupListAdapter;
import cn.fendalor.bizapp.base.bean.RSSItem;
import cn.fendalor.bizapp.base.bean.Settings;
import cn.fendalor.bizapp.xhbfp.R;

import java.util.List;
import java.util.Map;

public class RSSListAdapter extends GroupListAdapter<RSSItem>{

	public RSSListAdapter(Activity context, Map<String, List<RSSItem>> listData,
			List<String> groupData, Settings settings) {
		super(context, listData, groupData, settings);
	}

	/**
	 * 获取每组的子项视图
	 */
	@Override
	protected View getChildrenView(int index) {
		RSSItem rssItem = (RSSItem)getItem(index);
		// A fresh row is inflated on every call.
		View v = View.inflate(context, R.layout.rss_list_item, null);
		TextView tv = (TextView)v.findViewById(R.id.rss_title);
		tv.setText(rssItem.getTitleForList());
		tv = (TextView)v.findViewById(R.id.rss_description);
		tv.setText(rssItem.getDescriptionForList());
		// indexOf compares with equals and returns -1 when the item is absent from tintData; that
		// index goes to setColor along with both text views.
		int tindex = tintData.indexOf(rssItem);
		this.setColor(tindex, v, (TextView)v.findViewById(R.id.rss_title), (TextView)v.findViewById(R.id.rss_description));
		return v;
	}

}
