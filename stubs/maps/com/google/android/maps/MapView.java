/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no package registry
 * serves: only the members this app calls, drawing a plain background with no map tiles.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A view of the map around its centre at a zoom level (Web Mercator, 256 * 2^zoom pixels round
 * the world). It draws its overlays and places child views at their points.
 */
public class MapView extends ViewGroup {

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = 81;
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 10;
	private int[] pendingSpan;
	private boolean satellite, traffic, streetView;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setSatellite(boolean on) {
		satellite = on;
	}

	public void setTraffic(boolean on) {
		traffic = on;
	}

	public void setStreetView(boolean on) {
		streetView = on;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	void setCenter(GeoPoint point) {
		center = point;
		requestLayout();
		invalidate();
	}

	int setZoom(int level) {
		zoom = Math.max(1, Math.min(21, level));
		requestLayout();
		invalidate();
		return zoom;
	}

	void zoomToSpan(int latSpanE6, int lonSpanE6) {
		pendingSpan = new int[] { latSpanE6, lonSpanE6 };
		if (getWidth() > 0 && getHeight() > 0) {
			applySpan();
		}
	}

	private void applySpan() {
		int level = 21;
		while (level > 1 && (span(level, pendingSpan[1]) > getWidth() || span(level, pendingSpan[0]) > getHeight())) {
			level--;
		}
		pendingSpan = null;
		setZoom(level);
	}

	private static double span(int level, int spanE6) {
		return 256 * Math.pow(2, level) * Math.abs(spanE6) / 360e6;
	}

	public Projection getProjection() {
		final double scale = 256 * Math.pow(2, zoom);
		final double cx = worldX(center, scale), cy = worldY(center, scale);
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				out.set((int) Math.round(worldX(in, scale) - cx + getWidth() / 2),
						(int) Math.round(worldY(in, scale) - cy + getHeight() / 2));
				return out;
			}

			public GeoPoint fromPixels(int x, int y) {
				double wx = cx + x - getWidth() / 2, wy = cy + y - getHeight() / 2;
				double lon = wx / scale * 360 - 180;
				double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / scale))));
				return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
			}
		};
	}

	private static double worldX(GeoPoint p, double scale) {
		return (p.getLongitudeE6() / 1e6 + 180) / 360 * scale;
	}

	private static double worldY(GeoPoint p, double scale) {
		double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1e6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingSpan != null) {
			applySpan();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
		long when = getDrawingTime();
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true, when);
			overlay.draw(canvas, this, false, when);
		}
	}

	/** A tap goes to the overlays, the top one first, until one takes it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint point = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(point, this)) {
					break;
				}
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (lp.point != null) {
				getProjection().toPixels(lp.point, p);
			} else {
				p.set(lp.x, lp.y);
			}
			int left = lp.alignment == LayoutParams.BOTTOM_CENTER ? p.x - w / 2 : p.x;
			int top = lp.alignment == LayoutParams.BOTTOM_CENTER ? p.y - h : p.y;
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, 0);
	}
}
