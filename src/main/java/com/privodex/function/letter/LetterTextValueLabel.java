/*
 * Holds the label style drawn with a lyric text: a label type, a fill source that is either a
 * solid color or a named pattern, and shape values for opacity, roundness, thickness, position and
 * shadow strength. editOptionMap applies editor changes key by key, and its color and pattern
 * edits each clear the other source. initParsable and toParsableString read and write the same
 * label-data attributes. getSourceString, getValueString and getKey turn the state into text, and
 * getBitmap turns the source into a bitmap, or null when neither source is set. Copies go through
 * the copy constructor, which clones the color.
 */
package com.privodex.function.letter;

import android.graphics.Bitmap;

import com.privodex.GlobalResource;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.util.GLUtilColor;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableInitMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.ParsableToString;

public class LetterTextValueLabel implements LetterTextOption.Interface, Cloneable, ParsableInitMap, ParsableToString {

    // region ## CONSTANT
    private static final int STROKE_LENGTH = 100;

    /**
     * Each constant pairs the name used in option maps and saved data with an integer key, and the
     * predicates below group the constants by how they are drawn.
     */
    public enum Type {

        NONE("none", 0),
        FILL("fill", 1),
        OUTLINE("outline", 2),
        UNDERLINE("underline", 3),
        OVERLINE("over", 4),
        DOUBLELINE("double", 5);

        private String mName;
        private int mKey;

        Type(final String name, int key) {
            mName = name;
            mKey = key;
        }

        public String getName() {
            return mName;
        }

