// Stand-in for the map SDK's MyLocationOverlay: draws the user's own position as a dot (or the
// marker it is given).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {

    public enum LocationMode {
        NORMAL, FOLLOWING, COMPASS
    }

    private LocationData data;
    private Drawable marker;
    private LocationMode mode = LocationMode.NORMAL;
    private boolean compass;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyLocationOverlay(MapView mapView) {
    }

    public void setData(LocationData data) {
        this.data = data;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }

    public void setLocationMode(LocationMode mode) {
        // FOLLOWING is kept but never moves the map; the real overlay keeps the map centred on the
        // user.
        this.mode = mode;
    }

    public void enableCompass() {
        compass = true;
    }

    @Override
    void draw(Canvas canvas, MapView mapView) {
        if (data == null) {
            return;
        }
        Point p = mapView.getProjection().toPixels(new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6)), null);
        if (marker != null) {
            marker.setBounds(p.x - 16, p.y - 16, p.x + 16, p.y + 16);
            marker.draw(canvas);
            return;
        }
        paint.setColor(Color.rgb(0x20, 0x60, 0xE0));
        canvas.drawCircle(p.x, p.y, 10, paint);
        if (compass || mode == LocationMode.COMPASS) {
            paint.setStrokeWidth(3);
            double a = Math.toRadians(data.direction);
            canvas.drawLine(p.x, p.y, (float) (p.x + 24 * Math.sin(a)), (float) (p.y - 24 * Math.cos(a)), paint);
        }
    }
}
