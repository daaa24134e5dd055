package com.privodex.support.store;

import android.content.SharedPreferences;

import com.privodex.GlobalFeature;
import com.privodex.GlobalPreferences;

import java.util.HashMap;

/**
 * Keeps purchased items and flags in the app's preferences (GlobalPreferences). The options given
 * to registerOptions are the values a key answers with before anything was stored under it.
 */
public class StoreService {

    private static final String TAG = "StoreService";

    public enum Key {
        // Written by GlobalFeature.setSettingWatermarkDisabled under its default key.
        REMOVE_WATERMARK(GlobalFeature.WATERMARK_DISABLED_KEY);

        private final String key;

        Key(String key) {
            this.key = key;
        }

        public String toKey() {
            return key;
        }
    }

    private static HashMap<String, Object> staticOptions = new HashMap<>();
    private static StoreService staticService;

    public static void registerOptions(HashMap options) {
        staticOptions = new HashMap<String, Object>(options);
    }

    public static synchronized StoreService service() {
        if (staticService == null) {
            staticService = new StoreService();
        }
        return staticService;
    }

    public void setValue(final String key, final boolean value) {
        GlobalPreferences.editPreferences(new GlobalPreferences.Editable() {
            @Override
            public void edit(SharedPreferences.Editor editor) {
                editor.putBoolean(key, value);
            }
        });
    }

    public boolean getBoolean(String key) {
        Object option = staticOptions.get(key);
        boolean defaultValue = (option instanceof Boolean) && (Boolean) option;
        return GlobalPreferences.getBoolean(key, defaultValue);
    }
}
