/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android), which is not served. Only the
 * members the app calls; nothing is measured or sent.
 */
package com.flurry.android;

public final class FlurryPerformance {
    public static final int NONE = 0;
    public static final int ALL = 3;

    private FlurryPerformance() {
    }
}
