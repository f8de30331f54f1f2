/*
 * Binds each WebSite to a list row that shows its title, for the web-link list.
 */
package cn.fendalor.bizapp.base.tabs.website;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fendalor.bizapp.base.adapter.ListAdapter;
import cn.fendalor.bizapp.base.bean.Settings;
import cn.fendalor.bizapp.base.bean.WebSite;
import cn.fendalor.bizapp.xhbfp.R;

import java.util.List;

public class WebTierAdapter extends ListAdapter<WebSite> {

	public WebTierAdapter(Activity activity, List<WebSite> list, int resource,
			Settings settings) {
		super(activity, list, resource, settings);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WebSite webSite = getItem(position);
		// The row view comes from the base class's getConvertView, not from the convertView
		// argument. setColor then styles the row and its text according to the position.
		View view = getConvertView();

		TextView websiteName = (TextView) view.findViewById(R.id.website_name);
		websiteName.setText(webSite.getTitle());

		setColor(position, view, websiteName);
		return view;
	}
}
