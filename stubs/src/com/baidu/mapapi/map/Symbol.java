// Stand-in for the map SDK's Symbol: the fill colour, and the outline, of a Graphic.
package com.baidu.mapapi.map;

public class Symbol {

    Color surface;
    int status;
    int lineWidth;
    Stroke stroke;

    public class Color {
        public int red;
        public int green;
        public int blue;
        public int alpha;

        public Color() {
        }

        public Color(int argb) {
            alpha = argb >>> 24;
            red = (argb >> 16) & 0xFF;
            green = (argb >> 8) & 0xFF;
            blue = argb & 0xFF;
        }

        int toArgb() {
            return android.graphics.Color.argb(alpha, red, green, blue);
        }
    }

    public class Stroke {
        final int width;
        final Color color;

        public Stroke(int width, Color color) {
            this.width = width;
            this.color = color;
        }
    }

    /** status 1 fills the shape, 0 draws its outline lineWidth wide */
    public void setSurface(Color color, int status, int lineWidth) {
        this.surface = color;
        this.status = status;
        this.lineWidth = lineWidth;
    }

    public void setSurface(Color color, int status, int lineWidth, Stroke stroke) {
        setSurface(color, status, lineWidth);
        this.stroke = stroke;
    }
}
