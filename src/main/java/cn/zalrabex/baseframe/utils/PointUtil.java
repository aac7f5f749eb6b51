package cn.zalrabex.baseframe.utils;

import android.graphics.Point;

/**
 * Point geometry in view coordinates (y grows downwards).
 */
public class PointUtil {

    /**
     * The point p turned about center by degrees, clockwise on screen as Matrix.postRotate turns,
     * rounded to whole pixels.
     */
    public static Point rotate(Point center, Point p, float degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        int dx = p.x - center.x;
        int dy = p.y - center.y;
        int x = (int) Math.round(center.x + dx * cos - dy * sin);
        int y = (int) Math.round(center.y + dx * sin + dy * cos);
        return new Point(x, y);
    }
}
