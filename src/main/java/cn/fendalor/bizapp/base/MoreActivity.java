/*
 * Shows every tab after the first four of the application's tab list as a scrolling list, each row
 * built from an asset icon and the tab label, and opens the matching screen when a row is tapped.
 * onCreate fills more_tabs through getData and then hands that same list to both
 * MoreTabListAdapter and the click listener, so getData has to run before the adapter is built.
 * onResume scrolls back to the top each time the screen returns. The four BaseTabsActivity hooks
 * near the end are overridden with empty bodies.
 */
package cn.fendalor.bizapp.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fendalor.bizapp.base.adapter.ListAdapter;
import cn.fendalor.bizapp.base.bean.AppTab;
import cn.fendalor.bizapp.base.bean.Settings;
import cn.fendalor.bizapp.base.config.ViewController;
import cn.fendalor.bizapp.base.exception.AppNotExistException;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.exception.SupportTabNotExistException;
import cn.fendalor.bizapp.base.exception.TabNotExistException;
import cn.fendalor.bizapp.base.util.ImageUtil;
import cn.fendalor.bizapp.xhbfp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends BaseTabsActivity {
	/**
	 * Stays null if getTabs throws, because the assignment comes after that call;
	 * ListAdapter.getCount then reports zero rows, so no click can index into it.
	 */
	private List<AppTab> more_tabs;
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_tabs);
		setNavigationText("更多");
		
		listView=(ListView)findViewById(R.id.more_tabs);
		getData();
		// ListAdapter.setColor reads the Settings without a null check, so the value passed here
		// must be non-null for rows to render.
		MoreTabListAdapter adapter=new MoreTabListAdapter(MoreActivity.this, more_tabs, R.layout.sys_menu_list_item, application.getSettings(true));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					AppTab tab=more_tabs.get(position);
					// If the lookup throws TabNotExistException, the trace is printed and no
					// screen opens.
					Intent intent=new Intent(getApplicationContext(), ViewController.getViewControllerActivityClass(tab.getViewController()));
					// Passing the tab as an extra works because AppTab implements Serializable.
					intent.putExtra("tab", tab);
					startActivity(intent);
				} catch (TabNotExistException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Scrolls to the first row before the base class resumes, so returning to this screen
		// always shows the top of the list.
		listView.setSelection(0);
		super.onResume();
	}
	
	private void getData(){
		try {
			List<AppTab> tabs=application.getTabs();
			more_tabs=new ArrayList<AppTab>();
			// Index 4 skips tabs 0 to 3. For example, seven tabs give rows for indices 4, 5 and 6,
			// and four or fewer tabs give an empty list.
			for(int i=4;i<tabs.size();i++){
				AppTab tab=tabs.get(i);
				more_tabs.add(tab);
			}
		} catch (DataNotJsonException e) {
			e.printStackTrace();
		} catch (AppNotExistException e) {
			e.printStackTrace();
		} catch (SupportTabNotExistException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() throws Exception {
	}

	@Override
	protected void refreshView() {
	}
	
	@Override
	protected void refreshData() throws Exception {
	}
	
	private class MoreTabListAdapter extends ListAdapter<AppTab> {

		public MoreTabListAdapter(Activity activity, List<AppTab> list,
				int resource, Settings settings) {
			super(activity, list, resource, settings);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppTab tab=getItem(position);
			// getConvertView inflates a fresh row on every call, so the recycled convertView
			// passed in is discarded.
			convertView=getConvertView();
			
			ImageView icon=(ImageView)convertView.findViewById(R.id.menu_icon);
			String iconName=tab.getTabImage().substring(0, tab.getTabImage().indexOf("."))+"@2x.png";
			Drawable drawable=ImageUtil.getDrawableFromAssets(getResources(), "tab-icons"+File.separator+iconName);
			icon.setImageDrawable(drawable);
			
			TextView text=(TextView)convertView.findViewById(R.id.menu_text);
			text.setText(tab.getTabLabel());
			// Position decides the colour: even positions take the odd-row settings and odd
			// positions take the even-row settings.
			setColor(position, convertView, text);
			return convertView;
		}

	}
}
