package com.privodex.ui.zoom.listener;

import android.view.MotionEvent;

/**
 * Every touch event a ZoomLayout receives, before its own gesture handling.
 */
public interface OnZoomLayoutTouchListener {
    void onZoomLayoutTouchEvent(MotionEvent event);
}
