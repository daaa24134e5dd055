/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served. Only
 * the members the app calls. It makes no network call: nothing loads and every load reports
 * "no fill".
 */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/** Never handed out: no native ad loads here. */
public abstract class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Image getIcon();

    public abstract String getPrice();

    public abstract String getStore();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();

    public abstract void destroy();
}
