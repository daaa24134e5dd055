package com.privodex.lang;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * OptionMap handed to ParsableInitMap.initParsable. getMap turns an OptionMap, with the maps
 * nested in it (also inside lists), into ParsableMaps, so a nested value can be told apart as
 * "is ParsableMap" and parsed by its own type.
 */
public class ParsableMap extends OptionMap {

    /**
     * A ParsableMap comes back as it is; a null map gives an empty one.
     */
    public static ParsableMap getMap(OptionMap optionMap) {
        if (optionMap instanceof ParsableMap) {
            return (ParsableMap) optionMap;
        }
        return new ParsableMap(optionMap);
    }

    public ParsableMap() {
        super();
    }

    public ParsableMap(OptionMap optionMap) {
        super();
        if (optionMap != null) {
            for (Map.Entry<String, Object> entry : optionMap.entrySet()) {
                put(entry.getKey(), parsableValue(entry.getValue()));
            }
        }
    }

    private static Object parsableValue(Object value) {
        if (value instanceof OptionMap) {
            return getMap((OptionMap) value);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(parsableValue(item));
            }
            return list;
        }
        return value;
    }

    @Override
    public ParsableMap clone() {
        return new ParsableMap(this);
    }
}
