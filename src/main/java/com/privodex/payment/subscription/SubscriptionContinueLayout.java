/*
 * Shows the subscription screen's continue button. After inflation it finds its child views by
 * resource id and styles their text. setSelectType then swaps which texts are visible and which
 * background drawables are used, according to the subscription type. Touches on the background
 * layout switch between pressed and normal drawables, and a finger-up reports a press to
 * onTouchListener. The type stored by setSelectType is shared state read by the touch handler, the
 * description text and the drawable choice. animatePulse runs a separate scale-and-fade effect on
 * the animate view, which carries the same background drawable as the button.
 */
package com.privodex.payment.subscription;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.payment.inapp.InAppServiceEvent;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionContinueLayout extends RefConstraintLayout {

    // MARK: - Public Interface

    public interface OnContinueTouchListener {
        void onContinueClicked();
    }

    /**
     * Receives onContinueClicked each time a touch sequence reaches ACTION_UP; it may stay null,
     * in which case a press only updates the background.
     */
    public OnContinueTouchListener onTouchListener;

    // MARK: - Inner Properties

    private RefConstraintLayout mBackgroundLayout;

    private ImageView mAnimateView;

    private SingleLineTextView mCenterTitle;

    private SingleLineTextView mTopTitle;
    private SingleLineTextView mBottomDescription;

    /**
     * Null until the first setSelectType call. Until then the touch handler gets the event
     * drawables from getBackgroundDrawable, and getDescriptionString falls to its last branch.
     */
    private SubscriptionLayout.SubscriptionType mType;


    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // Finger-up restores the unpressed drawable before notifying the listener; every other
            // action, including down and move, shows the pressed drawable.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                refreshBackgroundDrawable(mType, false);
                if (onTouchListener != null) {
                    onTouchListener.onContinueClicked();
                }

            } else {
                refreshBackgroundDrawable(mType, true);
            }

            // Consuming every event keeps this layout receiving the rest of the gesture, which is
            // what lets it see ACTION_UP.
            return true;
        }
    };


// MARK: - Constructor

    public SubscriptionContinueLayout(Context context) {
        super(context);
    }

    public SubscriptionContinueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionContinueLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


// MARK: - Override Methods

    // 1. onFinishInflate

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 1. enumerate child
        UIUtil.enumerateChild(this, (view, id) -> {

            // Each child is matched by both its class and the id looked up by resource name, so a
            // view with the right id but another class is not picked up.
            if (view instanceof RefConstraintLayout
                    && id == GlobalResource.getId("id", "subscription_select_continue_button_layout")) {

                mBackgroundLayout = (RefConstraintLayout) view;
                mBackgroundLayout.setOnTouchListener(mTouchListener);

            } else if (view instanceof SingleLineTextView
                    && id == GlobalResource.getId("id", "subscription_select_continue_center_title")) {

                mCenterTitle = (SingleLineTextView) view;

            } else if (view instanceof SingleLineTextView
                    && id == GlobalResource.getId("id", "subscription_select_continue_top_title")) {

                mTopTitle = (SingleLineTextView) view;

            } else if (view instanceof SingleLineTextView
                    && id == GlobalResource.getId("id", "subscription_select_continue_bottom_description")) {

                mBottomDescription = (SingleLineTextView) view;

            } else if (view instanceof ImageView
                    && id == GlobalResource.getId("id", "subscription_select_continue_animate_view")){

                mAnimateView = (ImageView) view;

            }

        });

        // init text views
        initTitle();
        // Both init methods run after enumeration because they use the fields it fills. mType is
        // still null here, so the description comes from the last branch of getDescriptionString.
        initDescription();
    }


// MARK: Initialize Methods

    private void initTitle() {

        if (mTopTitle == null && mCenterTitle == null) return;

        // Both titles get the same continue text; refreshTextViews later shows only one of them,
        // depending on the type.
        mCenterTitle.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        mCenterTitle.setTextColor(Color.WHITE);
        mCenterTitle.setText(getTitleString());

        mTopTitle.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        mTopTitle.setTextColor(Color.WHITE);
        mTopTitle.setText(getTitleString());
    }

    private void initDescription() {

        if (mBottomDescription == null) return;

        mBottomDescription.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        mBottomDescription.setTextColor(Color.WHITE);
        // The description is drawn at 70% opacity beneath the fully opaque white top title.
        mBottomDescription.setAlpha(0.7f);
        mBottomDescription.setText(getDescriptionString());
    }



