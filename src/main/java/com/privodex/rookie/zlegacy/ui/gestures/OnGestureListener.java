/*
 * Callbacks that receive drag, scale and fling gestures with their positions and velocities.
 */
package com.privodex.rookie.zlegacy.ui.gestures;

/**
 * GestureListener interface
 *
 */

public interface OnGestureListener {

    public void onDrag(float mx, float my);
    public void onScale(float scale, float sx, float sy);

    public void onFling(float x, float y, float vx, float vy);

}
