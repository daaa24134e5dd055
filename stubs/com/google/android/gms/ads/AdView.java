/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served. Only
 * the members the app calls. It makes no network call: nothing loads and every load reports
 * "no fill".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Stays empty and tells the listener there is no fill. */
    public void loadAd(AdRequest adRequest) {
        final AdListener l = adListener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onAdFailedToLoad(LoadAdError.noFill()));
        }
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        adListener = null;
    }
}
