/*
 * Value holder pairing a list of Baidu GeoPoint vertices with a shape string naming the kind of
 * figure they form; the list is stored by reference.
 */
package com.teldalia.kt.beens;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class Geometries {
	/** 几何图形的点 */
	private List<GeoPoint> geopoints;
	/** 几何图形的类型 */
	private String shape;

	public Geometries(List<GeoPoint> geopoints, String shape) {
		this.geopoints = geopoints;
		this.shape = shape;
	}

	public List<GeoPoint> getGeopoints() {
		return geopoints;
	}

	public void setGeopoints(List<GeoPoint> geopoints) {
		this.geopoints = geopoints;
	}

	public String getShape() {
		return shape;
	}

	public void setShape(String shape) {
		this.shape = shape;
	}

}
