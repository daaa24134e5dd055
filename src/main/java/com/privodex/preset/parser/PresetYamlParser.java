/*
 * Loads a YAML input stream with SnakeYAML and replays the resulting maps and lists as preset
 * callbacks. The root is kept only when the document's top level is a mapping. The walk matches
 * the JSON parser, with scalar members becoming attributes and nested maps becoming elements,
 * except that list values get no ":list" wrapper element. Failures during construction are printed
 * and leave the root null.
 */
package com.privodex.preset.parser;

import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetData;
import com.privodex.preset.PresetParser;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * YAML Preset 데이터 사용시 이를 파싱하기 위한 Parser.
 */
public class PresetYamlParser<T extends PresetData> extends PresetParser<T> {

    Map<String, Object> mRootObject;

    public PresetYamlParser(OptionMap params) {
        super(params);

        try {
            if (params.containsKey("input_stream")) {
                init((InputStream) params.get("input_stream"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init(InputStream inputStream) {
        // When init is called directly, loading errors propagate to the caller; only the
        // constructor catches them.
        Object map = new Yaml().load(inputStream);

        // A top-level sequence or scalar leaves the root null.
        if (map instanceof Map) {
            mRootObject = (Map<String, Object>) map;
        }
    }

    @Override
    protected Object defaultTargetObject() {
        return mRootObject;
    }

    @Override
    protected void parseChild(String name, Object parent) {
        enumerateChildElement(name, parent);
    }

    @Override
    protected void enumerateChildValue(String name, Object value) {

    }

    @Override
    protected void enumerateChildAttributes(String name, Object value) {
        if (value != null) {
            attachChildAttributes(name, (OptionMap) value);
        }
    }

    /**
     * Depth of maps being walked. The outermost map is neither attached nor detached, and its
     * scalar members are discarded.
     */
    int mEnumeratingCount;

    @Override
    protected void enumerateChildElement(String name, Object value) {

        if (value instanceof List) {
            List array = (List) value;
            for (Object object : array) {
                parseChild(name, object);
            }

        } else if (value instanceof Map) {

            if (mEnumeratingCount > 0)
                attachChildElement(name);

            mEnumeratingCount++;

            final Map<String, Object> subMap = (Map<String, Object>) value;
            final OptionMap childAttributes = new OptionMap();

            for (String key : subMap.keySet()) {
                Object subObject = subMap.get(key);

                if (subObject instanceof Map || subObject instanceof List) {
                    // Lists are not wrapped, so each map in a list under "items" becomes its own
                    // "items" element directly.
                    parseChild(key, subMap.get(key));

                } else {
                    childAttributes.put(key, subObject);
                }
            }

            mEnumeratingCount--;

            // Attributes are sent after the children, just before the element closes.
            if (mEnumeratingCount > 0) {
                enumerateChildAttributes(name, childAttributes);
                detachChildElement(name);
            }

        } else {
            Log.logInfo("ENUMERATE CHILD VALUE");
            enumerateChildValue(name, value);
        }
    }
}
