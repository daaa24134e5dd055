package com.privodex.function.paint;

import java.util.HashMap;
import java.util.Map;

/**
 * What a paint stroke lays down: an image shader (IMAGE), the original picture back (ERASE) or
 * the plain paint colour (COLOR). Image strokes keep their bitmap under the option "image".
 */
public class PaintPreset {

    public enum PaintPresetType {
        PAINT_TYPE_COLOR,
        PAINT_TYPE_IMAGE,
        PAINT_TYPE_ERASE
    }

    public PaintPresetType type;

    private Map<String, Object> options = new HashMap<>();

    public Map<String, Object> getOptions() {
        return options;
    }
}
