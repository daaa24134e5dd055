/*
 * Turns up to 25 control points into a lookup table of doubles indexed by integer x, filled by a
 * natural cubic spline through the points. Edits through add, move and remove rebuild the whole
 * table through refreshIndexes (remove only for a non-null point). refreshIndexes takes its second
 * derivatives from calculateTridiagonalDerivative, and add and the constructors trim the list
 * first. Readers take one entry with getDoubleIndex or blend two neighbouring entries with
 * getRatioValue.
 */
package com.privodex.ag.geometry;

import com.privodex.lang.ParsableInitString;
import com.privodex.lang.ParsableToString;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AGCurveF implements ParsableInitString, ParsableToString {

    /**
     * Cap on kept control points; refreshPoints removes every point at this index or later.
     */
    public static final int MAX_POINTS_SIZE = 25;

    /**
     * Sample count for getRatioValue, which reads table indexes 0 up to this minus one, so the
     * table needs at least that many entries.
     */
    private static final double RATIO_MAX_SIZE_DOUBLE = 500.0;
    private static final int RATIO_MAX_SIZE_INT = 500;

    private static final int TRIDIAGONAL = 3;

    /**
     * Entry i holds the curve value at x = i; the length is mIndexesSize.
     */
    protected double[] mDoubleIndexes;
    protected int mIndexesSize;
    protected int mIndexesBackIndex;

    /**
     * Kept in increasing x, and each (int) x must be a valid table index because refreshIndexes
     * writes there.
     */
    protected List<AGPointF> mPoints;

    /**
     * Clones each source point so the caller's objects stay separate. initBase runs while
     * mIndexesSize is still 0 and builds an empty table, which initArrays rebuilds once maxIndex
     * is stored.
     */
    public AGCurveF(List<AGPointF> sourceRows, int maxIndex) {
        initBase();

        // 포인트 초기화.
        for (AGPointF sourceRow : sourceRows) {
            mPoints.add(sourceRow.clone());
        }

        mIndexesSize = maxIndex;
        mIndexesBackIndex = mIndexesSize - 1;
        initArrays();

        refreshPoints();
        refreshIndexes();
    }

    public AGCurveF(List<AGPointF> sourceRows) {
        this(sourceRows, sourceRows.size());
    }

    protected void initBase() {
        mPoints = new ArrayList<>();
        initArrays();
    }

    protected void initArrays() {
        mDoubleIndexes = new double[mIndexesSize];

        for (int i=0; i<mIndexesSize; i++) {
            mDoubleIndexes[i] = i;
        }
    }

    /**
     * Finds the second derivatives of a natural cubic spline. Inner row i holds h0/6, (h0+h2)/3
     * and h2/6, where h0 and h2 are the spacings to the neighbours, with the change in slope
     * across the point on the right side. The first and last rows are identity rows with a zero
     * right side, so both ends get 0. Two points give {0, 0}, which is a straight line.
     */
    protected double[] calculateTridiagonalDerivative(List<AGPointF> points) {

        int count = points.size();

        int i, j;
        double t;
        double[][] matrix = new double[count][TRIDIAGONAL];
        double[] kVector = new double[count];
        double[] hVector = new double[3];
        double[] Ks = new double[count];

        hVector[0] = 0;
        hVector[1] = 0;
        hVector[2] = 0;


        // first, generate tridiagonal matrix Ax=b where A is matrix, b is kVector, x is Ks (we are about to find)
        for (i = 0; i < count; i++) {
            for (j = 0; j < TRIDIAGONAL; j++) {
                matrix[i][j] = 0;
            }
        }

        // filling matrix : first and last rows by special values
        matrix[0][1] = 1;

        // filling matrix : middle values
        for (i = 1; i < count - 1; i++) {
            hVector[0] = points.get(i).x - points.get(i - 1).x;
            hVector[1] = points.get(i + 1).x - points.get(i - 1).x;
            hVector[2] = points.get(i + 1).x - points.get(i).x;

            matrix[i][0] = hVector[0] / 6;
            matrix[i][1] = (hVector[1]) / 3;
            matrix[i][2] = hVector[2] / 6;

            // The zero-spacing substitute is applied after the matrix row is filled, so it only
            // guards the divisions on the right side.
            if (hVector[0] == 0) {
                hVector[0] = 0.00001;
            }

            if (hVector[1] == 0) {
                hVector[1] = 0.00001;
            }

            if (hVector[2] == 0) {
                hVector[2] = 0.00001;
            }

            kVector[i] = (points.get(i + 1).y - points.get(i).y) / hVector[2] - (points.get(i).y - points.get(i - 1).y) / hVector[0];
        }

        matrix[count - 1][1] = 1;

        // next, solve this matrix (prepare it for simplified gauss algorithm).
        for (i = 1; i < count; i++) {
            t = matrix[i][0] / matrix[i - 1][1];

            matrix[i][1] = matrix[i][1] - t * matrix[i - 1][2];
            matrix[i][0] = 0;
            kVector[i] = kVector[i] - t * kVector[i - 1];
        }
        for (i = count - 2; i >= 0; i--) {
            t = matrix[i][2] / matrix[i + 1][1];

            matrix[i][1] = matrix[i][1] - t * matrix[i + 1][0];
            matrix[i][2] = 0;
            kVector[i] = kVector[i] - t * kVector[i + 1];
        }

        // finally, calculate Ks : these are second derivatives.
        for (i = 0; i < count; i++) {
            Ks[i] = kVector[i] / matrix[i][1];
        }

        return Ks;
    }

    public void refreshPoints() {
        while(mPoints.size() > MAX_POINTS_SIZE) {
            mPoints.remove(MAX_POINTS_SIZE);
        }
    }

    /**
     * Needs at least one point. Each segment evaluates the spline at every integer x from (int) x1
     * up to but not including x2, clamped to 0..255. Points (0,0) and (255,255) give zero second
     * derivatives, so x = 100 gets t = 100/255 and the value 100.
     */
    public void refreshIndexes() {

        int count = mPoints.size();

        float x1, x2;
        double y1, y2;
        double t;
        double[] Ks;
        double a,b;
        int i;
        int curX;
        double elapsedX;

        double firstX = mPoints.get(0).x;
        double lastX = mPoints.get(count -1).x;

        Ks = calculateTridiagonalDerivative(mPoints);

        for(i=0; i<count - 1; i++) {
            x1 = mPoints.get(i).x;
            y1 = mPoints.get(i).y;

            x2 = mPoints.get(i+1).x;
            y2 = mPoints.get(i+1).y;

            curX = (int)x1;
            while (curX < x2) {
                elapsedX = curX - x1; // from 0 to h (distance from x1)

                t = elapsedX / (x2 - x1);

                a = 1 - t;
                b = x2 - x1;

                double value = (a * y1 + t * y2 + b*b / 6 * ((a*a*a - a) * Ks[i] + (t*t*t - t) * Ks[i + 1]));

                if(value > 255) {
                    value = 255;
                } else if(value < 0) {
                    value = 0;
                }

                mDoubleIndexes[curX] = value;

                ++curX;
            }
        }

        // Control points then overwrite their own entries unclamped, so the table passes exactly
        // through each one.
        for(i=0; i<count; i++) {
            mDoubleIndexes[(int)mPoints.get(i).x] = mPoints.get(i).y;
        }

        // Entries before the first point and from the last point on are flat; a first point at x =
        // 10 fills entries 0 to 9 with its y.
        for(i=0; i<firstX; i++) {
            mDoubleIndexes[i] = mPoints.get(0).y;
        }
        for(i=(int)lastX; i<mIndexesSize; i++) {
            mDoubleIndexes[i] = mPoints.get(count - 1).y;
        }
    }

    // MARK: - Add & Move & Remove

    public void add(int index, AGPointF sourcePoint) {

        // Trimming happens after the insert, so inserting into a full list drops its last point.
        mPoints.add(index, sourcePoint);

        refreshPoints();
        refreshIndexes();
    }

    public void move(int index, AGPointF sourcePoint) {

        // x is truncated to a whole number, then kept one past the previous point and one short of
        // the next; a previous x of 50 and a requested x of 40 give 51.
        mPoints.get(index).set((int)sourcePoint.x, sourcePoint.y);

        // x 값 포인트 범위 갱신.

        if (index != 0) {
            AGPointF prevSourcePoint = mPoints.get(index - 1);
            AGPointF sourcePointT = mPoints.get(index);
            if (sourcePointT.x <= prevSourcePoint.x) {
                mPoints.get(index).x = prevSourcePoint.x + 1.0f;
            }
        }

        if (index != mPoints.size() - 1) {
            AGPointF nextSourcePoint = mPoints.get(index + 1);
            AGPointF sourcePointT = mPoints.get(index);
            if (sourcePointT.x >= nextSourcePoint.x) {
                mPoints.get(index).x = nextSourcePoint.x - 1.0f;
            }
        }

        // 전체 그래프 갱신.
        refreshIndexes();

    }

    public void remove(int index) {
        AGPointF removePoint = mPoints.remove(index);
        if (Objects.nonNull(removePoint)) {
            refreshIndexes();
        }
    }


    // MARK: - Value

    public double getDoubleIndex(int index) {
        return mDoubleIndexes[index];
    }

    /**
     * Maps ratio to a position 0..499, blends the two entries around it and divides by 499. Ratio
     * 0.5 gives 249.5, weighting entries 249 and 250 by 0.5 each. Positions below 1 use entry 0
     * alone, and positions above 498 use entry 499 alone.
     */
    public double getRatioValue(double ratio) {

        int[] lastIndexes = {RATIO_MAX_SIZE_INT - 2, RATIO_MAX_SIZE_INT - 1};

        double ratioElapsed = ratio * (RATIO_MAX_SIZE_DOUBLE - 1);
        int ratioCurrent = (int) Math.floor(ratioElapsed);

        int[] blendIndexes = new int[2];
        double[] ratioPercents = new double[2];

        if (ratioCurrent > lastIndexes[0]) {
            blendIndexes[0] = lastIndexes[0];
            blendIndexes[1] = lastIndexes[1];

            ratioPercents[0] = 0;
            ratioPercents[1] = 1;

        } else if (ratioCurrent < 1) {
            blendIndexes[0] = 0;
            blendIndexes[1] = 1;

            ratioPercents[0] = 1;
            ratioPercents[1] = 0;
        } else {
            blendIndexes[0] = ratioCurrent;
            blendIndexes[1] = ratioCurrent + 1;

            ratioPercents[1] = ratioElapsed - ratioCurrent;
            ratioPercents[0] = 1.0 - ratioPercents[1];
        }

        return (mDoubleIndexes[blendIndexes[0]] * ratioPercents[0] + mDoubleIndexes[blendIndexes[1]] * ratioPercents[1]) / 499.0;
    }


    // MARK: - Init & Parse

    public AGCurveF(String initString) {
        initParsable(initString);
    }

    @Override
    public void initParsable(String initString) {
        initBase();

        mIndexesSize = mPoints.size();
        mIndexesBackIndex = mIndexesSize - 1;

        refreshPoints();
        refreshIndexes();
    }

    @Override
    public String toParsableString() {
        // An empty curve gives an empty string. Otherwise the first point is written as a leading
        // x:y pair and again in slot 0 of 25 pipe-separated slots, with slots past the last point
        // written as zero pairs, so the output holds 26 pairs.
        StringBuffer stringBuffer = new StringBuffer();

        if (mPoints.size() > 0) {
            stringBuffer.append(String.format("%f:%f", mPoints.get(0).x, mPoints.get(0).y));

            for (int i=0; i<MAX_POINTS_SIZE; i++) {
                if (i < mPoints.size()) {
                    stringBuffer.append(String.format("|%f:%f", mPoints.get(i).x, mPoints.get(i).y));
                } else {
                    stringBuffer.append("|0.000000:0.000000");
                }
            }
        }

        return stringBuffer.toString();
    }
}
