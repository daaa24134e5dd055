/*
 * Stand-in for the Audience Network ads SDK (com.facebook.ads), which is not served. Only the
 * members the app calls. It makes no network call: nothing loads and every load reports
 * "no fill".
 */
package com.facebook.ads;

public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;
    public static final AdError NO_FILL = new AdError(NO_FILL_ERROR_CODE, "No Fill");

    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
