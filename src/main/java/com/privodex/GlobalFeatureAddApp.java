/*
 * Exposes the app-wide feature state held in static fields of GlobalFeature, such as the external,
 * release, service and package modes, names, version and metadata, and builds store or web
 * addresses from that state. Path getters choose an address by package mode, then by service mode,
 * and last by the external-mode flag, so their results follow any later change to those fields.
 * Tutorial helpers wrap a package mode's video ids in URIs and pick the video service from the
 * default locale. The remaining helpers check whether a package is installed and open an address
 * through GlobalControl, optionally posting a Runnable after a delay.
 */
package com.privodex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.privodex.lang.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds no state of its own: every method reads GlobalFeature fields at call time, so values
 * reflect whatever was last assigned there.
 */
class GlobalFeatureAddApp {

    protected static void printInformation() {
        Log.logInfo("-------------------------");
        Log.logInfo("-- FEATURE INFORMATION --");
        Log.logInfo("-------------------------");

        // The pattern yields a four-digit year, month and day, an underscore, then 24-hour hours,
        // minutes and seconds, formatted in the default locale.
        Log.logInfo("TIME : " + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
        Log.logInfo("APP NAME : " + getAppName());
        Log.logInfo("APP PACKAGE NAME : " + getAppPackageName());
        Log.logInfo("APP PACKAGE VERSION NAME : " + getAppPackageVersionName());
        Log.logInfo("APP PACKAGE VERSION CODE : " + getAppPackageVersionCode());
        // Metadata is optional and its line is skipped when absent; the other lines still print,
        // and string concatenation shows any unset value as "null".
        if (GlobalFeature.appMetadata != null) {
            Log.logInfo("APP META DATA:" + GlobalFeature.appMetadata);
        }
        Log.logInfo(" ");
    }

    protected static final boolean isAppExternalMode() {
        return GlobalFeature.appExternalMode;
    }

    protected static final boolean isAppReleaseMode() {
        return GlobalFeature.appReleaseMode;
    }

    protected static final GlobalFeature.ServiceMode getAppServiceMode() {
        return GlobalFeature.appServiceMode;
    }

    protected static final GlobalFeature.PackageMode getAppPackageMode() {
        return GlobalFeature.appPackageMode;
    }

    /**
     * Uses the currently configured package mode, so the address changes if that mode is
     * reassigned.
     */
    protected static final String getAppPath() {
        return getAppPath(GlobalFeature.appPackageMode);
    }

    /**
     * The string is first mapped to a mode by PackageMode.asMode and then resolved like any other
     * mode.
     */
    protected static final String getAppPath(String string) {
        return getAppPath(GlobalFeature.PackageMode.asMode(string));
    }

    /**
     * Modes are compared by identity, so any mode other than PICSPLAY, MOLDIV or VIDEO_LAB,
     * including ROOKIE_CAM and null, falls through to the RookieCam address.
     */
    protected static final String getAppPath(GlobalFeature.PackageMode mode) {
        if (mode == GlobalFeature.PackageMode.PICSPLAY) {
            return getPicsPlayPath();
        } else if (mode == GlobalFeature.PackageMode.MOLDIV) {
            return getMoldivPath();
        } else if (mode == GlobalFeature.PackageMode.VIDEO_LAB) {
            return getVideoLabPath();
        } else {
            return getRookieCamPath();
        }
    }

    protected static final String getRookieCamPackageName() {
        return GlobalFeature.PackageMode.ROOKIE_CAM.asPackageName();
    }

    protected static final String getMoldivPackageName() {
        return GlobalFeature.PackageMode.MOLDIV.asPackageName();
    }

    protected static final String getPicsPlayPackageName() {
        return GlobalFeature.PackageMode.PICSPLAY.asPackageName();
    }

    protected static final String getVideoLabPackageName() {
        return GlobalFeature.PackageMode.VIDEO_LAB.asPackageName();
    }

    /**
     * The AMAZON and SAMSUNG modes get their own store pages; every other service mode, SMART_PASS
     * included, falls to the external-flag check, where a non-external build gets the studio web
     * page and an external one gets the developer store listing.
     */
    protected static final String getCreatedByPrivoDexPath() {
        if (GlobalFeature.appServiceMode == GlobalFeature.ServiceMode.AMAZON) {
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.fx&showAll=1";
        } else if (GlobalFeature.appServiceMode == GlobalFeature.ServiceMode.SAMSUNG) {
            return "samsungapps://SellerDetail/YOUR_SELLER_ID";
        } else {
            if (!GlobalFeature.appExternalMode) {
                return "http://www.studio.example";
            } else {
                return "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID";
            }
        }
    }

    protected static final String getRookieCamPath() {
        return getRookieCamPath(GlobalFeature.appServiceMode);
    }

    /**
     * The service mode comes from the argument, but the external flag is always read from
     * GlobalFeature, so passing a mode other than the current one still applies the current
     * external setting.
     */
    protected static final String getRookieCamPath(GlobalFeature.ServiceMode serviceMode) {
        if (serviceMode == GlobalFeature.ServiceMode.AMAZON) {
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.rookie";
        } else if (serviceMode == GlobalFeature.ServiceMode.SAMSUNG) {
            return "samsungapps://ProductDetail/com.privodex.rookie.samsungapps";
        } else {
            if (!GlobalFeature.appExternalMode) {
                return "http://www.studio.example/rookiecam";
            } else {
                return "market://details?id=com.privodex.rookie";
            }
        }
    }

    protected static final String getMoldivPath() {
        return getMoldivPath(GlobalFeature.appServiceMode);
    }

    /**
     * Unlike the RookieCam variant, SMART_PASS has its own branch here; unrecognized modes still
     * end at the external-flag check.
     */
    protected static final String getMoldivPath(GlobalFeature.ServiceMode serviceMode) {
        if (serviceMode == GlobalFeature.ServiceMode.AMAZON) {
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.Moldiv";
        } else if (serviceMode == GlobalFeature.ServiceMode.SAMSUNG) {
            return "samsungapps://ProductDetail/com.privodex.Moldiv";
        } else if (serviceMode == GlobalFeature.ServiceMode.SMART_PASS) {
            return "https://pass.auone.jp/app/detail?app_id=YOUR_MOLDIV_APP_ID";
        } else {
            if (!GlobalFeature.appExternalMode) {
                return "http://www.studio.example/moldiv";
            } else {
                return "market://details?id=com.privodex.Moldiv";
            }
        }

    }

    protected static final String getPicsPlayPath() {
        return getPicsPlayPath(GlobalFeature.appServiceMode);
    }

    /**
     * Same branch order as the Moldiv variant: AMAZON, SAMSUNG, SMART_PASS, then the web page or
     * store listing chosen by the external flag.
     */
    protected static final String getPicsPlayPath(GlobalFeature.ServiceMode serviceMode) {
        if (serviceMode == GlobalFeature.ServiceMode.AMAZON) {
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.fxfree";
        } else if (serviceMode == GlobalFeature.ServiceMode.SAMSUNG) {
            return "samsungapps://ProductDetail/com.privodex.fxfree";
        } else if (serviceMode == GlobalFeature.ServiceMode.SMART_PASS) {
            return "https://pass.auone.jp/app/detail?app_id=YOUR_PICSPLAY_APP_ID";
        } else {
            if (!GlobalFeature.appExternalMode) {
                return "http://www.studio.example/picsplay";
            } else {
                return "market://details?id=com.privodex.fxfree";
            }
        }

    }

    protected static final String getVideoLabPath() {
        return getVideoLabPath(GlobalFeature.appServiceMode);
    }

    /**
     * The result depends only on the external flag, so every service mode yields one of two
     * addresses.
     */
    protected static final String getVideoLabPath(GlobalFeature.ServiceMode serviceMode) {
        if (!GlobalFeature.appExternalMode) {
            return "http://www.studio.example/videolab";
        } else {
            return "market://details?id=com.privodex.videolab";
        }

    }

    protected static final String getAppName() {
        return GlobalFeature.appName;
    }

    protected static final String getAppTagName() {
        return GlobalFeature.appTagName;
    }

    protected static final String getAppLocaleName() {
        return GlobalFeature.appLocaleName;
    }

    protected static final String getAppPackageName() {
        return GlobalFeature.appPackageName;
    }

    protected static final int getAppNotificationIconColor() {
        return GlobalFeature.appNotificationIconColor;
    }

    protected static final String getAppPackageVersionName() {
        return GlobalFeature.appPackageVersionName;
    }

    protected static final Integer getAppPackageVersionCode() {
        return GlobalFeature.appPackageVersionCode;
    }

    protected static final Bundle getAppMetadata() {
        return GlobalFeature.appMetadata;
    }

    protected static final String getAppLanguageCode() {
        return GlobalFeature.appLanguageCode;
    }

    /**
     * The mode must be non-null, or the call throws NullPointerException.
     */
    protected static final String getTutorialYoutubeId(GlobalFeature.PackageMode packageMode) {
        return packageMode.asYoutubeId();
    }

    protected static final String getTutorialYoukuId(GlobalFeature.PackageMode packageMode) {
        return packageMode.asYoukuId();
    }

    /**
     * Delegates to GlobalFeature's path getters for the current service mode; a mode outside these
     * four, including null, yields null, which callers must check.
     */
    protected static final String getPromotionBannerPath(GlobalFeature.PackageMode packageMode) {
        if (packageMode == GlobalFeature.PackageMode.ROOKIE_CAM) {
            return GlobalFeature.getRookieCamPath();
        } else if (packageMode == GlobalFeature.PackageMode.MOLDIV) {
            return GlobalFeature.getMoldivPath();
        } else if (packageMode == GlobalFeature.PackageMode.PICSPLAY) {
            return GlobalFeature.getPicsPlayPath();
        } else if (packageMode == GlobalFeature.PackageMode.VIDEO_LAB) {
            return GlobalFeature.getVideoLabPath();
        }

        return null;
    }

    protected static final Uri getTutorialYoutubeUri() {
        // The vnd.youtube scheme targets an installed YouTube handler, while the sub variant below
        // builds a plain web short link for the same id.
        return Uri.parse(String.format("vnd.youtube:%s", getTutorialYoutubeId(GlobalFeature.getAppPackageMode())));
    }

    protected static final Uri getTutorialYoutubeSubUri() {
        return Uri.parse(String.format("http://youtu.be/%s", getTutorialYoutubeId(GlobalFeature.getAppPackageMode())));
    }

    protected static final Uri getTutorialYoukuUri() {
        return Uri.parse(String.format("http://v.youku.com/v_show/id_%s.html", getTutorialYoukuId(GlobalFeature.getAppPackageMode())));
    }

    protected static final Uri getTutorialLocalizedUri() {

        // Both language and country must match zh_CN; for example zh_TW or en_CN fail the test and
        // get the YouTube URI.
        if (Locale.getDefault().getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage())
                && Locale.getDefault().getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
            return getTutorialYoukuUri();

        } else {
            return getTutorialYoutubeUri();
        }
    }

