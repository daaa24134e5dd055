/*
 * Lists how content fills an area, with an integer code per mode and lookups from a name or a
 * code.
 */
package com.privodex.gl.model;

public enum GLFillMode {

    FILL(0),
    ASPECT_FIT(1),
    ASPECT_FILL(2),
    PATTERN(3),
    NONE(-1);

    int value;

    private GLFillMode(int value) {

        this.value = value;
    }

    /**
     * Matching is case-sensitive. "Pattern" and any unknown name give FILL, and null throws
     * NullPointerException.
     */
    public static GLFillMode fromString(String string) {

        GLFillMode fillMode = null;

        if (string.equals("AspectFit")) {
            fillMode = ASPECT_FIT;
        } else if (string.equals("AspectFill")) {
            fillMode = ASPECT_FILL;
        } else if (string.equals("None")) {
            fillMode = NONE;
        } else {
            fillMode = FILL;
        }

        return fillMode;
    }

    /**
     * Unknown codes give NONE, unlike fromString, whose fallback is FILL.
     */
    public static GLFillMode valueOf(int index) {
        GLFillMode[] allValues = GLFillMode.values();
        for (GLFillMode c : allValues) {
            if (index == c.asInt()) {
                return c;
            }
        }
        return NONE;
    }

    public int asInt() {

        return value;
    }
}
