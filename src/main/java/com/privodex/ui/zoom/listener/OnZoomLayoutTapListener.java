/*
 * Declares three tap callbacks, each handed the MotionEvent of the tap it reports.
 */
package com.privodex.ui.zoom.listener;

import android.view.MotionEvent;

/**
 * Taps recognised on a ZoomLayout.
 */
public interface OnZoomLayoutTapListener {
    void onZoomLayoutSingleTapUp(MotionEvent event);

    void onZoomLayoutSingleTapConfirmed(MotionEvent event);

    void onZoomLayoutDoubleTap(MotionEvent event);
}
