/*
 * Binds each Address to a list row, showing state and city in one text view and the two address
 * lines in another, with each pair joined without a separator.
 */
package cn.fendalor.bizapp.base.tabs.contact;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fendalor.bizapp.base.adapter.ListAdapter;
import cn.fendalor.bizapp.base.bean.Address;
import cn.fendalor.bizapp.base.bean.Settings;
import cn.fendalor.bizapp.xhbfp.R;

import java.util.List;

public class ContactListAdapter extends ListAdapter<Address>{

	public ContactListAdapter(Activity activity, List<Address> list,
			int resource, Settings settings) {
		super(activity, list, resource, settings);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Address address = getItem(position);
		// The row view comes from the base class's getConvertView, not from the convertView
		// argument.
		View view = getConvertView();

		TextView city = (TextView)view.findViewById(R.id.contact_city);
		city.setText(address.getState()+address.getCity());
		TextView addressText = (TextView)view.findViewById(R.id.contact_address);
		addressText.setText(address.getAddress_1()+address.getAddress_2());
		setColor(position, view, city, addressText);
		return view;
	}

}
