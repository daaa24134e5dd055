/*
 * Stand-in for the vendored svg-android fork's SVGParser (not served): reads the viewBox of an
 * <svg> element and turns one shape element (path, polygon, rect or circle) into an SVGSmartPath.
 * Path data is read the same way SVGJBParser reads it.
 */
package com.larvalabs.svgandroid;

import android.content.Context;
import android.graphics.RectF;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SVGParser {

    private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

    /**
     * The viewBox attribute ("min-x min-y width height") as a rect; without one, the width and
     * height attributes from the origin; null when neither is given.
     */
    public static RectF getViewBox(Element svgElement) {
        float[] box = numbers(svgElement.getAttribute("viewBox"));
        if (box.length >= 4) {
            return new RectF(box[0], box[1], box[0] + box[2], box[1] + box[3]);
        }
        float[] width = numbers(svgElement.getAttribute("width"));
        float[] height = numbers(svgElement.getAttribute("height"));
        if (width.length > 0 && height.length > 0) {
            return new RectF(0, 0, width[0], height[0]);
        }
        return null;
    }

    /**
     * The outline of one element: a path's d data, a closed polygon through its points, a rect's
     * four corners, or a circle as four quarter arcs. Other tags give an empty path.
     */
    public static SVGSmartPath makeSVGSmartPath(Context context, Element element, String tag) {
        if ("path".equals(tag)) {
            return SVGSmartPath.fromPathData(SVGJBParser.readPathData(element.getAttribute("d")));
        }

        SVGSmartPath path = new SVGSmartPath();

        if ("polygon".equals(tag)) {
            float[] points = numbers(element.getAttribute("points"));
            for (int i = 0; i + 1 < points.length; i += 2) {
                path.add(i == 0 ? 'M' : 'L', points[i], points[i + 1]);
            }
            path.add('Z');
        } else if ("rect".equals(tag)) {
            float x = number(element, "x");
            float y = number(element, "y");
            float width = number(element, "width");
            float height = number(element, "height");
            path.add('M', x, y);
            path.add('L', x + width, y);
            path.add('L', x + width, y + height);
            path.add('L', x, y + height);
            path.add('Z');
        } else if ("circle".equals(tag)) {
            float cx = number(element, "cx");
            float cy = number(element, "cy");
            float r = number(element, "r");
            path.add('M', cx + r, cy);
            path.add('A', r, r, 0, 0, 1, cx, cy + r);
            path.add('A', r, r, 0, 0, 1, cx - r, cy);
            path.add('A', r, r, 0, 0, 1, cx, cy - r);
            path.add('A', r, r, 0, 0, 1, cx + r, cy);
            path.add('Z');
        }

        return path;
    }

    /** The first number of an attribute, 0 when it is absent. */
    private static float number(Element element, String name) {
        float[] values = numbers(element.getAttribute(name));
        return values.length > 0 ? values[0] : 0;
    }

    private static float[] numbers(String text) {
        ArrayList<Float> list = new ArrayList<>();
        Matcher matcher = NUMBER.matcher(text);
        while (matcher.find()) {
            list.add(Float.parseFloat(matcher.group()));
        }
        float[] values = new float[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i);
        }
        return values;
    }
}
