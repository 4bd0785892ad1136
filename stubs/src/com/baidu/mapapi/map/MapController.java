// Stand-in for the map SDK's MapController: moves and zooms its MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint center) {
        mapView.setCenter(center);
    }

    public void animateTo(GeoPoint center) {
        // Jumps at once; the real one animates.
        mapView.setCenter(center);
    }

    public void setZoom(float zoom) {
        mapView.setZoom(zoom);
    }

    public void zoomIn() {
        mapView.setZoom(mapView.getZoomLevel() + 1);
    }

    public void zoomOut() {
        mapView.setZoom(mapView.getZoomLevel() - 1);
    }
}
