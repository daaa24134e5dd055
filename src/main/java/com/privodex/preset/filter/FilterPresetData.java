/*
 * Holds the filter presets as groups (themes) of items, loaded from PresetStore and shared through
 * data(). Lookups work by name, by scanning groups in list order or through the group map, or by
 * index through the base class; index results are narrowed to FilterPresetItem. updateFilters
 * flags items as updating, matching them by the theme and item names that the parser read from XML
 * attributes.
 */
package com.privodex.preset.filter;

import com.privodex.GlobalFeature;
import com.privodex.preset.PresetData;
import com.privodex.preset.PresetItem;
import com.privodex.preset.PresetStore;

import java.util.List;
import java.util.Map;

public class FilterPresetData extends PresetData<FilterPresetGroup> {

    /**
     * Store key under which PresetStore keeps this data; data() reads it on each call until an
     * instance is cached.
     */
    public final static String KEY = "FilterPresetData";

    private static FilterPresetData sharedData;

    /**
     * Fetched from PresetStore under KEY on first call and cached; while the store holds none (it
     * returns EMPTY), this returns null and the next call asks again.
     */
    public static final FilterPresetData data() {

        if (sharedData == null && PresetStore.store().getData(KEY) != PresetData.EMPTY) {
            sharedData = (FilterPresetData) PresetStore.store().getData(KEY);
        }

        return sharedData;
    }

    /**
     * Returns the first group whose back index is at or past itemIndex, so groups are expected in
     * rising back-index order. With back indices 4 and 9, item 7 gives group 1, and item 12 also
     * falls to the last group, 1. With no groups the result is -1.
     */
    @Override
    public int getGroupIndex(int itemIndex) {
        for (int i = 0; i < mGroups.size(); i++) {
            if (itemIndex <= mGroups.get(i).getItemBackIndex()) {
                return i;
            }
        }
        return mGroups.size() - 1;
    }

    /**
     * Groups are scanned in list order and null entries are skipped, so an item name that appears
     * in several themes resolves to the earliest theme.
     */
    public FilterPresetItem getItem(String itemName) {
        for (FilterPresetGroup group : mGroups) {
            if (group != null) {
                FilterPresetItem item = group.getItem(itemName);
                if (item != null) {
                    return item;
                }
            }
        }

        return null;
    }

    public FilterPresetItem getItem(String groupName, String itemName) {
        FilterPresetGroup group = mGroupMap.get(groupName);
        if (group != null) {
            return group.getItem(itemName);
        }

        return null;
    }

    /**
     * Anything the base class returns that is not a FilterPresetItem, including null, comes back
     * as null.
     */
    @Override
    public FilterPresetItem getItem(int groupIndex, int itemIndex) {
        PresetItem item = super.getItem(groupIndex, itemIndex);
        return item instanceof FilterPresetItem ? (FilterPresetItem) item : null;
    }

    @Override
    public FilterPresetItem getItem(int position) {
        PresetItem item = super.getItem(position);
        return item instanceof FilterPresetItem ? (FilterPresetItem) item : null;
    }

    /**
     * Only the entry keyed by the running app's version name is used. For each update item, groups
     * are matched to its theme ignoring case. The first matching group that holds an item of that
     * name gets the item flagged. A matching group without that item does not stop the scan.
     */
    public void updateFilters(Map<String, FilterUpdateGroup> filterUpdateGroupMap) {

        String version = GlobalFeature.getAppPackageVersionName();
        FilterUpdateGroup updateGroup = filterUpdateGroupMap.get(version);

        if (updateGroup != null) {
            List<FilterUpdateItem> updateList = updateGroup.getItems();

            for (int i = 0; i < updateList.size(); i++) {
                FilterUpdateItem updateItem = updateList.get(i);

                for (int j = 0; j < mGroups.size(); j++) {
                    FilterPresetGroup group = mGroups.get(j);

                    if (group.getName().equalsIgnoreCase(updateItem.getTheme())) {
                        FilterPresetItem item = group.getItem(updateItem.getName());

                        if (item != null) {
                            item.setUpdating(true);
                            break;
                        }
                    }
                }
            }
        }
    }

}
