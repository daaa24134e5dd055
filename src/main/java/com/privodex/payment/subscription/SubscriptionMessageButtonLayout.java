/*
 * A tappable message button that shows an icon, a title from a string resource and an app name,
 * reports taps and plays a bounce on request. onFinishInflate finds the child views by class and
 * resource id. It then computes how much width is left for text beside the icon and clamps the
 * title and app-name widths to that limit. setOptions later swaps the icon drawable and the
 * app-name text from a string map. messageBounceAnimation scales the wrap view up and back down,
 * then runs a completion callback.
 */
package com.privodex.payment.subscription;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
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
import java.util.HashMap;

public class SubscriptionMessageButtonLayout extends RefConstraintLayout {

    // region Constructor
    public SubscriptionMessageButtonLayout(Context context) {
        super(context);
    }

    public SubscriptionMessageButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionMessageButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    // endregion

    // region Variables
    private RefConstraintLayout mWrapLayout;

    private RefConstraintLayout mTitleWrapLayout;

    private ImageView mIconView;

    private SingleLineTextView mTitle;

    private SingleLineTextView mAppName;

    /**
     * Width available to a text view in the button: the button width minus the icon's left margin,
     * the icon length and the title's left and right margins; 0 until initMaximunTextWidth runs.
     */
    private int mMaximumTextWidth = 0;
    // endregion

    // region Method - Override
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Disabling clipping here and on the wrap layouts lets children draw past their parent's
        // bounds, which the scale-up in messageBounceAnimation can need.
        setClipChildren(false);

