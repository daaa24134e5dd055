/*
 * Parses one music preset, then tags and a tag-to-preset list that map only tag 1 to "Morning".
 * Pop gets that preset. Calm, absent from the list, is still a tag but has an empty preset list.
 */
package com.privodex.preset.music.tag;

import static org.junit.Assert.assertEquals;

import com.privodex.lang.OptionMap;
import com.privodex.preset.music.data.MusicPresetData;
import com.privodex.preset.music.data.MusicTagData;
import com.privodex.preset.music.preset.MusicPresetParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class MusicTagParserTest {

    @Test
    public void aTagMissingFromTheTagListHasNoPresets() throws Exception {
        String presets = "<musics><music name=\"Morning\" primary-file-name=\"morning.m4a\" sub-path=\"music\"/></musics>";
        String tags = "{\"tags\": [{\"id\": 1, \"index\": 1, \"type\": \"theme\", \"name\": \"Pop\"},"
                + " {\"id\": 2, \"index\": 2, \"type\": \"style\", \"name\": \"Calm\"}]}";
        String list = "{\"music-tag-list\": [{\"tag-id\": 1, \"preset-names\": [\"Morning\"]}]}";
        // The presets are parsed first, because the tag parser takes the preset data to resolve
        // preset names.
        MusicPresetData presetData = new MusicPresetParser(new OptionMap("input_stream",
                new ByteArrayInputStream(presets.getBytes("UTF-8")))).parseData();

        // Two streams: the tag definitions, and the list that links tag ids to preset names.
        MusicTagData tagData = new MusicTagParser(new OptionMap("input_stream", new ByteArrayInputStream(tags.getBytes("UTF-8")),
                "list_input_stream", new ByteArrayInputStream(list.getBytes("UTF-8")))).parseData(presetData);

        assertEquals(1, tagData.getGlobalGroup().getItem("Pop").getPresets().size());
        assertEquals(0, tagData.getGlobalGroup().getItem("Calm").getPresets().size());
    }
}
