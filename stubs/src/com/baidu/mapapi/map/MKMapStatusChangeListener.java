// Stand-in for the map SDK's listener of map status changes (centre, zoom).
package com.baidu.mapapi.map;

public interface MKMapStatusChangeListener {

    void onMapStatusChange(MKMapStatus status);
}
