package com.privodex.host;

import org.robolectric.annotation.Config;
import org.robolectric.pluginapi.config.GlobalConfigProvider;

/**
 * The host's part: Robolectric boots the manifest's Application, or a plain one while that class
 * does not compile yet (registered in META-INF/services).
 */
public class HostConfig implements GlobalConfigProvider {
    public static final String APPLICATION = "com.privodex.rookie.Application";

    /** Stands for the app's Application while that class does not compile yet. */
    public static class PlainApplication extends android.app.Application {
    }

    @Override
    public Config get() {
        try {
            Class.forName(APPLICATION, false, HostConfig.class.getClassLoader());
            return new Config.Builder().build();
        } catch (ClassNotFoundException e) {
            return new Config.Builder().setApplication(PlainApplication.class).build();
        }
    }
}
