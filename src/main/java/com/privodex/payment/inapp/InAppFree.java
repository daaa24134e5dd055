/*
 * Keeps unlock flags and per-product counters in the application's default SharedPreferences, and
 * shows the dialogs that offer a free unlock or ask for a store review. register must run first,
 * because every getter and setter dereferences the stored preferences. setFreed writes a global
 * flag plus optional version-scoped and key-scoped flags in one commit, and the getters read them
 * back under the same key patterns. showDialog schedules its dialog through GlobalThread.runAsync
 * with the given delay. On OK it sets the flags and can run the registered opener before notifying
 * the listener. registerDialogString supplies the dialog texts.
 */
package com.privodex.payment.inapp;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.lang.CompleteRunnable;

import java.lang.ref.WeakReference;

public class InAppFree
{
    /**
     * Held weakly so this static reference does not keep the Application from being collected.
     */
    private static WeakReference<Application> sharedApplication;

    private static SharedPreferences sharedPreferences;

    /**
     * Two opener forms exist: this one runs before the completion, while the CompleteRunnable
     * receives the completion and calls it itself. registerSharedOpener prefers this one when both
     * are set.
     */
    private static Runnable sharedOpener;
    private static CompleteRunnable sharedCompletedOpener;

    /**
     * The default label; registerLogName replaces it.
     */
    private static String sharedLogName = "AskRating";
    private static String sharedDialogTitle;
    private static String sharedDialogMessage;
    private static String sharedDialogLater;
    private static String sharedDialogThanks;
    private static String sharedDialogPositive;
    private static String sharedDialogNegative;
    private static String sharedDialogReviewMessage;
    private static String sharedDialogReviewTitle;

    /**
     * Reset to null at the start of each showDialog call and set later, inside the scheduled task,
     * only when a portion string was given.
     */
    private static String sharedPortionString;

    public static void register(final Application application)
    {
        sharedApplication = new WeakReference<Application>(application);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    public static void registerOpener(final Runnable opener)
    {
        sharedOpener = opener;
    }

    public static void registerCompletedOpener(final CompleteRunnable completedOpener)
    {
        sharedCompletedOpener = completedOpener;
    }

    /**
     * All these texts stay null until this method is called, and the dialogs below pass them as
     * they are.
     */
    public static void registerDialogString(final String title, final String message, final String later, final String thanks, final String positive, final String negative, final String reviewTitle)
    {
        sharedDialogTitle = title;
        sharedDialogMessage = message;
        sharedDialogLater = later;
        sharedDialogThanks = thanks;
        sharedDialogPositive = positive;
        sharedDialogNegative = negative;
        sharedDialogReviewTitle = reviewTitle;
    }

    public static void registerLogName(final String sName)
    {
        sharedLogName = sName;
    }

    //
    // getter
    //

    public static boolean getFreed()
    {
        // The global flag, written by every setFreed call whatever the version or key.
        return sharedPreferences.getBoolean("JBCInAppFreed", false);
    }

    public static boolean getFreed(final String keyString)
    {
        // Reads the version-scoped flag that setFreed writes as "JBCInAppFreed-" + versionString,
        // so keyString must be a version string for a match; for example, "1.2" reads
        // JBCInAppFreed-1.2.
        return sharedPreferences.getBoolean("JBCInAppFreed-" + keyString, false);
    }

    public static boolean getFreedForKey(final String inAppKey)
    {
        return sharedPreferences.getBoolean("JBCInAppFreedKey-" + inAppKey, false);
    }

    public static boolean getFreedForKey(final String inAppKey, final String versionString) {
        // Key and version are joined with no separator: key pro and version 2.0 read
        // JBCInAppFreedKey-proVersion-2.0.
        return sharedPreferences.getBoolean("JBCInAppFreedKey-" + inAppKey + "Version-" + versionString, false);
    }

    //
    // setter
    //

    public static void setFreed(final boolean paid)
    {
        // Uses the current app version name and no key.
        setFreed(paid, getVersionString(), null);
    }

    public static void setFreed(final boolean freeString, final String versionString)
    {
        setFreed(freeString, versionString, null);
    }

    public static void setFreedForKey(final boolean paid, final String inAppKey)
    {
        setFreed(paid, getVersionString(), inAppKey);
    }

    public static void setFreed(final boolean paid, final String versionString, final String inAppKey)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // A null version skips only this flag; the global flag below is still written.
        if (versionString != null) editor.putBoolean("JBCInAppFreed-" + versionString, paid);
        // A null or empty key writes no key flags. With a key but a null version, the versioned
        // key ends in "Version-null".
        if (inAppKey != null && inAppKey.length() > 0)
        {
            editor.putBoolean("JBCInAppFreedKey-" + inAppKey, paid);
            editor.putBoolean("JBCInAppFreedKey-" + inAppKey + "Version-" + versionString, paid);
        }
        editor.putBoolean("JBCInAppFreed", paid);

        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }

    //
    // Free Count
    //

