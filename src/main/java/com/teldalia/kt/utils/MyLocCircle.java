/*
 * Map circle of radius 80 with a red stroke and a reddish fill (200, 50, 50), set in init() for
 * the base drawCircle().
 */
package com.teldalia.kt.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocCircle extends DrawCircleOnMap {
	public static final int SCOPE_DISTANCE = 80;
	public MyLocCircle(GeoPoint geoPoint) {
		super(geoPoint);
	}

	@Override
	public void init() {
		current_stroke_color = 0xFFFF0000;
		ration = SCOPE_DISTANCE;
		circleColor.red = 200;
		circleColor.green = 50;
		circleColor.blue = 50;
	}

}
