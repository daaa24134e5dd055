package com.privodex.ui.ref;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar configured from the RefStyle XML attributes. The three-argument constructor passes its default style attribute through unchanged.
 * Subclasses override initStyle to read refStyle; it runs from every constructor, before the
 * subclass constructor body.
 */
public class RefSeekBar extends AppCompatSeekBar {

    protected RefStyle refStyle;

    public RefSeekBar(Context context) {
        super(context);
        initStyle(context, null);
    }

    public RefSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context, attrs);
    }

    public RefSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context, attrs);
    }

    protected void initStyle(Context context, AttributeSet attrs) {
        refStyle = new RefStyle(context, attrs);
    }
}
