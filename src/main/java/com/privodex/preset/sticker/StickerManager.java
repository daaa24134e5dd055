/*
 * Answers sticker lookups from the global groups of the preset, tag, animation and color data
 * sources, and builds cache file names for GIF stickers. Presets are fetched by name and tags by
 * string id. Display tag lists are filtered by tag type and ordered by index, and the theme list
 * also moves the new tag and the history tag near its front. Nothing is cached here: each call
 * reads the current global group again. One shared instance comes from manager().
 */
package com.privodex.preset.sticker;

import com.privodex.preset.PresetTagItem;
import com.privodex.preset.sticker.data.StickerAnimationData;
import com.privodex.preset.sticker.data.StickerColorData;
import com.privodex.preset.sticker.data.StickerPresetData;
import com.privodex.preset.sticker.data.StickerTagData;
import com.privodex.preset.sticker.item.StickerAnimationItem;
import com.privodex.preset.sticker.item.StickerColorItem;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.preset.sticker.item.StickerTagHistoryItem;
import com.privodex.preset.sticker.item.StickerTagItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class StickerManager {

    private static StickerManager sharedInstance;

    //
    // Static
    //

    public static StickerManager manager() {
        // The single instance is created on the first call, and every later call returns that same
        // object.
        if (sharedInstance==null) {
            sharedInstance = new StickerManager();
        }
        return sharedInstance;
    }

    //
    // Gets
    //

    public List<StickerPresetItem> getStickerPresets() {
        return StickerPresetData.data().getGlobalGroup().getItems();
    }

    public StickerPresetItem getStickerPreset(String name) {
        return StickerPresetData.data().getGlobalGroup().getItem(name);
    }

    public ArrayList<StickerPresetItem> getStickerPresets(String tagId) {
        // Looks the tag up by id and returns that tag's preset list.
        return (ArrayList<StickerPresetItem>) getStickerTag(tagId).getPresets();
    }

    public StickerTagItem getStickerTag(String tag) {
        return StickerTagData.data().getGlobalGroup().getItem(tag);
    }

    public StickerTagItem getStickerTagFromName(String name) {

        // A linear search by display name, unlike getStickerTag, which looks up by id. Returns
        // null when no tag has exactly that name.
        for (StickerTagItem stickerTagItem : getStickerTags()) {
            if (stickerTagItem.getName().equals(name)) return stickerTagItem;
        }

        return null;
    }

    public ArrayList<StickerTagItem> getStickerTags() {
        return (ArrayList<StickerTagItem>) StickerTagData.data().getGlobalGroup().getItems();
    }

    public StickerTagItem getAllTag() {
        // The id constant is concatenated onto an empty string to form the String key that
        // getStickerTag expects.
        return getStickerTag("" + StickerTagItem.ALL_TAG_ID);
    }

    public StickerTagItem getHistoryTag() {
        return getStickerTag("" + StickerTagItem.HISTORY_TAG_ID);
    }

    public StickerTagItem getNewTag() {

        // Matches on NEW_TAG_ID, whereas getThemeTags picks its new tag by a name containing
        // "New". Returns null when no tag matches.
        for (StickerTagItem stickerTagItem : getStickerTags()) {
            if (stickerTagItem.getId() == StickerTagItem.NEW_TAG_ID) return stickerTagItem;
        }

        return null;
    }

    public ArrayList<StickerTagItem> getThemeTags() {

        // Collects the THEME tags sorted by ascending index, then places the new tag and the
        // history tag right after the first entry. Both are inserted even when their type is not
        // THEME. Example: a sorted [A, B, History, C] plus a tag New gives [A, New, History, B,
        // C].
        ArrayList<StickerTagItem> tagItems = new ArrayList<>();
        StickerTagItem history = null;
        StickerTagItem newTag = null;

        for (StickerTagItem stickerTagItem : getStickerTags()) {

            if (stickerTagItem.getType() == PresetTagItem.Type.THEME) {
                tagItems.add(stickerTagItem);
            }

            if (stickerTagItem instanceof StickerTagHistoryItem) {
                history = stickerTagItem;
            }

            // When several names contain "New", the last one iterated wins.
            if (stickerTagItem.getName().contains("New")) {
                newTag = stickerTagItem;
            }

        }

        tagItems.sort(new Comparator<StickerTagItem>(){
            public int compare(StickerTagItem s1, StickerTagItem s2) {
                // Sorts ascending by getIndex(). Equal indexes return 0 and keep their iteration
                // order, because List.sort is stable.
                return (s1.getIndex() < s2.getIndex()) ? -1 : ((s1.getIndex() > s2.getIndex()) ? 1 : 0);
            }
        });

        // Removing first makes the inserts below move these tags rather than duplicate them when
        // they were already collected as THEME tags.
        if (history != null) tagItems.remove(history);
        if (newTag != null) tagItems.remove(newTag);

        if (history != null) tagItems.add(1, history);
        // This goes in at index 1 after the history tag, so it ends up ahead of it and the history
        // tag shifts to index 2.
        if (newTag != null) tagItems.add(1, newTag);

        return tagItems;
    }

    public ArrayList<StickerTagItem> getStyleTags() {

        // Uses the same filtering and index ordering as getThemeTags, but for STYLE tags and with
        // no special tags moved.
        ArrayList<StickerTagItem> tagItems = new ArrayList<>();

        for (StickerTagItem stickerTagItem : getStickerTags()) {
            if (stickerTagItem.getType() == PresetTagItem.Type.STYLE) {
                tagItems.add(stickerTagItem);
            }
        }

        tagItems.sort(new Comparator<StickerTagItem>(){
            public int compare(StickerTagItem s1, StickerTagItem s2) {
                return (s1.getIndex() < s2.getIndex()) ? -1 : ((s1.getIndex() > s2.getIndex()) ? 1 : 0);
            }
        });

        return tagItems;
    }

    public ArrayList<StickerAnimationItem> getAnimationItems() {
        return (ArrayList<StickerAnimationItem>) StickerAnimationData.data().getGlobalGroup().getItems();
    }

    public StickerAnimationItem getAnimationItem(int identifier) {

        // A linear scan that returns the first item with a matching identifier, or null.
        for (StickerAnimationItem animationItem : getAnimationItems()) {
            if (animationItem.getIdentifier() == identifier) return animationItem;
        }

        return null;
    }

    public ArrayList<StickerColorItem> getColorItems() {
        return (ArrayList<StickerColorItem>) StickerColorData.data().getGlobalGroup().getItems();
    }

    //
    // Gif
    //

    public String getGifCacheKey(String providerIdentifier) {
        // The file name appends .gif to this key and the cover name appends _thumb.jpg, so both
        // share one base per provider identifier.
        return "giphy_" + providerIdentifier;
    }
    public String getGifFileName(String providerIdentifier) {
        return getGifCacheKey(providerIdentifier) + ".gif";
    }
    public String getGifCoverFileName(String providerIdentifier) {
        return getGifCacheKey(providerIdentifier) + "_thumb.jpg";
    }

}
