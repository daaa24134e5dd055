package com.privodex.av.asset;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.privodex.av.AVCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AssetMimeTypeLoaderTest {

    @Test
    public void destroyReleasesTheCodecAndEndsTheThread() throws Exception {
        // an AVC decoder on the host, which lists none
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64);
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.avc.decoder").setIsSoftwareOnly(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        AssetMimeTypeLoader loader = new AssetMimeTypeLoader(MediaFormat.MIMETYPE_VIDEO_AVC, true);
        AVCodec codec = ReflectionHelpers.getField(loader, "mCodec");

        loader.destroy();

        assertTrue(((ExecutorService) ReflectionHelpers.getField(loader, "mExecutorService")).awaitTermination(5, TimeUnit.SECONDS));
        assertNull(codec.getCodec());
    }
}
