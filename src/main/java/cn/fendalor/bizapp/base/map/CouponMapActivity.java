/*
 * Shows a map with one pin for each point in the Intent's COORDINATES extra, zoomed and centred on
 * their bounding box, and shows the optional PROMPT text in a dialog. onCreate sets up the map,
 * then the zoom, then the bubble view, then the overlay; setMapZoom and createMapOverlays each
 * read the extra separately. A focus listener moves the single shared bubble to the focused pin
 * and sets its title. The activity registers with the application on create and unregisters on
 * destroy. On resume it returns to MainActivity when no SD card is mounted.
 */
package cn.fendalor.bizapp.base.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import cn.fendalor.bizapp.base.BiznessAppsApplication;
import cn.fendalor.bizapp.base.config.Constant;
import cn.fendalor.bizapp.xhbfp.MainActivity;
import cn.fendalor.bizapp.xhbfp.R;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class CouponMapActivity extends MapActivity {

    /** 地图控件 */
    private MapView mapView;
    /**
     * A single bubble view added as a child of mapView. It starts hidden and is moved on each
     * focus change.
     */
    private View popView; // 泡泡窗口
    // 应用全局感知类
    private BiznessAppsApplication application;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全局初始化
        application = (BiznessAppsApplication) getApplication();
        // Paired with removeActivity in onDestroy, so the application's record of live activities
        // drops this one when it is destroyed.
        application.addLiveActivity(this);
        setContentView(R.layout.map);
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.setSatellite(false);
        mapView.setTraffic(false);
        mapView.setStreetView(false);
        mapView.setEnabled(true);
        mapView.setClickable(true);
        mapView.setBuiltInZoomControls(true);
        setMapZoom();
        String prompt = getIntent().getStringExtra(Constant.map.PROMPT);
        // An absent or empty prompt skips the dialog. The dialog's OK button only dismisses it.
        if (prompt != null && !"".equals(prompt)) {
            new AlertDialog.Builder(this).setMessage(prompt).setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
        // The bubble must exist before the overlay is added, because the focus listener reads
        // popView.
        initPopView();
        createMapOverlays();
    }

    /**
     * Computes the bounding box of all coordinates in microdegrees, zooms to its size and animates
     * to its centre. For example, points (31230000, 121470000) and (31240000, 121480000) give top
     * 31240000, bottom 31230000, left 121470000 and right 121480000. That is a span of 10000 by
     * 10000 and a centre of (31235000, 121475000).
     */
    private void setMapZoom() {
        // 取最左，取最右 取最上，取最下
        int topPoint = 0, bottomPoint = 0, leftPoint = 0, rightPoint = 0;
        MapController mc = mapView.getController();

        // Requires the COORDINATES extra to hold a Coordinates object. If the extra is missing,
        // the value is null and the loop throws.
        Coordinates coordinates = (Coordinates) getIntent().getSerializableExtra(
                Constant.map.COORDINATES);
        for (Coordinate coordinate : coordinates.getCoordinates()) {
            int latitudeE6 = coordinate.getLatitudeE6();
            int longitudeE6 = coordinate.getLongitudeE6();
            if (topPoint < latitudeE6) {
                topPoint = latitudeE6;
            }
            // Zero doubles as "not yet set", so the first coordinate always becomes the starting
            // bottom. The left edge below follows the same rule.
            if (bottomPoint > latitudeE6 || bottomPoint == 0) {
                bottomPoint = latitudeE6;
            }
            if (rightPoint < longitudeE6) {
                rightPoint = longitudeE6;
            }
            if (leftPoint > longitudeE6 || leftPoint == 0) {
                leftPoint = longitudeE6;
            }
        }
        // zoomToSpan takes the latitude span first and the longitude span second, both in
        // microdegrees.
        mc.zoomToSpan(topPoint - bottomPoint, rightPoint - leftPoint);
        // Integer division halves each sum and drops any odd remainder.
        GeoPoint point = new GeoPoint((topPoint + bottomPoint) / 2,
                (rightPoint + leftPoint) / 2);
        mc.animateTo(point);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 判断SD卡是否存在，如果不存在则回到主界面
        if (!application.sdCardMounted()) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP closes this map and anything else above an existing MainActivity in the
            // task, instead of stacking a new copy on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Builds one overlay item for each coordinate, all drawn with the pin_focused drawable, and
     * puts them on the map inside a single ItemizedOverlay.
     */
    private void createMapOverlays() {
        Drawable d = getResources().getDrawable(R.drawable.pin_focused);
        CustomItemizedOverlay itemizedOverlay = new CustomItemizedOverlay(d);
        itemizedOverlay.setOnFocusChangeListener(new MapOnFocusChangeListener());
        // 获取数据
        Coordinates coordinates = (Coordinates) getIntent().getSerializableExtra(
                Constant.map.COORDINATES);

        for (Coordinate coordinate : coordinates.getCoordinates()) {
            GeoPoint geoPoint = new GeoPoint(coordinate.getLatitudeE6(), coordinate.getLongitudeE6());
            // The empty title is not what the bubble shows, because CustomOverlayItem.getTitle
            // returns names from the list filled just below.
            CustomOverlayItem overlayItem = new CustomOverlayItem(geoPoint, "", "");
            for (String name : coordinate.getTitles()) {
                overlayItem.addTitle(name);
            }
            itemizedOverlay.addOverlay(overlayItem);
        }

        List<Overlay> mapOverlays = mapView.getOverlays();
        mapOverlays.add(itemizedOverlay);
    }

    /**
     * Overlay的焦点改变时调用的监听方法内部类
     */
    private class MapOnFocusChangeListener implements
            ItemizedOverlay.OnFocusChangeListener {
        @Override
        public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
            // Hides the bubble first, so losing focus leaves no bubble shown.
            if (popView != null) {
                popView.setVisibility(View.GONE);
            }
            if (newFocus != null) {
                // Reuses the layout params from initPopView and only moves their anchor point to
                // the focused pin.
                MapView.LayoutParams geoLP = (MapView.LayoutParams) popView.getLayoutParams();
                geoLP.point = newFocus.getPoint();

                TextView title = (TextView) popView.findViewById(R.id.map_bubbleTitle);
                title.setText(newFocus.getTitle());
                mapView.updateViewLayout(popView, geoLP);
                popView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 初始化泡泡窗口
     */
    private void initPopView() {
        // Inflated with no parent and anchored at bottom centre, so the bubble sits above its
        // point. The null point is filled in later by the focus listener.
        popView = getLayoutInflater().inflate(R.layout.overlay_pop, null);
        mapView.addView(popView,
                new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        null, MapView.LayoutParams.BOTTOM_CENTER));
        popView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // 从栈中移除该Activity
        application.removeActivity(this);
        super.onDestroy();
    }

    /** 是否显示路线信息 */
    @Override
    protected boolean isRouteDisplayed() {
        // Returns false, because this screen shows pins and a bubble but no route.
        return false;
    }
}
