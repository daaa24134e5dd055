/*
 * Checks that JBExtractor returns null from getExtractor(false) when the source's only track is
 * AAC audio.
 */
package com.privodex.av.engine.legacy.process;

import static org.junit.Assert.assertNull;

import android.content.Context;
import android.media.MediaFormat;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class JBExtractorTest {

    @Test
    public void aSourceWithoutVideoGivesNoVideoExtractor() {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://media/external/audio/media/7");
        // Registers one 44.1 kHz stereo AAC track with 16 bytes of sample data for this URI, so
        // the source opens but holds no video.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, uri),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), new byte[16]);

        JBExtractor extractor = new JBExtractor(context, uri, null);

        // With only an audio track, the call yields null rather than an extractor.
        assertNull(extractor.getExtractor(false));
    }
}
