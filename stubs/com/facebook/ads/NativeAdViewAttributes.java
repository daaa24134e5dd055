/*
 * Stand-in for the Audience Network ads SDK (com.facebook.ads), which is not served. Only the
 * members the app calls. It makes no network call: nothing loads and every load reports
 * "no fill".
 */
package com.facebook.ads;

public class NativeAdViewAttributes {

    public NativeAdViewAttributes setBackgroundColor(int color) { return this; }
    public NativeAdViewAttributes setTitleTextColor(int color) { return this; }
    public NativeAdViewAttributes setDescriptionTextColor(int color) { return this; }
    public NativeAdViewAttributes setButtonBorderColor(int color) { return this; }
    public NativeAdViewAttributes setButtonColor(int color) { return this; }
    public NativeAdViewAttributes setButtonTextColor(int color) { return this; }
}
