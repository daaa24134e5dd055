/*
 * Typed access to parsed transition presets. data() fetches the instance from the shared
 * PresetStore under KEY and caches it in a static field; while the store returns null, each call
 * tries again. The index-based getItem overrides narrow the base result, returning null when the
 * item is missing or not a TransitionPresetItem.
 */
package com.privodex.preset.transition;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetItem;
import com.privodex.preset.PresetStore;

public class TransitionPresetData extends PresetData<TransitionPresetGroup> {

    public static final String KEY = "TransitionPresetData";

    private static TransitionPresetData sharedData;

    public final static TransitionPresetData data() {
        if (sharedData == null) {
            // Cached only once the store returns a non-null value.
            sharedData = (TransitionPresetData) PresetStore.store().getData(KEY);
        }
        return sharedData;
    }

    public TransitionPresetItem getItem(String groupName, final String itemName) {
        // Null when no group has that name, in which case null is returned.
        TransitionPresetGroup transitionGroup = mGroupMap.get(groupName);
        if (transitionGroup != null) {
            return transitionGroup.getItem(itemName);
        }
        return null;
    }

    @Override
    public TransitionPresetItem getItem(int groupIndex, int itemIndex) {
        PresetItem item = super.getItem(groupIndex, itemIndex);

        if (item instanceof TransitionPresetItem) {
            return (TransitionPresetItem) item;
        } else {
            return null;
        }
    }

    @Override
    public TransitionPresetItem getItem(int itemIndex) {
        PresetItem item = super.getItem(itemIndex);

        if (item instanceof TransitionPresetItem) {
            return (TransitionPresetItem) item;
        } else {
            return null;
        }
    }

}
