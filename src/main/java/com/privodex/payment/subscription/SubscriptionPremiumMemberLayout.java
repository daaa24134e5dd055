/*
 * A premium-member banner: an icon and bold title in a wrap layout above three description lines,
 * with bounce and flip animations that callers can trigger. onFinishInflate finds the child views
 * by class and resource id, then posts the setup so it runs after inflation. The icon and title
 * are filled and sized first, and each description gets its text and a width equal to its measured
 * text. Finally, all three lines are scaled down by one shared factor if the first or second line
 * is wider than 92% of this view. mIconWidth and mTitleWidth carry measurements from the icon and
 * title steps into the wrap layout's width.
 */
package com.privodex.payment.subscription;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

import java.util.ArrayList;

public class SubscriptionPremiumMemberLayout extends RefConstraintLayout {

    // region Constructor
    public SubscriptionPremiumMemberLayout(Context context) {
        super(context);
    }

    public SubscriptionPremiumMemberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionPremiumMemberLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    // endregion

    // region Variables
    private RefConstraintLayout mTitleLayout;

    private ImageView mIconView;

    private SingleLineTextView mTitle;

    private SingleLineTextView mPrimaryDesc;

    private SingleLineTextView mSecondaryDesc;

    private SingleLineTextView mThirdDesc;

    /**
     * Measured width of the title text, set in initTitleLayout; 0 until then.
     */
    private int mTitleWidth = 0;

    /**
     * Icon length from the dimension resource; it stays 0 when no icon view was found, and the
     * wrap width then leaves it out.
     */
    private int mIconWidth = 0;

    /**
     * Width cap for description lines, 92% of this view's width, recomputed on each
     * refreshPrimarySecondaryTextWidth call.
     */
    private int mMaximumWidth = 0;
    // endregion

    // region Method - Override
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Disabling clipping lets children draw past this view's bounds, which the scaling
        // animations can need.
        setClipChildren(false);

        // Each child is matched by class and by comparing its id argument with resource ids looked
        // up by name; unmatched fields stay null.
        UIUtil.enumerateChild(this, (view, i) -> {
            if (view instanceof RefConstraintLayout && i == GlobalResource.getId("id", "subscription_premium_title_wrap")) {
                mTitleLayout = (RefConstraintLayout) view;
            } else if (view instanceof ImageView && i == GlobalResource.getId("id", "subscription_premium_icon")) {
                mIconView = (ImageView) view;
            } else if (view instanceof SingleLineTextView && i == GlobalResource.getId("id", "subscription_premium_title")) {
                mTitle = (SingleLineTextView) view;
            } else if (view instanceof SingleLineTextView && i == GlobalResource.getId("id", "subscription_premium_desc_primary")) {
                mPrimaryDesc = (SingleLineTextView) view;
            } else if (view instanceof SingleLineTextView && i == GlobalResource.getId("id", "subscription_premium_desc_secondary")) {
                mSecondaryDesc = (SingleLineTextView) view;
            } else if (view instanceof SingleLineTextView && i == GlobalResource.getId("id", "subscription_premium_desc_third")) {
                mThirdDesc = (SingleLineTextView) view;
            }
        });

