package com.privodex;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.privodex.lang.Log;

/**
 * The <meta-data> of the manifest's <application>. GlobalFeature.register already copies it;
 * register reads it from the package manager when that copy is missing.
 */
public class GlobalMetadata {

    private static Bundle staticMetadata = new Bundle();

    public static void register(Application application) {

        Bundle metadata = GlobalFeature.getAppMetadata();

        if (metadata == null) {
            try {
                ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
                metadata = appInfo.metaData;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        staticMetadata = (metadata != null) ? new Bundle(metadata) : new Bundle();

        Log.logInfo("REGISTER GLOBAL METADATA: " + staticMetadata.keySet());
    }

    public static Bundle getMetadata() {
        return staticMetadata;
    }
}
