/*
 * Gzips a two-colour JSON in memory and parses it through StickerColorParser. It checks that both
 * colours arrive, so the parser reads the stream to its end and does not stop at what available()
 * reports.
 */
package com.privodex.preset.parser;

import static org.junit.Assert.assertEquals;

import com.privodex.lang.OptionMap;
import com.privodex.preset.sticker.data.StickerColorData;
import com.privodex.preset.sticker.parser.StickerColorParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PresetJsonParserTest {

    @Test
    public void aCompressedStreamIsReadToItsEnd() throws Exception {
        String json = "{\"colors\": [{\"id\": 0, \"value\": \"#FFFFFF\"}, {\"id\": 1, \"value\": \"#FF3B30\"}]}";
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(packed);
        gzip.write(json.getBytes("UTF-8"));
        // close writes the gzip trailer; without it the stream would be cut short.
        gzip.close();

        // a compressed stream tells one byte available at a time
        InputStream input = new GZIPInputStream(new ByteArrayInputStream(packed.toByteArray()));
        StickerColorData data = new StickerColorParser(new OptionMap("input_stream", input)).parseData();

        // Both entries must be present, not just those in the first byte reported.
        assertEquals(2, data.getGlobalGroup().getItemCount());
        assertEquals("#FF3B30", data.getGlobalGroup().getItem("1").getValue());
    }
}
