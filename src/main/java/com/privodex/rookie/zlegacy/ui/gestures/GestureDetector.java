/*
 * Contract for gesture recognizers that consume motion events and report drags, scales and flings
 * to one listener.
 */
package com.privodex.rookie.zlegacy.ui.gestures;

import android.view.MotionEvent;

/**
 * GestureDetector interface
 *
 */

public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent ev);

    public boolean isScaling();

    public void setOnGestureListener(OnGestureListener listener);

}
