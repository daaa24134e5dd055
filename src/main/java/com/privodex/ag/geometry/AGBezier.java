package com.privodex.ag.geometry;

/**
 * Default easing of a transition: AGBezierRatio with the EASE_0 forces, a quick start that
 * settles gently.
 */
public class AGBezier extends AGBezierRatio {

    public AGBezier() {
        super(CurveType.EASE_0);
    }
}
