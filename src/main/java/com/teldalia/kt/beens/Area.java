package com.teldalia.kt.beens;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.teldalia.kt.utils.ToJson;

import java.util.List;

/**
 * One stored geofence (table lovearound_area). data holds its points as "lat,lon_lat,lon_".
 */
public class Area {

	private String id;
	private String data;
	private String name;
	private String shape;

	/**
	 * Only the id is set here; data, name and shape come through the setters.
	 */
	public Area(String id) {
		this.id = id;
	}

	/**
	 * The polygon's points; the three points given are set to its centre and its lower-left and
	 * upper-right corners. An empty list when no polygon is stored.
	 */
	public List<GeoPoint> getGeoPointList(GeoPoint center, GeoPoint leftBottom, GeoPoint rightTop) {
		return ToJson.toGeoPointList(data, center, leftBottom, rightTop);
	}

	/**
	 * The same points as the other getter, without setting a centre or corners.
	 */
	public List<GeoPoint> getGeoPointListForListLatlngList() {
		return ToJson.toGeoPointList(data);
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShape(String shape) {
		this.shape = shape;
	}
}
