/*
 * Shows a home screen built from a JSON home bean, with buttons to dial a listed phone number,
 * open directions to a listed address, and share the first summary. onPreInit records the device
 * position in lat and lng, and the location listener keeps updating them. loadHomeBean fills home
 * and addresses, from cache in initData and fresh in refreshData. init, run by initView and
 * refreshView, applies the background image and wires the three buttons. All of them read home or
 * addresses, so a load must have run first.
 */
package cn.fendalor.bizapp.base.tabs.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.Address;
import cn.fendalor.bizapp.base.bean.Home;
import cn.fendalor.bizapp.base.bean.Summary;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.exception.LocationNotFoundException;
import cn.fendalor.bizapp.base.util.ImageUtil;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.base.util.LocationUtil;
import cn.fendalor.bizapp.xhbfp.R;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseTabsActivity {
	private Home home;
	/**
	 * These stay 0 until a fix arrives, and navigate treats 0,0 as having no known position.
	 */
	private double lat, lng;
	private List<Address> addresses;
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.i("onStatusChanged", "");
		}
		@Override
		public void onProviderEnabled(String provider) {
			Log.i("onProviderEnabled", "");					
		}
		@Override
		public void onProviderDisabled(String provider) {
			Log.i("onProviderDisabled", "");
		}
		@Override
		public void onLocationChanged(Location location) {
			lat = location.getLatitude();
			lng = location.getLongitude();
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	protected void onPreInit() {
		getMyLocation();
	}
	/**
	 * If LocationUtil throws LocationNotFoundException, the coordinates keep their previous
	 * values, which are 0 at first, and only the listener can set them later.
	 */
	private void getMyLocation() {
		try {
			Location location = LocationUtil.getMyLocation(getContext(), locationListener);
			lat = location.getLatitude();
			lng = location.getLongitude();
		} catch (LocationNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * A null bean or null address list is replaced with an empty one, so the button handlers can
	 * iterate addresses without null checks.
	 */
	private void loadHomeBean(boolean cache) throws DataNotJsonException {
		String url = getString(R.string.domain)+getString(R.string.home_url)+"?app_code="
				+application.getApp_code()
				+"&tab_id="+tab.getTab_id();
		String json = application.getJSON(url, cache);
		home = JsonUtil.fromJson(json, Home.class);
		if(home==null) {
			home = new Home();
		}
		addresses = home.getAddresses();
		if(addresses==null) {
			addresses = new ArrayList<Address>();
		}
	}

	private void initContactButton() {
		Button contactBut = (Button)findViewById(R.id.contact_us);
			contactBut.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only addresses with a non-empty telephone are offered. The dialog's indexes
					// refer to positions in this filtered list, not in addresses.
					final List<Address> telephoneAddress = new ArrayList<Address>();
					for(Address address : addresses) {
						String telephone = address.getTelephone();
						if(telephone!=null && !"".equals(telephone)) {
							telephoneAddress.add(address);
						}
					}
					// Exactly one number is dialled at once. Zero or several numbers open a
					// chooser, and with zero numbers it holds only the cancel entry.
					if(telephoneAddress.size()==1) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+telephoneAddress.get(0).getTelephone()));
						getContext().startActivity(intent);
					} else {
						// One extra slot at the end holds the cancel entry. With two numbers,
						// items has length 3: which 0 and 1 dial, and which 2 dismisses.
						String[] items = new String[telephoneAddress.size()+1];
						for(int i=0;i<telephoneAddress.size();i++) {
							Address address = telephoneAddress.get(i);			
							String state = address.getState() ==null? "" : address.getState();
							String city = address.getCity() == null? "" : address.getCity();
							String address_1 = address.getAddress_1() == null? "" : address.getAddress_1();
							String address_2 = address.getAddress_2() == null? "" : address.getAddress_2();
							items[i] = "电话："+address.getTelephone()+"\n"+state+city+address_1+address_2;
						}
						items[telephoneAddress.size()] = "取消";
						
						AlertDialog dialog = new AlertDialog.Builder(getContext())
							.setTitle("打电话")
							.setItems(items, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									for(int i=0;i<telephoneAddress.size();i++) {
										if(i==which) {
											String telephone = telephoneAddress.get(i).getTelephone();
											Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+telephone));
											getContext().startActivity(intent);
										}
									}
									if(which==telephoneAddress.size()) {
										dialog.dismiss();
									}
								}
							})
							.create();
						dialog.show();
					}
				}
			});
	}
	private void initLocationButton() {
		Button locationBut = (Button)findViewById(R.id.location);
		locationBut.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A single address navigates at once. Otherwise a list of concatenated address
				// parts plus a trailing cancel entry is shown, and with no addresses that list
				// holds only cancel.
				if(addresses.size()==1) {
					Address address = addresses.get(0);
					navigate(address);
				} else {
					String[] items = new String[addresses.size()+1];
					for(int i=0;i<addresses.size();i++) {
						Address address = addresses.get(i);			
						String state = address.getState() ==null? "" : address.getState();
						String city = address.getCity() == null? "" : address.getCity();
						String address_1 = address.getAddress_1() == null? "" : address.getAddress_1();
						String address_2 = address.getAddress_2() == null? "" : address.getAddress_2();
						items[i] = state+city+address_1+address_2;
					}
					items[addresses.size()] = "取消";
					AlertDialog dialog = new AlertDialog.Builder(getContext())
						.setTitle("导航")
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which==addresses.size()) {
									dialog.dismiss();
								} else {
									Address address = addresses.get(which);
									navigate(address);
								}
							}
						})
						.create();
					dialog.show();
				}
			}
		});

	}
	private void navigate(Address address) {
		String daddr;
		// Coordinates are the destination only when both are non-zero; otherwise the first address
		// line is sent as text. For example, latitude 31.2 with longitude 0 falls back to the
		// address line.
		if(address.getLatitude()!=0 && address.getLongitude()!=0) {
			daddr = address.getLatitude()+","+address.getLongitude();
		} else {
			daddr = address.getAddress_1();
		}
			
		// Without a device position no directions URL is built, and the user gets a toast instead.
		if(lat==0 && lng==0) {
			Toast.makeText(getContext(), "未取得您所在位置坐标，无法导航", Toast.LENGTH_LONG).show();
		} else {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ditu.google.cn/maps?f=d&hl=zh&saddr="+lat+","+lng+"&daddr="+daddr));
				intent.addFlags(0);
				// Pinning the class to the maps app makes startActivityForResult throw when that
				// app is absent, and the catch below turns this into a toast.
				intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
				// isReturn is committed synchronously to the private returnFlag preferences before
				// another app is opened. The share button does the same.
				SharedPreferences preferences = getSharedPreferences("returnFlag", Activity.MODE_PRIVATE);
				preferences.edit().putBoolean("isReturn", true).commit();
				startActivityForResult(intent, 0);
			} catch (Exception e) {
				Toast.makeText(getContext(), "未安装Google Map, 请安装之后再试", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	private void initRecommendButton() {
		Button recommendBut = (Button)findViewById(R.id.recommend);
		recommendBut.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first summary is used, and nothing is shared without one. Its comment,
				// email and url must be non-null.
				if(home.getSummary() == null || home.getSummary().isEmpty()) {
					return;
				}
				Summary summary = home.getSummary().get(0);
				Intent intent = new Intent(Intent.ACTION_SEND);
				
				String body = "";
				if(summary.getComment().length() > 0){
					body += summary.getComment();
				}
				if(summary.getEmail().length() > 0){
					body += "\n邮箱："+summary.getEmail();
				}
				if (summary.getUrl().length() > 0) {
					body += "\n" + summary.getUrl();
				}

				intent.putExtra(Intent.EXTRA_SUBJECT, summary.getName());
				intent.putExtra(Intent.EXTRA_TEXT, body);
				
				SharedPreferences preferences = getSharedPreferences("returnFlag", Activity.MODE_PRIVATE);
				preferences.edit().putBoolean("isReturn", true).commit();
				intent.setType("text/plain");
				startActivity(Intent.createChooser(intent, "分享"));		
			}	
		});
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// When this activity is hosted inside a parent activity, the title is set on the parent.
		// If tab is null, the title is left unchanged.
		if(tab!=null) {
			if(getParent()!=null) {
				getParent().setTitle(tab.getTabLabel());
			} else {
				setTitle(tab.getTabLabel());
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initData() throws Exception {		
		loadHomeBean(true);
	}
		
	@Override
	protected void initView() {
		setContentView(R.layout.home);
		init();
		setRefresh(true);
	}
	private void init() {
		// The background is applied only while the bean holds a non-empty image. The clear at the
		// end of this method means a refresh over the same bean keeps the current background,
		// while a reloaded bean can set it again.
		String image = home.getImage();
        if(image!=null && !"".equals(image)) {
        	View layout = findViewById(R.id.home);
        	layout.setBackgroundDrawable(ImageUtil.getDrawableWithSource(getResources(),image));
        }
		initContactButton();
		initLocationButton();
		initRecommendButton();
		home.setImage(null);
	}
	@Override
	protected void refreshData() throws Exception {
		// This is the same load as initData, but with the cache flag false.
		loadHomeBean(false);
	}
	@Override
	protected void refreshView() {
		init();
	}

}
