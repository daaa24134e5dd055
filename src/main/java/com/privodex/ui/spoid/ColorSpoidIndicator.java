package com.privodex.ui.spoid;

import android.content.Context;

import com.privodex.rookie.zlegacy.ui.colorspoid.ColorSpoidView_Indicator;

/**
 * The indicator over a ColorSpoidView showing the picked colour. Its bottom edge sits on the
 * picked point.
 */
public class ColorSpoidIndicator extends ColorSpoidView_Indicator {

    protected float mExtraOffsetYScaleFactor = 1;

    public ColorSpoidIndicator(Context context, boolean isShape) {
        super(context, isShape);
    }

    public void setIndicatorExtraOffsetYScaleFactor(float factor) {
        mExtraOffsetYScaleFactor = factor;
    }
}
