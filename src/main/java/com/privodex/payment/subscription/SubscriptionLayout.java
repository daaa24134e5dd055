/*
 * Builds and runs the premium subscription screen. After inflation it finds its child views by
 * type or by resource id, sizes the base, banner, scroll and middle regions from the content
 * height, and places three guidelines that stack the menus in the space left below the top region.
 * Users without premium see a plan menu and a continue button; owners of premium, and users right
 * after a successful purchase, see a video panel, a member panel and a message button. A purchase
 * sets the shared mPurchased flag, then runs a timed slide and fade sequence that recomputes the
 * guidelines and hides the plan views. presentWithOption and dismiss play the enter and exit
 * animations (slides on phones, fades on tablets) and set up or tear down child views around them,
 * while analytics calls record the route, each purchase try and its completion.
 */
package com.privodex.payment.subscription;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.payment.billing.BillingEvent;
import com.privodex.payment.inapp.InAppServiceEvent;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.app.AppActivityLayout;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as listener for the plan menu, the continue button and the message button, which
 * onFinishInflate wires to this instance and destroy clears again.
 */
public class SubscriptionLayout extends RefConstraintLayout implements SubscriptionSelectMenuLayout.OnSubscriptionSelectListener, SubscriptionContinueLayout.OnContinueTouchListener, SubscriptionMessageButtonLayout.OnEventListener {

    // price label of the last purchase attempt, used for logging
    private String mPurchaseTryPrice;

    // dimen
    private int mBaseLayoutWidth, mBaseLayoutHeight;
    /**
     * Pixel heights filled in by initTopWrapHeight, initVideoLayoutHeight and
     * refreshMiddleBackgroundHeight; mTotalContentHeight is a copy of mBaseLayoutHeight, so
     * initBaseLayout must run first.
     */
    private int mTotalContentHeight, mBannerHeight, mScrollHeight, mMiddleBackgroundHeight, mVideoViewHeight;
    /**
     * Fractions of the total content height given to the banner and the scroll region before
     * purchase.
     */
    private final float mBannerRatio = 0.316f;
    private final float mScrollRatio = 0.191f;
    /**
     * Upper bound for the scroll region, passed through GlobalResource.getPxInt before it is
     * compared with the ratio-based height.
     */
    private final float mMaxScrollHeight = 148f;

    // guide line margin
    private final float mTopGuideMarginRatio = 0.2f;
    /**
     * Shares of the leftover middle height placed above the top menu, between the top and middle
     * menus, and between the middle and bottom menus before purchase; 0.2, 0.3 and 0.5 sum to 1,
     * so no slack remains under the bottom menu.
     */
    private final float mMiddleGuideMarginRatio = 0.3f;
    private final float mBottomGuideMarginRatio = 0.5f;

    // top desc
    private ImageView mBaseBackgroundView, mMiddleBackgroundView;
    private SelectedImageView mBackButton;
    private RefConstraintLayout mTopWrapLayout, mVideoWrapLayout;
    private RefConstraintLayout mBaseLayout;
    private SubscriptionTopBannerLayout mBannerLayout;
    private SubscriptionVideoLayout mVideoLayout;
    private SubscriptionContentScrollLayout mContentScrollLayout;

    // middle desc
    private SubscriptionSelectMenuLayout mSelectMenuLayout;
    private SubscriptionContinueLayout mContinueLayout;
    private SubscriptionPremiumMemberLayout mPremiumMemberLayout;
    private SubscriptionMessageButtonLayout mMessageButtonLayout;

    // bottom desc
    private SubscriptionPolicyMenuLayout mPolicyMenuLayout;

    // Guide line
    private Guideline mDetailTopGuideLine, mDetailMiddleGuideLine, mDetailBottomGuideLine;

    // nullable
    public OnSubscriptionEventListener eventListener;

    /**
     * Returning true consumes every touch that reaches this layout, so it does not pass to views
     * behind the screen while it is shown.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /*************************************************************************************
     * Init
     *************************************************************************************/

    public SubscriptionLayout(Context context) {
        super(context);
    }

    public SubscriptionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /*************************************************************************************
     * Base Init
     *************************************************************************************/

