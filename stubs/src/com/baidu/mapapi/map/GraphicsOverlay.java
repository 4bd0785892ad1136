// Stand-in for the map SDK's GraphicsOverlay: draws its circles and polygons on the MapView.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay extends Overlay {

    private final List<Graphic> graphics = new ArrayList<Graphic>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicsOverlay(MapView mapView) {
    }

    public void setData(Graphic graphic) {
        graphics.add(graphic);
    }

    public void removeAll() {
        graphics.clear();
    }

    @Override
    void draw(Canvas canvas, MapView mapView) {
        for (Graphic g : graphics) {
            Path path = new Path();
            Geometry geo = g.geometry;
            if (geo.center != null) {
                Point c = mapView.getProjection().toPixels(geo.center, null);
                float r = (float) (geo.radius / 111320.0 * MapView.pixelsPerDegree(mapView.getZoomLevel()));
                path.addCircle(c.x, c.y, Math.max(r, 2), Path.Direction.CW);
            } else if (geo.polygon != null && geo.polygon.length > 0) {
                for (int i = 0; i < geo.polygon.length; i++) {
                    Point p = mapView.getProjection().toPixels(geo.polygon[i], null);
                    if (i == 0) {
                        path.moveTo(p.x, p.y);
                    } else {
                        path.lineTo(p.x, p.y);
                    }
                }
                path.close();
            }
            Symbol s = g.symbol;
            if (s.surface != null) {
                paint.setColor(s.surface.toArgb());
                paint.setStyle(s.status == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setStrokeWidth(s.lineWidth);
                canvas.drawPath(path, paint);
            }
            if (s.stroke != null) {
                paint.setColor(s.stroke.color.toArgb());
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(s.stroke.width);
                canvas.drawPath(path, paint);
            }
        }
    }
}
