/*
 * Checks whether a newer release of the app is listed on the Play Store and offers an update
 * dialog. register must run first: it records the installed package name and version and holds the
 * listener weakly, while registerDialogString supplies the dialog texts.
 * checkUpdateAndShowUpdateAlertDialog fetches the store page in the background, extracts the store
 * version and compares it with the installed one. showUpdateAlertDialog either shows the dialog at
 * once or sets a pending flag so that the background check shows it. All of this state lives in
 * static fields shared by these calls.
 */
package com.privodex;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.privodex.lang.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalCheckUpdate {

    private static final String TAG = "GlobalCheckUpdate";

    /**
     * Installed versionName, set by register. It serves as the comparison baseline and also as the
     * fallback when no store version is found.
     */
    private static String versionString;
    private static String packageNameString;

    /**
     * The listener is held weakly, so it may be gone by the time the dialog is answered. Each
     * callback reads get() and skips the call when it returns null.
     */
    private static WeakReference<OnCheckUpdateListener> onCheckUpdateListener;

    public static void register(OnCheckUpdateListener listener) {
        Application instance = GlobalContext.context().getApplication();
        packageNameString = instance.getPackageName();
        try {
            // Reads versionName from the app's own PackageInfo, passing flags 0 to request no
            // extra data.
            versionString = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // "99.9" compares above any store version whose first part is below 99.
            versionString = "99.9";
        }
        Log.e(TAG, "VERSION : " + versionString);

        onCheckUpdateListener = new WeakReference<>(listener);
    }



    /**
     * Dialog texts passed to GlobalControl.showDialog. They stay null until registerDialogString
     * is called.
     */
    private static String updateTitleString;
    private static String updateMessageString;
    private static String okButtonTitleString;
    private static String laterButtonTitleString;

    public static void registerDialogString(String updateTitleString, String updateMessageString, String okButtonTitleString, String laterButtonTitleString) {
        GlobalCheckUpdate.updateTitleString      = updateTitleString;
        GlobalCheckUpdate.updateMessageString    = updateMessageString;
        GlobalCheckUpdate.okButtonTitleString    = okButtonTitleString;
        GlobalCheckUpdate.laterButtonTitleString = laterButtonTitleString;
    }



    /**
     * Compares dotted versions part by part as numbers, treating missing parts as 0. Returns a
     * negative value, zero or a positive value. A non-numeric part throws NumberFormatException.
     */
    private static int compareVersions(String firstVersion, String secondVersion) {

        // split takes a regex, so the dot is escaped. An unescaped dot matches every character and
        // would leave no parts.
        String[] firstParts = firstVersion.split("\\.");
        String[] secondParts = secondVersion.split("\\.");
        int length = Math.max(firstParts.length, secondParts.length);

        for (int i = 0; i < length; i++) {

            // A shorter version is padded with 0, so 1.2 and 1.2.0 compare equal.
            int firstPart = i < firstParts.length ? Integer.parseInt(firstParts[i]) : 0;
            int secondPart = i < secondParts.length ? Integer.parseInt(secondParts[i]) : 0;

            // Parts compare as numbers, not text. Comparing 2.10 with 2.9 stops at the second
            // part, where 10 > 9, and returns 1; comparing the strings instead would rank 2.10
            // lower.
            if (firstPart != secondPart) {
                return firstPart < secondPart ? -1 : 1;
            }
        }

        return 0;
    }

    /**
     * Scans the page in order for each AF_initDataCallback( ... ); block, parses its text as a
     * JSON object and follows data[1][2][140][0][0][0]. The first block where that whole path
     * exists supplies the version. If none does, the installed version is returned, so the later
     * comparison gives 0 and no dialog is flagged.
     */
    private static String getGooglePlayVersionString(String googlePlayVersionInfoString) {

        String tmpString = googlePlayVersionInfoString;

        String version = null;

        boolean isContinue = true;
        int lastFindIndex = 0;

        while (isContinue) {

            String startString = "AF_initDataCallback(";
            String endString   = ");";

            int startIndex = tmpString.indexOf(startString, lastFindIndex);

            if (startIndex != -1) {

                int endIndex = tmpString.indexOf(endString, startIndex);

                String versionInfoString = tmpString.substring(startIndex + startString.length(), endIndex);

                // The next search starts at the end of this block, so each block is examined once.
                // The loop ends when no further start marker is found.
                lastFindIndex = endIndex;

                try {

                    // A block without this structure throws JSONException, which is swallowed so
                    // the scan moves on to the next block.
                    JSONArray dataJSONArray = new JSONObject(versionInfoString).getJSONArray("data");
                    JSONArray version0JSONArray = dataJSONArray.getJSONArray(1).getJSONArray(2);
                    JSONArray version1JSONArray = version0JSONArray.getJSONArray(140).getJSONArray(0);
                    JSONArray version2JSONArray = version1JSONArray.getJSONArray(0);

                    version = version2JSONArray.getString(0);

                } catch (JSONException e) {
                }

                if (version != null) {
                    break;
                }

            } else {
                isContinue = false;
            }
        }

        if (version != null) {

            return version;

        } else {

            return versionString;
        }
    }

    /**
     * Builds the store details page URL for the registered package, with hl=en requesting the
     * English page.
     */
    public static final String getGooglePlayVersionInfoPath() {

        // packageNameString stays null until register has run.
        // The store host can be set by the system property "privodex.store.host".
        String googlePlayVersionInfoPath = System.getProperty("privodex.store.host", "https://play.google.com") + "/store/apps/details?id=" + packageNameString + "&hl=en";

        return googlePlayVersionInfoPath;
    }



    private static boolean updateAlertWillShow = false;
    private static boolean updateAlertShowImmediately = false;

    public static final void checkUpdateAndShowUpdateAlertDialog() {

        // Both flags are cleared here, so a showUpdateAlertDialog request made before this call is
        // dropped. Only requests made after it take effect.
        updateAlertWillShow = false;
        updateAlertShowImmediately = false;

        GlobalThread.runAsync(new Runnable() {
            @Override
            public void run() {

                try {

                    URL updateURL = new URL(getGooglePlayVersionInfoPath());
                    HttpURLConnection urlConnection = (HttpURLConnection) updateURL.openConnection();
                    BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder googleVersionInfoStringBuilder = new StringBuilder();

                    String inputString;

                    // Lines are joined without separators, so the marker search and the JSON
                    // parsing work on the whole page as one string.
                    while ((inputString = bufferedReader.readLine()) != null) {

                        googleVersionInfoStringBuilder.append(inputString);
                    }

                    String googlePlayVersionInfoString = googleVersionInfoStringBuilder.toString();

                    String googlePlayVersion = getGooglePlayVersionString(googlePlayVersionInfoString);

                    // The dialog is flagged only when the store version is strictly higher. Equal
                    // versions, such as 3.1 and 3.1.0, give 0 and no dialog.
                    if (compareVersions(googlePlayVersion, versionString) > 0) {

                        updateAlertWillShow = true;
                    }

                    // Handles the case where showUpdateAlertDialog was called while the check was
                    // still running. That call set updateAlertShowImmediately, so the dialog is
                    // shown now.
                    if (updateAlertWillShow && updateAlertShowImmediately) {

                        showUpdateAlertDialog();
                    }

                } catch(Exception e) {

                    // A failure before the comparison, whether from the network, parsing or
                    // NumberFormatException, leaves updateAlertWillShow false, so no dialog
                    // appears.
                    e.printStackTrace();
                }
            }
        }, GlobalThread.Type.NEW);
    }

    /**
     * Shows the dialog only once the check has flagged a newer store version. Otherwise it records
     * the request so that the check can show the dialog when it finds one.
     */
    public static final void showUpdateAlertDialog() {

        if (updateAlertWillShow) {

            // The dialog is posted to the main thread because this method can be called from the
            // background check.
            GlobalThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {

                    GlobalControl.showDialog(updateTitleString, updateMessageString, okButtonTitleString, laterButtonTitleString, new Runnable() {
                                @Override
                                public void run() {

                                    // OK logs the choice, notifies the listener and then opens the
                                    // store listing through the market: scheme using the recorded
                                    // package name.
                                    GlobalLog.logEvent("UpdateNoti", GlobalLog.getParams("Choice", "OK"));

                                    if (onCheckUpdateListener.get() != null) {

                                        onCheckUpdateListener.get().onCheckUpdateComplete();
                                    }

                                    Uri googlePlayIntentUri = Uri.parse("market://details?id=" + packageNameString);

                                    Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, googlePlayIntentUri);

                                    GlobalControl.startActivityExternal(googlePlayIntent);
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {

                                    // Later only logs the choice and tells the listener that the
                                    // update was declined.
                                    GlobalLog.logEvent("UpdateNoti", GlobalLog.getParams("Choice", "Cancel"));

                                    if (onCheckUpdateListener.get() != null) {

                                        onCheckUpdateListener.get().onCheckUpdateCancel();
                                    }
                                }
                            });
                }
            });

            // Cleared right after posting, so a second call made before a new check finds nothing
            // to show and only sets the pending flag.
            updateAlertWillShow = false;

        } else {

            // Records a pending request. The background check reads this flag and shows the dialog
            // itself if it finds a newer version.
            updateAlertShowImmediately = true;
        }
    }

    /**
     * Callbacks from the dialog: onCheckUpdateComplete runs on OK, before the store is opened, and
     * onCheckUpdateCancel runs on Later.
     */
    public interface OnCheckUpdateListener {

        public void onCheckUpdateCancel();

        public void onCheckUpdateComplete();
    }
}
