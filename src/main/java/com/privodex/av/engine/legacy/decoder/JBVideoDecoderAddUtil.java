/*
 * Helpers that work directly on a JBVideoDecoder's fields: skipping a pass range by seeking the
 * extractor and flushing the codec, choosing the buffered output frame nearest a sync time,
 * dropping buffered frames older than a time, logging at a limited rate, and tearing down a codec
 * whose creation failed. They read and change the decoder's mResultBuffers, mDecoder, mPlayState
 * and mAvCodec, so they share that state with the decoder's own code.
 */
package com.privodex.av.engine.legacy.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;

import com.privodex.GlobalCodec;
import com.privodex.av.engine.legacy.data.FrameBuffer;
import com.privodex.lang.Log;
import com.privodex.lang.time.TimeRange;

public class JBVideoDecoderAddUtil {

    public static boolean passCheck(JBVideoDecoder decoder, long timeUs) {
        return passCheck(decoder, timeUs, false);
    }


    /**
     * When the asset info returns a pass range for timeUs, the extractor seeks to the range's
     * upper end. Encode mode or forceSeek uses SEEK_TO_PREVIOUS_SYNC, which lands on a sync sample
     * at or before that end; otherwise the closest sync sample is used, which may land after it.
     * Buffered results are cleared and the codec is flushed so output from before the seek is not
     * used, and a CodecException goes to tryRecover. Returns true only when a range was handled.
     */
    public static boolean passCheck(JBVideoDecoder decoder, long timeUs, boolean forceSeek) {
        long start = System.currentTimeMillis();

        TimeRange passRange = decoder.mAssetInfo.calculatePassRanges(timeUs);
        if (passRange != null) {
            Log.logInfo("PassCheck input:" + timeUs + " passRange:" + passRange + " id:" + decoder.mDecoderId);

            if( decoder.mModeEncode || forceSeek ) {
                decoder.extractorSeek(passRange.getUpper(), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
            else {
                decoder.extractorSeek(passRange.getUpper(), MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            // One frame past the range end: an upper end of 2,000,000 us with 33,333 us per frame
            // gives 2,033,333.
            decoder.mPlayState.get().passrangeProcDelta = passRange.getUpper() + decoder.mFramePerUS;
            decoder.mResultBuffers.clear();
            try{
                decoder.mDecoder.get().flush();
            } catch (MediaCodec.CodecException e) {
                decoder.tryRecover(e);
            }
            return true;
        }
        return false;
    }



    /**
     * Finds the buffered frame closest to remainSyncTime within 1.5 frame durations (33,333 us
     * frames give a tolerance of 49,999 us) and returns null if none is that close. Equal gaps
     * pass the min == gap check again, so a later frame wins a tie. If the best frame has no data
     * (bufferSize <= 0) and an earlier non-null frame exists, that earlier frame is marked isEOS
     * and returned at once. lastFrame follows every non-null frame, whether it is within tolerance
     * or not.
     */
    public static FrameBuffer findNearFrame(JBVideoDecoder decoder, long remainSyncTime){
        long min = 9999999;
        long minTolerence = (long) (decoder.mFramePerUS * 1.5f);
        FrameBuffer rtn = null;
        FrameBuffer lastFrame = null;
        for (FrameBuffer frame : decoder.mResultBuffers) {
            if (frame != null) {
                long gap = Math.abs(frame.info.presentationTimeUs - remainSyncTime);
                if( gap < minTolerence )
                {
                    min = Math.min(gap, min);
                    if( min == gap)
                    {
                        if( frame.bufferSize <= 0 && lastFrame != null ) {
                            Log.logInfo("findNearFrame bufferSize 0, replace to lastFrame :" + frame.info.presentationTimeUs + " to " + lastFrame.info.presentationTimeUs + " size:" + lastFrame.bufferSize );
                            lastFrame.isEOS = true;
                            return lastFrame;
                        }
                        else {
                            rtn = frame;
                        }
                    }
                }
                lastFrame = frame;
            }
        }
        return rtn;
    }


    /**
     * Returns each buffered frame earlier than releaseTime to the codec without rendering it, and
     * removes it from mResultBuffers.
     */
    public static void clearBeforeTime( JBVideoDecoder decoder, long releaseTime )
    {
        for (FrameBuffer frame : decoder.mResultBuffers) {
            if (frame != null && frame.info.presentationTimeUs < releaseTime ) {
                decoder.mDecoder.get().releaseOutputBuffer(frame.bufferIndex, false);
                decoder.mResultBuffers.remove(frame);
            }
        }
    }


    /**
     * Prints at most once every 500 ms for each decoder, using mBeforePrintedVideo as the time of
     * the last print; messages in between are dropped.
     */
    public static void logPerSecString( JBVideoDecoder decoder, String string )
    {
        long now = System.currentTimeMillis();
        if( now - decoder.mBeforePrintedVideo > 500 )
        {
            Log.logInfo(string);
            decoder.mBeforePrintedVideo = now;
        }
    }


    /**
     * Resets and clears the MediaCodec if one exists; an error during reset is only printed. The
     * AVCodec is then handed back to GlobalCodec under this decoder's id and the reference is
     * cleared. Always returns false, which a caller can pass on as the creation result.
     */
    public static boolean performCreateFailed( JBVideoDecoder decoder )
    {
        Log.logInfo("####SeekAndPlay CodecIssue Codec CreateFailed. id:" + decoder.mDecoderId);
        if ( decoder.mDecoder.get() != null) {

            try {
                decoder.mDecoder.get().reset();
            } catch (Exception e) {
                e.printStackTrace();
            }

            decoder.mDecoder.set(null);
        }

        if( decoder.mAvCodec != null )
        {
            GlobalCodec.pushCodec(decoder.mAvCodec, decoder.mDecoderId);
            decoder.mAvCodec = null;
        }


        return false;
    }



}
