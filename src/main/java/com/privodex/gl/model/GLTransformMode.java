/*
 * Represents each of the eight combinations of a quarter-turn orientation and a vertical flip as a
 * single enum value, so callers can switch on one constant instead of two values. getTransformMode
 * builds a mode from an AGOrientation, an AGFlip and an optional degree offset and multiplier. It
 * first picks a pure rotation from the normalised degree, then passes that rotation through
 * flipTransformMode. getOrientation and getFlip split a mode back into that pair, and rotate and
 * flip rebuild a new mode from the split pair. asInt and valueOf(int) convert to and from an index
 * that differs from the declaration order.
 */
package com.privodex.gl.model;

import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGOrientation;

/**
 * Transform mode is wrapper class for ag-orientation and ag-flip.
 * purpose of this class is change mode simply by switch.
 */
public enum GLTransformMode {

    NONE,                            // -1
    ROTATE_LEFT,                     // 0
    ROTATE_UP_DOWN,                  // 1
    ROTATE_RIGHT,                    // 2
    FLIP_VERTICAL,                   // 3
    ROTATE_RIGHT_FLIP_HORIZONTAL,    // 4
    FLIP_HORIZONTAL,                 // 6
    ROTATE_RIGHT_FLIP_VERTICAL;      // 5

    /**
     * Used when a caller gives no multiplier or offset: the orientation value times 1 plus 0
     * leaves the degree exactly as the orientation gives it.
     */
    public static final int DEFAULT_MULTIPLY = 1;
    public static final int DEFAULT_TRANSFORM_ROTATION = 0;
    public static final int TEXTURE_TRANSFORM_ROTATION = 90;

    /**
     * Inverse of valueOf(int) for the indexes 0 to 6. NONE gives -1.
     */
    public int asInt() {
        // The index is fixed here rather than taken from ordinal(). FLIP_HORIZONTAL is declared
        // before ROTATE_RIGHT_FLIP_VERTICAL yet gets 6 against 5, and NONE gets -1.
        if (this == NONE) {
            return -1;
        } else if (this == ROTATE_LEFT) {
            return 0;
        } else if (this == ROTATE_UP_DOWN) {
            return 1;
        } else if (this == ROTATE_RIGHT) {
            return 2;
        } else if (this == FLIP_VERTICAL) {
            return 3;
        } else if (this == ROTATE_RIGHT_FLIP_HORIZONTAL) {
            return 4;
        } else if (this == ROTATE_RIGHT_FLIP_VERTICAL) {
            return 5;
        } else if (this == FLIP_HORIZONTAL) {
            return 6;
        }
        return -1;
    }

    public AGFlip getFlip() {

        // Only a vertical flip is ever reported. The horizontal variants are expressed as a
        // vertical flip plus another orientation (FLIP_HORIZONTAL is 180 degrees with VERTICAL),
        // which keeps every mode a single orientation and flip pair.
        if (this == NONE || this == ROTATE_LEFT || this == ROTATE_RIGHT || this == ROTATE_UP_DOWN) {
            return AGFlip.NONE;
        } else {
            return AGFlip.VERTICAL;
        }
    }

    public AGOrientation getOrientation() {

        // The else branch covers ROTATE_LEFT and ROTATE_RIGHT_FLIP_VERTICAL, both DEGREE_270.
        // Together with getFlip this splits the eight modes into four orientations times two flip
        // states.
        if (this == NONE || this == FLIP_VERTICAL) {
            return AGOrientation.DEGREE_0;
        } else if (this == ROTATE_RIGHT || this == ROTATE_RIGHT_FLIP_HORIZONTAL) {
            return AGOrientation.DEGREE_90;
        } else if (this == ROTATE_UP_DOWN || this == FLIP_HORIZONTAL) {
            return AGOrientation.DEGREE_180;
        } else {
            return AGOrientation.DEGREE_270;
        }
    }

    public int getDegree() {

        return getOrientation().asInt();
    }

    public boolean isFlipEnabled() {

        // Agrees with getFlip: true exactly for the four modes whose flip is VERTICAL.
        return this != NONE && this != ROTATE_LEFT && this != ROTATE_RIGHT && this != ROTATE_UP_DOWN;
    }

