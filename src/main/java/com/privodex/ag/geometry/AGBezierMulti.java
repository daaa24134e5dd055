/*
 * Chains several easing curves end to end on one input axis and maps an input value to an overall
 * ratio. setDurations and setRatios each turn per-segment lengths into running start and end
 * offsets, one set for the input axis and one for the output. getRatioValue finds the segment
 * holding the input, rescales the input to 0..1 within it, passes it to that segment's curve and
 * scales the result into the segment's share of the ratio. Both setters must be called, with
 * arrays at least as long as the curve list, before any lookup.
 */
package com.privodex.ag.geometry;

import java.util.ArrayList;
import java.util.List;

public class AGBezierMulti implements AGBezierInterface {

    protected List<AGBezierRatio> mRatioCurves;
    private double[] mStartDurations;
    private double[] mEndDurations;
    private double[] mDurations;
    private double[] mStartRatios;
    private double[] mEndRatios;
    private double[] mRatios;

    /**
     * Copies the curve references into a new list, so later changes to the caller's array or list
     * do not change the segments.
     */
    public AGBezierMulti(AGBezierRatio... ratios) {

        mRatioCurves = new ArrayList<>();

        for (int i = 0; i < ratios.length; i++) {
            mRatioCurves.add(ratios[i]);
        }
    }

    public AGBezierMulti(List<AGBezierRatio> ratios) {

        mRatioCurves = new ArrayList<>();
        mRatioCurves.addAll(ratios);
    }

    public void setDurations(double... durations) {

        // Keeps the passed array and builds running offsets: durations 2 and 3 give starts 0, 2
        // and ends 2, 5.
        mDurations = durations;
        mStartDurations = new double[durations.length];
        mEndDurations = new double[durations.length];

        double currentDuration = 0;

        for (int i = 0; i < mDurations.length; i++) {

            double start = currentDuration;
            double end = currentDuration + mDurations[i];

            mStartDurations[i] = start;
            mEndDurations[i] = end;

            currentDuration += mDurations[i];
        }
    }

    public void setRatios(double... ratios) {

        // Same accumulation on the output axis: ratios 0.4 and 0.6 give starts 0, 0.4 and ends
        // 0.4, 1.0.
        mRatios = ratios;
        mStartRatios = new double[ratios.length];
        mEndRatios = new double[ratios.length];

        double currentRatio = 0;

        for (int i = 0; i < mRatios.length; i++) {

            double start = currentRatio;
            double end = currentRatio + mRatios[i];

            mStartRatios[i] = start;
            mEndRatios[i] = end;

            currentRatio += mRatios[i];
        }
    }

    @Override
    public double getRatioValue(double value) {

        for (int i = 0; i < mRatioCurves.size(); i++) {

            double duration = mDurations[i];
            double startDuration = mStartDurations[i];
            double endDuration = mEndDurations[i];

            double ratio = mRatios[i];
            double startRatio = mStartRatios[i];
            double endRatio = mEndRatios[i];

            // Exact boundaries return the stored offset without calling the curve, so a
            // zero-length segment never reaches the division below.
            if (value == startDuration) {

                return startRatio;

            } else if (value == endDuration) {

                return endRatio;

            } else if (value > startDuration && value < endDuration) {

                // With the durations and ratios above, input 3.5 falls in segment 1: (3.5 - 2) / 3
                // = 0.5 goes to the curve, and the result is 0.4 + curve(0.5) * 0.6.
                double basicRatio = (value - startDuration) / duration;
                double calculated = mRatioCurves.get(i).getRatioValue(basicRatio);

                return startRatio + calculated * ratio;
            }
        }

        // Inputs outside every segment, such as negative values or values past the total duration,
        // come back unchanged.
        return value;
    }
}
