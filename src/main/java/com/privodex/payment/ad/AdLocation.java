/*
 * Lists ad placement kinds and maps each to an AdMob test unit ID; DEFAULT takes its key from a
 * process-wide test location.
 */
package com.privodex.payment.ad;

public enum AdLocation {

    DEFAULT,

    NATIVE,
    NATIVE_VIDEO,

    BANNER,
    ADAPTIVE_BANNER,
    INTERSTITIAL,
    INTERSTITIAL_VIDEO,

    ;

    /**
     * Read by toTestKey whenever the receiver is DEFAULT; AdEngine.registerTestLocation sets it.
     */
    private static AdLocation static_test_location = AdLocation.DEFAULT;

    public static void registerTestLocation(AdLocation adLocation) {
        static_test_location = adLocation;
    }

    public static AdLocation getTestLocation() {
        return static_test_location;
    }

    /**
     * For ADMOB, a non-DEFAULT value picks its own key, while DEFAULT uses the registered test
     * location's key. BANNER and ADAPTIVE_BANNER share a key. The last branch covers DEFAULT with
     * a DEFAULT test location and returns the same key as NATIVE.
     */
    public String toTestKey(AdType adType) {

        boolean fromDefault = this == AdLocation.DEFAULT;

        // ADMOB
        if (adType == AdType.ADMOB) {
            if (this == NATIVE || (fromDefault && static_test_location == NATIVE)) {
                return "ca-app-pub-3940256099942544/2247696110";
            } else if (this == NATIVE_VIDEO || (fromDefault && static_test_location == NATIVE_VIDEO)) {
                return "ca-app-pub-3940256099942544/1044960115";
            } else if (this == INTERSTITIAL || (fromDefault && static_test_location == INTERSTITIAL)) {
                return "ca-app-pub-3940256099942544/1033173712";
            } else if (this == INTERSTITIAL_VIDEO || (fromDefault && static_test_location == INTERSTITIAL_VIDEO)) {
                return "ca-app-pub-3940256099942544/8691691433";
            } else if (this == BANNER || (fromDefault && static_test_location == BANNER)
                    || this == ADAPTIVE_BANNER || (fromDefault && static_test_location == ADAPTIVE_BANNER)) {
                return "ca-app-pub-3940256099942544/6300978111";
            } else {
                return "ca-app-pub-3940256099942544/2247696110";
            }
        }

        // FACEBOOK
        else {
            return "";
        }
    }

}
