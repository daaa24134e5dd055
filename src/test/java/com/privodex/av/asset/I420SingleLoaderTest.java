/*
 * Checks that four I420SingleLoader frame loads queued while the loader's tasking lock is held all
 * complete. The test builds a decode path on the host: a reselect-tolerant extractor shadow, a
 * listed software AVC decoder, and a shadow codec that copies input to output. Frame files 0 to 3
 * are created under I420.getFilePath for the clip's hash. The test then polls the main looper
 * until four callbacks arrive or about five seconds pass.
 */
package com.privodex.av.asset;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;

import com.privodex.av.multitrack.Clip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = I420SingleLoaderTest.ReselectingExtractor.class)
public class I420SingleLoaderTest {

    /** Selecting the selected track again does nothing, as on a device; the stock shadow throws. */
    @Implements(MediaExtractor.class)
    public static class ReselectingExtractor extends ShadowMediaExtractor {
        @Implementation
        @Override
        protected void selectTrack(int index) {
            // Reads the stock shadow's private selectedTrackIndex and calls super only for a
            // different track.
            if ((int) ReflectionHelpers.getField(this, "selectedTrackIndex") != index) super.selectTrack(index);
        }
    }

    /** Lists a software AVC decoder on the host, which lists none. */
    static void addAvcDecoder() {
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64);
        // Resets first, so the list holds only this decoder however often the method is called.
        ShadowMediaCodecList.reset();
        // Declares a software-only decoder for the 64x64 AVC format, with flexible YUV420 output
        // and no profile levels.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.avc.decoder").setIsSoftwareOnly(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
    }

    @Test
    public void framesQueuedBeforeTheClipIsSetUpAllLoad() throws Exception {
        // a software AVC decoder on the host, which lists none, and a 64 x 64 video whose frames 0..3 are cached
        addAvcDecoder();
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64);
        // The codec config copies each input buffer to the output unchanged.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // An empty file is created so the asset's descriptor can be opened.
        video.createNewFile();
        Asset asset = new Asset();
        asset.type = Asset.Type.VIDEO;
        asset.width = 64;
        asset.height = 64;
        asset.setDescriptorUri(Uri.fromFile(video));
        // The track is registered under the data source the asset's own descriptor yields, with 64
        // zero bytes as the sample.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(asset.openDescriptor()), avc, new byte[64]);
        Clip clip = new Clip();
        for (int i = 0; i < 4; i++) {
            File frame = new File(I420.getFilePath(clip.hashString(), i));
            // mkdirs creates the cache directory path for each frame file before it is created.
            frame.getParentFile().mkdirs();
            frame.createNewFile();
        }

        I420SingleLoader loader = new I420SingleLoader();
        AtomicInteger loaded = new AtomicInteger();
        // the four are queued while the load thread cannot yet set the clip up
        synchronized ((Object) ReflectionHelpers.getField(loader, "mTaskingSync")) {
            for (int i = 0; i < 4; i++) {
                loader.loadAsync(asset, clip, i, false, loaded::incrementAndGet);
            }
        }

        // At most 250 rounds of 20 ms, about five seconds; each round idles the main looper so
        // callbacks posted there run.
        for (int i = 0; i < 250 && loaded.get() < 4; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, loaded.get());
        // Stops the loader's thread after the check.
        loader.destroy();
    }
}
