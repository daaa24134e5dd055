/*
 * Runs StickerPresetParser over two JSON documents held in memory. The preset stream goes under
 * "input_stream", and the tag stream goes in a nested option map under "tag". The tag JSON gives
 * each tag an id, index, type and name but no list of presets. The test checks that parsing still
 * succeeds and that such tags come out with empty preset lists.
 */
package com.privodex.preset.sticker.parser;

import static org.junit.Assert.assertEquals;

import com.privodex.lang.OptionMap;
import com.privodex.preset.sticker.data.StickerPresetData;
import com.privodex.preset.sticker.data.StickerTagData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class StickerTagParserTest {

    @Test
    public void tagsParseWithoutATagList() throws Exception {
        String presets = "{\"presets\": [{\"name\": \"heart\"}, {\"name\": \"star\"}]}";
        String tags = "{\"tags\": [{\"id\": 1, \"index\": 1, \"type\": \"theme\", \"name\": \"Love\"},"
                + " {\"id\": 2, \"index\": 2, \"type\": \"style\", \"name\": \"Shape\"}]}";
        OptionMap option = new OptionMap("input_stream", new ByteArrayInputStream(presets.getBytes("UTF-8")));
        // The tag source is a second OptionMap nested inside the first, with the same
        // "input_stream" key the preset source uses.
        option.put("tag", new OptionMap("input_stream", new ByteArrayInputStream(tags.getBytes("UTF-8"))));

        StickerPresetParser parser = new StickerPresetParser(option);
        StickerPresetData data = parser.parseData();
        // The tag data is taken from the parser after parseData has run, which is the order this
        // test relies on.
        StickerTagData tagData = parser.getTagData();

        assertEquals(2, data.getGlobalGroup().getItemCount());
        // ALL and HISTORY, then the two parsed tags, with no presets listed for them
        assertEquals(4, tagData.getGlobalGroup().getItemCount());
        // "Shape" is the second parsed tag; its empty list shows that a tag with no presets in the
        // JSON gets none.
        assertEquals(0, tagData.getGlobalGroup().getItem("Shape").getPresets().size());
    }
}
