/*
 * Stand-in for the Audience Network ads SDK (com.facebook.ads), which is not served. Only the
 * members the app calls. It makes no network call: nothing loads and every load reports
 * "no fill".
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {
    private final String placementId;
    private final int numAdsRequested;
    private boolean autoRefresh = true;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        this.placementId = placementId;
        this.numAdsRequested = numAdsRequested;
    }

    public void disableAutoRefresh() {
        autoRefresh = false;
    }
}
