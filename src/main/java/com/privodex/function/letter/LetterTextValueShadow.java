/*
 * Holds the drop shadow of lyric text: a soft or solid type, a fill mode, a color, a strength and
 * a distance. editOptionMap applies shadow-type, shadow-distance, shadow-color and shadow-strength
 * edits and returns update flags. initParsable and toParsableString read and write the same
 * shadow-data attributes, with the type saved as its integer value. isDrawing reports true for any
 * soft shadow and for a solid one with a distance.
 */
package com.privodex.function.letter;

import com.privodex.gl.model.GLColorComponents;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableInitMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.ParsableToString;

public class LetterTextValueShadow implements LetterTextOption.Interface, ParsableInitMap, ParsableToString {

    // region ### M : Definitions
    public static enum Type {
        /**
         * The integer value is what option maps and saved data use, and from maps unknown values
         * to SOFT, so from(5) returns SOFT.
         */
        SOFT(0), SOLID(1);

        // M : Members
        // ========================================
        private int value;

        // C : Constructor
        // ========================================
        Type(int value) {
            this.value = value;
        }

        // ========================================
        public static Type from(int key) {
            for (Type type : values())
                if (key == type.asInt()) return type;

            return SOFT;
        }

        public int asInt() {
            return value;
        }
    }
    // endregion

    // region ### M : Members
    private Type mType;
    private LetterTextValue.Fill mFill;
    private GLColorComponents mColor;
    private float mStrength;
    private float mDistance;
    // endregion

    // region ### C : Construct
    public LetterTextValueShadow() {
        // A new shadow is solid with zero distance, so isDrawing is false until a distance or the
        // type changes.
        mType = Type.SOLID;
        mFill = LetterTextValue.Fill.COLOR;
        mColor = GLColorComponents.color(0.0f, 0.0f, 0.0f);
        mStrength = 0.0f;
        mDistance = 0.0f;
    }

    public LetterTextValueShadow(LetterTextValueShadow valueShadow) {
        mType = valueShadow.mType;
        mFill = valueShadow.mFill;
        // The color is cloned so that in-place setColor calls on one copy do not change the other.
        mColor = valueShadow.mColor.clone();
        mStrength = valueShadow.mStrength;
        mDistance = valueShadow.mDistance;
    }

    @Override
    public Object clone() {
        return new LetterTextValueShadow(this);
    }
    // endregion

    // region ### M : Method
    public boolean isDrawing() {
        // A solid shadow counts only when the distance is at least 0.01 in magnitude: SOLID with
        // 0.005 gives false, and with -0.02 gives true. A soft shadow always counts.
        return (mType != Type.SOLID) || !(Math.abs(mDistance) < 0.01);
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    public float getDistance() {
        return mDistance;
    }

    public float getDistanceLetterTextValue(float value) {
        // Scales the stored distance by getStaticPx(value), so a distance of 0.5 gives half of
        // that value.
        return mDistance * (LetterTextValue.getStaticPx(value));
    }

    public void setDistance(float distance) {
        mDistance = distance;
    }

    public float getStrength() {
        return 1.0f;
    }

    public void setStrength(float strength) {
        mStrength = strength;
    }

    public GLColorComponents getColor() {
        return mColor;
    }

    public void setColor(int color) {
        // Writes into the existing color object, so holders of the reference from getColor see the
        // change.
        mColor.set(color);
    }

    public LetterTextValue.Fill getFill() {
        return mFill;
    }

    @Override
    public int editOptionMap(OptionMap optionMap) {

        int updateFlag = 0;

        if (optionMap.containsKey("shadow-type")) {

            setType(Type.from(optionMap.getInt("shadow-type")));
            // Type and distance edits set 0xfff, while color and strength edits set only 0xf.
            updateFlag |= 0xfff;
        }

        if (optionMap.containsKey("shadow-distance")) {

            setDistance(optionMap.getFloat("shadow-distance"));
            updateFlag |= 0xfff;
        }

        if (optionMap.containsKey("shadow-color")) {

            // The fill is updated only when a fill key is present, and the color is always read as
            // an integer.
            if (optionMap.containsKey("fill"))
                mFill = LetterTextValue.Fill.from(optionMap.getString("fill", "none"));

            setColor(optionMap.getInt("shadow-color"));
            updateFlag |= 0xf;
        }

        if (optionMap.containsKey("shadow-strength")) {

            setStrength(optionMap.getFloat("shadow-strength"));
            updateFlag |= 0xf;
        }

        return updateFlag;
    }
    // endregion

    // region ### Override: Object
    @Override
    public String toString() {
        return "LetterTextValueShadow{" +
                "mType=" + mType +
                ", mFill=" + mFill +
                ", mStrength=" + mStrength +
                ", mDistance=" + mDistance +
                ", mColor=" + mColor.toHexString("#") +
                '}';
    }
    // endregion

    // region ## ParsableMap
    public LetterTextValueShadow(OptionMap optionMap) {
        initParsable(ParsableMap.getMap(optionMap));
    }

    @Override
    public void initParsable(ParsableMap m) {

        // The type is read as an integer, matching the asInt value that toParsableString writes.
        mType = Type.from(m.getInt("type"));
        mFill = LetterTextValue.Fill.from(m.getString("fill", "none"));
        mColor = GLColorComponents.color(m.getString("color"));
        mStrength = m.getFloat("strength");
        mDistance = m.getFloat("distance");
    }

    @Override
    public String toParsableString() {

        String string = "<shadow-data ";

        string += "type='" + mType.asInt() + "' ";
        string += "fill='" + mFill.asKey() + "' ";
        string += "distance='" + mDistance + "' ";
        string += "color='" + mColor.toHexString("#") + "' ";
        string += "strength='" + mStrength + "' ";

        string += "/>";

        return string;
    }
    // endregion
}
