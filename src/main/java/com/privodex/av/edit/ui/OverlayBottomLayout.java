package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefConstraintLayout;

/**
 * Overlay a commander shows above the timeline and content; brought to front after the other views.
 */
public class OverlayBottomLayout extends RefConstraintLayout {

    public OverlayBottomLayout(Context context) {
        super(context);
    }

    public OverlayBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
