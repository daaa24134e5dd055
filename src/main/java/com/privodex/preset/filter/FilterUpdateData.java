/*
 * Holds the parsed filter-update groups and looks items up by group name, by flat index, or by
 * group and item index. data() fetches the shared instance from PresetStore under KEY on its first
 * call and caches it. The typed getItem overrides narrow the base results to FilterUpdateItem and
 * return null for anything else.
 */
package com.privodex.preset.filter;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetItem;
import com.privodex.preset.PresetStore;

public class FilterUpdateData extends PresetData<FilterUpdateGroup> {

    public static final String KEY = "FilterUpdateData";

    private static FilterUpdateData sharedData;
    public static final FilterUpdateData data() {
        if (sharedData == null) {
            sharedData = (FilterUpdateData) PresetStore.store().getData(KEY);
        }

        return sharedData;
    }

    /**
     * Returns the first group whose back index is at or after itemIndex: with back indices 4 and
     * 9, item 7 gives 1, and item 12 also gives the last group, 1. With no groups the result is
     * -1.
     */
    public int getGroupIndex(int itemIndex) {
        for (int i = 0; i < mGroups.size(); i++) {
            if (itemIndex <= mGroups.get(i).getItemBackIndex()) return i;
        }
        return mGroups.size() - 1;
    }

    /**
     * FilterUpdateParser adds groups under their version string, so for parsed data groupName is a
     * version; an unknown one gives null.
     */
    public FilterUpdateItem getItem(String groupName, String itemName) {
        FilterUpdateGroup group = mGroupMap.get(groupName);

        if (group != null) {
            return group.getItem(itemName);
        } else {
            return null;
        }

    }

    @Override
    public FilterUpdateItem getItem(int index) {
        PresetItem item = super.getItem(index);

        if (item instanceof FilterUpdateItem) {
            return (FilterUpdateItem) item;
        }
        return null;
    }

    @Override
    public FilterUpdateItem getItem(int groupIndex, int itemIndex) {
        PresetItem item = super.getItem(groupIndex, itemIndex);

        if (item instanceof FilterUpdateItem) {
            return (FilterUpdateItem) item;
        }
        return null;
    }

}
