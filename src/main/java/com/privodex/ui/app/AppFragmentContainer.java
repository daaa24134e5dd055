/*
 * Only forwards the three standard view constructors to RefFillLayout, adding no behavior of its
 * own; the one-argument form passes null attributes.
 */
package com.privodex.ui.app;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefFillLayout;

@SuppressWarnings({"deprecation", "unused", "unchecked"})
public class AppFragmentContainer extends RefFillLayout {

    public AppFragmentContainer(Context context) {
        super(context, null);
    }

    public AppFragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppFragmentContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
