/*
 * Holds one RGBA colour as four public float channels and converts it to and from Android packed
 * ints, hex strings, number lists and float arrays. The int conversions scale channels by 255, so
 * the channels are meant to lie in 0..1. Every int or string input drops the source alpha and
 * forces it to 1. The hex forms built by getInt drive string output, and isZero compares colours
 * by that hex form.
 */
package com.privodex.gl.model;

import android.graphics.Color;

import java.util.List;

public class GLColorComponents implements Cloneable {

    /**
     * Public channels can be written directly, bypassing the setters, and the class never clamps
     * them to 0..1.
     */
    public float red;
    public float green;
    public float blue;
    public float alpha;

    /**
     * Defaults to opaque black. Outside code must use the static color factories.
     */
    protected GLColorComponents() {
        red = 0.0f;
        green = 0.0f;
        blue = 0.0f;
        alpha = 1.0f;
    }

    @Override
    public GLColorComponents clone() {

        // Builds a fresh instance through the factory instead of calling super.clone(), so no
        // CloneNotSupportedException can arise.
        return GLColorComponents.color(red, green, blue, alpha);
    }

    // MARK: - static

    public static GLColorComponents zero() {
        // Transparent black with alpha 0, unlike color() and the constructor, which give alpha 1.
        return GLColorComponents.color(0f, 0f, 0f, 0f);
    }

    public static GLColorComponents color() {

        GLColorComponents color = new GLColorComponents();
        color.red = 0.0f;
        color.green = 0.0f;
        color.blue = 0.0f;
        color.alpha = 1.0f;

        return color;
    }

    public static GLColorComponents color(float r, float g, float b, float a) {

        GLColorComponents color = new GLColorComponents();
        color.red = r;
        color.green = g;
        color.blue = b;
        color.alpha = a;

        return color;
    }

    public static GLColorComponents color(float r, float g, float b) {

        GLColorComponents color = new GLColorComponents();
        color.red = r;
        color.green = g;
        color.blue = b;
        color.alpha = 1.0f;

        return color;
    }

    /**
     * The alpha byte of intColor is ignored. For example, 0x80FF0000 gives red 1, green 0, blue 0
     * and alpha 1.
     */
    public static GLColorComponents color(int intColor) {

        GLColorComponents color = new GLColorComponents();
        color.red = Color.red(intColor) / 255f;
        color.green = Color.green(intColor) / 255f;
        color.blue = Color.blue(intColor) / 255f;
        color.alpha = 1f;

        return color;
    }

    public static GLColorComponents color(List<Number> colorComponents) {

        GLColorComponents color = new GLColorComponents();
        color.set(colorComponents);

        return color;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unrecognised string, and any alpha
     * in the string is dropped by color(int).
     */
    public static GLColorComponents color(String strColor) {
        return color(Color.parseColor(strColor));
    }

    /**
     * A null argument leaves this colour unchanged.
     */
    public void set(GLColorComponents color) {

        if (color != null) {

            red = color.red;
            green = color.green;
            blue = color.blue;
            alpha = color.alpha;
        }
    }

    public void set(int intColor) {

        setRed(Color.red(intColor) / 255f);
        setGreen(Color.green(intColor) / 255f);
        setBlue(Color.blue(intColor) / 255f);
        setAlpha(1f);
    }

    public void set(float r, float g, float b, float a) {
        setRed(r);
        setGreen(g);
        setBlue(b);
        setAlpha(a);
    }

    public void set(float r, float g, float b) {
        setRed(r);
        setGreen(g);
        setBlue(b);
        setAlpha(1.0f);
    }

    public void set(float value) {
        setRed(value);
        setGreen(value);
        setBlue(value);
        setAlpha(1.0f);
    }

    /**
     * With more than three entries, the first four are used and the rest ignored. Three entries
     * give an opaque colour, and one entry gives an opaque grey. Two or zero entries give opaque
     * black, because set(0f) sets alpha to 1. A null list throws NullPointerException.
     */
    public void set(List<Number> colorComponents) {

        if (colorComponents.size() > 3) {
            set(colorComponents.get(0).floatValue(),
                    colorComponents.get(1).floatValue(),
                    colorComponents.get(2).floatValue(),
                    colorComponents.get(3).floatValue());
        } else if (colorComponents.size() == 3) {
            set(colorComponents.get(0).floatValue(),
                    colorComponents.get(1).floatValue(),
                    colorComponents.get(2).floatValue());
        } else if (colorComponents.size() == 1) {
            set(colorComponents.get(0).floatValue());
        } else {
            set(0.0f);
        }
    }

    public void setRed(float red) {
        this.red = red;
    }

    public void setGreen(float green) {
        this.green = green;
    }

    public void setBlue(float blue) {
        this.blue = blue;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getRed() {
        return this.red;
    }

    public float getAlpha() {
        return this.alpha;
    }

    public float getBlue() {
        return this.blue;
    }

    public float getGreen() {
        return this.green;
    }

    /**
     * The float overload of Color.argb scales each 0..1 channel to a byte before packing it as
     * ARGB.
     */
    public int getInt() {
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Includes the alpha byte, so opaque red formats as "ffff0000".
     */
    public String getArgbString() {
        return String.format("%08x", getInt());
    }

    /**
     * The mask drops the alpha byte, so red 1 with alpha 0.5 formats as "ff0000".
     */
    public String getRgbString() {
        return String.format("%06x", getInt() & 0xFFFFFF);
    }

    public String toColorString() {
        return toColorString("");
    }

    public String toColorString(String headString) {
        return headString + this.getRgbString();
    }

    public String toHexString() {
        return toHexString("");
    }

    public String toHexString(String headString) {
        return headString + String.format("%08x", getInt());
    }

    /**
     * Overloads Object.equals rather than overriding it, so collections and equals(Object) ignore
     * it. It compares floats exactly and throws on a null argument.
     */
    public Boolean equals(GLColorComponents color) {
        return (red == color.red) && (green == color.green) && (blue == color.blue) && (alpha == color.alpha);
    }

    /**
     * Channel order is red, green, blue, alpha.
     */
    public float[] getFloatColors() {

        float[] colors = new float[4];

        colors[0] = red;
        colors[1] = green;
        colors[2] = blue;
        colors[3] = alpha;

        return colors;
    }

    /**
     * Compares the packed hex forms, so any channel values that convert to byte 0 count as zero,
     * even when they are not exactly 0.
     */
    public boolean isZero() {

        return toHexString().equalsIgnoreCase(GLColorComponents.zero().toHexString());
    }
}
