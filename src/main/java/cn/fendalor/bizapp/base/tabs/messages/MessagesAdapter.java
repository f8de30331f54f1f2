/*
 * Fills each message row with its title and its date string split over two lines, then applies the
 * base adapter's row colouring.
 */
package cn.fendalor.bizapp.base.tabs.messages;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fendalor.bizapp.base.adapter.ListAdapter;
import cn.fendalor.bizapp.base.bean.Message;
import cn.fendalor.bizapp.base.bean.Settings;
import cn.fendalor.bizapp.xhbfp.R;

import java.util.List;

public class MessagesAdapter extends ListAdapter<Message> {

	public MessagesAdapter(Activity activity, List<Message> list, int mLayout,
			Settings settings) {
		super(activity, list, mLayout, settings);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message message = getItem(position);
		View view = getConvertView();
		TextView title = (TextView) view.findViewById(R.id.message_title);
		title.setText(message.getTitle());
		TextView date = (TextView) view.findViewById(R.id.message_date);
		String datetime = message.getDate();
		// The date must contain at least one space. "A B C" becomes "A", a line break, then "B",
		// and anything after a second space is dropped. A value without a space throws
		// ArrayIndexOutOfBoundsException.
		datetime = datetime.split(" ")[0] + "\r\n" + datetime.split(" ")[1];
		date.setText(datetime);
		setColor(position, view, title, date);
		return view;
	}
}