    protected static final Uri getTutorialLocalizedSubUri() {

        // Same locale test as above, but the non-Chinese case returns the web link instead of the
        // app-scheme URI.
        if (Locale.getDefault().getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage())
                && Locale.getDefault().getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
            return getTutorialYoukuUri();

        } else {
            return getTutorialYoutubeSubUri();
        }
    }

    protected static final Uri getMusicLicenseUri() {

        // A fixed page, independent of package and service mode.
        return Uri.parse("http://studio.example/policy/musiclicense_videolab_a.html");
    }

    protected static final boolean getInstalledPackage(String packageName) {

        try {
            // Resolving package info is used only as an existence test; the returned PackageInfo
            // is discarded.
            GlobalContext.context().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;

        } catch (PackageManager.NameNotFoundException e) {
            // A package the PackageManager cannot resolve is reported as not installed.
            return false;

        } catch (Throwable t) {
            return true;

        }
    }

    protected static void openExternalUrl(Uri marketUri, Uri webUri) {
        // Both intents are built on every call, though only external mode uses the market one.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);

        // In external mode both intents go to GlobalControl.startActivityCatchIntentExternal;
        // otherwise the market URI is ignored and only the web address is opened.
        if (GlobalFeature.isAppExternalMode()) {
            GlobalControl.startActivityCatchIntentExternal(marketIntent, webIntent);

        } else {
            GlobalControl.startActivityExternal(webIntent);

        }
    }

    /**
     * Opens the address first; the delay in milliseconds starts only after that call returns.
     */
    protected static void openExternalUrl(Uri marketUri, Uri webUri, final Runnable finishRunnable, long duration) {
        openExternalUrl(marketUri, webUri);

        if (finishRunnable != null) {
            // A Handler created with no Looper argument binds to the calling thread's Looper, so
            // this must run on a thread that has one, and the Runnable later runs on that same
            // thread.
            new Handler().postDelayed(finishRunnable, duration);
        }
    }

}
