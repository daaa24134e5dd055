/*
 * Runs one Facebook native ad slot inside a view of fixed height. The constructor paints the
 * background and adds a foreground-coloured band that starts hidden. loadAd builds the NativeAd
 * and its listener once, then starts a load unless an ad is already loaded. A successful load
 * shows the band and calls performAdLoaded, and an error passes its message to performAdError.
 * resetAd, destroy and release all hide the band and destroy the NativeAd, so the next loadAd
 * builds a fresh one.
 */
package com.privodex.payment.ad.banner;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.privodex.lang.Log;
import com.privodex.payment.ad.AdEngine;

/**
 * Gallery album-list ad: one Facebook native ad on a band of adHeight inside a view of viewHeight,
 * over the given background colour. The title and description layout names are not used.
 */
public class AdNativeScrollBanner extends AdAbstractBanner {

    private static final String TAG = "AdNativeScrollBanner";

    private String adId;
    private int adHeight;
    private int viewHeight;

    private NativeAd nativeAd;
    private View adBandView;

    public AdNativeScrollBanner(Context context, String adId, int adHeight, int viewHeight, int backgroundColor, int foregroundColor, String titleXmlName, String descriptionXmlName) {
        super(context);

        this.adId = adId;
        this.adHeight = adHeight;
        this.viewHeight = viewHeight;

        setBackgroundColor(backgroundColor);

        adBandView = new View(context);
        adBandView.setBackgroundColor(foregroundColor);
        // Only onAdLoaded makes the band visible, and resetAd hides it again.
        adBandView.setVisibility(INVISIBLE);
        addView(adBandView);
    }

    @Override
    public void loadAd(boolean isRetry) {
        // When AdEngine has ads turned off, the listener gets the error at once and no NativeAd is
        // created.
        if (!AdEngine.isAdEnabled()) {
            performAdError("ad disabled");
            return;
        }

        // The NativeAd and its listener are built only while none exists, so repeated calls reuse
        // them until resetAd clears the field; isRetry is not read here.
        if (nativeAd == null) {
            nativeAd = new NativeAd(getContext(), adId);
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.logInfo(TAG + " onError : " + adError.getErrorMessage());
                    performAdError(adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    adBandView.setVisibility(VISIBLE);
                    performAdLoaded();
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
        }

        // After a successful load, a later call starts no request, so no new loaded or error
        // callback arrives for that call.
        if (!nativeAd.isAdLoaded()) {
            // MediaCacheFlag.ALL asks the SDK to cache all of the ad's media as part of the load.
            nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
        }
    }

    @Override
    public void resetAd() {
        adBandView.setVisibility(INVISIBLE);
        if (nativeAd != null) {
            // Nulling the field after destroy makes the next loadAd build a new NativeAd with a
            // new listener.
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        // destroy and release both come down to resetAd.
        resetAd();
    }

    @Override
    public void pause() {
    }

    @Override
    public void release() {
        destroy();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width is taken from the spec whatever its mode, and height is always viewHeight; with
        // width 1080, adHeight 300 and viewHeight 400, the band is 1080×300 and a 100 px strip of
        // background shows below it.
        adBandView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(adHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The band sits at the top-left and spans the laid-out width of this view.
        adBandView.layout(0, 0, r - l, adHeight);
    }
}
