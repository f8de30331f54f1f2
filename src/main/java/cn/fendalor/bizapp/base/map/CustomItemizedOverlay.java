/*
 * A Google Maps overlay backed by a plain list. addOverlay appends an item and calls populate,
 * which makes the overlay read size and createItem again.
 */
package cn.fendalor.bizapp.base.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上的一组标记，每个标记以底边中点对准它的位置。
 */
public class CustomItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> items = new ArrayList<OverlayItem>();

	public CustomItemizedOverlay(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
	}

	public void addOverlay(OverlayItem item) {
		items.add(item);
		// Called after every add, so adding n items repopulates the overlay n times.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}
}
