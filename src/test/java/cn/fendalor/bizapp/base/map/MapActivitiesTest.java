/*
 * Tests the coupon map and direction screens built on a MapView. tap turns a geographic point into
 * screen pixels, shifts it vertically and offers the result to each overlay in turn, as a touch
 * would. bubble reads the popup title from the map's first child, which these tests treat as the
 * popup. Positions go in as microdegrees for GeoPoint and Coordinates, and as degrees for the
 * DirectionActivity extras.
 */
package cn.fendalor.bizapp.base.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.fendalor.bizapp.ServerTest;
import cn.fendalor.bizapp.xhbfp.R;

@RunWith(RobolectricTestRunner.class)
public class MapActivitiesTest extends ServerTest {

	/** A tap a few pixels above the point, on its pin, as a touch would reach the overlays. */
	private static boolean tap(MapView map, GeoPoint at, int dy) {
		Point p = map.getProjection().toPixels(at, new Point());
		// A negative dy moves the tap up onto the pin; a dy of 100 pixels below the point misses
		// every pin.
		GeoPoint touched = map.getProjection().fromPixels(p.x, p.y + dy);
		for (Overlay overlay : map.getOverlays()) {
			// Stops at the first overlay that takes the tap, so later overlays never see it.
			if (overlay.onTap(touched, map)) {
				return true;
			}
		}
		return false;
	}

	private static String bubble(View pop) {
		return ((TextView) pop.findViewById(R.id.map_bubbleTitle)).getText().toString();
	}

	@Test
	public void couponMapPinsEachPlaceOnceAndItsBubbleCyclesItsTitles() throws Exception {
		Coordinates coordinates = new Coordinates();
		// Two entries share one position; the test expects a single pin there whose bubble
		// alternates between their titles on repeated taps.
		coordinates.addCoordinate(31230000, 121470000, "外滩店");
		coordinates.addCoordinate(31230000, 121470000, "外滩二店");
		coordinates.addCoordinate(31250000, 121500000, "陆家嘴店");
		CouponMapActivity activity = Robolectric.buildActivity(CouponMapActivity.class,
				new Intent().putExtra("coordinates", coordinates)).setup().get();
		// A condition that is always true just runs the main looper once, so work the map posted
		// during setup is done.
		waitFor(() -> true);
		MapView map = (MapView) activity.findViewById(R.id.mapView);
		View pop = map.getChildAt(0);
		GeoPoint bund = new GeoPoint(31230000, 121470000);

		assertTrue(tap(map, bund, -5));
		assertEquals(View.VISIBLE, pop.getVisibility());
		assertEquals("外滩店", bubble(pop));
		assertTrue(tap(map, bund, -5));
		assertEquals("外滩二店", bubble(pop));
		assertTrue(tap(map, new GeoPoint(31250000, 121500000), -5));
		assertEquals("陆家嘴店", bubble(pop));

		// A tap far below every pin is handled by no overlay and hides the popup.
		assertFalse(tap(map, bund, 100));
		assertEquals(View.GONE, pop.getVisibility());
	}

	@Test
	public void directionShowsThePointElseMyLocation() throws Exception {
		DirectionActivity direction = Robolectric.buildActivity(DirectionActivity.class, new Intent()
				.putExtra("latitude", 31.23).putExtra("longitude", 121.47).putExtra("locationName", "外滩店")).setup().get();
		MapView map = (MapView) direction.findViewById(R.id.mapView);
		// The map is drawn once onto an offscreen 320x470 canvas before the popup is checked.
		map.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
		assertEquals(View.VISIBLE, map.getChildAt(0).getVisibility());
		assertEquals("外滩店", bubble(map.getChildAt(0)));

		// Gives the device a GPS fix before the second screen, so it has a position of its own to
		// show when the name is not found.
		locateDeviceAt(31.2, 121.4);

		direction = Robolectric.buildActivity(DirectionActivity.class,
				new Intent().putExtra("locationName", "不存在的地方")).setup().get();
		// With no coordinates and a name that cannot be found, the screen shows a toast naming it.
		assertEquals("未找到该地址: 不存在的地方", ShadowToast.getTextOfLatestToast());
		map = (MapView) direction.findViewById(R.id.mapView);
		map.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
		assertEquals("我的位置", bubble(map.getChildAt(0)));
	}
}
