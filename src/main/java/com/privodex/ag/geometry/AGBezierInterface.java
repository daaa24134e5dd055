package com.privodex.ag.geometry;

/**
 * Easing curve: maps a time ratio (0 to 1) to a progress ratio.
 */
public interface AGBezierInterface {

    double getRatioValue(double ratio);
}
