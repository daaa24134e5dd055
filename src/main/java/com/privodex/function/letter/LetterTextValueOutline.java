/*
 * Holds the outline drawn around lyric text: a fill mode, a color, a strength and a length.
 * editOptionMap applies outline-color, outline-strength and outline-length edits and returns flags
 * for the kind of update needed. initParsable and toParsableString read and write the same
 * outline-data attributes. A numeric length edit is stored already scaled by
 * LetterTextValue.getStaticPx(MAX_LENGTH), and it is saved and loaded in that scaled form.
 */
package com.privodex.function.letter;

import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.util.GLUtilColor;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableInitMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.ParsableToString;

public class LetterTextValueOutline implements LetterTextOption.Interface, Cloneable, ParsableInitMap, ParsableToString {

    // ==================================================
    // M : Members
    // ==================================================
    private GLColorComponents mColor;
    private LetterTextValue.Fill mFill;
    private float mStrength;
    private float mLength;
    /**
     * Numeric outline-length edits are multiplied by getStaticPx(MAX_LENGTH), so they act as a
     * fraction of this length.
     */
    public static float MAX_LENGTH = 12.0f;

    // ==================================================
    // C : Constructor
    // ==================================================
    public LetterTextValueOutline() {

        // Starts with fill NONE and zero strength and length; only the color has a non-zero value.
        this.mFill = LetterTextValue.Fill.NONE;
        this.mColor = GLColorComponents.color(0x01c3ff);
        this.mStrength = 0.0f;
        this.mLength = 0.0f;
    }

    public LetterTextValueOutline(LetterTextValueOutline valueOutline) {

        this.mFill = valueOutline.mFill;
        // The color is cloned so that in-place setColor(int) calls on one object do not reach the
        // other. The source color must not be null.
        this.mColor = valueOutline.mColor.clone();
        this.mStrength = valueOutline.mStrength;
        this.mLength = valueOutline.mLength;
    }

    @Override
    public LetterTextValueOutline clone() {
        return new LetterTextValueOutline(this);
    }

    // ==================================================
    // M : Methods
    // ==================================================
    public float getLength() {
        return mLength;
    }

    public void setLength(float length) {
        this.mLength = length;
    }

    public float getStrength() {
        return mStrength;
    }

    public void setStrength(float strength) {
        this.mStrength = strength;
    }

    public GLColorComponents getColor() {
        return mColor;
    }

    public void setColor(int color) {
        // Changes the current color object in place, so any caller holding the reference from
        // getColor sees the change.
        mColor.set(color);
    }

    public void setColor(GLColorComponents mColor) {
        // Stores the given object itself, so any later change the caller makes to it shows up in
        // this outline.
        this.mColor = mColor;
    }

    public LetterTextValue.Fill getFill() {
        return mFill;
    }

    @Override
    public int editOptionMap(OptionMap optionMap) {

        int applyFlag = 0;

        if (optionMap.containsKey("outline-color")) {

            // The fill changes only when a fill key comes with the color; otherwise the current
            // fill is kept.
            if (optionMap.containsKey("fill"))
                mFill = LetterTextValue.Fill.from(optionMap.getString("fill", "none"));

            Object object = optionMap.get("outline-color");

            if (object instanceof String) {

                setColor(GLUtilColor.getGLColorComponentsFromString((String) object));
            } else {

                setColor(optionMap.getInt("outline-color"));
            }

            applyFlag |= 0xf;
        }

        if (optionMap.containsKey("outline-strength")) {

            Object object = optionMap.get("outline-strength");

            if (object instanceof String) {

                setStrength(Float.parseFloat((String) object));
            } else {

                setStrength(optionMap.getFloat("outline-strength"));
            }

            applyFlag |= 0xf;
        }

        if (optionMap.containsKey("outline-length")) {

            Object object = optionMap.get("outline-length");

            // A String value is stored as given, while a numeric value is scaled, so 0.5 becomes
            // 0.5 times getStaticPx(12.0f).
            if (object instanceof String) {

                setLength(Float.parseFloat((String) object));
            } else {

                setLength(optionMap.getFloat("outline-length") * LetterTextValue.getStaticPx(MAX_LENGTH));
            }

            // Length edits set 0xffff, a wider flag than the 0xf that color and strength edits
            // set.
            applyFlag |= 0xffff;
        }

        return applyFlag;
    }

    // ==================================================
    // I : Overridings
    // ==================================================
    // region ParsableMap
    public LetterTextValueOutline(OptionMap optionMap) {
        initParsable(ParsableMap.getMap(optionMap));
    }

    @Override
    public void initParsable(ParsableMap m) {

        mFill = LetterTextValue.Fill.from(m.getString("fill", "none"));
        mColor = GLColorComponents.color(m.getString("color"));
        mStrength = m.getFloat("strength");
        // The length is read without scaling, because toParsableString writes the value that is
        // already scaled.
        mLength = m.getFloat("length");
    }

    @Override
    public String toParsableString() {

        String string = "<outline-data ";

        string += "fill='" + mFill.asKey() + "' ";
        string += "color='" + mColor.toHexString("#") + "' ";
        string += "strength='" + mStrength + "' ";
        string += "length='" + mLength + "' ";

        string += "/>";

        return string;
    }
    // endregion
}
