/*
 * Base Application that registers itself for activity lifecycle events and weakly tracks created
 * activities in creation order. The last tracked activity counts as current, and static helpers
 * can finish activities by class. onCreate runs in a fixed order: publish the shared instance,
 * then let a subclass migrate stored preferences from the saved version to the installed version
 * name and record that name. Next come the platform onCreate, subclass setup, and finally an
 * optional registered loading runnable on a new thread. isSharedLoaded becomes true after that
 * runnable finishes. attachBaseContext may replace a right-to-left default locale.
 */
package com.privodex.ui.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.privodex.GlobalCodec;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalThread;
import com.privodex.lang.OptionMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings({"deprecation", "unused", "unchecked"})
public class AppApplication extends Application implements Application.ActivityLifecycleCallbacks {
    // Preference key under which the installed version name is stored after each migration.
    public static final String APP_VERSION_NAME_KEY = "PrivoDexVersionNameKey";

    protected int totalActivityCount;
    protected List<WeakReference<Activity>> weakActivityList;

    // Falls back to "0.9" when nothing has been stored yet.
    public static String getFromVersion(Context context) {
        SharedPreferences preferences = GlobalPreferences.getSharedPreferences(context);
        return preferences.getString(APP_VERSION_NAME_KEY, "0.9");
    }

    // Returns "Undefined" if the package manager cannot find this package.
    public static String getCurrentVersion(Context context) {
        String currentVersion = "Undefined";
        String packageName;

        try {
            packageName = context.getPackageName();
            currentVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return currentVersion;
    }

    /****************************************
     * Shared application
     ****************************************/
    private static WeakReference<AppApplication> refSharedApplication;
    private static Runnable loadingRunnable;
    // Created in onCreateFront, so isSharedLoaded must not be called before the application's
    // onCreate has begun.
    private static AtomicBoolean refLoaded;

    public static AppApplication getSharedApplication() {
        return refSharedApplication != null ? refSharedApplication.get() : null;
    }

    public static Boolean isSharedLoaded() {
        return refLoaded.get();
    }

    // Only one runnable is held, and a later registration replaces an earlier one. It must be
    // registered before onCreateBack runs to be picked up.
    public static void registerSharedLoadingRunnable(Runnable runnable) {
        loadingRunnable = runnable;
    }

    // This and the following shared helpers return true when a shared instance was found and the
    // call was forwarded, and false otherwise. The result says nothing about what the forwarded
    // call did.
    public static Boolean sharedApplicationRegisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        AppApplication appApplication = AppApplication.getSharedApplication();

        if (appApplication != null) {
            appApplication.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
            return true;
        }

        return false;
    }

    public static Boolean sharedApplicationUnregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        AppApplication appApplication = AppApplication.getSharedApplication();

        if (appApplication != null) {
            appApplication.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
            return true;
        }

