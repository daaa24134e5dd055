/*
 * Builds the picker's order panel: a constraint layout with a fixed-height title strip on top and
 * the order scroll view below it, plus drag feedback for items. init creates the gesture handler
 * and a ConstraintSet cloned from this view, adds the title layout, runs the inherited scroll view
 * and content view setup, then connects everything and applies the set once at the end. While an
 * item is dragged, onDragItem compares the item's window rectangle with this layout's to choose
 * how the item's delete button is drawn.
 */
package com.privodex.support.picker.ui.order.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GR;
import com.privodex.GlobalResource;
import com.privodex.ui.order.gesture.OrderGesture;
import com.privodex.ui.order.ui.OrderContentLayout;
import com.privodex.util.PositionUtil;

public class PickerOrderContentLayout extends OrderContentLayout {

    /** - Title 영역 View <br> */
    private PickerOrderTitleLayout mTitleLayout;


    public PickerOrderContentLayout(Context context) {
        super(context);
        init();
    }

    public PickerOrderContentLayout(Context context, String name) {
        super(context, name);
        init();
    }

    @Override
    protected void init() {
        // -1 equals View.NO_ID, so a layout built without an id gets a generated one.
        if (getId() == -1) {
            setId(View.generateViewId());
        }
        mOrderGesture = new OrderGesture(getContext(), this);
        mSet = new ConstraintSet();
        mSet.clone(this);

        // The order matters: initConstraintSet reads mTitleLayout.getId() and mScrollView.getId(),
        // so both views must exist before it runs, and applyTo must come last so that every
        // connection is applied together.
        initTitleLayout();

        initScrollView();

        initContentViews();

        initConstraintSet();

        mSet.applyTo(this);
        setBackgroundColor(GR.color("av_picker_order_content_layout_background"));
    }

    protected void initTitleLayout() {
        mTitleLayout = new PickerOrderTitleLayout(getContext());
        addView(mTitleLayout);
    }

    @Override
    protected void initConstraintSet() {
        // Parent id 0 (ConstraintSet.PARENT_ID) pins the title to the top and across the full
        // width, at the height from getTitleLayoutHeight.
        mSet.connect(mTitleLayout.getId(), ConstraintSet.START, 0, ConstraintSet.START);
        mSet.connect(mTitleLayout.getId(), ConstraintSet.END, 0, ConstraintSet.END);
        mSet.connect(mTitleLayout.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP);
        mSet.constrainHeight(mTitleLayout.getId(), getTitleLayoutHeight());

        // The scroll view hangs from the title's bottom edge; the value from
        // getScrollViewBottomMargin is used here as the gap above it.
        mSet.connect(mScrollView.getId(), ConstraintSet.TOP, mTitleLayout.getId(), ConstraintSet.BOTTOM, getScrollViewBottomMargin());
        mSet.connect(mScrollView.getId(), ConstraintSet.START, 0, ConstraintSet.START, getScrollViewLeftMargin());
        mSet.connect(mScrollView.getId(), ConstraintSet.END, 0, ConstraintSet.END, getScrollViewRightMargin());
        mSet.constrainHeight(mScrollView.getId(), getScrollViewHeight());
    }

    public int getTitleLayoutHeight() {
        return GlobalResource.getPxInt(36);
    }

    @Override
    public int getScrollViewHeight() {
        return GlobalResource.getPxInt(60);
    }

    @Override
    public boolean onContentChildViewSingleTapped(View view, MotionEvent event) {
        return true;
    }

    @Override
    public void onDragItem(View view) {
        PickerOrderItemLayout itemLayout = (PickerOrderItemLayout) view;
        Rect itemRect = PositionUtil.getRectInWindow(itemLayout);
        Rect rect = PositionUtil.getRectInWindow(this);

        if (itemRect.bottom > rect.top) {
            itemLayout.mOrderItemDeleteButton.setPressed(false);
        } else{
            itemLayout.mOrderItemDeleteButton.setPressed(true);
        }
    }

    public PickerOrderTitleLayout getTitleLayout() {
        return mTitleLayout;
    }
}
