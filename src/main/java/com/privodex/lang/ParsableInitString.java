package com.privodex.lang;

/**
 * Fills an object from the string its toParsableString wrote.
 */
public interface ParsableInitString {

    public void initParsable(String parsableString);
}
