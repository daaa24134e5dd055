package com.privodex.zlegacy.control.ui;

import android.content.Context;
import android.view.View;

/**
 * ControlViewGroup that can align its children to itself. With FILL every child is measured and
 * laid out to this layout's full size; with NONE children keep their own frames.
 */
public class ControlBaseLayout extends ControlViewGroup {

    public enum ViewAlignment {
        NONE,
        FILL
    }

    protected ViewAlignment viewAlignment = ViewAlignment.NONE;

    public ControlBaseLayout(Context context) {
        super(context);
    }

    public void setViewAlignment(ViewAlignment viewAlignment) {
        this.viewAlignment = viewAlignment;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (viewAlignment == ViewAlignment.FILL) {
            int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
            int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    child.measure(width, height);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (viewAlignment != ViewAlignment.FILL) {
            super.onLayout(changed, l, t, r, b);
            return;
        }

        int width = r - l;
        int height = b - t;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // A child not measured at this size (added after the last measure) is measured
                // here, so it fills the layout right away.
                if (child.getMeasuredWidth() != width || child.getMeasuredHeight() != height) {
                    child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                }
                child.layout(0, 0, width, height);
            }
        }
    }
}
