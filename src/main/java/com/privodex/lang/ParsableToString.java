package com.privodex.lang;

/**
 * Writes an object as a string that its initParsable(String) reads back.
 */
public interface ParsableToString {

    public String toParsableString();
}
