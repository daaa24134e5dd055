package com.privodex.ui.spoid;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.rookie.zlegacy.ui.colorspoid.ColorSpoidView_Indicator;

/**
 * The indicator over a ColorSpoidView showing the picked colour. Its bottom edge sits on the
 * picked point, raised by (factor - 1) of its own height with setIndicatorExtraOffsetYScaleFactor.
 */
public class ColorSpoidIndicator extends ColorSpoidView_Indicator {

    protected float mExtraOffsetYScaleFactor = 1;

    public ColorSpoidIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorSpoidIndicator(Context context, boolean isShape) {
        super(context, isShape);
    }

    public void setIndicatorExtraOffsetYScaleFactor(float factor) {
        mExtraOffsetYScaleFactor = factor;
    }

    @Override
    public void setIndicatorPosition(final com.privodex.rookie.zlegacy.ui.colorspoid.ColorSpoidView spoidView) {
        super.setIndicatorPosition(spoidView);
        setY(getY() - getHeight() * (mExtraOffsetYScaleFactor - 1));
    }
}
