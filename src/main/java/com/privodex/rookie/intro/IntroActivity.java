/*
 * Shows an intro screen once, then always sends the user to CaptureActivity. A stored integer
 * preference picks the path at creation: when it is 0 or missing, the intro view and control
 * managers are built and the intro is shown; otherwise the camera starts at once. The view manager
 * is created before the control manager because the control manager's constructor reads views from
 * it. Tapping the start control calls back into onStartClickEvent, which saves the skip value and
 * moves on.
 */
package com.privodex.rookie.intro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.privodex.GlobalNotification;
import com.privodex.GlobalResource;
import com.privodex.rookie.capture.CaptureActivity;
import com.privodex.rookie.intro.manager.IntroControlManager;
import com.privodex.rookie.intro.manager.IntroViewManager;

public class IntroActivity extends FragmentActivity implements IntroControlManager.OnStartClickListener {

    private static final String TAG = "IntroActivity";

    /**
     * A missing key reads as IntroShow, so a fresh install sees the intro; IntroHide makes later
     * launches skip it.
     */
    private static final String   IntroPreferenceKey = "IntroSkip";
    private static final int IntroShow              = 0;
    private static final int IntroHide              = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (GlobalNotification.isNotificationEnable()) {
            GlobalNotification.registerLocalNotificationOnBackground("xml/notifications.xml");
        }

        // Reset badge count.
        GlobalNotification.registerBadgeCount(this, 0);
        // Window features and flags are set before super.onCreate and setContentView, since
        // features requested after content is added throw.
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        // Check for preference.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (sharedPreferences.getInt(IntroPreferenceKey, IntroShow) == IntroShow) {

            // The order here matters: the control manager's constructor attaches listeners to
            // views owned by the view manager.
            IntroViewManager.newManager(getApplicationContext(), getSupportFragmentManager());
            IntroControlManager.newManger(getApplicationContext());
            IntroControlManager.getManager().setStartClickListener(this);
            setContentView(IntroViewManager.getManager().getRootLayout());

        }
        else startCamera();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");

        super.onDestroy();

    }

    @Override
    protected void onResume() {
        // A null player means media must be loaded again; the texture is then sized to the frame
        // view's current width and height.
        if (IntroViewManager.getManager().getMediaPlayer() == null) {
            IntroViewManager.getManager().initMediaData(getApplicationContext());
            IntroViewManager.getManager().updateTextureViewSize(IntroViewManager.getManager().getTopTextureFrameView().getWidth(), IntroViewManager.getManager().getTopTextureFrameView().getHeight());
        }
        super.onResume();
    }

    @Override
    public void onStartClickEvent() {

        // Save preference before start camera.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(IntroPreferenceKey, IntroHide);
        // commit writes at once, before finish, so the next launch reads IntroHide and goes
        // straight to the camera.
        editor.commit();
        startCamera();
    }

    public void startCamera() {
        Intent nextActivityIntent = new Intent(this, CaptureActivity.class);
        startActivity(nextActivityIntent);
        // The transition override must come right after startActivity; the fade animations are
        // looked up by resource type and name.
        overridePendingTransition(GlobalResource.getId("anim", "control_activity_fade_in"), GlobalResource.getId("anim", "control_activity_fade_out"));
        // Finishing keeps the intro off the back stack, so Back from the camera does not return
        // here.
        finish();
    }
}
