package com.privodex.function.letter;

import com.privodex.lang.OptionMap;

/**
 * What every part of a letter text (the text, its value, fill, shadow, outline, label and
 * animation) shares: it takes edits as an option map.
 */
public class LetterTextOption {

    public interface Interface {
        /**
         * Applies the options this part knows and returns the flags of what changed.
         */
        int editOptionMap(OptionMap optionMap);
    }
}
