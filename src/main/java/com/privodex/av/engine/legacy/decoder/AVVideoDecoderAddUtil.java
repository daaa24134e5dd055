package com.privodex.av.engine.legacy.decoder;

import android.media.MediaExtractor;

import com.privodex.lang.Log;
import com.privodex.lang.time.TimeRange;

/**
 * Static helpers of AVVideoDecoder, the twin of JBVideoDecoderAddUtil.
 */
public class AVVideoDecoderAddUtil {

    /**
     * Returns true when timeUs falls in a pass range of the asset. Then the extractor goes to the
     * range end, the held frame is dropped and the codec flushed.
     */
    public static boolean passCheck(AVVideoDecoder decoder, long timeUs, boolean forceSeek) {
        if (decoder.mTimeInfo == null) {
            return false;
        }

        TimeRange passRange = decoder.mTimeInfo.calculatePassRanges(timeUs);
        if (passRange != null) {
            Log.logInfo("PassCheck input:" + timeUs + " passRange:" + passRange + " id:" + decoder.mUniqueId);

            if (decoder.refExtractor.get() != null) {
                long nextTimeUs = decoder.refExtractor.get().seekTo(passRange.getUpper(),
                        forceSeek ? MediaExtractor.SEEK_TO_PREVIOUS_SYNC : MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                decoder.mFrameInfo.setKeyFrameTimeUs(nextTimeUs);
            }
            if (decoder.refCodec.get() != null) {
                decoder.mFrameInfo.clear(decoder.refCodec.get());
                decoder.refCodec.get().flush();
            }
            return true;
        }
        return false;
    }
}
