// Stand-in for the map SDK's PoiOverlay: shows the points of interest of a search; the search
// stand-in finds none, so it holds none until some are added.
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;

import com.baidu.mapapi.search.MKPoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay extends Overlay {

    private final List<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

    public PoiOverlay(Activity activity, MapView mapView) {
    }

    public MKPoiInfo getPoi(int index) {
        return pois.get(index);
    }

    protected boolean onTap(int index) {
        return false;
    }

    @Override
    void draw(Canvas canvas, MapView mapView) {
    }
}
