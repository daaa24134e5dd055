package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefConstraintLayout;

/**
 * Menu bar of the editor and the commanders. Its XML style gives the button width and height and
 * the outer margin and inner padding between buttons.
 */
public class MenuLayout extends RefConstraintLayout {

    public MenuLayout(Context context) {
        super(context);
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
