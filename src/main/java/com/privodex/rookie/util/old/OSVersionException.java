/*
 * Wraps the removal of a view's global-layout listener from its tree observer behind one static
 * call.
 */
package com.privodex.rookie.util.old;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Calls whose name changed between platform versions.
 */
public class OSVersionException {

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