        public int getKey() {
            return mKey;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////////
        public int asInt() {
            return mKey;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////////
        public boolean isTextDrawing() {
            // NONE, UNDERLINE and OVERLINE are false here, and DOUBLELINE counts as text drawing
            // as well as front drawing.
            return (this == FILL || this == OUTLINE || this == DOUBLELINE);
        }

        public boolean isLineDrawing() {
            return (this == UNDERLINE || this == OVERLINE);
        }

        public boolean isFrontDrawing() {
            return (this == FILL || this == OUTLINE || this == UNDERLINE || this == DOUBLELINE);
        }

        /**
         * NONE is neither front nor back drawing, and only OVERLINE draws behind.
         */
        public boolean isBackDrawing() {
            return (this == OVERLINE);
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////////
        public static Type from(int key) {
            // Unknown keys fall back to NONE, so from(9) returns NONE.
            for (Type type : Type.values()) {
                if (key == type.getKey()) return type;
            }
            return NONE;
        }

        public static Type from(String name) {
            // The comparison is exact and case-sensitive, so from("Fill") gives NONE, and a null
            // name throws NullPointerException from equals.
            for (Type type : Type.values()) {
                if (name.equals(type.getName())) return type;
            }
            return NONE;
        }

    }
    // endregion

    // region ## MEMBER
    private Type mType;
    /**
     * mFill says which source is active, and mColor and mPatternValue hold the sources;
     * editOptionMap sets one to null when it sets the other.
     */
    private LetterTextValue.Fill mFill;
    private GLColorComponents mColor;
    private String mPatternValue;
    private float mOpacity;
    private float mRoundness;
    private float mThickness;
    private float mPosition;
    private float mShadowStrength;
    // endregion

    // region ## CONSTRUCTOR
    public LetterTextValueLabel() {

        // A new label starts with type NONE but with a zero color, so has() is already true.
        mType = Type.NONE;
        mFill = LetterTextValue.Fill.COLOR;

        mColor = GLColorComponents.color(0x0);
        mOpacity = defaultOpacity();
        mRoundness = defaultRoundness();
        mThickness = defaultThickness();
        mPosition = defaultPosition();
        mShadowStrength = 0.0f;
    }

    public LetterTextValueLabel(LetterTextValueLabel valueLabel) {

        mType = valueLabel.mType;
        mFill = valueLabel.mFill;

        // A null color is replaced with color(0x0), so every copy has a non-null color even when
        // the source label used a pattern.
        if (valueLabel.mColor != null)
            mColor = valueLabel.mColor.clone();
        else
            mColor = GLColorComponents.color(0x0);

        mOpacity = valueLabel.mOpacity;
        mRoundness = valueLabel.mRoundness;
        mThickness = valueLabel.mThickness;
        mPosition = valueLabel.mPosition;
        mShadowStrength = valueLabel.mShadowStrength;

        mPatternValue = valueLabel.mPatternValue;
    }

    @Override
    public LetterTextValueLabel clone() {
        return new LetterTextValueLabel(this);
    }
    // endregion

    // region ## METHOD
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int editOptionMap(OptionMap optionMap) {

        // Each recognized key ORs 0xf into the result, so 0 means no label key was present. Keys
        // are applied in the order below, so a label-pattern given together with a line type still
        // ends as a pattern.
        int updateFlag = 0;

        if (optionMap.containsKey("label-type")) {

            Type prevType = mType;
            mType = Type.from(optionMap.getString("label-type"));

            // Filled and outlined labels keep the source they already have, and get a default zero
            // color only when neither source is set.
            if (mType == Type.FILL || mType == Type.OUTLINE) {

                if (mPatternValue == null && mColor == null) {

                    mFill = LetterTextValue.Fill.COLOR;
                    mColor = GLColorComponents.color(0x0);
                }

            } else if (mType == Type.OVERLINE || mType == Type.UNDERLINE || mType == Type.DOUBLELINE) {

                // The position is reset only when the type actually changes. Switching to OVERLINE
                // gives 0.5, and UNDERLINE or DOUBLELINE give 0.2, so repeating the same type
                // keeps a position the user set.
                if (prevType != mType) {

                    if (mType == Type.OVERLINE) {
                        mPosition = 0.5f;

                    } else if (mType == Type.UNDERLINE) {
                        mPosition = 0.2f;

                    } else if (mType == Type.DOUBLELINE) {
                        mPosition = 0.2f;
                    }
                }

                // Line types use only a color source, so a pattern is dropped and, if no color is
                // set, a zero color takes its place.
                if (mPatternValue != null)
                    mPatternValue = null;

                if (mColor == null) {

                    mFill = LetterTextValue.Fill.COLOR;
                    mColor = GLColorComponents.color(0x0);
                }
            }

            updateFlag |= 0xf;
        }

        if (optionMap.containsKey("label-pattern")) {

            Object object = optionMap.get("label-pattern");

            // A non-String value leaves the source unchanged but still reports the update flag.
            if (object instanceof String) {

                mFill = LetterTextValue.Fill.PATTERN;
                mPatternValue = (String) object;
                mColor = null;
            }

            updateFlag |= 0xf;
        }

        if (optionMap.containsKey("label-color")) {

            // An explicit fill key wins. Without one, a PATTERN fill becomes COLOR, and any other
            // fill, such as PALETTE, is kept.
            if (optionMap.containsKey("fill"))
                mFill = LetterTextValue.Fill.from(optionMap.getString("fill", "color"));
            else if (mFill == LetterTextValue.Fill.PATTERN)
                mFill = LetterTextValue.Fill.COLOR;

            Object object = optionMap.get("label-color");

            // Accepts either a color string parsed by GLUtilColor or an integer color read with
            // getInt.
            if (object instanceof String) {

                mColor = GLUtilColor.getGLColorComponentsFromString((String) object);

            } else {

                mColor = GLColorComponents.color(optionMap.getInt("label-color"));
            }

            mPatternValue = null;

            updateFlag |= 0xf;
        }

        if (optionMap.containsKey("label-thickness")) {

            Object object = optionMap.get("label-thickness");

            // String values are parsed with Float.parseFloat, which throws NumberFormatException
            // on text that is not a number; position, roundness, shadow and opacity below follow
            // the same pattern.
            if (object instanceof String) {

                mThickness = Float.parseFloat((String) object);

            } else {

                mThickness = optionMap.getFloat("label-thickness");
            }

            updateFlag |= 0xf;
        }

        if (optionMap.containsKey("label-position")) {

            Object object = optionMap.get("label-position");

            if (object instanceof String) {

                mPosition = Float.parseFloat((String) object);

            } else {

                mPosition = optionMap.getFloat("label-position");
            }

            updateFlag |= 0xf;
        }

        if (optionMap.containsKey("label-roundness")) {

            Object object = optionMap.get("label-roundness");

            if (object instanceof String) {

                mRoundness = Float.parseFloat((String) object);

            } else {

                mRoundness = optionMap.getFloat("label-roundness");
            }

            updateFlag |= 0xf;
        }

        if (optionMap.containsKey("label-shadow")) {

            Object object = optionMap.get("label-shadow");

            if (object instanceof String) {

                mShadowStrength = Float.parseFloat((String) object);

            } else {

                mShadowStrength = optionMap.getFloat("label-shadow");
            }

            updateFlag |= 0xf;
        }

        if (optionMap.containsKey("label-opacity")) {

            Object object = optionMap.get("label-opacity");

            if (object instanceof String) {

                mOpacity = Float.parseFloat((String) object);

            } else {

                mOpacity = optionMap.getFloat("label-opacity");
            }

            updateFlag |= 0xf;
        }

        return updateFlag;
    }

    /**
     * True when either source is set; otherwise getSourceString returns "" and getBitmap returns
     * null.
     */
    public boolean has() {
        return (mPatternValue != null || mColor != null);
    }

    public LetterTextValue.Fill getFill() {
        return mFill;
    }

    public String getSourceString() {

        if (!has()) return "";

        // A color source is printed through the color object's own string form. A pattern source
        // prints as the type name, a colon and the pattern, so an UNDERLINE label with pattern p1
        // gives underline:p1.
        if (mPatternValue == null)
            return mType.getName() + ":" + mColor;

        return mType.getName() + ":" + mPatternValue;
    }

    public GLColorComponents getColor() {
        return mColor;
    }

    public String getValueString() {
        // Joins opacity, roundness, thickness and shadow strength, so the defaults give
        // 1.0:0.3:0.1:0.0. Position and fill are not part of the string.
        return "" + mOpacity
                + ":" + mRoundness
                + ":" + mThickness
                + ":" + mShadowStrength;
    }

    public String getKey() {
        // Joins source and values with =, so two labels that differ only in position, or in fill
        // with the same color, produce the same key.
        return getSourceString() + "=" + getValueString();
    }

    public Type getType() {
        return mType;
    }

    public float getRoundness() {
        return mRoundness;
    }

    public float getThickness() {
        return mThickness;
    }

    public float getShadowStrength() {
        return mShadowStrength;
    }

    public float getPosition() {
        return mPosition;
    }

    public float getOpacity() {
        return mOpacity;
    }

    public Bitmap getBitmap() {

        if (!has()) return null;

        // A color source becomes a 10 by 10 bitmap filled with that color, and a pattern source is
        // loaded as a drawable by its name.
        if (mPatternValue == null)
            return BitmapEngine.createColorBitmap(10, 10, mColor.getInt());
        else
            return GlobalResource.getBitmapFromDrawable(mPatternValue);
    }

    public String getPatternValue() {
        return mPatternValue;
    }

    /**
     * Requires a non-null pattern value, because contains is called on it directly.
     */
    public String getPatternValueForFlurry() {

        String styleName = "Style";
        int styleIndex = 0;

        // The g family maps straight to its number: pattern_style_g_07 gives Style7 and
        // pattern_style_g_12 gives Style12. A non-numeric remainder makes parseInt throw
        // NumberFormatException.
        if (mPatternValue.contains("pattern_style_g_0")) {

            styleName = "Style";
            styleIndex += Integer.parseInt(mPatternValue.replace("pattern_style_g_0", ""));

        } else if (mPatternValue.contains("pattern_style_g_")) {

            styleName = "Style";
            styleIndex += Integer.parseInt(mPatternValue.replace("pattern_style_g_", ""));

        } else {

            styleName = "Style";

            // '_m_' 패턴은 41 부터
            if (mPatternValue.contains("pattern_style_m_0")) {

                // The m family is offset by 41, so pattern_style_m_05 gives Style46, and a value
                // that matches neither family gives Style0.
                styleIndex += 41 + Integer.parseInt(mPatternValue.replace("pattern_style_m_0", ""));

            } else if (mPatternValue.contains("pattern_style_m_")) {

                styleIndex += 41 + Integer.parseInt(mPatternValue.replace("pattern_style_m_", ""));
            }
        }

        return styleName+styleIndex;
    }
    // endregion

    // region ## ParsableMap
    public LetterTextValueLabel(OptionMap dataMap) {
        initParsable(ParsableMap.getMap(dataMap));
    }

    @Override
    public void initParsable(ParsableMap m) {

        // A missing fill defaults to none, a missing color to #000000 and a missing pattern to
        // null, so a loaded label can hold a color and a pattern at once.
        mType = Type.from(m.getString("type"));
        mFill = LetterTextValue.Fill.from(m.getString("fill", "none"));
        mOpacity = m.getFloat("opacity");
        mRoundness = m.getFloat("roundness");
        mThickness = m.getFloat("thickness");
        mPosition = m.getFloat("position");
        mShadowStrength = m.getFloat("shadow-strength");
        mColor = GLColorComponents.color(m.getString("color", "#000000"));
        mPatternValue = m.getString("pattern", null);
    }

    @Override
    public String toParsableString() {

        String string = "<label-data type='" + mType.getName() + "' ";

        string += "fill='" + mFill.asKey() + "' ";

        string += "opacity='" + mOpacity + "' ";
        string += "roundness='" + mRoundness + "' ";
        string += "thickness='" + mThickness + "' ";
        string += "position='" + mPosition + "' ";
        string += "shadow-strength='" + mShadowStrength + "' ";

        // The color is written only for COLOR and PALETTE fills, and the pattern only when it is
        // set; initParsable reads back the same attribute names.
        if (mFill == LetterTextValue.Fill.COLOR || mFill == LetterTextValue.Fill.PALETTE)
            string += "color='" + mColor.toHexString("#") + "' ";

        if (mPatternValue != null)
            string += "pattern='" + mPatternValue + "' ";

        string += "/>";

        return string;
    }
    // endregion

    // region ## DEFAULT
    public static float defaultOpacity() {
        return 1.0f;
    }

    public static float defaultPosition() {
        return 0.5f;
    }

    public static float defaultRoundness() {
        return 0.3f;
    }

    public static float defaultThickness() {
        return 0.1f;
    }
    // endregion
}
