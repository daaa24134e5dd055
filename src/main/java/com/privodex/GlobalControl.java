/*
 * Central static helper for an Android app. It tracks the current foreground activity through a
 * weak reference and uses it to launch intents, finish activities and build alert dialogs. It also
 * keeps string tables of titles and messages keyed by a key plus a sub key, and derives storage
 * paths. Permission requests run in two phases: callers first add keys, callbacks and explanation
 * message keys to static cache lists, then performRequestPermissions shows the explanation, asks
 * the platform, shows per-permission deny dialogs, hands the results to every cached callback and
 * empties the caches. register must run before the dialog defaults, the temp path or pre-17 view
 * IDs are used, and registerApp must run before the store path is read.
 */
package com.privodex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.privodex.lang.Log;
import com.privodex.zlegacy.control.app.ControlActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class GlobalControl {

    /**
     * Sub keys appended after a key to find the text shown before a request and after a denial;
     * for example, the camera deny text is looked up under "android.permission.CAMERA-deny".
     */
    public final static String REQUEST = "request";
    public final static String DENY = "deny";

    /**
     * Both tables use the composite key key + "-" + deepKey, so a key registered without a sub key
     * ends in a bare dash, e.g. "EXTERNAL_DIALOG-".
     */
    private static Map<String, String> defaultTitleMap = new HashMap<>();
    private static Map<String, String> defaultMessageMap = new HashMap<>();

    /**
     * Held weakly so this static field does not keep a finished activity from being collected;
     * every activity-based helper reads it and does nothing when it is null or cleared.
     */
    private static WeakReference<Activity> refCurrentActivity;

    /**
     * The store path is fixed by the first registerApp call; the temp path is set on every
     * register call.
     */
    private static String defaultStorePath;
    private static String defaultTempPath;
    /**
     * Labels used when a dialog gets a runnable but no button text; register fills them from the
     * platform ok and cancel strings only while they are still null.
     */
    private static String defaultPositiveButtonName;
    private static String defaultNegativeButtonName;

    /**
     * Request batch state. cacheRequestPermission appends to the key list and the result list
     * together, one key and one callback per call. The disuse list names keys whose deny dialog is
     * suppressed, and the message key list selects the explanation shown before the request. All
     * four are emptied only inside the result listener of performRequestPermissions.
     */
    private static List<String> cachePermissionKeyList = new LinkedList<>();
    private static List<String> cachePermissionDisuseDenyDialogList = new LinkedList<>();
    private static List<OnRequestPermissionResult> cachePermissionResultList = new LinkedList<>();
    private static List<String> cachePermissionMessageKeyList = new LinkedList<>();

    /**
     * Counter for view IDs, created by register and read only on API levels below 17.
     */
    private static AtomicInteger generatedId;

    /**
     * Receives the full permission and result arrays of a whole batch, not only the keys one
     * caller asked for.
     */
    public interface OnRequestPermissionResult {
        public void onRequestPermissionResult(String[] permissions, int[] grantResults);
    }


    /**
     * Pairs one permission name with its grant result, as built by getPermissionInfosFilter.
     */
    public static class PermissionInfo {
        public String key;
        public int grantResult;
        public PermissionInfo(String key, int grantResult) {
            this.key = key;
            this.grantResult = grantResult;
        }
    }

    /**
     * Permission name constants; GRANTED and DENIED equal the PackageManager result codes, so they
     * compare directly with entries of grantResults.
     */
    public class Permission {
        public static final int GRANTED = PackageManager.PERMISSION_GRANTED;
        public static final int DENIED = PackageManager.PERMISSION_DENIED;
        public static final String NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
        public static final String CAMERA = Manifest.permission.CAMERA;
        public static final String GPS = Manifest.permission.ACCESS_FINE_LOCATION;
        public static final String READ_IMAGE = "android.permission.READ_MEDIA_IMAGES";
        public static final String READ_VIDEO = "android.permission.READ_MEDIA_VIDEO";
        public static final String READ_LEGACY = "android.permission.READ_EXTERNAL_STORAGE";
        public static final String WRITE_LEGACY = "android.permission.WRITE_EXTERNAL_STORAGE";
    }

    /**
     * Must run before the dialog helpers, getTempPath and the pre-17 branch of generateViewId.
     * Each call resets the temp path and restarts the ID counter at 1, but keeps button labels
     * that are already set.
     */
    protected static void register() {

        defaultTempPath = GlobalContext.context().getApplication().getCacheDir().getPath();

        if (defaultPositiveButtonName == null) {
            defaultPositiveButtonName = GlobalContext.context().getApplication().getResources().getString(android.R.string.ok);
        }

        if (defaultNegativeButtonName == null) {
            defaultNegativeButtonName = GlobalContext.context().getApplication().getResources().getString(android.R.string.cancel);
        }

        // Creates the cache directory tree if it is absent; the mkdirs result is not checked.
        File tempPathFile = new File(getTempPath());
        if (!tempPathFile.exists()) { tempPathFile.mkdirs(); }

        generatedId = new AtomicInteger(1);
    }

    /**
     * Stores the message under key + "-" with no title, since the empty title is skipped;
     * getMessage(key) reads it back.
     */
    public static void registerMessage(String key, String message) {
        GlobalControl.registerMessage(key, "", "", message);
    }

    /**
     * A null or empty title leaves any earlier title for the same composite key in place, while
     * the message is always overwritten.
     */
    public static void registerMessage(String key, String deepKey, String title, String message) {
        if (title != null && title.length() > 0) {
            defaultTitleMap.put(key + "-" + deepKey, title);
        }
        defaultMessageMap.put(key + "-" + deepKey, message);
    }

    /**
     * Takes flat triples of key, sub key and message; e.g. ("CAMERA", "deny", "text") is stored
     * under "CAMERA-deny". If the argument count is not a multiple of three, nothing is stored.
     */
    public static void registerMessage(String... messages) {
        if (messages.length % 3 == 0) {
            for (int i=0; i < messages.length; i+=3) {
                defaultMessageMap.put(messages[i] + "-" + messages[i+1], messages[i+2]);
            }
        }
    }

    /**
     * Takes flat quadruples of key, sub key, title and message: seven arguments store nothing,
     * eight store two entries. Empty titles are skipped, as in the four-argument registerMessage.
     */
    public static void registerTitleAndMessage(String... messages) {
        if (messages.length % 4 == 0) {
            for (int i=0; i < messages.length; i+=4) {
                if (messages[i+2] != null && messages[i+2].length() > 0) {
                    defaultTitleMap.put(messages[i] + "-" + messages[i+1], messages[i+2]);
                }
                defaultMessageMap.put(messages[i] + "-" + messages[i+1], messages[i+3]);
            }
        }
    }

    /**
     * From Android 10 the folder sits under the app-specific external files directory, and on
     * earlier versions directly under the external storage root. Only the first call picks the
     * path; later calls with another name keep it but still recreate the directory if it is
     * missing.
     */
    public static void registerApp(String appName) {
        if (defaultStorePath == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                defaultStorePath = GlobalContext.context().getApplication().getExternalFilesDir(null).toString() + "/" + appName;
            } else {
                defaultStorePath = Environment.getExternalStorageDirectory().toString() + "/" + appName;
            }
        }

        File storePathFile = new File(getStorePath());
        if (!storePathFile.exists()) { storePathFile.mkdirs(); }
    }

    /**
     * Null until registerApp has run.
     */
    public static String getStorePath() {
        return defaultStorePath;
    }

    /**
     * Computed on every call from the app name and the external storage root, independent of
     * registerApp.
     */
    public static String getExternalPath() {
        return Environment.getExternalStorageDirectory().toString() + "/" + GlobalFeature.getAppName();
    }

    public static String getAppHiddenPath() {
        return getStorePath() + "/.temp";
    }

    public static String getTempPath() {
        return defaultTempPath;
    }

    /**
     * Yields the app name, an underscore and a 15-character stamp made of eight date digits, an
     * underscore and six time digits.
     */
    public static String getFileName() {
        String appName = GlobalFeature.getAppName();
        return appName + "_" + getTimeStampName();
    }

    /**
     * A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe; the
     * default locale and time zone apply.
     */
    public static String getTimeStampName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return sdf.format(new Date());
    }

    /**
     * Returns an empty string rather than null when no title was registered.
     */
    public static String getTitle(String key, String deepKey) {
        String synthKey = key + "-" + deepKey;
        if (defaultTitleMap.containsKey(synthKey)) {
            return defaultTitleMap.get(synthKey);
        }
        return "";
    }

    public static String getTitle(String key) {
        return getTitle(key, "");
    }

    /**
     * Falls back to the composite key itself, so a missing entry shows up as its key text. For
     * example, an unregistered getMessage("EXTERNAL_DIALOG", "message") returns
     * "EXTERNAL_DIALOG-message".
     */
    public static String getMessage(String key, String deepKey) {
        String synthKey = key + "-" + deepKey;
        if (defaultMessageMap.containsKey(synthKey)) {
            return defaultMessageMap.get(synthKey);
        }
        return synthKey;
    }

    public static String getMessage(String key) {
        return getMessage(key, "");
    }

    // -------------------------------
    // Permission
    // -------------------------------

    public static String[] getPermissionsForReadImage() {
        // API 33 replaced the single storage read permission with per-media-type permissions, so
        // the set requested depends on the running version.
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{
                    Permission.READ_IMAGE
            };
        }

        return new String[]{Permission.READ_LEGACY};
    }

    public static String[] getPermissionsForReadVideo() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{
                    Permission.READ_VIDEO
            };
        }

        return new String[]{
                Permission.READ_LEGACY
        };
    }

    /**
     * On API 33 and later both media permissions are needed; on earlier versions the single legacy
     * read permission covers images and videos.
     */
    public static String[] getPermissionsForReadTotal() {

        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{
                    Permission.READ_IMAGE,
                    Permission.READ_VIDEO
            };
        }

        return new String[]{Permission.READ_LEGACY};
    }

    public static String[] getPermissionsForWrite() {
        // 10 (API 29) 이후부터 권한 사용 불필요
        if (Build.VERSION.SDK_INT >= 29) {
            return new String[]{};
        }
        return new String[]{Permission.WRITE_LEGACY};

    }

    public static String[] getPermissionsForWriteLegacy() {
        return new String[]{Permission.WRITE_LEGACY};
    }

    /**
     * There are three ranges: from 33 the two media read permissions, from 29 to 32 only legacy
     * read, and below 29 legacy read plus write.
     */
    public static String[] getPermissionsForReadTotalAndWrite() {

        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{
                    Permission.READ_IMAGE,
                    Permission.READ_VIDEO
            };
        }

        // 10 (API 29) 이후부터 쓰기 권한 사용 불필요
        if (Build.VERSION.SDK_INT >= 29) {
            return new String[]{Permission.READ_LEGACY};
        }

        return new String[]{
                Permission.READ_LEGACY,
                Permission.WRITE_LEGACY
        };
    }

    /**
     * Below API 33 the array is empty. isGrantedPermissions then reports it as granted, so
     * performCheckPermissionsFlow runs its granted action straight away.
     */
    public static String[] getPermissionsForNotification() {

        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Permission.NOTIFICATIONS};
        }

        return new String[]{};
    }

    /**
     * Flattens the arrays in order, skipping null entries and keeping duplicates. For example,
     * {"A"}, {null, "B"}, {"A"} gives {"A", "B", "A"}, and empty arrays from the version helpers
     * add nothing.
     */
    public static String[] getPermissionsCombineAll(String[]... permissions) {

        List<String> permissionList = new ArrayList<>();

        for (int i=0; i < permissions.length; i++) {
            String[] ss = permissions[i];
            for (int j=0; j < ss.length; j++) {
                String s = ss[j];
                if (s != null) {
                    permissionList.add(s);
                }
            }
        }

        return permissionList.toArray(new String[0]);
    }

    /**
     * Keeps only the permissions equal to one of filters, each paired with the grant result at the
     * same index, in the order of permissions; grantResults must be at least as long as
     * permissions. For example, filters {"X"}, permissions {"Y", "X"} and results {0, -1} give one
     * entry, X with -1.
     */
    public static PermissionInfo[] getPermissionInfosFilter(String[] filters, String[] permissions, int[] grantResults) {

        List<PermissionInfo> permissionList = new ArrayList<>();

        for (int i=0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];

            if (permission != null) {
                for (int filterIndex=0; filterIndex < filters.length; filterIndex++) {
                    if (permission.contentEquals(filters[filterIndex])) {
                        permissionList.add(new PermissionInfo(permission, grantResult));
                        // The break stops a permission from being added twice when filters repeat
                        // a name.
                        break;
                    }
                }
            }
        }

        return permissionList.toArray(new PermissionInfo[0]);
    }

    /**
     * Uses the same composite key as getTitle, so containsTitle(k, "") checks what
     * registerMessage(k, "", title, msg) stored.
     */
    public static boolean containsTitle(String key, String deepKey) {
        String synthKey = key + "-" + deepKey;
        return defaultTitleMap.containsKey(synthKey);
    }

    public static boolean containsMessage(String key, String deepKey) {
        String synthKey = key + "-" + deepKey;
        return defaultMessageMap.containsKey(synthKey);
    }

    /**
     * Lets callers tell a registered message apart from the key fallback that getMessage returns.
     */
    public static boolean containsMessage(String key) {
        return GlobalControl.containsMessage(key, "");
    }

    /**
     * Below API 17, IDs come from the shared counter through a compare-and-set loop, so concurrent
     * callers each get a distinct value; newer versions use the platform generator. The old branch
     * needs register to have created the counter first.
     */
    public static int generateViewId() {

        if (Build.VERSION.SDK_INT < 17) {
            int result;
            int newValue;
            do {
                result = generatedId.get();

                newValue = result + 1;
                // Wraps back to 1 after 0x00FFFFFF so IDs stay within the lower 24 bits; for
                // example, a current value of 0x00FFFFFF is returned and the counter resets to 1.
                if (newValue > 0x00FFFFFF) {
                    newValue = 1;
                }
            }
            while (!generatedId.compareAndSet(result, newValue));
            // Returns the value read before the increment, so the first ID after register is 1.
            return result;
        } else {
            return View.generateViewId();
        }
    }

    // -------------------------------
    // Activity
    // -------------------------------

    public static void setCurrentActivity(Activity activity) {
        // Replaces any earlier reference without checking it, so the last caller wins.
        refCurrentActivity = new WeakReference<>(activity);
    }

    public static void resetCurrentActivity(Activity activity) {
        if (refCurrentActivity != null) {

            // Clears only when the stored activity is the one passed in. An older activity torn
            // down after a newer one called setCurrentActivity therefore does not wipe the newer
            // reference.
            if (refCurrentActivity.get() == activity) {
                refCurrentActivity.clear();
                refCurrentActivity = null;
            }
        }

    }

    /**
     * True only when a reference exists and its activity has not been collected.
     */
    public static boolean hasCurrentActivity() {
        if (refCurrentActivity != null && refCurrentActivity.get() != null) {
            return true;
        }

        return false;
    }

    public static Activity getCurrentActivity() {
        if (GlobalControl.hasCurrentActivity()) {
            return refCurrentActivity.get();
        }

        return null;
    }

    /**
     * The six start methods differ only in the options bundle, whether the launch counts as
     * external, and an optional fallback intent; all of them go through
     * startActivityCatchIntentExternalInner.
     */
    public static void startActivity(Intent intent) {
        GlobalControl.startActivityCatchIntentExternalInner(intent, null, false, null);
    }

    public static void startActivityExternal(Intent intent) {
        GlobalControl.startActivityCatchIntentExternalInner(intent, null, true, null);
    }

    public static void startActivityOptions(Intent intent, Bundle bundle) {
        GlobalControl.startActivityCatchIntentExternalInner(intent, bundle,false, null);
    }

    public static void startActivityOptionsExternal(Intent intent, Bundle bundle) {
        GlobalControl.startActivityCatchIntentExternalInner(intent, bundle,true, null);
    }

    public static void startActivityCatchIntent(Intent intent, Intent catchIntent) {
        GlobalControl.startActivityCatchIntentExternalInner(intent, null,false, catchIntent);
    }

    public static void startActivityCatchIntentExternal(Intent intent, Intent catchIntent) {
        GlobalControl.startActivityCatchIntentExternalInner(intent, null,true, catchIntent);
    }

    private static void startActivityCatchIntentExternalInner(Intent intent, Bundle bundle, boolean isExternal, Intent catchIntent) {
        // The launch is wrapped in a runnable so it can run at once or later, from the positive
        // button of the external confirmation dialog.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Checked again when the runnable actually runs, because a dialog can delay it
                // until after the activity has gone; with no activity or a null intent nothing
                // happens.
                if (GlobalControl.hasCurrentActivity() && intent != null) {
                    try {

                        // The options bundle is passed only on Jelly Bean and later, where
                        // startActivity accepts one; on older versions it is dropped.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && bundle != null) {
                            refCurrentActivity.get().startActivity(intent, bundle);
                        } else {
                            refCurrentActivity.get().startActivity(intent);
                        }
                    } catch (Exception e) {
                        // Any launch failure, such as no activity resolving the intent, switches
                        // to catchIntent when one is given; a failure of the fallback is only
                        // printed.
                        if (catchIntent != null) {
                            try {
                                refCurrentActivity.get().startActivity(catchIntent);
                            } catch (Exception ce) {
                                ce.printStackTrace();
                            }
                        } else {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        // Resolves to the private four-argument overload, not the public two-argument method of
        // the same name.
        GlobalControl.startActivityCatchIntentExternal(intent, catchIntent, isExternal, runnable);
    }

    private static void startActivityCatchIntentExternal(Intent intent, Intent catchIntent, boolean isExternal, Runnable aRunnable) {
        // An external launch while the app is not in external mode first asks for confirmation
        // with the EXTERNAL_DIALOG message: positive runs the launch and negative does nothing.
        // Every other launch runs at once on the calling thread.
        if (!GlobalFeature.isAppExternalMode() && isExternal) {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                }
            };

            // showDialog builds a dialog only when a current activity exists, so without one the
            // external launch is neither confirmed nor run.
            showDialog(null, getMessage("EXTERNAL_DIALOG", "message"), aRunnable, runnable);
        } else {
            aRunnable.run();
        }
    }

    /**
     * Each activity helper returns quietly when there is no current activity, and prints any
     * exception instead of rethrowing it.
     */
    public static void finishActivity() {

        if (!GlobalControl.hasCurrentActivity()) { return; }

        try {
            refCurrentActivity.get().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes the activity this one started with requestCode, not the current activity itself.
     */
    public static void finishActivity(int requestCode) {

        if (!GlobalControl.hasCurrentActivity()) { return; }

        try {
            refCurrentActivity.get().finishActivity(requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void overridePendingTransition(int enterAnim, int exitAnim) {

        if (!GlobalControl.hasCurrentActivity()) { return; }

        try {
            refCurrentActivity.get().overridePendingTransition(enterAnim, exitAnim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------------------
    // Intent
    // -------------------------------

    public static Intent getSendMessageIntent(Context context, String text) {

        // Builds a chooser whose main target is the SMS view intent; the extra targets are
        // plain-text send intents for installed activities that appear on fixed allow lists.
        List<Intent> targetShareIntents = new ArrayList<>();

        // Default Message App
        final Uri smsUri = Uri.parse("sms:");

        // Carries the text as sms_body with an empty address, leaving the recipient for the user
        // to pick.
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, smsUri);

        smsIntent.putExtra("address", "");
        smsIntent.putExtra("sms_body", text);
        smsIntent.setType("vnd.android-dir/mms-sms");

        targetShareIntents.add(smsIntent);

        // Message
        Intent mainSendIntent = new Intent(Intent.ACTION_SEND);

        mainSendIntent.setType("text/plain");

        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category,
        // which are the ones startActivity can reach.
        final List<ResolveInfo> activityList = packageManager.queryIntentActivities(mainSendIntent, PackageManager.MATCH_DEFAULT_ONLY);


        // There are two fixed allow lists, one of package names and one of activity class names. A
        // resolved activity is used only if both its package and its class appear, each checked
        // separately.
        List<String> sharePackageName = new LinkedList<>();
        sharePackageName.add("com.facebook.orca");
        sharePackageName.add("com.whatsapp");
        sharePackageName.add("com.kakao.talk");
        sharePackageName.add("jp.naver.line.android");
        sharePackageName.add("com.tencent.mm");
        sharePackageName.add("com.google.android.apps.messaging");
        sharePackageName.add("com.google.android.talk");

        List<String> shareClassName = new LinkedList<>();
        shareClassName.add("com.facebook.messenger.intents.ShareIntentHandler");
        shareClassName.add("com.whatsapp.ContactPicker");
        shareClassName.add("com.kakao.talk.activity.SplashConnectActivity");
        shareClassName.add("jp.naver.line.android.activity.selectchat.SelectChatActivity");
        shareClassName.add("com.tencent.mm.ui.tools.ShareImgUI");
        shareClassName.add("com.google.android.apps.messaging.ui.conversationlist.ShareIntentActivity");
        shareClassName.add("com.google.android.apps.hangouts.phone.ShareIntentActivity");

        for (ResolveInfo info : activityList) {

            String packageName = info.activityInfo.packageName;

            if (sharePackageName.contains(packageName)) {

                Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                targetedShareIntent.setType("text/plain");
                targetedShareIntent.setPackage(info.activityInfo.packageName);
                // Setting the explicit component pins the intent to the exact share activity
                // found, not just to its package.
                targetedShareIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));

                if (shareClassName.contains(info.activityInfo.name)) {
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text);

                    targetShareIntents.add(targetedShareIntent);
                }
            }
        }

        // Index 0 is always the SMS intent added above, so the list is never empty here. It
        // becomes the chooser's main intent and the remaining intents are offered as initial
        // intents.
        Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), null);
        chooserIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                targetShareIntents.toArray(new Parcelable[]{})
        );

        return chooserIntent;
    }

    // -------------------------------
    // Dialog
    // -------------------------------

    public static void showPositiveDialog(String title, String message, Runnable positiveRunnable) {
        // Shows at once with a default-labelled positive button. Backing out also runs
        // positiveRunnable, because createDialog attaches it to cancel when there is no negative
        // button.
        createDialog(title, message, true, null, null, positiveRunnable, null);
    }

    public static void showPositiveDialog(String title, String message, String positiveString) {
        // Shows only a labelled button with no action; pressing it just dismisses the dialog.
        createDialog(title, message, true, positiveString, null, null, null);
    }

    public static void showPositiveDialog(String title, String message, String positiveString, Runnable positiveRunnable) {
        createDialog(title, message, true, positiveString, null, positiveRunnable, null);
    }

    public static void showPositiveNoCancelDialog(String title, String message, Runnable positiveRunnable) {
        GlobalControl.showPositiveNoCancelDialog(title, message, null, positiveRunnable);
    }

    public static void showPositiveNoCancelDialog(String title, String message, String positiveString) {
        GlobalControl.showPositiveNoCancelDialog(title, message, positiveString, null);
    }

    /**
     * Passes capitalize false so the builder is not shown yet, then replaces the cancel listener
     * so that cancelling dismisses without running positiveRunnable. It then shows the dialog
     * itself, and does nothing without a current activity.
     */
    public static void showPositiveNoCancelDialog(String title, String message, String positiveString, Runnable positiveRunnable) {
        AlertDialog.Builder builder = createDialog(title, message, false, positiveString, null, positiveRunnable, null);
        if (builder == null) { return; }

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        builder.show();
    }

    /**
     * Both buttons use the default labels from register; cancelling runs negativeRunnable when one
     * is given.
     */
    public static void showDialog(CharSequence title, CharSequence message, Runnable positiveRunnable, Runnable negativeRunnable) {
        createDialog(title, message, true, null, null, positiveRunnable, negativeRunnable);
    }

    /**
     * Shows labelled buttons with no actions; since there is no negative runnable, cancelling
     * triggers nothing.
     */
    public static void showDialog(CharSequence title, CharSequence message, CharSequence positiveString, CharSequence negativeString) {
        createDialog(title, message, true, positiveString, negativeString, null, null);
    }

    public static void showDialog(CharSequence title, CharSequence message, CharSequence positiveString, CharSequence negativeString, Runnable positiveRunnable, Runnable negativeRunnable) {
        createDialog(title, message, true, positiveString, negativeString, positiveRunnable, negativeRunnable);
    }

    /**
     * Returns null without a current activity. A button is added when either its text or its
     * runnable is given, with the register defaults standing in for missing text. With capitalize
     * true the dialog is shown here, so showing the returned builder again would open a second
     * dialog; with false the caller must show it.
     */
    public static AlertDialog.Builder createDialog(CharSequence title, CharSequence message, boolean capitalize, CharSequence positiveString, CharSequence negativeString, Runnable positiveRunnable, Runnable negativeRunnable) {

        if (!GlobalControl.hasCurrentActivity()) { return null; }

        AlertDialog.Builder builder = new AlertDialog.Builder(GlobalControl.getCurrentActivity());

        if (title != null) {
            builder.setTitle(title);
        }

        if (message != null) {
            builder.setMessage(message);
        }

        // When only a positive button exists, a back press runs positiveRunnable too, so the
        // caller's continuation runs whichever way the dialog closes.
        if (positiveString != null || positiveRunnable != null) {
            builder.setPositiveButton(positiveString == null ? defaultPositiveButtonName : positiveString,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (positiveRunnable != null) {
                                positiveRunnable.run();
                            }

                            dialog.dismiss();
                        }
                    });

            if (negativeString == null && negativeRunnable == null) {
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

        // A cancel listener is set only for a negative runnable, and it runs that runnable;
        // negative text without a runnable leaves cancel doing nothing. The positive cancel
        // listener is set only when no negative button exists, so the two never both apply.
        if (negativeString != null || negativeRunnable != null) {
            builder.setNegativeButton(negativeString == null ? defaultNegativeButtonName : negativeString,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (negativeRunnable != null) {
                                negativeRunnable.run();
                            }

                            dialog.dismiss();
                        }
                    });

            if (negativeRunnable != null) {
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

        // The created dialog is not kept; showing later builds a fresh dialog from the builder.
        builder.create();

        if (capitalize) {
            showCapitalizedDialog(builder);

        }

        return builder;
    }

    /**
     * Follows the same button and cancel rules as createDialog but for an explicit activity. It
     * never shows the dialog and never returns null, so the caller shows it.
     */
    public static AlertDialog.Builder createBuilder(Activity activity, CharSequence title, CharSequence message, boolean capitalize, CharSequence positiveString, CharSequence negativeString, Runnable positiveRunnable, Runnable negativeRunnable) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (title != null) {
            builder.setTitle(title);
        }

        if (message != null) {
            builder.setMessage(message);
        }

        if (positiveString != null || positiveRunnable != null) {
            builder.setPositiveButton(positiveString == null ? defaultPositiveButtonName : positiveString,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (positiveRunnable != null) {
                                positiveRunnable.run();
                            }

                            dialog.dismiss();
                        }
                    });

            if (negativeString == null && negativeRunnable == null) {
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

        if (negativeString != null || negativeRunnable != null) {
            builder.setNegativeButton(negativeString == null ? defaultNegativeButtonName : negativeString,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (negativeRunnable != null) {
                                negativeRunnable.run();
                            }

                            dialog.dismiss();
                        }
                    });

            if (negativeRunnable != null) {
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

        return builder;

    }

    /**
     * Shows the dialog, turns off all-caps on both button labels and stops a touch outside from
     * cancelling it; a back press still cancels. A null builder is ignored.
     */
    public static void showCapitalizedDialog(AlertDialog.Builder builder) {

        if (builder != null) {

            AlertDialog dialog = builder.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    // -------------------------------
    // Check Permission
    // -------------------------------

    public static boolean isGrantedPermission(Context context, String key) {

        // Runtime permissions exist from Android 6, so earlier versions report every permission as
        // granted; from Android 6 a null context reports not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean result = false;

            // check permission
            if (context != null) {
                result = ContextCompat.checkSelfPermission(context, key) == PackageManager.PERMISSION_GRANTED;
            }

            return result;
        }

        return true;
    }

    /**
     * True only when every key is granted. An empty array counts as granted, while a null context
     * on Android 6 and later does not; the combined result is logged.
     */
    public static boolean isGrantedPermissions(Context context, String[] keys) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean result = true;

            if (context != null) {
                for (String key : keys) {
                    result &= isGrantedPermission(context, key);
                }

                Log.logInfo("isGrantedPermissions >> " + result);

                return result;
            }

            return false;
        }

        return true;
    }

    public static boolean isGrantedPermission(String key) {

        return isGrantedPermission(getCurrentActivity(), key);
    }

    public static boolean isGrantedPermissions(String[] keys) {

        return isGrantedPermissions(getCurrentActivity(), keys);
    }

    /**
     * Mirrors isGrantedPermission: below Android 6 nothing counts as denied, and a null context
     * reports false.
     */
    public static boolean isDeniedPermission(Context context, String key) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean result = false;

            if (context != null) {
                result = ContextCompat.checkSelfPermission(context, key) == PackageManager.PERMISSION_DENIED;
            }

            return result;
        }

        return false;
    }

    /**
     * True only when every key is denied, so a mix of granted and denied keys returns false. On
     * Android 6 and later an empty array returns true and a null context returns false.
     */
    public static boolean isDeniedPermissions(Context context, String[] keys) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean result = true;

            if (context != null) {
                for (String key : keys) {
                    result &= ContextCompat.checkSelfPermission(context, key) == PackageManager.PERMISSION_DENIED;
                }

                return result;
            }

            return false;
        }

        return true;
    }

    public static boolean isDeniedPermission(String key) {

        return isDeniedPermission(getCurrentActivity(), key);
    }

    public static boolean isDeniedPermissions(String[] keys) {

        return isDeniedPermissions(getCurrentActivity(), keys);
    }

    /**
     * Returns true only when the permission is missing and the platform would not show a
     * rationale. That is the state before the first request, or after the user chose not to be
     * asked again; granted keys and keys that need a rationale return false.
     */
    public static boolean shouldCheckPermissionRequest(Activity activity, String key) {

        // 이미 권한이 있는 경우에는 requestPermissions() 메서드를 호출하지 않아도 됨
        if (isGrantedPermission(activity, key)) {
            return false;
        } else if (!shouldShowPermissionRequestRationale(activity, key)) {
            return true;
        }

        return false;
    }

    // Permission 거부시 true 리턴, 허용 및 다시 묻지 않음시 false 리턴
    public static boolean shouldShowPermissionRequestRationale(Activity activity, String key) {

        return ActivityCompat.shouldShowRequestPermissionRationale(activity, key);
    }

    /**
     * ORs the per-key answers, so one key needing a rationale is enough; an empty array gives
     * false.
     */
    public static boolean shouldShowPermissionsRequestRationale(Activity activity, String[] keys) {

        boolean result = false;

        for (int i=0; i < keys.length; i++) {
            result |= shouldShowPermissionRequestRationale(activity, keys[i]);
        }

        return result;
    }

    public static boolean shouldShowPermissionRequestRationale(String key) {
        return shouldShowPermissionRequestRationale(getCurrentActivity(), key);
    }

    public static boolean shouldShowPermissionsRequestRationale(String[] keys) {
        return shouldShowPermissionsRequestRationale(getCurrentActivity(), keys);
    }

    // ------------------------------------------
    // Request Permission
    // ------------------------------------------

    public static void cacheRequestPermission(String key, OnRequestPermissionResult permissionResult) {
        // Adds one key with its callback and keeps the deny dialog enabled; nothing is requested
        // until performRequestPermissions is called.
        GlobalControl.cacheRequestPermission(key, permissionResult, true);
    }

    public static void cacheRequestPermissions(String[] keys, OnRequestPermissionResult permissionResult) {
        GlobalControl.cacheRequestPermissions(keys, permissionResult, true);
    }

    /**
     * Key and callback are appended as a pair, and repeated keys are kept, so they are requested
     * again in the same batch. Opting out of the deny dialog adds the key to the suppression list,
     * which then applies to every entry with that name in the batch.
     */
    public static void cacheRequestPermission(String key, OnRequestPermissionResult permissionResult, boolean showDenyDialog) {

        cachePermissionKeyList.add(key);
        cachePermissionResultList.add(permissionResult);

        if (!showDenyDialog) {
            cachePermissionDisuseDenyDialogList.add(key);
        }
    }

    /**
     * Every cached callback is later called with the full batch arrays. Attaching the real
     * callback to the first key only, and a no-op to the others, makes it run once per batch
     * rather than once per key. An empty array caches nothing.
     */
    public static void cacheRequestPermissions(String[] keys, OnRequestPermissionResult permissionResult, boolean showDenyDialog) {

        OnRequestPermissionResult defaultPermissionResult = new OnRequestPermissionResult() {
            @Override
            public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
            }
        };

        for (int i=0; i < keys.length; i++) {
            String key = keys[i];

            if (i == 0) {
                GlobalControl.cacheRequestPermission(key, permissionResult, showDenyDialog);
            } else {
                GlobalControl.cacheRequestPermission(key, defaultPermissionResult, showDenyDialog);
            }
        }
    }

    /**
     * A message key selects the explanation text, looked up under key + "-request", that is shown
     * before the platform prompt.
     */
    public static void cacheRequestPermissionMessage(String key) {
        cachePermissionMessageKeyList.add(key);
    }

    /**
     * With reset true, earlier message keys are dropped so only this explanation is shown.
     */
    public static void cacheRequestPermissionMessage(String key, boolean reset) {

        if (reset) {
            cachePermissionMessageKeyList.clear();
            cachePermissionMessageKeyList.add(key);
        } else {
            cachePermissionMessageKeyList.add(key);
        }
    }

    public static void performRequestPermissions() {
        GlobalControl.performRequestPermissions(null);
    }

    /**
     * Returns without effect, keeping the caches, when nothing is cached or the current activity
     * is not a ControlActivity. Otherwise it registers the result listener, copies the cached keys
     * into the request array, builds the explanation text and shows it before the platform
     * request. The optional permissionResult runs after all cached callbacks.
     */
    public static void performRequestPermissions(OnRequestPermissionResult permissionResult) {

        if (cachePermissionKeyList.size() <= 0 || cachePermissionResultList.size() <= 0) { return; }

        Activity currentActivity = GlobalControl.getCurrentActivity();

        if (currentActivity == null || !(currentActivity instanceof ControlActivity)) { return; }

        ControlActivity controlActivity = (ControlActivity) currentActivity;

        // OnRequestPermissionResultListener 등록
        int requestCode = 0;

        // The request code is fixed at 0, and the listener is registered and later removed under
        // that same code. This array is filled below and read only by the request call; the
        // listener gets its own arrays from the platform.
        String[] permissions = new String[cachePermissionKeyList.size()];

        controlActivity.putOnRequestPermissionResult(requestCode, new ControlActivity.OnRequestPermissionResultListener() {
            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

                List<String> messageTitleList = new ArrayList<>();
                List<String> messageList = new ArrayList<>();

                // 각 Permission 결과 전달
                for (int i=0; i < permissions.length; i++) {

                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    Log.logInfo("onRequestPermissionResult #" + requestCode + " p:" + permission + " r:" + grantResult);

                    // Each denied permission adds its deny title and message unless its name is on
                    // the suppression list; the tab appended to the message becomes part of the
                    // shown text.
                    if (grantResult == PackageManager.PERMISSION_DENIED) {

                        boolean showDeny = true;

                        for (int dialogIndex=0; dialogIndex < cachePermissionDisuseDenyDialogList.size(); dialogIndex++) {
                            if (cachePermissionDisuseDenyDialogList.get(dialogIndex).equals(permission)) {
                                showDeny = false;
                                break;
                            }
                        }

                        if (showDeny) {
                            messageTitleList.add(getTitle(permission, DENY));
                            messageList.add(getMessage(permission, DENY) + "\t");
                        }
                    }
                }

                // The deny dialogs are chained one after another, but this call returns once the
                // first one is shown, so the callbacks below run without waiting for the user to
                // close them.
                if (!messageList.isEmpty()) {

                    performShowDialogMessageList(messageTitleList, messageList, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                }

                // Every cached callback, including the no-op ones from cacheRequestPermissions,
                // receives the same complete arrays.
                for (OnRequestPermissionResult cachedPermissionResult : cachePermissionResultList) {
                    if (cachedPermissionResult != null) {
                        cachedPermissionResult.onRequestPermissionResult(permissions, grantResults);
                    }
                }

                if (permissionResult != null) {
                    permissionResult.onRequestPermissionResult(permissions, grantResults);
                }

                // The listener is removed and all caches emptied only after the callbacks have
                // run, so anything a callback caches during this call is cleared along with the
                // batch.
                controlActivity.removeOnRequestPermissionResult(requestCode);

                cachePermissionKeyList.clear();
                cachePermissionResultList.clear();
                cachePermissionMessageKeyList.clear();
                cachePermissionDisuseDenyDialogList.clear();
            }
        });

        // Copies in insertion order, so permissions[i] matches the i-th cached key and callback.
        int i = 0;
        for (String key : cachePermissionKeyList) {
            permissions[i] = key;
            i++;
        }

        // Joins the request texts of all message keys with newlines, adding a title newline only
        // when some title text exists. For example, keys A and B with messages "m1" and "m2" and
        // no titles give the message "m1\nm2" and an empty title.
        String messageTitle = "";
        String message = "";
        for (int k=0; k < cachePermissionMessageKeyList.size(); k++) {
            messageTitle += getTitle(cachePermissionMessageKeyList.get(k), REQUEST);
            message += getMessage(cachePermissionMessageKeyList.get(k), REQUEST);

            if (k != cachePermissionMessageKeyList.size() -1) {
                if (messageTitle.length() > 0) { messageTitle += "\n"; }
                message += "\n";
            }
        }
        // An empty combined title becomes null, so performShowDialogMessage passes no title list
        // and the dialog has no title.
        if (messageTitle.length() <= 0) { messageTitle = null; }

        final String finalMessageTitle = messageTitle;
        final String finalMessage = message;
        // The dialog work is handed to GlobalThread.runAsyncOnMain. The platform request starts
        // only after the explanation dialogs are closed, or immediately when the message is empty.
        GlobalThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {
                performShowDialogMessage(finalMessageTitle, finalMessage, new Runnable() {
                    @Override
                    public void run() {
                        ActivityCompat.requestPermissions(controlActivity, permissions, requestCode);
                    }
                });
            }
        });
    }

    public static void performCheckPermissionFlow(String permissionKey, Runnable grantedRunnable) {
        GlobalControl.performCheckPermissionsFlow(new String[]{permissionKey}, grantedRunnable, null);
    }

    public static void performCheckPermissionFlow(String permissionKey, Runnable grantedRunnable, Runnable deniedRunnable) {
        GlobalControl.performCheckPermissionsFlow(new String[]{ permissionKey }, grantedRunnable, deniedRunnable);
    }

    public static void performCheckPermissionsFlow(String[] permissionKeys, Runnable grantedRunnable) {
        GlobalControl.performCheckPermissionsFlow(permissionKeys, grantedRunnable, null);
    }

    /**
     * If every key is already granted, grantedRunnable runs synchronously and nothing is cached.
     * Otherwise it caches the keys with a callback and starts the batch. When the current activity
     * is not a ControlActivity the batch is not sent and neither runnable runs.
     */
    public static void performCheckPermissionsFlow(String[] permissionKeys, Runnable grantedRunnable, Runnable deniedRunnable) {

        if (!isGrantedPermissions(permissionKeys)) {

            GlobalControl.cacheRequestPermissions(permissionKeys, new OnRequestPermissionResult() {
                @Override
                public void onRequestPermissionResult(String[] permissions, int[] grantResults) {

                    // Starting from permissions.length > 0 treats an empty result, which the
                    // platform delivers when a request is interrupted, as not granted.
                    boolean allGranted = permissions.length > 0;

                    // Checks every entry of the batch, which can include keys that other callers
                    // cached, so one denied key anywhere in the batch leads to deniedRunnable.
                    for (int i=0; i < permissions.length; i++) {

                        boolean granted = true;

                        for (int j=0; j < permissionKeys.length; j++) {
                            granted &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
                        }

                        allGranted &= granted;
                    }

                    if (allGranted) {
                        if (grantedRunnable != null) {
                            grantedRunnable.run();
                        }
                    } else if (deniedRunnable != null){
                        deniedRunnable.run();
                    }
                }
            });

            GlobalControl.performRequestPermissions();
        } else {
            if (grantedRunnable != null) {
                grantedRunnable.run();
            }
        }

    }

    /**
     * A null or empty message skips the dialog and runs the continuation at once; otherwise the
     * title and message are wrapped into one-element lists for the chaining method.
     */
    private static void performShowDialogMessage(String titleMessage, String message, Runnable runnable) {

        if (message == null || message.length() <= 0) {
            runnable.run();
            return;
        }

        List<String> titleMessageList = null;
        if (titleMessage != null && titleMessage.length() > 0) {
            titleMessageList = new ArrayList<>();
            titleMessageList.add(titleMessage);
        }

        List<String> messageList = new ArrayList<>();
        messageList.add(message);

        GlobalControl.performShowDialogMessageList(titleMessageList, messageList, runnable);
    }

    /**
     * Shows the first message and, on OK or back press, recurses with copies of both lists minus
     * their first element; when no messages remain it runs runnable. Titles advance in step, so a
     * shorter title list leaves later dialogs untitled. For example, three messages show three
     * dialogs in turn and then run runnable. Without a current activity no dialog appears and the
     * chain, runnable included, goes no further.
     */
    private static void performShowDialogMessageList(List<String> titleMessageList, List<String> messageList, Runnable runnable) {

        if (messageList.size() <= 0) {
            runnable.run();
            return;
        }

        GlobalControl.showPositiveDialog(
                titleMessageList == null || titleMessageList.size() <= 0 ? null : titleMessageList.get(0),
                messageList.get(0),
                GlobalResource.getString("ok"),
                new Runnable() {
                    @Override
                    public void run() {

                        List<String> nextTitleMessageList = null;
                        if (titleMessageList != null && titleMessageList.size() > 0) {
                            // Working on copies leaves the caller's lists untouched.
                            nextTitleMessageList = new ArrayList<String>(titleMessageList);
                            nextTitleMessageList.remove(0);
                        }

                        List<String> nextMessageList = new ArrayList<String>(messageList);
                        nextMessageList.remove(0);

                        GlobalControl.performShowDialogMessageList(nextTitleMessageList, nextMessageList, runnable);
                    }
                }
        );
    }

    // ------------------------------------------

    public static void showAdxDialog(Context context, CharSequence title, CharSequence message,
                                     CharSequence positiveString, CharSequence negativeString,
                                     Runnable positiveRunnable, Runnable negativeRunnable) {
        createADXDialog(context, title, message, true, positiveString, negativeString, positiveRunnable, negativeRunnable);
    }

    /**
     * Follows the same button and cancel rules as createDialog, but uses the AndroidX AppCompat
     * builder on the given context, so no current activity is needed. Default labels come from
     * GlobalResource "ok" and "cancel" instead of the register defaults.
     */
    public static androidx.appcompat.app.AlertDialog.Builder createADXDialog(Context context, CharSequence title, CharSequence message, boolean capitalize, CharSequence positiveString, CharSequence negativeString, Runnable positiveRunnable, Runnable negativeRunnable) {


        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);

        if (title != null) {
            builder.setTitle(title);
        }

        if (message != null) {
            builder.setMessage(message);
        }

        if (positiveString != null || positiveRunnable != null) {
            builder.setPositiveButton(positiveString == null ? GlobalResource.getString("ok") : positiveString,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (positiveRunnable != null) {
                                positiveRunnable.run();
                            }

                            dialog.dismiss();
                        }
                    });

            if (negativeString == null && negativeRunnable == null) {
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

        if (negativeString != null || negativeRunnable != null) {
            builder.setNegativeButton(negativeString == null ? GlobalResource.getString("cancel") : negativeString,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (negativeRunnable != null) {
                                negativeRunnable.run();
                            }

                            dialog.dismiss();
                        }
                    });

            if (negativeRunnable != null) {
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

        builder.create();

        if (capitalize) {
            showCapitalizedDialog(builder);
        }

        return builder;

    }

    /**
     * AppCompat counterpart of the platform showCapitalizedDialog, with the same effects on
     * buttons and outside touches.
     */
    public static void showCapitalizedDialog(androidx.appcompat.app.AlertDialog.Builder builder) {

        if (builder != null) {

            androidx.appcompat.app.AlertDialog dialog = builder.show();

            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.setCanceledOnTouchOutside(false);

        }
    }
}
