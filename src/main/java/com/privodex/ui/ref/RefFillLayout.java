package com.privodex.ui.ref;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * RefFrameLayout that fills its parent: built in code (no layout params yet), it takes
 * MATCH_PARENT in both directions, so adding it to a parent or setting it as content fills it.
 */
public class RefFillLayout extends RefFrameLayout {

    public RefFillLayout(Context context) {
        super(context);
    }

    public RefFillLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefFillLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        if (getLayoutParams() == null) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