// MARK: - Protected / Private Methods

    private void refresh() {

        // Text is refreshed before the background, and this path always draws the unpressed state.
        refreshTextViews(mType);
        refreshBackgroundDrawable(mType);
    }

    private void refreshTextViews(SubscriptionLayout.SubscriptionType type) {

        // NORMAL shows a single centred title. Every other type shows the top title with a
        // description below it, and the description text is reloaded because it depends on the
        // type.
        if (type == SubscriptionLayout.SubscriptionType.NORMAL) {
            mCenterTitle.setVisibility(VISIBLE);
            mTopTitle.setVisibility(INVISIBLE);
            mBottomDescription.setVisibility(INVISIBLE);

        } else {
            mCenterTitle.setVisibility(INVISIBLE);
            mTopTitle.setVisibility(VISIBLE);
            mBottomDescription.setVisibility(VISIBLE);
            mBottomDescription.setText(getDescriptionString());
        }
    }

    public void animatePulse() {

        // Two pulses of 700 ms each. With durationRatio 1.0 the start delays are 0 and 700 ms, so
        // the second pulse begins as the first ends, 1400 ms in all.
        long pulseTimes = 2;
        long pulseDuration = 700;
        float durationRatio = 1.0f;

        // pulse animation
        for (int i = 0 ; i < pulseTimes ; i++) {

            long startDelay = i * (long) (pulseDuration * durationRatio);

            List<Animator> pulseAnimatorList = new ArrayList<>();

            // Each pulse widens the view to 1.12x, stretches it to 1.40x in height and fades it
            // from 0.5 to 0 alpha, all over the same duration. EaseOut is set immediately before
            // each animator is obtained.
            GlobalAnimator.setCurrentEaseType(GlobalAnimator.Interpolator.EaseType.EaseOut);
            Animator pulseAnimator1 = GlobalAnimator.getObjectAnimator(mAnimateView, GlobalAnimator.Property.SCALE_X, 1.0f, 1.12f);
            pulseAnimator1.setDuration((long) (pulseDuration * durationRatio));
            pulseAnimatorList.add(pulseAnimator1);

            GlobalAnimator.setCurrentEaseType(GlobalAnimator.Interpolator.EaseType.EaseOut);
            Animator pulseAnimator2 = GlobalAnimator.getObjectAnimator(mAnimateView, GlobalAnimator.Property.SCALE_Y, 1.0f, 1.40f);
            pulseAnimator2.setDuration((long) (pulseDuration * durationRatio));
            pulseAnimatorList.add(pulseAnimator2);

            GlobalAnimator.setCurrentEaseType(GlobalAnimator.Interpolator.EaseType.EaseOut);
            Animator pulseAnimator3 = GlobalAnimator.getObjectAnimator(mAnimateView, GlobalAnimator.Property.ALPHA, 0.5f, 0.0f);
            pulseAnimator3.setDuration((long) (pulseDuration * durationRatio));
            pulseAnimatorList.add(pulseAnimator3);

            // Each pulse gets its own AnimatorSet, which starts at once; only the start delay
            // keeps the two pulses apart.
            AnimatorSet pulseAnimatorSet = new AnimatorSet();
            pulseAnimatorSet.playTogether(pulseAnimatorList);
            pulseAnimatorSet.setStartDelay(startDelay);
            pulseAnimatorSet.start();
        }
    }

    public void setSelectType(SubscriptionLayout.SubscriptionType type) {

        // Only a changed type triggers refresh, so passing the current type again redraws nothing.
        if (mType != type) {
            mType = type;
            refresh();
        }
    }


    private void refreshBackgroundDrawable(SubscriptionLayout.SubscriptionType type) {
        refreshBackgroundDrawable(type, false);
    }

    private void refreshBackgroundDrawable(SubscriptionLayout.SubscriptionType type, boolean pressed) {

        // Without the background layout nothing is drawn, not even on the animate view.
        if (mBackgroundLayout == null) return;

        mBackgroundLayout.setBackground(getBackgroundDrawable(type, pressed));
        if (mAnimateView != null) {
            mAnimateView.setBackground(getBackgroundDrawable(type, pressed));
        }
    }

    private Drawable getBackgroundDrawable(SubscriptionLayout.SubscriptionType type, boolean pressed) {

        // NORMAL and YEARLY share the normal drawables, while EVENT and any other value, including
        // null, use the event drawables. For example, YEARLY pressed gives
        // subscription_continue_normal_pressed_bg.
        if (type == SubscriptionLayout.SubscriptionType.NORMAL
                || type == SubscriptionLayout.SubscriptionType.YEARLY) {

            if (pressed) {
                return GlobalResource.getDrawable("subscription_continue_normal_pressed_bg");

            } else {
                return GlobalResource.getDrawable("subscription_continue_normal_bg");
            }

        } else {
            if (pressed) {
                return GlobalResource.getDrawable("subscription_continue_event_pressed_bg");

            } else {
                return GlobalResource.getDrawable("subscription_continue_event_bg");
            }
        }
    }

    private String getTitleString() {
        return GlobalResource.getString("iap_purchase_button_continue");
    }

    private String getDescriptionString() {

        // The EVENT text depends on the current event type from InAppServiceEvent, with the
        // today-sale string for any type not listed. YEARLY gets the best-value string.
        if (mType == SubscriptionLayout.SubscriptionType.EVENT) {

            InAppServiceEvent.InAppServiceEventType eventType = InAppServiceEvent.getEventType();

            if (eventType == InAppServiceEvent.InAppServiceEventType.XMAS) {
                return GlobalResource.getString("iap_purchase_button_xmas_sale");

            } else if (eventType == InAppServiceEvent.InAppServiceEventType.BLACK_FRIDAY) {
                return GlobalResource.getString("iap_purchase_button_blackfri_sale");

            } else if (eventType == InAppServiceEvent.InAppServiceEventType.VALENTINE) {
                return GlobalResource.getString("iap_purchase_button_valentine_sale");

            } else if (eventType == InAppServiceEvent.InAppServiceEventType.SUMMER) {
                return GlobalResource.getString("iap_purchase_button_summer_sale");

            } else {
                return GlobalResource.getString("iap_purchase_button_today_sale");

            }

        } else if (mType == SubscriptionLayout.SubscriptionType.YEARLY) {
            return GlobalResource.getString("iap_purchase_button_bestvalue");

        } else {
            return "";
        }
    }
}
