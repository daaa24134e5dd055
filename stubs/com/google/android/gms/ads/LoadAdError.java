/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served. Only
 * the members the app calls. It makes no network call: nothing loads and every load reports
 * "no fill".
 */
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.");
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError{" + code + " " + message + "}";
    }
}
