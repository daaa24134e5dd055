package com.privodex.zlegacy.glio;

import android.app.Application;

import com.privodex.lang.Log;
import com.privodex.zlegacy.glio.camera.GLIOCameraDefaults;
import com.privodex.zlegacy.glio.util.GLIOConfig;

/**
 * Registration of the GL camera engine, once from Application.onCreatePerform: it sets the camera
 * defaults and logs the GLES version.
 */
public class GLIOManager {

    private static final String TAG = "GLIOManager";

    public static void register(Application application, GLIOConfig.GLESVersion version) {

        // Camera defaults start from their plain values.
        GLIOCameraDefaults.registerDefaults();

        Log.logInfo("GLIOManager registered, GLES version " + version.asVersionFloat());
    }
}
