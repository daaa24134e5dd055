package com.privodex.rookie.filter;

import java.util.HashMap;

/**
 * One filter of a theme: its names and, per function type, the value (and for texture functions
 * the texture asset name and opacity) it gives that function.
 */
public class FilterObject {

    private final String filterTitle;

    private final HashMap<String, Float> values = new HashMap<>();
    private final HashMap<String, String> textureNames = new HashMap<>();

    public FilterObject(String filterName, String filterTitle) {
        this.filterTitle = filterTitle != null ? filterTitle : filterName;
    }

    /**
     * The name shown in the lists.
     */
    public String getFilterTitle() {
        return filterTitle;
    }

    public void putValue(String functionType, float value) {
        values.put(functionType.toLowerCase(), value);
    }

    public void putTexture(String functionType, String textureName, float opacity) {
        textureNames.put(functionType.toLowerCase(), textureName);
        values.put(functionType.toLowerCase(), opacity);
    }

    public float getValue(String functionType, float defaultValue) {
        Float value = values.get(functionType.toLowerCase());
        return value != null ? value : defaultValue;
    }

    public String getTextureName(String functionType) {
        return textureNames.get(functionType.toLowerCase());
    }
}
