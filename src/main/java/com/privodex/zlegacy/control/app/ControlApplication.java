package com.privodex.zlegacy.control.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Application that keeps its created activities (weakly) so it can finish every activity of one
 * class.
 */
public class ControlApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private final List<WeakReference<Activity>> mActivityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(this);
    }

    public void finishActivityClass(Class activityClass) {
        List<WeakReference<Activity>> removeList = new ArrayList<>();

        for (WeakReference<Activity> weakActivity : mActivityList) {
            Activity activity = weakActivity.get();
            if (activity == null) {
                removeList.add(weakActivity);
            } else if (activity.getClass().equals(activityClass)) {
                removeList.add(weakActivity);
                activity.finish();
            }
        }

        mActivityList.removeAll(removeList);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivityList.add(new WeakReference<>(activity));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (int i = mActivityList.size() - 1; i >= 0; i--) {
            Activity item = mActivityList.get(i).get();
            if (item == null || item == activity) {
                mActivityList.remove(i);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
