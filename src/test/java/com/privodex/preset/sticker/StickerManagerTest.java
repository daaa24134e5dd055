/*
 * Checks that StickerManager.getThemeTags returns theme tags sorted by their index, not by the
 * order they were added. Tags added as ALL 0, Travel 3, Love 1, Food 2 come back as ALL, Love,
 * Food, Travel. The test waits for start-up loading first, so that the loading's own tag data
 * cannot overwrite the data put here.
 */
package com.privodex.preset.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetStore;
import com.privodex.preset.sticker.data.StickerTagData;
import com.privodex.preset.sticker.group.StickerTagGroup;
import com.privodex.preset.sticker.item.StickerTagItem;
import com.privodex.ui.app.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerManagerTest {

    @Test
    public void themeTagsComeInIndexOrder() throws Exception {
        // the start-up loading stores its own tags; these replace them after it
        for (int i = 0; i < 200 && !AppApplication.isSharedLoaded(); i++) {
            // At most 200 polls of 50 ms, or 10 s.
            Thread.sleep(50);
        }
        assertTrue(AppApplication.isSharedLoaded());

        StickerTagGroup group = new StickerTagGroup();
        // Each entry is name:index, added out of index order.
        for (String name : new String[] {"ALL:0", "Travel:3", "Love:1", "Food:2"}) {
            String[] nameIndex = name.split(":");
            StickerTagItem tag = new StickerTagItem(new OptionMap("name", nameIndex[0],
                    "index", Integer.parseInt(nameIndex[1]), "type", "theme"));
            group.addItem(tag.getName(), tag);
        }
        StickerTagData data = new StickerTagData();
        data.addGroup("global_group", group);
        // This replaces the shared store's sticker tag data for the rest of the process.
        PresetStore.store().putData(StickerTagData.KEY, data);

        List<String> names = new ArrayList<>();
        for (StickerTagItem tag : StickerManager.manager().getThemeTags()) {
            names.add(tag.getName());
        }
        assertEquals(Arrays.asList("ALL", "Love", "Food", "Travel"), names);
    }
}
