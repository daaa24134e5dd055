package com.privodex.ui.ref;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain view configured from the RefStyle XML attributes.
 * Subclasses override initStyle to read refStyle; it runs from every constructor, before the
 * subclass constructor body.
 */
public class RefView extends View {

    protected RefStyle refStyle;

    public RefView(Context context) {
        super(context);
        initStyle(context, null);
    }

    public RefView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context, attrs);
    }

    public RefView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context, attrs);
    }

    protected void initStyle(Context context, AttributeSet attrs) {
        refStyle = new RefStyle(context, attrs);
    }
}
