package com.privodex.ui.zoom.listener;

import com.privodex.ag.geometry.AGPointF;

/**
 * Pinch and pan of a ZoomLayout's content: a new gesture began, one went on without moving, or
 * the content took a new scale and centre.
 */
public interface OnZoomLayoutTransformListener {
    void onZoomLayoutTransformBegan();

    void onZoomLayoutTransformStayed();

    void onZoomLayoutTransformChanged(float scale, AGPointF center);
}
