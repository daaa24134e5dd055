/*
 * Checks that JBVideoDecoder.init returns false when its extractor cannot open the given content
 * URI, that extractorInitialized stays false in the codec state, and that seekTo afterwards still
 * returns without throwing.
 */
package com.privodex.av.engine.legacy.decoder;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.net.Uri;

import com.privodex.av.engine.legacy.data.AssetInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JBVideoDecoderTest {

    @Test
    public void aSourceTheExtractorCannotOpenFailsInit() {
        Context context = RuntimeEnvironment.getApplication();
        // No track is registered for this URI with the extractor shadow, so opening it fails.
        Uri uri = Uri.parse("content://media/external/video/media/8");
        JBVideoDecoder decoder = new JBVideoDecoder(context, 1, uri, false, 0);

        assertFalse(decoder.init(uri, null, new AssetInfo(), 0));
        assertFalse(decoder.mCodecState.get().extractorInitialized);
        // AVItem rewinds a decoder whose init failed.
        decoder.seekTo(0);
    }
}
