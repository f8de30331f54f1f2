/*
 * Shows a table of named counters, one row per field fetched as JSON for the current app and tab,
 * with subtract, add and clear buttons on each row and a send button that emails every label and
 * count. loadFlexibleCounterBean fills the shared flexibleCounter bean, from cache in initData and
 * fresh in refreshData. initView and refreshView then rebuild the rows from that bean, so a load
 * must run before either view step.
 */
package cn.fendalor.bizapp.base.tabs.flexiblecounter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.FlexibleCounter;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.util.ImageUtil;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.xhbfp.R;

import java.io.File;
import java.util.List;

public class FlexibleCounterActivity extends BaseTabsActivity {
	private FlexibleCounter flexibleCounter;
	private TableLayout content; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	/**
	 * The cache flag is passed straight to application.getJSON. A null parse result is replaced
	 * with an empty bean so the view code can call its getters.
	 */
	private void loadFlexibleCounterBean(boolean cache) throws DataNotJsonException {
		String url = getString(R.string.domain)+File.separator+getString(R.string.stat_fields_url)+"?app_code="
				+application.getApp_code()
				+"&tab_id="+tab.getTab_id();
		String json = application.getJSON(url, cache);
		flexibleCounter = JsonUtil.fromJson(json, FlexibleCounter.class);
		if(flexibleCounter==null) {
			flexibleCounter = new FlexibleCounter();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {	
		super.onDestroy();
	}

	@Override
	protected void initData() throws Exception {
		loadFlexibleCounterBean(true);
	}


	@Override
	protected void initView() {
		setContentView(R.layout.flexible_counter);
		setNavigationText(tab.getTabLabel());
		initFlexibleCounter();
		initFlexibleButton();
		setRefresh(true);
	}
	private void initFlexibleCounter() {
		View layout = findViewById(R.id.flexible_counter);
    	// The background is set only while the bean holds a non-empty image. initFlexibleButton
    	// clears the image afterwards, so a second pass over the same bean leaves the current
    	// background alone.
    	if(flexibleCounter.getImage()!=null && !"".equals(flexibleCounter.getImage())) {
    		
    			layout.setBackgroundDrawable(ImageUtil.getDrawableWithSource(getResources(),flexibleCounter.getImage()));
    		
    	}
		final List<String> fields = flexibleCounter.getFields();
		if(content == null) {
		   content = (TableLayout)findViewById(R.id.flexible_content);
		}
		// Removing the old rows first lets refreshView rebuild the table without duplicating rows.
		content.removeAllViews();
		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(fields!=null) {
			for(String field : fields) {	
				
				final TableRow row = (TableRow)inflater.inflate(R.layout.flexible_row, null);	
			
				final TextView item = (TextView)row.findViewById(R.id.flexible_item);
				item.setText(field);

				final TextView countText = (TextView)row.findViewById(R.id.flexible_count);
				
				Button sub_but = (Button)row.findViewById(R.id.sub_btn);
				sub_but.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						String text = countText.getText().toString();
						// The count is parsed back from the view's text on each click, so the
						// displayed text is the only stored count. There is no lower bound, so 0
						// becomes -1.
						int count = Integer.parseInt(text);
						
						count--;		
						
						countText.setText(""+count);
					}
				});
				Button add_but = (Button)row.findViewById(R.id.add_btn);
				add_but.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						String text = countText.getText().toString();
						int count = Integer.parseInt(text);
						
						count++;						
						
						countText.setText(""+count);
					}
				});
				Button clear_btn = (Button)row.findViewById(R.id.clear_btn);
				clear_btn.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {						
						
						countText.setText("0");
					}
				});
				content.addView(row);
			
			}
		}
	}
	private void initFlexibleButton() {
		Button flexible_but = (Button)findViewById(R.id.flexible_but);
		flexible_but.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Walks the table's rows in order and adds one "label : count" line per row. Rows
				// Apples at 3 and Pears at 0 give "Apples : 3\nPears : 0\n".
				String result = "";
				for(int i=0;i<content.getChildCount();i++){
					TableRow row = (TableRow)content.getChildAt(i);
					TextView item = (TextView)row.findViewById(R.id.flexible_item);						
					result+=item.getText()+" : ";									
					TextView itemResult = (TextView)row.findViewById(R.id.flexible_count);						
					result+=itemResult.getText().toString()+"\n";
				}
				 
				Intent sendEmail = new Intent(Intent.ACTION_SEND);
				
				// The recipient comes from the bean, the subject from the tab label, and the body
				// is the bean's message, a newline, then the collected lines.
				sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{flexibleCounter.getEmail()});
				sendEmail.putExtra(Intent.EXTRA_SUBJECT,tab.getTabLabel());
				sendEmail.putExtra(Intent.EXTRA_TEXT,flexibleCounter.getMessage()+"\n"+result);
				sendEmail.setType("plain/text");
				startActivity(sendEmail);
			}
		});
		// This runs after initFlexibleCounter has used the image, so only the first view pass over
		// a bean sets the background. A bean reloaded by refreshData can carry the image again.
		flexibleCounter.setImage(null);
	}
	
	@Override
	protected void refreshData() throws Exception {
		loadFlexibleCounterBean(false);
	}
	@Override
	protected void refreshView() {
		initFlexibleCounter();
		initFlexibleButton();
	}

}
