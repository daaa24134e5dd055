package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefFrameLayout;

/**
 * Container sized to the rendering area of the preview. The GL rendering layout goes just below
 * it, so commanders can put views over the frame.
 */
public class PlayContentLayout extends RefFrameLayout {

    public PlayContentLayout(Context context) {
        super(context);
    }

    public PlayContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
