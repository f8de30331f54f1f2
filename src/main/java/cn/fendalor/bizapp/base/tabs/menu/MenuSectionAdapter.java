/*
 * Renders each child entry of a grouped section list as a newly inflated row that shows the
 * entry's title, with tinting done by the base GroupListAdapter.
 */
package cn.fendalor.bizapp.base.tabs.menu;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.fendalor.bizapp.base.adapter.GroupListAdapter;
import cn.fendalor.bizapp.base.bean.MenuSection;
import cn.fendalor.bizapp.base.bean.Settings;
import cn.fendalor.bizapp.xhbfp.R;

import java.util.List;
import java.util.Map;

public class MenuSectionAdapter extends GroupListAdapter<MenuSection> {

	public MenuSectionAdapter(Activity activity,
			Map<String, List<MenuSection>> data, List<String> sections,
			Settings settings) {
		super(activity, data, sections, settings);
	}

	@Override
	protected View getChildrenView(int position) {
		MenuSection section = (MenuSection) this.getItem(position);
		View view = View.inflate(this.context, R.layout.list_items, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(section.getTitle());

		// indexOf finds the entry by equals, so the tint follows the entry's place in tintData
		// rather than its position in the list.
		int index = this.tintData.indexOf(section);
		this.setColor(index, view, title);

		return view;
	}
}
