/*
 * Supplies the row view for each info item to GroupListAdapter: a list_items layout showing the
 * item's title, coloured by setColor. The item's position in tintData sets the tint.
 */
package cn.fendalor.bizapp.base.tabs.info;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.fendalor.bizapp.base.adapter.GroupListAdapter;
import cn.fendalor.bizapp.base.bean.InfoItem;
import cn.fendalor.bizapp.base.bean.Settings;
import cn.fendalor.bizapp.xhbfp.R;

import java.util.List;
import java.util.Map;

public class InfoItemsAdapter extends GroupListAdapter<InfoItem> {
	public InfoItemsAdapter(Activity activity,
			Map<String, List<InfoItem>> data, List<String> sections,
			Settings settings) {
		super(activity, data, sections, settings);
	}

	@Override
	protected View getChildrenView(int position) {
		InfoItem infoItem = (InfoItem) getItem(position);
		View view = View.inflate(context, R.layout.list_items, null);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(infoItem.getTitle());
		// indexOf matches by equals and gives -1 when the item is absent from tintData.
		int index = tintData.indexOf(infoItem);
		setColor(index, view, titleView);
		return view;
	}
}
