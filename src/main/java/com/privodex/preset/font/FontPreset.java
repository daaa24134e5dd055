/*
 * Font source kinds, each with a string key used when groups are registered and when options are
 * parsed.
 */
package com.privodex.preset.font;

public class FontPreset {

    public enum Type {
        SYSTEM("system"),
        ASSET("asset"),
        DOWNLOAD("download"),
        COMBINE("combine");

        String mKey;

        Type(String key) {
            mKey = key;
        }

        public String toKey() {
            return mKey;
        }

        public static Type from(String key) {
            for (Type type : Type.values()) {
                if (type.toKey().equals(key)) {
                    return type;
                }
            }
            // A key that matches no constant, null included, falls back to SYSTEM.
            return SYSTEM;
        }
    }
}
