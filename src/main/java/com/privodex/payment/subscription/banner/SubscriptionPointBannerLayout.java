/*
 * Fading point banner built on the base banner. After inflation it finds its contents and edge
 * image, gives them drawables, and hides itself. showAnimation and hideAnimation fade alpha
 * through GlobalAnimator and update the inherited shown flag, so repeated calls do nothing. A hide
 * sets the view to GONE after a 230 ms delay, and only if no show happened in between.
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
import com.privodex.util.UIUtil;

import java.util.List;

public class SubscriptionPointBannerLayout extends SubscriptionBannerLayout {

    //region Instance variable

    private SubscriptionPointBannerContents mContents;

    private ImageView mEdgeImage;

    //endregion

    //region Constructor

    public SubscriptionPointBannerLayout(Context context) {
        super(context);
    }

    public SubscriptionPointBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionPointBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 자식 배치 및 설정
        UIUtil.enumerateChild(this, (view, viewTag, typeTag) -> {

            if (view instanceof SubscriptionPointBannerContents && viewTag == R.id.subscription_point_banner_contents_layout) {
                mContents = (SubscriptionPointBannerContents) view;
                // The contents get the gradient background here, once, at inflation.
                mContents.setBackground(GlobalResource.getDrawable("subscribe_banner_gradation"));

                // Logging only; no layout pass has run at inflation, so getHeight normally reports
                // 0.
                Log.e("height", "value : " + GlobalResource.getPxInt(29.0f));
                Log.e("height", "now : " + mContents.getHeight());

            }

            if (view instanceof ImageView && viewTag == R.id.subscription_point_banner_edge_image) {
                mEdgeImage = (ImageView) view;
                mEdgeImage.setImageDrawable(GlobalResource.getDrawable("iap_arrow_premium"));
            }

        });

        // Hide banner
        setAlpha(0.0f);
        // Starts transparent and GONE with the inherited shown flag still false, so the first
        // showAnimation runs.
        setVisibility(GONE);

    }

    //endregion

    //region UI

    public void showAnimation() {

        // The flag guard makes a second show while already shown do nothing.
        if (!isShown()) {

            setVisibility(View.VISIBLE);
            // Alpha is reset to 0 so the fade always starts from transparent, even if a hide fade
            // was still running.
            setAlpha(0.0f);
            GlobalAnimator.animateView(this, 0.23f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesHolders) {
                    valuesHolders.add(GlobalAnimator.getAlphaHolder(1.0f));
                }
            });
            // The flag is set immediately, before the fade ends.
            setShown(true);

        }

    }

    public void hideAnimation() {

        if (isShown()) {

            GlobalAnimator.animateView(this, 0.23f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesHolders) {
                    valuesHolders.add(GlobalAnimator.getAlphaHolder(0.0f));
                }
            });
            // Cleared immediately so that a showAnimation during the fade can run, and the delayed
            // task then leaves the view visible.
            setShown(false);

            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // on a thread that has one, normally the UI thread. The isShown re-check in run keeps
            // a banner that was shown again within the 230 ms visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isShown()) {
                        hideBanner();
                    }
                }
            }, 230);

        }

    }

    protected void hideBanner() {
        // GONE removes the banner from layout as well as from sight.
        setVisibility(GONE);
    }

    //endregion

    //region Getter & Setter

    public int getTextWidth() {
        // Throws if the contents child was not found at inflation.
        return mContents.getTextWidth();
    }

    //endregion

}