        return false;
    }

    public static Activity sharedApplicationGetCurrentActivity() {
        AppApplication appApplication = AppApplication.getSharedApplication();

        if (appApplication != null) {
            return appApplication.getCurrentActivity();
        }

        return null;
    }

    public static Boolean sharedApplicationFinishActivityWithoutClass(Class activityClass) {
        AppApplication appApplication = AppApplication.getSharedApplication();

        if (appApplication != null) {
            appApplication.finishActivityWithoutClass(activityClass);
            return true;
        }

        return false;
    }

    public static Boolean sharedApplicationFinishActivityClass(Class activityClass) {
        AppApplication appApplication = AppApplication.getSharedApplication();

        if (appApplication != null) {
            appApplication.finishActivityClass(activityClass);
            return true;
        }

        return false;
    }

    @Override
    public void onCreate() {
        // The list must exist before this registers for lifecycle callbacks, because each activity
        // creation appends to it.
        weakActivityList = new ArrayList<>();

        this.registerActivityLifecycleCallbacks(this);

        this.onCreateFront();
        // The stored version is read before the new one is written, so a first run migrates from
        // "0.9" to the current name.
        onCreateMigratingPerform(getFromVersion(this), getCurrentVersion(this));
        super.onCreate();
        this.onCreatePerform();
        this.onCreateBack();
    }

    protected void onCreateFront() {
        refSharedApplication = new WeakReference<>(this);
        refLoaded = new AtomicBoolean();
    }

    private void onCreateMigratingPerform(String fromVersion, String toVersion) {
        SharedPreferences preferences = GlobalPreferences.getSharedPreferences(this);

        OptionMap data = OptionMap.getMap();
        data.putAll(preferences.getAll());

        SharedPreferences.Editor editor = preferences.edit();

        // The subclass gets a copy of all stored preferences plus the editor; its edits are
        // committed together with the new version name.
        onCreateMigrating(fromVersion, toVersion, data, editor);

        editor.putString(APP_VERSION_NAME_KEY, toVersion);
        editor.commit();
    }

    protected void onCreatePerform() {

    }

    protected void onCreateMigrating(String fromVersion, String toVersion, OptionMap data, SharedPreferences.Editor editor) {

    }

    // The runnable is cleared before it runs so it executes once. refLoaded turns true only after
    // it finishes on the new thread, or immediately when none was registered.
    protected void onCreateBack() {
        if (loadingRunnable != null) {
            Runnable runnable = loadingRunnable;
            loadingRunnable = null;
            GlobalThread.runAsync(() -> {
                runnable.run();
                refLoaded.set(true);
            }, GlobalThread.Type.NEW);
        } else {
            refLoaded.set(true);
        }
    }

    @Override
    public void onTerminate() {
        GlobalCodec.destroy();

        super.onTerminate();

        refSharedApplication = null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(getLocaleWrappedContext(base));
    }

    // Looks at the first character of the default locale's display name. If that character is
    // right-to-left, both the default locale and this context's configuration are replaced, and a
    // new configuration context is returned.
    public Context getLocaleWrappedContext(Context context) {
        if (!defaultArabicSupportEnabled()) {
            Locale locale = Locale.getDefault();
            String localeString = locale.getDisplayName();
            char lang = localeString.charAt(0);
            byte directionality = Character.getDirectionality(lang);
            if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                locale = new Locale("en_US");
                Locale.setDefault(locale);
                Configuration config = context.getResources().getConfiguration();
                config.setLocale(locale);
                return context.createConfigurationContext(config);
            }
        }

        return context;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // totalActivityCount counts activities created and not yet destroyed.
        totalActivityCount++;
        weakActivityList.add(new WeakReference<>(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Nothing
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Nothing
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Nothing
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Nothing
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Nothing
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The loop keeps the last matching entry, and only that one is removed.
        WeakReference refActivity = null;
        for (WeakReference weakActivity : weakActivityList) {
            if (weakActivity.get() == activity) {
                refActivity = weakActivity;
            }
        }
        if (refActivity != null && weakActivityList.contains(refActivity)) {
            weakActivityList.remove(refActivity);
        }

        totalActivityCount--;

        // When the last live activity is destroyed, onClean gives subclasses a hook.
        if (totalActivityCount == 0) {
            onClean();
        }
    }

    public void onClean() {
        // Nothing
    }

    // Finishes every tracked activity whose class differs from activityClass and keeps only the
    // last entry of that class. For example, with A, B, A tracked and class A given, B is finished
    // and only the second A stays tracked.
    public void finishActivityWithoutClass(Class activityClass) {

        WeakReference refActivity = null;

        for (WeakReference<Activity> weakActivity : weakActivityList) {
            if (weakActivity.get().getClass().equals(activityClass)) {
                refActivity = weakActivity;
            } else {
                if (weakActivity.get() != null) {
                    weakActivity.get().finish();
                }
            }
        }

        weakActivityList.clear();

        if (weakActivityList != null && refActivity != null) {
            weakActivityList.add(refActivity);
        }
    }

    // Matching uses the exact class, so subclasses are neither finished nor removed.
    public void finishActivityClass(Class activityClass) {

        List<WeakReference<Activity>> removeWeakActivityList = new ArrayList<>();

        for (WeakReference<Activity> weakActivity : weakActivityList) {
            if (weakActivity.get().getClass().equals(activityClass)) {
                removeWeakActivityList.add(weakActivity);
                weakActivity.get().finish();
            }
        }

        weakActivityList.removeAll(removeWeakActivityList);
    }

    // Returns the most recently created tracked activity, or null if the list is empty or that
    // activity has been collected.
    public Activity getCurrentActivity() {

        if (weakActivityList != null && weakActivityList.size() > 0) {
            return weakActivityList.get(weakActivityList.size() - 1).get();
        }

        return null;
    }

    // Subclasses return true to keep right-to-left default locales unchanged.
    public boolean defaultArabicSupportEnabled() {
        return false;
    }
}
