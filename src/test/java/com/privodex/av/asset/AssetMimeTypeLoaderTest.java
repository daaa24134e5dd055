/*
 * Checks that destroying an AVC AssetMimeTypeLoader ends its executor's thread and drops its
 * codec. Both are read from private fields by reflection. A software AVC decoder is listed first
 * because the host lists none.
 */
package com.privodex.av.asset;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.privodex.av.AVCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AssetMimeTypeLoaderTest {

    @Test
    public void destroyReleasesTheCodecAndEndsTheThread() throws Exception {
        I420SingleLoaderTest.addAvcDecoder();
        AssetMimeTypeLoader loader = new AssetMimeTypeLoader(MediaFormat.MIMETYPE_VIDEO_AVC, true);
        AVCodec codec = ReflectionHelpers.getField(loader, "mCodec");

        loader.destroy();

        // A true result within five seconds means destroy shut the executor down and its running
        // task finished.
        assertTrue(((ExecutorService) ReflectionHelpers.getField(loader, "mExecutorService")).awaitTermination(5, TimeUnit.SECONDS));
        assertNull(codec.getCodec());
    }
}
