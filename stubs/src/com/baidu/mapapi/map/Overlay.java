// Stand-in for the map SDK's Overlay: something a MapView draws over its plain background.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class Overlay {

    abstract void draw(Canvas canvas, MapView mapView);

    /** a tap at x, y, which is at point on the map; true when the overlay took it */
    boolean tap(int x, int y, GeoPoint point, MapView mapView) {
        return false;
    }
}
