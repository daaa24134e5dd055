/*
 * Models one easing curve as a cubic Bézier from (0,0) to (1,1) whose two inner control points
 * come from a preset or from setters, and returns y for a given x. calculate samples the curve at
 * 500 evenly spaced parameter steps into parallel x and y tables, and getRatioValue scans the x
 * table and interpolates linearly between neighbouring samples. Every constructor builds the
 * tables, but changes made through setStartForce or setEndForce only take effect after calculate
 * runs again. Presets convert to and from small integers through CurveType.
 */
package com.privodex.ag.geometry;

public class AGBezierRatio implements AGBezierInterface, Cloneable {

    public enum CurveType {

        SINE_IN,
        SINE_OUT,
        SINE_IN_OUT,
        QUAD_IN,
        QUAD_OUT,
        QUAD_IN_OUT,
        CUBIC_IN,
        CUBIC_OUT,
        CUBIC_IN_OUT,
        QUINT_IN,
        QUINT_OUT,
        QUINT_IN_OUT,
        EASE_0,
        LINEAR;

        /**
         * Codes 0 to 2 give the sine types, 3 to 5 the quad types and 6 gives EASE_0; any other
         * code yields LINEAR.
         */
        public static CurveType fromInt(int value) {

            if (value == 0) {
                return SINE_IN;
            } else if (value == 1) {
                return SINE_OUT;
            } else if (value == 2) {
                return SINE_IN_OUT;
            } else if (value == 3) {
                return QUAD_IN;
            } else if (value == 4) {
                return QUAD_OUT;
            } else if (value == 5) {
                return QUAD_IN_OUT;
            } else if (value == 6) {
                return EASE_0;
            }

            return LINEAR;
        }

        /**
         * Reverses fromInt for those seven types; LINEAR and every cubic and quint type return 7,
         * so those types read back as LINEAR.
         */
        public int toInt() {

            if (this == SINE_IN) {
                return 0;
            } else if (this == SINE_OUT) {
                return 1;
            } else if (this == SINE_IN_OUT) {
                return 2;
            } else if (this == QUAD_IN) {
                return 3;
            } else if (this == QUAD_OUT) {
                return 4;
            } else if (this == QUAD_IN_OUT) {
                return 5;
            } else if (this == EASE_0) {
                return 6;
            }

            return 7;
        }

        /**
         * First inner control point of the preset; for LINEAR, (0,0) together with the end force
         * (1,1) makes the sampled curve the diagonal y = x.
         */
        AGPointD asStartForce() {

            AGPointD retPoint;

            switch (this) {

                case SINE_IN:
                    retPoint = new AGPointD(0.470, 0.000);
                    break;

                case SINE_OUT:
                    retPoint = new AGPointD(0.390, 0.575);
                    break;

                case SINE_IN_OUT:
                    retPoint = new AGPointD(0.445, 0.050);
                    break;

                case QUAD_IN:
                    retPoint = new AGPointD(0.550, 0.085);
                    break;

                case QUAD_OUT:
                    retPoint = new AGPointD(0.250, 0.460);
                    break;

                case QUAD_IN_OUT:
                    retPoint = new AGPointD(0.455, 0.030);
                    break;

                case CUBIC_IN:
                    retPoint = new AGPointD(0.550, 0.055);
                    break;

                case CUBIC_OUT:
                    retPoint = new AGPointD(0.215, 0.610);
                    break;

                case CUBIC_IN_OUT:
                    retPoint = new AGPointD(0.645, 0.045);
                    break;

                case QUINT_IN:
                    retPoint = new AGPointD(0.895, 0.030);
                    break;

                case QUINT_OUT:
                    retPoint = new AGPointD(0.165, 0.840);
                    break;

                case QUINT_IN_OUT:
                    retPoint = new AGPointD(0.770, 0.000);
                    break;

                case EASE_0:
                    retPoint = new AGPointD(0.230, 0.140);
                    break;

                default:
                    retPoint = new AGPointD(0.000, 0.000);
                    break;
            }

            return retPoint;
        }

        /**
         * Second inner control point; every preset keeps x within 0..1, which the x scan in
         * getRatioValue relies on.
         */
        AGPointD asEndForce() {

            AGPointD retPoint;

            switch (this) {

                case SINE_IN:
                    retPoint = new AGPointD(0.745, 0.715);
                    break;

                case SINE_OUT:
                    retPoint = new AGPointD(0.565, 1.000);
                    break;

                case SINE_IN_OUT:
                    retPoint = new AGPointD(0.550, 0.950);
                    break;

                case QUAD_IN:
                    retPoint = new AGPointD(0.680, 0.530);
                    break;

                case QUAD_OUT:
                    retPoint = new AGPointD(0.450, 0.940);
                    break;

                case QUAD_IN_OUT:
                    retPoint = new AGPointD(0.515, 0.955);
                    break;

                case CUBIC_IN:
                    retPoint = new AGPointD(0.675, 0.190);
                    break;

                case CUBIC_OUT:
                    retPoint = new AGPointD(0.355, 1.000);
                    break;

                case CUBIC_IN_OUT:
                    retPoint = new AGPointD(0.355, 1.000);
                    break;

                case QUINT_IN:
                    retPoint = new AGPointD(0.685, 0.220);
                    break;

                case QUINT_OUT:
                    retPoint = new AGPointD(0.440, 1.000);
                    break;

                case QUINT_IN_OUT:
                    retPoint = new AGPointD(0.175, 1.000);
                    break;

                case EASE_0:
                    retPoint = new AGPointD(0.270, 1.000);
                    break;

                default:
                    retPoint = new AGPointD(1.000, 1.000);
                    break;
            }

            return retPoint;
        }
    }

