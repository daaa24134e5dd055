/*
 * Maps each blend mode to a fixed integer code and a display name, and converts between those
 * forms and the enum in both directions, including whole lists and arrays. Lookups that find no
 * match fall back to NORMAL rather than failing.
 */
package com.privodex.aimg.engine.model;

import java.util.List;

public enum BlendMode {

    NORMAL(0, "Normal"),

    MULTIPLY(1, "Multiply"),

    SCREEN(2, "Screen"),

    COLOR_DODGE(3, "ColorDodge"),

    OVERLAY(4, "Overlay"),

    SOFT_LIGHT(5, "SoftLight"),

    EXCLUSION(6, "Exclusion"),

    HARD_LIGHT(7, "HardLight"),

    LIGHTEN(8, "Lighten"),

    DARKEN(9, "Darken"),

    ADD(10, "Add"),

    SUBTRACT(11, "Subtract"),

    OVERLAY_FIXED(12, "OverlayFixed"),

    HARD_LIGHT_FIXED(13, "HardLightFixed"),

    COLOR_BURN(14, "ColorBurn"),

    DIFFERENCE(15, "Difference"),




    AVERAGE(20, "Average"),

    NEGATION(21, "Negation"),

    LINEAR_DODGE(22, "LinearDodge"),

    LINEAR_BURN(23, "LinearBurn"),

    LINEAR_LIGHT(24, "LinearLight"),

    VIVID_LIGHT(25, "VividLight"),

    PIN_LIGHT(26, "PinLight"),

    HARD_MIX(27, "HardMix"),

    REFLECT(28, "Reflect"),

    GLOW(29, "Glow"),

    PHOENIX(30, "Phoenix"),









    ALPHA(100, "Alpha"),;


    private int value = 0;

    private String text = "";

    BlendMode(int value, String text) {
        this.value = value;
        this.text = text;
    }

    public int asInt() {
        return value;
    }

    public String asString() {
        return text;
    }


    /**
     * Linear scan over values(); any undeclared code, such as 17 or 31, returns NORMAL, the same
     * as code 0.
     */
    static public BlendMode fromInt(int value) {
        for (BlendMode m : values()) if (m.asInt() == value) return m;
        return NORMAL;
    }

    /**
     * Matching ignores case, so "multiply" gives MULTIPLY; a null or unknown name gives NORMAL
     * because equalsIgnoreCase(null) is false.
     */
    static public BlendMode fromString(String text) {
        for (BlendMode m : values()) if (m.asString().equalsIgnoreCase(text)) return m;
        return NORMAL;
    }


    static public int[] toIntArray(List<BlendMode> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i).asInt();
        }
        return array;
    }

    static public int[] toIntArray(BlendMode[] list) {
        int[] array = new int[list.length];
        for (int i = 0; i < list.length; i++) {
            array[i] = list[i].asInt();
        }
        return array;
    }

    /**
     * Unknown codes become NORMAL element by element, so [1, 17] maps to [MULTIPLY, NORMAL] and
     * converting back gives [1, 0].
     */
    static public BlendMode[] fromIntArray(int[] list) {
        BlendMode[] array = new BlendMode[list.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = BlendMode.fromInt(list[i]);
        }
        return array;
    }


    /**
     * Hard-coded to the 28 constants declared above (16 with codes 0–15, 11 with codes 20–30, plus
     * ALPHA), so it must change whenever they do.
     */
    public static int getCount() {
        return 28;
    }

}
