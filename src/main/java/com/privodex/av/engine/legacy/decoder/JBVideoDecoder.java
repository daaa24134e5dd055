/*
 * Plays or steps through the video track of one media source by feeding MediaExtractor samples
 * into a MediaCodec on a dedicated thread that calls threadDecoderRun until the play state reports
 * finished. Callers on other threads mostly write flags into the shared seek, play, codec,
 * audio-sync and run state holders, and the thread acts on them in a fixed order: codec create or
 * release requests, a pending force seek, then one output drain and one input feed. Decoded frames
 * are rendered to a GLSurface at their due time, held in mResultBuffers while paused or seeking,
 * or, in encode mode, queued with remapped times for drainFrame. The expected order is a
 * constructor, then init (reads the track and starts the thread), then setEnable to request the
 * codec, then play, pause and seek calls, and finally release.
 */
package com.privodex.av.engine.legacy.decoder;

import static android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.privodex.GlobalCodec;
import com.privodex.GlobalFeature;
import com.privodex.GlobalThread;
import com.privodex.ag.geometry.AGSize;
import com.privodex.av.AVCodec;
import com.privodex.av.AVUtil;
import com.privodex.av.engine.JBPlayerLog;
import com.privodex.av.engine.legacy.MediaUtils;
import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.av.engine.legacy.data.FrameBuffer;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLSurface;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * State is shared between caller threads and the decoder thread. The AtomicReference holders never
 * change, but the fields inside the state objects are written in place, so ordering between
 * threads comes only from mSeekLock, the mResultBuffers monitor, or the state objects themselves.
 * Package-private fields are also read and written by JBVideoDecoderAddUtil, which receives this
 * object.
 */
public class JBVideoDecoder {

    /**
     * Timeout in microseconds for dequeueInputBuffer and dequeueOutputBuffer: 10,000 µs, so each
     * dequeue blocks for at most 10 ms.
     */
    private static final int TIME_OUT = 1000 * 10;

    private Context mContext;

    /**
     * Key for borrowing and returning the pooled AVCodec through GlobalCodec, and part of the
     * thread name and log lines.
     */
    int mDecoderId;

    Uri mUri;
    /**
     * Stays null when the constructor without a descriptor is used; it is passed as is to
     * MediaUtils.createMediaExtractorForMimeType together with mUri.
     */
    AssetFileDescriptor mAfd;

    String mPath;
    AssetInfo mAssetInfo;

    boolean mIsAudio;
    boolean mIsLoop;

    DecoderCallback mCallback;

    /**
     * Seek progress: SEEK_CONFIRM means no seek is in flight, while SEEK_REQ, SEEK_PREV, SEEK_NEXT
     * and SEEK_DIRECT route output through onSeekOutput instead of normal playback.
     */
    AtomicReference<JBVideoDecoderState.SeekState> mSeekState = new AtomicReference<>(new JBVideoDecoderState.SeekState());
    /**
     * Holds playback mode (PLAY, PAUSE, INTERRUPT, FINISH) plus frame-pacing times, resume targets
     * and the pending force-seek request that the thread consumes.
     */
    AtomicReference<JBVideoDecoderState.PlayState> mPlayState = new AtomicReference<>(new JBVideoDecoderState.PlayState());
    /**
     * Codec lifecycle (create request, creating, created, started, release request, releasing,
     * released) plus whether the extractor is open.
     */
    AtomicReference<JBVideoDecoderState.CodecState> mCodecState = new AtomicReference<>(new JBVideoDecoderState.CodecState());
    /**
     * Coordinates with the audio player: audioFrameReceived gates video input until audio starts,
     * and audioSyncWait pauses input while audio is re-sought.
     */
    AtomicReference<JBVideoDecoderState.AudioSyncState> mAudioSyncState = new AtomicReference<>(new JBVideoDecoderState.AudioSyncState());
    /**
     * Reentry guards for decoderEnable, destroyDecoder, setResumeDirect and forceSeekProcess.
     * isForceSeekRunning is also the flag that another thread clears to stop a force-seek loop.
     */
    AtomicReference<JBVideoDecoderState.RunState> mRunState = new AtomicReference<>(new JBVideoDecoderState.RunState());

    private CodecCreateListener mCodecCreateListener;

    // FormatChange Callback
    private FormatChangeCallback mFormatChangeCallback = null;

    /**
     * Output buffer indices that were dequeued from the codec but not yet rendered or released.
     * Each entry stays owned by the codec until releaseOutputBuffer is called on its index,
     * through frameBufferClear, drainFrame, a seek render or processOutputBuffer.
     */
    final ConcurrentLinkedDeque<FrameBuffer> mResultBuffers = new ConcurrentLinkedDeque<>();

    /**
     * Both fields are filled only when the codec reports INFO_OUTPUT_FORMAT_CHANGED, so they stay
     * null until the first decoded output.
     */
    MediaCodecInfo mConfiguredCodecInfo;
    MediaFormat mConfiguredFormat;
    MediaFormat mMediaFormat;
    /**
     * Feeds samples to the codec. The holder is created once by createExtractor and then kept,
     * while the extractor inside it is replaced each time the source is reopened.
     */
    AtomicReference<MediaExtractor> mExtractor;
    /**
     * Second extractor on the same source. Inside this class it is used only to map a seek target
     * to its closest sync-sample time in dequeueInputBuffer, so the main extractor's read position
     * is not disturbed.
     */
    AtomicReference<MediaExtractor> mReferExtractor;
    String mMimeType;

    // native codec
    AtomicReference<MediaCodec> mDecoder = new AtomicReference<>(null);

    // AVCodec
    AVCodec mAvCodec = null;

    /**
     * Output surface the video codec renders into. createDecoder recreates it when it is missing,
     * destroyed, or a different size from the track.
     */
    GLSurface mGLSurface;
    GLContext mGLContext;

    Thread mDecoderThread;

    long mBeforePrintedVideo;
    /**
     * Serialises extractor seeks and codec flushes from callers with the thread's drain and feed
     * steps, so a seek cannot move the extractor between reading a sample and queuing it.
     */
    final Object mSeekLock = new Object();
    /**
     * Used only as a monitor for the timed waits in adjustPresentationTime. Nothing in this class
     * notifies it, so each wait runs until its timeout or an interrupt.
     */
    final ReentrantLock mVideoSync = new ReentrantLock();

    /**
     * When true, output is queued with remapped times for drainFrame instead of being paced and
     * rendered, and several seek and resume resets are skipped.
     */
    boolean mModeEncode = false;
    /**
     * While true, video input may stall until the audio side reports its first frame, and a seek
     * confirmed by output restarts the frame clock.
     */
    boolean mHasAudioTrack = true;

    AGSize mSize;

    byte[] mCsdData = null;
    /**
     * Last position given to seekToDirectPost. Within this class it is only written to the
     * CODEC_ISSUE log.
     */
    long mRecoverPos = -1;
    /**
     * Timestamp of the last sample queued without EOS while a seek was in progress. It is only
     * logged.
     */
    long mLastRead = 0;

    /**
     * Defaults assume 30 fps: 1,000,000 / 30 = 33,333 µs per frame. init replaces both with the
     * track's frame rate, and the per-frame length is the unit for most seek tolerances.
     */
    long mFramePerUS = 1000 * 1000 / 30;
    int mFps = 30;

    /**
     * Only records the source and resolves mPath (used for logging). Nothing is opened until init.
     * The start-time argument is not stored.
     */
    public JBVideoDecoder(Context context, int id, Uri uri, AssetFileDescriptor afd, boolean audioTrack, long firstTime) {
        mContext = context;

        mDecoderId = id;
        mPath = JBPlayerLog.getPathFromUri(mContext, uri);

        mIsAudio = audioTrack;
        mUri = uri;
        mAfd = afd;
    }

    /**
     * Same as the other constructor except that mAfd stays null, so the extractor is opened from
     * the Uri alone.
     */
    public JBVideoDecoder(Context context, int id, Uri uri, boolean audioTrack, long firstTime) {
        mContext = context;

        mDecoderId = id;
        mPath = JBPlayerLog.getPathFromUri(mContext, uri);

        mIsAudio = audioTrack;
        mUri = uri;
    }

    /**
     * Shortcut that passes false for allowExtractorOnly and -1 for maxHeight.
     */
    public boolean init(Uri uri, GLContext glContext, AssetInfo assetInfo, long firstTime) {
        return init(uri, glContext, false, assetInfo, firstTime, -1);
    }

    /**
     * Reads the format, frame rate, mime type and size from the extractor's selected track and
     * starts the decoder thread. The codec itself is created later on that thread. False means the
     * extractor could not open the source or no decoder exists for the mime type, and no thread is
     * started.
     */
    public boolean init(Uri uri, GLContext glContext, boolean allowExtractorOnly, AssetInfo assetInfo, long firstTime, int maxHeight) {
        mAssetInfo = assetInfo;

        // The extractor holder is created only on the first init. On later calls the existing
        // extractor is reused, and init fails if that holder is empty.
        if (mExtractor == null) {
            createExtractor();
        }
        if (mExtractor.get() == null) {
            return false;
        }

        // The extractor was opened with a video mime filter and its sample track selected in
        // createExtractor, so this reads that same track's format.
        mMediaFormat = mExtractor.get().getTrackFormat(mExtractor.get().getSampleTrackIndex());
        mFps = mMediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        // Integer division. For example, a 24 fps track gives 1,000,000 / 24 = 41,666 µs per
        // frame.
        mFramePerUS = 1000000 / mFps;
        mMimeType = mMediaFormat.getString(MediaFormat.KEY_MIME);
        mGLContext = glContext;

        // mSize decides the GLSurface dimensions in createDecoder. A size change recreates the
        // surface.
        mSize = AVUtil.getSize(mMediaFormat.getInteger(MediaFormat.KEY_WIDTH), mMediaFormat.getInteger(MediaFormat.KEY_HEIGHT));

        // The checks end here, and the thread is started only when a decoder exists for the mime
        // type. The codec itself is not created until the thread handles a create request.
        if (!MediaUtils.hasDecoder(mMimeType)) {
            return false;
        }

        // Starts the thread in PAUSE with no codec. Nothing is decoded until setEnable requests a
        // codec and playback or a seek begins.
        startThread();

        return true;
    }

