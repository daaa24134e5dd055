package com.privodex.av.engine.legacy;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.privodex.av.AVCodecInfo;

import java.io.IOException;

/**
 * Static helpers of the JB* decoders: an extractor opened on a Uri or a descriptor with its first
 * track of a MIME prefix selected, and the decoder lookup.
 */
public class MediaUtils {

    public static MediaExtractor createMediaExtractorForMimeType(Context context, Uri uri, AssetFileDescriptor descriptor, String mimePrefix) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            if (descriptor != null) {
                extractor.setDataSource(descriptor);
            } else {
                extractor.setDataSource(context, uri, null);
            }
        } catch (IOException e) {
            extractor.release();
            throw e;
        }

        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return extractor;
            }
        }

        extractor.release();
        throw new IOException("no track of " + mimePrefix);
    }

    public static boolean hasDecoder(String mimeType) {
        return AVCodecInfo.MediaCodecUtil.hasDecoderSupported(mimeType);
    }
}
