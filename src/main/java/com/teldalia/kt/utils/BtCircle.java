/*
 * Extends DrawCircleOnMap by banding the inherited meter distance into three levels. init
 * recomputes that level and sets the inherited stroke color, fill color and ration value for it.
 */
package com.teldalia.kt.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 圆
 */
public class BtCircle extends DrawCircleOnMap {
	public static final int BT_LEVEL_1 = 1;
	public static final int BT_LEVEL_2 = 2;
	public static final int BT_LEVEL_3 = 3;
	
	/**
	 * Maps at most 5 to 1, 6–15 to 2 and above 15 to 3, so every int gets a level; for example, 10
	 * gives 2.
	 */
	public int converse(int meter){
		int level = 0;
		if(meter <= 5)
			level = BT_LEVEL_1;
		else if(meter > 5 && meter <= 15)
			level = BT_LEVEL_2;
		else if(meter > 15)
			level = BT_LEVEL_3;
		
		return level;
	}
	
	int current_level = 1;
	public BtCircle(GeoPoint center_position,int radius) {
		super(center_position,radius);
	}
	
	@Override
	public void init(){
		current_level = converse(meter);
		// Level 1 uses green; level 2 uses a yellow stroke and orange fill; level 3 uses red.
		// ration is set to 5, 15 or 30 per level.
		switch(current_level){
			case 1:
				current_stroke_color=0xff00ff00;
				circleColor.red=0;
				circleColor.green=255;
				circleColor.blue=0;
				ration = 5;
				break;
			case 2:
				current_stroke_color=0xffffff00;
				circleColor.red=255;
				circleColor.green=127;
				circleColor.blue=0;
				ration = 15;
				break;
			case 3:
				current_stroke_color=0xffff0000;
				circleColor.red=255;
				circleColor.green=0;
				circleColor.blue=0;	
				ration = 30;
				break;
			default:
				break;
		}
	}
}
