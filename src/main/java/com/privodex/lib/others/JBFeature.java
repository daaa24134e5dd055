/*
 * Holds process-wide state and helpers for an Android app. register fills static fields from the
 * Application: names, package and version, service and package mode, paths, and the release and
 * external flags. The host activity keeps a weak reference to the current Activity through
 * setCurrentActivity and resetCurrentActivity. Dialog, finish and launch helpers act on that
 * Activity and do nothing, or return null, when it is absent or collected. User-facing text comes
 * from a static map keyed by "key-category", filled by registerMessage and read by getMessage.
 * Permission requests are batched: callers cache permissions, listeners and message keys, then
 * performRequestPermissions shows the combined text, asks the system, reports the results and
 * clears the caches.
 */
package com.privodex.lib.others;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.privodex.lib.control.app.JBCActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * All members are static. register must run first, because the id counter, default button labels,
 * paths and modes only get values there.
 */
public class JBFeature {
    private static final String TAG = "JBFeature";

    /**
     * Category suffixes for permission texts. REQUEST texts are shown before asking and DENY texts
     * after a denial with no rationale. For example, registerMessage(permission, DENY, text)
     * stores the text under permission + "-deny".
     */
    public static final String REQUEST = "request";
    public static final String DENY = "deny";

    /**
     * Weak, so this static never keeps the Application alive. It is read by register and
     * getInstalledPackage.
     */
    private static WeakReference<Application> sharedApplicationRef;
    /**
     * Set by setCurrentActivity. Every activity-based helper goes through isCurrentActivity,
     * because the referent can be collected at any time.
     */
    private static WeakReference<Activity> currentActivityRef = null;

    /**
     * Both modes are set in register. The package mode picks the link getAppPath returns. The
     * service mode picks the store links and decides appExternalMode.
     */
    private static PackageMode appPackageMode;
    private static ServiceMode appServiceMode;

    private static String appTagName;
    private static String appName;
    private static String appTempPath;

    private static Integer appPackageVersionCode;
    private static String appPackageName;
    private static String appPackageVersionName;

    /**
     * Captured once in register from the default locale, so it does not follow locale changes made
     * afterwards.
     */
    private static String appLocaleName;

    /**
     * appReleaseMode is true only when the package is not debuggable. appExternalMode is false
     * only when the service mode is SMART_PASS.
     */
    private static boolean appReleaseMode;
    private static boolean appExternalMode;

    /**
     * Labels used when createDialog gets a null button name. The first register call fills them
     * from the platform ok and cancel strings.
     */
    private static String defaultPositiveButtonName = null;
    private static String defaultNegativeButtonName = null;

    /**
     * Keys are key + "-" + category. A key registered without a category ends in a bare dash, e.g.
     * "TITLE-".
     */
    private static Map<String, String> defaultMessageMap = new HashMap<String, String>();

    /**
     * These are parallel lists. cacheRequestPermission appends a permission and its listener
     * (which may be null) together, so index i in one matches index i in the other. All three
     * caches are cleared only inside the permission result callback.
     */
    private static List<String> cachePermissionKeyList = new LinkedList<String>();
    private static List<OnRequestPermissionResult> cachePermissionResultList = new LinkedList<OnRequestPermissionResult>();
    private static List<String> cachePermissionMessageKeyList = new LinkedList<String>();

    /**
     * Counter for generateViewId below API 17. register creates it with the value 1, so that path
     * needs register to have run.
     */
    private static AtomicInteger generatedId;

    /**
     * Shorthand constants that equal the PackageManager grant codes and the manifest permission
     * names used by the permission helpers.
     */
    public class Permission {

        public static final int GRANTED = PackageManager.PERMISSION_GRANTED;
        public static final int DENIED = PackageManager.PERMISSION_DENIED;

        public static final String CAMERA = android.Manifest.permission.CAMERA;
        public static final String WRITE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        public static final String READ = android.Manifest.permission.READ_EXTERNAL_STORAGE;
        public static final String GPS = android.Manifest.permission.ACCESS_FINE_LOCATION;

    }

    //----------------------------------------------------------------------------------------------
    //
    // ## Interface - OnRequestPermissionResult
    //
    //----------------------------------------------------------------------------------------------

    public interface OnRequestPermissionResult {
        /**
         * Receives the arrays from the system result, where grantResults[i] is the outcome for
         * permissions[i].
         */
        void onRequestPermissionResult(String[] permissions, int[] grantResults);
    }

    /**
     * Only queues the pair; nothing is asked until performRequestPermissions. Duplicates are kept,
     * so a permission cached twice appears twice in the request array.
     */
    public static void cacheRequestPermission(String permission, OnRequestPermissionResult listener) {
        cachePermissionKeyList.add(permission);
        cachePermissionResultList.add(listener);
    }

