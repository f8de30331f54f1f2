/*
 * One map point in microdegrees, together with every title placed at it. The point is fixed when
 * the object is built, while its titles can keep growing.
 */
package cn.fendalor.bizapp.base.map;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图上的一个点（微度），以及在该点的所有名称。
 */
public class Coordinate implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Degrees times one million, so 31.230416 degrees is stored as 31230416.
	 */
	private int latitudeE6;
	private int longitudeE6;
	/**
	 * Starts empty; Coordinates adds titles to it through getTitles.
	 */
	private List<String> titles = new ArrayList<String>();

	public Coordinate(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

	public List<String> getTitles() {
		return titles;
	}
}
