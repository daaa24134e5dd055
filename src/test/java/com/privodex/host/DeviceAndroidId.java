package com.privodex.host;

import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part: a device has an ANDROID_ID, this host none. Before the app's Application
 * starts (in every test and in the Start launcher) this puts one, as a device holds it.
 */
public class DeviceAndroidId implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5e3a9c0d7b21f486");
    }
}
