package com.privodex.preset;

import com.privodex.lang.OptionMap;

/**
 * Receives a PresetParser's events while it walks its input: an element opens, carries a value or
 * attributes, and closes. Every *Parser is its own adapter and builds its data here.
 */
public interface PresetAdapter<T extends PresetData> {

    void attachChildElement(T data, String name);

    void attachChildValue(T data, String name, String value);

    void attachChildAttributes(T data, String name, OptionMap attributes);

    void detachChildElement(T data, String name);
}
