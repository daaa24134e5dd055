/*
 * Wraps a LetterText in a TextAddon by storing it under the "letter_text" key of an option map and
 * then applying a time range, layer tag and layer priority. The shorter overloads each fill in one
 * default and delegate to the next longer one: priority 0, TimeRange.zero(), layer tag 0 and,
 * finally, no map.
 */
package com.privodex.function.letter;

import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.TimeRange;

public class LetterTextAddonCreator {

    public static TextAddon createTextAddon(LetterText text, TimeRange timeRange, int layerTag, int layerPriority, OptionMap optionMap) {
        OptionMap refOptionMap = null;
        // A map the caller passes in is changed in place, so it now holds the text under
        // "letter_text" and replaces any earlier entry under that key.
        if (optionMap != null) {
            refOptionMap = optionMap;
            refOptionMap.put("letter_text", text);
        } else {
            // With no map given, a new one is made holding only the text.
            refOptionMap = OptionMap.getMap("letter_text", text);
        }

        TextAddon textAddon = new TextAddon(refOptionMap);

        textAddon.setTimeRange(timeRange);
        textAddon.setLayerTag(layerTag);
        textAddon.setLayerPriority(layerPriority);

        return textAddon;
    }

    public static TextAddon createTextAddon(LetterText text, TimeRange timeRange, int layerTag, OptionMap optionMap) {
        return createTextAddon(text, timeRange, layerTag, 0, optionMap);
    }

    public static TextAddon createTextAddon(LetterText text, int layerTag, OptionMap optionMap) {
        return createTextAddon(text, TimeRange.zero(), layerTag, optionMap);
    }

    public static TextAddon createTextAddon(LetterText text, OptionMap optionMap) {
        return createTextAddon(text, 0, optionMap);
    }

    public static TextAddon createTextAddon(LetterText text) {
        return createTextAddon(text, null);
    }

}
