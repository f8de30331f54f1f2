/*
 * Shows one place on a map. The place comes from the latitude and longitude extras, or else from
 * geocoding the locationName extra, or else from the device's own location. The chosen point is
 * stored in geoPoint. The map's overlay list is then cleared and given one overlay, which draws a
 * marker at geoPoint and moves the shared popView bubble there. AddressOverlay labels the bubble
 * with the location name, while MyOverLay labels it with a fixed "my location" text.
 */
package cn.fendalor.bizapp.base.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendalor.bizapp.base.BiznessAppsApplication;
import cn.fendalor.bizapp.base.exception.LocationNotFoundException;
import cn.fendalor.bizapp.base.util.LocationUtil;
import cn.fendalor.bizapp.xhbfp.MainActivity;
import cn.fendalor.bizapp.xhbfp.R;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class DirectionActivity extends MapActivity {
	private MapView mapView;
	private View popView;
	/**
	 * Each update clears the map's overlay list before adding its one overlay, so only the latest
	 * marker is drawn.
	 */
	private List<Overlay> overlays;
	private Overlay overlay;
	private Location myLocation;
	private MapController mapController;
	/**
	 * Both overlays read this field on every draw, so changing it moves the marker at the next
	 * redraw.
	 */
	protected GeoPoint geoPoint;
	private BiznessAppsApplication app;
	private Geocoder geocoder;
	
	@Override
	protected boolean isRouteDisplayed() {
		return true;
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app=(BiznessAppsApplication)getApplication();
		app.addLiveActivity(this);
		
		setContentView(R.layout.map);
		
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.setSatellite(false);
		mapView.setTraffic(false);
		mapView.setStreetView(false);
		mapController = mapView.getController();
		mapView.setEnabled(true);
		mapView.setClickable(true);
		mapView.setBuiltInZoomControls(true);		
		// A fixed zoom of 18 is set before any centre is known. Later code only animates to the
		// point and never changes the zoom.
		mapController.setZoom(18); 

		// popView is created first so that the overlay installed by initGeoPoint finds the bubble
		// on its first draw.
		initPopView();
		initGeoPoint();
	}
	
	private void initPopView(){
		popView = getLayoutInflater().inflate(R.layout.overlay_pop, null);
		mapView.addView(popView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,null,MapView.LayoutParams.BOTTOM_CENTER));
		popView.setVisibility(View.GONE);
	}
	
	/*
	 * 1,取传入的经纬度
	 * 2，若无经纬度时，就根据地址取
	 * 3，仍未找到时，显示我的位置
	 * */
	private void initGeoPoint(){
		
		geocoder = new Geocoder(this,Locale.CHINA);
		// Missing extras default to 0, which the check below treats as "no coordinates".
		double latitude=getIntent().getDoubleExtra("latitude", 0);
		double longitude=getIntent().getDoubleExtra("longitude", 0);
		String locationName = getIntent().getStringExtra("locationName");

		
		// Both values must be non-zero, so a point with either value at exactly 0 falls through to
		// geocoding. The cast truncates toward zero; for example, 31.5 and 121.25 become 31500000
		// and 121250000 microdegrees.
		if(latitude!=0&&longitude!=0){
			geoPoint=new GeoPoint((int)(latitude*1E6), (int)(longitude*1E6));
		}else{
			List<Address> resultList = null;
			try {
				// A null name is sent as the empty string and at most one match is requested. An
				// IOException leaves resultList null, which leads to the own-location path.
				resultList = geocoder.getFromLocationName(locationName==null?"":locationName, 1);
			} catch (IOException e) {			
				e.printStackTrace();
			}			
			if(resultList!=null&&resultList.size()>0){
				Address address=resultList.get(0);
				geoPoint = new GeoPoint((int) (address.getLatitude() * 1E6), (int) (address.getLongitude() * 1E6));
			}
		}
		
		if(geoPoint!=null){			
			mapController.animateTo(geoPoint);			
				overlay = new AddressOverlay();
				overlays = mapView.getOverlays();
				overlays.clear();
				overlays.add(overlay);	
		}else{
			// If the locationName extra is absent, string concatenation makes the toast show
			// "null" after its text.
			Toast.makeText(this, "未找到该地址: "+locationName, Toast.LENGTH_LONG).show();
			try {
				// The listener passes each later fix to updateWithNewLocation. The fix returned
				// now is applied just below, and a null fix changes nothing.
				myLocation = LocationUtil.getMyLocation(this, new LocationListener() {
					@Override
					public void onStatusChanged(String provider, int status,Bundle extras) {}
					@Override
					public void onProviderEnabled(String provider) {}
					@Override
					public void onProviderDisabled(String provider) {}
					@Override
					public void onLocationChanged(Location location) {
						updateWithNewLocation(location);
					}
				});
				updateWithNewLocation(myLocation);
			} catch (LocationNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Moves geoPoint to the given fix and swaps in MyOverLay, replacing any marker already on the
	 * map.
	 */
	private void updateWithNewLocation(Location location) {
		if (location != null) {
			geoPoint = new GeoPoint((int) (location.getLatitude() * 1E6),(int) (location.getLongitude() * 1E6));
			mapController.animateTo(geoPoint);

			overlay = new MyOverLay();
			overlays = mapView.getOverlays();
			overlays.clear();
			overlays.add(overlay);
		}
	}
	
	class AddressOverlay extends Overlay{
		@Override
		public boolean draw(Canvas canvas, MapView view, boolean shadow, long when) {
			super.draw(canvas, view, shadow, when);

			Bitmap bitmap = null;
			Point myPoint = new Point();
			if (geoPoint != null) {
				view.getProjection().toPixels(geoPoint, myPoint);
				bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.pin_focused);
				// These offsets put the pin's bottom edge on the point and shift it left by two
				// thirds of its width; a pin 30 pixels wide starts 20 pixels left of the point.
				canvas.drawBitmap(bitmap, myPoint.x - bitmap.getWidth()*2/3,myPoint.y - bitmap.getHeight(), null);
				bitmap.recycle();
								
				MapView.LayoutParams geoLP = new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, geoPoint, MapView.LayoutParams.BOTTOM_CENTER);
				if (popView != null) {
					view.updateViewLayout(popView, geoLP);
					TextView title = (TextView) popView.findViewById(R.id.map_bubbleTitle);
					// The bubble text is the locationName extra, even when geoPoint came from the
					// latitude and longitude extras.
					title.setText(getIntent().getStringExtra("locationName"));
					popView.setVisibility(View.VISIBLE);	
				}
			}
			// Returning true from this draw asks the map to redraw again right away, so the bubble
			// layout keeps being refreshed.
			return true;
		}
	}
	
	class MyOverLay extends Overlay{
		@Override
		public boolean draw(Canvas canvas, MapView view, boolean shadow, long when) {
			super.draw(canvas, view, shadow, when);

			Bitmap bitmap = null;
			Point myPoint = new Point();
			if (geoPoint != null) {
				view.getProjection().toPixels(geoPoint, myPoint);
				bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.my);
				canvas.drawBitmap(bitmap, myPoint.x - bitmap.getWidth()/2,myPoint.y - bitmap.getHeight()/2, null);

				MapView.LayoutParams geoLP = new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,
						geoPoint, MapView.LayoutParams.BOTTOM_CENTER);
				if (popView != null) {
					// Bottom padding of half the icon's height lifts the bubble clear of the
					// centred icon; a 40-pixel icon gives 20 pixels of padding.
					popView.setPadding(0, 0, 0, bitmap.getHeight() / 2);
					view.updateViewLayout(popView, geoLP);
					TextView title = (TextView) popView.findViewById(R.id.map_bubbleTitle);
					title.setText("我的位置");
					popView.setVisibility(View.VISIBLE);	
				}
				// The bitmap is recycled only after its height has been read for the padding
				// above.
				bitmap.recycle();
			}
			return true;
		}
	}

		@Override
		protected void onResume() {
			super.onResume();
			// 判断SD卡是否存在，如果不存在则回到主界面
			if (!app.sdCardMounted()) {
				// Without a mounted SD card, the user is sent back to an existing MainActivity and
				// the activities above it are closed.
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		
		@Override
		protected void onDestroy() {
			// 从栈中移除该Activity
			app.removeActivity(this);
			super.onDestroy();
		}
}
