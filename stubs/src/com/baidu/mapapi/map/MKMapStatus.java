// Stand-in for the map SDK's map status: the zoom level a MapView shows.
package com.baidu.mapapi.map;

public class MKMapStatus {

    public float zoom;
}