    public static AGBezierRatio curve(CurveType type) {
        return new AGBezierRatio(type);
    }

    /**
     * Same count as DIVISION but as a double, so the parameter step i / 500 avoids integer
     * division.
     */
    private static final double DIVISION_DOUBLE = 500.0;
    private static final int DIVISION = 500;

    protected AGPointD mStartForce;
    protected AGPointD mEndForce;
    private AGPointD mStartPoint;
    private AGPointD mEndPoint;

    protected double mStartValue;
    protected double mEndValue;

    /**
     * Entry i holds the curve point at t = i / 500, so the last entry is at t = 0.998.
     */
    private double[] mDivisionX;
    private double[] mDivisionY;

    /**
     * Same control points as the LINEAR preset.
     */
    public AGBezierRatio() {

        setStartValue(0.0);
        setEndValue(1.0);

        mStartForce = AGPointD.zero();
        mEndForce = new AGPointD(1.0, 1.0);

        mDivisionX = new double[DIVISION];
        mDivisionY = new double[DIVISION];

        calculate();
    }

    public AGBezierRatio(CurveType curveType) {

        setStartValue(0.0);
        setEndValue(1.0);

        mStartForce = curveType.asStartForce();
        mEndForce = curveType.asEndForce();

        mDivisionX = new double[DIVISION];
        mDivisionY = new double[DIVISION];

        calculate();
    }

    /**
     * Copies the values and builds new force points, then allocates fresh tables and resamples, so
     * the copy shares no arrays with the source.
     */
    public AGBezierRatio(AGBezierRatio other) {

        setStartValue(other.mStartValue);
        setEndValue(other.mEndValue);

        mStartForce = new AGPointD(other.mStartForce);
        mEndForce = new AGPointD(other.mEndForce);

        mDivisionX = new double[DIVISION];
        mDivisionY = new double[DIVISION];

        calculate();
    }

    @Override
    public AGBezierRatio clone() {

        // Goes through the copy constructor rather than Object.clone, so the tables are rebuilt
        // and not shared.
        return new AGBezierRatio(this);
    }

    @Override
    public double getRatioValue(double ratio) {

        // midIndex ends at the first sample whose x exceeds the input, and startIndex at the one
        // before it; inputs below the first sample leave both at 0, and inputs at or above the
        // last sample leave both at 499.
        int midIndex = 0;
        int startIndex = 0;

        for (int i=0; i<DIVISION; i++) {

            midIndex = i;

            if (mDivisionX[midIndex] > ratio) {
                break;
            }

            startIndex = midIndex;
        }

        double startRatio = mDivisionX[startIndex];
        double midRatio = mDivisionX[midIndex];
        double diffRatio = midRatio - startRatio;

        double distInStep = 0;

        // When both indexes coincide the step has zero width, so that sample's y is returned
        // unchanged instead of dividing by zero.
        if (diffRatio != 0) {
            distInStep = (ratio - startRatio) / diffRatio;
        }

        double startValue = mDivisionY[startIndex];
        double midValue = mDivisionY[midIndex];
        double diffValue = midValue - startValue;

        // For samples with x 0.30 and 0.32 and y 0.10 and 0.14, input 0.31 gives distInStep 0.5
        // and returns 0.12.
        return startValue + diffValue * distInStep;
    }

    /**
     * Evaluates the Bernstein form 3(1-t)²t·P1 + 3(1-t)t²·P2 + t³; the start point's term is
     * multiplied by 0, and the end point stays at (1,1) whatever mStartValue and mEndValue hold.
     */
    public void calculate() {

        for (int i=0; i<DIVISION; i++) {

            double t = (double) i / DIVISION_DOUBLE;

            double tSquared = t * t;
            double neg = 1.0 - t;
            double nsq = neg * neg;
            double pn3 = 3 * neg * tSquared;
            double nn3 = 3 * nsq * t;
            double tCubed = tSquared * t;

            // Example at t = 0.5: nn3 = pn3 = 0.375 and t³ = 0.125, so x = 0.375·(x1 + x2) +
            // 0.125.
            double px = 0 * nsq * neg + nn3 * mStartForce.x + pn3 * mEndForce.x + 1.0f * tCubed;
            double py = 0 * nsq * neg + nn3 * mStartForce.y + pn3 * mEndForce.y + 1.0f * tCubed;

            mDivisionX[i] = px;
            mDivisionY[i] = py;
        }
    }

    // setter

    public void setStartValue(double startValue) {

        mStartValue = startValue;

        refreshStartValue();
    }

    public void setEndValue(double endValue) {

        mEndValue = endValue;

        refreshEndValue();
    }

    public void setStartForce(AGPointD forceLocation) {

        // Only x is clamped to 0..1, which keeps the sampled x values rising for the scan in
        // getRatioValue; y stays free so a curve can overshoot. The passed point is changed in
        // place and stored as is, and the tables are not resampled here.
        if (forceLocation.x < 0.0) {
            forceLocation.x = 0.0;
        } else if (forceLocation.x > 1.0) {
            forceLocation.x = 1.0;
        }

        mStartForce = forceLocation;
    }

    public void setEndForce(AGPointD forceLocation) {

        // Same clamping and storage rules as setStartForce, applied to the second control point.
        if (forceLocation.x < 0.0) {
            forceLocation.x = 0.0;
        } else if (forceLocation.x > 1.0) {
            forceLocation.x = 1.0;
        }

        mEndForce = forceLocation;
    }

    // refresh

    public void refreshStartValue() {
        mStartPoint = new AGPointD(0.0, mStartValue);
    }

    public void refreshEndValue() {
        mEndPoint = new AGPointD(1.0, mEndValue);
    }
}
