package com.privodex.rookie.util.old;

import android.content.Context;

import com.privodex.lang.Log;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the legacy editor's asset XMLs (xml/legacy/*.xml). Every element with attributes becomes
 * one row (its tag under "element", its attributes, and the index of the row of its enclosing
 * element under "parent"); the rows of each file are kept under the file's key for the editor's
 * models to read.
 */
public class XmlParser {

    private static final String TAG = "XmlParser";

    public static final String FILTER = "filter";
    public static final String ENGINE_DATA = "engine_data";
    public static final String TEXTURE = "texture";
    public static final String STICKER = "sticker";
    public static final String SHAPE = "shape";

    private static final HashMap<String, List<Map<String, String>>> sharedRows = new HashMap<>();

    public static List<Map<String, String>> getRows(String key) {
        synchronized (sharedRows) {
            List<Map<String, String>> rows = sharedRows.get(key);
            return (rows != null) ? rows : new ArrayList<Map<String, String>>();
        }
    }

    public void parseFilterXML(Context context) {
        parse(context, FILTER);
    }

    public void parseEngineDataXML(Context context) {
        parse(context, ENGINE_DATA);
    }

    public void parseTextureXML(Context context) {
        parse(context, TEXTURE);
    }

    public void parseStickerXML(Context context) {
        parse(context, STICKER);
    }

    public void parseShapeXML(Context context) {
        parse(context, SHAPE);
    }

    /**
     * A missing or broken file is logged and leaves that key empty; the other files are not
     * affected.
     */
    private void parse(Context context, String key) {

        final List<Map<String, String>> rows = new ArrayList<>();
        final ArrayList<Integer> openRows = new ArrayList<>();

        try (InputStream inputStream = context.getAssets().open("xml/legacy/" + key + ".xml")) {

            SAXParserFactory.newInstance().newSAXParser().parse(inputStream, new DefaultHandler() {

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {

                    int index = -1;

                    if (attributes.getLength() > 0) {
                        Map<String, String> row = new HashMap<>();
                        row.put("element", qName);
                        for (int i = 0; i < attributes.getLength(); i++) {
                            row.put(attributes.getQName(i), attributes.getValue(i));
                        }
                        // The nearest enclosing element that made a row.
                        for (int i = openRows.size() - 1; i >= 0; i--) {
                            if (openRows.get(i) >= 0) {
                                row.put("parent", String.valueOf(openRows.get(i)));
                                break;
                            }
                        }
                        index = rows.size();
                        rows.add(row);
                    }

                    openRows.add(index);
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    openRows.remove(openRows.size() - 1);
                }
            });

        } catch (Exception e) {
            Log.logInfo(TAG + " " + key + " not parsed: " + e);
        }

        synchronized (sharedRows) {
            sharedRows.put(key, rows);
        }
    }
}
