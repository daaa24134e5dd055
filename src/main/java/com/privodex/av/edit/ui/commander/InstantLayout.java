package com.privodex.av.edit.ui.commander;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefConstraintLayout;

/**
 * Panel of a commander for quick actions over its content, laid out in XML.
 */
public class InstantLayout extends RefConstraintLayout {

    public InstantLayout(Context context) {
        super(context);
    }

    public InstantLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
