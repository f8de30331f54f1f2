/*
 * Collects map points in insertion order and merges titles that fall on exactly the same
 * microdegree position, so each position appears once in the list.
 */
package cn.fendalor.bizapp.base.map;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图上要标出的点，按加入的顺序。同一个点再次加入时，名称并入已有的点。
 */
public class Coordinates implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<Coordinate> coordinates = new ArrayList<Coordinate>();

	public void addCoordinate(int latitudeE6, int longitudeE6, String title) {
		Coordinate found = null;
		// Scans every point, so each add costs O(n). Positions must match exactly: 31230416 and
		// 31230417 stay separate points.
		for (Coordinate coordinate : coordinates) {
			if (coordinate.getLatitudeE6() == latitudeE6 && coordinate.getLongitudeE6() == longitudeE6) {
				found = coordinate;
			}
		}
		if (found == null) {
			found = new Coordinate(latitudeE6, longitudeE6);
			coordinates.add(found);
		}
		// A duplicate title at the same point is added again, not skipped.
		found.getTitles().add(title);
	}

	public List<Coordinate> getCoordinates() {
		return coordinates;
	}
}
