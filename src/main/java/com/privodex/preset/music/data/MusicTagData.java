/*
 * Gives access to one shared MusicTagData, fetched from PresetStore under KEY on first use. It
 * derives theme and style tag lists from the items of the first group. Each list is filtered by
 * tag type and sorted by ascending index.
 */
package com.privodex.preset.music.data;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;
import com.privodex.preset.PresetTagItem;
import com.privodex.preset.music.tag.MusicTagGroup;
import com.privodex.preset.music.tag.MusicTagItem;

import java.util.ArrayList;

public class MusicTagData extends PresetData<MusicTagGroup> {

    public static final String KEY = "MusicTagData";

    private static MusicTagData sharedData;

    public static final MusicTagData data() {
        if (sharedData == null) {
            // The lookup runs only while the cached value is null, so a null result from the store
            // is retried on the next call.
            sharedData = (MusicTagData) PresetStore.store().getData(KEY);
        }
        return sharedData;
    }

    public MusicTagGroup getGlobalGroup() {
        // The first group is taken as the global one, so at least one group must exist.
        return getGroups().get(0);
    }

    public ArrayList<MusicTagItem> getMusicTags() {
        // Reads through the shared instance from data(), not this one, and casts the group items
        // to a raw list.
        return (ArrayList) data().getGlobalGroup().getItems();
    }

    public ArrayList<MusicTagItem> getThemeTags() {

        ArrayList<MusicTagItem> tags = new ArrayList<>();

        for (MusicTagItem tag : getMusicTags()) {
            if (tag.getType() == PresetTagItem.Type.THEME) {
                tags.add(tag);
            }
        }
        // Ascending by index; List.sort is stable, so tags with equal index keep their order from
        // the global group.
        tags.sort((o1, o2) -> o1.getIndex() < o2.getIndex() ? -1 : (o1.getIndex() > o2.getIndex() ? 1 : 0));
        return tags;
    }

    public ArrayList<MusicTagItem> getStyleTags() {

        ArrayList<MusicTagItem> tags = new ArrayList<>();

        for (MusicTagItem tag : getMusicTags()) {
            if (tag.getType() == PresetTagItem.Type.STYLE) {
                tags.add(tag);
            }
        }
        tags.sort((o1, o2) -> o1.getIndex() < o2.getIndex() ? -1 : (o1.getIndex() > o2.getIndex() ? 1 : 0));
        return tags;
    }

}
