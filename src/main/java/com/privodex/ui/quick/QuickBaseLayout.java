/*
 * Base view for quick entries: a constraint layout that carries a position index and a category of
 * generic type C, and can pin its own size. Until both fixed dimensions are set, it measures as
 * its parent's spec asks. Once both are set, onMeasure forces exactly that size.
 */
package com.privodex.ui.quick;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefConstraintLayout;

public class QuickBaseLayout<C> extends RefConstraintLayout {

    protected int mIndex;
    protected C mCategory;

    /**
     * -1 means unset. Both this and mMeasuredHeight must differ from -1 before the fixed size is
     * used.
     */
    protected int mMeasuredWidth = -1;
    protected int mMeasuredHeight = -1;

    public QuickBaseLayout(Context context) {
        super(context, null);
    }

    public QuickBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // region Content

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setCategory(C category) {
        mCategory = category;
    }

    public C getCategory() {
        return mCategory;
    }

    // endregion

    // region Content - Measure

    public void setMeasuredWidth(int measuredWidth) {
        // Only stores the value. It takes effect on the next measure pass, which this setter does
        // not request.
        mMeasuredWidth = measuredWidth;
    }

    public void setMeasuredHeight(int measuredHeight) {
        mMeasuredHeight = measuredHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: width 200 with height left at -1 still takes the normal path. Width 200 and
        // height 48 measure as exactly 200 by 48, whatever the parent allows.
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
