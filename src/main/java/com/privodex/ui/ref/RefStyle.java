/*
 * Parses a Ref view's attribute set once, in the constructor, into public fields and four nested
 * holders, then recycles the TypedArray. Each Ref view shown builds one in its initStyle and reads
 * these fields afterwards. Where "unset" has to be told apart from a default, the constructor
 * stores hasValue alongside the value: hasEnabled for primary and secondary, mHasAlpha for normal
 * and selected. length is the one field that takes either a dimension or a plain integer.
 */
package com.privodex.ui.ref;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.privodex.GlobalFont;
import com.privodex.R;

/**
 * Values a Ref view reads from its custom XML attributes (declare-styleable RefStyle, attrs
 * prefixed "ref_"). Unset values keep their defaults: 0, false, null, and -1 for resource.id.
 * Sizes given as dimensions are in pixels.
 */
public class RefStyle {

    /**
     * Whole pixels from getDimensionPixelSize, and 0 when unset, so an explicit zero can't be told
     * apart from a missing attribute.
     */
    public int width;
    public int height;
    /**
     * Pixels when written as a dimension and the raw integer otherwise (see getLength).
     */
    public int length;

    /**
     * Ratio parts (for example 16 and 9). Views may overwrite them at run time.
     */
    public int vertical;
    public int horizontal;

    /**
     * Whole pixels, 0 when unset.
     */
    public int paddingWidth;
    public int paddingPrimaryWidth;
    public int marginWidth;
    public int marginStart;
    public int marginEnd;

    /**
     * 0 when unset, the same int as a fully transparent colour, so the two can't be told apart.
     */
    public int color;

    /**
     * false when unset; unlike primary and secondary there is no flag saying whether it was
     * written.
     */
    public boolean enabled;

    /**
     * Each string is null when its attribute is unset.
     */
    public String type;
    public String title;
    public String tag;
    public String name;
    public String mode;

    /**
     * final holders that the constructor fills in place; the references never change, but their
     * fields stay public and writable.
     */
    public final Resource resource = new Resource();

    public final Primary primary = new Primary();
    public final Secondary secondary = new Secondary();

    public final State normal = new State();
    public final State selected = new State();

    public static class Resource {
        /**
         * -1 marks no resource. width and height come from getDimension, so they are unrounded
         * float pixels.
         */
        public int id = -1;
        public float width;
        public float height;
    }

    public static class Primary {
        public int top;
        public boolean enabled;
        /**
         * Tells whether the attribute was written, so an explicit false in XML differs from an
         * unset value.
         */
        public boolean hasEnabled;
    }

    public static class Secondary {
        public int bottom;
        public boolean enabled;
        public boolean hasEnabled;
    }

    /**
     * Alpha and font of one view state. The font is a GlobalFont name such as "regular_500".
     */
    public static class State {
        /**
         * 1.0 unless an alpha attribute is given; hasAlpha tells whether one was.
         */
        public float alpha = 1.0f;
        public String font;

        /**
         * Set only by the RefStyle constructor.
         */
        protected boolean mHasAlpha;

        public boolean hasAlpha() {
            return mHasAlpha;
        }

        public boolean hasFont() {
            return font != null;
        }

        /**
         * Null when the font name is not one GlobalFont knows.
         */
        public Typeface getTypeface() {
            if (font == null) return null;
            return GlobalFont.getTypeface(font);
        }
    }

    /**
     * Reads the RefStyle attributes of attrs; a null attrs leaves every default.
     */
    public RefStyle(Context context, AttributeSet attrs) {
        // A view built in code passes null attrs and so gets every default; no TypedArray is
        // obtained then.
        if (context == null || attrs == null) return;

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RefStyle);
        // The finally block recycles the array even when a read throws, so no TypedArray is left
        // held.
        try {
            width = array.getDimensionPixelSize(R.styleable.RefStyle_ref_width, 0);
            height = array.getDimensionPixelSize(R.styleable.RefStyle_ref_height, 0);
            length = getLength(array, R.styleable.RefStyle_ref_length);

            vertical = array.getInt(R.styleable.RefStyle_ref_vertical, 0);
            horizontal = array.getInt(R.styleable.RefStyle_ref_horizontal, 0);

            paddingWidth = array.getDimensionPixelSize(R.styleable.RefStyle_ref_paddingWidth, 0);
            paddingPrimaryWidth = array.getDimensionPixelSize(R.styleable.RefStyle_ref_paddingPrimaryWidth, 0);
            marginWidth = array.getDimensionPixelSize(R.styleable.RefStyle_ref_marginWidth, 0);
            marginStart = array.getDimensionPixelSize(R.styleable.RefStyle_ref_marginStart, 0);
            marginEnd = array.getDimensionPixelSize(R.styleable.RefStyle_ref_marginEnd, 0);

            color = array.getColor(R.styleable.RefStyle_ref_color, 0);

            enabled = array.getBoolean(R.styleable.RefStyle_ref_enabled, false);

            type = array.getString(R.styleable.RefStyle_ref_type);
            title = array.getString(R.styleable.RefStyle_ref_title);
            tag = array.getString(R.styleable.RefStyle_ref_tag);
            name = array.getString(R.styleable.RefStyle_ref_name);
            mode = array.getString(R.styleable.RefStyle_ref_mode);

            resource.id = array.getResourceId(R.styleable.RefStyle_ref_resource, -1);
            resource.width = array.getDimension(R.styleable.RefStyle_ref_resourceWidth, 0);
            resource.height = array.getDimension(R.styleable.RefStyle_ref_resourceHeight, 0);

            primary.top = array.getDimensionPixelSize(R.styleable.RefStyle_ref_primaryTop, 0);
            // The presence check goes with the value, so callers can apply enabled only when
            // hasEnabled is true.
            primary.hasEnabled = array.hasValue(R.styleable.RefStyle_ref_primaryEnabled);
            primary.enabled = array.getBoolean(R.styleable.RefStyle_ref_primaryEnabled, false);

            secondary.bottom = array.getDimensionPixelSize(R.styleable.RefStyle_ref_secondaryBottom, 0);
            secondary.hasEnabled = array.hasValue(R.styleable.RefStyle_ref_secondaryEnabled);
            secondary.enabled = array.getBoolean(R.styleable.RefStyle_ref_secondaryEnabled, false);

            // As for enabled: mHasAlpha lets callers keep their own alpha when the XML gives none.
            normal.mHasAlpha = array.hasValue(R.styleable.RefStyle_ref_normalAlpha);
            normal.alpha = array.getFloat(R.styleable.RefStyle_ref_normalAlpha, 1.0f);
            normal.font = array.getString(R.styleable.RefStyle_ref_normalFont);

            selected.mHasAlpha = array.hasValue(R.styleable.RefStyle_ref_selectedAlpha);
            selected.alpha = array.getFloat(R.styleable.RefStyle_ref_selectedAlpha, 1.0f);
            selected.font = array.getString(R.styleable.RefStyle_ref_selectedFont);
        } finally {
            // The array must not be read after recycle, so every value is copied out above.
            array.recycle();
        }
    }

    /**
     * A dimension gives pixels; a plain integer is kept as written (some views read it as dp).
     */
    private static int getLength(TypedArray array, int index) {
        // peekValue gives null for an unset attribute, and length is then 0.
        TypedValue value = array.peekValue(index);
        if (value == null) return 0;
        // For example, ref_length="12dp" at density 2 gives 24 px, while ref_length="12" stays 12.
        if (value.type == TypedValue.TYPE_DIMENSION) {
            return array.getDimensionPixelSize(index, 0);
        }
        return array.getInt(index, 0);
    }
}