    /**
     * Queues a message key whose REQUEST-category text is shown before the system prompt. Keys are
     * joined in the order they were queued.
     */
    public static void cacheRequestPermissionMessage(String key) {
        cachePermissionMessageKeyList.add(key);
    }

    /**
     * With clear set, earlier queued keys are dropped so only this key's text is shown. Otherwise
     * it behaves like the one-argument form.
     */
    public static void cacheRequestPermissionMessage(String key, boolean clear) {
        if (clear) {
            cachePermissionMessageKeyList.clear();
            cachePermissionMessageKeyList.add(key);
        } else {
            cachePermissionMessageKeyList.add(key);
        }
    }

    /**
     * Uses an empty category, so it looks up keyMessage + "-".
     */
    public static boolean containsMessage(String keyMessage) {
        return containsMessage(keyMessage, "");
    }

    /**
     * Checks presence only. A key registered with a null text still counts as present.
     */
    public static boolean containsMessage(String keyMessage, String categoryMessage) {
        String finalKey = keyMessage + "-" + categoryMessage;
        if (defaultMessageMap.containsKey(finalKey)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds an AlertDialog on the current activity. Each button appears only when its name or its
     * runnable is given, and the label falls back to the default from register. Back or
     * outside-touch cancels are routed to one of the runnables, as set below. It returns the
     * builder, shown or not, or null when there is no live activity.
     */
    public static AlertDialog.Builder createDialog(
            String title, String message, boolean showDialog,
            String positiveButtonName, String negativeButtonName,
            final Runnable positiveRunnable, final Runnable negativeRunnable) {

        // Without a live current activity no builder is made. The showDialog and
        // showPositiveDialog variants then silently do nothing.
        if (isCurrentActivity()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());

            if(title != null) {
                builder.setTitle(title);
            }

            if(message != null) {
                builder.setMessage(message);
            }

            // A null name falls back to the registered default. So passing only a runnable still
            // gives a button with the platform ok or cancel label.
            String positiveName = positiveButtonName == null ? defaultPositiveButtonName : positiveButtonName;
            String negativeName = negativeButtonName == null ? defaultNegativeButtonName : negativeButtonName;

            // Clicking runs the runnable, if any, before dismissing the dialog.
            if( (positiveButtonName != null) || (positiveRunnable != null) ) {
                builder.setPositiveButton(positiveName, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (positiveRunnable != null) {
                            positiveRunnable.run();
                        }

                        dialog.dismiss();
                    }
                });

                // With no negative button at all, a cancel is treated like a positive click. This
                // is why the chained message dialogs move on even when dismissed by back.
                if( (negativeButtonName == null) && (negativeRunnable == null) ) {
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (positiveRunnable != null) {
                                positiveRunnable.run();
                            }
                        }
                    });
                }
            }

            // A negative name with no runnable gives a button that only dismisses.
            if((negativeButtonName != null) || (negativeRunnable != null)) {
                builder.setNegativeButton(negativeName, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (negativeRunnable != null) {
                            negativeRunnable.run();
                        }

                        dialog.dismiss();
                    }
                });

                // The two cancel listeners never both apply: this one needs a negative runnable,
                // while the positive one needs none. When a negative name is given without a
                // runnable, neither is set and cancelling just closes the dialog.
                if( (negativeRunnable != null) ) {
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (negativeRunnable != null) {
                                negativeRunnable.run();
                            }
                        }
                    });
                }
            }

            // Create the AlertDialog
            builder.create();

            // With showDialog false the caller gets the unshown builder.
            // showPositiveNoCancelDialog uses this to change the cancel behaviour before showing.
            if(showDialog) {
                builder.show();
            }

            return builder;
        }

        return null;
    }

    /**
     * Finishes the current activity if one is live. Any exception is printed and swallowed.
     */
    public static void finishActivity() {
        if (isCurrentActivity()) {
            try {
                currentActivityRef.get().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the current activity to finish a child it started for a result with this request code.
     * Exceptions are printed and swallowed.
     */
    public static void finishActivity(int requestCode) {
        if(isCurrentActivity()) {
            try {
                currentActivityRef.get().finishActivity(requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * From API 17 the platform generator is used. Below that, a compare-and-set loop returns the
     * current counter and stores the next value, retrying if another thread changed the counter in
     * between. Past 0x00FFFFFF the stored value wraps to 1. For example, with the counter at
     * 0x00FFFFFF the call returns 0x00FFFFFF and the next call returns 1.
     */
    @SuppressLint("NewApi")
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < 17) {
            for (;;) {
                final int result = generatedId.get();
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (generatedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    /**
     * Built on getStorePath. For example, appName "Cam" gives the external storage root +
     * "/Cam/.temp". register creates the store folder but not this subfolder.
     */
    public static String getAppHiddenPath() {
        return getStorePath() + "/.temp";
    }

    public static String getAppLocaleName() {
        return appLocaleName;
    }

    public static String getAppName() {
        return appName;
    }

    public static PackageMode getAppPackageMode() {
        return appPackageMode;
    }

    public static String getAppPackageName() {
        return appPackageName;
    }

    public static Integer getAppPackageVersionCode() {
        return appPackageVersionCode;
    }

    public static String getAppPackageVersionName() {
        return appPackageVersionName;
    }

    /**
     * Uses the package mode stored by register.
     */
    public static String getAppPath() {
        return getAppPath(getAppPackageMode());
    }

    /**
     * PICSPLAY and MOLDIV map to their own links. Any other value, ROOKIE_CAM or null, gives the
     * ROOKIE_CAM link.
     */
    public static String getAppPath(PackageMode packageMode) {
        if(packageMode == PackageMode.PICSPLAY) {
            return getPicsPlayPath();
        } else if(packageMode == PackageMode.MOLDIV) {
            return getMoldivPath();
        } else {
            return getRookieCamPath();
        }
    }

    /**
     * asMode maps every unrecognised name to PICSPLAY, so such names yield the PICSPLAY link.
     */
    public static String getAppPath(String packageName) {
        return getAppPath(PackageMode.asMode(packageName));
    }

    public static ServiceMode getAppServiceMode() {
        return appServiceMode;
    }

    public static String getAppTagName() {
        return appTagName;
    }

    /**
     * Returns a developer or seller page. AMAZON and SAMSUNG get their own store link. Every other
     * mode gets a web page in internal mode and a store developer page in external mode.
     */
    public static final String getCreatedByPrivoDexPath() {
        if(getAppServiceMode() == JBFeature.ServiceMode.AMAZON) {
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.fx&showAll=1";
        } else if(getAppServiceMode() == JBFeature.ServiceMode.SAMSUNG) {
            return "samsungapps://SellerDetail/YOUR_SELLER_ID";
        }

        if( !appExternalMode ) {
            return "http://www.appstudio.example";
        } else {
            return "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID";
        }
    }

    /**
     * Null when no activity was set, after resetCurrentActivity, or once the activity has been
     * collected.
     */
    public static Activity getCurrentActivity() {
        if(isCurrentActivity()) {
            return currentActivityRef.get();
        }

        return null;
    }

    /**
     * The name is appName + "_" + a yyyyMMdd_HHmmss stamp. For example, appName "Cam" gives "Cam_"
     * followed by 15 characters. Two calls within the same second return the same name.
     */
    public static String getFileName() {
        return getAppName() + "_" + getTimeStampName();
    }

    /**
     * Starts true and becomes false only when the package manager reports the name as unknown. The
     * returned PackageInfo is not read; only whether the lookup throws matters.
     */
    public static boolean getInstalledPackage(String packageName) {
        boolean isInstalled = true;

        try {
            sharedApplicationRef.get().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        } catch (Throwable e) {
        }

        return isInstalled;
    }

    /**
     * Same as the two-argument form with an empty category, so the lookup key is keyMessage + "-".
     */
    public static String getMessage(String keyMessage) {
        return getMessage(keyMessage, "");
    }

    /**
     * A missing entry returns the composed key itself. For example, getMessage("CAMERA", "deny")
     * with nothing registered yields "CAMERA-deny". The result is null only when a null text was
     * registered.
     */
    public static String getMessage(String keyMessage, String categoryMessage) {
        String finalKey = keyMessage + "-" + categoryMessage;
        if (defaultMessageMap.containsKey(finalKey)) {
            return defaultMessageMap.get(finalKey);
        }

        return finalKey;
    }

    /**
     * The returned id depends on the registered service mode, as explained in
     * PackageMode.asPackageName.
     */
    public static final String getMoldivPackageName() {
        return PackageMode.MOLDIV.asPackageName();
    }

    public static String getMoldivPath() {
        return getMoldivPath(getAppServiceMode());
    }

    /**
     * AMAZON, SAMSUNG and SMART_PASS each have a fixed store link. GOOGLE or null falls to the
     * external-mode choice: a web page in internal mode, a market: link in external mode.
     */
    public static String getMoldivPath(ServiceMode serviceMode) {
        if(serviceMode == ServiceMode.AMAZON) {
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.Moldiv";
        } else if(serviceMode == ServiceMode.SAMSUNG) {
            return "samsungapps://ProductDetail/com.privodex.Moldiv";
        } else if(serviceMode == ServiceMode.SMART_PASS) {
            return "https://pass.auone.jp/app/detail?app_id=YOUR_APP_ID";
        }

        if( !appExternalMode ) {
            return "http://www.appstudio.example/moldiv";
        } else {
            return "market://details?id=com.privodex.Moldiv";
        }
    }

    public static final String getPicsPlayPackageName() {
        return PackageMode.PICSPLAY.asPackageName();
    }

    public static String getPicsPlayPath() {
        return getPicsPlayPath(getAppServiceMode());
    }

    /**
     * There is no SMART_PASS branch, so SMART_PASS, GOOGLE and null fall to the external-mode
     * choice. When the registered mode is SMART_PASS, external mode is false and the web page is
     * returned.
     */
    public static String getPicsPlayPath(ServiceMode serviceMode) {
        if(serviceMode == ServiceMode.AMAZON) {
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.fxfree";
        } else if(serviceMode == ServiceMode.SAMSUNG) {
            return "samsungapps://ProductDetail/com.privodex.fxfree";
        }

        if( !appExternalMode ) {
            return "http://www.appstudio.example/picsplay";
        } else {
            return "market://details?id=com.privodex.fxfree";
        }
    }

    public static final String getRookieCamPackageName() {
        return PackageMode.ROOKIE_CAM.asPackageName();
    }

    public static final String getRookieCamPath() {
        return getRookieCamPath(getAppServiceMode());
    }

    /**
     * Same rules as getPicsPlayPath. Only AMAZON and SAMSUNG have their own links; every other
     * mode uses the external-mode choice.
     */
    public static final String getRookieCamPath(ServiceMode serviceMode) {
        if(serviceMode == ServiceMode.AMAZON) {
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.rookie";
        } else if(serviceMode == ServiceMode.SAMSUNG) {
            return "samsungapps://ProductDetail/com.privodex.rookie.samsungapps";
        }

        if( !appExternalMode ) {
            return "http://www.appstudio.example/rookiecam";
        } else {
            return "market://details?id=com.privodex.rookie";
        }
    }

    /**
     * Builds a chooser for sending text. The main target is an SMS view intent carrying the text
     * as sms_body. It also offers explicit ACTION_SEND text/plain intents for installed handlers
     * found in two fixed allow-lists of package names and activity class names.
     */
    public static Intent getSendMessageIntent(Context context, String message) {
        List<Intent> targetedIntents = new ArrayList<Intent>();

        // The SMS intent is always added first, so the remove(0) below always finds an element.
        Uri uri = Uri.parse("sms:");
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        i.putExtra("address", "");
        i.putExtra("sms_body", message);
        i.setType("vnd.android-dir/mms-sms");
        targetedIntents.add(i);

        String url = message;

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);

        List<String> allowedPackageNameList = new LinkedList<String>();
        allowedPackageNameList.add("com.facebook.orca");
        allowedPackageNameList.add("com.whatsapp");
        allowedPackageNameList.add("com.kakao.talk");
        allowedPackageNameList.add("jp.naver.line.android");
        allowedPackageNameList.add("com.tencent.mm");
        allowedPackageNameList.add("com.google.android.apps.messaging");
        allowedPackageNameList.add("com.google.android.talk");

        List<String> allowedClassNameList = new LinkedList<String>();
        allowedClassNameList.add("com.facebook.messenger.intents.ShareIntentHandler");
        allowedClassNameList.add("com.whatsapp.ContactPicker");
        allowedClassNameList.add("com.kakao.talk.activity.SplashConnectActivity");
        allowedClassNameList.add("jp.naver.line.android.activity.selectchat.SelectChatActivity");
        allowedClassNameList.add("com.tencent.mm.ui.tools.ShareImgUI");
        allowedClassNameList.add("com.google.android.apps.messaging.ui.conversationlist.ShareIntentActivity");
        allowedClassNameList.add("com.google.android.apps.hangouts.phone.ShareIntentActivity");

        // Package and class are checked against their lists separately, not as pairs. So a listed
        // package matches with any listed class name. Each match becomes an explicit intent with
        // the text as EXTRA_TEXT.
        for(final ResolveInfo app : activityList)
        {
            if( allowedPackageNameList.contains(app.activityInfo.packageName) &&
                    allowedClassNameList.contains(app.activityInfo.name) )
            {
                Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.setPackage(app.activityInfo.packageName);
                intent.setComponent(new ComponentName(app.activityInfo.packageName, app.activityInfo.name));
                intent.putExtra(android.content.Intent.EXTRA_TEXT, url);
                targetedIntents.add(intent);
            }
        }

        // Index 0, the SMS intent, becomes the chooser's target and the rest are extra initial
        // choices. With no allowed handlers installed, the chooser offers only what handles the
        // SMS intent. The chooser has no title.
        Intent chooserIntent = Intent.createChooser(targetedIntents.remove(0), null);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedIntents.toArray(new Parcelable[]{}));

        return chooserIntent;
    }

    /**
     * The external storage root + "/" + appName. It needs register to have set appName, and
     * register creates this folder.
     */
    public static String getStorePath() {
        return Environment.getExternalStorageDirectory().toString() + "/" + appName;
    }

    /**
     * The Application cache directory recorded in register.
     */
    public static String getTempPath() {
        return appTempPath;
    }

    /**
     * A new formatter is made on each call. It uses the default locale and time zone and a 24-hour
     * clock, and always gives 15 characters.
     */
    public static String getTimeStampName() {
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return sdfNow.format( new Date() );
    }

    public static boolean isAppExternalMode() {
        return appExternalMode;
    }

    public static boolean isAppReleaseMode() {
        return appReleaseMode;
    }

    /**
     * True only when a reference was set and its activity has not been collected.
     */
    public static boolean isCurrentActivity() {
        if(currentActivityRef != null) {
            if (currentActivityRef.get() != null) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Reports false below API 23 and when there is no current activity. So it is not simply the
     * negation of isGrantedPermission, which is true below API 23 but false when there is no
     * activity.
     */
    public static boolean isDeniedPermission(String permission) {
        Activity activity = getCurrentActivity();

        // 6.0 하위 버전은 무시.
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity != null) {
                if ((ContextCompat.checkSelfPermission(activity, permission) == Permission.DENIED)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Starts true, so below API 23 every permission counts as granted. From API 23 a missing
     * activity counts as not granted.
     */
    public static boolean isGrantedPermission(String permission) {
        boolean isGranted = true;

        Activity activity = getCurrentActivity();

        // 6.0 하위 버전은 무시.
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity != null) {
                if ((ContextCompat.checkSelfPermission(activity, permission) != Permission.GRANTED)) {
                    isGranted = false;
                }
            } else {
                isGranted = false;
            }
        }

        return isGranted;
    }

    public static void performRequestPermissions() {
        performRequestPermissions(null);
    }

    /**
     * The batch flow registers a result listener on the current JBCActivity under code 0 and
     * copies the cached permissions into an array. It then joins the REQUEST texts and, on the
     * main thread, shows them before calling requestPermissions. The result callback explains
     * permanent denials, notifies the cached listeners and this optional listener, unregisters
     * itself and clears all caches.
     */
    public static void performRequestPermissions(final OnRequestPermissionResult permissionResultListener) {
        // Nothing happens unless a permission was cached. Permissions and listeners are appended
        // together, so both sizes grow in step, and null listeners still count.
        if(cachePermissionKeyList.size() > 0 && cachePermissionResultList.size() > 0) {
            final Activity activity = JBFeature.getCurrentActivity();

            // Only a JBCActivity can route the system result to the listener below. With any other
            // activity, or none, the caches stay as they are for a later call.
            if (activity != null && activity instanceof JBCActivity) {
                final JBCActivity jbcActivity = (JBCActivity)activity;

                // Filled after the listener is registered. It is final so the posted runnable can
                // pass it to requestPermissions.
                final String[] permissions = new String[cachePermissionKeyList.size()];

                // Registered under request code 0, the code later passed to requestPermissions.
                // The listener removes itself using the requestCode it receives.
                jbcActivity.putOnRequestPermissionResult(0,
                        new JBCActivity.OnRequestPermissionResultListener() {

                            @Override
                            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                                String message = "";

                                for (int i = 0; i < permissions.length; i++) {
                                    String permission = permissions[i];

                                    // A denied permission adds its DENY text only when no
                                    // rationale should be shown, which the platform reports once
                                    // the user has blocked further prompts. For example, camera
                                    // blocked that way adds getMessage(CAMERA, "deny") followed by
                                    // a tab.
                                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                        if (!shouldShowPermissionRequest(permission)) {
                                            message += JBFeature.getMessage(permission, JBFeature.DENY) + "\t";
                                        }
                                    }
                                }

                                // The collected texts are shown as one dialog with an empty
                                // completion. The listeners below run at once, without waiting for
                                // that dialog to close.
                                if (message.length() > 0) {
                                    performShowDialogMessage(message, new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    });
                                }

                                // Each cached listener gets the full result arrays, not only the
                                // entry for the permission it was cached with.
                                for (final OnRequestPermissionResult resultListener : cachePermissionResultList) {
                                    if (resultListener != null) {
                                        resultListener.onRequestPermissionResult(permissions, grantResults);
                                    }
                                }

                                if (permissionResultListener != null) {
                                    permissionResultListener.onRequestPermissionResult(permissions, grantResults);
                                }

                                // Cleanup runs after every listener, so anything a listener caches
                                // during this callback is cleared too.
                                jbcActivity.removeOnRequestPermissionResult(requestCode);

                                cachePermissionKeyList.clear();
                                cachePermissionResultList.clear();
                                cachePermissionMessageKeyList.clear();
                            }
                        });

                // Copies the cached keys in order. The array was sized from this same list above.
                int i = 0;
                for (String key : cachePermissionKeyList) {
                    permissions[i++] = key;
                }

                String message = "";

                // Texts for the queued message keys in the REQUEST category, joined by newlines
                // with none after the last. For example, keys A and B give the text of
                // "A-request", a newline, then the text of "B-request". An unregistered key
                // contributes its composed key.
                for (int i1 = 0; i1 < cachePermissionMessageKeyList.size(); i1++) {
                    message += JBFeature.getMessage(cachePermissionMessageKeyList.get(i1), JBFeature.REQUEST);

                    if (i1 != (cachePermissionMessageKeyList.size() - 1)) {
                        message += "\n";
                    }
                }

                final String showMessage = message;

                // Posted to the main thread, where dialogs must be shown. If the joined text is
                // empty, no dialog appears and the system prompt is requested straight away.
                JBThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        performShowDialogMessage(showMessage, new Runnable() {
                            @Override
                            public void run() {
                                // Activity, Permissions Code, Interface
                                ActivityCompat.requestPermissions(jbcActivity, permissions, 0);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Wraps a non-empty message into a one-item chain. A null or empty message runs the completion
     * immediately.
     */
    private static void performShowDialogMessage(String message, final Runnable completion) {
        if(message != null && message.length() > 0) {
            List<String> messageList = new ArrayList<String>();
            messageList.add(message);

            performShowDialogMessageList(messageList, completion);
        } else {
            completion.run();
        }
    }

    /**
     * Shows messages one at a time. Confirming a dialog, or cancelling it (which
     * showPositiveDialog treats as positive), shows the next message from a copy without the first
     * item. The completion runs after the last message, and the caller's list is never changed.
     */
    private static void performShowDialogMessageList(final List<String> messageList, final Runnable completion) {
        if(messageList.size() > 0) {
            String message = messageList.get(0);

            showPositiveDialog(null, message, new Runnable() {
                @Override
                public void run() {
                    List<String> tempMessageList = new ArrayList<String>(messageList);
                    tempMessageList.remove(0);

                    performShowDialogMessageList(tempMessageList, completion);
                }
            });
        } else {
            completion.run();
        }
    }

    /**
     * Writes the registered name, package and version to the info log under TAG, with a current
     * time stamp.
     */
    public static void printInformation() {
        // - Information
        Log.i(TAG, "-------------------------");
        Log.i(TAG, "-- " + "FEATURE INFORMATION" + " --");
        Log.i(TAG, "-------------------------");

        Log.i(TAG, "TIME : " + getTimeStampName());
        Log.i(TAG, "APP NAME : " + JBFeature.getAppName());
        Log.i(TAG, "APP PACKAGE NAME : " + JBFeature.getAppPackageName());
        Log.i(TAG, "APP PACKAGE VERSION NAME : " + JBFeature.getAppPackageVersionName());
        Log.i(TAG, "APP PACKAGE VERSION CODE : " + JBFeature.getAppPackageVersionCode());
        Log.i(TAG, " ");
    }

    /**
     * Must run before the other helpers, since it sets the stored fields they read, creates the
     * folders and starts the view id counter.
     */
    public static void register(
            Application application,
            String name, String tagName, PackageMode packageMode,
            ServiceMode serviseMode) {

        sharedApplicationRef = new WeakReference<>(application);

        // Labels are loaded only while unset, so later register calls keep the first labels even
        // if the locale has changed.
        if(defaultPositiveButtonName == null) {
            defaultPositiveButtonName = sharedApplicationRef.get().getResources().getString(android.R.string.ok);
        }

        if(defaultNegativeButtonName == null) {
            defaultNegativeButtonName = sharedApplicationRef.get().getResources().getString(android.R.string.cancel);
        }

        appPackageMode = packageMode;
        appServiceMode = serviseMode;
        appTempPath = application.getCacheDir().getPath();

        appName = name;
        appTagName = tagName;
        // For example, "English (United States)" becomes "English(United States)".
        appLocaleName = Locale.getDefault().getDisplayName().replace(" (", "(");
        appPackageName = application.getPackageName();
        // If the lookup fails, the version fields keep their previous values, which are null on
        // the first call.
        try {
            PackageInfo pInfo = application.getPackageManager().getPackageInfo(appPackageName, 0);

            appPackageVersionName = pInfo.versionName;
            appPackageVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // 릴리즈 모드는 debuggable이 아닌경우만 참.
        try {
            // If this lookup fails, appReleaseMode keeps its previous value, which is false on the
            // first call.
            PackageManager manager = application.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(appPackageName, 0);
            appReleaseMode = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
        } catch (Exception e) {
        }

        // 앱 외부모드 - SmartPass상에서만 내부모드로 설정, 그 외의 경우 외부로 동작.
        appExternalMode = appServiceMode != JBFeature.ServiceMode.SMART_PASS;

        // Creates the cache-based temp folder and the external store folder when missing.
        // getStorePath depends on appName, which was set just above.
        File file = new File(getTempPath());
        if ( !file.exists() ) {
            file.mkdirs();
        }

        file = new File(getStorePath());
        if ( !file.exists() ) {
            file.mkdirs();
        }

        // The view id counter restarts at 1 on every register call.
        generatedId = new AtomicInteger(1);
    }

    /**
     * Stores the text under keyMessage + "-", replacing any earlier text for that key.
     */
    public static void registerMessage(String keyMessage, String message) {
        String categoryMessage = "";
        registerMessage(keyMessage, categoryMessage, message);
    }

    /**
     * Replaces any earlier text stored under the same composed key.
     */
    public static void registerMessage(String keyMessage, String categoryMessage, String message) {
        String finalKey = keyMessage + "-" + categoryMessage;
        defaultMessageMap.put(finalKey, message);
    }

    /**
     * Takes flat triples of key, category and text.
     */
    public static void registerMessage(String... messages) {
        // Only lengths divisible by 3 are used: 6 strings give two entries, and 5 give none at
        // all.
        if(messages.length % 3 == 0) {
            for (int i = 0; i < messages.length; i += 3) {
                String finalKey = messages[i] + "-" + messages[i + 1];

                defaultMessageMap.put(finalKey, messages[i + 2]);
            }
        }
    }

    /**
     * Clears only when the stored activity is this same instance. A reset from an activity that is
     * no longer current leaves the newer reference in place.
     */
    public static void resetCurrentActivity(Activity activity) {
        if(currentActivityRef != null && currentActivityRef.get() == activity) {
            currentActivityRef.clear();
            currentActivityRef = null;
        }
    }

    /**
     * Replaces any previous reference, without checking that the old one was reset.
     */
    public static void setCurrentActivity(Activity activity) {
        currentActivityRef = new WeakReference<Activity>(activity);
    }

    /**
     * Passes the current activity straight to ActivityCompat. The permission callback uses the
     * result to tell a blocked denial from an ordinary one.
     */
    public static boolean shouldShowPermissionRequest(final String permission) {
        Activity activity = JBFeature.getCurrentActivity();

        boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        return shouldShow;
    }

    /**
     * Default button labels are used when the runnables are given without names.
     */
    public static void showDialog(String title, String message, Runnable positiveRunnable, Runnable negativeRunnable) {
        showDialog(title, message, null, null, positiveRunnable, negativeRunnable);
    }

    public static void showDialog(String title, String message, String positiveButtonName, String negativeButtonName) {
        showDialog(title, message, positiveButtonName, negativeButtonName, null, null);
    }

    /**
     * Always shows the dialog immediately; does nothing when there is no live activity.
     */
    public static void showDialog(String title, String message,
                                  String positiveButtonName, String negativeButtonName,
                                  Runnable positiveRunnable, Runnable negativeRunnable) {
        createDialog(title, message, true, positiveButtonName, negativeButtonName, positiveRunnable, negativeRunnable);
    }

    public static void showPositiveDialog(String title, String message, Runnable positiveRunnable) {
        showPositiveDialog(title, message, null, positiveRunnable);
    }

    public static void showPositiveDialog(String title, String message, String okButtonName) {
        showPositiveDialog(title, message, okButtonName, null);
    }

    /**
     * Gives only a positive button, so cancelling the dialog also runs positiveRunnable.
     */
    public static void showPositiveDialog(String title, String message, String okButtonName, Runnable positiveRunnable) {
        createDialog(title, message, true, okButtonName, null, positiveRunnable, null);
    }

    public static void showPositiveNoCancelDialog(String title, String message, Runnable positiveRunnable) {
        showPositiveNoCancelDialog(title, message, null, positiveRunnable );
    }

    public static void showPositiveNoCancelDialog(String title, String message, String okButtonName) {
        showPositiveNoCancelDialog(title, message, okButtonName, null );
    }

    /**
     * Builds without showing, then replaces the cancel listener that would run positiveRunnable
     * with one that does nothing, so only the button runs it.
     */
    public static void showPositiveNoCancelDialog(String title, String message, String okButtonName, Runnable positiveRunnable) {
        AlertDialog.Builder builder = createDialog(title, message, false, okButtonName, null, positiveRunnable, null);

        // No current activity, nothing to show.
        if (builder == null) {
            return;
        }

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // do nothing.
            }
        });

        builder.show();
    }

    /**
     * Launches on the current activity with no options and no confirmation. Failures are printed
     * and swallowed.
     */
    public static void startActivity(Intent intent) {
        startActivityCatchIntentExternalInner(intent, null, false, null);
    }

    /**
     * If the launch throws, catchIntent is started instead.
     */
    public static void startActivityCatchIntent(Intent intent, Intent catchIntent) {
        startActivityCatchIntentExternalInner(intent, null, false, catchIntent);
    }

    /**
     * Like startActivityCatchIntent, but in internal mode the user must first confirm the launch
     * in a dialog.
     */
    public static void startActivityCatchIntentExternal(Intent intent, Intent catchIntent) {
        startActivityCatchIntentExternalInner(intent, null, true, catchIntent);
    }

    /**
     * Every launch passes through this gate. It asks first only when the app is in internal mode
     * and the call is marked external. In that case it shows the "EXTERNAL_DIALOG-message" text,
     * runs the launch on the positive button and does nothing on the negative one; otherwise the
     * launch runs now.
     */
    private static void startActivityCatchIntentExternal(Intent intent, final Intent catchIntent, boolean isExternal, final Runnable runnable) {
        if( !isAppExternalMode() && isExternal ) {
            String message = getMessage("EXTERNAL_DIALOG", "message");

            JBFeature.showDialog(null, message, runnable, new Runnable() {
                @Override
                public void run() {
                    // cancel;
                }
            });
        } else {
            runnable.run();
        }
    }

    /**
     * The actual launch is inside the gate's runnable, so the current activity is checked at
     * launch time, which may be after the dialog closes. Options are passed only from API 16 and
     * only when non-null. If the launch throws, e.g. because no activity handles the intent,
     * catchIntent is tried, and its own failure is only printed.
     */
    @SuppressLint("NewApi")
    private static void startActivityCatchIntentExternalInner(final Intent intent, final Bundle options, boolean isExternal, final Intent catchIntent) {
        startActivityCatchIntentExternal(intent, catchIntent, isExternal, new Runnable() {
            @Override
            public void run() {
                if (isCurrentActivity() && intent != null) {
                    try {
                        if (Build.VERSION.SDK_INT >= 16 && options != null) {
                            currentActivityRef.get().startActivity(intent, options);
                        } else {
                            currentActivityRef.get().startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        if (catchIntent != null) {
                            try {
                                currentActivityRef.get().startActivity(catchIntent);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * External launch with no fallback intent.
     */
    public static void startActivityExternal(Intent intent) {
        startActivityCatchIntentExternalInner(intent, null, true, null);
    }

    /**
     * Internal launch that passes options from API 16.
     */
    public static void startActivityOptions(Intent intent, Bundle options) {
        startActivityCatchIntentExternalInner(intent, options, false, null);
    }

    /**
     * External launch with options and no fallback intent.
     */
    public static void startActivityOptionsExternal(Intent intent, Bundle options) {
        startActivityCatchIntentExternalInner(intent, options, true, null);
    }

    /**
     * Which of the three apps this build is; it selects the package id and the store links.
     */
    public enum PackageMode {
        ROOKIE_CAM,
        MOLDIV,
        PICSPLAY;

        /**
         * The match ignores case. Both MOLDIV ids map to MOLDIV, and any other name, including the
         * PICSPLAY id, maps to PICSPLAY.
         */
        public static PackageMode asMode(String packageName) {
            if(packageName.equalsIgnoreCase("com.privodex.rookie")) {
                return ROOKIE_CAM;
            } else if(packageName.equalsIgnoreCase("com.privodex.Moldivjellybus") || packageName.equalsIgnoreCase("com.privodex.Moldiv")) {
                return MOLDIV;
            } else {
                return PICSPLAY;
            }
        }

        /**
         * The MOLDIV id depends on the registered service mode, but asMode accepts either id, so
         * asMode(asPackageName()) always gives back the same mode.
         */
        public String asPackageName() {
            if(this == ROOKIE_CAM) {
                return  "com.privodex.rookie";
            } else if (this == MOLDIV) {
                if(getAppServiceMode() == ServiceMode.SMART_PASS) {
                    return  "com.privodex.Moldivjellybus";
                } else {
                    return  "com.privodex.Moldiv";
                }
            } else {
                return  "com.privodex.fxfree";
            }
        }
    }

    /**
     * The store or service the build targets. It selects the store links, and SMART_PASS alone
     * turns off external mode.
     */
    public enum ServiceMode {
        GOOGLE,
        AMAZON,
        SAMSUNG,
        SMART_PASS;

        /**
         * Display names for each mode; GOOGLE is reached through the final else.
         */
        public String asServiceName() {
            if(this == AMAZON) {
                return "Amazon";
            } else if(this == SAMSUNG) {
                return "Samsung";
            } else if(this == SMART_PASS) {
                return "SmartPass";
            } else {
                return "Google";
            }
        }
    }
}
