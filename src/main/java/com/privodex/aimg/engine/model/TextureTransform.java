/*
 * Maps texture transforms to integer codes 0–8 in declaration order and back, with no string form.
 */
package com.privodex.aimg.engine.model;

public enum TextureTransform {

    NONE,

    LEFT,

    DOWN,

    RIGHT,




    FLIP,

    FLIP_LEFT,

    FLIP_DOWN,

    FLIP_RIGHT,





    TOTAL;

    public int asInt() {
        switch (this) {
            case LEFT: return 1;
            case DOWN: return 2;
            case RIGHT: return 3;

            case FLIP: return 4;
            case FLIP_LEFT: return 5;
            case FLIP_DOWN: return 6;
            case FLIP_RIGHT: return 7;

            case TOTAL: return 8;

            case NONE:
            default: return 0;
        }
    }

    /**
     * Any code outside 1–8, such as -1 or 9, returns NONE, the same as 0; asInt() and fromInt()
     * round-trip for every constant.
     */
    static public TextureTransform fromInt(int value) {
        switch (value) {

            case 1: return LEFT;
            case 2: return DOWN;
            case 3: return RIGHT;

            case 4: return FLIP;
            case 5: return FLIP_LEFT;
            case 6: return FLIP_DOWN;
            case 7: return FLIP_RIGHT;

            case 8: return TOTAL;

            case 0:
            default: return NONE;
        }
    }

}
