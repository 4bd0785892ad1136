// Stand-in for the map SDK's ItemizedOverlay: draws its items' markers at their points and
// reports taps on an item (onTap(int)) or elsewhere on the map (onTap(GeoPoint, MapView)).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable defaultMarker;
    private final List<OverlayItem> items = new ArrayList<OverlayItem>();

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this.defaultMarker = defaultMarker;
    }

    public void addItem(OverlayItem item) {
        items.add(item);
    }

    public void addItem(List<OverlayItem> list) {
        items.addAll(list);
    }

    public void removeItem(OverlayItem item) {
        items.remove(item);
    }

    public void updateItem(OverlayItem item) {
        // items are kept by reference: a changed marker shows on the next draw
    }

    public void removeAll() {
        items.clear();
    }

    protected boolean onTap(int index) {
        return false;
    }

    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }

    private Rect bounds(OverlayItem item, MapView mapView) {
        Drawable marker = item.marker != null ? item.marker : defaultMarker;
        if (marker == null) {
            return null;
        }
        Point p = mapView.getProjection().toPixels(item.point, null);
        int w = Math.max(marker.getIntrinsicWidth(), 1);
        int h = Math.max(marker.getIntrinsicHeight(), 1);
        return new Rect(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
    }

    @Override
    void draw(Canvas canvas, MapView mapView) {
        for (OverlayItem item : items) {
            Rect r = bounds(item, mapView);
            if (r != null) {
                Drawable marker = item.marker != null ? item.marker : defaultMarker;
                marker.setBounds(r);
                marker.draw(canvas);
            }
        }
    }

    @Override
    boolean tap(int x, int y, GeoPoint point, MapView mapView) {
        for (int i = items.size() - 1; i >= 0; i--) {
            Rect r = bounds(items.get(i), mapView);
            if (r != null && r.contains(x, y)) {
                return onTap(i);
            }
        }
        return onTap(point, mapView);
    }
}
