/*
 * Holds the shared font state: a combined group of every loaded font, a recommendation group and
 * the usage history. The loader registers an instance in PresetStore, and data() fetches and
 * caches it. Lookups by name go through either the combined group or the registered typed groups.
 */
package com.privodex.preset.font;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;

public class FontPresetData extends PresetData<FontPresetGroup> {

    public static final String KEY = "FontPresetData";

    private static FontPresetData sharedData;

    public static final FontPresetData data() {
        if(sharedData == null) {
            // If the store has nothing yet, null is returned and the lookup is repeated on the
            // next call.
            sharedData = (FontPresetData) PresetStore.store().getData(KEY);
        }
        return sharedData;
    }

    private FontPresetGroup mTotalGroup;
    private FontPresetRecommendGroup mRecommendGroup;

    private FontPresetHistoryData mHistoryData;

    public FontPresetData() {
        super();

        mTotalGroup = new FontPresetGroup();
        mTotalGroup.initType(FontPreset.Type.COMBINE);

        mRecommendGroup = new FontPresetRecommendGroup();
    }

    public FontPresetItem getRecentPresetItem() {
        if (mHistoryData != null) {
            // Names are appended on use, so the last entry is the most recent; an empty history
            // gives -1 and null is returned.
            int index = mHistoryData.getPresetNames().size() - 1;
            if (index >= 0) {
                String name = mHistoryData.getPresetNames().get(index);
                return mTotalGroup.getItem(name);
            }
        }
        return null;
    }

    public FontPresetGroup getTotalGroup() {
        return mTotalGroup;
    }

    public FontPresetGroup getRecommendGroup() {
        return mRecommendGroup;
    }

    public FontPresetHistoryData getHistoryData() {
        return mHistoryData;
    }

    public void setHistoryData(FontPresetHistoryData data) {
        mHistoryData = data;
    }

    public void refreshRecommendGroup() {
        FontPresetHistoryData historyData = FontPresetHistoryData.parse();
        FontPresetGroup totalGroup = getTotalGroup();
        FontPresetGroup recommendGroup = getRecommendGroup();

        // Each history name is moved to index 0 in turn, so history [A, B] leaves B first, then A.
        for (String name : historyData.getPresetNames()) {
            FontPresetItem item = totalGroup.getItem(name);
            if (item != null) {
                recommendGroup.removeItem(item.getName());
                recommendGroup.insertItem(0, name, item);
            }
        }
    }

    public FontPresetItem getItem(String name) {
        // Typed groups are searched in registration order, and the first matching name wins.
        for(FontPresetGroup group : mGroups) {
            for (FontPresetItem item : group.getItems()) {
                if (item.getName().equals(name)) {
                    return item;
                }
            }
        }
        return null;
    }
}
