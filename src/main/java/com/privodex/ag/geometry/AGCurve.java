/*
 * Turns up to seven control points into a 256-entry lookup table by natural cubic spline
 * interpolation, kept both as doubles and as clamped bytes. The code relies on points sorted by
 * ascending x with x inside 0..255, and add, move and remove rebuild the tables through
 * refreshIndexes. calculateTridiagonalDerivative solves for the spline's second derivatives at the
 * knots, and refreshIndexes evaluates each segment at integer x, holding the end values flat
 * beyond the outer knots. toParsableString writes the points as colon-separated pairs joined by
 * bars.
 */
package com.privodex.ag.geometry;

import com.privodex.lang.ParsableInitString;
import com.privodex.lang.ParsableToString;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AGCurve implements ParsableInitString, ParsableToString {

    public static final int INDEXES_SIZE = 256;
    /**
     * Longer lists are cut back by refreshPoints, which drops points from the end.
     */
    public static final int MAX_POINTS_SIZE = 7;

    /**
     * Each matrix row holds three columns: sub-diagonal, diagonal and super-diagonal.
     */
    private static final int TRIDIAGONAL = 3;

    protected List<AGPointF> mPoints;
    protected byte[] mByteIndexes;
    protected double[] mDoubleIndexes;

    // initialize

    public AGCurve(List<AGPointF> sortedPoints) {

        initBase();

        // initialize array
        for (AGPointF point : sortedPoints) {
            // Stores clones rather than the caller's objects, because move edits the stored points
            // in place.
            mPoints.add(point.clone());
        }

        refreshPoints();
        refreshIndexes();
    }

    protected void initBase() {

        mPoints = new ArrayList<>();

        initArrays();
    }

    protected void initArrays() {

        // Both tables start as the identity map.
        mByteIndexes = new byte[INDEXES_SIZE];
        mDoubleIndexes = new double[INDEXES_SIZE];

        for (int index=0; index<INDEXES_SIZE; index++) {

            mByteIndexes[index] = (byte) index;
            mDoubleIndexes[index] = (double) index;
        }
    }

    // calculate

    protected double[] calculateTridiagonalDerivative(List<AGPointF> points) {

        // Needs at least one point; a single point yields [0].
        int nSize = points.size();
        double[] sol = new double[nSize];

        // Row i couples the second derivatives at knots i-1, i and i+1; the first and last rows
        // get only a 1 on the diagonal with right side 0, which forces them to 0 at both ends.
        double[][] mat = new double[nSize][TRIDIAGONAL];
        double[] rhs = new double[nSize];
        double[] h = new double[]{0.0, 0.0, 0.0};

        for (int i = 0; i < nSize; i++) {

            // term
            for (int j = 0; j < TRIDIAGONAL; j++) {
                mat[i][j] = 0.0;
            }
        }

        // top edge
        mat[0][1] = 1.0;

        // intermediate terms
        for (int i = 1; i < nSize-1; i++) {

            // h[0] and h[2] are the widths of the left and right segments and h[1] is their sum,
            // giving h0/6·M(i-1) + (h0+h2)/3·M(i) + h2/6·M(i+1) = right slope minus left slope.
            h[0] = points.get(i).x - points.get(i-1).x;
            h[1] = points.get(i+1).x - points.get(i-1).x;
            h[2] = points.get(i+1).x - points.get(i).x;

            // term
            mat[i][0] = h[0] / 6.0;
            mat[i][1] = h[1] / 3.0;
            mat[i][2] = h[2] / 6.0;

            // zero devide
            if (h[0] == 0.0) {
                // The guards run after the matrix terms are set, so they only protect the slope
                // divisions when two knots share an x.
                h[0] = 0.00001;
            }

            if (h[1] == 0.0) {
                h[1] = 0.00001;
            }

            if (h[2] == 0.0) {
                h[2] = 0.00001;
            }

            // term
            rhs[i] = (points.get(i+1).y - points.get(i).y) / h[2] - (points.get(i).y - points.get(i-1).y) / h[0];
        }

        // bottom edge
        mat[nSize-1][1] = 1.0;

        // top to bottom
        for (int i = 1; i < nSize; i++) {

            // The forward pass clears the sub-diagonal by folding each row into the next.
            double m = mat[i][0] / mat[i-1][1];

            mat[i][1] -= m * mat[i-1][2];
            mat[i][0] = 0;
            rhs[i] -= m * rhs[i-1];
        }

        // bottom to top
        for (int i = nSize-2; i >= 0; i--){

            // The backward pass clears the super-diagonal, leaving a diagonal system that the last
            // loop solves with one division per row.
            double m = mat[i][2] / mat[i+1][1];

            mat[i][1] -= m * mat[i+1][0];
            mat[i][2] = 0;

            rhs[i] -= m * rhs[i+1];
        }

        for (int i=0; i<nSize; i++) {

            double var = rhs[i] / mat[i][1];
            sol[i] = var;
        }

        return sol;
    }

    // refresh

    public void refreshPoints() {

        while(mPoints.size() > MAX_POINTS_SIZE) {
            mPoints.remove(MAX_POINTS_SIZE);
        }
    }

    public void refreshIndexes() {

        // Throws on an empty list, and an x outside 0..255 overruns the tables.
        int size = mPoints.size();
        double minX  = mPoints.get(0).x;
        double maxX  = mPoints.get(size - 1).x;
        double grad[] = calculateTridiagonalDerivative(mPoints);

        for (int i = 0; i < size-1; i++) {

            AGPointF left = mPoints.get(i);
            AGPointF right = mPoints.get(i+1);

            // Fills integer x from the truncated left knot up to but not including the right knot;
            // the knot's own entry is written afterwards.
            for (int j = (int) left.x; j < right.x; j++) {

                // With knots (0,0) and (255,255), both second derivatives are 0, f = j/255 and y =
                // 255·f = j, which gives the identity table.
                double f = (double) (j - left.x) / (right.x - left.x);
                double f_ = 1 - f;
                double h = right.x - left.x;
                double y = (f_ * left.y) + (f * right.y)
                        + (h * h / 6.0 * ( (f_ * f_ * f_  - f_) * grad[i] + (f * f * f - f) * grad[i+1]));

                // bound
                if (y > 255) y = 255;
                else if (y < 0) y = 0;

                // set value
                mDoubleIndexes[j] = y;
            }
        }

        // Knot positions get their exact y without clamping; the byte pass below clamps them.
        for (int i = 0; i < size; i++) {
            mDoubleIndexes[(int) mPoints.get(i).x] = mPoints.get(i).y;
        }

        // min
        for (int i = 0; i < minX; i++) {
            mDoubleIndexes[i] = mPoints.get(0).y;
        }

        // max
        for (int i = (int) maxX; i < INDEXES_SIZE; i++) {
            mDoubleIndexes[i] = mPoints.get(size-1).y;
        }

        for (int index=0; index<INDEXES_SIZE; index++) {

            // The cast truncates toward zero before the clamp, so 254.9 becomes 254.
            int d = (int) mDoubleIndexes[index];

            // bound
            if (d > 255) {
                mByteIndexes[index] = (byte) 255;
            } else if (d < 0) {
                mByteIndexes[index] = 0;
            } else {
                mByteIndexes[index] = (byte) d;
            }
        }
    }

    // control

    public void add(int index, AGPointF point) {

        // Insertion does not reorder the points, so the caller must choose an index that keeps x
        // ascending; inserting into a full list drops the last point.
        mPoints.add(index, point);

        refreshPoints();
        refreshIndexes();
    }

    public void move(int index, AGPointF locationXY) {

        // set moved location
        mPoints.get(index).set((int)locationXY.x, locationXY.y);

        // start
        if (index != 0) {

            // x is truncated to an integer and kept strictly between the neighbours: with
            // neighbours at 10 and 50, a move to x 5 lands at 11 and a move to 80 lands at 49.
            AGPointF lastPoint = mPoints.get(index-1);

            if (mPoints.get(index).x <= lastPoint.x) {
                mPoints.get(index).x = lastPoint.x + 1;
            }
        }

        // end
        if (index != mPoints.size()-1) {

            AGPointF nextPoint = mPoints.get(index+1);

            if (mPoints.get(index).x >= nextPoint.x) {
                mPoints.get(index).x = nextPoint.x - 1;
            }
        }

        // refresh
        refreshIndexes();
    }

    public void remove(int index) {

        // List.remove(int) throws for an index outside the list; the tables are rebuilt only when
        // the removed element is non-null.
        AGPointF removedPoint = mPoints.remove(index);

        if (Objects.nonNull(removedPoint)) {
            refreshIndexes();
        }
    }

    // getter

    public byte getByteIndex(int index) {
        // Java bytes are signed, so entries 128..255 read back negative (200 becomes -56); mask
        // with 0xFF to get 0..255.
        return mByteIndexes[index];
    }

    public double getDoubleIndex(int index) {
        return mDoubleIndexes[index];
    }

    // initializer

    public AGCurve(String pathString) {
        initParsable(pathString);
    }

    @Override
    public void initParsable(String pathString) {

        // Replaces the point list with an empty one and resets both tables to identity.
        initBase();

        // refresh
        refreshPoints();
        refreshIndexes();
    }

    @Override
    public String toParsableString() {

        // An empty point list yields an empty string.
        StringBuffer stringBuffer = new StringBuffer();

        if (mPoints.size() > 0) {

            // The first point is written before the loop and again as its slot 0, so a non-empty
            // curve always yields eight pairs, with missing slots padded by zeros; %f follows the
            // default locale, so the decimal separator can vary.
            stringBuffer.append(String.format("%f:%f", mPoints.get(0).x, mPoints.get(0).y));

            for (int i = 0; i < MAX_POINTS_SIZE; i++) {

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
