/*
 * Presents and dismisses the capture screen's SettingLayout and relays its events to the parent
 * service's settingServiceCallback. presentSettingLayout stores the layout in the inherited
 * settingLayout field and registers this object as its callback. Shop-open, close and change
 * events therefore arrive in the three SettingLayout.Callback methods, each passing the instance
 * from getService() as the source. Every relayed event is dropped while no callback is set.
 */
package com.privodex.rookie.capture.service;

import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.GlobalThread;
import com.privodex.rookie.setting.SettingLayout;
import com.privodex.zlegacy.glio.capture.service.GLIOCaptureSettingService;

import java.util.HashMap;

public class CaptureSettingService extends GLIOCaptureSettingService  implements SettingLayout.Callback  {

    private static final String TAG = "CaptureSettingService";

    @Override
    public View presentSettingLayout(RelativeLayout viewController, final Runnable completion) {

        // Create options.
        HashMap<String, String> options = new HashMap<String, String>();
        options.put("route", "Camera");
        // Boolean options travel as strings, here "false".
        options.put("ignoreBackground", String.valueOf(false));

        // Present setting layout.
        settingLayout = SettingLayout.presentSettingLayout(viewController, options
                , new SettingLayout.Completable() {
                    @Override
                    public void complete(final SettingLayout settingView) {

                        // The will-appear notice is run through GlobalThread with Type.NEW rather
                        // than inline in the completion, so the listener should not assume it runs
                        // on the thread that presented the layout.
                        GlobalThread.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                if (settingServiceCallback != null) {
                                    settingServiceCallback.settingServiceViewWillAppear(CaptureSettingService.getService(), settingView);
                                }
                            }
                        }, GlobalThread.Type.NEW);

                    }
                },
                new SettingLayout.Completable() {
                    @Override
                    public void complete(SettingLayout settingLayout) {
                        if (null != completion) {
                            completion.run();
                        }
                    }
                });
        ((SettingLayout) settingLayout).setCallback(this);

        return settingLayout;

    }

    @Override
    public void dismissSettingLayout(View settingView, boolean ignoreBackground, final Runnable completion) {

        HashMap<String, String> options = new HashMap<String, String>();
        // The flag becomes "true" or "false" in the options map. The view passed in must be a
        // SettingLayout for the cast to succeed.
        options.put("ignoreBackground", String.valueOf(ignoreBackground));

        SettingLayout.dismissSettingLayout(((SettingLayout) settingView), options, new Runnable() {
            @Override
            public void run() {
                if (null != completion) {
                    completion.run();
                }
            }
        });

    }

    @Override
    public void settingLayoutShopOpened(SettingLayout settingView) {
        if (settingServiceCallback != null) {
            settingServiceCallback.settingServiceShopOpened(CaptureSettingService.getService(), settingView);
        }
    }

    @Override
    public void settingLayoutClosed(SettingLayout settingView) {

        if (settingServiceCallback != null) {
            settingServiceCallback.settingServiceViewWillClose(CaptureSettingService.getService(), settingView);
        }

    }

    @Override
    public void settingLayoutChanged(SettingLayout settingLayout, HashMap key) {
        if (settingServiceCallback != null) {
            // The raw change map is passed through unchanged.
            settingServiceCallback.settingServiceChanged(CaptureSettingService.getService(), key);
        }
    }

}
