package com.privodex.lang;

/**
 * Fills an object from the values of a ParsableMap.
 */
public interface ParsableInitMap {

    public void initParsable(ParsableMap parsableMap);
}
