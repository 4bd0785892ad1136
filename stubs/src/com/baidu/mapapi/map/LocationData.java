// Stand-in for the map SDK's LocationData: the user's own position and heading.
package com.baidu.mapapi.map;

public class LocationData {

    public double latitude;
    public double longitude;
    public float direction;
}
