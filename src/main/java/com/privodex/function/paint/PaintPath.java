package com.privodex.function.paint;

import android.graphics.Path;
import android.graphics.PointF;

import com.privodex.ag.geometry.AGSizeF;

import java.util.ArrayList;
import java.util.List;

/**
 * One stroke: points in fractions of the image (0..1, as PaintCanvas reports touches), its width
 * as a ratio of the standard line width, and the preset it paints with.
 */
public class PaintPath {

    public float lineWidthRatio = 1.0f;

    public PaintPreset paint;

    private List<PointF> points = new ArrayList<>();

    public PaintPath(PaintPreset paint, float lineWidthRatio) {
        this.paint = paint;
        this.lineWidthRatio = lineWidthRatio;
    }

    public List<PointF> getPoints() {
        return points;
    }

    /**
     * The stroke at the given size, smoothed with quadratic curves through the midpoints of the
     * touch points. A single point gives a dot.
     */
    public Path bezierPathWithSize(AGSizeF size) {
        Path path = new Path();
        if (points.isEmpty()) return path;

        PointF first = points.get(0);
        path.moveTo(first.x * size.width, first.y * size.height);

        if (points.size() == 1) {
            path.lineTo(first.x * size.width, first.y * size.height);
            return path;
        }

        for (int i = 1; i < points.size(); i++) {
            PointF previous = points.get(i - 1);
            PointF current = points.get(i);
            float midX = (previous.x + current.x) / 2 * size.width;
            float midY = (previous.y + current.y) / 2 * size.height;
            path.quadTo(previous.x * size.width, previous.y * size.height, midX, midY);
        }

        PointF last = points.get(points.size() - 1);
        path.lineTo(last.x * size.width, last.y * size.height);
        return path;
    }
}
