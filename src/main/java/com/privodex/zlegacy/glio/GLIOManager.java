package com.privodex.zlegacy.glio;

import android.app.Application;

import com.privodex.lang.Log;
import com.privodex.zlegacy.glio.camera.GLIOCameraDefaults;
import com.privodex.zlegacy.glio.util.GLIOConfig;

/**
 * Process-wide registration of the GL camera engine: the application and the GLES version its
 * contexts are made with. Registered once from Application.onCreatePerform.
 */
public class GLIOManager {

    private static final String TAG = "GLIOManager";

    private static Application sharedApplication;
    private static GLIOConfig.GLESVersion sharedGLESVersion = GLIOConfig.GLESVersion.OpenGLES20;

    public static void register(Application application, GLIOConfig.GLESVersion version) {

        sharedApplication = application;
        sharedGLESVersion = version;

        // Camera defaults start from their plain values.
        GLIOCameraDefaults.registerDefaults();

        Log.logInfo("GLIOManager registered, GLES version " + version.asVersionFloat());
    }

    public static boolean isRegistered() {
        return sharedApplication != null;
    }

    public static GLIOConfig.GLESVersion getGLESVersion() {
        return sharedGLESVersion;
    }
}
