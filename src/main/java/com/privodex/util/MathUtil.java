/*
 * Converts angles between degrees and radians, using 180 degrees equals π radians.
 */
package com.privodex.util;

public class MathUtil {

    public static double toRadian(double degree) {
        return degree * Math.PI / 180.0;
    }

    public static double toDegree(double radian) {
        return radian * 180.0 / Math.PI;
    }
}
