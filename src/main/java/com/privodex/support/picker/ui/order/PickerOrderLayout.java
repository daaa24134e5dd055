/*
 * Builds a picker variant of the order layout: a "PICKER" content strip pinned to the bottom, with
 * an OK image button laid over its bottom-right corner. Both children are created in code and
 * positioned through the shared ConstraintSet mSet. The OK tap is detected in onTouch by
 * hit-testing the button's rectangle, not through a click listener. Touches outside the button
 * fall through to the parent's onTouch.
 */
package com.privodex.support.picker.ui.order;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.order.OrderFeature;
import com.privodex.ui.order.OrderLayout;
import com.privodex.ui.order.ui.OrderScrollView;
import com.privodex.zlegacy.GlobalStateList;

public class PickerOrderLayout extends OrderLayout implements View.OnTouchListener, OrderScrollView.OnOrderItemRemoveListener {

    private ImageView mPickerOkButton;

    private OnPickerOkButtonClickListener mOnPickerOkButtonClickListener;
    /**
     * True only from an ACTION_DOWN inside the button until the next ACTION_UP, so a tap must
     * start on the button to count.
     */
    private boolean isOkButtonTouched;

    public PickerOrderLayout(Context context) {
        super(context);
    }

    public PickerOrderLayout(Context context, String type) {
        super(context, type);
    }

    @Override
    protected void init() {
        // ConstraintSet addresses views by id, so this layout needs one.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }
        setVisibility(View.GONE);

        // Constraint setting.
        mSet = new ConstraintSet();
        // Cloning copies the current constraints; the new children get theirs in refresh.
        mSet.clone(this);

        // Background view.
        initBackgroundView();

        // Content layout.
        initContentLayout();

        // Picker Ok button.
        initPickerOkButton();

        // refresh needs both children created first, and its connections take effect only when
        // applyTo runs after it.
        refresh();
        mSet.applyTo(this);

        setOnTouchListener(this);

        mContentLayout.setOnEventListener(this);
    }

    protected void initPickerOkButton() {
        isOkButtonTouched = false;

        mPickerOkButton = new ImageView(getContext());
        mPickerOkButton.setId(View.generateViewId());

        // Fully transparent at first. Touches still hit it, because onTouch tests its hit rect,
        // not its alpha.
        mPickerOkButton.setAlpha(0.0f);

        mPickerOkButton.setImageDrawable(getOkButtonDrawable());

        addView(mPickerOkButton);
    }

    @Override
    protected void initContentLayout() {
        mContentLayout = OrderFeature.feature().getOrderContentLayout(getContext(), "PICKER");
        mContentLayout.setOnOrderItemRemoveListener(this);
        mContentLayout.setId(View.generateViewId());
        addView(mContentLayout);
    }

    /**
     * Only writes into mSet; the layout changes when mSet is applied, as init does right after
     * calling this.
     */
    public void refresh() {
        // Content layout.
        mSet.connect(mContentLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mSet.connect(mContentLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mSet.connect(mContentLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        mSet.constrainHeight(mContentLayout.getId(), getContentLayoutHeight());

        // The 80 by 80 button sits 20 from the right and 66 from the bottom, so it spans 66 to 146
        // above the bottom edge and straddles the top of the 106-tall content strip (values before
        // pixel scaling).
        mSet.connect(mPickerOkButton.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, getPickerOkButtonRightMargin());
        mSet.connect(mPickerOkButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, getPickerOkButtonBottomMargin());
        mSet.constrainWidth(mPickerOkButton.getId(), getPickerOkButtonSize().width);
        mSet.constrainHeight(mPickerOkButton.getId(), getPickerOkButtonSize().height);
    }

    public void performOkButton() {
        if (mOnPickerOkButtonClickListener != null) {
            mOnPickerOkButtonClickListener.onOkButtonClicked();
        }
    }

    public void setOnPickerOkButtonClickListener(OnPickerOkButtonClickListener listener) {
        mOnPickerOkButtonClickListener = listener;
    }

    public interface OnPickerOkButtonClickListener {
        void onOkButtonClicked();
    }

    public ImageView getPickerOkButton() {
        return mPickerOkButton;
    }

    @Override
    public int getContentLayoutHeight() {
        return GlobalResource.getPxInt(106.0f);
    }

    public AGSize getPickerOkButtonSize() {
        return new AGSize(GlobalResource.getPxInt(80.0f), GlobalResource.getPxInt(80.0f));
    }

    public int getPickerOkButtonRightMargin() {
        return GlobalResource.getPxInt(20.0f);
    }

    public int getPickerOkButtonBottomMargin() {
        return GlobalResource.getPxInt(66.0f);
    }

    public Drawable getOkButtonDrawable() {
        // Built from the normal and "_touch" image names; the setPressed calls in onTouch switch
        // it between them.
        return GlobalStateList.getStateListDrawable(getOkButtonResourceName(), getOkButtonSelectedResourceName(), getOkButtonResourceName());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The hit rect is in this layout's coordinates, the same space as the event's x and y,
        // since the listener is set on this view.
        Rect rect = new Rect();
        mPickerOkButton.getHitRect(rect);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                isOkButtonTouched = true;
                mPickerOkButton.setPressed(true);
                return true;
            }

            // Presses outside the button go to the parent's touch handling.
            return super.onTouch(v, event);

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Any release clears the pressed look, whether or not the OK action fires.
            mPickerOkButton.setPressed(false);

            // Fires only if both press and release are inside; pressing inside, dragging out and
            // releasing outside gives no callback.
            if (isOkButtonTouched && rect.contains((int) event.getX(), (int) event.getY())) {
                isOkButtonTouched = false;
                performOkButton();
                return true;
            }

            isOkButtonTouched = false;
            return super.onTouch(v, event);
        }

        // For other actions, such as moves, while tracking a press, the pressed look follows the
        // finger and the event is consumed.
        if (isOkButtonTouched) {
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                mPickerOkButton.setPressed(true);
            } else {
                mPickerOkButton.setPressed(false);
            }
            return true;
        }

        return super.onTouch(v, event);
    }

    private String getOkButtonResourceName() {
        return "gallery_selectedview_ok";
    }

    private String getOkButtonSelectedResourceName() {
        return getOkButtonResourceName() + "_touch";
    }

}