    @Override
    protected void onFinishInflate() {
        // The base class must finish inflating first so the children exist for the enumeration
        // below.
        super.onFinishInflate();

        // Children are matched by type, and where several share a type (RefConstraintLayout,
        // ImageView, Guideline) also by an id looked up by name; the back button, plan menu,
        // continue button and message button get their listeners here.
        UIUtil.enumerateChild(this, (view, id) -> {
            // layout
            if ((view instanceof RefConstraintLayout) && id == GlobalResource.getId("id", "subscription_base_layout")) {
                mBaseLayout = (RefConstraintLayout) view;
                mBaseLayout.setClipChildren(false);
            }
            else if ((view instanceof ImageView) && id == GlobalResource.getId("id", "subscription_top_base_background_view")) {
                mBaseBackgroundView = (ImageView) view;
            }
            else if ((view instanceof SelectedImageView) && id == GlobalResource.getId("id", "subscription_back_button")) {
                mBackButton = (SelectedImageView) view;
                mBackButton.setBackground(GlobalResource.getDrawable("iap_back"));
                mBackButton.setOnClickListener(mBackButtonListener);
            }
            else if ((view instanceof ImageView) && id == GlobalResource.getId("id", "subscription_middle_background_view")) {
                mMiddleBackgroundView = (ImageView) view;
            }
            else if ((view instanceof RefConstraintLayout) && id == GlobalResource.getId("id", "subscription_top_wrap_layout")) {
                mTopWrapLayout = (RefConstraintLayout) view;
            }
            else if (view instanceof SubscriptionTopBannerLayout) {
                mBannerLayout = (SubscriptionTopBannerLayout)view;
            }
            else if (view instanceof SubscriptionSelectMenuLayout) {
                mSelectMenuLayout = (SubscriptionSelectMenuLayout)view;
                mSelectMenuLayout.eventListener = this;
            }
            else if (view instanceof SubscriptionContentScrollLayout) {
                mContentScrollLayout = (SubscriptionContentScrollLayout) view;
            }
            else if (view instanceof SubscriptionContinueLayout) {
                mContinueLayout = (SubscriptionContinueLayout)view;
                mContinueLayout.onTouchListener = this;
            }
            else if (view instanceof SubscriptionPolicyMenuLayout) {
                mPolicyMenuLayout = (SubscriptionPolicyMenuLayout)view;
            }
            else if ((view instanceof Guideline) && id == GlobalResource.getId("id", "subscription_detail_top_guide")) {
                mDetailTopGuideLine = (Guideline)view;
            }
            else if ((view instanceof Guideline) && id == GlobalResource.getId("id", "subscription_detail_middle_guide")) {
                mDetailMiddleGuideLine = (Guideline)view;
            }
            else if ((view instanceof Guideline) && id == GlobalResource.getId("id", "subscription_detail_bottom_guide")) {
                mDetailBottomGuideLine = (Guideline)view;
            }
            else if ((view instanceof RefConstraintLayout) && id == GlobalResource.getId("id", "subscription_video_layout_wrap")) {
                mVideoWrapLayout = (RefConstraintLayout)view;
            }
            else if (view instanceof SubscriptionVideoLayout) {
                mVideoLayout = (SubscriptionVideoLayout)view;
            }
            else if (view instanceof SubscriptionPremiumMemberLayout) {
                mPremiumMemberLayout = (SubscriptionPremiumMemberLayout)view;
            }
            else if (view instanceof SubscriptionMessageButtonLayout) {
                mMessageButtonLayout = (SubscriptionMessageButtonLayout)view;
                mMessageButtonLayout.mEventListener = this;
            }
        });

        // Order matters: initBaseLayout sets mBaseLayoutHeight, which initTopWrapHeight reads, and
        // mVideoViewHeight must exist before refreshGuideLineMargin uses it in the purchased case.
        initBaseLayoutConstraintSet();
        initBaseLayout();
        initBackgroundImageView();

        initTopWrapHeight();
        initVideoLayoutHeight();

        // An owned premium skips the plan sizing and default key; mPurchased is set before
        // refreshPurchaseLayouts and refreshGuideLineMargin so both take their purchased branches.
        if (!isPremiumUser()) {
            initBannerHeight();
            initScrollContentHeight();

            initDefaultKey();
        }
        else {
            mPurchased = true;
            initPurchasedVideoLayout();
            initPurchasedInfoLayout();

            // Set to full opacity directly, since no purchase animation will fade these in for a
            // user who already owns premium.
            mPremiumMemberLayout.setAlpha(1);
            mMessageButtonLayout.setAlpha(1);
        }

        refreshPurchaseLayouts();
        refreshGuideLineMargin();
    }

    /**
     * Breaks each listener link made in onFinishInflate and drops eventListener before removing
     * the children, so later callbacks from those children no longer reach this layout or its
     * host.
     */
    public void destroy() {

        eventListener = null;

        if (mSelectMenuLayout != null) {
            mSelectMenuLayout.eventListener = null;
        }

        if (mBackButton != null) {
            mBackButton.setOnClickListener(null);
        }

        if (mContinueLayout != null) {
            mContinueLayout.onTouchListener = null;
        }

        if (mMessageButtonLayout != null) {
            mMessageButtonLayout.mEventListener = null;
        }

        removeAllViews();
    }

    /*************************************************************************************
     * Setting
     *************************************************************************************/

    private boolean isPremiumUser() {
        return GlobalPayment.ownedPremium();
    }

