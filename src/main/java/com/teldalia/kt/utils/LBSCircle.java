/*
 * Green map circle of radius 200 with a green stroke and a pure green fill. The base constructor
 * calls init(), so these are set before drawCircle().
 */
package com.teldalia.kt.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class LBSCircle extends DrawCircleOnMap {
	public static final int SCOPE_DISTANCE = 200;
	public LBSCircle(GeoPoint geoPoint) {
		super(geoPoint);
	}

	@Override
	public void init() {
		current_stroke_color = 0xFF00FF00;
		// set the radius
		ration = SCOPE_DISTANCE;
		circleColor.red = 0;
		circleColor.green = 255;
		circleColor.blue = 0;
	}

}
