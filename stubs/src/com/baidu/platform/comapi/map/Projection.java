// Stand-in for the map SDK's Projection: turns screen pixels of a MapView into GeoPoints and back.
package com.baidu.platform.comapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface Projection {

    GeoPoint fromPixels(int x, int y);

    Point toPixels(GeoPoint point, Point out);
}
