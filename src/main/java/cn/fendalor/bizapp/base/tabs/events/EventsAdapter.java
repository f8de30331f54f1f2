/*
 * Builds the per-event row for GroupListAdapter, with the section map and section list passed
 * straight to the parent. Each child row shows the month, day and title of an Events item and is
 * coloured by that item's index in tintData.
 */
package cn.fendalor.bizapp.base.tabs.events;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.fendalor.bizapp.base.adapter.GroupListAdapter;
import cn.fendalor.bizapp.base.bean.Events;
import cn.fendalor.bizapp.base.bean.Settings;
import cn.fendalor.bizapp.xhbfp.R;

import java.util.List;
import java.util.Map;

public class EventsAdapter extends GroupListAdapter<Events> {

	public EventsAdapter(Activity context, Map<String,List<Events>> eventItems,List<String> sections,
			Settings settings) {
		super(context, eventItems,sections,settings);
	}
	
	@Override
	protected View getChildrenView(int position) {
		Events items = (Events) getItem(position);
		
		// A new row view is inflated on every call.
		View view = View.inflate(this.context,R.layout.event_items, null);       
		TextView month = (TextView)view.findViewById(R.id.month);
		month.setText(items.getMonth());
		
		TextView day = (TextView)view.findViewById(R.id.day);
		day.setText(items.getDay());
		
		TextView title = (TextView)view.findViewById(R.id.event_title);
		title.setText(items.getTitle());

		// indexOf matches by equals, so equal items get the first matching index, and an item
		// missing from tintData gets -1.
		int index=tintData.indexOf(items);
		setColor(index, view, title);
		return view;
	}
}
