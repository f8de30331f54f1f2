/*
 * Overlay item that keeps several names for one map point and hands them out in turn through
 * getTitle.
 */
package cn.fendalor.bizapp.base.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义地图覆盖物
 * 增加多个名称
 *
 */
public class CustomOverlayItem extends OverlayItem {
	private List<String> titles = new ArrayList<String>();
	private int index;

	public CustomOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}

	public void addTitle(String title) {
		titles.add(title);
	}

	/** 每次调用依次返回下一个名称，循环轮换 */
	@Override
	public String getTitle() {
		// Each call returns the current name and then moves index on, wrapping to 0 after the last
		// name; with names A and B, calls return A, B, A. If the list is empty, get throws
		// IndexOutOfBoundsException.
		String title = titles.get(index);
		if (index < titles.size() - 1) {
			index++;
		} else {
			index = 0;
		}
		return title;
	}

	public List<String> getTitles() {
		return titles;
	}

	public void setTitles(List<String> titles) {
		this.titles = titles;
	}
}
