/*
 * Lists mask anchor positions and converts them from names and to and from integer codes. NONE is
 * code -1, and the others run from 0 upward.
 */
package com.privodex.gl.model;

public enum GLMaskPosition {

    NONE,
    LEFT,
    RIGHT,
    TOP,
    BOTTOM,
    CENTER;

    /**
     * Names are matched case-sensitively. Anything unrecognised, including "left", becomes NONE,
     * and null throws NullPointerException.
     */
    public static GLMaskPosition fromString(String string) {

        GLMaskPosition maskPosition = null;

        if (string.equals("Left")) {
            maskPosition = LEFT;
        } else if (string.equals("Right")) {
            maskPosition = RIGHT;
        } else if (string.equals("Top")) {
            maskPosition = TOP;
        } else if (string.equals("Bottom")) {
            maskPosition = BOTTOM;
        } else if (string.equals("Center")) {
            maskPosition = CENTER;
        } else if (string.equals("None")) {
            maskPosition = NONE;
        } else {
            maskPosition = NONE;
        }

        return maskPosition;
    }

    /**
     * Linear search by asInt, so for example 4 gives CENTER, and any code outside -1..4 gives
     * NONE.
     */
    public static GLMaskPosition valueOf(int index) {
        GLMaskPosition[] allValues = GLMaskPosition.values();
        for (GLMaskPosition c : allValues) {
            if (index == c.asInt()) {
                return c;
            }
        }
        return NONE;
    }

    /**
     * Each code is one less than the constant's declaration position, so LEFT is 0 and CENTER is
     * 4.
     */
    public int asInt() {

        int value = -1;

        if (this == NONE) {
            value = -1;
        } else if (this == LEFT) {
            value = 0;
        } else if (this == RIGHT) {
            value = 1;
        } else if (this == TOP) {
            value = 2;
        } else if (this == BOTTOM) {
            value = 3;
        } else if (this == CENTER) {
            value = 4;
        }

        return value;
    }
}
