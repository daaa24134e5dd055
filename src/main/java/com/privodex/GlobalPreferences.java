/*
 * Keeps app settings in one private shared preferences file named by getDefaultName, reached
 * through static typed getters and editors. register migrates entries from the default preferences
 * and from the file named pref when that file is still empty, so later code reads only the single
 * file. Each getter opens the file through GlobalContext and falls back to a default when the
 * stored value has another type. editPreferences wraps a batch of changes in one synchronous
 * commit.
 */
package com.privodex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.privodex.lang.time.Time;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GlobalPreferences {

	private static final String TAG = "GlobalPreferences";

    /**
     * Callback that receives an open editor; editPreferences commits after it returns.
     */
    public interface Editable {
        public void edit(SharedPreferences.Editor editor);
    }

    /**
     * Migrates only while the target file is empty, so existing values are never overwritten. The
     * pref file is copied second, so for a key present in both sources its value wins.
     */
    protected static void register() {
        Application application = GlobalContext.context().getApplication();
        SharedPreferences sharedPreferences = application.getSharedPreferences(getDefaultName(), Context.MODE_PRIVATE);
        if (sharedPreferences.getAll().isEmpty()) {
            copyPreferences(PreferenceManager.getDefaultSharedPreferences(application), sharedPreferences);
            copyPreferences(application.getSharedPreferences("pref", Context.MODE_PRIVATE), sharedPreferences);
        }
    }

    /**
     * Copies each entry by its runtime type, and values of any other type are skipped. commit is
     * synchronous, so the migrated values are written when register returns.
     */
    private static void copyPreferences(SharedPreferences source, SharedPreferences dest) {
        SharedPreferences.Editor editor = dest.edit();
        for (Map.Entry<String, ?> entry : source.getAll().entrySet()) {
            if (entry.getValue() instanceof Float) {
                editor.putFloat(entry.getKey(), (Float)entry.getValue());
            } else if (entry.getValue() instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean)entry.getValue());
            } else if (entry.getValue() instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer)entry.getValue());
            } else if (entry.getValue() instanceof Long) {
                editor.putLong(entry.getKey(), (Long)entry.getValue());
            } else if (entry.getValue() instanceof String) {
                editor.putString(entry.getKey(), (String)entry.getValue());
            } else if (entry.getValue() instanceof Set) {
                editor.putStringSet(entry.getKey(), (Set<String>)entry.getValue());
            }
        }
        editor.commit();
    }

    // get preferences
    public static SharedPreferences getDefaultPreferences() {
        return getSharedPreferences(GlobalContext.context());
    }

    /**
     * Always the same named file in private mode, whichever context is passed.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(getDefaultName(), Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return getDefaultPreferences().contains(key);
    }

    public static boolean contains(Context context, String key) {
        return getSharedPreferences(context).contains(key);
    }

    public static Map<String, ?> getAll() {
        return getSharedPreferences(GlobalContext.context()).getAll();
    }

    // get value with key
    public static String getString(String key) {
        return getString(key, "");
    }

    /**
     * A value stored under the key with another type makes SharedPreferences throw
     * ClassCastException. It is caught here and becomes defaultValue, and every typed getter below
     * does the same.
     */
    public static String getString(String key, String defaultValue) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(GlobalContext.context());
            return sharedPreferences.getString(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /**
     * Defaults to a new empty set on each call.
     */
    public static Set<String> getStringSet(String key) {
        return getStringSet(key, new HashSet<String>());
    }

    public static Set<String> getStringSet(String key, Set<String> defaultValue) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(GlobalContext.context());
            return sharedPreferences.getStringSet(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defaultValue) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(GlobalContext.context());
            return sharedPreferences.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public static long getLong(String key) {
        return getLong(key, 0L);
    }

    public static long getLong(String key, long defaultValue) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(GlobalContext.context());
            return sharedPreferences.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public static float getFloat(String key) {
        return getFloat(key, 0.0f);
    }

    public static float getFloat(String key, float defaultValue) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(GlobalContext.context());
            return sharedPreferences.getFloat(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(GlobalContext.context());
            return sharedPreferences.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /**
     * Reads the stored long through Time.valueOf, using 0 when the key is absent.
     */
    public static Time getTime(String key) {
        return getTime(key, 0L);
    }

    public static Time getTime(String key, long defaultValue) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(GlobalContext.context());
            return Time.valueOf(sharedPreferences.getLong(key, defaultValue));
        } catch (ClassCastException e) {
            // Unlike the other getters, a type mismatch yields Time.zero() rather than the given
            // default.
            return Time.zero();
        }
    }

    public static void editPreferences(Editable editable) {
        editPreferences(getDefaultPreferences(), editable);
    }

    /**
     * Null preferences do nothing, and a null editable opens an editor but commits nothing. The
     * commit is synchronous, so values are written when this returns.
     */
    public static void editPreferences(SharedPreferences sharedPreferences, Editable editable) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editable != null) {
                editable.edit(editor);

                editor.commit();
            }
        }
    }

    /**
     * Logs every key and value at info level.
     */
    private static void printPreferencesValue(SharedPreferences sharedPreferences) {
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            Log.i(TAG, "[ " + entry.getKey() + " ] value : " + entry.getValue());
        }
    }

    /**
     * Name of the single file every method here reads and writes. Changing it leaves stored values
     * in the old file, and register then migrates into the new, empty one.
     */
    private static String getDefaultName() {
        return "PrivoDexPrefs";
    }
}
