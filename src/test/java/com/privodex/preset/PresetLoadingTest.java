package com.privodex.preset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.privodex.GlobalContext;
import com.privodex.lang.OptionMap;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetJsonParser;
import com.privodex.preset.filter.FilterPresetData;
import com.privodex.preset.filter.FilterPresetParser;
import com.privodex.preset.filter.FilterUpdateData;
import com.privodex.preset.filter.FilterUpdateParser;
import com.privodex.preset.font.FontPreset;
import com.privodex.preset.font.FontPresetData;
import com.privodex.preset.font.FontPresetLoader;
import com.privodex.preset.letter.LetterTextAnimationPresetData;
import com.privodex.preset.letter.LetterTextAnimationPresetParser;
import com.privodex.preset.music.data.MusicPresetData;
import com.privodex.preset.music.data.MusicTagData;
import com.privodex.preset.music.preset.MusicPresetParser;
import com.privodex.preset.music.tag.MusicTagParser;
import com.privodex.preset.setting.SettingPresetData;
import com.privodex.preset.setting.SettingPresetParser;
import com.privodex.preset.sticker.data.StickerAnimationData;
import com.privodex.preset.sticker.data.StickerColorData;
import com.privodex.preset.sticker.data.StickerPresetData;
import com.privodex.preset.sticker.data.StickerTagData;
import com.privodex.preset.sticker.parser.StickerPresetParser;
import com.privodex.preset.transition.TransitionPresetData;
import com.privodex.preset.transition.TransitionPresetParser;
import com.privodex.util.AssetUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The start-up preset loading of Application.initRegisterXmls, block by block as the Application
 * runs it, over the shipped asset files.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetLoadingTest {

    @Before
    public void setUp() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
    }

    private static OptionMap stream(String path) throws Exception {
        return new OptionMap("input_stream", AssetUtil.open(path));
    }

    @Test
    public void startUpLoadingFillsThePresetStoreFromTheShippedFiles() throws Exception {
        PresetStore store = PresetStore.store();

        store.putData(FilterPresetData.KEY, new FilterPresetParser(stream("data/filter-presets.xml")).parseData());
        FilterUpdateData updateData = new FilterUpdateParser(stream("data/filter-presets-update.xml")).parseData();
        ((FilterPresetData) store.getData(FilterPresetData.KEY)).updateFilters(updateData.getGroupMap());

        store.putData(TransitionPresetData.KEY, new TransitionPresetParser(stream("data/transition-presets.xml")).parseData());

        OptionMap option = stream("data/motion_sticker/motion-sticker-presets.json");
        option.put("tag", new OptionMap("input_stream", AssetUtil.open("data/motion_sticker/motion-sticker-tags.json"),
                "list_input_stream", AssetUtil.open("data/motion_sticker/motion-sticker-tag-list.json")));
        option.put("animation", stream("data/motion_sticker/motion-sticker-animation-preset.json"));
        option.put("color", stream("data/motion_sticker/motion-sticker-color-preset.json"));
        StickerPresetParser stickerParser = new StickerPresetParser(option);
        stickerParser.parseData();
        stickerParser.storePresetData();

        store.putData(SettingPresetData.KEY, new SettingPresetParser(stream("data/setting_contents.xml")).parseData());

        MusicPresetData musicData = new MusicPresetParser(stream("data/music/music_presets.xml")).parseData();
        store.putData(MusicPresetData.KEY, musicData);
        MusicTagParser musicTagParser = new MusicTagParser(new OptionMap("input_stream", AssetUtil.open("data/music/music_tags.json"),
                "list_input_stream", AssetUtil.open("data/music/music_tag_list.json")));
        store.putData(MusicTagData.KEY, musicTagParser.parseData(musicData));

        FontPresetLoader.loadSystemFontAsync(RuntimeEnvironment.getApplication(), new String[]{"/system/fonts"},
                new String[]{"font/en", "font/ja", "font/ko", "font/zhs"}, "font/text_cache_font_list.json",
                "font/text_font_name_map.json", "font/text_recommended_font_list.json");

        store.putData(ColorPresetData.KEY, new ColorPresetJsonParser(stream("data/color-presets.json")).parseData());
        store.putData(LetterTextAnimationPresetData.KEY, new LetterTextAnimationPresetParser(stream("data/text-animation-presets.xml")).parseData());

        // filter, with the update badge applied to the listed items only
        FilterPresetData filters = (FilterPresetData) store.getData(FilterPresetData.KEY);
        assertEquals(2, filters.getGroups().size());
        assertEquals(4, filters.getTotalItemCount());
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
        assertEquals(4, stickerTags.getGlobalGroup().getItemCount());
        assertEquals(2, stickerTags.getGlobalGroup().getItem("Shape").getPresets().size());
        assertEquals(2, ((StickerAnimationData) store.getData(StickerAnimationData.KEY)).getGlobalGroup().getItemCount());
        assertEquals("#FF3B30", ((StickerColorData) store.getData(StickerColorData.KEY)).getGlobalGroup().getItem("1").getValue());

        assertEquals(2, ((SettingPresetData) store.getData(SettingPresetData.KEY)).getGroups().size());

        // music presets and tags (HISTORY plus the parsed ones)
        MusicPresetData music = (MusicPresetData) store.getData(MusicPresetData.KEY);
        assertEquals(2, music.getGlobalGroup().getItemCount());
        assertTrue(music.getGlobalGroup().getItem("Night").isPremium());
        MusicTagData musicTags = (MusicTagData) store.getData(MusicTagData.KEY);
        assertEquals(3, musicTags.getGlobalGroup().getItemCount());
        assertEquals(2, musicTags.getGlobalGroup().getItem("Calm").getPresets().size());

        ColorPresetData colors = (ColorPresetData) store.getData(ColorPresetData.KEY);
        assertEquals(2, colors.getTextSolidGroup().getItemCount());
        assertEquals(2, colors.getCanvasTextureGroup().getItemCount());

        LetterTextAnimationPresetData animations = (LetterTextAnimationPresetData) store.getData(LetterTextAnimationPresetData.KEY);
        assertEquals(4, animations.getTotalItemCount());
        assertNotNull(animations.getNone());
        assertTrue(animations.getItem("fade").getAnimatorClassName().endsWith(".basic.GLRenderLetterFadeAnimator"));

        // fonts load on their own thread: the download list, then its recommendation
        FontPresetData fonts = FontPresetData.data();
        for (int i = 0; i < 100 && fonts.getRecommendGroup().getItemCount() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, fonts.getGroup(FontPreset.Type.DOWNLOAD.toKey()).getItemCount());
        assertEquals("Roboto Slab", fonts.getRecommendGroup().getItem(0).getName());
    }

    @Test
    public void aMalformedFileIsPrintedAndSkippedWhileTheOthersStillLoad() throws Exception {
        InputStream broken = new ByteArrayInputStream("<transitions><theme name=\"BASIC\">".getBytes("UTF-8"));
        TransitionPresetData brokenData = new TransitionPresetParser(new OptionMap("input_stream", broken)).parseData();
        assertEquals(0, brokenData.getTotalItemCount());

        FilterPresetData filters = new FilterPresetParser(stream("data/filter-presets.xml")).parseData();
        assertEquals(4, filters.getTotalItemCount());
    }
}
