// Stand-in for the map SDK's MapView (no map renderer is rebuilt): a View that draws a plain
// background with a grid and, over it, the overlays the code adds, each at the place that its
// Projection (a plain equirectangular one, 256 * 2^zoom pixels round the world) gives. Taps go
// to the overlays; centre and zoom changes are told to the status listeners.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    public static final float MIN_ZOOM = 3;
    public static final float MAX_ZOOM = 19;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final List<MKMapStatusChangeListener> listeners = new ArrayList<MKMapStatusChangeListener>();
    private final MapController controller = new MapController(this);
    private final Paint paint = new Paint();
    private GeoPoint center = new GeoPoint(39915000, 116404000);
    private float zoom = 12;

    private final Projection projection = new Projection() {
        @Override
        public GeoPoint fromPixels(int x, int y) {
            double ppd = pixelsPerDegree(zoom);
            return new GeoPoint((int) (center.getLatitudeE6() - (y - getHeight() / 2.0) / ppd * 1e6),
                    (int) (center.getLongitudeE6() + (x - getWidth() / 2.0) / ppd * 1e6));
        }

        @Override
        public Point toPixels(GeoPoint point, Point out) {
            double ppd = pixelsPerDegree(zoom);
            Point p = out != null ? out : new Point();
            p.x = (int) Math.round(getWidth() / 2.0 + (point.getLongitudeE6() - center.getLongitudeE6()) / 1e6 * ppd);
            p.y = (int) Math.round(getHeight() / 2.0 - (point.getLatitudeE6() - center.getLatitudeE6()) / 1e6 * ppd);
            return p;
        }
    };

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Equal scale for latitude and longitude, unlike the real map's Mercator projection, so
     * north-south spans draw shorter away from the equator.
     */
    static double pixelsPerDegree(float zoom) {
        return 256 * Math.pow(2, zoom) / 360.0;
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    public GeoPoint getMapCenter() {
        return new GeoPoint(center.getLatitudeE6(), center.getLongitudeE6());
    }

    public float getZoomLevel() {
        return zoom;
    }

    /** the highest zoom at which the box from leftBottom to rightTop fits width x height */
    public float getZoomToBound(GeoPoint leftBottom, GeoPoint rightTop, int width, int height) {
        double lat = Math.abs(rightTop.getLatitudeE6() - leftBottom.getLatitudeE6()) / 1e6;
        double lon = Math.abs(rightTop.getLongitudeE6() - leftBottom.getLongitudeE6()) / 1e6;
        float z = MAX_ZOOM;
        while (z > MIN_ZOOM && (lat * pixelsPerDegree(z) > height || lon * pixelsPerDegree(z) > width)) {
            z--;
        }
        return z;
    }

    public void regMapStatusChangeListener(MKMapStatusChangeListener listener) {
        listeners.add(listener);
    }

    void setCenter(GeoPoint point) {
        center = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
        changed();
    }

    void setZoom(float level) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        changed();
    }

    private void changed() {
        MKMapStatus status = new MKMapStatus();
        status.zoom = zoom;
        for (MKMapStatusChangeListener l : new ArrayList<MKMapStatusChangeListener>(listeners)) {
            l.onMapStatusChange(status);
        }
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Empty here; the real MapView resumes and pauses its map engine.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
        overlays.clear();
        listeners.clear();
    }

    public void onSaveInstanceState(Bundle state) {
        state.putInt("map_lat", center.getLatitudeE6());
        state.putInt("map_lon", center.getLongitudeE6());
        state.putFloat("map_zoom", zoom);
    }

    public void onRestoreInstanceState(Bundle state) {
        if (state != null && state.containsKey("map_lat")) {
            center = new GeoPoint(state.getInt("map_lat"), state.getInt("map_lon"));
            zoom = state.getFloat("map_zoom");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
        paint.setColor(Color.rgb(0xC8, 0xD4, 0xC0));
        paint.setStrokeWidth(1);
        for (int x = 0; x < getWidth(); x += 64) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (int y = 0; y < getHeight(); y += 64) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        for (Overlay o : new ArrayList<Overlay>(overlays)) {
            o.draw(canvas, this);
        }
    }

    /**
     * Only taps are handled; drags and pinches do not pan or zoom as on the real MapView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            GeoPoint point = projection.fromPixels(x, y);
            for (int i = overlays.size() - 1; i >= 0; i--) {
                if (overlays.get(i).tap(x, y, point, this)) {
                    break;
                }
            }
        }
        return true;
    }
}
