/*
 * Binds each MenuItem to a row that shows its title and its price after a currency sign, then lets
 * the base ListAdapter tint the row by position.
 */
package cn.fendalor.bizapp.base.tabs.menu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fendalor.bizapp.base.adapter.ListAdapter;
import cn.fendalor.bizapp.base.bean.MenuItem;
import cn.fendalor.bizapp.base.bean.Settings;
import cn.fendalor.bizapp.xhbfp.R;

import java.util.List;

public class MenuItemsAdapter extends ListAdapter<MenuItem> {

	public MenuItemsAdapter(Activity activity, List<MenuItem> data,
			int resource, Settings settings) {
		super(activity, data, resource, settings);
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		MenuItem menuItem = this.getItem(position);
		// The view passed in is ignored; the row comes from the base class's getConvertView.
		view = this.getConvertView();

		TextView title = (TextView) view.findViewById(R.id.menuTitle);
		title.setText(menuItem.getTitle());

		TextView price = (TextView) view.findViewById(R.id.menuPrice);
		price.setText("￥" + menuItem.getPrice());

		this.setColor(position, view, title, price);

		return view;
	}
}
