/*
 * Represents rotation in quarter turns. Each constant carries a lookup value, degrees and radians,
 * and DEGREE_NONE covers an unknown angle. fromInt normalises an angle and matches it against the
 * values, and add, minus and exchangeRotation all go through it, so any result that is not a
 * multiple of 90 becomes DEGREE_NONE. getX and getY rotate normalized 0..1 coordinates, optionally
 * combined with a horizontal mirror.
 */
package com.privodex.ag.geometry;

import android.media.ExifInterface;

public enum AGOrientation {

    DEGREE_NONE (-1, 0, 0.0),
    DEGREE_0 (0, 0, 0.0),
    DEGREE_90 (90, 90, 1.57079632679),
    DEGREE_180 (180, 180, 3.14159265358),
    DEGREE_270 (270, 270, 4.71238898038);

    /**
     * Matched by fromInt; it is -1 for DEGREE_NONE, which normalisation never produces, so fromInt
     * returns DEGREE_NONE only as its fallback.
     */
    private int value;
    private int degree;
    private double radian;

    AGOrientation(int value, int degree, double radian) {
        this.value = value;
        this.degree = degree;
        this.radian = radian;
    }


    // MARK: - Value

    public static AGOrientation fromInt(int degree) {

        // Negative input gets one 360 added, and larger input is reduced mod 360. So -90 gives
        // DEGREE_270 and 450 gives DEGREE_90, but -450 stays negative and returns DEGREE_NONE.
        if (degree < 0) {
            degree += 360;
        } else if (degree >= 360) {
            degree = degree % 360;
        }

        for (AGOrientation orientation : AGOrientation.values()) {
            if (orientation.value == degree) {
                return orientation;
            }
        }

        return DEGREE_NONE;
    }


    /**
     * Each mirrored EXIF code maps to the rotation it shares with a plain code, so the mirror
     * itself is dropped here.
     */
    public static AGOrientation fromExifOrientation(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return DEGREE_0;

            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return DEGREE_180;

            case ExifInterface.ORIENTATION_TRANSPOSE:
            case ExifInterface.ORIENTATION_ROTATE_90:
                return DEGREE_90;

            case ExifInterface.ORIENTATION_TRANSVERSE:
            case ExifInterface.ORIENTATION_ROTATE_270:
                return DEGREE_270;

            default:
                return DEGREE_NONE;
        }
    }


    public int asDegree() {
        return degree;
    }

    public int asInt() {
        return value;
    }

    /**
     * Returns resultIfNone only for DEGREE_NONE.
     */
    public int asIntDefault(int resultIfNone) {
        switch (this) {
            case DEGREE_0:
            case DEGREE_90:
            case DEGREE_180:
            case DEGREE_270:
                return value;
        }
        return resultIfNone;
    }

    /**
     * DEGREE_NONE yields ORIENTATION_NORMAL.
     */
    public int asExifOrientation(int resultIfNone) {
        switch (this) {
            case DEGREE_0:
                return ExifInterface.ORIENTATION_NORMAL;

            case DEGREE_90:
                return ExifInterface.ORIENTATION_ROTATE_90;

            case DEGREE_180:
                return ExifInterface.ORIENTATION_ROTATE_180;

            case DEGREE_270:
                return ExifInterface.ORIENTATION_ROTATE_270;
        }
        return ExifInterface.ORIENTATION_NORMAL;
    }


    public double asRadian() {
        return radian;
    }


    // MARK: - Calculate

    public AGOrientation exchangeRotation(int degree1, int degree2) {
        // 다른 값일 경우, 각도에 따라 정규 or 반전 회전.
        if (asInt() == degree1) {
            // Swaps between the two given angles, so DEGREE_90.exchangeRotation(90, 270) gives
            // DEGREE_270.
            return fromInt(degree2);
        } else if (asInt() == degree2) {
            return fromInt(degree1);
        }
        // 유효하지 않는 각도일 경우, 원본 반환.
        return this;
    }

    public AGOrientation add(AGOrientation orientation) {
        return add(orientation.asInt());
    }

    /**
     * DEGREE_NONE ignores any addition. Otherwise the sum wraps into 0..359, so
     * DEGREE_270.add(180) gives 450, which is reduced to 90.
     */
    public AGOrientation add(int degree) {
        if (this == DEGREE_NONE) {
            return this;
        } else {
            int newDegree = asDegree() + degree;
            if (newDegree < 0) {
                newDegree += 360;
            } else {
                newDegree %= 360;
            }
            return fromInt(newDegree);
        }
    }

    public AGOrientation minus(AGOrientation orientation) {
        return minus(orientation.asInt());
    }

    /**
     * DEGREE_90.minus(180) gives -90, which wraps to 270.
     */
    public AGOrientation minus(int degree) {
        if (this == DEGREE_NONE) {
            return this;
        } else {
            int newDegree = asDegree() - degree;
            if (newDegree < 0) {
                newDegree += 360;
            } else {
                newDegree %= 360;
            }
            return fromInt(newDegree);
        }
    }


    public float getX(float x, float y) {
        return getX(x, y, false);
    }

    /**
     * At 90 degrees (x, y) maps to (1 - y, x), so (0.2, 0.7) becomes (0.3, 0.2). At 270 it maps to
     * (y, 1 - x), and at 180 to (1 - x, 1 - y). A horizontal mirror swaps which of the 90 and 270
     * formulas applies, and 0 and DEGREE_NONE pass x through.
     */
    public float getX(float x, float y, boolean isFlipHorizontal) {
        int degree = asInt();
        if ((degree == 90 && !isFlipHorizontal) || (degree == 270 && isFlipHorizontal)) {
            x = 1.0f - y;
        } else if (degree == 180) {
            x = 1.0f - x;
        } else if ((degree == 270 && !isFlipHorizontal) || (degree == 90 && isFlipHorizontal)) {
            x = y;
        }
        return x;
    }

    public float getY(float x, float y) {
        return getY(x, y, false);
    }

    /**
     * Returns the y half of the same mapping that getX uses.
     */
    public float getY(float x, float y, boolean isFlipHorizontal) {
        int degree = asInt();
        if ((degree == 90 && !isFlipHorizontal) || (degree == 270 && isFlipHorizontal)) {
            y = x;
        } else if (degree == 180) {
            y = 1.0f - y;
        } else if ((degree == 270 && !isFlipHorizontal) || (degree == 90 && isFlipHorizontal)) {
            y = 1.0f - x;
        }
        return y;
    }


    // MARK: - Check

    public boolean isLandscape() {
        // DEGREE_NONE is neither landscape nor portrait.
        return (this == DEGREE_90 || this == DEGREE_270);
    }

    public boolean isPortrait() {
        return (this == DEGREE_0 || this == DEGREE_180);
    }
}
