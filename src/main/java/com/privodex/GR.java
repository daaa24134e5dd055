/*
 * Provides static shorthand names for converting between dp and px and for looking up resources.
 * Every method passes its arguments unchanged to the GlobalResource method of matching name and
 * returns that result as is. Every method has a twin that takes an extra trailing Context.
 * Resources are addressed either by string name or by int ID. No state is held here, so behaviour,
 * null handling and errors all come from GlobalResource.
 */
package com.privodex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.Locale;

public class GR {

    /**
     * Converts a length in dp to px through GlobalResource.getPx. The overload below does the same
     * against the given Context.
     */
    public static float px(float dp) {
        return GlobalResource.getPx(dp);
    }

    public static float px(float dp, Context context) {
        return GlobalResource.getPx(dp, context);
    }

    /**
     * Performs the same dp-to-px conversion as px, but through GlobalResource.getPxInt, and
     * returns an int for callers that need whole pixels.
     */
    public static int pxInt(float dp) {
        return GlobalResource.getPxInt(dp);
    }

    public static int pxInt(float dp, Context context) {
        return GlobalResource.getPxInt(dp, context);
    }

    /**
     * Works in the opposite direction to px: it takes a length in px and returns it in dp through
     * GlobalResource.getDip.
     */
    public static float dip(float px) {
        return GlobalResource.getDip(px);
    }

    public static float dip(float px, Context context) {
        return GlobalResource.getDip(px, context);
    }

    /**
     * Int form of dip, forwarded to GlobalResource.getDipInt.
     */
    public static int dipInt(float px) {
        return GlobalResource.getDipInt(px);
    }

    public static int dipInt(float px, Context context) {
        return GlobalResource.getDipInt(px, context);
    }

    /**
     * Resource Methods
     */

    public static int id(String name, String type) {
        // Resolves a resource name and type string to its int id through GlobalResource.getId. The
        // ID overloads further down take such a value.
        return GlobalResource.getId(name, type);
    }

    public static int id(String name, String type, Context context) {
        return GlobalResource.getId(name, type, context);
    }

    /**
     * Looks up a dimension by resource name. The overloads below take an int ID instead of a name
     * and pass it on unchanged.
     */
    public static float dimen(String name) {
        return GlobalResource.getDimension(name);
    }

    public static float dimen(String name, Context context) {
        return GlobalResource.getDimension(name, context);
    }

    public static float dimen(int ID) {
        return GlobalResource.getDimension(ID);
    }

    public static float dimen(int ID, Context context) {
        return GlobalResource.getDimension(ID, context);
    }

    /**
     * Int-returning form of dimen, forwarded to GlobalResource.getDimensionInt for each of the
     * four argument shapes.
     */
    public static int dimenInt(String name) {
        return GlobalResource.getDimensionInt(name);
    }

    public static int dimenInt(String name, Context context) {
        return GlobalResource.getDimensionInt(name, context);
    }

    public static int dimenInt(int ID) {
        return GlobalResource.getDimensionInt(ID);
    }

    public static int dimenInt(int ID, Context context) {
        return GlobalResource.getDimensionInt(ID, context);
    }

    public static Drawable drawable(String name) {
        return GlobalResource.getDrawable(name);
    }

    public static Drawable drawable(String name, Context context) {
        return GlobalResource.getDrawable(name, context);
    }

    public static Drawable drawable(int ID) {
        return GlobalResource.getDrawable(ID);
    }

    public static Drawable drawable(int ID, Context context) {
        return GlobalResource.getDrawable(ID, context);
    }

    /**
     * Tablet drawable lookup. The overloads with dpiTarget pass that number on to
     * GlobalResource.getDrawableForTablet, and the overloads without it leave the choice to that
     * method.
     */
    public static Drawable drawableForTablet(String name) {
        return GlobalResource.getDrawableForTablet(name);
    }

    public static Drawable drawableForTablet(String name, Context context) {
        return GlobalResource.getDrawableForTablet(name, context);
    }

    public static Drawable drawableForTablet(String name, int dpiTarget) {
        return GlobalResource.getDrawableForTablet(name, dpiTarget);
    }

    public static Drawable drawableForTablet(String name, int dpiTarget, Context context) {
        return GlobalResource.getDrawableForTablet(name, dpiTarget, context);
    }

    public static Drawable drawableForTablet(int ID) {
        return GlobalResource.getDrawableForTablet(ID);
    }

    public static Drawable drawableForTablet(int ID, Context context) {
        return GlobalResource.getDrawableForTablet(ID, context);
    }

    public static Drawable drawableForTablet(int ID, int dpiTarget) {
        return GlobalResource.getDrawableForTablet(ID, dpiTarget);
    }

    public static Drawable drawableForTablet(int ID, int dpiTarget, Context context) {
        return GlobalResource.getDrawableForTablet(ID, dpiTarget, context);
    }

    /**
     * Unlike drawableForTablet, every overload here requires the caller to supply the density.
     */
    public static Drawable drawableForDensity(String name, int desiredDensity) {
        return GlobalResource.getDrawableForDensity(name, desiredDensity);
    }

    public static Drawable drawableForDensity(String name, int desiredDensity, Context context) {
        return GlobalResource.getDrawableForDensity(name, desiredDensity, context);
    }

    public static Drawable drawableForDensity(int ID, int desiredDensity) {
        return GlobalResource.getDrawableForDensity(ID, desiredDensity);
    }

    public static Drawable drawableForDensity(int ID, int desiredDensity, Context context) {
        return GlobalResource.getDrawableForDensity(ID, desiredDensity, context);
    }

    /**
     * Returns the drawable as a Bitmap, taken from GlobalResource.getBitmapFromDrawable by name or
     * by ID.
     */
    public static Bitmap bitmapFromDrawable(String name) {
        return GlobalResource.getBitmapFromDrawable(name);
    }

    public static Bitmap bitmapFromDrawable(String name, Context context) {
        return GlobalResource.getBitmapFromDrawable(name, context);
    }

    public static Bitmap bitmapFromDrawable(int ID) {
        return GlobalResource.getBitmapFromDrawable(ID);
    }

    public static Bitmap bitmapFromDrawable(int ID, Context context) {
        return GlobalResource.getBitmapFromDrawable(ID, context);
    }

    public static String string(String name) {
        return GlobalResource.getString(name);
    }

    public static String string(String name, Context context) {
        return GlobalResource.getString(name, context);
    }

    /**
     * The Locale overloads pass the requested Locale on to GlobalResource.getString along with the
     * name.
     */
    public static String string(String name, Locale locale) {
        return GlobalResource.getString(name, locale);
    }

    public static String string(String name, Locale locale, Context context) {
        return GlobalResource.getString(name, locale, context);
    }
    
    /**
     * String arrays can only be looked up by name here, since no ID overload exists.
     */
    public static String[] stringArray(String name) {
        return GlobalResource.getStringArray(name);
    }

    public static String[] stringArray(String name, Context context) {
        return GlobalResource.getStringArray(name, context);
    }

    public static int color(String name) { return GlobalResource.getColor(name); }

    public static int color(String name, Context context) {
        return GlobalResource.getColor(name, context);
    }

    /**
     * The Theme overloads forward a Resources.Theme with the name to GlobalResource.getColor and
     * return an int colour.
     */
    public static int color(String name, Resources.Theme theme) {
        return GlobalResource.getColor(name, theme);
    }

    public static int color(String name, Resources.Theme theme, Context context) {
        return GlobalResource.getColor(name, theme, context);
    }

}
