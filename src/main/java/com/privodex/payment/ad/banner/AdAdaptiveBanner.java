/*
 * Hosts one AdMob AdView sized to the anchored adaptive banner for the full screen width, and
 * centres it in this container. The context must be an Activity: lifecycle callbacks registered
 * while attached forward that Activity's resume, pause and destroy to the AdView. loadAd first
 * removes any current AdView, then creates, sizes, adds and loads a new one only for ADMOB ids
 * when ads are enabled. onMeasure measures the child to exactly the banner size and onLayout
 * centres it. Load success and failure go to empty hooks for subclasses, with failure posted to
 * the main thread.
 */
package com.privodex.payment.ad.banner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.privodex.GlobalContext;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.ag.geometry.AGSize;
import com.privodex.lang.Log;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdId;
import com.privodex.payment.ad.AdType;
import com.privodex.ui.app.AppApplication;

public class AdAdaptiveBanner extends AdAbstractBanner
{
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    private AdView mAdView;

    private AdId adIdType;

    public AdAdaptiveBanner(Context context, AdId adIdType) {
        super(context);
        init(context, adIdType);
    }


    protected void init(Context context, AdId adIdType) {
        this.adIdType = adIdType;

        // The cast throws if the context is not an Activity; the identity checks below matter
        // because application-level callbacks fire for every Activity.
        final Activity finalActivity = (Activity) context;
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (activity == finalActivity) {
                    resume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity == finalActivity) {
                    pause();
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == finalActivity) {
                    destroy();
                }
            }

            // blank override
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) { }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

            @Override
            public void onActivityStarted(Activity activity) { }

            @Override
            public void onActivityStopped(Activity activity) { }
        };
    }

    /**
     * Runs from finalize as well as explicit calls; pause then destroy, with exceptions printed so
     * cleanup does not throw.
     */
    @Override
    public void release() {
        super.release();

        try {
            pause();
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mAdView != null) {

            // Recomputed on every measure from current screen metrics, so an orientation change
            // yields the new width and height.
            AGSize size = this.getBannerSize();

            mAdView.measure(
                    MeasureSpec.makeMeasureSpec(size.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size.height, MeasureSpec.EXACTLY)
            );
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // center the ad view

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (mAdView != null) {

            int mAdViewWidth = mAdView.getMeasuredWidth();
            int mAdViewHeight = mAdView.getMeasuredHeight();

            // Example: container 1080 px wide, ad 1000 px, left offset is 40; if the ad is larger
            // the offset goes negative and it extends past both edges equally.
            int alignLeft = (width - mAdViewWidth) / 2;
            int alignTop = (height - mAdViewHeight) / 2;

            mAdView.layout(
                    alignLeft, alignTop,
                    alignLeft + mAdViewWidth, alignTop + mAdViewHeight
            );
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        // Registered on each attach and unregistered on each detach, so the callbacks act only
        // while this view is in a window.
        AppApplication.sharedApplicationRegisterActivityLifecycleCallbacks(lifecycleCallbacks);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // unregister activity lifecycle
        AppApplication.sharedApplicationUnregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public AdId getCurrentIdType() {
        return adIdType;
    }

    public int getBannerDipWidth() {
        // Full screen width in dp from system metrics; for example 1080 px at density 2.625 gives
        // 411.43, truncated to 411.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (displayMetrics.widthPixels / displayMetrics.density);
    }

    public int getBannerDipHeight() {
        // AdMob computes the adaptive height in dp for that width in the current orientation.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                GlobalContext.context(),
                getBannerDipWidth()
        );

        return adSize.getHeight();
    }

    public AdSize getBannerAdSize() {
        // Both values are in dp; getBannerSize converts them to pixels with
        // GlobalResource.getPxInt for measuring and layout params.
        return new AdSize(this.getBannerDipWidth(), this.getBannerDipHeight());
    }

    public AGSize getBannerSize() {
        AdSize adSize = getBannerAdSize();
        return new AGSize(GlobalResource.getPxInt(adSize.getWidth()),
                GlobalResource.getPxInt(adSize.getHeight()));
    }

    @Override
    public void loadAd(boolean isRetry) {

        // reset
        resetAd();

        // get current id type
        AdId currentIdType = this.getCurrentIdType();

        if (AdEngine.isTestLogKeyEnabled())    Log.logInfo("!AD LOAD ADAPTIVE #" + currentIdType.id);

        // load ad for admob
        if (currentIdType.type == AdType.ADMOB &&
                AdEngine.isAdEnabled() && mAdView == null) {

            // create adview
            AGSize size = this.getBannerSize();
            LayoutParams layoutParams = new LayoutParams(size.width, size.height);

            mAdView = AdEngine.getAdmobAdView(getContext(), currentIdType);
            mAdView.setAdSize(this.getBannerAdSize());
            mAdView.setLayoutParams(layoutParams);
            mAdView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    performLoaded();
                }

                public void onAdFailedToLoad(int error) {
                    performLoadFailed(error);
                }
            });

            // Adding the view before the request means onMeasure and onLayout already size and
            // centre it while the ad loads.
            addView(mAdView);

            // build
            AdRequest adRequest = AdEngine.getAdmobRequestBuilder().build();

            // ad load
            mAdView.loadAd(adRequest);

        }
    }

    public boolean reloadAd() {
        // Returns true whether or not loadAd actually started a request.
        loadAd(true);
        return true;
    }

    @Override
    void resetAd() {
        // A view without a ViewGroup parent is left in place and keeps its reference.
        if (mAdView != null && mAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup)mAdView.getParent()).removeView(mAdView);
            mAdView = null;
        }
    }

    @Override
    public void resume() {
        try {
            if (mAdView != null) {
                mAdView.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        try {
            if (mAdView != null) {
                mAdView.destroy();
            }

            // After destroy, the view is detached and dropped so the next loadAd builds a fresh
            // one.
            resetAd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        try {
            if (mAdView != null) {
                mAdView.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Empty hook for subclasses, called from the AdListener's onAdLoaded.
     */
    protected void performLoaded() {
    }

    protected void performLoadFailed(int error) {
        // The failure code is handed to onAdmobAdFailedToLoad on the main thread, and any
        // exception from that hook is printed rather than thrown.
        GlobalThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    onAdmobAdFailedToLoad(error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    protected void onAdmobAdFailedToLoad(int error) {
    }

}
