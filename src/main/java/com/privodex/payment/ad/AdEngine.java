/*
 * Holds static ad settings and helpers: whether ads are on (a registered delegator or the purchase
 * state), test-device and test-key switches, and a per-key cache of shared Facebook native ad
 * managers. The AdMob factory methods for interstitials, native loaders and banner views each pass
 * their unit ID through getAdmobTargetId, so one switch can swap in test units. Call the register
 * methods before any factory: registerTestDeviceEnabled(true) must come before
 * registerTestDeviceId, or the IDs are dropped. It also picks layout names and native ad colors,
 * and has text helpers that split lines and shrink font size to fit.
 */
package com.privodex.payment.ad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;

import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.lang.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdEngine {

    public static final boolean DEBUG = false;
    public static final boolean DEBUG_FACEBOOK = true;
    private static final String TAG = "AdEngine";

    /**
     * Static Value
     */
    private static Map<String, NativeAdsManager> staticAdsManagerMap = new HashMap<>();

    /**
     * Test device IDs per ad type; registering a type again replaces its earlier list. Only the
     * ADMOB entry is ever pushed into the AdMob request configuration.
     */
    private static Map<AdType, List<String>> staticTestIdListMap = new HashMap<>();

    /**
     * Gate for registerTestDeviceId; while false, device IDs passed there are ignored entirely.
     */
    private static boolean staticTestDeviceEnabled = false;
    /**
     * When true, getAdmobTargetId returns a test unit ID instead of the real one.
     */
    private static boolean staticTestKeyEnabled = false;
    /**
     * Turns on the "!AD BUILD" info logs in the AdMob factory methods.
     */
    private static boolean staticLogKeyEnabled = false;

    /**
     * Optional override for isAdEnabled; while null, purchase state decides.
     */
    private static AdEnabledDelegator staticAdEnabledDelegator = null;

    /**
     * Interface Method
     */
    public static void registerAdEnabledDelegator(AdEnabledDelegator enabledDelegator) {
        staticAdEnabledDelegator = enabledDelegator;
    }

    public static void registerTestDeviceEnabled(boolean enabled) {
        staticTestDeviceEnabled = enabled;
    }

    public static void registerTestKeyEnabled(boolean enabled) {
        staticTestKeyEnabled = enabled;
    }

    public static void registerLogKeyEnabled(boolean enabled) {
        staticLogKeyEnabled = enabled;
    }

    /**
     * For FACEBOOK each ID also goes to AdSettings.addTestDevice. For every type the IDs replace
     * that type's stored list, and then the AdMob configuration is rebuilt, which changes
     * something only when an ADMOB list exists.
     */
    public static void registerTestDeviceId(AdType type, String... deviceIds) {

        if (staticTestDeviceEnabled) {

            // Testing
            if (type == AdType.FACEBOOK) {
                for (String deviceId : deviceIds) {
                    AdSettings.addTestDevice(deviceId);
                }
            }

            List<String> testDeviceIdList = new ArrayList<>();
            for (String deviceId : deviceIds) {
                testDeviceIdList.add(deviceId);
            }
            staticTestIdListMap.put(type, testDeviceIdList);

            registerTestDeviceRequestBuilder();
        }
    }

    /**
     * Applies the stored ADMOB list globally through MobileAds.setRequestConfiguration; with no
     * ADMOB entry the current configuration is left untouched.
     */
    public static void registerTestDeviceRequestBuilder() {
        if (staticTestIdListMap.containsKey(AdType.ADMOB)) {
            List<String> list = staticTestIdListMap.get(AdType.ADMOB);
            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(list).build();
            MobileAds.setRequestConfiguration(requestConfiguration);
        }
    }

    public static void registerTestIdsDefault() {
        // Upper-cases the ID from GlobalFeature.getSystemAndroidMD5Id and registers it for AdMob;
        // this does nothing unless test devices were enabled first.
        registerTestDeviceId(AdType.ADMOB, GlobalFeature.getSystemAndroidMD5Id().toUpperCase());
    }

    public static void registerTestLocation(AdLocation location) {
        AdLocation.registerTestLocation(location);
    }

    /**
     * 애드몹을 초기화 합니다.
     *
     * @param context 애드몹을 초기화 할 Context 객체
     */
    public static void registerInitialize(Context context) {

        // With no delegator registered, initialization is skipped once
        // GlobalPayment.ownedAtLeastOne() is true.
        if (isAdEnabled()) {
            Bundle bundle = GlobalFeature.getAppMetadata();

            // Bundle.getString gives null for a missing key, so the log then shows "null".
            Log.e(TAG, "APPLICATION_ID:" + bundle.getString("com.google.android.gms.ads.APPLICATION_ID"));

            // Any exception from MobileAds.initialize is printed and swallowed, so startup goes
            // on. The completion callback is empty, so nothing waits for initialization to finish.
            try {
                MobileAds.initialize(context, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A registered delegator decides alone; otherwise ads are on only while no purchase is owned.
     */
    public static boolean isAdEnabled() {
        if (staticAdEnabledDelegator == null) {
            return !GlobalPayment.ownedAtLeastOne();
        } else {
            return staticAdEnabledDelegator.isAdEnabled();
        }
    }

    public static boolean isTestLogKeyEnabled() {
        return staticLogKeyEnabled;
    }

    /**
     * AdsManager를 이용한 Facebook 광고
     * 쉐어된 광고로, 각자의 adView를 가지고 있지만
     * 광고를 공유하며 load()를 공유 Manager를 통해 한번만 호출해야 함으로
     * 아래 Method를 이용
     */
    public static boolean isSharedFacebookNativeAdsManager(String key) {
        return staticAdsManagerMap.containsKey(key);
    }

    /**
     * On a cache miss it turns video autoplay off globally, creates a manager that asks for 5 ads,
     * disables auto refresh and caches it under key, so later calls with the same key get the same
     * instance.
     */
    public static NativeAdsManager getSharedFacebookNativeAdsManager(Context context, String key) {
        if (isSharedFacebookNativeAdsManager(key)) {
            return staticAdsManagerMap.get(key);
        } else {
            AdSettings.setVideoAutoplay(false);
            // The application context is used because the manager lives on in a static map, beyond
            // any single screen.
            NativeAdsManager shareAdsManager = new NativeAdsManager(context.getApplicationContext(), key, 5);
            shareAdsManager.disableAutoRefresh();
            staticAdsManagerMap.put(key, shareAdsManager);
            return shareAdsManager;
        }
    }

    public interface AdEnabledDelegator {

        boolean isAdEnabled();

    }

    public static enum MenuType {
        MAIN,
        SCROLL,
        BANNER,
        INTERSTITIAL,
        SHOP_BANNER;
    }

    public static String getContentXmlName(String adId) {
        // Default is the SCROLL menu type.
        return getContentXmlName(adId, MenuType.SCROLL);
    }

    public static String getContentXmlName(String adId, MenuType menuType) {
        // Default ad type is FACEBOOK.
        return getContentXmlName(adId, menuType, AdType.FACEBOOK);
    }

    /**
     * Phones get the 300dp variant and other screens the 410dp one. For ADMOB, only MAIN and
     * SHOP_BANNER have their own layouts and every other menu type maps to banner. For any other
     * ad type, only MAIN and BANNER differ and the rest, including SHOP_BANNER and INTERSTITIAL,
     * use scroll.
     */
    public static String getContentXmlName(String adId, MenuType menuType, AdType adType) {

        if (adType == AdType.ADMOB) {
            if (menuType == MenuType.MAIN) {
                return GlobalFeature.getScreenType().isPhone() ? "ad_admob_xmlType_main_300dp" : "ad_admob_xmlType_main_410dp";
            } else if (menuType == MenuType.SHOP_BANNER) {
                return GlobalFeature.getScreenType().isPhone() ? "ad_admob_xmlType_shop_300dp" : "ad_admob_xmlType_shop_410dp";
            } else {
                return GlobalFeature.getScreenType().isPhone() ? "ad_admob_xmlType_banner_300dp" : "ad_admob_xmlType_banner_410dp";
            }
        } else {
            if (menuType == MenuType.MAIN) {
                return GlobalFeature.getScreenType().isPhone() ? "ad_facebook_main_300dp" : "ad_facebook_main_410dp";
            } else if (menuType == MenuType.BANNER) {
                return GlobalFeature.getScreenType().isPhone() ? "ad_facebook_banner_300dp" : "ad_facebook_banner_410dp";
            } else {
                return GlobalFeature.getScreenType().isPhone() ? "ad_facebook_scroll_300dp" : "ad_facebook_scroll_410dp";
            }
        }
    }

    /**
     * The package name is lower-cased and checked against two substrings. The first gets colors
     * chosen per placement ID plus a blue button, the second gets fixed grey text and the same
     * button, and any other package gets the default attributes.
     */
    public static NativeAdViewAttributes getFacebookAdViewAttributes(String adId) {

        NativeAdViewAttributes attributes = new NativeAdViewAttributes();

        if (GlobalFeature.getAppPackageName().toLowerCase(Locale.ENGLISH).contains("rookie")) {
            if (adId.equals("YOUR_FACEBOOK_PLACEMENT_ID")) {
                attributes.setBackgroundColor(GlobalResource.getColor("advertise_gallery"));
                attributes.setTitleTextColor(Color.WHITE);
                attributes.setDescriptionTextColor(0xffaeaeae);
            } else {
                attributes.setTitleTextColor(0xff2f3336);
                attributes.setDescriptionTextColor(0xff868686);
            }
            attributes.setButtonBorderColor(0xff59b1dc);
            attributes.setButtonColor(0xff59b1dc);
            attributes.setButtonTextColor(Color.WHITE);
        } else if (GlobalFeature.getAppPackageName().toLowerCase(Locale.ENGLISH).contains("moldiv")) {
            attributes.setTitleTextColor(0xff2f3336);
            attributes.setDescriptionTextColor(0xff868686);
            attributes.setButtonBorderColor(0xff59b1dc);
            attributes.setButtonColor(0xff59b1dc);
            attributes.setButtonTextColor(Color.WHITE);
        }

        return attributes;
    }

    public static void loadAdmobInterstitialAd(Context context, String adId, final InterstitialAdLoadCallback adLoadCallback) {
        // With no explicit test ID, test mode falls back to the registered test location's key.
        loadAdmobInterstitialAd(context, adId, null, adLoadCallback);
    }

    public static void loadAdmobInterstitialAd(Context context, AdId adId, final InterstitialAdLoadCallback adLoadCallback) {
        loadAdmobInterstitialAd(context, adId.id, adId.testId, adLoadCallback);
    }

    /**
     * A new AdRequest without extras is built on every call; the result arrives only through
     * adLoadCallback.
     */
    public static void loadAdmobInterstitialAd(Context context, String adIdString, String testAdIdString, final InterstitialAdLoadCallback adLoadCallback) {

        String unitId = getAdmobTargetId(adIdString, testAdIdString);

        if (isTestLogKeyEnabled()) {
            Log.logInfo("!AD BUILD INTERSTITIAL #" + unitId);
        }

        InterstitialAd.load(context, unitId, new AdRequest.Builder().build(), adLoadCallback);
    }

    public static AdRequest.Builder getAdmobRequestBuilder() {
        return new AdRequest.Builder();
    }

    public static AdLoader.Builder getAdmobLoaderBuilder(Context context, String adIdString) {
        return getAdmobLoaderBuilder(context, adIdString, null);
    }

    public static AdLoader.Builder getAdmobLoaderBuilder(Context context, AdId adId) {
        return getAdmobLoaderBuilder(context, adId.id, adId.testId);
    }

    /**
     * The ID is resolved the same way as for interstitials. The caller still has to add listeners
     * and call build() on the returned builder.
     */
    public static AdLoader.Builder getAdmobLoaderBuilder(Context context, String adIdString, String testAdIdString) {

        String unitId = getAdmobTargetId(adIdString, testAdIdString);

        AdLoader.Builder builder = new AdLoader.Builder(context, getAdmobTargetId(adIdString, testAdIdString));

        if (isTestLogKeyEnabled()) {
            Log.logInfo("!AD BUILD NATIVE #" + unitId);
        }

        return builder;
    }

    public static AdView getAdmobAdView(Context context, String adIdString) {
        return getAdmobAdView(context, adIdString, null);
    }

    public static AdView getAdmobAdView(Context context, AdId adId) {
        return getAdmobAdView(context, adId.id, adId.testId);
    }

    /**
     * Only the unit ID is set here; ad size and loading are left to the caller.
     */
    public static AdView getAdmobAdView(Context context, String adIdString, String testAdIdString) {
        String unitId = getAdmobTargetId(adIdString, testAdIdString);

        AdView adView = new AdView(context);
        adView.setAdUnitId(unitId);

        if (isTestLogKeyEnabled()) {
            Log.logInfo("!AD BUILD VIEW #" + unitId);
        }

        return adView;
    }

    public static String getAdmobTargetId(AdId adId) {
        return getAdmobTargetId(adId.id, adId.testId);
    }

    /**
     * With test keys off, the real ID is returned as given, even when null. With them on, an
     * explicit test ID wins; otherwise the key comes from the current test location. Example: test
     * keys on, testAdIdString null and test location NATIVE give NATIVE's AdMob test key.
     */
    public static String getAdmobTargetId(String adIdString, String testAdIdString) {
        String target = adIdString;
        if (staticTestKeyEnabled) {
            if (testAdIdString == null) {
                target = AdLocation.getTestLocation().toTestKey(AdType.ADMOB);
            } else {
                target = testAdIdString;
            }
        }
        return target;
    }

    public static List<AdId> getAdmobFacebookAdIds(String adAdmobIdString, String adFacebookIdString) {
        List<AdId> adIdList = new LinkedList<>();
        // AdMob comes first here; getFacebookAdmobAdIds builds the same pair in the reverse order.
        adIdList.add(new AdId(AdType.ADMOB, adAdmobIdString));
        adIdList.add(new AdId(AdType.FACEBOOK, adFacebookIdString));
        return adIdList;
    }

    public static List<AdId> getFacebookAdmobAdIds(String adAdmobIdString, String adFacebookIdString) {
        List<AdId> adIdList = new LinkedList<>();
        adIdList.add(new AdId(AdType.FACEBOOK, adFacebookIdString));
        adIdList.add(new AdId(AdType.ADMOB, adAdmobIdString));
        return adIdList;
    }

    public static List<AdId> getAdmobAdIds(String adAdmobIdString) {
        return getAdmobAdIds(adAdmobIdString, AdLocation.DEFAULT);
    }

    public static List<AdId> getAdmobAdIds(String adAdmobIdString, AdLocation location) {
        List<AdId> adIdList = new LinkedList<>();
        // The test key is worked out when this is called. For DEFAULT it follows whatever test
        // location is registered at that moment, so register the test location first.
        adIdList.add(new AdId(AdType.ADMOB, adAdmobIdString, location.toTestKey(AdType.ADMOB)));
        return adIdList;
    }

    // 동일한 갯수의 문자열
    public static String getLineBreakString(String srcString) {

        // Splitting on single spaces means repeated spaces produce empty words, and those count in
        // the balancing.
        String[] components = srcString.split(" ");

        // One word, or none to split, returns the input unchanged.
        if (components.length <= 1) {
            return srcString;
        } else {

            // 문자열 결합
            String prefix = components[0];
            String suffix = components[components.length - 1];

            // 실행 횟수 설정
            int front = 1;
            int back = components.length - 2;
            // Each middle word joins the shorter side, comparing characters, not pixels; ties go
            // to the suffix. Front and back never cross, since together they use exactly the
            // length-2 middle words. Example: "a bb ccc dd" starts at "a"/"dd"; 1<2 gives prefix
            // "a bb", then 4<2 fails so suffix is "ccc dd", giving "a bb\nccc dd".
            for (int i = 0; i < components.length - 2; i++) {

                if (prefix.length() < suffix.length()) {
                    prefix = prefix + " " + components[front];
                    front++;
                } else {
                    suffix = components[back] + " " + suffix;
                    back--;
                }
            }

            return prefix + "\n" + suffix;
        }
    }

    // 글자 별로 길이가 달라짐으로 대입값(paint, width)으로 구성
    public static String getLineBreakString(String srcString, float width, Paint paint) {

        // 문자열 초기화
        String lineBreakString = "";
        // Existing line breaks are removed first, so the text is wrapped again from scratch.
        String trimString = srcString.replace("\n", "");;

        String[] components = trimString.split(" ");

        // 이후 개행 문자열을 포함해서 추가
        int widthBuilder = 0;
        for (int i = 0; i < components.length; i++) {
            String str = components[i];

            // Greedy wrap: if the word with its leading space would pass width, it starts a new
            // line and the running width resets to its own width. If even the first word fails
            // this test, the output begins with a line break, and a single word wider than width
            // is never split.
            if (widthBuilder + paint.measureText(" " + str) > width) {
                lineBreakString += ("\n" + str);
                // widthBuilder is an int, so each reset truncates the measured width; the += below
                // also truncates through compound assignment.
                widthBuilder = (int) paint.measureText(str);
            } else {
                // Empty output means this is the first word, so no leading space is added or
                // measured.
                if (lineBreakString.equals("")) {
                    widthBuilder = (int) paint.measureText(str);
                    lineBreakString += str;
                } else {
                    lineBreakString += (" " + str);
                    widthBuilder += paint.measureText(" " + str);
                }
            }
        }

        return lineBreakString;
    }

    // 두 문자열에 대한 가중치로 글자수를 체크하는 연산으로 고유값을 가지는 갯수에 출력하고자 할때 적용
    public static String getMinCharacterCountString(String srcString, int count) {
        // Each OTHER_LETTER character (such as Hangul syllables) weighs 2 and any other weighs 1.
        // The cut falls at the first index where the weight has already reached count. Example:
        // count 3 with "가나다" weighs 2, then 4, so it cuts at index 2 and gives "가나". A string that
        // never reaches count, or reaches it only on its last character, is returned whole.
        String sample = srcString + "";
        int border = 0;
        for (int i = 0; i < srcString.length(); i++) {
            if (border >= count) {
                sample = srcString.substring(0, i);
                break;
            } else {
                if (Character.getType(srcString.charAt(i)) == Character.OTHER_LETTER) {
                    border += 2;
                } else{
                    border += 1;
                }
            }
        }

        return sample;
    }

    // 앞서 요구되는 글자수에 맞춰, 최소자수를 구함
    public static float getMinCharacterCountStringFontSize(String srcString, int count, int totalWidth, Paint paint) {
        // The paint's own size is not changed. The result only shrinks: if the bounds of the
        // weighted sample are wider than totalWidth, the size is scaled by totalWidth /
        // boundsWidth. Example: size 40, bounds 500 and totalWidth 400 give 32.
        float fontSize = paint.getTextSize();

        String sample = getMinCharacterCountString(srcString, count);
        Rect rect = new Rect();
        paint.getTextBounds(sample, 0, sample.length(), rect);

        if(totalWidth < rect.width()){
            fontSize *= ((float) totalWidth / (float) rect.width());
        }

        return fontSize;
    }

}
