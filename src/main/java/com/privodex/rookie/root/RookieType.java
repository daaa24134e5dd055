/*
 * Groups the editor's enums for task ids, action categories and single actions. The category and
 * action enums map each constant to fixed label strings for event reporting. A constant with no
 * label yields null, so callers must handle null results.
 */
package com.privodex.rookie.root;

public class RookieType {

    /**
     * Two task identifiers; nothing here maps them to strings.
     */
    public enum ActionTaskId {
        TASK_MAIN, TASK_SUB
    }

    /**
     * Top-level categories; the bottom bars in this package pass ADJUST_BASIC, ADJUST_DECO or FX
     * to their base class.
     */
    public enum ActionCategoryType {
        LOAD, NONE, FX, ADJUST_BASIC, ADJUST_DECO, SAVE, HISTORY;

        /**
         * Returns one label per category, for example LOAD gives "CameraMenu" and FX gives
         * "Filters". NONE matches no branch, so it returns null.
         */
        public String asFlurryEventString() {
            String eventString = null;
            if (this == LOAD) {
                eventString = "CameraMenu";
            } else if (this == FX) {
                eventString = "Filters";
            } else if (this == ADJUST_BASIC) {
                eventString = "Adjustment";
            } else if (this == ADJUST_DECO) {
                eventString = "Decorations";
            } else if (this == SAVE) {
                eventString = "Save";
            } else if (this == HISTORY) {
                eventString = "History";
            }

            return eventString;
        }
    }

    /**
     * Holds both the top-level actions and the sub actions. The label methods below cover only the
     * FX, adjustment and decoration sub actions.
     */
    public enum ActionType {
        ACTION_LOAD_SETTING, ACTION_LOAD_CAMERA, ACTION_LOAD_PICTURE, ACTION_LOAD, ACTION_FX, ACTION_ADJUST_BASIC, ACTION_ADJUST_DECO, ACTION_SAVE,
        ACTION_FX_FILTER, ACTION_FX_TEXTURE, ACTION_FX_LIGHT_LEAK,
        ACTION_ADJUST_CROP, ACTION_ADJUST_ROTATE, ACTION_ADJUST_AUTO, ACTION_ADJUST_EXPOSURE,
        ACTION_ADJUST_COLOR, ACTION_ADJUST_VIBRANCE, ACTION_ADJUST_WHITE_BALANCE, ACTION_ADJUST_FADE,
        ACTION_ADJUST_HIGHLIGHT, ACTION_ADJUST_SHARPEN, ACTION_ADJUST_BLEND,
        ACTION_DECO_TEXT, ACTION_DECO_STICKER, ACTION_DECO_SHAPE,
        ACTION_TASK_HISTORY;


        /**
         * Returns a label for a whole group: the three FX actions give "FilterMenu", the eleven
         * adjustment actions give "AdjustmentMenu" and the three decoration actions give
         * "Decoration". Load, save, the top-level actions and ACTION_TASK_HISTORY give null.
         */
        public String asFlurryEventString() {
            String eventString = null;
            if (this == ACTION_FX_FILTER || this == ACTION_FX_TEXTURE ||
                    this == ACTION_FX_LIGHT_LEAK) {
                eventString = "FilterMenu";
            } else if (this == ACTION_ADJUST_CROP || this == ACTION_ADJUST_ROTATE ||
                    this == ACTION_ADJUST_AUTO || this == ACTION_ADJUST_EXPOSURE ||
                    this == ACTION_ADJUST_COLOR || this == ACTION_ADJUST_VIBRANCE ||
                    this == ACTION_ADJUST_WHITE_BALANCE || this == ACTION_ADJUST_FADE ||
                    this == ACTION_ADJUST_HIGHLIGHT || this == ACTION_ADJUST_SHARPEN ||
                    this == ACTION_ADJUST_BLEND) {
                eventString = "AdjustmentMenu";
            } else if (this == ACTION_DECO_TEXT || this == ACTION_DECO_STICKER ||
                    this == ACTION_DECO_SHAPE) {
                eventString = "Decoration";
            }

            return eventString;
        }

        /**
         * Uses the same groups as asFlurryEventString, but decoration actions give
         * "DecorationMenu" here instead of "Decoration". A change to a group's members must be
         * made in both methods.
         */
        public String asFlurryParamString() {
            String paramString = null;
            if (this == ACTION_FX_FILTER || this == ACTION_FX_TEXTURE ||
                    this == ACTION_FX_LIGHT_LEAK) {
                paramString = "FilterMenu";
            } else if (this == ACTION_ADJUST_CROP || this == ACTION_ADJUST_ROTATE ||
                    this == ACTION_ADJUST_AUTO || this == ACTION_ADJUST_EXPOSURE ||
                    this == ACTION_ADJUST_COLOR || this == ACTION_ADJUST_VIBRANCE ||
                    this == ACTION_ADJUST_WHITE_BALANCE || this == ACTION_ADJUST_FADE ||
                    this == ACTION_ADJUST_HIGHLIGHT || this == ACTION_ADJUST_SHARPEN ||
                    this == ACTION_ADJUST_BLEND) {
                paramString = "AdjustmentMenu";
            } else if (this == ACTION_DECO_TEXT || this == ACTION_DECO_STICKER ||
                    this == ACTION_DECO_SHAPE) {
                paramString = "DecorationMenu";
            }
            return paramString;
        }

        /**
         * Returns one label per sub action, and several labels differ from the constant names:
         * ACTION_ADJUST_AUTO gives "Clarity", ACTION_ADJUST_WHITE_BALANCE gives "WB",
         * ACTION_ADJUST_HIGHLIGHT gives "HighlightShadow" and ACTION_ADJUST_BLEND gives
         * "DoubleExposure". Every other constant gives null.
         */
        public String asFlurryValueString() {
            String valueString = null;
            if (this == ACTION_FX_FILTER) {
                valueString = "Filter";
            } else if (this == ACTION_FX_TEXTURE) {
                valueString = "Texture";
            } else if (this == ACTION_FX_LIGHT_LEAK)  {
                valueString = "LightLeak";
            } else if (this == ACTION_ADJUST_CROP) {
                valueString = "Crop";
            } else if (this == ACTION_ADJUST_ROTATE) {
                valueString = "Rotate";
            } else if (this == ACTION_ADJUST_AUTO) {
                valueString = "Clarity";
            } else if (this == ACTION_ADJUST_EXPOSURE) {
                valueString = "Exposure";
            } else if (this == ACTION_ADJUST_COLOR) {
                valueString = "Color";
            } else if (this == ACTION_ADJUST_VIBRANCE) {
                valueString = "Vibrance";
            } else if (this == ACTION_ADJUST_WHITE_BALANCE) {
                valueString = "WB";
            } else if (this == ACTION_ADJUST_FADE) {
                valueString = "Fade";
            } else if (this == ACTION_ADJUST_HIGHLIGHT) {
                valueString = "HighlightShadow";
            } else if (this == ACTION_ADJUST_SHARPEN) {
                valueString = "Sharpen";
            } else if (this == ACTION_ADJUST_BLEND) {
                valueString = "DoubleExposure";
            } else if (this == ACTION_DECO_TEXT) {
                valueString = "Text";
            } else if (this == ACTION_DECO_STICKER) {
                valueString = "Sticker";
            } else if (this == ACTION_DECO_SHAPE) {
                valueString = "Shape";
            }
            return valueString;
        }
    }

}