    /**
     * Tears down in dependency order: callbacks are dropped first so no more events go out, FINISH
     * makes the thread loop exit at its next check, the codec goes back to the pool (or is
     * released when not pooled), then the extractors and surface are freed. The thread is
     * interrupted but not joined.
     */
    public void release() {
        mContext = null;
        mCallback = null;
        mFormatChangeCallback = null;

        mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.FINISH);

        // interrupt wakes the thread from its sleeps and from the waits in adjustPresentationTime,
        // so it can see FINISH without waiting out its timeouts.
        if (mDecoderThread != null) {
            try {
                mDecoderThread.interrupt();
                mDecoderThread = null;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        try {
            if (mAvCodec != null) {
                mAvCodec.stop();
                mAvCodec.reset();
                GlobalCodec.pushCodec(mAvCodec, mDecoderId);
            } else if (mDecoder.get() != null) {
                // stop, reset and release each sit in their own try, so a failure in one step
                // still lets the following steps run.
                try {
                    mDecoder.get().stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    mDecoder.get().reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    mDecoder.get().release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mDecoder.set(null);
            mAvCodec = null;

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        destroyExtractor();

        if (mGLSurface != null) {
            mGLSurface.destroy();
            mGLSurface = null;
        }

        mGLContext = null;
    }

    public void createExtractor() {
        // Runs until the source opens, then once until destroyExtractor clears the flag. Both
        // extractors open the same source: one feeds the codec and the other looks up sync times.
        if (!mCodecState.get().extractorInitialized) {
            // The holders are created once and kept, so later code can test mExtractor.get()
            // without recreating the holder.
            if (mExtractor == null) {
                mExtractor = new AtomicReference<>();
            }
            if (mReferExtractor == null) {
                mReferExtractor = new AtomicReference<>();
            }

            if (mExtractor.get() == null) {
                try {
                    // The "video/" prefix chooses which track getSampleTrackIndex reports, and
                    // selectTrack on it makes readSampleData return only that track. An
                    // IOException leaves the holder empty.
                    mExtractor.set(MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd, "video/"));
                    mExtractor.get().selectTrack(mExtractor.get().getSampleTrackIndex());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (mReferExtractor.get() == null) {
                try {
                    mReferExtractor.set(MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd, "video/"));
                    mReferExtractor.get().selectTrack(mReferExtractor.get().getSampleTrackIndex());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Only the main extractor decides the flag. If the reference extractor failed to open,
            // it stays empty and dequeueInputBuffer skips its sync lookup.
            mCodecState.get().extractorInitialized = mExtractor.get() != null;
        }
    }

    /**
     * Builds or rebuilds the codec and starts it, normally on the decoder thread through
     * decoderEnable. It returns false when no decoder exists for the mime type, and returns the
     * result of performCreateFailed when the pool has no codec. Otherwise it returns true, even if
     * configure or start threw, because those exceptions are printed and caught here.
     */
    public boolean createDecoder() {

        if (!MediaUtils.hasDecoder(mMimeType)) {
            return false;
        }

        try {

            // createExtractor does nothing when the extractor is already open, so this only
            // reopens a source that destroyExtractor closed.
            createExtractor();

            // Audio codecs are created directly without a surface and are never pooled. They reach
            // release and destroyDecoder through the stop, reset and release branch.
            if (mIsAudio) {
                try {
                    mDecoder.set(MediaCodec.createDecoderByType(mMimeType));
                    mDecoder.get().configure(mMediaFormat, null, null, 0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                if (mGLSurface == null || mGLSurface.isDestroyed() || !mGLSurface.getSize().equals(mSize)) {
                    if (mGLSurface != null) {
                        mGLSurface.destroy();
                    }
                    mGLSurface = new GLSurface(mGLContext, mSize.width, mSize.height);
                }

                if (mDecoder.get() == null) {

                    // Borrows the pooled codec for this decoder id. A null result ends creation
                    // through JBVideoDecoderAddUtil.performCreateFailed.
                    mAvCodec = GlobalCodec.poolCodec(mDecoderId);

                    if (mAvCodec != null) {

                        // A pool entry with no codec object gets a fresh one.
                        if (mAvCodec.getCodec() == null) {
                            mAvCodec.createCodec(null);
                            mAvCodec.setSoftware(false);
                        } else {
                            // A pooled codec of another mime type is rebuilt for this track.
                            // Either way, reset brings it back to the unconfigured state that
                            // configure requires.
                            if (!mMimeType.equals(mAvCodec.getMimeType())) {
                                mAvCodec.releaseCodec();
                                mAvCodec.setMimeType(mMimeType);
                                mAvCodec.setSoftware(false);
                                mAvCodec.createCodec(null);
                            }

                            mAvCodec.reset();
                        }

                        try {
                            // Output is routed to the GLSurface. mDecoder is set only after
                            // configure succeeds, so a failed configure leaves it null. start
                            // below then throws a NullPointerException that the outer handler
                            // catches, which leaves the state at CODEC_CREATED instead of
                            // CODEC_STARTED.
                            mAvCodec.getCodec().configure(mMediaFormat, mGLSurface.getSurface(), null, 0);
                            mDecoder.set(mAvCodec.getCodec());
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    } else {
                        return JBVideoDecoderAddUtil.performCreateFailed(this);
                    }
                } else {
                    // The codec is already held, so it is reset and reconfigured, possibly against
                    // a new surface if the size changed.
                    mDecoder.get().reset();
                    try {
                        mDecoder.get().configure(mMediaFormat, mGLSurface.getSurface(), null, 0);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            // CODEC_CREATED is set before start, so a failed start leaves the state showing a
            // created but not started codec, and isEnabled stays false.
            mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_CREATED);

            try {
                mDecoder.get().start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_STARTED);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Reached on every path except the mime-check and pool-failure returns, including after a
        // caught NullPointerException.
        if (mCodecCreateListener != null) {
            mCodecCreateListener.onCodecCreated();
        }

        return true;
    }

    /**
     * Closes both extractors but keeps their holders. Clearing extractorInitialized lets the next
     * createExtractor open the source again.
     */
    public void destroyExtractor() {
        try {
            if (mExtractor != null && mExtractor.get() != null) {
                mExtractor.get().release();
                mExtractor.set(null);
            }
            if (mReferExtractor != null && mReferExtractor.get() != null) {
                mReferExtractor.get().release();
                mReferExtractor.set(null);
            }
            mCodecState.get().extractorInitialized = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroyDecoder() {
        destroyDecoder(false);
    }

    /**
     * Without force it skips a codec that is already released or a teardown already in progress.
     * isDisabling stays true for the whole teardown so a second call cannot run it concurrently.
     */
    public void destroyDecoder(boolean force) {
        if (!force && (mCodecState.get().isShareCodecReleased() || mRunState.get().isDisabling())) {
            return;
        }

        mRunState.get().isDisabling(true);

        // Seek and audio-wait state are reset first so the thread does not stay blocked in a seek
        // or audio-sync wait on a codec that is about to stop.
        seekerReset();

        mAudioSyncState.get().audioSyncWait(false);

        // The held indices are dropped without being released, because stopping the codec below
        // makes them invalid anyway.
        mResultBuffers.clear();

        // Also ends any running force-seek loop, because that loop checks isForceSeekRunning on
        // every pass.
        clearForceSeek();
        resetLastForcePos();

        if (mAvCodec != null) {
            mAvCodec.stop();
            mAvCodec.reset();
            GlobalCodec.pushCodec(mAvCodec, mDecoderId);
        } else if (mDecoder.get() != null) {
            try {
                mDecoder.get().stop();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mDecoder.get().reset();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mDecoder.get().release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mDecoder.set(null);
        mAvCodec = null;

        // Marks the codec released before closing the extractors. isShareCodecReleased then makes
        // a later non-forced call return early.
        mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_RELEASED);

        destroyExtractor();

        mRunState.get().isDisabling(false);
    }

    /**
     * Called by the audio side. A true value ends the input wait in processVideoInputBufferPlay.
     * The time is only stored here.
     */
    public void setAudioFrameReceived(boolean audioFrameReceived, long lastAudioTime) {
        mAudioSyncState.get().audioFrameReceived(audioFrameReceived);

        // store audio time for video sync
        mPlayState.get().lastAudioTime = lastAudioTime;
    }

    /**
     * Stored in the codec state. clearForceSeek sets it back to -1.
     */
    public void setEnableSeekPos(long seekPos) {
        mCodecState.get().enableSeekPos = seekPos;
    }

    public AssetInfo getAVInfo() {
        return mAssetInfo;
    }

    /**
     * Replacing the asset info also zeroes the pass-range gap, so the previous asset's gap is not
     * carried over.
     */
    public void setAVInfo(AssetInfo assetInfo) {
        this.mAssetInfo = assetInfo;
        mPlayState.get().passrangeGap = 0l;
    }

    public boolean isModeEncode() {
        return mModeEncode;
    }

    public boolean isPause() {
        return mPlayState.get().isPause();
    }

    public long getLastAudioTime() {
        return mPlayState.get().lastAudioTime;
    }

    public long getLastVideoTime() {
        return mPlayState.get().lastVideoTime;
    }

    public void setLastVideoTime(long lastVideoTime) {
        mPlayState.get().lastVideoTime = lastVideoTime;
    }

    public void setStartTrigger(boolean startTrigger) {
        mPlayState.get().videoContinue = startTrigger;
    }

    public MediaFormat getMediaFormat() {
        return mMediaFormat;
    }

    /**
     * Returns an empty string when no codec is held.
     */
    public String getDecoderName() {
        if (mDecoder != null && mDecoder.get() != null) {
            return mDecoder.get().getName();
        }

        return "";
    }

    public GLSurface getGLSurface() {
        return mGLSurface;
    }

    public boolean hasGLSurface() {
        return mGLSurface != null;
    }

    /**
     * Returns -1 when there is no surface. Otherwise it returns whatever the GLSurface's
     * updateTexture reports.
     */
    public int updateGLSurfaceTexture() {
        if (hasGLSurface()) {
            return mGLSurface.updateTexture();
        } else {
            return -1;
        }
    }

    /**
     * The callback fires once at registration, so the listener sees the current configured format,
     * which is still null before the codec's first format change.
     */
    public void setFormatChangedCallback(FormatChangeCallback cb) {
        mFormatChangeCallback = cb;

        if (cb != null) {
            cb.onOutputFormatChanged(this);
        }
    }

    public void setCallback(DecoderCallback callback) {
        mCallback = callback;
    }

    /**
     * The loop range is stored as a start and a length. For example, start 2,000,000 and end
     * 5,000,000 give a range starting at 2,000,000 that lasts 3,000,000. mAssetInfo must already
     * be set by init.
     */
    public void setLoop(boolean loop, long startTime, long endTime) {
        mIsLoop = loop;

        mAssetInfo.offsetTime.setValue(startTime);
        mAssetInfo.loopRange = new TimeRange(Time.valueOf(startTime), Time.valueOf(endTime - startTime));
    }

    public boolean isEOS() {
        return mPlayState.get().isEOS;
    }

    public long getEOSTime() {
        return mPlayState.get().EOSTime;
    }

    /**
     * Collects encode-mode output for drainFrame under the mResultBuffers monitor, which
     * drainFrame also holds. An index that is already queued is ignored, so the same buffer is
     * never added twice.
     */
    public void processEncodeOutput(MediaCodec codec, int index, MediaCodec.BufferInfo bufferInfo) {

        synchronized (mResultBuffers) {
            for (FrameBuffer fb : mResultBuffers) {
                if (fb.bufferIndex == index) {
                    return;
                }
            }

            // Only the first frame is shifted. A first timestamp of 40,000 stores 40,000 as
            // firstFrameGap and becomes 0. Later frames keep their codec timestamps here.
            if (!mPlayState.get().hadFirstFrame) {
                mPlayState.get().hadFirstFrame = true;
                if (bufferInfo.presentationTimeUs > 0) {
                    mPlayState.get().firstFrameGap = bufferInfo.presentationTimeUs;
                    bufferInfo.presentationTimeUs = 0;
                }
            }
            FrameBuffer tempBuff = new FrameBuffer(index, bufferInfo);

            // orgTime keeps the codec-side time after the first-frame shift, while the
            // presentation time is mapped to timeline time through AssetInfo.getRealTime.
            tempBuff.orgTime = bufferInfo.presentationTimeUs;
            tempBuff.info.presentationTimeUs = mAssetInfo.getRealTime(bufferInfo.presentationTimeUs);
            // When the codec outputs to a surface, getOutputBuffer returns null, so the size falls
            // back to the BufferInfo size.
            ByteBuffer outputByteBuffer = mDecoder.get().getOutputBuffer(index);

            if (outputByteBuffer != null) {
                outputByteBuffer.rewind();
                tempBuff.bufferSize = outputByteBuffer.remaining();
            } else {
                tempBuff.bufferSize = bufferInfo.size;
            }

            // An EOS buffer with flags exactly equal to EOS and no positive mapped time is stamped
            // with the asset's end time, so consumers still get a usable time for it.
            if (bufferInfo.flags == BUFFER_FLAG_END_OF_STREAM && tempBuff.info.presentationTimeUs <= 0) {
                tempBuff.info.presentationTimeUs =
                        mAssetInfo.endTime.getValue();
            }
            mResultBuffers.addLast(tempBuff);
        }
    }

    /**
     * Normal playback of one output buffer: it waits until the frame is due, renders it (or drops
     * it while interrupted), and flushes the codec when EOS arrives.
     */
    public void processVideoOutputBufferPlay(MediaCodec codec, int index, MediaCodec.BufferInfo bufferInfo) {
        // After a confirmed seek, with an audio track present, the frame clock is zeroed so
        // adjustPresentationTime starts timing from this frame.
        if (mHasAudioTrack && mSeekState.get().isSeeked()) {
            mPlayState.get().frameStartTime = 0;
            mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_CONFIRM);
        }

        try {
            // This blocks the decoder thread until the frame's presentation time relative to the
            // clock start. lastVideoTime is updated only after the wait.
            mPlayState.get().frameStartTime = adjustPresentationTime(mPlayState.get().frameStartTime, bufferInfo.presentationTimeUs);
            mPlayState.get().lastVideoTime = bufferInfo.presentationTimeUs;

            if (mDecoder != null && Objects.nonNull(mDecoder.get())) {
                if (mPlayState.get().interruptedFlag()) {
                    mDecoder.get().releaseOutputBuffer(index, false);
                } else {
                    mDecoder.get().releaseOutputBuffer(index, true);
                }
            }

            // EOS is tested as a bit here. The flush returns the codec to a state that accepts
            // input again, ready for a later seek or resume.
            if ((bufferInfo.flags & BUFFER_FLAG_END_OF_STREAM) != 0) {
                mPlayState.get().isEOS = true;
                if (mDecoder != null && Objects.nonNull(mDecoder.get())) {
                    mDecoder.get().flush();
                }
            } else {
                mPlayState.get().isEOS = false;
            }
        } catch (MediaCodec.CodecException e) {
            // Codec errors go to tryRecover, which may restart the codec in place.
            tryRecover(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // waits until the frame is due; a video frame more than 500ms ahead restarts the clock instead
    private long adjustPresentationTime(long prevTime, long sampleTime) {
        // prevTime is the wall-clock time in µs that corresponds to presentation time 0. A value
        // of 0 means the clock is not started, and the current time is returned so the next frame
        // is measured from now.
        if (prevTime > 0) {
            long now = System.nanoTime() / 1000;

            while (true) {
                // factor is how long until the frame is due. With the clock started at T and a
                // frame at 66,666 µs checked 40,000 µs after T, factor = 26,666, so the thread
                // waits about 26 ms.
                long factor = sampleTime - (now - prevTime);
                if (factor <= 0) {
                    return prevTime;
                }

                // Video frames more than 500,000 µs ahead reset the clock so that this frame is
                // due now. For example, a jump to a frame at 10,000,000 sets the start to now
                // minus 10,000,000. Audio decoders always wait.
                if (factor / 1000 > 500 && !mIsAudio) {
                    return mPlayState.get().frameStartTime = System.nanoTime() / 1000 - sampleTime;
                }

                synchronized (mVideoSync) {
                    try {
                        // The wait is split into milliseconds and nanoseconds: 26,666 µs becomes
                        // wait(26, 666,000). The loop recomputes the time because a wait can end
                        // early.
                        mVideoSync.wait(factor / 1000, (int) (factor % 1000 * 1000));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                now = System.nanoTime() / 1000;
            }
        }

        return System.nanoTime() / 1000;
    }

    public MediaCodecInfo getConfiguredCodecInfo() {
        return mConfiguredCodecInfo;
    }

    public MediaFormat getConfiguredFormat() {
        return mConfiguredFormat;
    }

    public int getFps() {
        return mFps;
    }

    public boolean isEncoderEOS() {
        return mPlayState.get().isEOS;
    }

    /**
     * The same position twice in a row returns 0 without seeking. Otherwise the extractor moves to
     * the closest sync sample and that sample's time is returned, or 0 if no extractor is open.
     * The frame clock restarts as well.
     */
    public long setSeekConfirm(long seekPos) {
        mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_CONFIRM);

        if (mSeekState.get().beforeSeekConfirmPos == seekPos) {
            return 0;
        }

        mSeekState.get().beforeSeekConfirmPos = seekPos;

        long extractorTime = 0;
        if (mExtractor != null && mExtractor.get() != null) {
            extractorSeek(seekPos, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            mPlayState.get().frameStartTime = 0;

            extractorTime = mExtractor.get().getSampleTime();
        }

        return extractorTime;
    }

    /**
     * Only records the request. The decoder thread runs forceSeekProcess on its next pass, before
     * any normal output or input work. A repeat of the last finished target is skipped unless
     * forceDecode is set.
     */
    public void forceSeekWithThread(long targetTimeUS, String reqFrom,
                                    ForceSeekCallback cb, boolean forceDecode) {
        if (mSeekState.get().beforeForceSeekPos == targetTimeUS && !forceDecode) {
            return;
        }

        mPlayState.get().reqForceSeekPos = targetTimeUS;
        mPlayState.get().forceSeekCallback = cb;
        mPlayState.get().forceSeekReqFrom = reqFrom;
        mPlayState.get().needForceSeek = true;
        mPlayState.get().flagForce = forceDecode;
    }

    public boolean isSeekConfirm() {
        return mSeekState.get().isSeekConfirm();
    }

    public void setResume() {
        setResumeDirect();
    }

    public void setResumePos(long resumePos) {
        setResumeDirect(resumePos);
    }

    /**
     * Works only when paused and not already resuming. The extractor is re-sought only when it has
     * run out (sample time below 0), and a running force seek is stopped first so it does not race
     * that seek.
     */
    public void setResumeDirect(long seekPos) {
        if (!mPlayState.get().isPause() || mRunState.get().resumeRunning()) {
            return;
        }

        mRunState.get().resumeRunning(true);

        seekerReset();

        mPlayState.get().frameStartTime = 0;

        if (mExtractor != null) {
            if (mExtractor.get() != null) {
                if (mExtractor.get().getSampleTime() < 0) {
                    if (mRunState.get().isForceSeekRunning()) {
                        clearForceSeek();
                    }

                    seekToDirect(seekPos);
                }
            }
        }

        mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.PLAY);

        mRunState.get().resumeRunning(false);
    }

    /**
     * Frames held during the pause are released unrendered, so playback restarts from fresh output
     * on the new clock.
     */
    public void setResumeDirect() {
        if (mPlayState.get().isPause()) {

            frameBufferClear();

            seekerReset();

            mPlayState.get().frameStartTime = 0;

            mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.PLAY);
        }
    }

    /**
     * resumeSeekTime selects the mode. A value below -1 means resume at the current read position
     * and wait for setStartTrigger. -1 means resume at the current position without waiting. A
     * value of 0 or more is an explicit target. For example, -2 sets needVideoWait and resumes
     * from the extractor's current time.
     */
    public void setResume(long resumeSeekTime) {
        try {
            if (mPlayState.get().isPause()) {

                seekerReset();
                mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_CONFIRM);

                if (!mModeEncode && !mIsAudio) {
                    if (resumeSeekTime < -1) {
                        mPlayState.get().needVideoWait = true;
                    } else {
                        mPlayState.get().needVideoWait = false;
                    }

                    if (resumeSeekTime >= 0) {
                        mPlayState.get().resumeSeekPos = resumeSeekTime;
                    } else {
                        mPlayState.get().resumeSeekPos = mExtractor.get().getSampleTime();
                    }
                    // Seeking to the previous sync sample and flushing the codec makes decoding
                    // restart at a keyframe. processOutputBuffer then drops frames until
                    // resumeSeekPos and signals onResumeReady at the first frame at or after it.
                    extractorSeek(mPlayState.get().resumeSeekPos, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    mSeekState.get().currentSeekTime = mExtractor.get().getSampleTime();

                    try {
                        mDecoder.get().flush();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                long curTimePosition = mExtractor.get().getSampleTime();
                if (mCallback != null) {
                    mCallback.onSeekChanged(curTimePosition);
                }

                mPlayState.get().frameStartTime = 0;

                mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.PLAY);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // When there is no positive resume target, readiness is reported here right away.
        // Otherwise processOutputBuffer reports it when the target frame arrives. The check reads
        // resumeSeekPos even when this call did not change it.
        if (mPlayState.get().resumeSeekPos <= 0 && mCallback != null) {
            mCallback.onResumeReady();
        }
    }

    /**
     * Same flow as setResume(long), except that waiting is chosen by needsWait instead of by the
     * sign of the time, and currentSeekTime is not updated.
     */
    public void setResume(long resumeSeekTime, boolean needsWait) {
        try {
            if (mPlayState.get().isPause()) {

                seekerReset();
                mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_CONFIRM);

                if (!mModeEncode && !mIsAudio) {
                    if (needsWait) {
                        mPlayState.get().needVideoWait = true;
                    } else {
                        mPlayState.get().needVideoWait = false;
                    }

                    if (resumeSeekTime >= 0) {
                        mPlayState.get().resumeSeekPos = resumeSeekTime;
                    } else {
                        mPlayState.get().resumeSeekPos = mExtractor.get().getSampleTime();
                    }

                    extractorSeek(mPlayState.get().resumeSeekPos, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

                    try {
                        mDecoder.get().flush();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                long curTimePosition = mExtractor.get().getSampleTime();
                if (mCallback != null) {
                    mCallback.onSeekChanged(curTimePosition);
                }

                mPlayState.get().frameStartTime = 0;

                mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.PLAY);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (mPlayState.get().resumeSeekPos <= 0 && mCallback != null) {
            mCallback.onResumeReady();
        }
    }

    public void setModeEncode(boolean modeEncode) {
        mModeEncode = modeEncode;
    }

    public MediaExtractor getReferExtractor() {
        return mReferExtractor.get();
    }

    /**
     * Storing the time and clearing audioSyncWait ends the polling loop in
     * processVideoInputBufferPlay and lets input continue.
     */
    public void setVideoSyncTime(long syncTime) {
        mPlayState.get().lastAudioTime = syncTime;
        if (mAudioSyncState.get().audioSyncWait()) {
            mAudioSyncState.get().audioSyncWait(false);
        }
    }

    public void setHasAudio(boolean hasAudio) {
        mHasAudioTrack = hasAudio;
    }

    public long getPassrangeGap() {
        return mPlayState.get().passrangeGap;
    }

    /**
     * Turns a stream of scrub positions into seek requests, but only when no seek is in flight.
     * Backward moves need more than 150,000 µs and forward moves more than one frame. With a
     * previous request at 1,000,000 at 30 fps, 1,020,000 and 900,000 are ignored, while 1,040,000
     * and 800,000 become SEEK_REQ. The thread consumes seekNewPos in dequeueInputBuffer.
     */
    public void seekToDirectPost(long postTime) {
        if (postTime <= -1) {
            return;
        }

        synchronized (mSeekLock) {
            mRecoverPos = postTime;

            if (mSeekState.get().isSeekConfirm()) {
                if (mSeekState.get().prevSeekReqTime > postTime) {
                    if (Math.abs(mSeekState.get().prevSeekReqTime - postTime) > 150000) {
                        mSeekState.get().prevSeekReqTime = postTime;
                        mSeekState.get().seekNewPos = postTime;
                        mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_REQ);
                    }
                } else if ((mSeekState.get().prevSeekReqTime + mFramePerUS) < postTime) {
                    mSeekState.get().prevSeekReqTime = postTime;
                    mSeekState.get().seekNewPos = postTime;
                    mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_REQ);
                }
            }
        }
    }

    public void seekTo(long timeUS) {
        seekToDirect(timeUS);
    }

    /**
     * A repeated target returns the cached extractor position without seeking. Otherwise held
     * frames are released, the extractor jumps to the closest sync sample, the frame clock and
     * audio-received flag are reset, and the state becomes SEEK_DIRECT. It returns 0 when no
     * extractor is open.
     */
    public long seekToDirect(long timeUS) {
        if (mExtractor == null || mExtractor.get() == null) {
            return 0;
        }

        synchronized (mSeekLock) {
            if (mSeekState.get().beforeSeekDirectPos == timeUS) {
                return mSeekState.get().beforeSeekDirectExtractPos;
            }

            mSeekState.get().beforeSeekDirectPos = timeUS;

            if (mDecoder != null) {
                // mDecoder is the holder, which is never null, so held frames are always released
                // before the seek.
                frameBufferClear();
            }

            extractorSeek(timeUS, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            mSeekState.get().beforeSeekDirectExtractPos = mExtractor.get().getSampleTime();

            mPlayState.get().frameStartTime = 0;
            mAudioSyncState.get().audioFrameReceived(false);
            mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_DIRECT);

        }
        return mExtractor.get().getSampleTime();
    }

    /**
     * Clamps the target to the range from 0 to the file duration before seeking, so -5 becomes 0
     * and any value past the end becomes the duration. It returns true even when the seek itself
     * threw.
     */
    protected boolean extractorSeek(long timeUS, int flag) {
        if (mExtractor == null) {
            createExtractor();
        }

        if (timeUS < 0) {
            timeUS = 0;
        } else if (timeUS > mAssetInfo.fileDuration.getValue()) {
            timeUS = mAssetInfo.fileDuration.getValue();
        }

        if (timeUS < 0 || timeUS > mAssetInfo.fileDuration.getValue()) {
            if (mModeEncode) {
                if (mCallback != null) {
                    mCallback.onFrameAvailable(-1, -1);
                }
            }
            return false;
        }

        try {
            if (mExtractor != null && Objects.nonNull(mExtractor.get())) {
                mExtractor.get().seekTo(timeUS, flag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Has an effect only in play mode on a video track. It cancels any seek in flight by setting
     * the -1 sentinels and SEEK_CONFIRM, and also clears the audio-sync wait and the pass-range
     * drop point.
     */
    public void seekerReset() {
        if (!mModeEncode && !mIsAudio) {
            mSeekState.get().deltaTimeUS = -1;
            mSeekState.get().seekNewPos = -1;
            mSeekState.get().currentSeekTime = -1;
            mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_CONFIRM);
            mAudioSyncState.get().audioSyncWait(false);
            mPlayState.get().passrangeProcDelta = -1;
        }
    }

    /**
     * Pauses, then requests a seek to targetPos unless the last shown frame is within 50,000 µs of
     * the asset's first or last time.
     */
    public void setNeedDelayFrame(long targetPos) {
        mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.PAUSE);

        long lastVideoTime = -1;
        if (mPlayState.get().lastVideoTime > 0) {
            lastVideoTime = mPlayState.get().lastVideoTime;
            if (lastVideoTime < mAssetInfo.findFirstTime() + 50000 || lastVideoTime > mAssetInfo.findLastTime() - 50000) {
                return;
            }
        }

        long timestampUs = mExtractor.get().getSampleTime();

        if(timestampUs < 0){
            return;
        }

        // With the first time 0 and the last time 10,000,000, a read position of 30,000 is only
        // logged, while a position of 0 or 200,000 turns into a SEEK_REQ to targetPos.
        if (timestampUs != 0 && timestampUs <= mAssetInfo.findFirstTime() + 50000 && timestampUs <= mAssetInfo.findLastTime() - 50000) {
            Log.logInfo("setNeedDelayFrame Skip:" + targetPos + " timestampUs:" + timestampUs);
        } else {
            mSeekState.get().seekNewPos = targetPos;
            mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_REQ);
        }
    }

    /**
     * Only requests the release. The decoder thread calls destroyDecoder when it sees the request.
     * The extractor is closed right away, under mSeekLock, so the thread is never in the middle of
     * reading from it.
     */
    public void setDisable(int reason) {
        if (mDecoder == null) {
            return;
        }

        mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_RELEASE_REQ);

        if (mRunState.get().isEnabling) {
            mRunState.get().isEnabling = false;
        }

        // Stopping the force seek first ends its loop before the extractor it reads from goes
        // away.
        if (mRunState.get().isForceSeekRunning) {
            clearForceSeek();
        }

        synchronized (mSeekLock) {
            if (mCodecState.get().extractorInitialized) {
                destroyExtractor();
            }
        }
    }

    /**
     * Sets a create request that the thread handles through decoderEnable. It is ignored while the
     * codec is started, being created, or once the thread has finished.
     */
    public void setEnable(boolean force) {
        if (mCodecState.get().isStarted() || mCodecState.get().isDecoderCreating() || mPlayState.get().threadFinish()) {
            return;
        }

        mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_CREATE_REQ);
    }

    /**
     * Runs on the decoder thread after the state is set to CODEC_CREATING, so the create branch is
     * taken even when a codec object is still held. When creation fails, the state goes to
     * CODEC_RELEASED so that a new create request can be made.
     */
    public void decoderEnable() {
        if (mCodecState.get().isStarted() || mRunState.get().isEnabling()) {
            return;
        }

        mRunState.get().isEnabling(true);

        seekerReset();

        try {
            if (mDecoder.get() == null || mCodecState.get().isShareCodecReleased() || mCodecState.get().isDecoderCreating()) {
                if (!createDecoder()) {
                    mRunState.get().isEnabling(false);
                    mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_RELEASED);
                    return;
                }
            } else {
                // A codec that is already usable is resumed instead of rebuilt.
                setResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mRunState.get().isEnabling(false);
    }

    /**
     * Only changes state. Afterwards the thread stops feeding input unless a seek is in flight,
     * but it keeps draining output, and onOutputBufferAvailable holds those frames in
     * mResultBuffers. Calling it again while paused releases those held frames.
     */
    public void setPause(long timeUS) {
        if (mPlayState.get().isPause()) {
            if (mResultBuffers.size() > 0) {
                frameBufferClear();
            }
            return;
        }

        Log.logInfo("call seekerReset setPause:" + mPath + " timeUS:" + timeUS + " id:" + mDecoderId);

        seekerReset();

        mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.PAUSE);
    }

    /**
     * Releases every held index without rendering. pollFirst can return null if another thread
     * emptied the deque after the size check, so the loop re-checks the size.
     */
    public void frameBufferClear() {
        if (mResultBuffers.size() > 0) {
            while (mResultBuffers.size() > 0) {
                FrameBuffer fb = mResultBuffers.pollFirst();
                if (fb == null) {
                    continue;
                }

                try {
                    mDecoder.get().releaseOutputBuffer(fb.bufferIndex, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void flush() {
        try {
            if (mDecoder.get() != null) {
                Log.logInfo("FLUSH CALL");
                mDecoder.get().flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FINISH makes any previous thread's loop end before the new thread is created. The new thread
     * starts in PAUSE and runs threadDecoderRun over and over until release sets FINISH.
     */
    public void startThread() {
        mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.FINISH);
        if (mDecoderThread != null) {
            mDecoderThread.interrupt();
            mDecoderThread = null;
        }

        mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.PAUSE);
        mDecoderThread = new Thread() {
            @Override
            public void run() {
                while (!mPlayState.get().threadFinish()) {
                    threadDecoderRun();
                }
            }
        };

        mDecoderThread.setName("VideoDecoderThread" + mDecoderId);
        mDecoderThread.start();
    }

    // PlayThread
    public void threadDecoderRun() {
        try {
            if (mCodecState.get().isDecoderCreate()) {
                mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_CREATING);
                decoderEnable();
                return;
            } else if (mPlayState.get().needForceSeek) {
                forceSeekProcess(mPlayState.get().reqForceSeekPos, mPlayState.get().forceSeekReqFrom, mPlayState.get().forceSeekCallback, mPlayState.get().flagForce);
                mPlayState.get().needForceSeek = false;
                return;
            } else if (mPlayState.get().interruptedFlag()) {
                GlobalThread.sleepCurrentThreadUnException(5);
                return;
            } else if (mCodecState.get().isDecoderRelease()) {
                mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_RELEASING);
                destroyDecoder();
                return;
            } else if (mDecoder.get() == null || !mCodecState.get().isStarted()) {
                GlobalThread.sleepCurrentThreadUnException(30);
                return;
            }

            // Output is drained before input on every pass, which frees codec buffers and lets
            // pending seek frames settle before new samples go in.
            synchronized (mSeekLock) {
                if (!mPlayState.get().threadFinish()) {
                    processOutputBuffer();
                }
            }

            if (mSeekState.get().isSeekConfirm()) {
                // && binds tighter than ||, so input stops when paused with no previous or next
                // seek in flight, or whenever audio sync is waiting.
                if (mPlayState.get().isPause() && !mSeekState.get().isPrevSeek() && !mSeekState.get().isNextSeek() || mAudioSyncState.get().audioSyncWait()) {
                    return;
                } else if (mDecoder.get() == null) {
                    return;
                }

                synchronized (mSeekLock) {
                    if (mPlayState.get().interruptedFlag()) {
                        return;
                    } else if (!mPlayState.get().threadFinish()) {
                        if (!dequeInputBuffer()) {
                            return;
                        }
                    }
                }
            } else {
                // While a seek is in flight, input is fed even when paused, so the decoder can
                // produce the frame the seek targets.
                if (mDecoder.get() == null) {
                    return;
                }

                synchronized (mSeekLock) {
                    if (mPlayState.get().interruptedFlag()) {
                        return;
                    } else if (!mPlayState.get().threadFinish()) {
                        if (!dequeInputBuffer()) {
                            return;
                        }
                    }
                }
            }

        } catch (MediaCodec.CodecException e) {
            e.printStackTrace();
            tryRecover(e);
        }
    }

    public void threadDecoderSleep() {
        GlobalThread.sleepCurrentThreadUnException(GlobalFeature.getStandardThreadSleepSeconds());
    }

    /**
     * Feeds one sample to the codec. While a seek is in flight, it first turns a pending
     * seekNewPos into a backward or forward seek. Otherwise it checks the extractor and hands the
     * buffer to onInputBufferAvailable. It returns false when the seek was settled without input
     * or no buffer was queued.
     */
    public boolean dequeInputBuffer() {
        int inputBufferIndex = -1;
        boolean isSeekConfirmMode = mSeekState.get().isSeekConfirm();

        try {
            if (!isSeekConfirmMode) {
                if (mSeekState.get().seekNewPos != -1) {
                    long targetPos = mSeekState.get().seekNewPos;
                    long targetPosRef = mSeekState.get().seekNewPos;

                    // The request is consumed at once, so a newer seekToDirectPost can queue the
                    // next target while this one is handled.
                    mSeekState.get().seekNewPos = -1;

                    if (mReferExtractor.get() != null) {
                        try {
                            mReferExtractor.get().seekTo(targetPos, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        // The reference extractor gives the target's sync-sample time without
                        // moving the main extractor. targetPosRef keeps the exact requested time.
                        targetPos = mReferExtractor.get().getSampleTime();
                    }

                    FrameBuffer fb;

                    if (mResultBuffers.size() > 0) {
                        fb = mResultBuffers.getFirst();

                        if (fb != null) {
                            // When frames are held, lastVideoTime is updated to the oldest held
                            // frame so the backward test compares against what would be shown
                            // next.
                            mPlayState.get().lastVideoTime = fb.info.presentationTimeUs;
                        }
                    }

                    if (targetPosRef < mPlayState.get().lastVideoTime) {
                        // A target within one frame before the current frame is treated as no
                        // move. At 30 fps, with lastVideoTime 2,000,000 and a target of 1,980,000,
                        // 1,980,000 + 33,333 ≥ 2,000,000, so the seek is cancelled.
                        if ((targetPosRef + mFramePerUS >= mPlayState.get().lastVideoTime)) {
                            seekerReset();
                            return false;
                        }

                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                        // A backward seek restarts decoding at the keyframe before the target's
                        // sync time. SEEK_PREV with deltaTimeUS at the target makes onSeekOutput
                        // drop frames until it reaches the target.
                        extractorSeek(targetPos, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        mResultBuffers.clear();

                        try {
                            mDecoder.get().flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (mExtractor.get() != null) {
                            mSeekState.get().currentSeekTime = mExtractor.get().getSampleTime();
                        }

                        mSeekState.get().deltaTimeUS = targetPosRef;
                        mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_PREV);
                    } else {
                        if (mResultBuffers.size() > 0) {
                            mSeekState.get().deltaTimeUS = targetPosRef;
                            fb = mResultBuffers.getFirst();

                            // A held frame more than one frame behind the target is useless, so
                            // all held frames are released.
                            if (fb.info.presentationTimeUs + mFramePerUS < mSeekState.get().deltaTimeUS) {
                                frameBufferClear();
                            } else {
                                long deltaDP = fb.info.presentationTimeUs - mSeekState.get().deltaTimeUS;
                                // A held frame ahead of the target by less than 10 frames is
                                // reused without moving the extractor. At 30 fps, a target of
                                // 5,000,000 and a frame at 5,100,000 differ by 100,000 < 333,330.
                                if (deltaDP > 0 && deltaDP < mFramePerUS * 10) {
                                    mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_NEXT);
                                    mSeekState.get().seekNewPos = -1;
                                    return false;
                                } else {
                                    frameBufferClear();
                                }
                            }
                        }

                        // When the target's sync sample is within 250,000 µs of the target and
                        // differs from the current seek point, the extractor jumps to the closest
                        // sync of the exact target. Otherwise the extractor keeps reading forward
                        // from where it is.
                        if (mSeekState.get().currentSeekTime != targetPos && Math.abs(targetPos - targetPosRef) < 250000) {
                            targetPos = targetPosRef;
                            extractorSeek(targetPos, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            mSeekState.get().currentSeekTime = mExtractor.get().getSampleTime();
                        }

                        mSeekState.get().deltaTimeUS = targetPosRef;
                        // SEEK_NEXT makes onSeekOutput render the first frame that comes out next
                        // and confirm the seek.
                        mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_NEXT);
                    }
                }

                long timeStamp = -1;
                if (mExtractor.get() != null) {
                    try {
                        timeStamp = mExtractor.get().getSampleTime();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    // A negative sample time means the extractor has run out or is unusable. It is
                    // reopened and moved back to the last sample fed in confirmed playback, and
                    // the seek is cancelled.
                    if (timeStamp >= 0) {
                        if (mPlayState.get().interruptedFlag()) {
                            return false;
                        }

                        try {
                            inputBufferIndex = mDecoder.get().dequeueInputBuffer(TIME_OUT);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        if (inputBufferIndex >= 0) {
                            ByteBuffer inputBuffer = mDecoder.get().getInputBuffer(inputBufferIndex);
                            int sampleSize = mExtractor.get().readSampleData(inputBuffer, 0);
                            if (sampleSize < 0) {
                                return false;
                            }

                            try {
                                // When advance fails, the current sample is the last one, so it
                                // goes in with the EOS flag and its data is still decoded.
                                if (!mExtractor.get().advance()) {
                                    mDecoder.get().queueInputBuffer(inputBufferIndex, 0, sampleSize, timeStamp, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                } else {
                                    mDecoder.get().queueInputBuffer(inputBufferIndex, 0, sampleSize, timeStamp, 0);
                                    mLastRead = timeStamp;
                                }
                            } catch (MediaCodec.CodecException e) {
                                tryRecover(e);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        Log.logInfo("CODEC_ISSUE timeStamp:" + timeStamp +
                                " mLastRead:" + mLastRead +
                                " mRecoverPos:" + mRecoverPos +
                                " mDeltaTimeUS:" + mSeekState.get().deltaTimeUS +
                                " seekConfirm:" + mSeekState.get().isSeekConfirm());

                        destroyExtractor();
                        createExtractor();
                        extractorSeek(mPlayState.get().lastInputSampleTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        seekerReset();
                    }
                }

                // Returns true whenever the extractor was checked, even when no input buffer was
                // free.
                return true;
            } else {
                if (mExtractor.get() != null) {
                    long tempTime = mExtractor.get().getSampleTime();

                    // In play mode, a negative sample time reopens the extractor and moves back to
                    // the last good input time. Otherwise that time is recorded for such a
                    // recovery.
                    if (!mModeEncode) {
                        if (tempTime < 0) {
                            Log.logInfo("CODEC_ISSUE tempTime Failed:" + tempTime + "  id:" + mDecoderId +
                                    " lastInputSampleTime:" + mPlayState.get().lastInputSampleTime +
                                    " fileEnd:" + mAssetInfo.fileDuration.getValue() +
                                    " endTime:" + mAssetInfo.endTime.getValue());

                            destroyExtractor();
                            createExtractor();
                            extractorSeek(mPlayState.get().lastInputSampleTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        } else {
                            mPlayState.get().lastInputSampleTime = tempTime;
                        }
                    }
                }

                if (mPlayState.get().interruptedFlag()) {
                    return false;
                } else {
                    try {
                        inputBufferIndex = mDecoder.get().dequeueInputBuffer(TIME_OUT);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    if (inputBufferIndex >= 0) {
                        return onInputBufferAvailable(inputBufferIndex);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * When no pass-range drop is active, JBVideoDecoderAddUtil.passCheck may claim the current
     * sample, and then nothing is queued and false is returned. Otherwise the buffer is filled
     * through the encode or play input path.
     */
    public boolean onInputBufferAvailable(int index) {
        try {
            if (mPlayState.get().passrangeProcDelta < 0 && mExtractor.get() != null) {
                long sample = mExtractor.get().getSampleTime();
                if (sample >= 0 && JBVideoDecoderAddUtil.passCheck(this, sample)) {
                    return false;
                }
            }

            if (mModeEncode) {
                processEncodeInput(mDecoder.get(), index);
            } else if (!mPlayState.get().interruptedFlag()) {
                processVideoInputBufferPlay(mDecoder.get(), index);
            }
        } catch (MediaCodec.CodecException e) {
            tryRecover(e);
        }

        return true;
    }

    /**
     * Routes one decoded frame during normal playback, in this order: pass-range drop, encode
     * collection, hold while paused, drop while audio is re-syncing, otherwise paced rendering.
     */
    public void onOutputBufferAvailable(int index, MediaCodec.BufferInfo info) {
        try {
            if (mPlayState.get().passrangeProcDelta >= 0) {
                // Frames at or before the drop point are discarded. With the point at 3,000,000, a
                // frame at 2,966,667 is dropped, and 3,033,333 clears the point and restarts the
                // frame clock.
                if (mPlayState.get().passrangeProcDelta >= info.presentationTimeUs) {
                    Log.logInfo("EncoderIssue PassRangeDrop Frame curr:" + JBPlayerLog.getUsTimeString(info.presentationTimeUs) + " delta:" + JBPlayerLog.getUsTimeString(mPlayState.get().passrangeProcDelta) + " id:" + mDecoderId);
                    mDecoder.get().releaseOutputBuffer(index, false);
                    return;
                }

                mPlayState.get().passrangeProcDelta = -1;
                mPlayState.get().frameStartTime = 0;
            }

            if (mModeEncode) {
                processEncodeOutput(mDecoder.get(), index, info);

                mPlayState.get().lastVideoTime = info.presentationTimeUs;
            } else if (mPlayState.get().isPause()) {
                mResultBuffers.addLast(new FrameBuffer(index, info));
            } else if (mAudioSyncState.get().audioSyncWait()) {
                Log.logInfo("sent need audio doseeked SKIP");
                if (mDecoder != null) {
                    mDecoder.get().releaseOutputBuffer(index, false);
                }
            } else {
                processVideoOutputBufferPlay(mDecoder.get(), index, info);
            }
        } catch (MediaCodec.CodecException e) {
            tryRecover(e);
        }
    }

    /**
     * Reads the sample and then advances. A failed advance or an invalid sample sends EOS, with
     * the size clamped to 0 and a missing time replaced by the file duration. Always returns true.
     */
    public boolean processEncodeInput(MediaCodec codec, int index) {
        ByteBuffer inputBuffer = codec.getInputBuffer(index);
        int sampleSize = mExtractor.get().readSampleData(inputBuffer, 0);
        long timeStamp = mExtractor.get().getSampleTime();
        boolean advance = mExtractor.get().advance();
        long tempTime = mExtractor.get().getSampleTime();

        if (advance && sampleSize >= 0 && timeStamp >= 0) {
            codec.queueInputBuffer(
                    index,
                    0,
                    sampleSize,
                    timeStamp,
                    0
            );
        } else {
            codec.queueInputBuffer(
                    index,
                    0,
                    sampleSize < 0 ? 0 : sampleSize,
                    timeStamp < 0 ? mAssetInfo.fileDuration.getValue() : timeStamp,
                    BUFFER_FLAG_END_OF_STREAM);
        }

        return true;
    }

    /**
     * Fills one input buffer during playback. An exhausted extractor is first reopened at the next
     * sync after the last shown frame, and the codec is flushed. Video that drifts too far from
     * audio makes the audio side re-seek, and the first sample may wait for audio to start.
     */
    public void processVideoInputBufferPlay(MediaCodec codec, int index) {
        long tempTime = -1;

        if (mExtractor.get() != null) {
            tempTime = mExtractor.get().getSampleTime();
        }

        if (tempTime < 0) {
            destroyExtractor();
            createExtractor();
            extractorSeek(mPlayState.get().lastVideoTime, MediaExtractor.SEEK_TO_NEXT_SYNC);
            mPlayState.get().frameStartTime = 0;
            try {
                mDecoder.get().flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        long timeStamp = mExtractor.get().getSampleTime();

        if (mCallback != null && !mPlayState.get().isPause()) {
            long deltaDelay = timeStamp - mCallback.getAudioTime();
            long offsetTime = GlobalCodec.getAudioLatencyTimeUs();

            // The drift limit is 660,000 µs plus the audio latency. With a latency of 100,000,
            // video at 5,000,000 against audio at 4,100,000 drifts by 900,000 > 760,000, which
            // triggers a re-sync.
            if (Math.abs(deltaDelay) > (660000 + offsetTime) && !mAudioSyncState.get().audioSyncWait()) {
                if (timeStamp >= 0) {
                    long start = System.currentTimeMillis();
                    mAudioSyncState.get().audioSyncWait(true);

                    if (mCallback != null) {
                        // Asks the audio side to jump to this video time plus the latency, then
                        // polls up to 31 times at 5 ms for setVideoSyncTime to clear the wait.
                        mCallback.onSeekChanged(timeStamp + offsetTime);
                    }

                    if (!mPlayState.get().isPause()) {
                        for (int maxCount = 0; mAudioSyncState.get().audioSyncWait() && maxCount <= 30; maxCount++) {
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    mPlayState.get().lastVideoTime = timeStamp;
                }
            }
        }

        ByteBuffer inputBuffer = codec.getInputBuffer(index);

        if (mExtractor.get() != null) {
            int sampleSize = mExtractor.get().readSampleData(inputBuffer, 0);
            timeStamp = mExtractor.get().getSampleTime();
            boolean advance = mExtractor.get().advance();
            long presentTime = mExtractor.get().getSampleTime();

            if (advance && sampleSize >= 0 && timeStamp >= 0) {
                // Until the audio side reports a frame, input waits in steps of about 1 ms, for at
                // most 51 steps. It stops early on pause or when a seek starts, so a seek is never
                // blocked behind audio.
                if (!mAudioSyncState.get().audioFrameReceived()) {
                    int loop = 0;

                    if (mHasAudioTrack) {
                        while (!mAudioSyncState.get().audioFrameReceived()) {
                            try {
                                JBVideoDecoderAddUtil.logPerSecString(this, "audioWait input :" + mPath);
                                Thread.sleep(1, 1000);
                                loop++;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            boolean seekConfirm = mSeekState.get().isSeekConfirm();
                            if (mPlayState.get().isPause() || !seekConfirm || loop > 50) {
                                break;
                            }
                        }
                    }
                }

                if (!mPlayState.get().interruptedFlag()) {
                    codec.queueInputBuffer(
                            index,
                            0,
                            sampleSize,
                            timeStamp,
                            0);
                }
            } else {
                // The last sample goes in with the EOS flag. A missing time is replaced by the
                // file duration.
                codec.queueInputBuffer(
                        index,
                        0,
                        sampleSize < 0 ? 0 : sampleSize,
                        timeStamp < 0 ? mAssetInfo.fileDuration.getValue() : timeStamp,
                        BUFFER_FLAG_END_OF_STREAM);
            }
        }
    }

    public long getCurrentForceSeekPos() {
        return mSeekState.get().beforeForceSeekPos;
    }

    public boolean getForceSeekRunning() {
        return mRunState.get().isForceSeekRunning();
    }

    /**
     * Clearing the remembered target lets the next force seek to the same position run instead of
     * being skipped.
     */
    public void resetLastForcePos() {
        mSeekState.get().beforeForceSeekPos = -1;
    }

    /**
     * Runs the force seek on the calling thread and blocks it until the loop ends, unlike
     * forceSeekWithThread.
     */
    public void forceSeek(long targetTimeUS, String reqFrom,
                          ForceSeekCallback cb, boolean forceDecode) {

        forceSeekProcess(targetTimeUS, reqFrom, cb, forceDecode);
    }

    /**
     * Decodes from the keyframe before the target until the first frame at or after it, then
     * renders that frame and leaves the decoder paused. It reports through the callback with
     * result 1 when the target repeats, and result 0 after the decode loop.
     */
    public void forceSeekProcess(long targetTimeUS, String reqFrom,
                                 ForceSeekCallback cb, boolean forceDecode) {

        if (mPlayState.get().threadFinish()) {
            return;
        }

        // If the codec is not started, it is created synchronously on the calling thread before
        // seeking.
        if (!isEnabled()) {
            // 동작상태가 아니라면 틀어놔야함.
            setEnableSeekPos(targetTimeUS);
            createDecoder();
        }

        if (mSeekState.get().beforeForceSeekPos == targetTimeUS && forceDecode != true) {
            if (cb != null) {
                cb.onForceSeekFinished(1, false);
            }
            return;
        }

        if (mExtractor == null || mExtractor.get() == null) {
            createExtractor();
        }

        seekerReset();
        mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.INTERRUPT);

        long toTimeUS;
        // Clamps the target into the asset. With the last time at 10,000,000 at 30 fps, a target
        // of 12,000,000 becomes 9,966,667. A target at or past the file duration becomes the
        // duration minus one frame.
        if (targetTimeUS <= 0) {
            toTimeUS = mAssetInfo.findFirstTime();
        } else if (targetTimeUS >= mAssetInfo.findLastTime()) {
            toTimeUS = mAssetInfo.findLastTime() - mFramePerUS;
        } else {
            toTimeUS = targetTimeUS;
        }
        if (toTimeUS >= mAssetInfo.fileDuration.getValue()) {
            toTimeUS = mAssetInfo.fileDuration.getValue() - mFramePerUS;
        }

        MediaCodec.BufferInfo bufferInfo;

        if (mExtractor.get() == null) {
            createExtractor();
        } else {
            mSeekState.get().currentSeekTime = mExtractor.get().getSampleTime();

            if (mSeekState.get().currentSeekTime < 0) {
                destroyExtractor();
                createExtractor();
            }
        }

        // When JBVideoDecoderAddUtil.passCheck accepts the target, the extractor is not moved and
        // the codec is not flushed, so decoding continues from where it is.
        boolean framePass = JBVideoDecoderAddUtil.passCheck(this, toTimeUS, true);
        if (framePass) {
            mPlayState.get().passrangeProcDelta = -1;
        } else {
            extractorSeek(toTimeUS, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }

        if (mExtractor.get() != null) {
            mSeekState.get().currentSeekTime = mExtractor.get().getSampleTime();
        }

        frameBufferClear();

        if (framePass == false) {
            try {
                if (mDecoder != null) {
                    mDecoder.get().flush();
                }
            } catch (Exception e) {
                Log.logInfo("SeekAndPlay ClipChange forceSeek Exception id:" + mDecoderId);
                e.printStackTrace();
            }
        }

        boolean inputEOS = false;
        boolean inputReachedEOS = false;
        boolean outputDone = false;

        boolean exceptionFailed = false;
        long eosTimeUS = -1;
        int bufferIndex;
        int maxCount = 0;

        AtomicBoolean isForceSeekFinished = new AtomicBoolean(false);
        // Setting this flag lets clearForceSeek from any thread end the loop, since the flag is
        // checked on every pass.
        mRunState.get().isForceSeekRunning(true);

        while (isEnabled() && !exceptionFailed && !outputDone && !isForceSeekFinished.get() && mRunState.get().isForceSeekRunning()) {
            if (!inputEOS) {
                bufferIndex = -1;
                try {
                    bufferIndex = mDecoder.get().dequeueInputBuffer(TIME_OUT);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    bufferIndex = -1;
                    exceptionFailed = true;
                }

                if (bufferIndex >= 0) {
                    // The lock is the holder's monitor, not mSeekLock. readSampleData writes at
                    // the buffer's current position.
                    synchronized (mExtractor) {
                        if (mExtractor.get() != null) {
                            ByteBuffer inputBuffer = mDecoder.get().getInputBuffer(bufferIndex);
                            int bufferPos = inputBuffer.position();
                            int sampleSize = mExtractor.get().readSampleData(inputBuffer, inputBuffer.position());
                            long timestampUs = mExtractor.get().getSampleTime();
                            boolean advance = mExtractor.get().advance();

                            if (!advance || sampleSize < 0) {
                                Log.logInfo("forceSeek Input BUFFER_FLAG_END_OF_STREAM :" + timestampUs + " size:" + sampleSize + " advance:" + advance + " toTimeUS:" + toTimeUS + " bufferPos:" + bufferPos + " id:" + mDecoderId);
                                try {
                                    mDecoder.get().queueInputBuffer(
                                            bufferIndex,
                                            0,
                                            sampleSize < 0 ? 0 : sampleSize,
                                            timestampUs,
                                            BUFFER_FLAG_END_OF_STREAM
                                    );
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                                eosTimeUS = timestampUs;
                                inputEOS = true;
                                inputReachedEOS = true;
                                continue;
                            }

                            // Input stops once a sample lies more than 10 frames past the target,
                            // for example past 2,333,330 for a target of 2,000,000 at 30 fps. This
                            // sample is still queued.
                            if (timestampUs > mFramePerUS * 10 + toTimeUS) {
                                inputEOS = true;
                            }

                            try {
                                mDecoder.get().queueInputBuffer(
                                        bufferIndex,
                                        0,
                                        sampleSize,
                                        timestampUs,
                                        0
                                );
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        } else {
                            exceptionFailed = true;
                        }
                    }
                }
            }

            bufferInfo = new MediaCodec.BufferInfo();
            bufferIndex = -1;
            try {
                bufferIndex = mDecoder.get().dequeueOutputBuffer(bufferInfo, TIME_OUT);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                bufferIndex = -1;
                exceptionFailed = true;
            }

            if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mConfiguredFormat = mDecoder.get().getOutputFormat();
                mConfiguredCodecInfo = mDecoder.get().getCodecInfo();

                if (mFormatChangeCallback != null) {
                    mFormatChangeCallback.onOutputFormatChanged(this);
                }
            } else if (bufferIndex >= 0) {
                // Frames that arrive after the target frame was rendered are held for normal
                // playback.
                if (isForceSeekFinished.get()) {
                    mResultBuffers.addLast(new FrameBuffer(bufferIndex, bufferInfo));
                } else if (bufferInfo.presentationTimeUs < toTimeUS && bufferInfo.flags != MediaCodec.BUFFER_FLAG_END_OF_STREAM && bufferInfo.presentationTimeUs != eosTimeUS) {
                    // keep only the latest frame before the target
                    frameBufferClear();
                    mResultBuffers.addLast(new FrameBuffer(bufferIndex, bufferInfo));
                } else {
                    ByteBuffer outputByteBuffer = mDecoder.get().getOutputBuffer(bufferIndex);
                    if (outputByteBuffer != null) {
                        outputByteBuffer.rewind();
                    }

                    // An empty target frame is released unrendered, and the held frame just before
                    // the target is shown instead.
                    if (outputByteBuffer != null ? outputByteBuffer.remaining() > 0 : bufferInfo.size > 0) {
                        mDecoder.get().releaseOutputBuffer(bufferIndex, true);
                    } else {
                        mDecoder.get().releaseOutputBuffer(bufferIndex, false);
                        if (mResultBuffers.size() > 0) {
                            FrameBuffer fb = mResultBuffers.getFirst();
                            if (fb != null) {
                                try {
                                    if (mDecoder != null) {
                                        mDecoder.get().releaseOutputBuffer(fb.bufferIndex, true);
                                    }
                                    Log.logInfo("forceSeek outputByteBuffer 0, replace to lastFrame :" + fb.info.presentationTimeUs);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    isForceSeekFinished.set(true);
                    mPlayState.get().lastVideoTime = bufferInfo.presentationTimeUs;
                    mPlayState.get().frameStartTime = 0;

                    if ((bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM || bufferInfo.presentationTimeUs == eosTimeUS)) {
                        mPlayState.get().isEOS = true;
                    } else {
                        mPlayState.get().isEOS = false;
                    }

                    Log.logInfo("seekconfirm forceSeek RenderFrame:" + mPath + " frame:" + bufferInfo.presentationTimeUs + " toTimeUS:" + JBPlayerLog.getUsTimeString(toTimeUS) + "  EOS:" + (bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) + " id:" + mDecoderId);
                    inputEOS = true;
                }
            }

            GlobalThread.sleepCurrentThreadUnException(1);

            // After input stops without a target frame, the loop allows 50 more passes, each with
            // a 1 ms sleep plus up to 10 ms of dequeue timeouts. Then it shows the last held frame
            // and ends.
            if (inputEOS && !isForceSeekFinished.get()) {
                maxCount++;
                if (maxCount > 50) {
                    FrameBuffer fb;
                    if (mResultBuffers.size() > 0) {
                        fb = mResultBuffers.getFirst();
                        if (fb != null) {
                            try {
                                if (mDecoder != null) {
                                    mDecoder.get().releaseOutputBuffer(fb.bufferIndex, true);
                                }
                                if (inputReachedEOS) {
                                    mPlayState.get().isEOS = true;
                                } else {
                                    mPlayState.get().isEOS = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (!isForceSeekFinished.get()) {
                        outputDone = true;
                    }
                }
            }
        }

        if (mExtractor != null) {
            long sampleTime = mSeekState.get().currentSeekTime;
            if (mExtractor.get() != null) {
                try {
                    sampleTime = mExtractor.get().getSampleTime();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            // If the decode loop exhausted the extractor, it is moved back to the seek point and
            // the codec is flushed, so playback can resume from there.
            if (sampleTime < 0) {
                Log.logInfo("forceSeek sampleTime result :" + sampleTime);
                sampleTime = mSeekState.get().currentSeekTime;
                extractorSeek(sampleTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                try {
                    mDecoder.get().flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            seekerReset();

            if (mCallback != null) {
                mCallback.onSeekChanged(sampleTime);
            }
        }

        // Always ends in PAUSE with SEEK_CONFIRM. beforeForceSeekPos records the target only when
        // a frame was reached, so a failed seek can be retried.
        clearForceSeek();

        if (isForceSeekFinished.get()) {
            mSeekState.get().beforeForceSeekPos = targetTimeUS;
        }

        if (cb != null) {
            cb.onForceSeekFinished(0, isForceSeekFinished.get());
        }
    }

    /**
     * Also stops a running force-seek loop on another thread and leaves the decoder paused with no
     * seek in flight.
     */
    public void clearForceSeek() {
        Log.logInfo("ClipChange clearForceSeek id:" + mDecoderId + " isForceSeekRunning:" + mRunState.get().isForceSeekRunning());

        mCodecState.get().enableSeekPos = -1;
        mRunState.get().isForceSeekRunning(false);
        mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.PAUSE);
        mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_CONFIRM);
    }

    /**
     * Recoverable errors restart the codec in place with the same format and surface, each step in
     * its own try. Transient errors only sleep 1 ms and leave the retry to the caller's next pass.
     * Other errors are logged and left alone.
     */
    public void tryRecover(MediaCodec.CodecException e) {
        try {
            if (mDecoder == null) {
                return;
            }

            if (e.isRecoverable()) {
                Log.logInfo("CODEC_ISSUE isRecoverable:" + e.getDiagnosticInfo());
            } else if (!e.isTransient()) {
                Log.logInfo("CODEC_ISSUE FATAL:" + e.getDiagnosticInfo());
                e.printStackTrace();
                return;
            } else {
                Log.logInfo("CODEC_ISSUE isTransient:" + e.getDiagnosticInfo());
                GlobalThread.sleepCurrentThreadUnException(1);
                return;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }

        try {
            mDecoder.get().stop();
        } catch (Exception exception) {

        }

        try {
            mDecoder.get().reset();
        } catch (Exception exception) {

        }

        try {
            mDecoder.get().configure(mMediaFormat, mGLSurface.getSurface(), null, 0);
        } catch (Exception exception) {

        }

        try {
            mDecoder.get().start();
        } catch (Exception exception) {

        }
    }

    /**
     * Handles output while a seek is in flight. For SEEK_PREV, frames are dropped until one
     * reaches deltaTimeUS, which is then rendered and confirms the seek. For SEEK_NEXT, the first
     * frame is rendered and confirms the seek. Under any other seek state the frame is released
     * unrendered.
     */
    public void onSeekOutput(int index, MediaCodec.BufferInfo info) {
        if (mSeekState.get().isSeekConfirm()) {
            return;
        }

        if (mSeekState.get().isPrevSeek()) {
            if (info.presentationTimeUs >= mSeekState.get().deltaTimeUS) {
                mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_CONFIRM);
                if (mPlayState.get().interruptedFlag()) {
                    mDecoder.get().releaseOutputBuffer(index, false);
                } else {
                    mDecoder.get().releaseOutputBuffer(index, true);
                }

                mPlayState.get().lastVideoTime = info.presentationTimeUs;
                mSeekState.get().deltaTimeUS = -1;
            } else {
                mDecoder.get().releaseOutputBuffer(index, false);
            }
        } else if (mSeekState.get().isNextSeek()) {
            boolean seeked = mSeekState.get().isSeekConfirm();
            if (mSeekState.get().deltaTimeUS >= 0 && !seeked) {
                mSeekState.get().setType(JBVideoDecoderState.SeekState.Type.SEEK_CONFIRM);
                if (mPlayState.get().interruptedFlag()) {
                    mDecoder.get().releaseOutputBuffer(index, false);
                } else {
                    mDecoder.get().releaseOutputBuffer(index, true);
                }

                mPlayState.get().lastVideoTime = info.presentationTimeUs;
                mSeekState.get().deltaTimeUS = -1;
            } else {
                // Reached for SEEK_NEXT only when deltaTimeUS is negative. The frame is then kept
                // for later output.
                mResultBuffers.addLast(new FrameBuffer(index, info));
            }
        } else {
            mDecoder.get().releaseOutputBuffer(index, false);
        }
    }

    /**
     * Takes one frame per pass, preferring frames held earlier (except in encode mode) over a new
     * dequeue, so frames held during a pause or seek are shown or resolved first.
     */
    public void processOutputBuffer() {
        try {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int bufferIndex = -1;

            if (!mModeEncode && mResultBuffers.size() > 0) {
                FrameBuffer fb = mResultBuffers.pollFirst();
                if (fb != null) {
                    bufferIndex = fb.bufferIndex;
                    bufferInfo = fb.info;
                }
            }

            if (bufferIndex < 0) {
                bufferInfo = new MediaCodec.BufferInfo();
                try {
                    bufferIndex = mDecoder.get().dequeueOutputBuffer(bufferInfo, TIME_OUT);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mConfiguredFormat = mDecoder.get().getOutputFormat();
                mConfiguredCodecInfo = mDecoder.get().getCodecInfo();

                if (mFormatChangeCallback != null) {
                    mFormatChangeCallback.onOutputFormatChanged(this);
                }
            } else if (bufferIndex >= 0) {
                // While a resume target is set, earlier frames are dropped. For a target of
                // 4,000,000, a frame at 3,966,667 is released and the one at 4,000,000 clears the
                // target and calls onResumeReady.
                if (mPlayState.get().resumeSeekPos >= 0 && !mModeEncode) {
                    if (bufferInfo.presentationTimeUs >= mPlayState.get().resumeSeekPos) {
                        mPlayState.get().resumeSeekPos = -1;
                        if (mCallback != null) {
                            mPlayState.get().videoContinue = false;

                            mCallback.onResumeReady();

                            // With needVideoWait set, the thread waits up to about 51 ms for
                            // setStartTrigger(true) before showing the frame.
                            if (mPlayState.get().needVideoWait) {
                                int maxCount = 0;
                                do {
                                    if (mPlayState.get().videoContinue) {
                                        break;
                                    }

                                    GlobalThread.sleepCurrentThreadUnException(1);
                                } while (++maxCount <= 50);
                            }
                        }
                    } else {
                        mDecoder.get().releaseOutputBuffer(bufferIndex, false);
                        return;
                    }
                }

                if (!mSeekState.get().isSeekConfirm()) {
                    onSeekOutput(bufferIndex, bufferInfo);
                } else {
                    onOutputBufferAvailable(bufferIndex, bufferInfo);
                }
            }
        } catch (MediaCodec.CodecException e) {
            tryRecover(e);
        }
    }

    public boolean isEnabled() {
        return mCodecState.get().isStarted();
    }

    public boolean isDisabled() {
        return mCodecState.get().isShareCodecReleased();
    }

    /**
     * Encode-mode consumer. It picks the held frame JBVideoDecoderAddUtil.findNearFrame returns
     * for the target, clears earlier frames through clearBeforeTime, and releases the chosen frame
     * to the surface. The EOS flag is taken from the oldest held frame.
     */
    public FrameBuffer drainFrame(long targetTimeUS) {
        synchronized (mResultBuffers) {
            if (mDecoderThread != null && mResultBuffers.size() > 0) {
                FrameBuffer fb = mResultBuffers.getFirst();
                if (fb != null) {
                    long lastFrameUS = fb.info.presentationTimeUs;
                    boolean isEOS = fb.info.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    FrameBuffer nearFrame = JBVideoDecoderAddUtil.findNearFrame(this, targetTimeUS);
                    if (nearFrame == null) {
                        return null;
                    }

                    JBVideoDecoderAddUtil.clearBeforeTime(this, nearFrame.info.presentationTimeUs);

                    nearFrame.isEOS = isEOS;
                    if (nearFrame.isEOS) {
                        mPlayState.get().isEOS = true;
                    }

                    // The render timestamp overload takes nanoseconds, so a target of 1,500,000 µs
                    // becomes 1,500,000,000 ns.
                    mDecoder.get().releaseOutputBuffer(nearFrame.bufferIndex, targetTimeUS * 1000);
                    mResultBuffers.remove(nearFrame);
                    return nearFrame;
                }
            }
            return null;
        }
    }

    /**
     * Called on registration and each time the codec reports a new output format, from both the
     * normal drain and the force-seek loop.
     */
    public interface FormatChangeCallback {
        void onOutputFormatChanged(JBVideoDecoder decoder);
    }

    /**
     * result is 1 when the target repeated the last finished seek and 0 after a decode loop. The
     * flag tells whether a frame at or past the target was reached.
     */
    public interface ForceSeekCallback {
        void onForceSeekFinished(int result, boolean needForceSeek);
    }

    /**
     * Fires after each createDecoder call that gets past the mime and pool checks, even when
     * configure or start failed.
     */
    public interface CodecCreateListener {
        void onCodecCreated();
    }
}
