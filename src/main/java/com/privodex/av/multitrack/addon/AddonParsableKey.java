/*
 * Names the attribute keys an addon's option map may hold and maps each key to and from its
 * hyphenated text form.
 */
package com.privodex.av.multitrack.addon;

public enum AddonParsableKey {

    NONE,
    ID,
    LAYER_TAG,
    LAYER_PRIORITY,
    TIME_RANGE,
    TIME_DATA,
    SPEED;

    /**
     * NONE has no branch, so it maps to the empty string.
     */
    public String toString() {
        if(this == ID) {
            return "id";
        }
        else if(this == LAYER_TAG) {
            return "layer-tag";
        }
        else if(this == LAYER_PRIORITY) {
            return "layer-priority";
        }
        else if(this == TIME_RANGE) {
            return "time-range";
        }
        else if(this == TIME_DATA) {
            return "time-data";
        }
        else if(this == SPEED) {
            return "speed";
        }

        return "";
    }

    /**
     * Matching is exact and case-sensitive. Text with no branch here, such as time-data, returns
     * NONE, and a null argument throws NullPointerException.
     */
    public static AddonParsableKey fromString(String string) {

        if(string.equals("id")) {
            return ID;
        }
        else if(string.equals("layer-tag")) {
            return LAYER_TAG;
        }
        else if(string.equals("layer-priority")) {
            return LAYER_PRIORITY;
        }
        else if(string.equals("time-range")) {
            return TIME_RANGE;
        }
        else if(string.equals("speed")) {
            return SPEED;
        }

        return NONE;
    }

}
