/*
 * Root of the picker screen: after inflation it adds a full-size OrderLayout, then finds or
 * inflates the title bar and finds the grid container. getViewPager and getTabLayout read the
 * container's fields directly. Both therefore need the container to have been found, or they throw
 * NullPointerException.
 */
package com.privodex.support.picker.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.privodex.support.picker.PickerFeature;
import com.privodex.ui.order.OrderFeature;
import com.privodex.ui.order.OrderLayout;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class PickerRootLayout extends RefConstraintLayout {

    private static final String TAG = "PickerRootLayout";

    protected PickerTitleLayout mTitleLayout;

    protected OrderLayout mOrderLayout;

    protected PickerGridContainerLayout mContainerLayout;

    public PickerRootLayout(Context context) {
        super(context, null);
    }

    public PickerRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call adds a new OrderLayout from OrderFeature under the key "PICKER" and replaces the
     * field, so it is meant to run once; onFinishInflate does that.
     */
    public void initOrderLayout() {
        mOrderLayout = OrderFeature.feature().getOrderLayout(getContext(), "PICKER");
        addView(mOrderLayout);

        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning copies the current children's constraints, so applying the set below keeps the
        // existing layout and only adds the new view's constraints.
        constraintSet.clone(this);

        constraintSet.connect(mOrderLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(mOrderLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(mOrderLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(mOrderLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // Pinned to all four parent edges with MATCH_CONSTRAINT in both directions, so the order
        // layout covers the whole root.
        constraintSet.constrainWidth(mOrderLayout.getId(), ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.constrainHeight(mOrderLayout.getId(), ConstraintSet.MATCH_CONSTRAINT);

        constraintSet.applyTo(this);
    }

    public PickerTitleLayout getTitleLayout() {
        return mTitleLayout;
    }

    public PickerGridContainerLayout getContainerLayout() {
        return mContainerLayout;
    }

    public ViewPager2 getViewPager() {
        return mContainerLayout.mViewPager;
    }

    public TabLayout getTabLayout() {
        return mContainerLayout.mTabLayout;
    }

    public OrderLayout getOrderLayout() {
        return mOrderLayout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs before the children are enumerated, so the order layout is in place before the
        // title and container are resolved.
        initOrderLayout();

        UIUtil.enumerateChild(this, (child, stub, id, name) -> {
            // Only the first match is used: either a PickerTitleLayout child, or, if a stub comes
            // first, the inflated stub. Once mTitleLayout is set, later children are skipped.
            if (mTitleLayout == null) {
                if (child instanceof PickerTitleLayout) {
                    mTitleLayout = (PickerTitleLayout) child;
                } else if (stub != null) {
                    // The stub's layout comes from PickerFeature, and the cast on the next line
                    // requires that layout's root to be a PickerTitleLayout.
                    stub.setLayoutResource(PickerFeature.feature().getTitleLayoutId());
                    mTitleLayout = (PickerTitleLayout) stub.inflate();
                }
            }

            // The first PickerGridContainerLayout seen is kept; later ones are ignored.
            if (mContainerLayout == null) {
                if (child instanceof PickerGridContainerLayout) {
                    mContainerLayout = (PickerGridContainerLayout) child;
                }
            }
        });
    }

}
