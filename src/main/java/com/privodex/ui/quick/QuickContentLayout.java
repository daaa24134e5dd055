package com.privodex.ui.quick;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The content area of a QuickLayout in content mode: it shows the selected category, which
 * subclasses turn into their own controls.
 */
public class QuickContentLayout<C> extends QuickBaseLayout<C> {

    public QuickContentLayout(Context context) {
        super(context, null);
    }

    public QuickContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
