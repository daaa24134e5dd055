/*
 * Shows a discount label as a bubble made of a title text, a background view sized around the text
 * and an arrow image. After inflation it finds those children by resource id and styles the title.
 * Callers then set the title and call refreshBackgroundView so the background matches the new text
 * width, which getViewWidth reports. animatePop grows the label and scales it back, then runs a
 * completion when it finishes.
 */
package com.privodex.payment.subscription;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionDiscountLayout extends RefConstraintLayout {

// MARK: - Inner Properties

    private View mBackgroundView;
    private ImageView mPointView;

    private SingleLineTextView mTitle;


// MARK: - Constructor

    public SubscriptionDiscountLayout(Context context) {
        super(context);
    }

    public SubscriptionDiscountLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionDiscountLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


// MARK: - Override Methods

    // 1. onFinishInflate

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 1. enumerate child
        UIUtil.enumerateChild(this, (view, id) -> {

            // Every child is a View, so the background is in effect matched by its id alone.
            if (view instanceof View
                    && id == GlobalResource.getId("id", "subscription_discount_background")) {

                mBackgroundView = view;

            } else if (view instanceof ImageView
                    && id == GlobalResource.getId("id", "subscription_discount_point")) {

                mPointView = (ImageView) view;

            } else if (view instanceof SingleLineTextView
                    && id == GlobalResource.getId("id", "subscription_discount_title")) {

                mTitle = (SingleLineTextView) view;
                // The title is styled as soon as it is found, with the REGULAR_700 typeface, 12
                // dip text and the color from getTextColor.
                mTitle.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
                mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                mTitle.setTextColor(getTextColor());
            }

        });

        initBackgroundView();
        // initPointView sets the arrow drawable on the point view once enumeration has found it.
        initPointView();
    }


// MARK: Initialize Methods

    private void initBackgroundView() {
    }

    private void initPointView() {

        if (mPointView == null) return;

        mPointView.setBackground(GlobalResource.getDrawable("iap_bubble_arrow"));
    }


// MARK: - Protected / Private Methods

    public void setTitle(String title) {

        if (mTitle == null) return;

        mTitle.setText(title);
        // The title's width is set to its measured text width, so the view is exactly as wide as
        // its text.
        ViewGroup.LayoutParams param = mTitle.getLayoutParams();
        param.width = (int) mTitle.getMeasureText();
        mTitle.setLayoutParams(param);
    }

    public void refreshBackgroundView() {

        if (mBackgroundView == null) return;

        // This reads the title's measured text width, so it should follow setTitle to reflect the
        // new text. With a title 80 px wide and getPxInt(11.0f) returning 33, the background
        // becomes 80 + 2 × 33 = 146 px.
        int width = (int) mTitle.getMeasureText();
        int margin = GlobalResource.getPxInt(11.0f);
        ViewGroup.LayoutParams param = mBackgroundView.getLayoutParams();
        param.width = width + (margin * 2);
        mBackgroundView.setLayoutParams(param);
    }

    /**
     * Returns the layout width last set on the background view, such as the one
     * refreshBackgroundView sets, as a float.
     */
    public float getViewWidth() { return mBackgroundView.getLayoutParams().width; }

    private int getTextColor() {
        return Color.parseColor("#DA01FF");
    }


    public void animatePop(Runnable completion) {

        List<Animator> animatorList = null;
        AnimatorSet animatorSet = null;

        // pop animation
        animatorList = new ArrayList<>();

        // Grows the whole layout to 1.2x in both directions over 200 ms.
        Animator animator1 = GlobalAnimator.getObjectAnimator(
                this, GlobalAnimator.Property.SCALE_X, 1.20f);
        Animator animator2 = GlobalAnimator.getObjectAnimator(
                this, GlobalAnimator.Property.SCALE_Y, 1.20f);
        animator1.setDuration(200);
        animator2.setDuration(200);
        animatorList.add(animator1);
        animatorList.add(animator2);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.start();

        // animation reset
        animatorList = new ArrayList<>();

        animator1 = GlobalAnimator.getObjectAnimator(
                this, GlobalAnimator.Property.SCALE_X, 1.0f);
        animator2 = GlobalAnimator.getObjectAnimator(
                this, GlobalAnimator.Property.SCALE_Y, 1.0f);
        animator1.setDuration(160);
        animator2.setDuration(160);
        animatorList.add(animator1);
        animatorList.add(animator2);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        // The reset set starts now but waits 200 ms, the length of the grow, then scales back to
        // 1.0 over 160 ms, so the whole pop takes 360 ms.
        animatorSet.setStartDelay(200);
        animatorSet.start();

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The completion runs once the reset set ends, and it may be null.
                if (completion != null) {
                    completion.run();
                }
            }
        });
    }
}
