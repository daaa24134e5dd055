/*
 * Stand-in for the Audience Network ads SDK (com.facebook.ads), which is not served. Only the
 * members the app calls. It makes no network call: nothing loads and every load reports
 * "no fill".
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {
    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void disableAutoRefresh() {
    }
}
