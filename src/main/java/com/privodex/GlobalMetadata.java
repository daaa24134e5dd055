package com.privodex;

import android.app.Application;
import android.os.Bundle;

import com.privodex.lang.Log;

/**
 * The <meta-data> of the manifest's <application>. GlobalFeature.registerApp already copies it;
 * register only logs its keys.
 */
public class GlobalMetadata {

    public static void register(Application application) {

        Bundle metadata = GlobalFeature.getAppMetadata();

        Log.logInfo("REGISTER GLOBAL METADATA: " + (metadata != null ? metadata.keySet() : "[]"));
    }
}