        // At onFinishInflate this view has not been laid out yet, and getWidth() returns 0.
        // Posting defers the setup to a later turn of the UI message queue, so the width step
        // reads the width later. The order matters: the descriptions get their text before the
        // refresh measures them.
        this.post(() -> {
            initTitleLayout();
            initPrimaryDescription();
            initSecondaryDescription();
            initThirdDescription();
            refreshPrimarySecondaryTextWidth();
        });
    }
    // endregion

    // region Init
    private void initTitleLayout() {
        // The icon is set up first because the wrap width below adds mIconWidth.
        initIcon();

        if (mTitle == null) {
            return;
        }

        mTitle.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
        mTitle.setTextColor(GlobalResource.getColor("subscription_premium_text"));
        mTitle.setText(GlobalResource.getString("general_premium_member"));

        mTitleWidth = (int) mTitle.getMeasureText();

        ViewGroup.LayoutParams param1 = mTitle.getLayoutParams();
        param1.width = mTitleWidth;
        mTitle.setLayoutParams(param1);

        ViewGroup.LayoutParams param2 = mTitleLayout.getLayoutParams();
        // Wrap width = title + icon + margin; for example, a 120 px title, a 24 px icon and a 6 px
        // margin give a 150 px wrap.
        param2.width = mTitleWidth + mIconWidth + GlobalResource.getDimensionInt("subscription_premium_member_left_margin");
        mTitleLayout.setLayoutParams(param2);
    }

    private void initIcon() {
        if (mIconView == null) {
            return;
        }

        mIconView.setImageDrawable(GlobalResource.getDrawable("iap_premium"));
        mIconWidth = (int) GlobalResource.getDimension("subscription_premium_member_icon_length");
    }

    private void initPrimaryDescription() {
        if (mPrimaryDesc == null) {
            return;
        }

        mPrimaryDesc.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
        mPrimaryDesc.setTextColor(GlobalResource.getColor("subscription_premium_text"));

        String text = GlobalResource.getString("iap_message1");

        mPrimaryDesc.setText(text);

        ViewGroup.LayoutParams param = mPrimaryDesc.getLayoutParams();
        param.width = (int) mPrimaryDesc.getMeasureText();
        mPrimaryDesc.setLayoutParams(param);
    }

    private void initSecondaryDescription() {
        if (mSecondaryDesc == null) {
            return;
        }

        mSecondaryDesc.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
        mSecondaryDesc.setTextColor(GlobalResource.getColor("subscription_premium_text"));

        String text = GlobalResource.getString("iap_message2");

        mSecondaryDesc.setText(text);

        ViewGroup.LayoutParams param = mSecondaryDesc.getLayoutParams();
        param.width = (int) mSecondaryDesc.getMeasureText();
        mSecondaryDesc.setLayoutParams(param);
    }

    private void initThirdDescription() {
        if (mThirdDesc == null) {
            return;
        }

        mThirdDesc.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
        mThirdDesc.setTextColor(GlobalResource.getColor("subscription_premium_text"));

        String text = GlobalResource.getString("iap_message3");

        mThirdDesc.setText(text);

        ViewGroup.LayoutParams param = mThirdDesc.getLayoutParams();
        param.width = (int) mThirdDesc.getMeasureText();
        mThirdDesc.setLayoutParams(param);
    }
    // endregion

    // region Method - Common
    private void refreshPrimarySecondaryTextWidth() {
        // Example: a 400 px wide view gives a 368 px cap.
        mMaximumWidth = (int) (getWidth() * 0.92);

        int pw = (int) mPrimaryDesc.getMeasureText();
        int sw = (int) mSecondaryDesc.getMeasureText();

        float factor = 0;

        // The factor comes from the wider of the first two lines only. With pw 460 and sw 300
        // against a 368 cap, factor = 368 / 460 = 0.8. If neither line exceeds the cap, the factor
        // stays 0 and no width changes.
        if (pw > mMaximumWidth || sw > mMaximumWidth) {
            if (pw > sw) {
                factor = (float) mMaximumWidth / pw;
            } else {
                factor = (float) mMaximumWidth / sw;
            }
        }

        // One factor is applied to all three lines, which keeps their relative widths: 460 becomes
        // 368, 300 becomes 240, and the third line shrinks by the same 0.8.
        if (factor > 0) {
            ViewGroup.LayoutParams param = mPrimaryDesc.getLayoutParams();
            param.width = (int) (mPrimaryDesc.getMeasureText() * factor);
            mPrimaryDesc.setLayoutParams(param);

            param = mSecondaryDesc.getLayoutParams();
            param.width = (int) (mSecondaryDesc.getMeasureText() * factor);
            mSecondaryDesc.setLayoutParams(param);

            param = mThirdDesc.getLayoutParams();
            param.width = (int) (mThirdDesc.getMeasureText() * factor);
            mThirdDesc.setLayoutParams(param);
        }
    }
    // endregion

    // region Method
    public void titleBounceAnimation(long delay, Runnable completion) {
        if (mTitleLayout == null) {
            return;
        }

        ArrayList<Animator> animations = new ArrayList<>();
        // Grow phase toward 1.12 on both axes for 180 ms after the delay. The shrink set starts at
        // delay + 180, as this one ends, so the full bounce takes delay + 350 ms.
        Animator anim1 = GlobalAnimator.getObjectAnimator(mTitleLayout, GlobalAnimator.Property.SCALE_Y, 1.12f);
        Animator anim2 = GlobalAnimator.getObjectAnimator(mTitleLayout, GlobalAnimator.Property.SCALE_X, 1.12f);

        anim1.setDuration(180);
        anim2.setDuration(180);

        animations.add(anim1);
        animations.add(anim2);

        AnimatorSet as = new AnimatorSet();
        as.playTogether(animations);
        as.setStartDelay(delay);
        as.start();

        animations = new ArrayList<>();
        Animator anim3 = GlobalAnimator.getObjectAnimator(mTitleLayout, GlobalAnimator.Property.SCALE_Y, 1.00f);
        Animator anim4 = GlobalAnimator.getObjectAnimator(mTitleLayout, GlobalAnimator.Property.SCALE_X, 1.00f);

        anim3.setDuration(170);
        anim4.setDuration(170);

        animations.add(anim3);
        animations.add(anim4);

        AnimatorSet as2 = new AnimatorSet();
        as2.playTogether(animations);
        as2.setStartDelay(delay + 180);
        as2.start();

        // Completion is attached to the shrink set, so it runs after the full bounce. When
        // mTitleLayout is missing, the early return means completion is never called.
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

    public void iconFlipAnimation(long delay, Runnable completion) {
        ArrayList<Animator> animations = new ArrayList<>();

        // Three 300 ms Y-axis rotations play one after another with values 180 to 0, 0 to 180,
        // then 180 to 0. The icon ends at 0 degrees, 900 ms after the delay.
        Animator anim1 = GlobalAnimator.getObjectAnimator(mIconView,
                GlobalAnimator.Property.ROTATION_Y, 180f, 0f);
        Animator anim2 = GlobalAnimator.getObjectAnimator(mIconView,
                GlobalAnimator.Property.ROTATION_Y, 0f, 180f);
        Animator anim3 = GlobalAnimator.getObjectAnimator(mIconView,
                GlobalAnimator.Property.ROTATION_Y, 180f, 0f);

        anim1.setDuration(300);
        anim2.setDuration(300);
        anim3.setDuration(300);

        animations.add(anim1);
        animations.add(anim2);
        animations.add(anim3);

        AnimatorSet as = new AnimatorSet();
        as.playSequentially(animations);
        as.setStartDelay(delay);
        as.start();

        // The listener belongs to the sequential set, so completion runs once after all three
        // rotations.
        as.addListener(new AnimatorListenerAdapter() {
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
