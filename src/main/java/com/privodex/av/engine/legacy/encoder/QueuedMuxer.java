/*
 * MediaMuxer takes samples only after start, and every track must be added before start. Samples
 * that arrive before the formats are known are copied into one growing direct buffer, with a
 * SampleInfo kept per sample. setOutputFormat starts the muxer once video and audio formats are
 * both set, or video alone when there is no audio, and replays the held samples in arrival order.
 * Later writes go straight to the muxer. stopMuxer starts with whatever formats it has, then stops
 * and releases. Failures are caught and passed to the exception listener with a type code instead
 * of being thrown.
 */
package com.privodex.av.engine.legacy.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.privodex.lang.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the encoded samples back until the output formats of both tracks are known, then adds the
 * tracks, starts the MediaMuxer and writes the held samples first. A file without audio starts on
 * the video format.
 */
public class QueuedMuxer {

    /**
     * Type codes for the exception listener. FORMAT covers a failed start or replay, WRITE a
     * failed direct write, and STOP a failure while stopping or releasing.
     */
    public static final int EXCEPTION_FORMAT = 1;
    public static final int EXCEPTION_WRITE = 2;
    public static final int EXCEPTION_STOP = 3;

    public enum SampleType {VIDEO, AUDIO}

    public interface Listener {
        void onDetermineOutputFormat();
    }

    public interface QueuedMuxerExceptionListener {
        void onExceptionOccurred(int type, Exception exception);
    }

    private final MediaMuxer mMuxer;
    private final Listener mListener;
    private QueuedMuxerExceptionListener mExceptionListener;

    private MediaFormat mVideoFormat;
    private MediaFormat mAudioFormat;
    private int mVideoTrackIndex = -1;
    private int mAudioTrackIndex = -1;

    private ByteBuffer mByteBuffer;
    private final List<SampleInfo> mSampleInfoList = new ArrayList<>();
    private boolean mStarted;
    private final boolean mWithAudio;

    public QueuedMuxer(MediaMuxer muxer, boolean withAudio, Listener listener) {
        mMuxer = muxer;
        mWithAudio = withAudio;
        mListener = listener;
    }

    public void setQueuedMuxerExceptionListener(QueuedMuxerExceptionListener listener) {
        mExceptionListener = listener;
    }

    /**
     * Synchronized with the write and stop methods, so a start and its replay cannot interleave
     * with a write. A format set after the start is stored, but tracks are not added again.
     */
    public synchronized void setOutputFormat(SampleType sampleType, MediaFormat format) {
        if (sampleType == SampleType.VIDEO) {
            mVideoFormat = format;
        } else {
            mAudioFormat = format;
        }
        if (mVideoFormat != null && (mAudioFormat != null || !mWithAudio)) {
            onSetOutputFormat();
        }
    }

    private void onSetOutputFormat() {
        if (mStarted) {
            return;
        }
        try {
            if (mVideoFormat != null) {
                mVideoTrackIndex = mMuxer.addTrack(mVideoFormat);
            }
            if (mAudioFormat != null) {
                mAudioTrackIndex = mMuxer.addTrack(mAudioFormat);
            }
            mMuxer.start();
            mStarted = true;
            if (mListener != null) {
                mListener.onDetermineOutputFormat();
            }
            Log.logInfo("QueuedMuxer started, " + mSampleInfoList.size() + " held samples");

            // With no held samples there is no buffer yet. An empty one lets the flip and the loop
            // run unchanged.
            if (mByteBuffer == null) {
                mByteBuffer = ByteBuffer.allocate(0);
            }
            // flip switches the filled buffer from writing to reading. Its limit becomes the end
            // of the last held sample, so each BufferInfo offset indexes into it.
            mByteBuffer.flip();
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Offsets are running sums. Held samples of 100 and 200 bytes are written from offsets
            // 0 and 100.
            int offset = 0;
            for (SampleInfo sampleInfo : mSampleInfoList) {
                sampleInfo.writeToBufferInfo(bufferInfo, offset);
                mMuxer.writeSampleData(getTrackIndexForSampleType(sampleInfo.sampleType), mByteBuffer, bufferInfo);
                offset += sampleInfo.size;
            }
            mSampleInfoList.clear();
            // The held bytes and their records are dropped after the replay. Only samples that
            // arrived before the start are ever buffered.
            mByteBuffer = null;
        } catch (Exception e) {
            notifyException(EXCEPTION_FORMAT, e);
        }
    }

    public synchronized void writeSampleDataToBuffer(SampleType sampleType, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (mStarted) {
            try {
                mMuxer.writeSampleData(getTrackIndexForSampleType(sampleType), byteBuf, bufferInfo);
            } catch (Exception e) {
                notifyException(EXCEPTION_WRITE, e);
            }
            return;
        }

        // Limit and position are set on the caller's buffer so that put copies exactly this
        // sample's bytes.
        byteBuf.limit(bufferInfo.offset + bufferInfo.size);
        byteBuf.position(bufferInfo.offset);
        if (mByteBuffer == null) {
            // The first buffer is at least 64 KiB, or the sample's size if that is larger.
            mByteBuffer = ByteBuffer.allocateDirect(Math.max(bufferInfo.size, 64 * 1024)).order(ByteOrder.nativeOrder());
        }
        if (mByteBuffer.remaining() < bufferInfo.size) {
            // Growth doubles what is needed. With 60000 bytes held, a capacity of 65536 and a
            // 10000-byte sample, the new capacity is 140000; the held bytes are copied over first.
            ByteBuffer grown = ByteBuffer.allocateDirect((mByteBuffer.position() + bufferInfo.size) * 2).order(ByteOrder.nativeOrder());
            mByteBuffer.flip();
            grown.put(mByteBuffer);
            mByteBuffer = grown;
        }
        mByteBuffer.put(byteBuf);
        // Only size, time and flags are kept. The offset is rebuilt as a running sum at replay.
        mSampleInfoList.add(new SampleInfo(sampleType, bufferInfo.size, bufferInfo));
    }

    public synchronized void stopMuxer() {
        try {
            // If audio was expected but only the video format came, or only one format came at
            // all, the muxer still starts with the tracks it has, so the held samples are written
            // out.
            if (!mStarted && (mVideoFormat != null || mAudioFormat != null)) {
                onSetOutputFormat();
            }
            if (mStarted) {
                mMuxer.stop();
                mStarted = false;
            }
            // Release runs even when the muxer never started. An exception anywhere in this block
            // is reported as EXCEPTION_STOP.
            mMuxer.release();
        } catch (Exception e) {
            notifyException(EXCEPTION_STOP, e);
        }
    }

    private int getTrackIndexForSampleType(SampleType sampleType) {
        // Gives -1 for a track whose format was never added.
        return sampleType == SampleType.VIDEO ? mVideoTrackIndex : mAudioTrackIndex;
    }

    private void notifyException(int type, Exception e) {
        Log.logInfo("QueuedMuxer exception " + type + " " + e);
        if (mExceptionListener != null) {
            mExceptionListener.onExceptionOccurred(type, e);
        }
    }

    private static class SampleInfo {
        final SampleType sampleType;
        final int size;
        final long presentationTimeUs;
        final int flags;

        SampleInfo(SampleType sampleType, int size, MediaCodec.BufferInfo bufferInfo) {
            this.sampleType = sampleType;
            this.size = size;
            presentationTimeUs = bufferInfo.presentationTimeUs;
            flags = bufferInfo.flags;
        }

        void writeToBufferInfo(MediaCodec.BufferInfo bufferInfo, int offset) {
            bufferInfo.set(offset, size, presentationTimeUs, flags);
        }
    }
}
