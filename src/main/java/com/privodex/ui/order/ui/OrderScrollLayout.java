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
}
