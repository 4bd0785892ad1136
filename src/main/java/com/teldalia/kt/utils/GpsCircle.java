/*
 * Blue map circle of radius 30: init() sets a blue stroke and a pure blue fill, which the base
 * drawCircle() then uses.
 */
package com.teldalia.kt.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class GpsCircle extends DrawCircleOnMap {
	public static final int SCOPE_DISTANCE = 30;
	
	public GpsCircle(GeoPoint geoPoint) {
		super(geoPoint);
	}

	@Override
	public void init() {
		current_stroke_color = 0xFF0000FF;
		ration = SCOPE_DISTANCE;
		circleColor.red = 0;
		circleColor.green = 0;
		circleColor.blue = 255;
	}

}
