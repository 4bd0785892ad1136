// Stand-in for the map SDK's Geometry: a circle (centre and radius in metres) or a polygon.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {

    GeoPoint center;
    int radius;
    GeoPoint[] polygon;

    public void setCircle(GeoPoint center, int radius) {
        this.center = center;
        this.radius = radius;
        this.polygon = null;
    }

    public void setPolygon(GeoPoint[] points) {
        this.polygon = points;
        this.center = null;
    }
}
