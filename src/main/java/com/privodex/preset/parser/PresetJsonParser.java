/*
 * Turns a JSON input stream into preset callbacks. The constructor reads the "input_stream" option
 * and decodes the bytes as UTF-8. org.json parses the text, and the result is converted into
 * nested HashMap/ArrayList values that serve as the default parse target. The inherited parser
 * walks that tree through parseChild and enumerateChildElement. Scalar members of a map become
 * that element's attributes, map and list members become child elements, and list values are
 * wrapped in an extra "key:list" element. Read or parse failures are printed and leave the root
 * null.
 */
package com.privodex.preset.parser;

import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetData;
import com.privodex.preset.PresetParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON Preset 데이터 사용시 이를 파싱하기 위한 Parser.
 */
public class PresetJsonParser<T extends PresetData> extends PresetParser<T> {

    /**
     * Added to a key to name the wrapper element opened around a list value; an array under
     * "items" is wrapped in an "items:list" element.
     */
    public static final String LIST_SUFFIX = ":list";

    /**
     * Converted document made of maps, lists and scalars; null when no stream was given or reading
     * or parsing failed.
     */
    Map<String, Object> mRootObject;

    public PresetJsonParser(OptionMap params) {
        super(params);

        // A non-InputStream under "input_stream" throws ClassCastException, which is caught here
        // and printed, leaving the root null.
        try {
            if (params.containsKey("input_stream")) {
                InputStream jsonInputStream = (InputStream) params.get("input_stream");
                init(jsonInputStream);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void init(InputStream jsonInputStream) {
        String jsonString = getJsonString(jsonInputStream);
        if (jsonString != null) {
            try {
                mRootObject = parseJsonString(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Object defaultTargetObject() {
        // The target is the converted map rather than the JSONObject, so traversal only ever sees
        // Map, List and scalar values.
        return mRootObject;
    }

    protected Map<String, Object> parseJsonString(String jsonString) throws JSONException {
        // JSON 문자열로 JSON 객체 생성
        JSONObject jsonObject = new JSONObject(jsonString);
        return parseJsonObject(jsonObject);
    }

    protected Map<String, Object> parseJsonObject(JSONObject jsonObject) {
        try {
            return jsonToMap(jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the stream's bytes decoded as UTF-8, or null on an I/O error. The stream is read
     * to its end.
     */
    protected String getJsonString(InputStream jsonInputStream) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = jsonInputStream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            jsonInputStream.close();
            return new String(output.toByteArray(), "UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

	public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
	    Map<String, Object> retMap = new HashMap<String, Object>();
	
	    if(json != JSONObject.NULL) {
	        retMap = toMap(json);
	    }
	    return retMap;
	}
	
	/**
	 * Recurses so that arrays become ArrayList and objects become HashMap; other values are kept
	 * as org.json returns them, so a JSON null member stays JSONObject.NULL. Member order is not
	 * preserved.
	 */
	public static Map<String, Object> toMap(JSONObject object) throws JSONException {
	    Map<String, Object> map = new HashMap<String, Object>();
	
	    Iterator<String> keysItr = object.keys();
	    while(keysItr.hasNext()) {
	        String key = keysItr.next();
	        Object value = object.get(key);
	
	        if(value instanceof JSONArray) {
	            value = toList((JSONArray) value);
	        }
	        else if(value instanceof JSONObject) {
	            value = toMap((JSONObject) value);
	        }
	        map.put(key, value);
	   }
	   return map;
	}
	
	/**
	 * Null entries become "" so positions are kept; [1,null,{"a":2}] becomes [1, "", {a=2}].
	 */
	public static List<Object> toList(JSONArray array) throws JSONException {
	    List<Object> list = new ArrayList<Object>();
	    for(int i = 0; i < array.length(); i++) {
	        Object value;
	        
	        if (array.isNull(i)) {
		        value = "";
	        } else {
		        value = array.get(i);
		        if(value instanceof JSONArray) {
		            value = toList((JSONArray) value);
		        }
		        else if(value instanceof JSONObject) {
		            value = toMap((JSONObject) value);
		        }
	        }
	        list.add(value);
	   }
	   return list;
	}

    @Override
    protected void parseChild(String name, Object parent) {
        enumerateChildElement(name, parent);
    }

    /**
     * Number of maps currently being walked. The outermost map enters at 0, so it is never
     * attached or detached as an element, and the scalar members collected for it are discarded.
     */
    int mEnumeratingCount;

    @Override
    protected void enumerateChildElement(String name, Object value) {

        // Each item is parsed under the list's own name, so nested arrays flatten into repeated
        // siblings with that name.
        if (value instanceof List) {
            List array = (List) value;
            for (Object object : array) {
                parseChild(name, object);
            }

        } else if (value instanceof Map) {

            // Trace for root {"g":[{"n":"a"}]}: the root is not attached and count becomes 1. "g"
            // is a list, so "g:list" is attached. The item map attaches "g" and count becomes 2.
            // "n" is collected as an attribute; count drops to 1, so attributes {n=a} are sent and
            // "g" is detached. Then "g:list" is detached.
            if (mEnumeratingCount > 0)
                attachChildElement(name);

            mEnumeratingCount++;

            final Map<String, Object> subMap = (Map<String, Object>) value;
            final OptionMap childAttributes = new OptionMap();

            for (String key : subMap.keySet()) {
                Object subObject = subMap.get(key);

                if (subObject instanceof Map || subObject instanceof List) {

                    String childElementName = key + LIST_SUFFIX;
                    final boolean isArray = subObject instanceof List;

                    // Only lists get a wrapper element; a nested map opens its own element in the
                    // recursive call.
                    if (isArray)
                        attachChildElement(childElementName);

                    parseChild(key, subMap.get(key));

                    if (isArray)
                        detachChildElement(childElementName);

                } else {
                    childAttributes.put(key, subObject);
                }
            }

            mEnumeratingCount--;

            // Attributes are delivered only after all children were walked, just before the
            // element closes.
            if (mEnumeratingCount > 0) {
                enumerateChildAttributes(name, childAttributes);
                detachChildElement(name);
            }

        } else {
            // Scalars arriving here, such as plain list items, go to enumerateChildValue, which
            // ignores them in this class.
            Log.logInfo("ENUMERATE CHILD VALUE");
            enumerateChildValue(name, value);
        }
    }

    @Override
    protected void enumerateChildValue(String name, Object value) {

    }

    @Override
    protected void enumerateChildAttributes(String name, Object value) {
        // The value must be an OptionMap; any other type throws ClassCastException.
        if (value != null) {
            attachChildAttributes(name, (OptionMap) value);
        }
    }

    public Map<String, Object> getRootObject() {
        return mRootObject;
    }

}
