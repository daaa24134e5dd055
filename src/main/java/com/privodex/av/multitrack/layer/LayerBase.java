/*
 * Holds a layer's identity strings, option map, numeric value list, a value snapshot and an
 * opacity, with accessors that copy lists and maps on the way in and out. init must run before the
 * option and value accessors are used, since the no-argument constructor leaves those fields null.
 */
package com.privodex.av.multitrack.layer;

import com.privodex.av.multitrack.ObjectBase;
import com.privodex.lang.OptionMap;

import java.util.ArrayList;
import java.util.List;

public class LayerBase extends ObjectBase {

    protected String mType;
    protected String mName;
    protected String mTag;
    protected OptionMap mOption;
    protected List mValues;
    protected List mCacheValues;

    protected double mOpacity;

    public LayerBase(String type, String name, String tag) {
        init(type, name, tag);
    }

    public LayerBase() {
    }

    /**
     * Allocates a fresh option map and value list on each call, discarding any held before; a null
     * tag becomes "".
     */
    public void init(String type, String name, String tag) {
        mType = type;
        mName = name;
        if (tag == null) {
            mTag = "";
        } else {
            mTag = tag;
        }
        mOption = new OptionMap();
        mValues = new ArrayList<>();
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public double getOpacity() {
        return mOpacity;
    }

    public void setOpacity(double opacity) {
        mOpacity = opacity;
    }

    public OptionMap getOptionMap() {
        // Returns a new map built from mOption, not the field itself.
        return new OptionMap(mOption);
    }

    public void setOptionMap(OptionMap option) {
        mOption = new OptionMap(option);
    }

    public List getValues() {
        // Returns a fresh list holding the same elements.
        return new ArrayList<>(mValues);
    }

    public void setValues(List values) {
        mValues = new ArrayList(values);
    }

    /**
     * Anything that is not a List is rejected with ClassCastException instead of being stored.
     */
    public void setValues(Object values) throws ClassCastException {

        if (values instanceof List) {
            mValues = new ArrayList((List) values);
        } else {
            throw new ClassCastException();
        }
    }

    public void cacheValues() {
        mCacheValues = new ArrayList(mValues);
    }

    public List getCacheValues() {
        // Returns null until cacheValues has run; the snapshot does not follow later setValues
        // calls.
        return mCacheValues;
    }

    public boolean containsOptionKey(String key) {
        return mOption.containsKey(key);
    }
}
