/*
 * Names sixteen blend modes and converts each to and from an integer code and a CamelCase name.
 * asInt and fromInt mirror each other over codes 0 to 15, which follow declaration order.
 * fromString walks codes 0 to size()-1 through fromInt and compares names, so it relies on the
 * codes being contiguous from zero and on size() matching the constant count. Unknown codes or
 * names fall back to NORMAL.
 */
package com.privodex.gl.model;

public enum GLBlendMode {

    NORMAL,
    MULTIPLY,
    SCREEN,
    COLOR_DODGE,
    OVERLAY,
    SOFT_LIGHT,
    EXCLUSION,
    HARD_LIGHT,
    LIGHTEN,
    DARKEN,
    ADD,
    SUBSTRACT,
    OVERLAY_FIXED,
    HARD_LIGHT_FIXED,
    COLOR_BURN,
    DIFFERENCE;

    /**
     * Each code equals the constant's position in the declaration, with NORMAL reaching the
     * default branch as 0. A new constant without its own case here would silently encode as 0.
     */
    public int asInt() {
        switch (this) {
            case MULTIPLY:
                return 1;
            case SCREEN:
                return 2;
            case COLOR_DODGE:
                return 3;
            case OVERLAY:
                return 4;
            case SOFT_LIGHT:
                return 5;
            case EXCLUSION:
                return 6;
            case HARD_LIGHT:
                return 7;
            case LIGHTEN:
                return 8;
            case DARKEN:
                return 9;
            case ADD:
                return 10;
            case SUBSTRACT:
                return 11;
            case OVERLAY_FIXED:
                return 12;
            case HARD_LIGHT_FIXED:
                return 13;
            case COLOR_BURN:
                return 14;
            case DIFFERENCE:
                return 15;
            default:
                return 0;
        }
    }

    /**
     * NORMAL reaches the default branch as "Normal". These exact strings are what fromString
     * matches against, so renaming one changes which input it accepts.
     */
    public String asString() {
        switch (this) {
            case MULTIPLY:
                return "Multiply";
            case SCREEN:
                return "Screen";
            case COLOR_DODGE:
                return "ColorDodge";
            case OVERLAY:
                return "Overlay";
            case SOFT_LIGHT:
                return "SoftLight";
            case EXCLUSION:
                return "Exclusion";
            case HARD_LIGHT:
                return "HardLight";
            case LIGHTEN:
                return "Lighten";
            case DARKEN:
                return "Darken";
            case ADD:
                return "Add";
            case SUBSTRACT:
                return "Substract";
            case OVERLAY_FIXED:
                return "OverlayFixed";
            case HARD_LIGHT_FIXED:
                return "HardLightFixed";
            case COLOR_BURN:
                return "ColorBurn";
            case DIFFERENCE:
                return "Difference";
            default:
                return "Normal";
        }
    }

    /**
     * Inverse of asInt. Any value outside 0..15, such as -1 or 16, decodes as NORMAL rather than
     * failing.
     */
    public static GLBlendMode fromInt(int value) {
        switch (value) {
            case 0:
                return NORMAL;
            case 1:
                return MULTIPLY;
            case 2:
                return SCREEN;
            case 3:
                return COLOR_DODGE;
            case 4:
                return OVERLAY;
            case 5:
                return SOFT_LIGHT;
            case 6:
                return EXCLUSION;
            case 7:
                return HARD_LIGHT;
            case 8:
                return LIGHTEN;
            case 9:
                return DARKEN;
            case 10:
                return ADD;
            case 11:
                return SUBSTRACT;
            case 12:
                return OVERLAY_FIXED;
            case 13:
                return HARD_LIGHT_FIXED;
            case 14:
                return COLOR_BURN;
            case 15:
                return DIFFERENCE;
            default:
                return NORMAL;
        }
    }

    public static GLBlendMode fromString(String string) {
        // size() is 16 here, so codes 0 through 15 are tried in order. For example, "colordodge"
        // matches at i = 3 and returns COLOR_DODGE because the comparison ignores case. A null
        // argument throws NullPointerException at equalsIgnoreCase.
        for (int i = 0; i < size(); i++) {

            GLBlendMode blendMode = GLBlendMode.fromInt(i);
            if (string.equalsIgnoreCase(GLBlendMode.fromInt(i).asString()))
                return blendMode;
        }

        return NORMAL;
    }

    /**
     * Overloads the compiler-generated valueOf(String) with an integer lookup. It does a linear
     * search comparing asInt, so it gives the same result as fromInt, including NORMAL for unknown
     * codes.
     */
    public static GLBlendMode valueOf(int index) {
        for (GLBlendMode c : GLBlendMode.values()) {
            if (index == c.asInt()) {
                return c;
            }
        }
        return NORMAL;
    }

    public static int size() {
        return values().length;
    }
}
