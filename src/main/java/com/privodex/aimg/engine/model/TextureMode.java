/*
 * Converts texture placement modes to and from integer codes 0–4 and names, for single values and
 * for lists or arrays. FILL (code 0, "Fill") is the fallback for any unrecognised code or name.
 */
package com.privodex.aimg.engine.model;

import java.util.List;

public enum TextureMode {

    FILL,

    ASPECT_FIT,

    ASPECT_FILL,

    RESIZED_PATTERN,

    PATTERN;

    /**
     * Codes follow declaration order, so asInt() currently equals ordinal() for every constant;
     * reordering the constants would not change this switch.
     */
    public int asInt() {
        switch (this) {
            case ASPECT_FIT: return 1;
            case ASPECT_FILL: return 2;
            case RESIZED_PATTERN: return 3;
            case PATTERN: return 4;
            default: return 0;
        }
    }

    public String asString() {
        switch (this) {
            case ASPECT_FIT: return "AspectFit";
            case ASPECT_FILL: return "AspectFill";
            case RESIZED_PATTERN: return "ResizedPattern";
            case PATTERN: return "Pattern";
            default: return "Fill";
        }
    }


    static public TextureMode fromInt(int value) {
        switch (value) {
            case 1: return ASPECT_FIT;
            case 2: return ASPECT_FILL;
            case 3: return RESIZED_PATTERN;
            case 4: return PATTERN;
            case 0:
            default: return FILL;
        }
    }

    /**
     * Text must not be null, since it is the receiver of equalsIgnoreCase and would throw
     * NullPointerException. Matching ignores case and also accepts "fit" as ASPECT_FIT; anything
     * else, such as "stretch", gives FILL.
     */
    static public TextureMode fromString(String text) {
        if (text.equalsIgnoreCase(FILL.asString())) return FILL;
        else if (text.equalsIgnoreCase(ASPECT_FIT.asString())) return ASPECT_FIT;
        else if (text.equalsIgnoreCase("fit")) return ASPECT_FIT;
        else if (text.equalsIgnoreCase(ASPECT_FILL.asString())) return ASPECT_FILL;
        else if (text.equalsIgnoreCase(RESIZED_PATTERN.asString())) return RESIZED_PATTERN;
        else if (text.equalsIgnoreCase(PATTERN.asString())) return PATTERN;
        return FILL;
    }


    static public int[] toIntArray(List<TextureMode> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i).asInt();
        }
        return array;
    }

    static public int[] toIntArray(TextureMode[] list) {
        int[] array = new int[list.length];
        for (int i = 0; i < list.length; i++) {
            array[i] = list[i].asInt();
        }
        return array;
    }

    /**
     * Out-of-range codes map to FILL element by element, so [2, 9] becomes [ASPECT_FILL, FILL].
     */
    static public TextureMode[] fromIntArray(int[] list) {
        TextureMode[] array = new TextureMode[list.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = TextureMode.fromInt(list[i]);
        }
        return array;
    }

}
