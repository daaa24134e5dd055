/*
 * Stand-in for the Audience Network ads SDK (com.facebook.ads), which is not served. Only the
 * members the app calls. It makes no network call: nothing loads and every load reports
 * "no fill".
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {

    public enum MediaCacheFlag {
        NONE, ALL
    }

    private NativeAdListener adListener;

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Loads nothing and tells the listener there is no fill. */
    public void loadAd(MediaCacheFlag flag) {
        final NativeAdListener l = adListener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onError(this, AdError.NO_FILL));
        }
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}
