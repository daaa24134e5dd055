package com.privodex.ui.ref;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.HorizontalScrollView;

/**
 * Horizontal scroll view configured from the RefStyle XML attributes.
 * Subclasses override initStyle to read refStyle; it runs from every constructor, before the
 * subclass constructor body.
 */
public class RefHorizontalScrollView extends HorizontalScrollView {

    protected RefStyle refStyle;

    public RefHorizontalScrollView(Context context) {
        super(context);
        initStyle(context, null);
    }

    public RefHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context, attrs);
    }

    public RefHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context, attrs);
    }

    protected void initStyle(Context context, AttributeSet attrs) {
        refStyle = new RefStyle(context, attrs);
    }
}