    private static String getFreeCountKey(final String productKeyString, final String suffix)
    {
        // Product gold with suffix share gives JBCInAppFreeCount-share-gold.
        return "JBCInAppFreeCount-" + suffix + "-" + productKeyString;
    }

    public static int getFreeCount(final String productKeyString, final String suffix)
    {
        // A counter that has never been written reads as 0.
        return sharedPreferences.getInt(getFreeCountKey(productKeyString, suffix), 0);
    }

    public static int getFreeCountUp(final String productKeyString, final String suffix)
    {
        int totalCount = getFreeCount(productKeyString, suffix);
        // Persists the new value in its own commit and returns it, so a stored 2 becomes and
        // returns 3.
        totalCount++;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(getFreeCountKey(productKeyString, suffix), totalCount);
        editor.commit();

        return totalCount;
    }

    public static int getFreeCountDown(final String productKeyString, final String suffix)
    {
        int totalCount = getFreeCount(productKeyString, suffix);
        totalCount--;
        // Clamped at zero, so a stored 0 stays 0 instead of becoming -1.
        totalCount = (totalCount < 0) ? 0 : totalCount;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(getFreeCountKey(productKeyString, suffix), totalCount);
        editor.commit();

        return totalCount;
    }

    public static String getVersionString()
    {
        // This version name is the default version scope for setFreed and setFreedForKey.
        return GlobalFeature.getAppPackageVersionName();
    }

    /**
     * When neither opener is registered, completion never runs, so a listener waiting on it gets
     * no callback. With the plain opener set, a null completion throws after the opener runs.
     */
    public static void registerSharedOpener(final Runnable completion)
    {
        if (sharedOpener != null)
        {
            sharedOpener.run();
            completion.run();
        }
        else if (sharedCompletedOpener != null)
        {
            sharedCompletedOpener.run(completion);
        }
    }

    public static void showDialog(final OnDialogListener listener, final String portionString, final String key, final String logName, final boolean runOpener, final float delay) {
        // Cleared before scheduling. If portionString is null, no dialog appears and the listener
        // is never called.
        sharedPortionString = null;

        GlobalThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if (portionString != null) {
                    sharedPortionString = portionString;

                    // OK marks the app freed for the current version and the given key. The
                    // listener hears success only when runOpener is true and an opener is
                    // registered; otherwise OK gives it no callback.
                    GlobalControl.showDialog(sharedDialogTitle, sharedDialogMessage, GlobalResource.getString("ok"), sharedDialogLater, new Runnable() {
                        @Override
                        public void run() {
                            GlobalLog.logEvent("Viral", GlobalLog.getParams(logName, "OK"));

                            InAppFree.setFreed(true, InAppFree.getVersionString(), key);

                            if (runOpener) {
                                registerSharedOpener(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) listener.onDialogComplete(true);
                                    }
                                });
                            }
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            GlobalLog.logEvent("Viral", GlobalLog.getParams(logName, "Later"));

                            // Later reports false and leaves every stored flag unchanged.
                            if (listener != null) listener.onDialogComplete(false);
                        }
                    });
                }
            }
        }, delay);
    }

    // Dialog for share complete.

    public static void showSuccessDialog(final Runnable completion) {
        // Shows only the thanks text, with no message; completion is passed through the dialog's
        // button callback and is skipped when null.
        GlobalControl.showPositiveDialog(sharedDialogThanks, null, GlobalResource.getString("ok"), new Runnable() {
            @Override
            public void run() {
                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    // Dialog lead to store review.

    public static void showReviewDialog(final String screen, final Runnable okCompletion, final Runnable cancelCompletion) {
        final String accessPoint;
        // Matching ignores case: "edit" logs SaveAskRating, "preview" logs CameraPreviewAskRating,
        // and any other value logs AskRating. A null screen throws here.
        if (screen.equalsIgnoreCase("Edit")) {
            accessPoint = "SaveAskRating";
        } else if (screen.equalsIgnoreCase("Preview")) {
            accessPoint = "CameraPreviewAskRating";
        } else {
            accessPoint = "AskRating";
        }

        // Passes null as the message, so only the review title and the registered positive and
        // negative labels are supplied.
        GlobalControl.showDialog(sharedDialogReviewTitle, null, sharedDialogPositive, sharedDialogNegative,
                new Runnable() {
                    @Override
                    public void run() {
                        GlobalLog.logEvent("AskRating", GlobalLog.getParams(accessPoint, "OK"));

                        if (okCompletion != null) {
                            okCompletion.run();
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        GlobalLog.logEvent("AskRating", GlobalLog.getParams(accessPoint, "Cancel"));

                        if (cancelCompletion != null) {
                            cancelCompletion.run();
                        }
                    }
                }
        );
    }

    // Listener for Dialog.

    public interface OnDialogListener {

        /**
         * isSuccess is true only after OK with runOpener set and an opener registered; Later
         * always sends false.
         */
        void onDialogComplete(final boolean isSuccess);
    }
}
