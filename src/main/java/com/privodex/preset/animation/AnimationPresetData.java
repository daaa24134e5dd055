/*
 * Holds the animation preset groups that the store keeps under KEY and offers lookups by group and
 * item key, by index, or by name. data() hands out one shared instance once the store holds one,
 * and the name lookup walks every item until it finds a match. noneItem() and noneValue() build a
 * placeholder "None" item and a value wrapping it, for callers that need one.
 */
package com.privodex.preset.animation;

import com.privodex.lang.Enumerable;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetData;
import com.privodex.preset.PresetItem;
import com.privodex.preset.PresetStore;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class AnimationPresetData extends PresetData<AnimationPresetGroup> {
    
    public static final String KEY = "AnimationPresetData";

    /**
     * Filled by data() only once the store returns an AnimationPresetData; a missing or
     * other-typed entry leaves it null.
     */
    private static AnimationPresetData sharedData;
    private static AnimationPresetItem staticNoneItem;

    /**
     * Fetched from the store and cached once it has been stored; until then an empty instance is
     * returned and the store is consulted again on the next call.
     */
    public static AnimationPresetData data() {
        if (sharedData == null) {
            Object storedData = PresetStore.store().getData(KEY);
            if (!(storedData instanceof AnimationPresetData)) {
                return new AnimationPresetData();
            }
            sharedData = (AnimationPresetData) storedData;
        }

        return sharedData;
    }

    public static AnimationPresetItem noneItem() {
        if (staticNoneItem == null) {
            // The "none" type maps to Type.NONE, and "None" resolves to a base scale of 1.0 in
            // AnimationPresetItem.
            OptionMap attributes = new OptionMap();

            attributes.put("name", "None");
            attributes.put("type", "none");

            return new AnimationPresetItem(attributes);
        } else {
            return staticNoneItem;
        }
    }

    public static AnimationPresetValue noneValue() {
        // Wraps the placeholder item with the default duration, Time.max().
        return AnimationPresetValue.value(noneItem());
    }

    public AnimationPresetItem getItem(String groupKey, String itemKey) {
        AnimationPresetGroup group = mGroupMap.get(groupKey);
        // Returns null when the group key is unknown; otherwise the group resolves the item key.
        return group == null ? null : group.getItem(itemKey);
    }

    @Override
    public AnimationPresetItem getItem(int groupIndex, int itemIndex) {
        PresetItem item = super.getItem(groupIndex, itemIndex);

        // Narrows the inherited result; a null or non-animation item yields null rather than a
        // cast failure.
        if (!(item instanceof AnimationPresetItem)) {
            return null;
        }

        return (AnimationPresetItem) item;
    }

    @Override
    public AnimationPresetItem getItem(int itemIndex) {
        PresetItem item = super.getItem(itemIndex);

        if (!(item instanceof AnimationPresetItem)) {
            return null;
        }

        return (AnimationPresetItem) item;
    }

    /**
     * Finds the item whose name matches the given key, ignoring case.
     */
    public AnimationPresetItem getItem(final String itemKey) {

        // The anonymous callback can only use effectively final locals, so the match and the stop
        // signal are held in these holders.
        final AtomicReference<AnimationPresetItem> refItem =  new AtomicReference<>();
        final AtomicBoolean refStop = new AtomicBoolean();

        enumerateAllItem(new Enumerable<AnimationPresetItem>() {
            @Override
            public void enumerateObject(AnimationPresetItem compareItem) {
                // The comparison ignores case, so "zoom in" finds "Zoom In"; with no match,
                // refItem stays empty and null is returned.
                if (compareItem.getName().equalsIgnoreCase(itemKey)) {
                    refItem.set(compareItem);
                    refStop.set(true);
                }
            }
        }, refStop);

        return refItem.get();
    }

}
