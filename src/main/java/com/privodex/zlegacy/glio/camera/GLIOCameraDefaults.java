package com.privodex.zlegacy.glio.camera;

import java.util.HashMap;

/**
 * Named defaults of the camera screen (for example "defaultSeekBarClass", the SeekBar subclass the
 * filter sliders are made of). Values are set by registerDefaults and read by the capture views.
 */
public class GLIOCameraDefaults {

    private static final HashMap<String, Object> sharedDefaults = new HashMap<>();

    public static void registerDefaults() {
        synchronized (sharedDefaults) {
            sharedDefaults.put("defaultSeekBarClass", "com.privodex.ui.SeekBar");
        }
    }

    public static boolean contains(String key) {
        synchronized (sharedDefaults) {
            return sharedDefaults.containsKey(key);
        }
    }

    public static String getString(String key) {
        synchronized (sharedDefaults) {
            Object value = sharedDefaults.get(key);
            return (value != null) ? value.toString() : null;
        }
    }
}