        // Each child handed to the callback is matched by class and by comparing its id argument
        // with resource ids looked up by name; a child matching none is ignored, and a field with
        // no match stays null.
        UIUtil.enumerateChild(this, (view, i) -> {
            if (view instanceof RefConstraintLayout && i == GlobalResource.getId("id", "subscription_message_button_layout_wrap")) {
                mWrapLayout = (RefConstraintLayout) view;
                mWrapLayout.setClipChildren(false);
                mWrapLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read when the tap happens, so it may be assigned any
                        // time after inflation; when none is set the tap does nothing.
                        if (mEventListener != null) {
                            mEventListener.onMessageButtonClicked();
                        }
                    }
                });


            }

            if (view instanceof RefConstraintLayout && i == GlobalResource.getId("id", "subscription_message_button_title_wrap")) {
                mTitleWrapLayout = (RefConstraintLayout) view;
                mTitleWrapLayout.setClipChildren(false);
            } else if (view instanceof ImageView && i == GlobalResource.getId("id", "subscription_message_button_icon")) {
                mIconView = (ImageView) view;
            } else if (view instanceof SingleLineTextView && i == GlobalResource.getId("id", "subscription_message_button_title")) {
                mTitle = (SingleLineTextView) view;
            } else if (view instanceof SingleLineTextView && i == GlobalResource.getId("id", "subscription_message_button_app_name")) {
                mAppName = (SingleLineTextView) view;
            }
        });

        // The width limit must be computed before initTitle and initAppName, because both compare
        // measured text against it.
        initMaximunTextWidth();
        initTitle();
        initAppName();
    }
    // endregion

    // region Init
    private void initMaximunTextWidth() {
        int maxW = GlobalResource.getDimensionInt("subscription_message_button_width");
        int iconLM = GlobalResource.getDimensionInt("subscription_message_button_icon_left_margin");
        int iconW = GlobalResource.getDimensionInt("subscription_message_button_icon_length");
        int titleLM = GlobalResource.getDimensionInt("subscription_message_button_title_left_margin");
        int titleRM = GlobalResource.getDimensionInt("subscription_message_button_title_right_margin");

        // Example: a 300 px button with icon margin 10, icon 40 and title margins 8 and 12 leaves
        // 300 - 70 = 230 px for text.
        mMaximumTextWidth = maxW - (iconLM + iconW + titleLM + titleRM);
    }

    private void initTitle() {
        if (mTitle == null) {
            return;
        }

        mTitle.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
        mTitle.setTextColor(GlobalResource.getColor("subscription_premium_text"));

        String text = GlobalResource.getString("iap_tell_friend");

        mTitle.setText(text);

        // Only overlong text is clamped: with a 230 px limit, a title measuring 260 gets a fixed
        // width of 230, while one measuring 180 keeps the width from the layout file.
        if (mMaximumTextWidth < mTitle.getMeasureText()) {
            ViewGroup.LayoutParams param = mTitle.getLayoutParams();
            param.width = mMaximumTextWidth;
            mTitle.setLayoutParams(param);
        }
    }

    private void initAppName() {
        if (mAppName == null) {
            return;
        }

        mAppName.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
        mAppName.setTextColor(GlobalResource.getColor("subscription_premium_text"));

        // The app name is measured with whatever text it holds at inflation; text assigned later
        // through setOptions does not pass through this check.
        if (mMaximumTextWidth < mAppName.getMeasureText()) {
            ViewGroup.LayoutParams param = mAppName.getLayoutParams();
            param.width = mMaximumTextWidth;
            mAppName.setLayoutParams(param);
        }
    }
    // endregion

    // region Method
    public interface OnEventListener {
        void onMessageButtonClicked();
    }

    /**
     * Public field assigned directly by callers; it may stay null.
     */
    public OnEventListener mEventListener;

    /**
     * Each key is applied only when it is present in the map and its target view was found; a
     * missing key leaves the current icon or text unchanged. The icon-name value is used as a
     * drawable resource name.
     */
    public void setOptions(HashMap<String, String> options) {
        if (options.get("icon-name") != null && mIconView != null) {
            String iconName = options.get("icon-name");
            mIconView.setImageDrawable(GlobalResource.getDrawable(iconName));
        }

        if (options.get("app-name") != null && mAppName != null) {
            String appName = options.get("app-name");
            mAppName.setText(appName);
        }
    }

    public void messageBounceAnimation(long delay, Runnable completion) {
        if (mWrapLayout == null) {
            return;
        }

        ArrayList<Animator> animations = new ArrayList<>();
        // Grow phase: both axes scale together toward 1.13 over 180 ms, starting after the given
        // delay.
        Animator anim1 = GlobalAnimator.getObjectAnimator(mWrapLayout, GlobalAnimator.Property.SCALE_Y, 1.13f);
        Animator anim2 = GlobalAnimator.getObjectAnimator(mWrapLayout, GlobalAnimator.Property.SCALE_X, 1.13f);

        anim1.setDuration(180);
        anim2.setDuration(180);

        animations.add(anim1);
        animations.add(anim2);

        AnimatorSet as = new AnimatorSet();
        as.playTogether(animations);
        as.setStartDelay(delay);
        as.start();

        animations = new ArrayList<>();
        Animator anim3 = GlobalAnimator.getObjectAnimator(mWrapLayout, GlobalAnimator.Property.SCALE_Y, 1.00f);
        Animator anim4 = GlobalAnimator.getObjectAnimator(mWrapLayout, GlobalAnimator.Property.SCALE_X, 1.00f);

        anim3.setDuration(170);
        anim4.setDuration(170);

        animations.add(anim3);
        animations.add(anim4);

        AnimatorSet as2 = new AnimatorSet();
        as2.playTogether(animations);
        // The shrink phase starts exactly when the grow phase ends, so the two sets run back to
        // back. With delay 100, the view grows from 100 to 280 ms, returns to 1.00 by 450 ms, and
        // completion runs then.
        as2.setStartDelay(delay + 180);
        as2.start();

        // Completion is tied to the second set only, so it fires after the whole bounce, and a
        // null completion is allowed. If the wrap view was not found, the method returns before
        // anything is scheduled and completion is not called.
        as2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (completion != null) {
                    completion.run();
                }
            }
        });
    }
    // endregion
}
