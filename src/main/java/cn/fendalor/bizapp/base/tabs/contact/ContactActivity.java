/*
 * Shows one business location's contact page (name, address, telephone, website, email, opening
 * hours and comment), with buttons that pass each item to the dialer, an email app, an in-app web
 * view or a directions screen. initData first builds the location URL and then loads and parses
 * the Address JSON. initView and refreshView fill every view from that single address field, so
 * they must run only after a load has set it. When the screen is a tab, the location id comes from
 * the first entry of the location list; otherwise it comes from the "location_id" extra.
 * refreshData reloads the address with the cache flag false, and refreshView then rebuilds all
 * views and listeners.
 */
package cn.fendalor.bizapp.base.tabs.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.WebViewActivity;
import cn.fendalor.bizapp.base.bean.Address;
import cn.fendalor.bizapp.base.bean.OpeningTime;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.map.DirectionActivity;
import cn.fendalor.bizapp.base.util.ImageUtil;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.xhbfp.R;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ContactActivity extends BaseTabsActivity{

	/**
	 * Never null once loadAddress has run, and every init method reads it.
	 */
	private Address address;
	/**
	 * Built by initUrl and read by loadAddress, both on the first load and on refresh.
	 */
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Clears the table before adding rows, so a refresh does not append a second copy of the
	 * hours. If the list is null, the table stays empty and the title keeps its current
	 * visibility. If the list is empty, the title is hidden and no rows are added.
	 */
	private void initOpeningTime(){
		TableLayout tl = (TableLayout)findViewById(R.id.open_time_content);
		tl.removeAllViews();
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(address.getOpening_times() != null){
			if(address.getOpening_times().size() > 0){
				findViewById(R.id.open_time_title).setVisibility(View.VISIBLE);
			}else if(address.getOpening_times().size() <= 0){
				findViewById(R.id.open_time_title).setVisibility(View.GONE);
			}
			for(OpeningTime openingTime : address.getOpening_times()){
				TableRow row = (TableRow)inflater.inflate(R.layout.opening_time_item, null);
				((TextView)row.findViewById(R.id.opening_time_day)).setText(openingTime.getDay());
				((TextView)row.findViewById(R.id.opening_time)).setText(openingTime.getOpen_from() + " 到 " + openingTime.getOpen_to());
				tl.addView(row);
			}
		}
	}
	
	private void initEmail(){
		((TextView)findViewById(R.id.contact_email)).setText(address.getEmail());
		Button email_bt = (Button)findViewById(R.id.contact_email_bt);
		// The listener reads address when clicked, so after a refresh it uses the reloaded email.
		email_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(Intent.ACTION_SEND);
	            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address.getEmail()});  
	            // The message/rfc822 type asks for apps that handle email messages.
	            intent.setType("message/rfc822");
	            startActivity(intent);
			}
		});
	}
	
	private void initWebsite(){
		((TextView)findViewById(R.id.contact_website)).setText(address.getWebsite());
		Button website_bt = (Button)findViewById(R.id.contact_website_bt);
		website_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getContext(), WebViewActivity.class);
				intent.putExtra("url", address.getWebsite());
				// Outside a tab, no title extra is sent.
				if(tab!=null){
					intent.putExtra("title", tab.getTabLabel());
				}
				startActivity(intent);
			}
		});
	}
	
	
	private void initTelephone(){
		((TextView)findViewById(R.id.contact_telephone)).setText(address.getTel_display());
		Button telephone_bt = (Button)findViewById(R.id.contact_telephone_bt);
		telephone_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialer gets the raw telephone value, while the screen shows the tel_display
				// value, so the two can differ.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+address.getTelephone()));
				startActivity(intent);
			}
		});
	}
	
	private void initAddress(){
		// The parts are joined with no separator: state "A", city "B" and lines "C" and "D" give
		// "ABCD". It is final so the click listener can use it.
		final String locationName = address.getState() + address.getCity() + address.getAddress_1() + address.getAddress_2();
		((TextView)findViewById(R.id.contact_address)).setText(locationName);
		Button address_bt = (Button)findViewById(R.id.contact_address_bt);
		address_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), DirectionActivity.class);
				// Coordinates are sent only when both are nonzero; otherwise the directions screen
				// gets only the name.
				if(address.getLatitude() !=0 && address.getLongitude() != 0){
					intent.putExtra("latitude", address.getLatitude());
					intent.putExtra("longitude", address.getLongitude());
				}
				intent.putExtra("locationName", locationName);
				startActivity(intent);
			}
		});
	}
	
	private void loadAddress(boolean cache) throws DataNotJsonException {
		String json = application.getJSON(url, cache);
			// A null parse result is replaced with an empty Address, so the init methods can
			// dereference it.
			this.address = JsonUtil.fromJson(json, Address.class);
			if(address == null){
				address = new Address();
			}
	}
	
	private void initUrl() throws DataNotJsonException {
		String id;
		// A tab has no location_id extra, so the id is fetched from the location list instead.
		if(tab!=null){
			id = getLocationId();
		}else{
			id = getIntent().getStringExtra("location_id");
		}
		// The URL takes the form domain + location path + "?app_code=<code>&location_id=<id>".
		url = getString(R.string.domain) + getString(R.string.location_url) + 
			"?app_code=" + application.getApp_code() + "&location_id=" + id;
	}
	
	/**
	 * Called only from initUrl, which runs in initData, so the list request always passes the
	 * cache flag as true.
	 */
	private String getLocationId() throws DataNotJsonException{
		String location_list_url = getString(R.string.domain)+getString(R.string.location_list_url)+"?app_code="+application.getApp_code();
		String location_list_json = application.getJSON(location_list_url, true);
		Type type = new TypeToken<List<Address>>(){}.getType();
		// Only the id of the first location is used.
		return JsonUtil.<Address>listFromJson(location_list_json, type).get(0).getId();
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
		initUrl();
		loadAddress(true);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.contact_detail);
		
		// A tab takes its title from its label; a launched screen takes it from the "title" extra.
		if(tab!=null){
			setNavigationText(tab.getTabLabel());
		}else{
			String title = getIntent().getStringExtra("title");
			setNavigationText(title);
		}
		init();
		setRefresh(true);
	}
	
	private void init(){
		View layout = findViewById(R.id.contact_detail);
		// The background is replaced only when the image string is non-empty; otherwise the layout
		// keeps its existing background.
		if(address.getImage() != null && !"".equals(address.getImage())){
			layout.setBackgroundDrawable(ImageUtil.getDrawableWithSource(getResources(), address.getImage()));
		}
		((TextView)findViewById(R.id.contact_name)).setText(address.getName());
		initAddress();
		initTelephone();
		initWebsite();
		initEmail();
		initOpeningTime();
		((TextView)findViewById(R.id.contact_comment)).setText(address.getComment());
	}

	@Override
	protected void refreshData() throws Exception {
		loadAddress(false);
	}

	@Override
	protected void refreshView() {
		init();
	}

}
