/*
 * Represents a flip state as a two-bit mask, with bit 0 for horizontal and bit 1 for vertical.
 * Combining flips is an XOR of masks, and fromInt maps a mask back to a constant. Helpers derive a
 * flip from EXIF orientation codes, swap or exchange axes, and mirror normalized 0..1 coordinates.
 */
package com.privodex.ag.geometry;

import android.media.ExifInterface;

public enum AGFlip {

    NONE(0),
    HORIZONTAL(1 << 0),
    VERTICAL(1 << 1),
    HORIZONTAL_VERTICAL(HORIZONTAL.value | VERTICAL.value);


    private int value;

    AGFlip(int value) {
        this.value = value;
    }

    public int asInt() {
        return value;
    }

    /**
     * Unknown values fall back to NONE; every mask from 0 to 3 has a constant, so results of flip
     * always match one.
     */
    public static AGFlip fromInt(int value) {
        for (AGFlip flipType : AGFlip.values()) {
            if (flipType.asInt() == value) {
                return flipType;
            }
        }
        return NONE;
    }


    // MARK: - Exif

    public static AGFlip fromExifOrientation(int exifOrientation) {
        // All mirrored orientations map to HORIZONTAL, and plain rotations map to NONE.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return HORIZONTAL;
            case ExifInterface.ORIENTATION_TRANSPOSE:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return HORIZONTAL;
            default:
                return NONE;
        }
    }


    public boolean isFlip() {
        return this != NONE;
    }

    public boolean isReverseAngle() {
        return (this == HORIZONTAL || this == VERTICAL);
    }

    /**
     * Swaps a single-axis flip to the other axis and toggles between NONE and HORIZONTAL_VERTICAL.
     */
    public AGFlip exchangeAxis() {
        switch (this) {
            case HORIZONTAL:
                return VERTICAL;
            case VERTICAL:
                return HORIZONTAL;
            case NONE:
                return HORIZONTAL_VERTICAL;
            default:
                return NONE;
        }
    }

    public AGFlip reverse() {
        switch (this) {
            case HORIZONTAL:
                return VERTICAL;
            case VERTICAL:
                return HORIZONTAL;
            case HORIZONTAL_VERTICAL:
                return HORIZONTAL_VERTICAL;
            case NONE:
                return NONE;
            default:
                return NONE;
        }
    }

    /**
     * XOR of masks: HORIZONTAL.flip(VERTICAL) gives HORIZONTAL_VERTICAL, and flipping by the same
     * value gives NONE.
     */
    public AGFlip flip(AGFlip flipType) {
        return AGFlip.fromInt(asInt() ^ flipType.asInt());
    }


    /**
     * Mirrors x as 1 - x when the horizontal bit is set, so 0.25 becomes 0.75; y is not read.
     */
    public float getX(float x, float y) {
        if (this == HORIZONTAL || this == HORIZONTAL_VERTICAL) {
            x = 1.0f - x;
        }
        return x;
    }

    /**
     * Mirrors y the same way when the vertical bit is set; x is not read.
     */
    public float getY(float x, float y) {
        if (this == VERTICAL || this == HORIZONTAL_VERTICAL) {
            y = 1.0f - y;
        }
        return y;
    }


}
