package com.privodex.ui.order.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The row inside an OrderScrollView that holds the order items. The scroll view sets its width and
 * x as items come and go; the items place themselves inside it.
 */
public class OrderScrollLayout extends FrameLayout {

    protected String mExtendedClassKey;

    public OrderScrollLayout(Context context) {
        this(context, null);
    }

    public OrderScrollLayout(Context context, String extendedClassKey) {
        super(context);

        mExtendedClassKey = extendedClassKey;

        if (getId() == NO_ID) {
            setId(View.generateViewId());
        }
        setClipChildren(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The horizontal scroll view measures its child unbounded: the row takes the width the
        // scroll view sets on its layout params, not its widest item.
        super.onMeasure(MeasureSpec.makeMeasureSpec(getLayoutParams().width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
