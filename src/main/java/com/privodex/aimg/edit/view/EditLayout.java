package com.privodex.aimg.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The editor's working area, where an action controller puts its tool views over the picture.
 */
public class EditLayout extends FrameLayout {

    public EditLayout(Context context) {
        super(context);
    }

    public EditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
