/*
 * Checks that the history tag keeps each preset once, ordered by last use: adding a second item
 * whose name is already listed drops the older entry and puts the new one at the end. The result
 * is read three ways: the item's names, its preset objects, and a fresh
 * StickerHistoryData.parse(). The last check means whatever the history item holds must also be
 * visible to a new parse.
 */
package com.privodex.preset.sticker.item;

import static org.junit.Assert.assertEquals;

import com.privodex.lang.OptionMap;
import com.privodex.preset.sticker.data.StickerHistoryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StickerTagHistoryItemTest {

    @Test
    public void aPresetUsedAgainMovesToTheEndOnce() {
        StickerTagHistoryItem history = new StickerTagHistoryItem(
                new OptionMap("id", StickerTagItem.HISTORY_TAG_ID, "name", "HISTORY"));
        StickerPresetItem star = new StickerPresetItem(new OptionMap("name", "star"));
        history.addPresetItem(new StickerPresetItem(new OptionMap("name", "heart")));
        history.addPresetItem(star);
        // the same preset again, as another item of the same name
        StickerPresetItem heart = new StickerPresetItem(new OptionMap("name", "heart"));
        history.addPresetItem(heart);

        assertEquals(Arrays.asList("star", "heart"), history.getPresetNames());
        // This compares objects, not names, so it proves the list keeps the newer heart item and
        // drops the first one.
        assertEquals(Arrays.asList(star, heart), history.getPresets());
        assertEquals(Arrays.asList("star", "heart"), StickerHistoryData.parse().getPresetNames());
    }
}
