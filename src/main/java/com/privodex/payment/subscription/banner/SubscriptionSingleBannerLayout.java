/*
 * Standalone fading banner that does not extend the base banner but repeats the point banner's
 * behaviour. After inflation it finds its contents and edge image, sets their drawables, registers
 * a click forwarder and hides itself. Its own mIsShown flag guards showAnimation and
 * hideAnimation, which fade alpha through GlobalAnimator. A hide makes the view GONE after 230 ms
 * unless a show came in between.
 */
package com.privodex.payment.subscription.banner;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.util.List;

public class SubscriptionSingleBannerLayout extends RefConstraintLayout {

    //region Instance variable

    private SubscriptionPointBannerContents mContents;

    private ImageView mEdgeImage;
    /**
     * Read at click time, so it can be set before or after inflation; while it is null, taps are
     * ignored.
     */
    private OnSubscriptionSingleBannerEventListener mSubscriptionSingleBannerEventListener;

    /**
     * Logical state, changed at the start of each fade rather than at its end.
     */
    private boolean mIsShown = false;

    //endregion

    //region Constructor

    public SubscriptionSingleBannerLayout(Context context) {
        super(context);
    }

    public SubscriptionSingleBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionSingleBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 자식 배치 및 설정
        UIUtil.enumerateChild(this, (view, viewTag, typeTag) -> {

            if (view instanceof SubscriptionPointBannerContents && viewTag == R.id.subscription_point_banner_contents_layout) {
                mContents = (SubscriptionPointBannerContents) view;
                mContents.setBackground(GlobalResource.getDrawable("subscribe_banner_gradation"));

                // Logging only; height is normally 0 at inflation because no layout pass has run.
                Log.e("height", "value : " + GlobalResource.getPxInt(29.0f));
                Log.e("height", "now : " + mContents.getHeight());

            }

            if (view instanceof ImageView && viewTag == R.id.subscription_point_banner_edge_image) {
                mEdgeImage = (ImageView) view;
                mEdgeImage.setImageDrawable(GlobalResource.getDrawable("iap_arrow_premium"));
            }

        });

        // The point banner inherits click handling, but this class registers its own forwarder to
        // its own listener type.
        setOnClickListener((View v) -> {
            if (mSubscriptionSingleBannerEventListener != null) {
                mSubscriptionSingleBannerEventListener.onSubscriptionSingleBannerClicked();
            }
        });

        // 배너 숨기기
        setAlpha(0.0f);
        // Starts transparent and GONE with mIsShown false, which is the state showAnimation
        // expects.
        setVisibility(GONE);

    }

    //endregion

    //region UI

    public void showAnimation() {

        if (!mIsShown) {

            setVisibility(VISIBLE);
            // Reset so the fade-in always begins at alpha 0, including when it interrupts a
            // fade-out.
            setAlpha(0.0f);
            GlobalAnimator.animateView(this, 0.23f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesHolders) {
                    valuesHolders.add(GlobalAnimator.getAlphaHolder(1.0f));
                }
            });

            mIsShown = true;

        }

    }

    public void hideAnimation() {

        if (mIsShown) {

            GlobalAnimator.animateView(this, 0.23f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesHolders) {
                    valuesHolders.add(GlobalAnimator.getAlphaHolder(0.0f));
                }
            });

            // Cleared immediately so that a showAnimation within the fade can run; the delayed
            // task then sees true and leaves the view visible.
            mIsShown = false;

            // The no-argument Handler uses the calling thread's Looper, so hideAnimation needs a
            // Looper thread, normally the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mIsShown) {
                        hideBanner();
                    }
                }
            }, 230);

        }

    }

    protected void hideBanner() {
        setVisibility(GONE);
    }

    //endregion

    //region Getter & Setter

    public int getTextWidth() {
        // Throws if the contents child was not found at inflation.
        return mContents.getTextWidth();
    }

    public boolean isShown() {
        // Overrides View.isShown with the logical flag instead of the view-hierarchy visibility
        // check, so callers learn the last requested state.
        return mIsShown;
    }

    //endregion

    //region Listener

    public void setSubscriptionSingleBannerEventListener(OnSubscriptionSingleBannerEventListener subscriptionSingleBannerEventListener) {
        mSubscriptionSingleBannerEventListener = subscriptionSingleBannerEventListener;
    }

    public interface OnSubscriptionSingleBannerEventListener {

        public void onSubscriptionSingleBannerClicked();

    }



    //endregion

}
