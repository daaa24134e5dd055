/*
 * Sets the picker order strip's cell size and spacing, and adds selection, deletion and vibration
 * feedback to item gestures. A single tap inside the delete area of an item that is already
 * selected removes that item. Every other tap goes to onItemClick, preceded by a short vibration
 * when the strip is not in the SELECTED state. A long press also vibrates after the superclass
 * handling. The vibration effect is created once in init and reused by occurImpact.
 */
package com.privodex.support.picker.ui.order.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.lang.Log;
import com.privodex.ui.order.ui.OrderItemLayout;
import com.privodex.ui.order.ui.OrderScrollView;
import com.privodex.util.PositionUtil;

public class PickerOrderScrollView extends OrderScrollView {

    protected VibrationEffect mVibrationEffect;

    public PickerOrderScrollView(Context context) {
        super(context);
    }

    public PickerOrderScrollView(Context context, String name) {
        super(context, name);
    }

    @Override
    protected void init() {
        super.init();

        // The null check keeps the same 50 ms one-shot effect if init runs more than once.
        if (mVibrationEffect == null) {
            mVibrationEffect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
        }
    }

    @Override
    public void setSelectedState(View view) {
        // Clears the previous selection first, so only the newly tapped item ends up selected
        // before the state moves to SELECTED.
        resetScrollViewState();
        mSelectedItemLayout = (OrderItemLayout) view;
        mSelectedItemLayout.setSelected(true);
        setState(OrderScrollView.State.SELECTED);
    }

    @Override
    public int getItemSpacingLength() {
        return GlobalResource.getPxInt(1);
    }

    @Override
    public int getScrollLeftMarginLength() {
        return GlobalResource.getPxInt(3);
    }

    @Override
    public int getItemLayoutWidth() {
        return GlobalResource.getPxInt(60);
    }

    @Override
    public int getItemLayoutHeight() {
        return GlobalResource.getPxInt(60);
    }

    @Override
    public void onItemSingleTapped(View view, MotionEvent event) {
        PickerOrderItemLayout itemLayout = (PickerOrderItemLayout) view;
        Rect rect = PositionUtil.getRectInWindow(itemLayout.mOrderItemDeleteLayout);
        // Deleting needs two things: the touch point inside the delete area's window rectangle,
        // and the item already selected. After a removal, a strip still marked SELECTED is reset.
        if (rect.contains((int) event.getX(), (int) event.getY()) && itemLayout.isSelected()) {
            removeItemLayout(getItemLayoutIndex(view), false);
            if (getScrollViewState() == State.SELECTED) {
                resetScrollViewState();
            }
        } else {
            // Vibration and logging happen only when the strip is not already in the SELECTED
            // state; onItemClick runs in both cases.
            if (getScrollViewState() != State.SELECTED) {
                occurImpact();
                Log.a("picker item selected");
            }
            onItemClick(view);
        }
    }

    @Override
    public void onItemLongPressed() {
        super.onItemLongPressed();

        occurImpact();
    }

    protected void occurImpact() {
        // Devices with no vibrator service, or no vibrator, get no feedback. On Q and above the
        // prebuilt effect is used; older versions call vibrate with the same 50 ms.
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                vibrator.vibrate(mVibrationEffect);
            } else {
                vibrator.vibrate(50);
            }
        }
    }

}
