/*
 * A string-keyed, insertion-ordered map whose lookups also try the key with dashes and underscores
 * swapped, plus typed getters that convert stored values. containsKey and get apply that fallback,
 * and every typed getter goes through both, so a value stored under "max_count" is also found by
 * "max-count". containsKeyDirect and getDirect skip the fallback. Typed getters return the
 * caller's default when the key is absent or the value's type cannot be converted, but the numeric
 * getters let a badly formed string throw from the library parser.
 */
package com.privodex.lang;

import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ObjectMap<T> extends LinkedHashMap<String, T> implements Cloneable {

    public ObjectMap() {
        super();
    }

    /**
     * Reads the arguments as key, value pairs. A pair whose key is not a String is skipped. With
     * an odd count the last element is dropped, because objects.length/2 is integer division: 5
     * arguments give 2 pairs.
     */
    public ObjectMap(T... objects) {
        super();
        for (int i=0; i<Math.floor(objects.length/2); i++) {
            if (objects[2*i] instanceof String) {
                put((String) objects[2*i], objects[2*i+1]);
            }
        }
    }

    public ObjectMap(ObjectMap objectMapPackage) {
        super();
        initMap(objectMapPackage, false);
    }

    protected ObjectMap(ObjectMap objectMapPackage, boolean isClone) {
        super();
        initMap(objectMapPackage, isClone);
    }

    protected void initMap(ObjectMap objectMapPackage, boolean isClone) {
        if (isClone) {
            putAll(objectMapPackage);
        } else {
            putAll(objectMapPackage);
        }
    }

    /**
     * Returns a plain ObjectMap with the same entries; OptionMap overrides this to keep its own
     * type.
     */
    public Object clone() {
        return new ObjectMap<T>(this, true);
    }

    /**
     * Clearing first means keys missing from the argument do not survive the replacement.
     */
    public void set(ObjectMap objectMapPackage) {
        clear();
        putAll(objectMapPackage);
    }

    private boolean containsDashUnderline(String key) {
        return (key.contains("_") || key.contains("-"));
    }

    /**
     * Swaps one separator for the other, and a dash takes priority: "a-b" becomes "a_b" and "a_b"
     * becomes "a-b", but "a-b_c" becomes "a_b_c", so a key that mixes both is only matched in that
     * one form.
     */
    private String getDashUnderline(String key) {
        String convertedKey = key;
        if (key.contains("-")) {
            convertedKey = key.replace("-", "_");
        } else if (key.contains("_")) {
            convertedKey = key.replace("_", "-");
        }
        return convertedKey;
    }

    @Override
    public boolean containsKey(Object key) {
        // The exact key is tried first and the swapped spelling only on a miss, so when both "a-b"
        // and "a_b" are present the exact one wins.
        boolean contains = super.containsKey(key);

        if (!contains && key instanceof String) {
            String keyString = (String) key;

            if (containsDashUnderline(keyString)) {
                keyString = getDashUnderline(keyString);
                contains = super.containsKey(keyString);
            }
        }

        return contains;
    }

    public T putNonnull(String key, T value) {
        if (value != null) {
            return put(key, value);
        }
        return null;
    }

    @Override
    public T get(Object key) {
        T value = super.get(key);

        // The fallback also runs when the exact key maps to null, so a null stored under "a-b"
        // lets a value under "a_b" show through.
        if (value == null && key instanceof String) {
            String keyString = (String) key;
            if (containsDashUnderline(keyString)) {
                keyString = getDashUnderline(keyString);
                value = super.get(keyString);
            }
        }

        return value;
    }

    public boolean containsKeyDirect(Object key) {
        return super.containsKey(key);
    }

    public T getDirect(Object key) {
        return super.get(key);
    }

    /**
     * A missing key or a non-List value yields a fresh ArrayList that is not stored, so adding to
     * it leaves the map unchanged.
     */
    public List getList(String key) {
        if (containsKey(key) && get(key) instanceof List) {
            return (List) get(key);
        }
        return new ArrayList();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    /**
     * A present key holding null still gives the default; any non-String value is turned into text
     * by its toString.
     */
    public String getString(String key, String defaultValue) {
        if (containsKey(key)) {
            T value = get(key);
            if (value != null) {
                return (value instanceof String)? (String) value : value.toString();
            }
        }
        return defaultValue;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * An Integer is returned as is, and other Number types are truncated by intValue (2.9 gives
     * 2). A String goes through Integer.parseInt, so "12" gives 12 but "1.5" throws
     * NumberFormatException. Any other type gives the default.
     */
    public int getInt(String key, int defaultValue) {
        if (containsKey(key)) {
            T value = get(key);
            if (value instanceof Integer) {
                return (int) value;
            } else if (value instanceof Number) {
                return ((Number) value).intValue();
            } else if (value instanceof String) {
                return Integer.parseInt((String) value);
            }
        }
        return defaultValue;
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public long getLong(String key, int defaultValue) {
        if (containsKey(key)) {
            T value = get(key);
            if (value instanceof Long) {
                return (long) value;
            } else if (value instanceof Number) {
                return ((Number) value).longValue();
            } else if (value instanceof String) {
                return Long.parseLong((String) value);
            }
        }
        return defaultValue;
    }

    public double getDouble(String key) {
        return getDouble(key, 0);
    }

    /**
     * Same order as getInt; Double.parseDouble also accepts forms such as "1e3".
     */
    public double getDouble(String key, double defaultValue) {
        if (containsKey(key)) {
            T value = get(key);
            if (value instanceof Double) {
                return (double) value;
            } else if (value instanceof Number) {
                return ((Number) value).doubleValue();
            } else if (value instanceof String) {
                return Double.parseDouble((String) value);
            }
        }
        return defaultValue;
    }

    public float getFloat(String key) {
        return getFloat(key, 0);
    }

    public float getFloat(String key, float defaultValue) {
        if (containsKey(key)) {
            T value = get(key);
            if (value instanceof Float) {
                return (float) value;
            } else if (value instanceof Number) {
                return ((Number) value).floatValue();
            } else if (value instanceof String) {
                return Float.parseFloat((String) value);
            }
        }
        return defaultValue;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * String matching ignores case: "0" and "false" give false, "1" and "true" give true. Any
     * other string gives false through Boolean.parseBoolean rather than the default. Types other
     * than Boolean and String give the default.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        if (containsKey(key)) {
            T value = get(key);
            if (value instanceof Boolean) {
                return (boolean) value;
            } else if (value instanceof String) {
                String strValue = (String) value;
                if (strValue.equalsIgnoreCase("0")) {
                    return false;
                } else if (strValue.equalsIgnoreCase("1")) {
                    return true;
                } else if (strValue.equalsIgnoreCase("false")) {
                    return false;
                } else if (strValue.equalsIgnoreCase("true")) {
                    return true;
                } else {
                    return Boolean.parseBoolean((String) value);
                }
            }
        }
        return defaultValue;
    }

    /**
     * A Long is converted with Time.valueOf and a Time is returned as is; any other type, an
     * Integer included, gives null.
     */
    public Time getTime(String key) {
        if (containsKey(key)) {
            T value = get(key);
            if (value instanceof Long) {
                return Time.valueOf((long) value);
            }
            if (value instanceof Time) {
                return (Time) value;
            }
        }
        return null;
    }

    public TimeRange getTimeRange(String key) {
        if (containsKey(key)) {
            T value = get(key);
            if (value instanceof TimeRange) {
                return (TimeRange) value;
            }
        }
        return null;
    }

    public Runnable getRunnable(String key) {
        return getRunnable(key, null);
    }

    public Runnable getRunnable(String key, Runnable defaultValue) {
        if (containsKey(key)) {
            T value = get(key);
            if (value instanceof Runnable) {
                return (Runnable) value;
            }
        }
        return defaultValue;
    }

    /**
     * Passes the toString text to Log.a in 2048-character pieces between banner lines. For
     * example, 5000 characters give the pieces 0–2048, 2048–4096 and 4096–5000, the last one
     * shortened by clamping cutline.
     */
    public void printLongLog() {
        String log = toString();
        int maxLine = 2048;
        int sublen = log.length();
        Log.a("====== PRINT LONG LOG FOR OPTION MAP ======");
        Log.a(" ");
        if (sublen > maxLine) {
            int nowline = 0;
            while (nowline < sublen) {
                int cutline = nowline + maxLine;
                if (cutline > sublen) {
                    cutline = sublen;
                }
                String cutlog = log.substring(nowline, cutline);
                Log.a(cutlog);
                nowline += maxLine;
            }
        } else {
            Log.a(log);
        }
        Log.a(" ");
        Log.a("===========================================");
    }

}
