/*
 * Frame layout with the same optional fixed size as QuickBaseLayout. Until both dimensions are set
 * it measures as its parent asks; after that it forces exactly the stored width and height.
 */
package com.privodex.ui.quick;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefFrameLayout;

public class QuickItemRelayLayout extends RefFrameLayout {

    protected int mMeasuredWidth = -1;
    protected int mMeasuredHeight = -1;

    public QuickItemRelayLayout(Context context) {
        super(context);
    }

    public QuickItemRelayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickItemRelayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // region Content - Measure

    public void setMeasuredWidth(int measuredWidth) {
        // Only stores the value. Nothing requests a new layout, so it applies on the next measure
        // pass.
        mMeasuredWidth = measuredWidth;
    }

    public void setMeasuredHeight(int measuredHeight) {
        mMeasuredHeight = measuredHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A single -1 keeps normal measuring, for example width 120 with the height still unset.
        if (mMeasuredWidth == -1 || mMeasuredHeight == -1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        } else {
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(mMeasuredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mMeasuredHeight, MeasureSpec.EXACTLY));
        }
    }

    // endregion
}
