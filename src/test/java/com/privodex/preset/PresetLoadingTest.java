/*
 * Checks the Application's start-up loading of the shipped preset files. It polls until the shared
 * loading has finished, then reads each data set from PresetStore and checks counts and flags.
 * Fonts load on a separate thread and are polled on their own. A separate test feeds the
 * transition parser truncated XML and expects an empty result instead of an exception.
 */
package com.privodex.preset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.privodex.lang.OptionMap;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.filter.FilterPresetData;
import com.privodex.preset.font.FontPreset;
import com.privodex.preset.font.FontPresetData;
import com.privodex.preset.letter.LetterTextAnimationPresetData;
import com.privodex.preset.music.data.MusicPresetData;
import com.privodex.preset.music.data.MusicTagData;
import com.privodex.preset.setting.SettingPresetData;
import com.privodex.preset.sticker.data.StickerAnimationData;
import com.privodex.preset.sticker.data.StickerColorData;
import com.privodex.preset.sticker.data.StickerPresetData;
import com.privodex.preset.sticker.data.StickerTagData;
import com.privodex.preset.transition.TransitionPresetData;
import com.privodex.preset.transition.TransitionPresetParser;
import com.privodex.ui.app.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The start-up preset loading of Application.initRegisterXmls, as the Application runs it at start,
 * over the shipped asset files.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetLoadingTest {

    @Test
    public void startUpLoadingFillsThePresetStoreFromTheShippedFiles() throws Exception {
        // the Application queues its loading at start; it runs on its own thread
        for (int i = 0; i < 200 && !AppApplication.isSharedLoaded(); i++) {
            // At most 200 polls of 50 ms, or 10 s; the assert below fails if loading has not
            // finished by then.
            Thread.sleep(50);
        }
        assertTrue(AppApplication.isSharedLoaded());
        PresetStore store = PresetStore.store();

        // filter, with the update badge applied to the listed items only
        FilterPresetData filters = (FilterPresetData) store.getData(FilterPresetData.KEY);
        assertEquals(2, filters.getGroups().size());
        assertEquals(4, filters.getTotalItemCount());
        // Only items on the update list are marked as updating.
        assertTrue(filters.getItem("Soft").isUpdating());
        assertFalse(filters.getItem("Normal").isUpdating());
        assertTrue(filters.getGroup("PORTRAIT").getItem("Clear").isPremium());

        // transition: a premium theme makes every item premium
        TransitionPresetData transitions = (TransitionPresetData) store.getData(TransitionPresetData.KEY);
        assertEquals(5, transitions.getTotalItemCount());
        assertFalse(transitions.getItem("BASIC", "DISSOLVE").isPremium());
        assertTrue(transitions.getItem("PREMIUM", "FADE WHITE").isPremium());

        // sticker presets, tags (ALL and HISTORY ahead of the parsed ones), animations, colours
        StickerPresetData stickers = (StickerPresetData) store.getData(StickerPresetData.KEY);
        assertEquals(2, stickers.getGlobalGroup().getItemCount());
        assertTrue(stickers.getGlobalGroup().getItem("star").isPremium());
        StickerTagData stickerTags = (StickerTagData) store.getData(StickerTagData.KEY);
        // The 4 tags are ALL and HISTORY plus the 2 parsed ones.
        assertEquals(4, stickerTags.getGlobalGroup().getItemCount());
        assertEquals(2, stickerTags.getGlobalGroup().getItem("Shape").getPresets().size());
        assertEquals(2, ((StickerAnimationData) store.getData(StickerAnimationData.KEY)).getGlobalGroup().getItemCount());
        assertEquals("#FF3B30", ((StickerColorData) store.getData(StickerColorData.KEY)).getGlobalGroup().getItem("1").getValue());

        assertEquals(1, ((SettingPresetData) store.getData(SettingPresetData.KEY)).getGroups().size());

        // music presets and tags (HISTORY plus the parsed ones)
        MusicPresetData music = (MusicPresetData) store.getData(MusicPresetData.KEY);
        assertEquals(2, music.getGlobalGroup().getItemCount());
        assertTrue(music.getGlobalGroup().getItem("Night").isPremium());
        MusicTagData musicTags = (MusicTagData) store.getData(MusicTagData.KEY);
        // The 3 tags are HISTORY plus the 2 parsed ones.
        assertEquals(3, musicTags.getGlobalGroup().getItemCount());
        assertEquals(2, musicTags.getGlobalGroup().getItem("Calm").getPresets().size());

        ColorPresetData colors = (ColorPresetData) store.getData(ColorPresetData.KEY);
        assertEquals(2, colors.getTextSolidGroup().getItemCount());
        assertEquals(2, colors.getCanvasTextureGroup().getItemCount());

        LetterTextAnimationPresetData animations = (LetterTextAnimationPresetData) store.getData(LetterTextAnimationPresetData.KEY);
        assertEquals(4, animations.getTotalItemCount());
        // 4 items in total, and a none item is present.
        assertNotNull(animations.getNone());
        // Only the class name's suffix is checked.
        assertTrue(animations.getItem("fade").getAnimatorClassName().endsWith(".basic.GLRenderLetterFadeAnimator"));

        // fonts load on their own thread: the download list, then its recommendation
        FontPresetData fonts = FontPresetData.data();
        for (int i = 0; i < 100 && fonts.getRecommendGroup().getItemCount() < 2; i++) {
            // At most 100 polls of 50 ms, or 5 s; if the recommendation has not come by then, the
            // asserts below fail.
            Thread.sleep(50);
        }
        assertEquals(2, fonts.getGroup(FontPreset.Type.DOWNLOAD.toKey()).getItemCount());
        assertEquals("Roboto Slab", fonts.getRecommendGroup().getItem(0).getName());
    }

    @Test
    public void aMalformedFileIsPrintedAndGivesNoItems() throws Exception {
        // The theme and the root are never closed.
        InputStream broken = new ByteArrayInputStream("<transitions><theme name=\"BASIC\">".getBytes("UTF-8"));
        TransitionPresetData brokenData = new TransitionPresetParser(new OptionMap("input_stream", broken)).parseData();
        // No exception escapes parseData, and the half-open theme adds no items.
        assertEquals(0, brokenData.getTotalItemCount());
    }
}
