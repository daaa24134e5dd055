package com.privodex.ui.zoom.listener;

import android.view.MotionEvent;

/**
 * A long press on a ZoomLayout: when it is recognised and when the finger lifts.
 */
public interface OnZoomLayoutLongPressListener {
    void onZoomLayoutLongPressDown(MotionEvent event);

    void onZoomLayoutLongPressUp(MotionEvent event);
}