    public boolean isRotatedEnabled() {

        // False for the four modes oriented at 90 or 270 degrees, and true for the 0 and 180
        // degree ones, NONE included.
        return this != ROTATE_LEFT && this != ROTATE_RIGHT && this != ROTATE_RIGHT_FLIP_HORIZONTAL && this != ROTATE_RIGHT_FLIP_VERTICAL;
    }

    public static GLTransformMode getTransformMode(int degree, boolean flipped) {

        return getTransformMode(AGOrientation.fromInt(degree), flipped? AGFlip.VERTICAL : AGFlip.NONE);
    }

    public static GLTransformMode getTransformMode(AGOrientation orientation, AGFlip flip) {

        return getTransformMode(orientation, flip, DEFAULT_TRANSFORM_ROTATION, DEFAULT_MULTIPLY);
    }

    public static GLTransformMode getTransformMode(AGOrientation orientation, AGFlip flip, int transformRotation) {

        return getTransformMode(orientation, flip, transformRotation, DEFAULT_MULTIPLY);
    }

    public static GLTransformMode getTransformMode(AGOrientation orientation, AGFlip flip, int transformRotation, int transformMultiply) {

        // Example: an orientation value of 90 with multiply -1 and rotation 0 gives -90. The
        // negative branch turns that into 270, so ROTATE_LEFT, and a flip step with VERTICAL then
        // yields ROTATE_RIGHT_FLIP_VERTICAL.
        int degree = orientation.asInt() * transformMultiply + transformRotation;

        // NOTE: you need to fix degree value at these times.
        if (degree < 0) {
            degree = 360 + degree;
        } else {
            // A non-negative degree is reduced modulo 360, so 450 becomes 90.
            degree = degree % 360;
        }

        // Any degree other than 90, 180 or 270, including 0 and values that are not multiples of
        // 90, stays NONE before flipping.
        GLTransformMode transformMode = NONE;
        if (degree == 270) {
            transformMode = ROTATE_LEFT;
        } else if (degree == 180) {
            transformMode = ROTATE_UP_DOWN;
        } else if (degree == 90) {
            transformMode = ROTATE_RIGHT;
        }

        if (flip.isFlip()) {
            return flipTransformMode(transformMode, flip);
        } else {
            return transformMode;
        }
    }

    public static GLTransformMode flipTransformMode(GLTransformMode mode) {

        return flipTransformMode(mode, AGFlip.VERTICAL);
    }

