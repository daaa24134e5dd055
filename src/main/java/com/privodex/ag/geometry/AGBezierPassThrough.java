package com.privodex.ag.geometry;

/**
 * Identity curve: the progress is the time ratio itself.
 */
public class AGBezierPassThrough implements AGBezierInterface {

    @Override
    public double getRatioValue(double ratio) {
        return ratio;
    }
}
