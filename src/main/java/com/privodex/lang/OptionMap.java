/*
 * An ObjectMap with Object values that adds static factories, a clone that keeps the OptionMap
 * type, and lookup of nested option maps.
 */
package com.privodex.lang;

public class OptionMap extends ObjectMap<Object> {

    public static OptionMap getMap(Object... objects) {
        return new OptionMap(objects);
    }

    public static OptionMap getMap() {
        return new OptionMap();
    }

    public OptionMap() {
        super();
    }

    public OptionMap(OptionMap option) {
        super();
        // A null source gives an empty map.
        if (option != null) {
            putAll(option);
        }
    }

    public OptionMap(Object... objects) {
        super();
        for (int i=0; i<Math.floor(objects.length/2); i++) {
            if (objects[2*i] instanceof String) {
                put((String) objects[2*i], objects[2*i+1]);
            }
        }
    }

    public OptionMap clone() {
        return new OptionMap(this);
    }

    /**
     * A missing key or a non-OptionMap value yields a new empty map that is not stored, so writes
     * to it are lost.
     */
    public OptionMap getOptionMap(String key) {
        if (containsKey(key)) {
            Object object = get(key);
            if (object instanceof OptionMap) {
                return (OptionMap) object;
            }
        }
        return getMap();
    }

}
