/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served. Only
 * the members the app calls. It makes no network call: nothing loads and every load reports
 * "no fill".
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
