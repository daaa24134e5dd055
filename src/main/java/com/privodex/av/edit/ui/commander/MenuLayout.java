package com.privodex.av.edit.ui.commander;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Option bar of a commander, below its preview.
 */
public class MenuLayout extends com.privodex.av.edit.ui.MenuLayout {

    public MenuLayout(Context context) {
        super(context);
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