    /**
     * On tablets the base layout is centred by pinning all four sides to the parent; on phones its
     * top is tied to the parent's bottom, so it starts just below the visible area and doPresent
     * slides it up by its own height.
     */
    private void initBaseLayoutConstraintSet() {
        if (mBaseLayout == null) {
            return;
        }

        ConstraintSet constraintSet = new ConstraintSet();
        if (GlobalFeature.getScreenType().isTablet()) {
            constraintSet.connect(mBaseLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.connect(mBaseLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraintSet.connect(mBaseLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.connect(mBaseLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        }
        else {
            constraintSet.connect(mBaseLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraintSet.connect(mBaseLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.connect(mBaseLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        }
        constraintSet.applyTo(this);
    }

    /**
     * Tablets get a fixed 450 by 720 size passed through getPxInt and start transparent for the
     * fade in; phones take the full content size from GlobalFeature.
     */
    private void initBaseLayout() {
        if (mBaseLayout == null) {
            return;
        }

        if (GlobalFeature.getScreenType().isTablet()) {
            mBaseLayoutWidth = GlobalResource.getPxInt(450f);
            mBaseLayoutHeight = GlobalResource.getPxInt(720f);
            mBaseLayout.setAlpha(0f);
        }
        else {
            mBaseLayoutWidth = GlobalFeature.getContentSize().width;
            mBaseLayoutHeight = GlobalFeature.getContentSize().height;
        }

        ViewGroup.LayoutParams layoutParams = mBaseLayout.getLayoutParams();
        layoutParams.width = mBaseLayoutWidth;
        layoutParams.height = mBaseLayoutHeight;
        mBaseLayout.setLayoutParams(layoutParams);
    }

    /**
     * The background image is only used on tablets, where it starts transparent and fades in with
     * the base layout; on phones GONE removes it from layout entirely.
     */
    private void initBackgroundImageView() {
        if (mBaseBackgroundView == null) {
            return;
        }

        if (GlobalFeature.getScreenType().isTablet()) {
            mBaseBackgroundView.setAlpha(0f);
        }
        else {
            mBaseBackgroundView.setVisibility(GONE);
        }
    }

    /**
     * The int casts truncate: with a 2000 px content height the banner gets about 632 px and the
     * scroll about 382 px, unless getPxInt(148) is smaller, in which case that cap is used; the
     * top wrap gets the sum of both.
     */
    private void initTopWrapHeight() {
        mTotalContentHeight = mBaseLayoutHeight;
        mBannerHeight = (int)(mTotalContentHeight * mBannerRatio);

        int scrollDefaultHeight = (int)(mTotalContentHeight * mScrollRatio);
        int maxHeight = GlobalResource.getPxInt(mMaxScrollHeight);
        if (scrollDefaultHeight > maxHeight) {
            mScrollHeight = maxHeight;
        }
        else {
            mScrollHeight = scrollDefaultHeight;
        }

        if (mTopWrapLayout != null) {
            int height = mBannerHeight + mScrollHeight;

            ViewGroup.LayoutParams layoutParams = mTopWrapLayout.getLayoutParams();
            layoutParams.height = height;
            mTopWrapLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * On phones the video area is as tall as the content is wide, so it is square; on tablets it
     * is 450 converted by getPxInt, matching the fixed base width.
     */
    private void initVideoLayoutHeight() {
        if (GlobalFeature.getScreenType().isTablet()) {
            mVideoViewHeight = GlobalResource.getPxInt(450f);
        }
        else {
            mVideoViewHeight = GlobalFeature.getContentSize().width;
        }
    }

    /**
     * Skipped when no banner child was found; otherwise applies the height computed in
     * initTopWrapHeight.
     */
    private void initBannerHeight() {
        if (mBannerLayout == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mBannerLayout.getLayoutParams();
        layoutParams.height = mBannerHeight;
        mBannerLayout.setLayoutParams(layoutParams);
    }

    /**
     * Applies the capped scroll height from initTopWrapHeight to the scroll content view.
     */
    private void initScrollContentHeight() {
        if (mContentScrollLayout == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mContentScrollLayout.getLayoutParams();
        layoutParams.height = mScrollHeight;
        mContentScrollLayout.setLayoutParams(layoutParams);
    }

    /**
     * Preselects the discount plan while InAppServiceEvent reports an available event for this
     * context, otherwise the yearly plan.
     */
    private void initDefaultKey() {
        String key;
        if (InAppServiceEvent.isAvailableEvent(getContext())) {
            key = GlobalPayment.getPremiumDiscountKey();
        }
        else {
            key = GlobalPayment.getPremiumYearlyKey();
        }
        if (mSelectMenuLayout != null) {
            mSelectMenuLayout.setCurrentKey(key);
        }
    }

    /**
     * The middle area is whatever the top region leaves of the total height: the video panel after
     * purchase, the banner plus scroll before it; for example, 2000 px total with a 1080 px video
     * leaves 920 px.
     */
    private void refreshMiddleBackgroundHeight() {
        if (mMiddleBackgroundView == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = mMiddleBackgroundView.getLayoutParams();
        if (mPurchased) {
            mMiddleBackgroundHeight = mTotalContentHeight - mVideoViewHeight;
        }
        else {
            mMiddleBackgroundHeight = mTotalContentHeight - (mBannerHeight + mScrollHeight);
        }
        layoutParams.height = mMiddleBackgroundHeight;
        mMiddleBackgroundView.setLayoutParams(layoutParams);
    }

    /**
     * Needs all three guidelines; when any is missing, nothing is moved, not even the middle
     * background height.
     */
    private void refreshGuideLineMargin() {

        if (mDetailTopGuideLine == null || mDetailMiddleGuideLine == null || mDetailBottomGuideLine == null) {
            return;
        }

        // Must run first, since getMiddleStartMarginY and usableHeight both read
        // mMiddleBackgroundHeight.
        refreshMiddleBackgroundHeight();

        // Guides are offset from the top of the layout, so each begin value first adds the height
        // of the top region above the middle area.
        int minMarginY = getMiddleStartMarginY();
        int usableHeight = mMiddleBackgroundHeight;

        int topMenuHeight = getTopMenuHeight();
        int middleMenuHeight = getMiddleMenuHeight();
        int bottomMenuHeight = getBottomMenuHeight();
        int totalUnusableHeight = topMenuHeight + middleMenuHeight + bottomMenuHeight;

        // Worked example before purchase with 500 px left over, a 120 px top menu and an 80 px
        // middle menu: margin1Y = 100, margin2Y = 100 + 120 + 150 = 370, margin3Y = 370 + 80 + 250
        // = 700.
        int totalRemainMargin = usableHeight - totalUnusableHeight;

        int margin1Y = (int)(totalRemainMargin * getTopMenuMarginRatio());
        mDetailTopGuideLine.setGuidelineBegin(minMarginY + margin1Y);

        // Offsets are cumulative: each guide sits below the previous menu's height plus its own
        // share of the leftover.
        int margin2Y = margin1Y + topMenuHeight + (int)(totalRemainMargin * getMiddleMenuMarginRatio());
        mDetailMiddleGuideLine.setGuidelineBegin(minMarginY + margin2Y);

        int margin3Y = margin2Y + middleMenuHeight + (int)(totalRemainMargin * getBottomMenuMarginRatio());
        mDetailBottomGuideLine.setGuidelineBegin(minMarginY + margin3Y);
    }

    /**
     * Forwards to the plan menu; does nothing before that child has been found.
     */
    public void refreshCountDown() {
        if (mSelectMenuLayout == null) {
            return;
        }
        mSelectMenuLayout.refreshCountDown();
    }

    /*************************************************************************************
     * View Option
     *************************************************************************************/
    /*--------------------*\
     *  video layout
    \*--------------------*/
    private void initPurchasedVideoLayout() {
        // Returns early only when the video layout is missing; playVideo is requested from the
        // prepareVideo callback instead of right away.
        if (mVideoLayout == null) {
            return;
        }

        mVideoWrapLayout.setVisibility(VISIBLE);
        mVideoLayout.setVisibility(VISIBLE);

        mVideoLayout.prepareVideo(new Runnable() {
            @Override
            public void run() {
                mVideoLayout.playVideo();
            }
        });
    }

    /*--------------------*\
     *  info layout
    \*--------------------*/
    private void initPurchasedInfoLayout() {
        // Makes the member panel and message button visible and passes the message button its app
        // name and icon options.
        if (mMessageButtonLayout == null) {
            return;
        }

        mPremiumMemberLayout.setVisibility(VISIBLE);
        mMessageButtonLayout.setVisibility(VISIBLE);

        HashMap<String, String> map = getPurchasedInfoViewOptions();
        mMessageButtonLayout.setOptions(map);
    }

    /**
     * Builds the message button options: a localized app name under app-name and a drawable name
     * under icon-name.
     */
    private HashMap<String, String> getPurchasedInfoViewOptions() {
        HashMap<String, String> map = new HashMap<>();
        map.put("app-name", GlobalResource.getString("iap_moldiv_videolab"));
        map.put("icon-name", "iap_videolab");

        return map;
    }

    /*--------------------*\
     *  variable
    \*--------------------*/
    private final float mTopGuideMarginRatio2 = 0.333f;
    /**
     * After purchase the leftover height is split into three near-equal gaps; 0.333 three times
     * sums to 0.999, so with 500 px left over each gap is 166 px and 2 px stay under the bottom
     * menu.
     */
    private final float mMiddleGuideMarginRatio2 = 0.333f;
    private final float mBottomGuideMarginRatio2 = 0.333f;

    /**
     * Equals the top region height (banner plus scroll before purchase, video height after), since
     * mMiddleBackgroundHeight was subtracted from the same total.
     */
    private int getMiddleStartMarginY() {
        return mBaseLayoutHeight - mMiddleBackgroundHeight;
    }

    /**
     * The top and middle menu heights and gap ratios switch on mPurchased, so the same three
     * guides hold the plan menu and continue button before purchase and the member panel and
     * message button after.
     */
    private int getTopMenuHeight() {
        if (mPurchased) {
            return GlobalResource.getDimensionInt("subscription_premium_member_height");
        }
        else {
            return GlobalResource.getDimensionInt("subscription_select_menu_height");
        }
    }

    private float getTopMenuMarginRatio() {
        if (mPurchased) {
            return mTopGuideMarginRatio2;
        }
        else {
            return mTopGuideMarginRatio;
        }
    }

    private int getMiddleMenuHeight() {
        if (mPurchased) {
            return GlobalResource.getDimensionInt("subscription_message_button_height");
        }
        else {
            return GlobalResource.getDimensionInt("subscription_continue_height");
        }
    }

    private float getMiddleMenuMarginRatio() {
        if (mPurchased) {
            return mMiddleGuideMarginRatio2;
        }
        else {
            return mMiddleGuideMarginRatio;
        }
    }

    /**
     * The policy menu is shown in both states, so its height does not depend on mPurchased.
     */
    private int getBottomMenuHeight() {
        return GlobalResource.getDimensionInt("subscription_policy_menu_height");
    }

    private float getBottomMenuMarginRatio() {
        if (mPurchased) {
            return mBottomGuideMarginRatio2;
        }
        else {
            return mBottomGuideMarginRatio;
        }
    }

    // public
    public interface OnSubscriptionEventListener {
        /**
         * Called from the back button listener; the host decides how to close the screen.
         */
        void onBackButtonClicked();
        /**
         * Fired right after the success animations are scheduled, not when they finish; after the
         * confirmation dialog when one is shown.
         */
        void onPurchaseSuccess();
    }

    /**
     * Starts false, turns true in onFinishInflate for owned premium or in purchaseSuccess; nothing
     * in this class sets it back to false.
     */
    private boolean mPurchased = false;
    /**
     * After purchase the plan views are removed with GONE; before purchase the purchased views
     * stay INVISIBLE, which keeps their layout space, and the member and message views start at
     * alpha 0 for secondLayoutAnimation.
     */
    private void refreshPurchaseLayouts() {
        if (mPurchased) {
            if (mTopWrapLayout != null) {
                mTopWrapLayout.setVisibility(GONE);
            }
            if (mBannerLayout != null) {
                mBannerLayout.setVisibility(GONE);
            }
            if (mSelectMenuLayout != null) {
                mSelectMenuLayout.setVisibility(GONE);
            }
            if (mContinueLayout != null) {
                mContinueLayout.setVisibility(GONE);
            }
        }
        else {
            if (mVideoWrapLayout != null) {
                mVideoWrapLayout.setVisibility(INVISIBLE);
            }
            if (mVideoLayout != null) {
                mVideoLayout.setVisibility(INVISIBLE);
            }
            if (mPremiumMemberLayout != null) {
                mPremiumMemberLayout.setAlpha(0f);
                mPremiumMemberLayout.setVisibility(INVISIBLE);
            }
            if (mMessageButtonLayout != null) {
                mMessageButtonLayout.setAlpha(0f);
                mMessageButtonLayout.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * mPurchased is set before any animation so the guideline recompute in firstLayoutAnimation
     * uses purchased heights and ratios; with showDialog the animation waits until the dialog
     * button is pressed.
     */
    private void purchaseSuccess(boolean showDialog) {
        mPurchased = true;

        if (showDialog) {

            GlobalControl.showPositiveDialog(GlobalResource.getString("iap_done"),
                    GlobalResource.getString("iap_done_message"),
                    GlobalResource.getString("ok"),
                    () -> {
                        startPurchaseSuccessAnimation();
                    });
        }
        else {
            startPurchaseSuccessAnimation();
        }
    }

    /**
     * The listener is told right after the animations are scheduled, while they are still running.
     */
    private void startPurchaseSuccessAnimation() {
        purchaseSuccessAnimation();
        if (eventListener != null) {
            eventListener.onPurchaseSuccess();
        }
    }

    /**
     * Timeline in ms: top slide 0 to 930, plan views fade out 100 to 400 followed by the guideline
     * recompute, purchased views fade in 610 to 940, bounce and flip steps from 1090, and
     * didPurchaseAnimation after the icon flip.
     */
    private void purchaseSuccessAnimation() {

        purchasedTopAnimation();

        willPurchaseAnimation();
        firstLayoutAnimation(100, new Runnable() {
            @Override
            public void run() {
                // Runs while the plan views are transparent, so the guidelines jump to the
                // purchased positions out of sight.
                refreshGuideLineMargin();
            }
        });
        secondLayoutAnimation(610);
        thirdLayoutAnimation(1090, new Runnable() {
            @Override
            public void run() {
                didPurchaseAnimation();
            }
        });
    }

    /**
     * The scroll content is stopped before its area slides away.
     */
    private void willPurchaseAnimation() {
        if (mContentScrollLayout != null) {
            mContentScrollLayout.stop();
        }
    }

    /**
     * Runs after the last step, so the plan views go GONE only once the purchased views are in
     * place, then the scroll items are cleared.
     */
    private void didPurchaseAnimation() {
        refreshPurchaseLayouts();

        if (mContentScrollLayout != null) {
            mContentScrollLayout.clearAllItemLayout();
        }
    }

    /**
     * Shows the video and info views, then slides the top wrap left by its own width while the
     * video wrap enters from the right, both over 930 ms.
     */
    private void purchasedTopAnimation() {
        initPurchasedVideoLayout();
        initPurchasedInfoLayout();

        // Uses the measured width, so both panels move by the same distance and the video wrap
        // ends where the top wrap was.
        int itemWidth = mTopWrapLayout.getWidth();

        Animator memberWrapLayoutAnimator;
        Animator positionAnimation;

        // The ease type is set on GlobalAnimator before the animators below are built.
        GlobalAnimator.setCurrentEaseType(GlobalAnimator.Interpolator.EaseType.EaseInOut);

        // slide the top wrap layout out to the left
        positionAnimation = GlobalAnimator.getObjectAnimator(mTopWrapLayout, GlobalAnimator.Property.TRANSLATION_X, -itemWidth);
        positionAnimation.setDuration(930);
        memberWrapLayoutAnimator = positionAnimation;

        // slide the video wrap layout in from the right
        Animator bannerAnimator = GlobalAnimator.getObjectAnimator(mVideoWrapLayout, GlobalAnimator.Property.TRANSLATION_X, itemWidth, 0f);
        bannerAnimator.setDuration(930);

        // process purchase animations(disappear - appear)
        AnimatorSet animatorSet = new AnimatorSet();
        // Both slides run together, so the video wrap follows the outgoing top wrap with no gap.
        animatorSet.playTogether(memberWrapLayoutAnimator, bannerAnimator);
        animatorSet.start();
    }

    /**
     * Fades the plan menu, continue button and policy menu to transparent over 300 ms after the
     * delay, then runs the completion once the set ends.
     */
    private void firstLayoutAnimation(long delay, Runnable completion) {
        Animator selectMenuAnimator = GlobalAnimator.getObjectAnimator(mSelectMenuLayout, GlobalAnimator.Property.ALPHA, 0f);
        selectMenuAnimator.setDuration(300);
        Animator continueAnimator = GlobalAnimator.getObjectAnimator(mContinueLayout, GlobalAnimator.Property.ALPHA, 0f);
        continueAnimator.setDuration(300);
        Animator policyMenuAnimator = GlobalAnimator.getObjectAnimator(mPolicyMenuLayout, GlobalAnimator.Property.ALPHA, 0f);
        policyMenuAnimator.setDuration(300);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(selectMenuAnimator, continueAnimator, policyMenuAnimator);
        animatorSet.setStartDelay(delay);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    /**
     * Fades the member panel, message button and policy menu in from 0 over 330 ms; the policy
     * menu was faded out in the first step, which hides its move to the new guideline.
     */
    private void secondLayoutAnimation(long delay) {
        Animator premiumMessageAnimator = GlobalAnimator.getObjectAnimator(mPremiumMemberLayout, GlobalAnimator.Property.ALPHA, 0f, 1f);
        premiumMessageAnimator.setDuration(330);
        Animator messageAnimator = GlobalAnimator.getObjectAnimator(mMessageButtonLayout, GlobalAnimator.Property.ALPHA, 0f, 1f);
        messageAnimator.setDuration(330);
        Animator policyMenuAnimator = GlobalAnimator.getObjectAnimator(mPolicyMenuLayout, GlobalAnimator.Property.ALPHA, 0f, 1f);
        policyMenuAnimator.setDuration(330);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(premiumMessageAnimator, messageAnimator, policyMenuAnimator);
        animatorSet.setStartDelay(delay);
        animatorSet.start();
    }

    /**
     * Chained by fixed offsets: title bounce at delay, message bounce 400 ms later, icon flip 440
     * ms after that, so with delay 1090 they start at 1090, 1490 and 1930; only the icon flip
     * carries the caller's runnable.
     */
    private void thirdLayoutAnimation(long delay, Runnable runnable) {
        mPremiumMemberLayout.titleBounceAnimation(delay, null);
        mMessageButtonLayout.messageBounceAnimation(delay + 400, null);
        mPremiumMemberLayout.iconFlipAnimation(delay + 400 + 440, runnable);
    }

    // subscription select menu listener
    @Override
    public void onSubscriptionSelectView(String key) {
        // Tells the continue button which plan type is selected, so it can match the chosen plan.
        SubscriptionType subscriptionType = SubscriptionType.getSubscriptionType(key);
        mContinueLayout.setSelectType(subscriptionType);
    }

    public enum SubscriptionType {
        NORMAL, YEARLY, EVENT;
        /**
         * Compares case-insensitively and checks the yearly key before the discount key; any other
         * key maps to NORMAL. The key must not be null, since equalsIgnoreCase is called on it.
         */
        public static SubscriptionType getSubscriptionType(String key) {
            if (key.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey())) {
                return YEARLY;
            } else if (key.equalsIgnoreCase(GlobalPayment.getPremiumDiscountKey())) {
                return EVENT;
            } else {
                return NORMAL;
            }
        }
    }

    /**
     * Checks run in order: internet connection, then payment readiness, each showing its own
     * dialog, and only then the selected key.
     */
    @Override
    public void onContinueClicked() {

        if (!GlobalFeature.isConnectedInternet(getContext())) {
            showNotConnectedNetwork();
        }
        else if (!GlobalPayment.isReady()) {
            showNotReadyPayment();
        }
        else {
            // With no plan selected, the click is ignored without any message.
            if (mSelectMenuLayout.getCurrentKey() == null) {
                return;
            }

            // Logged before purchase because this sets mPurchaseTryPrice, which
            // sendLogPurchaseCompleted reads on success.
            sendLogTryPurchase(mSelectMenuLayout.getCurrentKey());

            // Purchase
            GlobalPayment.purchase(mSelectMenuLayout.getCurrentKey(), new BillingEvent.OnEventListener() {
                // Only code 0 counts as success; every other code leaves the screen unchanged.
                @Override
                public void onEvent(BillingEvent event) {

                    // success; failed or cancel -> nothing to do
                    if (event.getCode() == 0) {

                        // log
                        sendLogPurchaseCompleted();

                        // purchase success UI
                        purchaseSuccess(true);
                    }
                }
            });
        }
    }

    /**
     * Message-only dialog with an OK button and no follow-up action.
     */
    private void showNotConnectedNetwork() {
        GlobalControl.showPositiveDialog(null, GlobalResource.getString("iap_error_message"), GlobalResource.getString("ok"), null);
    }

    /**
     * Same message-only dialog form, shown when GlobalPayment reports it is not ready.
     */
    private void showNotReadyPayment() {
        GlobalControl.showPositiveDialog(null, GlobalResource.getString("google_login_message"), GlobalResource.getString("ok"), null);
    }

    /**
     * Sequence: log the route, set up views, start the enter animation after 250 ms, then run
     * didPresent and finally the caller's completion.
     */
    public void presentWithOption(HashMap<String, String> map, Runnable completion) {
        // logging
        presentLog(map);

        // do view setting
        willPresent(map);

        // Process present dim or translate
        // * launch after 250ms
        doPresent(250, new Runnable() {
            @Override
            public void run() {
                // do view setting
                didPresent(0, new Runnable() {
                    @Override
                    public void run() {
                        // completion
                        if (completion != null) {
                            completion.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * The animators are built inside a GlobalThread.runAsync call of type BACK, and the set is
     * started through runAsyncOnMain; on tablets the base layout and background fade in, on phones
     * the base layout slides up.
     */
    private void doPresent(long delay, Runnable completion) {

        GlobalThread.runAsync(new Runnable() {
            @Override
            public void run() {

                ArrayList<Animator> animatorSet = new ArrayList<>();

                long duration;

                duration = getDefaultDuration();

                if (GlobalFeature.getScreenType().isTablet()) {
                    Animator baseLayoutAnimator = GlobalAnimator.getObjectAnimator(mBaseLayout, GlobalAnimator.Property.ALPHA, 0f, 1f);
                    baseLayoutAnimator.setDuration(duration);
                    animatorSet.add(baseLayoutAnimator);

                    Animator backgroundAnimator = GlobalAnimator.getObjectAnimator(mBaseBackgroundView, GlobalAnimator.Property.ALPHA, 0f, 1f);
                    backgroundAnimator.setDuration(duration);
                    animatorSet.add(backgroundAnimator);
                }
                else {
                    // present animation
                    int translationValueY = mBaseLayout.getLayoutParams().height;
                    Animator baseLayoutAnimator;
                    // The base layout's top sits at the parent's bottom, so moving it up by its
                    // layout height brings it fully into view; a 2000 px layout goes from 0 to
                    // -2000.
                    baseLayoutAnimator = GlobalAnimator.getObjectAnimator(mBaseLayout, GlobalAnimator.Property.TRANSLATION_Y, 0f, -translationValueY);
                    baseLayoutAnimator.setDuration(duration);
                    animatorSet.add(baseLayoutAnimator);
                }

                AnimatorSet animator = new AnimatorSet();
                animator.playTogether(animatorSet);
                // The delay is applied to the whole set, so completion fires after delay plus the
                // 350 ms duration.
                animator.setStartDelay(delay);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (completion != null) {
                            completion.run();
                        }
                    }
                });

                GlobalThread.runAsyncOnMain(() -> animator.start());
            }
        }, GlobalThread.Type.BACK);
    }

    /**
     * The pop animation is only posted for users without premium, and the runnable is called at
     * once, so the caller's completion can run before the pop has started.
     */
    private void didPresent(long delay, Runnable runnable) {

        if (!isPremiumUser()) {
            didPresentAnimation();
        }

        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * 290 ms after it is posted, the plan menu pops; 150 ms after the pop finishes, the continue
     * button pulses.
     */
    private void didPresentAnimation() {

        if (mSelectMenuLayout == null) {
            return;
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                mSelectMenuLayout.animatePop(new Runnable() {
                    @Override
                    public void run() {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mContinueLayout.animatePulse();
                            }
                        }, 150);
                    }
                });
            }
        }, 290);
    }

    /**
     * Touch is ignored from the start until the final callback, so no input reaches the app while
     * the screen slides or fades away and the children tear down.
     */
    public void dismiss(Runnable completion) {

        // touch event disable
        AppActivityLayout.beginIgnoringTouch();

        // do view setting when dismiss
        willDismiss();

        // Process present dim or translate
        // * no delay
        doDismiss(0, new Runnable() {
            @Override
            public void run() {
                // do view setting
                didDismiss(0, new Runnable() {
                    @Override
                    public void run() {
                        // touch event enable
                        AppActivityLayout.endIgnoringTouch();

                        // completion
                        if (completion != null) {
                            completion.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * The scroll content and video are stopped before the exit animation starts.
     */
    private void willDismiss() {
        if (mContentScrollLayout != null) {
            mContentScrollLayout.willDismiss();
        }

        if (mVideoLayout != null) {
            mVideoLayout.stopVideo();
        }
    }

    /**
     * Animates this whole layout rather than the base layout: on phones it moves down by the full
     * screen height, on tablets it fades to 0; unlike doPresent, it builds and starts the set on
     * the calling thread.
     */
    private void doDismiss(long delay, Runnable completion) {

        ArrayList<Animator> animatorSet = new ArrayList<>();

        long duration;

        duration = getDefaultDuration();

        if (GlobalFeature.getScreenType().isTablet()) {
            Animator selectMenuAnimator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, 1f, 0f);
            selectMenuAnimator.setDuration(duration);
            animatorSet.add(selectMenuAnimator);
        }
        else {
            // dismiss animation
            int translationValueY = GlobalFeature.getScreenSize().height;
            Animator selectMenuAnimator;
            selectMenuAnimator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.TRANSLATION_Y, 0f, translationValueY);
            selectMenuAnimator.setDuration(duration);
            animatorSet.add(selectMenuAnimator);
        }

        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(animatorSet);
        animator.setStartDelay(delay);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    /**
     * Releases the media player only after the exit animation, following stopVideo in willDismiss,
     * then runs the runnable at once.
     */
    private void didDismiss(long delay, Runnable runnable) {
        if (mContentScrollLayout != null) {
            mContentScrollLayout.didDismiss();
        }

        if (mVideoLayout != null) {
            mVideoLayout.releaseMediaPlayer();
        }

        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public void onMessageButtonClicked() {
        // Logs the event and opens an external send-message intent whose text is the localized
        // invite message, a blank line, then the link from getInvitePath.
        tellFriendClicked();
    }

    /*************************************************************************************
     * Touch - Buttons
     *************************************************************************************/

    private void tellFriendClicked() {
        // log
        GlobalLog.performSafety(() -> {
                GlobalLog.logEvent("PremiumSubscription", GlobalLog.getParam("VIPMember", "TellAFriend"));
        });

        // ready action
        GlobalControl.startActivityExternal(GlobalControl.getSendMessageIntent(getContext(),
                GlobalResource.getString("tell_a_friend_message") + "\n\n" + getInvitePath()));
    }

    /**
     * Does nothing when no host listener is set.
     */
    private View.OnClickListener mBackButtonListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (eventListener != null) {
                eventListener.onBackButtonClicked();
            }
        }
    };

    /*************************************************************************************
     * Sub Function
     *************************************************************************************/

    /*--------------------*\
     *  Analytics Function
    \*--------------------*/

    private void sendLogPurchaseCompleted() {
        // Uses the price label stored by the last try; without one nothing is logged; a formatted
        // countdown value is added when GlobalPayment reports a countdown is available.
        GlobalLog.performSafety(() -> {

            // error
            if (mPurchaseTryPrice == null) {
                return;
            }

                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("PlanPurchaseDone", mPurchaseTryPrice);
                if (GlobalPayment.countDownAvailable()) {
                    paramMap.put("LimitedTimePurchased", GlobalPayment.countDownGetFiveMinuteString(GlobalPayment.countDownGetDuration()));
                }
                GlobalLog.logReadiedEvent(getDefaultLogEventName(), "RoutePurchaseDone", paramMap);
        });
    }

    /**
     * Stores the price label in mPurchaseTryPrice for the completion log and sends it under both
     * the plan-type key and PlanPurchaseTry.
     */
    private void sendLogTryPurchase(String key) {
        GlobalLog.performSafety(() -> {
            mPurchaseTryPrice = logPriceString(key);
            String key1 = logTypeKey(key);
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put(key1, mPurchaseTryPrice);
            paramMap.put("PlanPurchaseTry", mPurchaseTryPrice);
            GlobalLog.logReadiedEvent(getDefaultLogEventName(), "RoutePurchaseTry", paramMap);
        });
    }

    /**
     * Uses exact, case-sensitive matches, unlike SubscriptionType; any key other than the three
     * known ones gets the last label.
     */
    protected String logPriceString(String key) {
        if (key.equals(GlobalPayment.getPremiumNormalKey())) {
            return "Lifetime_59.99";
        }
        else if (key.equals(GlobalPayment.getPremiumDiscountKey())) {
            return "Lifetime_29.99";
        }
        else if (key.equals(GlobalPayment.getPremiumYearlyKey())) {
            return "29.99";
        }
        else {
            return "5.99";
        }
    }

    /**
     * A non-null key gives the price-type name and a null key gives the member-type name.
     */
    protected String logTypeKey(String key) {
        if (key != null) return logPriceType();
        else return logMemberType();
    }

    /**
     * Event availability decides between the special and regular price names, as in
     * initDefaultKey.
     */
    protected String logPriceType() {
        if (InAppServiceEvent.isAvailableEvent(getContext())) {
            return "PlanSpecialPrice";
        }
        else {
            return "PlanRegularPrice";
        }
    }

    /**
     * Users without premium get an empty string.
     */
    protected String logMemberType() {
        if (isPremiumUser()) {
            return "VIPMember";
        }
        else {
            return "";
        }
    }

    private void presentLog(HashMap<String, String> map) {

        // Nothing is logged without a map or an accessPoint entry; the value is logged as the
        // route parameter.
        if (map == null || map.get("accessPoint") == null) {
            return;
        }

        GlobalLog.performSafety(() -> {

            String accessPoint = map.get("accessPoint");
            GlobalLog.logEvent(getDefaultLogEventName(),
                    GlobalLog.getParam("Route", accessPoint));
        });
    }

    /*--------------------*\
     *  Util Function
    \*--------------------*/

    private long getDefaultDuration() {
        // Shared 350 ms duration for both the present and dismiss animations.
        return 350;
    }

    /**
     * Event name shared by the route, try and completion logs.
     */
    private String getDefaultLogEventName() {
        return "PremiumSubscription";
    }

    private void willPresent(HashMap<String, String> map) {
    }


    private final String getInvitePath() {
        return "https://play.google.com/store/apps/details?id=com.privodex.videolab";
    }
}
