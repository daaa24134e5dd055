/*
 * Full-screen overlay that stacks a dimming background view under a bottom-anchored content
 * layout, builds the content through OrderFeature for its key and routes touches to it. It starts
 * hidden, and showHideLayout fades the whole overlay in or out. Scroll-state changes from the
 * content fade the dim background, and confirm or cancel events hide the overlay. Content events,
 * state changes and item-removal callbacks are all forwarded to the listeners set on this layout.
 */
package com.privodex.ui.order;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ui.order.ui.OrderContentLayout;
import com.privodex.ui.order.ui.OrderItemLayout;
import com.privodex.ui.order.ui.OrderScrollView;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.List;

public class OrderLayout extends RefConstraintLayout implements View.OnTouchListener,
        OrderContentLayout.OnEventListener, OrderScrollView.OnOrderItemRemoveListener {

    private static final String TAG = "OrderLayout";

    /**
     * Shared by init and both init helpers: cloned from this layout, given each child's
     * constraints, then applied once.
     */
    protected ConstraintSet mSet;

    protected ImageView mBackgroundView;

    protected OrderContentLayout mContentLayout;

    protected String mExtendedClassKey;
    /**
     * True from an ACTION_DOWN that lands on the scroll view until that gesture's ACTION_UP or
     * ACTION_CANCEL, so the whole drag reaches the content even after the finger leaves it.
     */
    protected boolean isScrolling = false;

    private OrderScrollView.OnOrderItemRemoveListener mOnOrderItemRemoveListener;

    private OrderContentLayout.OnEventListener mOnEventListener;

    public OrderLayout(@NonNull Context context) {
        super(context);
        this.init();
    }

    public OrderLayout(@NonNull Context context, String extendedClassKey) {
        super(context);

        // The key must be set before init, because initContentLayout uses it to choose the content
        // class; the one-argument constructor leaves it null, which selects the default.
        this.mExtendedClassKey = extendedClassKey;
        this.init();
    }

    protected void init() {
        if (this.getId() == NO_ID) this.setId(View.generateViewId());

        // Starts invisible at alpha 0, so callers must call showHideLayout(true, ...) to display
        // it.
        this.showHideLayout(false, false);

        this.mSet = new ConstraintSet();
        this.mSet.clone(this);

        this.initBackgroundView();
        this.initContentLayout();

        // Applied only after both children are added and their constraints are recorded in mSet.
        this.mSet.applyTo(this);

        // With onInterceptTouchEvent returning true, touches in this layout reach onTouch rather
        // than the children.
        this.setOnTouchListener(this);
    }

    protected void initBackgroundView() {
        this.mBackgroundView = new ImageView(this.getContext());
        this.mBackgroundView.setId(View.generateViewId());
        this.addView(this.mBackgroundView);

        this.mSet.connect(this.mBackgroundView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        this.mSet.connect(this.mBackgroundView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        this.mSet.connect(this.mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        this.mSet.connect(this.mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        // The dim background starts transparent and invisible until showHideBackgroundView reveals
        // it.
        this.mSet.setAlpha(this.mBackgroundView.getId(), 0f);
        this.mSet.setVisibility(this.mBackgroundView.getId(), INVISIBLE);

        this.setBackground();
    }

    protected void initContentLayout() {
        // The content class comes from OrderFeature for mExtendedClassKey and must declare a
        // (Context, String) constructor.
        this.mContentLayout = OrderFeature.feature().getOrderContentLayout(this.getContext(), this.mExtendedClassKey);
        this.mContentLayout.setId(View.generateViewId());
        this.mContentLayout.setOnOrderItemRemoveListener(this);
        this.mContentLayout.setOnEventListener(this);
        this.addView(this.mContentLayout);

        this.mSet.connect(this.mContentLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        this.mSet.connect(this.mContentLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        this.mSet.connect(this.mContentLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // Only start, end and bottom are constrained, so the content sits at the bottom with a
        // fixed height that subclasses can change by overriding getContentLayoutHeight.
        this.mSet.constrainHeight(this.mContentLayout.getId(), this.getContentLayoutHeight());
    }

    public void setBackground() {
        // Alpha 179 of 255, about 70% opaque black.
        this.mBackgroundView.setBackgroundColor(Color.argb(179, 0, 0, 0));
    }

    public void setOnEventListener(OrderContentLayout.OnEventListener listener) {
        this.mOnEventListener = listener;
    }

    public void setOnOrderItemRemoveListener(OrderScrollView.OnOrderItemRemoveListener listener) {
        this.mOnOrderItemRemoveListener = listener;
    }

    public void setOrderGravity(OrderScrollView.Gravity gravity) {
        this.mContentLayout.setOrderGravity(gravity);
    }

    public OrderContentLayout getContentLayout() {
        return this.mContentLayout;
    }

    public int getContentLayoutHeight() {
        // 200 units converted to pixels by GlobalResource.getPxInt.
        return GlobalResource.getPxInt(200f);
    }

    public void showHideLayout(boolean isShowing, boolean animated) {
        this.showHideLayout(isShowing, animated, null);
    }

    public void showHideLayout(boolean isShowing, boolean animated, Runnable callback) {
        if (animated) {
            float alpha;

            if (isShowing) {
                alpha = 1f;
                // Made visible before the fade-in so the animation can be seen; when hiding,
                // INVISIBLE is set only after the fade ends.
                this.setVisibility(VISIBLE);
            } else {
                alpha = 0f;
            }

            GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> animateList) {
                    animateList.add(GlobalAnimator.getAlphaHolder(alpha));
                }
            }, () -> {
                // The callback runs after the fade and the visibility change, so it sees the final
                // state.
                if (!isShowing) {
                    this.setVisibility(INVISIBLE);
                }

                if (callback != null) {
                    callback.run();
                }
            });
        } else {
            // Without animation, alpha and visibility change at once and the callback runs
            // synchronously.
            if (isShowing) {
                this.setAlpha(1f);
                this.setVisibility(VISIBLE);
            } else {
                this.setAlpha(0f);
                this.setVisibility(INVISIBLE);
            }

            if (callback != null) {
                callback.run();
            }
        }
    }

    public void showHideBackgroundView(boolean isShowing, boolean animated) {
        if (animated) {
            float alpha;

            if (isShowing) {
                alpha = 1f;
                this.mBackgroundView.setVisibility(VISIBLE);
            } else {
                alpha = 0f;
            }

            // No animation starts when the background already has the target alpha, for example on
            // a repeated show while it is at 1.
            if (this.mBackgroundView.getAlpha() != alpha) {
                GlobalAnimator.animateView(this.mBackgroundView, 0.3f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> animateList) {
                        animateList.add(GlobalAnimator.getAlphaHolder(alpha));
                    }
                }, () -> {
                    if (!isShowing) {
                        this.mBackgroundView.setVisibility(INVISIBLE);
                    }
                });
            }
        } else {
            if (isShowing) {
                this.mBackgroundView.setAlpha(1f);
                this.mBackgroundView.setVisibility(VISIBLE);
            } else {
                this.mBackgroundView.setAlpha(0f);
                this.mBackgroundView.setVisibility(INVISIBLE);
            }
        }
    }

    public void performConfirm() {
        this.showHideLayout(false, true);
    }

    public void performCancel() {
        this.showHideLayout(false, true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch that starts over the scroll view begins a scroll gesture.
            if (this.mContentLayout.containsScrollView(event.getX(), event.getY())) {
                this.isScrolling = true;
            }
        }

        // When no scroll is under way and no item is selected, a touch outside the content area is
        // not consumed, so it passes to the view's own handling and its parents.
        if (!this.isScrolling && !this.mContentLayout.isItemSelected()) {
            if (!this.mContentLayout.containsContentLayout(event.getX(), event.getY())) {
                return false;
            }
        }

        this.mContentLayout.onTouch(event);

        // Reset only after forwarding, so the closing event of a scroll still reaches the content.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.isScrolling = false;
        }

        return true;
    }

    @Override
    public void onOrderContentLayoutScrollViewStateChange(OrderScrollView.State state) {
        // NORMAL fades the dim background out; any other state fades it in unless it is already
        // shown. The state is then forwarded.
        if (state == OrderScrollView.State.NORMAL) {
            this.showHideBackgroundView(false, true);
        } else {
            if (!this.mBackgroundView.isShown()) {
                this.showHideBackgroundView(true, true);
            }
        }

        if (this.mOnEventListener != null) {
            this.mOnEventListener.onOrderContentLayoutScrollViewStateChange(state);
        }
    }

    @Override
    public void onOrderContentLayoutEvent(OrderContentLayout orderContentLayout, OrderContentLayout.EventType eventType) {
        // Confirm and cancel both fade the overlay out before the event is forwarded; other event
        // types are only forwarded.
        if (eventType == OrderContentLayout.EventType.CONFIRM) {
            this.performConfirm();
        } else if (eventType == OrderContentLayout.EventType.CANCEL) {
            this.performCancel();
        }

        if (this.mOnEventListener != null) {
            this.mOnEventListener.onOrderContentLayoutEvent(orderContentLayout, eventType);
        }
    }

    /**
     * Removal callbacks pass unchanged to the listener set on this layout, if there is one.
     */
    @Override
    public void onOrderItemRemoving(int itemViewPosition, boolean isRecyclerViewPosition) {
        if (this.mOnOrderItemRemoveListener != null) {
            this.mOnOrderItemRemoveListener.onOrderItemRemoving(itemViewPosition, isRecyclerViewPosition);
        }
    }

    @Override
    public void onOrderItemRemoved(OrderItemLayout itemLayout) {
        if (this.mOnOrderItemRemoveListener != null) {
            this.mOnOrderItemRemoveListener.onOrderItemRemoved(itemLayout);
        }
    }

    /**
     * Takes every touch from the children, so the content gets events only through onTouch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

}
