/*
 * Mixes header strings and selectable entries in one single-choice list. Any String item is drawn
 * as a disabled section header from list_section. Every other item is drawn as a black choice row
 * showing its toString.
 */
package cn.fendalor.bizapp.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.fendalor.bizapp.xhbfp.R;

import java.util.List;

public class FilterListAdapter extends ArrayAdapter<Object> {
	private int mResource = android.R.layout.simple_list_item_single_choice;
	private LayoutInflater mInflater;
	
	public FilterListAdapter(Context context, List<Object> objects) {
		super(context, android.R.layout.simple_list_item_single_choice, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public boolean isEnabled(int position) {
		// String items are disabled, so headers can never be tapped or checked.
		if(getItem(position) instanceof String) {
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		Object item = getItem(position);
		
		if (item instanceof String) {
			// Headers are inflated fresh each time and never reuse convertView, which may be a
			// choice row.
			view = mInflater.inflate(R.layout.list_section, parent, false);
			TextView section = (TextView) view.findViewById(R.id.list_section_text);
			section.setText((String) item);
		} else {
			// A recycled view is reused only when it is a TextView, because the cast below
			// requires one; otherwise a new single-choice row is inflated.
			if ((convertView != null) && convertView instanceof TextView) {
				view = convertView;
			} else {
				view = mInflater.inflate(mResource, parent, false);
			}
			
			// Works because the root of simple_list_item_single_choice is a CheckedTextView.
			TextView filter = (TextView) view;
			filter.setText(item.toString());
			filter.setTextColor(getContext().getResources().getColor(R.color.black));
		}
		
		return view;
	}

}