    public static GLTransformMode flipTransformMode(GLTransformMode mode, AGFlip flip) {

        if (flip == AGFlip.HORIZONTAL) {

            // NONE                          ->   FLIP_HORIZONTAL
            // ROTATE_LEFT                   ->   ROTATE_RIGHT_FLIP_HORIZONTAL
            // ROTATE_UP_DOWN                ->   FLIP_VERTICAL
            // ROTATE_RIGHT                  ->   ROTATE_RIGHT_FLIP_VERTICAL
            // FLIP_VERTICAL                 ->   ROTATE_UP_DOWN
            // FLIP_HORIZONTAL               ->   NONE
            // ROTATE_RIGHT_FLIP_HORIZONTAL  ->   ROTATE_RIGHT
            // ROTATE_RIGHT_FLIP_VERTICAL    ->   ROTATE_LEFT

            switch (mode) {
                case NONE:
                    return FLIP_HORIZONTAL;
                case ROTATE_UP_DOWN:
                    return FLIP_VERTICAL;
                case ROTATE_LEFT:
                    return ROTATE_RIGHT_FLIP_HORIZONTAL;
                case ROTATE_RIGHT:
                    return ROTATE_RIGHT_FLIP_VERTICAL;
                case FLIP_VERTICAL:
                    return ROTATE_UP_DOWN;
                case FLIP_HORIZONTAL:
                    return NONE;
                case ROTATE_RIGHT_FLIP_VERTICAL:
                    return ROTATE_LEFT;
                case ROTATE_RIGHT_FLIP_HORIZONTAL:
                    return ROTATE_RIGHT;
                default:
                    return NONE;
            }
        } else if (flip == AGFlip.VERTICAL) {

            // NONE                          ->   FLIP_VERTICAL
            // ROTATE_LEFT                   ->   ROTATE_RIGHT_FLIP_VERTICAL
            // ROTATE_UP_DOWN                ->   FLIP_HORIZONTAL
            // ROTATE_RIGHT                  ->   ROTATE_RIGHT_FLIP_HORIZONTAL
            // FLIP_VERTICAL                 ->   NONE
            // FLIP_HORIZONTAL               ->   ROTATE_UP_DOWN
            // ROTATE_RIGHT_FLIP_HORIZONTAL  ->   ROTATE_LEFT
            // ROTATE_RIGHT_FLIP_VERTICAL    ->   ROTATE_RIGHT

            switch (mode) {
                case NONE:
                    return FLIP_VERTICAL;
                case ROTATE_UP_DOWN:
                    return FLIP_HORIZONTAL;
                case ROTATE_LEFT:
                    return ROTATE_RIGHT_FLIP_VERTICAL;
                case ROTATE_RIGHT:
                    return ROTATE_RIGHT_FLIP_HORIZONTAL;
                case FLIP_VERTICAL:
                    return NONE;
                case FLIP_HORIZONTAL:
                    return ROTATE_UP_DOWN;
                case ROTATE_RIGHT_FLIP_HORIZONTAL:
                    return ROTATE_LEFT;
                case ROTATE_RIGHT_FLIP_VERTICAL:
                    return ROTATE_RIGHT;
                default:
                    return NONE;
            }
        } else if (flip == AGFlip.HORIZONTAL_VERTICAL) {

            // Both flips are applied in turn, horizontal first. For example, NONE becomes
            // FLIP_HORIZONTAL and then ROTATE_UP_DOWN, a half turn.
            GLTransformMode tempTransformMode =  flipTransformMode(mode, AGFlip.HORIZONTAL);

            tempTransformMode = flipTransformMode(tempTransformMode, AGFlip.VERTICAL);

            return tempTransformMode;
        } else {
            // Any other flip value, such as AGFlip.NONE, returns the mode unchanged.
            return mode;
        }
    }

    public static GLTransformMode getInvertTransformMode(GLTransformMode mode) {
        // Swaps ROTATE_LEFT with ROTATE_RIGHT_FLIP_VERTICAL and ROTATE_RIGHT with
        // ROTATE_RIGHT_FLIP_HORIZONTAL; the four 0 and 180 degree modes map to themselves.
        switch (mode) {
            case NONE:
                return NONE;
            case ROTATE_UP_DOWN:
                return ROTATE_UP_DOWN;
            case ROTATE_LEFT:
                return ROTATE_RIGHT_FLIP_VERTICAL;
            case ROTATE_RIGHT:
                return ROTATE_RIGHT_FLIP_HORIZONTAL;
            case FLIP_VERTICAL:
                return FLIP_VERTICAL;
            case FLIP_HORIZONTAL:
                return FLIP_HORIZONTAL;
            case ROTATE_RIGHT_FLIP_VERTICAL:
                return ROTATE_LEFT;
            case ROTATE_RIGHT_FLIP_HORIZONTAL:
                return ROTATE_RIGHT;
            default:
                return NONE;
        }
    }

    public GLTransformMode rotate(int degree) {

        // When the current flip reports a reversed angle, the requested rotation is negated before
        // being added to the orientation, and getTransformMode reapplies the existing flip.
        // Without reversal or flip, an orientation value of 90 plus rotate(90) sums to 180 and
        // gives ROTATE_UP_DOWN.
        if (getFlip().isReverseAngle()) {
            degree = -degree;
        }

        return getTransformMode(getOrientation(), getFlip(), degree);
    }

    public GLTransformMode flip(AGFlip flip) {

        // The orientation is kept; only the flip state is combined with the argument through
        // AGFlip.flip before the mode is rebuilt.
        return getTransformMode(getOrientation(), getFlip().flip(flip));
    }

    public static GLTransformMode valueOf(int index) {

        // Linear search on asInt, so -1 and any index outside 0 to 6 both give NONE.
        for (GLTransformMode mode : GLTransformMode.values()) {
            if (index == mode.asInt()) {
                return mode;
            }
        }
        return NONE;
    }
}
