package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefConstraintLayout;

/**
 * Overlay a commander shows above the preview; brought to front after the other views.
 */
public class OverlayTopLayout extends RefConstraintLayout {

    public OverlayTopLayout(Context context) {
        super(context);
    }

    public OverlayTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
