/*
 * Declares the settings sheet of the camera screen as a single shared instance, reached through
 * getService once registerService has stored it. Events about the sheet appearing, opening the
 * shop, closing and changing options go to the one Callback held in settingServiceCallback.
 */
package com.privodex.zlegacy.glio.capture.service;

import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

/**
 * Settings sheet of the camera screen. settingLayout holds the sheet while it is shown;
 * settingServiceCallback hears its events.
 */
public abstract class GLIOCaptureSettingService {

    /**
     * Static and shared by every caller; it stays null until registered, and a later
     * registerService replaces it.
     */
    private static GLIOCaptureSettingService sharedService;

    public static GLIOCaptureSettingService getService() {
        return sharedService;
    }

    public static void registerService(GLIOCaptureSettingService service) {
        sharedService = service;
    }

    public interface Callback {
        void settingServiceViewWillAppear(GLIOCaptureSettingService service, View settingView);
        void settingServiceShopOpened(GLIOCaptureSettingService service, View settingView);
        void settingServiceViewWillClose(GLIOCaptureSettingService service, View settingView);
        /**
         * The options map is a raw HashMap, so the types of its keys and values are not checked
         * here.
         */
        void settingServiceChanged(GLIOCaptureSettingService service, HashMap options);
    }

    /**
     * Both fields are public. setServiceCallback only assigns settingServiceCallback, so writing
     * the field directly has the same effect.
     */
    public View settingLayout;
    public Callback settingServiceCallback;

    public void setServiceCallback(Callback callback) {
        settingServiceCallback = callback;
    }

    public abstract View presentSettingLayout(RelativeLayout viewController, Runnable completion);

    public abstract void dismissSettingLayout(View settingView, boolean ignoreBackground, Runnable completion);
}
