/*
 * Holds the letter text animation presets the store loaded, reached through data(), which asks
 * PresetStore once under KEY and keeps the result. Items are found by name across the groups or by
 * index through the superclass, narrowed to LetterTextAnimationPresetItem.
 */
package com.privodex.preset.letter;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;

public class LetterTextAnimationPresetData extends PresetData<LetterTextAnimationPresetGroup> {

    public static final String KEY = "LetterTextAnimationPresetData";

    private static LetterTextAnimationPresetData sharedData;

    /**
     * Fetched from PresetStore under KEY on first call and cached.
     */
    public static final LetterTextAnimationPresetData data() {
        // A null result from the store leaves the cache empty, so the next call asks the store
        // again.
        if (sharedData == null) {
            sharedData = (LetterTextAnimationPresetData) PresetStore.store().getData(KEY);
        }
        return sharedData;
    }

    public LetterTextAnimationPresetItem getItem(String name) {
        // Groups are searched in list order, so the first group holding the name wins; null when
        // none does.
        for (LetterTextAnimationPresetGroup group : mGroups) {
            LetterTextAnimationPresetItem item = group.getItem(name);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * The "none" animation, the default of a new text.
     */
    public LetterTextAnimationPresetItem getNone() {
        return getItem("none");
    }

    @Override
    public LetterTextAnimationPresetItem getItem(int itemIndex) {
        return (LetterTextAnimationPresetItem) super.getItem(itemIndex);
    }

    @Override
    public LetterTextAnimationPresetItem getItem(int groupIndex, int itemIndex) {
        return (LetterTextAnimationPresetItem) super.getItem(groupIndex, itemIndex);
    }
}
