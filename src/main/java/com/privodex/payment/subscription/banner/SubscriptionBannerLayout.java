/*
 * Base banner view that forwards taps to a listener and keeps its own shown flag. Show and hide
 * update that flag together with alpha and visibility at once, without animating. Subclasses
 * override the show and hide methods and getTextWidth, using the flag to skip repeated calls.
 */
package com.privodex.payment.subscription.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.ui.ref.RefConstraintLayout;

public class SubscriptionBannerLayout extends RefConstraintLayout {

    //region Instance variable

    protected OnSubscriptionBannerEventListener mSubscriptionBannerEventListener;

    /**
     * Logical shown state, kept separate from the view's visibility; isShown reports this flag.
     */
    private boolean mIsShown = false;
    private boolean mIsAnimating = false;

    //endregion

    //region Constructor

    public SubscriptionBannerLayout(Context context) {
        super(context, null);
    }

    public SubscriptionBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Registered after inflation; the listener is read at click time, so setting or clearing
        // it later takes effect immediately.
        setOnClickListener((View v) -> {
            if (mSubscriptionBannerEventListener != null) {
                mSubscriptionBannerEventListener.onSubscriptionBannerClicked();
            }
        });
    }

    /**
     * Drops the listener so later taps do nothing and the banner no longer refers to it.
     */
    public void destroy() {
        mSubscriptionBannerEventListener = null;
    }

    protected void hideBanner() {
        // TODO: 배너 사라짐 애니메이션 구현 및 remove 작업 필요
        setVisibility(GONE);
    }
    //endregion

    //region Setter

    public void setShown(boolean shown) {
        mIsShown = shown;
    }

    //endregion

    //region Getter

    public boolean isShown() {
        // Overrides View.isShown, which normally checks this view's and its ancestors' visibility,
        // with the flag alone, so callers see the last show or hide request.
        return mIsShown;
    }

    //endregion

    //region Listener
    public void setSubscriptionBannerEventListener(OnSubscriptionBannerEventListener subscriptionBannerEventListener) {
        mSubscriptionBannerEventListener = subscriptionBannerEventListener;
    }
    //endregion

    //region Animation
    public void animateTranslationY(boolean isAppear, int toY, long durationInMillis) {

    }
    public void animatePopWithCompletion(Runnable completion) {

    }
    public void showAnimation() {
        setAlpha(1.0f);
        setVisibility(View.VISIBLE);
        setShown(true);
    }
    /**
     * INVISIBLE keeps the banner's layout space, unlike the GONE used by hideBanner.
     */
    public void hideAnimation() {
        setAlpha(0f);
        setVisibility(View.INVISIBLE);
        setShown(false);
    }

    //endregion

    //region Listener

    public interface OnSubscriptionBannerEventListener {

        void onSubscriptionBannerClicked();

    }

    //endregion


    public int getTextWidth() {
        // Returns 0 here; the point banner subclass returns its text's width instead.
        return 0;
    }

}
