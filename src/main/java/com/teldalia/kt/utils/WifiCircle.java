/*
 * A DrawCircleOnMap subclass, centered on a given GeoPoint, whose init override sets an opaque red
 * outline and fill with ration 20.
 */
package com.teldalia.kt.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 画一个Wifi半径的圆.
 */
public class WifiCircle extends DrawCircleOnMap {
    public WifiCircle(GeoPoint geoPoint){
        super(geoPoint);
    }
    
    @Override
    public void init(){
        // 圆的边框颜色值
        current_stroke_color = 0xffff0000;
            
        ration = 20;
        circleColor.red = 255;
        circleColor.green = 0;
        circleColor.blue = 0;
        
    }
}
