package com.privodex.ui.quick;

import android.content.Context;
import android.util.AttributeSet;

/**
 * One category cell of a QuickCategoryScrollView; subclasses draw the category and its selected
 * state.
 */
public class QuickCategoryLayout<C> extends QuickBaseLayout<C> {

    public QuickCategoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickCategoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
