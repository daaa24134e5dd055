/*
 * Stand-in for the Audience Network ads SDK (com.facebook.ads), which is not served. Only the
 * members the app calls. It makes no network call: nothing loads and every load reports
 * "no fill".
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
    }
}
