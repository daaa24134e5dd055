/*
 * A String-valued ObjectMap built from alternating keys and values; clone and the no-argument
 * getMap return an OptionMap instead.
 */
package com.privodex.lang;

public class StringMap extends ObjectMap<String> {

    public static StringMap getMap(String ... keyValues) {
        return new StringMap(keyValues);
    }

    public static OptionMap getMap() {
        return new OptionMap();
    }

    public StringMap() {}
    public StringMap(StringMap map) { if (map != null) putAll(map); }
    public StringMap(String ... keyValues) {
        // A trailing unpaired value is ignored, e.g. ("a","1","b") stores only a=1.
        for (int i=0; i<Math.floor(keyValues.length / 2); i++) {
            put(keyValues[i * 2], keyValues[i * 2 + 1]);
        }
    }

    @Override
    public OptionMap clone() {
        return new OptionMap(this);
    }
}
