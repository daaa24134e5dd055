package com.privodex.aimg.engine.shape;

/**
 * The focus shapes a blur or vignette tool can draw.
 */
public enum ShapeType {
    NONE,
    BLUR_LINE,
    BLUR_CIRCLE,
    BLUR_ELLIPSE,
    VIGNETTE_ELLIPSE
}
