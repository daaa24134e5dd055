package com.privodex.util;

import android.graphics.Color;

import org.xml.sax.Attributes;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for values read from asset XML.
 */
public class ParseUtil {

    /**
     * Every attribute by its local name (the qualified name when there is none).
     */
    public static Map<String, String> getAttributeMap(Attributes attributes) {
        Map<String, String> attributeMap = new HashMap<>();
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.getLocalName(i);
            if (name == null || name.isEmpty()) {
                name = attributes.getQName(i);
            }
            attributeMap.put(name, attributes.getValue(i));
        }
        return attributeMap;
    }

    /**
     * "#RRGGBB" or "#AARRGGBB" (a leading '#' may be left out). Throws IllegalArgumentException
     * on any other text.
     */
    public static int getColor(String color) {
        String text = color.trim();
        return Color.parseColor(text.startsWith("#") ? text : "#" + text);
    }
}
