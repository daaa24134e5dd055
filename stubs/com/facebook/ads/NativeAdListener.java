/*
 * Stand-in for the Audience Network ads SDK (com.facebook.ads), which is not served. Only the
 * members the app calls. It makes no network call: nothing loads and every load reports
 * "no fill".
 */
package com.facebook.ads;

public interface NativeAdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onMediaDownloaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
