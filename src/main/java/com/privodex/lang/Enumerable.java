package com.privodex.lang;

/**
 * Visits each object of a collection in turn (PresetGroup.enumerateItem, PresetData.enumerateAllItem).
 */
public interface Enumerable<T> {

    public void enumerateObject(T object);
}
