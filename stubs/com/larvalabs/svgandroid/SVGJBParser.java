/*
 * Stand-in for the vendored svg-android fork's SVGJBParser (not served): reads an SVG document and
 * returns the outline of its <path d="..."> elements as one android.graphics.Path.
 */
package com.larvalabs.svgandroid;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;

public class SVGJBParser {

    public static Path getPathFromInputStream(InputStream inputStream) throws Exception {
        Path result = new Path();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "path".equals(parser.getName())) {
                    String data = parser.getAttributeValue(null, "d");
                    if (data != null) {
                        Path path = new Path();
                        PathParser.PathDataNode.nodesToPath(readPathData(data), path);
                        result.addPath(path);
                    }
                }
            }
        } finally {
            inputStream.close();
        }
        return result;
    }

    /**
     * Reads the commands of a path's d attribute; SVGParser builds its smart paths from the same
     * reading.
     */
    static PathParser.PathDataNode[] readPathData(String data) {
        return PathParser.createNodesFromPathData(data);
    }
}
