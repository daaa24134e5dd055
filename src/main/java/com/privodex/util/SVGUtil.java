/*
 * Loads SVG files from the app's assets into SVGSmartPath shapes, decodes drawable resources by
 * name, and paints shapes into a white-filled bitmap. pathWithFileName parses the asset with DOM
 * and takes the viewBox from the first svg element. It then converts every path, polygon, rect and
 * circle element, grouped by tag in that order, and sets the shared viewBox on each result. The
 * public pathWithFrame overloads call removeRelativePoint and then flatten on each returned path
 * in place. The four-argument overload also calls fillInRect on each path when a frame is given.
 * sourceImageFromSVGSmartPath then paints such a list onto a bitmap the size of a frame.
 */
package com.privodex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.larvalabs.svgandroid.SVGParser;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SVGUtil {

    /**
     * Kinds of decoration source; only SVG yields paths in the four-argument pathWithFrame, every
     * other value gives null there.
     */
    public enum DecoItemType {

        SVG, PNG, GRAY_PNG, BMP, UNKNOWN;
    }

    /**
     * pathWithFileName catches its own I/O and parse errors and returns an empty list, so this
     * catch only sees other runtime failures; those make the method return null, as does a null
     * fileName.
     */
    public static ArrayList<SVGSmartPath> pathWithFrame(Context context, String fileName) {
        ArrayList<SVGSmartPath> paths = null;

        if (fileName != null) {
            try {
                ArrayList<SVGSmartPath> loadedPaths = pathWithFileName(context, fileName);

                for (int i = 0; i < loadedPaths.size(); i++) {
                    loadedPaths.get(i).removeRelativePoint();
                    loadedPaths.get(i).flatten();
                }

                paths = loadedPaths;

            } catch (Exception e) {
            }
        }

        return paths;
    }

    /**
     * Unlike the two-argument overload, exceptions thrown while processing paths propagate to the
     * caller here; a null frame only skips fillInRect.
     */
    public static ArrayList<SVGSmartPath> pathWithFrame(Context context, RectF frame, DecoItemType type, String fileName) {

        if (type == DecoItemType.SVG) {

            ArrayList<SVGSmartPath> paths = null;

            if (fileName != null) {

                paths = pathWithFileName(context, fileName);

                // pathWithFileName never returns null, so size() is safe; a failed parse simply
                // gives zero iterations and an empty list.
                for (int i = 0; i < paths.size(); i++) {

                    paths.get(i).removeRelativePoint();
                    paths.get(i).flatten();

                    if (frame != null) {
                        paths.get(i).fillInRect(frame);
                    }

                }

            }

            return paths;

        } else if (type == DecoItemType.PNG) {

        } else if (type == DecoItemType.GRAY_PNG) {

        }

        return null;
    }

    /**
     * getIdentifier resolves fileName as a drawable resource name at runtime and returns 0 when no
     * such resource exists; inScaled false keeps the decoded pixel size, with no density scaling.
     */
    public static Drawable sourceImage(Context context, String fileName) {

        Bitmap bitmap;

        int resourceId = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Same lookup and decode as sourceImage, but hands back the Bitmap itself instead of wrapping
     * it in a BitmapDrawable.
     */
    public static Bitmap sourceImageBitmap(Context context, String fileName, boolean isOptimizing) {

        Bitmap bitmap;

        int resourceId = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);

        return bitmap;
    }

    public static Drawable sourceImageFromSVGSmartPath(Context context, RectF frame, ArrayList<SVGSmartPath> paths) {

        Bitmap bitmap;

        // Frame size is truncated to whole pixels, so a 100.7 by 50.2 frame gives a 100 by 50
        // bitmap.
        int width = (int) frame.width();
        int height = (int) frame.height();

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < paths.size(); i++) {
            // Paths are drawn at their own coordinates with one white fill paint, so overlapping
            // shapes merge into a single white mask.
            canvas.drawPath(paths.get(i).createAndroidPath(), paint);
        }

        // Detaches the bitmap from the canvas once drawing is finished; the bitmap itself stays
        // valid for the drawable.
        canvas.setBitmap(null);

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * On IOException, ParserConfigurationException or SAXException the trace is printed and
     * whatever was collected so far is returned, which is an empty list when parsing itself
     * failed.
     */
    private static ArrayList<SVGSmartPath> pathWithFileName(Context context, String fileName) {

        ArrayList<SVGSmartPath> paths = new ArrayList<SVGSmartPath>();

        try {

            InputStream fileIs = context.getAssets().open(fileName);

            //XML분석
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            Document doc = builder.parse(fileIs);

            // normalize merges adjacent text nodes so that attribute and text reads see one node
            // per run.
            doc.getDocumentElement().normalize();

            //토큰수집 1.path, 2.polygon/rectangle/circle
            NodeList nodeList_0 = doc.getElementsByTagName("svg");
            NodeList nodeList_1 = doc.getElementsByTagName("path");
            NodeList nodeList_2 = doc.getElementsByTagName("polygon");

            NodeList nodeList_3 = doc.getElementsByTagName("rect");
            NodeList nodeList_4 = doc.getElementsByTagName("circle");

            //ViewBox
            RectF viewBox;
            // Only the first svg element supplies the viewBox, and it is applied to every shape,
            // including shapes inside nested svg elements.
            Element svgElement_0 = (Element) nodeList_0.item(0);
            viewBox = SVGParser.getViewBox(svgElement_0);

            //SVGSmartPath 변환
            for (int i = 0; i < nodeList_1.getLength(); i++) {
                Element element_1 = (Element) nodeList_1.item(i);
                paths.add(SVGParser.makeSVGSmartPath(context, element_1, "path"));
            }

            for (int i = 0; i < nodeList_2.getLength(); i++) {
                Element element_2 = (Element) nodeList_2.item(i);
                paths.add(SVGParser.makeSVGSmartPath(context, element_2, "polygon"));
            }

            for (int i = 0; i < nodeList_3.getLength(); i++) {
                Element element_3 = (Element) nodeList_3.item(i);
                paths.add(SVGParser.makeSVGSmartPath(context, element_3, "rect"));
            }

            for (int i = 0; i < nodeList_4.getLength(); i++) {
                Element element_4 = (Element) nodeList_4.item(i);
                paths.add(SVGParser.makeSVGSmartPath(context, element_4, "circle"));
            }

            //설정
            for (int i = 0; i < paths.size(); i++) {
                paths.get(i).setViewBox(viewBox);
            }

        } catch (IOException e) {

            e.printStackTrace();

        } catch (ParserConfigurationException e) {

            e.printStackTrace();

        } catch (SAXException e) {

            e.printStackTrace();
        }

        return paths;
    }
}
