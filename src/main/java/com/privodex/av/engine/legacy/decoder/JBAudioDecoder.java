package com.privodex.av.engine.legacy.decoder;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.Surface;

import com.privodex.av.AVUtil;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.engine.JBPlayerLog;
import com.privodex.av.engine.legacy.MediaUtils;
import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.av.engine.legacy.data.AudioBuffer;
import com.privodex.av.engine.legacy.process.JBAudioMixer;
import com.privodex.gl.GLContext;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

public class JBAudioDecoder extends MediaCodec.Callback {
    private static final String TAG = "JBAudioDecoder";
    /**
     * Passed to dequeueInputBuffer and dequeueOutputBuffer in the two prepare threads, so each of
     * those calls blocks for at most this long before returning a negative index.
     */
    private static final int TIME_OUT = 10000; // on microseconds
    /**
     * Written only by getNextFrame, and only when the requested time is not behind mCurrentTime.
     */
    private volatile long mDeltaTimeUS;
    private static final int MODE_VIDEO = 0;
    private static final int MODE_AUDIO = 1;
    /**
     * Recomputed for every output buffer from its END_OF_STREAM flag, so it reflects only the most
     * recent output.
     */
    private boolean mEos;

    private long mPrevTime;
    /**
     * Wall-clock anchor in microseconds, set to nanoTime/1000 minus the extractor's current sample
     * time, so anchor plus a presentation time gives the moment that sample is due;
     * adjustPresentationTime reads and moves it.
     */
    private long mVideoStartTime;

    private MediaFormat mMediaFormat;
    private Uri mUri;
    private AssetFileDescriptor mAfd;
    private Context mContext;
    private MediaExtractor mExtractor;
    /**
     * Second extractor on the file's "video/" track, opened by setModeEncode for audio decoders
     * that belong to a video; passCheck seeks it to find the next video sync sample after a pass
     * range.
     */
    private MediaExtractor mReferExtractor;
    private String mPath;
    private volatile boolean mIsVideoFrameReceived;
    private volatile boolean mAudioFrameReceived;
    private volatile boolean mIsAudioSeekCompleted;
    private volatile boolean mLastFound;
    private volatile boolean mIsPrevSeek;
    private volatile boolean mIsFlushed;
    private volatile boolean mIsNextSeek;
    private volatile boolean mIsSeeked;
    private volatile boolean mIsSeekConfirm;
    /**
     * Starts true in the constructor, so the codec feeds nothing until setResume clears it;
     * setPause sets it again.
     */
    private AtomicBoolean mIsPause;
    /**
     * Set inside release's handler task; both prepare threads poll it at the top of every decode
     * loop iteration.
     */
    private AtomicBoolean mCancelPrepare;
    private volatile boolean mIsWait;
    private volatile boolean mIsRetry;
    private volatile boolean isInputWaiting;
    private volatile boolean seekPause;
    private boolean mFadeEnable;
    private boolean mModeEncode;
    private boolean mIsAudioOnly;
    private boolean mIsMainCodec;

    private boolean mIsReleased;

    private long mCurrentTime;
    private int mDecoderId;
    private String mMimeType;
    private boolean mAudioSync = true;

    /**
     * Created by createDecoder and set back to null by setDisable and release, which is why
     * callers test mDecoder itself before calling get().
     */
    private AtomicReference<MediaCodec> mDecoder;
    private boolean mIsAudio;
    private byte[] mCsdData = null;
    //test용 배속값
    private final static int APPLICATION_AUDIO_PERIOD_MS = 200;
    private final static int TEST_MAX_SPEED = 1;
    private volatile long mLastVideoTime;
    private boolean mIsLoop;
    private Surface mSurface;
    private HandlerThread mHandlerThread;
    private HandlerThread mSeekerHandlerThread;
    private Handler mHandler;
    private Handler mSeekerHandler;
    private GLContext mGlContext;
    private long mLastBufferTimestampUs;
    private JBAudioDecoder self;
    private DecoderCallback mCallback;
    /**
     * Queue of decoded buffers; clearBuffer empties it, isBufferfull reports full above 100
     * entries or when it is null, and release sets it to null.
     */
    private ConcurrentLinkedDeque<AudioBuffer> mAudioBuffers;
    private boolean mIsClipChange;
    private boolean mIsEosOccured = false;
    private boolean mHasAudioTrack = true;
    private boolean mHasFirstFrame;
    private ArrayList<AudioBuffer> mTailBuffers;
    /**
     * Holds the BufferInfo of the most recent onOutputBufferAvailable call.
     */
    private MediaCodec.BufferInfo info;

    public interface JBLoopEvent {
        void onLoopSeeked(long startTime, long endTime, String msg);
    }

    private JBLoopEvent mLoopEvent = null;

    public void setLoopEvent(JBLoopEvent listener) {
        mLoopEvent = listener;
    }

    public JBLoopEvent getLoopEvent() {
        return mLoopEvent;
    }

    public String getPath() {
        return mPath;
    }

    public AssetInfo getAssetInfo() {
        return mTimeInfo;
    }

    public void setAssetInfo(AssetInfo timeInfo) {
        mTimeInfo = timeInfo;
    }

    public void setHasAudio(boolean hasAudio) {
        mHasAudioTrack = hasAudio;
    }

    private volatile long mCurrentReqTimeUS = 0;
    private volatile long mLastSeeker = 0;
    private volatile long mLastPosFound = 0;
    private volatile long mBeforeSeek = 0;
    private volatile long mBeforeSeek2 = 0;
    /**
     * A value of -1 means no seek is pending. seekto parks a target here for the primary audio
     * track, seekCheck runs it through doSeek on the next input buffer, and doSeek resets it to
     * -1; createDecoder also applies a pending value when the codec is built.
     */
    private AtomicLong mSeekPos = new AtomicLong(-1);
    private volatile long mDeltaSeek = 0;
    private long mPassrangeGap = 0;
    private long mRealGap = 0;
    private long mCreateTime = 0;
    /**
     * Sample time that the extractor landed on after doSeek or seekJB; procAudioOutputBufferPlay
     * drops outputs earlier than this and then resets it to -1.
     */
    private long mAudioSeekTime = -1;
    private long mInputCount = 0;
    private long mOutputCount = 0;
    /**
     * Duration of one frame in microseconds, 33333 by default. setup recomputes it: for audio,
     * 44100 Hz gives 44100/1024 = 43.07 frames per second, so 1000000/43.07 ≈ 23219.
     */
    private long mFramePerUS =  1000000 / 30;

    private long mElapsedTime = 0;
    /**
     * Added, times 1000, to the presentation time handed to adjustPresentationTime.
     */
    private long procTime = 0;

    private AssetInfo mTimeInfo;
    /**
     * setEnable writes 1, stop writes 0 and setDisable writes -1; the input wait loop breaks as
     * soon as the value is not 1.
     */
    private AtomicInteger mCodecStatus = new AtomicInteger(-1);       // 0: stopped, 1: started  -1 : not initalized
    private int mDecoderOutputCount = 0;
    private int mFps = 30;
    private int mSampleRate = 0;
    private int mChannelCount = 0;
    private int threadingMode = 0;
    /**
     * Used only as a plain monitor for synchronized and Object.wait in adjustPresentationTime,
     * never through lock().
     */
    ReentrantLock mVideoSync = new ReentrantLock();

    public void setGlContext(GLContext glContext) {
        this.mGlContext = glContext;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public void setThreadingMode(int threadingMode) {
        this.threadingMode = threadingMode;
    }

    public void setAudioOnly() {
        mIsAudioOnly = true;
    }

    public int getFps() {
        return mFps;
    }

    /**
     * Only stores state; the handler threads are created in setup, so setup must run before
     * setEnable, seekto, setDisable or release, which all post to mHandler.
     */
    public JBAudioDecoder(Context context, int decoderId, Uri uri, AssetFileDescriptor afd,
                          Surface surface, boolean isAudio, long lastbuffertimestamp) {

        // Pause starts true and seek confirmation starts true, so the first video seek takes the
        // confirm branch in seekto.
        mLoopEvent = null;
        mContext = context;
        mDecoderId = decoderId;
        mUri = uri;
        mAfd = afd;
        mPath = JBPlayerLog.getPathFromUri(context, uri);
        mIsPause = new AtomicBoolean(true);
        mIsPrevSeek = false;
        mIsNextSeek = false;
        mIsWait = true;
        mIsRetry = false;
        isInputWaiting = false;
        seekPause = false;
        mFadeEnable = false;
        mModeEncode = false;
        mIsAudioOnly = false;
        mIsMainCodec = false;
        mSurface = surface;
        mIsAudio = isAudio;
        mIsReleased = false;
        mAudioSync = true;
        mIsSeekConfirm = true;
        mCancelPrepare = new AtomicBoolean(false);
        mLastBufferTimestampUs = lastbuffertimestamp;
        mAudioBuffers = new ConcurrentLinkedDeque();
        mFps = 30;
        mSampleRate = 0;
        mChannelCount = 0;
        threadingMode = 0;
        self = this;
    }

    public boolean setup(Uri uri, Surface out, AssetInfo timeInfo, long lastbuffertimestamp) {
        return setup(uri, out, false, timeInfo, lastbuffertimestamp, -1);
    }

    /**
     * A video decoder gets two handler threads, one for codec callbacks and one for seeking, and
     * an audio decoder gets one. Returns false when MediaUtils reports no decoder for the track's
     * MIME type; any other failure, including a missing extractor, is rethrown as a
     * RuntimeException.
     */
    public boolean setup(Uri uri, Surface out, boolean loop, AssetInfo timeInfo, long lastbuffertimestamp, int sessionId) {
        mIsLoop = loop;

        // Later edits such as setLoop and makeSegments act on this clone, not on the caller's
        // object.
        mTimeInfo = timeInfo.clone();

        mAudioSessionId = sessionId;
        if (!mIsAudio){
            mSurface = out;


            mHandlerThread = new HandlerThread("SyncViewVidDec");
            mHandlerThread.start();

            mHandler = new Handler(mHandlerThread.getLooper());


            mSeekerHandlerThread = new HandlerThread("SeekerHandlerThread");
            mSeekerHandlerThread.start();
            mSeekerHandler = new Handler(mSeekerHandlerThread.getLooper());
        }
        else {
            mHandlerThread = new HandlerThread("SyncViewAudio_"+mPath);
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }
        mLastBufferTimestampUs = lastbuffertimestamp;
        try {
            createExtractor();
            // The format comes from the track that createExtractor selected; if the extractor
            // could not be opened this throws and ends up in the RuntimeException below.
            mMediaFormat = mExtractor.getTrackFormat(mExtractor.getSampleTrackIndex());
            MediaFormat format = mMediaFormat;
            try {

                // A missing key is printed and skipped, leaving the defaults of 30 fps, sample
                // rate 0 and a 33333 microsecond frame.
                if (!mIsAudio) {
                    mFps = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    mFramePerUS = (long) 1000000/mFps;
                }
                else {
                    mTimeInfo.fileDuration = new Time(mMediaFormat.getLong(MediaFormat.KEY_DURATION));
                    mTimeInfo.makeSegments();
                    mSampleRate = mMediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    mChannelCount = mMediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    // One frame is taken as 1024 samples, so this is the frame's duration in
                    // microseconds.
                    mFramePerUS = (long) ((float)1000000/((float)mSampleRate/1024));
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            // Joins the video track's two codec-specific data buffers, csd-0 first: with sizes 20
            // and 8, mCsdData is 28 bytes and csd-1 starts at offset 20. It runs only while
            // mCsdData is still null.
            if (mCsdData == null && !mIsAudio){
                ByteBuffer csd_0 = mMediaFormat.getByteBuffer("csd-0");
                ByteBuffer csd_1 = mMediaFormat.getByteBuffer("csd-1");

                int csd_0_size = csd_0.remaining();
                byte[] csd_0_bytes = new byte[csd_0_size];
                int csd_1_size = csd_1.remaining();
                byte[] csd_1_bytes = new byte[csd_1_size];

                mCsdData = new byte[csd_0_size + csd_1_size];

                csd_0.get(csd_0_bytes);
                csd_1.get(csd_1_bytes);

                System.arraycopy(csd_0_bytes, 0, mCsdData, 0, csd_0_size);
                System.arraycopy(csd_1_bytes, 0, mCsdData, csd_0_size, csd_1_size);

                // ByteBuffer was rewinded, used for output
                csd_0.rewind();
                csd_1.rewind();
            }
            // The MIME type read here is also what createDecoder uses to build the codec.
            mMimeType = mMediaFormat.getString(MediaFormat.KEY_MIME);
            if (!MediaUtils.hasDecoder(mMimeType))
            {
                Log.i(TAG,"No decoder found for mimeType= " + mMimeType + ":" + mMediaFormat + ":" + mIsAudio);
                return  false;
            }
            return true;
        } catch (Exception e) {
            throw new RuntimeException("error reading input resource", e);
        }
    }

    /**
     * setPause and setDisable run first on the caller's thread; setDisable posts its codec release
     * before the task below is posted, and the looper runs posts in order.
     */
    public void release() {
        setPause(0);
        try {
            mDecoder.get().flush();
        }
        catch(Exception e){

        }
        setDisable(0);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Stops both prepare threads at their next loop check.
                mCancelPrepare.set(true);

                if (mHandler != null) {
                    // Drops whatever is still queued, then quitSafely ends the thread once due
                    // messages are done.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler = null;
                    try {
                        mHandlerThread.quitSafely();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mHandlerThread = null;
                }

                if (mDecoder != null) {
                    Log.e(TAG,"release Flush " + mUri);
                    mIsWait = false;
                    try {
                        mDecoder.get().flush();
                    } catch (Exception e) {

                    }
                    try {
                        mDecoder.get().stop();
                    } catch (Exception e) {

                    }
                    Log.logInfo("ReleaseIssue release() AudioRelease id:"+mDecoderId);
                    try {
                        mDecoder.get().release();
                    } catch (Exception e) {

                    }
                    mDecoder.set(null);
                    mDecoder = null;
                }
                if (mReferExtractor != null) {
                    mReferExtractor.release();
                    mReferExtractor = null;
                }
                if (mAudioBuffers != null) {
                    mAudioBuffers.clear();
                    mAudioBuffers = null;
                }
                if (mIntroBuffers != null) {
                    mIntroBuffers.clear();
                    mIntroBuffers = null;
                }
                if (mTailBuffers != null) {
                    mTailBuffers.clear();
                    mTailBuffers = null;
                }

                if (mExtractor != null) {
                    Log.logInfo("AudioRelease Extractor");
                    try {
                        mExtractor.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mExtractor = null;
                }
            }
        });

    }

    public void stopSeekerThread() {
    }

    public MediaCodec getCodec() {
        return mDecoder.get();
    }

    /**
     * Maps an encoding code to bytes per sample: 1, 2 and 13 give 2, 3 gives 1, 4 gives 4, and any
     * other code throws IllegalArgumentException.
     */
    public int getBytesPerSample(int audioFormat) {
        switch (audioFormat) {
            case 1:
            case 2:
            case 13:
                return 2;
            case 3:
                return 1;
            case 4:
                return 4;
            default:
                throw new IllegalArgumentException("Bad audio format " + audioFormat);
        }
    }

    public boolean isModeEncode() {
        return mModeEncode;
    }

    public long getLastAudioTime() {
        return mLastAudioTime;
    }

    public long getLastVideoTime() {
        return mLastVideoTime;
    }

    public long getPassrangeGap() {
        return mPassrangeGap;
    }

    public MediaFormat getMediaFormat() {
        return mMediaFormat;
    }

    public long getCurrentFrameTime() {
        return mCurrentTime;
    }

    private volatile long mLastAudioTime = 0;
    private volatile long mLastInputTime = 0;

    /**
     * Records the synced time and clears seekPause, which otherwise keeps onInputBufferAvailable
     * spinning in its wait loop.
     */
    public void setVideoSyncTime(long time) {
        Log.e(TAG,"complete audio doseeked :" + time);
        mIsAudioSeekCompleted = true;
        mLastAudioTime = time;

        if (seekPause) {
            seekPause = false;
        }
    }

    /**
     * Sample position saved by setDisable just before it releases the extractor.
     */
    private long lastExtractPos = 0;

    public byte[] mix(ArrayList<AudioBuffer> buffers) {
        return null;
    }

    public void setCallback(DecoderCallback callback) {
        mCallback = callback;
        Log.e(TAG, "set callback isAudio:" + mIsAudio + " callback :" + (mCallback != null));
    }

    public ConcurrentLinkedDeque<AudioBuffer> getAudioBuffers() {
        return mAudioBuffers;
    }

    public AudioBuffer getFirst() {
        return mAudioBuffers.getFirst();
    }

    /**
     * Removes and returns the head buffer, or null on an empty queue. For a looping secondary or
     * audio-only track whose buffer has reached the loop end, when the offset is outside every
     * pass range, intro is not excluded and the offset lies within the intro duration, the buffer
     * is marked as a loop reset and the decoder is moved back to the offset.
     */
    public AudioBuffer pollFirst() {
        AudioBuffer buffer = mAudioBuffers.pollFirst();
        TimeRange range;

        if (buffer != null) {
            long presentTime = buffer.info.presentationTimeUs;
            if ((mTimeInfo.getIsSecondaryTrack() || mIsAudioOnly)
                    && presentTime >= mTimeInfo.loopRange.getEndValue()
                    && mIsLoop) {
                range = mTimeInfo.calculatePassRanges(mTimeInfo.offsetTime.getValue());
                if (range == null) {
                    long deltaPassPos = mTimeInfo.offsetTime.getValue();

                    Log.logInfo("AudioDecoder  pollFirst loopCheck \nexIntro:" + mTimeInfo.exceptIntro + "\noffset:" + deltaPassPos +  "\nintro:" + mTimeInfo.introRange.getDurationValue());

                    if (!mTimeInfo.exceptIntro && deltaPassPos <= mTimeInfo.introRange.getDurationValue()) {
                        buffer.isLoopReset = true;
                        buffer.loopOffset = mTimeInfo.offsetTime.getValue();
                        // Raised before the flush so the input callback returns instead of reading
                        // the extractor while it is repositioned; clearBuffer then empties the
                        // queue, but the buffer already polled is still returned.
                        mInterrupt.set(true);
                        try {
                            mDecoder.get().flush();
                        } catch (Exception e) {

                        }
                        try {
                            extractorSeek(deltaPassPos, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            clearBuffer();
                        } catch (Exception e) {

                        }
                        try {
                            mDecoder.get().start();
                        } catch (Exception e) {

                        }
                        mInterrupt.set(false);
                    }
                    Log.logInfo("PollCheck 1");
                }
                else {
                    Log.logInfo("PollCheck 2");
                }
            }

        }
        return buffer;
    }

    public AudioBuffer peekFirst() {
        return mAudioBuffers.peekFirst();
    }

    /**
     * The loop range starts at start and lasts end minus start: start 2000000 and end 10000000
     * give an 8000000 microsecond range from 2 s. The offset is set to start as well.
     */
    public void setLoop(boolean loop, long start, long end, boolean exceptIntro) {
        mIsLoop = loop;
        mTimeInfo.exceptIntro = exceptIntro;
        mTimeInfo.offsetTime.setValue(start);
        mTimeInfo.loopRange = new TimeRange(Time.valueOf(start), Time.valueOf(end-start));
        Log.logInfo("AudioIssue secondaryTrack deoder setLoop start_time:" + start + " loopRange:" + mTimeInfo.loopRange  + " exceptIntro:" + exceptIntro);
    }

    /**
     * Returns true only when a pending mSeekPos was found and doSeek ran.
     */
    public boolean seekCheck() {
        long seekPos = mSeekPos.get();
        boolean isSeekProced = false;
        if (seekPos != -1) {
            if (mIsAudio) {
                isSeekProced = doSeek(1);
            } else {
                isSeekProced = doSeek(0);
            }
        }
        return isSeekProced;
    }

    /**
     * Runs on the caller's thread under mExtractorLock, the same lock the input callback holds
     * while it reads samples, so the two never interleave. Returns 0 with no extractor, otherwise
     * the sample time the extractor lands on.
     */
    public long seekToDirect(long time) {
        if (mExtractor == null) {
            Log.e(TAG, " seekToDirect mExtractor NULL");
            return 0;
        }
        Log.e(TAG, "AddAudioItem seekToDirect a:" + mIsAudio);
        synchronized (mExtractorLock) {
        mInterrupt.set(true);

        try {
            if (mDecoder != null) {
                mDecoder.get().flush();
            }
        }catch(Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG, "AddAudioItem  synchronized (mExtractorLock)");
        if (!mIsAudio) {
            long currentTime = time;
            extractorSeek(currentTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            // Re-anchors the clock at the new sample so pacing restarts from the seek point.
            mVideoStartTime = System.nanoTime() / 1000 - mExtractor.getSampleTime();
            mAudioFrameReceived = false;
            mIsAudioSeekCompleted = false;
            mIsSeeked = true;

        }
        else {
            if (mIsAudio) {
                mVideoStartTime = System.nanoTime()/1000 - mExtractor.getSampleTime();
                mAudioFrameReceived = false;
                mIsSeeked = true;
                Log.logInfo("AudioIssue decoder Seek input:" + time + " start:" + mTimeInfo.startTime.getValue() + " pass:" + mTimeInfo.passRanges.get(0).getEndValue() + " duration:" + mTimeInfo.getPlayDuration());
                clearBuffer();

                // For a looping secondary or audio-only track, a time past the loop end is folded
                // back: loop end 10 s and time 12 s give 2 s and enable tail mixing.
                long deltaSeek = checkTailMix(time);

                if (!mIsLoop) {
                    // Outside loop mode a time inside a pass range is shifted by the range's upper
                    // value: upper 3000000 and delta 1000000 give 4000000.
                    TimeRange range = mTimeInfo.calculatePassRanges(deltaSeek);
                    if (range != null) {
                        deltaSeek = range.getUpper() + deltaSeek;
                    }
                }

                Log.logInfo("AddAudioItem decoder Seek calc:" + deltaSeek + " id:" + mDecoderId);

                extractorSeek(deltaSeek, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

                try {
                    if (mDecoder != null) {
                        // The codec is started again after the flush above so it resumes asking
                        // for input.
                        mDecoder.get().start();
                    }

                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        mInterrupt.set(false);
        return mExtractor.getSampleTime();
        }
    }

    /**
     * Token passed to postAtTime so removeCallbacksAndMessages(mSeekToken) drops only pending seek
     * tasks, not codec work.
     */
    private final Object mSeekToken = new Object();

    private long mTailMixStartTime = -1;
    private long mTailMixCutTime = -1;

    /**
     * Returns time unchanged unless this is a looping secondary or audio-only track at or past the
     * loop end; then it subtracts the loop end and sets mTailMixEnabled.
     */
    public long checkTailMix(long time) {
        long deltaSeek = time;
        if ((mTimeInfo.getIsSecondaryTrack() || mIsAudioOnly) && time >= mTimeInfo.loopRange.getEndValue() && mIsLoop) {
            deltaSeek -= mTimeInfo.loopRange.getEndValue();
            mTailMixEnabled = true;
        }
        return deltaSeek;
    }

    public void setElapsedTime(long elapsedTime) {
        mElapsedTime = elapsedTime;
    }

    /**
     * Locks the extractor object itself, the same monitor doSeek uses, then seeks to the next sync
     * sample. The landed time goes into mAudioSeekTime so earlier outputs are dropped, the codec
     * is flushed and restarted, and the buffer queue is cleared.
     */
    public void seekJB(final long seekPos) {
        synchronized (mExtractor) {
            extractorSeek(seekPos, MediaExtractor.SEEK_TO_NEXT_SYNC);
            long currentPos = mExtractor.getSampleTime();
            Log.e(TAG, "audio doseeked JB curr:" + currentPos + "  seekPos:" + seekPos + " uri:" + mUri);
            mIsSeeked = true;
            mAudioSeekTime = currentPos;
            mLastAudioTime = currentPos;
            mVideoStartTime = System.nanoTime() / 1000 - mExtractor.getSampleTime();


            try {
                mDecoder.get().flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mDecoder.get().start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            clearBuffer();
        }
    }

    /**
     * The primary audio track only parks the target in mSeekPos for seekCheck; secondary and
     * audio-only tracks seek at once on the caller's thread. Video seeks run on the handler
     * thread.
     */
    public void seekto(final long toTimeUS) {
        if (mIsAudio) {
            if (!mTimeInfo.getIsSecondaryTrack() && !mIsAudioOnly) {
                Log.logInfo("AddAudioItem Seekto indirect :" + mSeekPos.get());
                mSeekPos.set(toTimeUS);
            } else {
                seekToDirect(toTimeUS);
            }
        }
        else {
            // For video, pending seek posts are dropped so that only the latest requested seek runs on
            // the handler thread.
            mHandler.removeCallbacksAndMessages(mSeekToken);

            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    mDeltaSeek = toTimeUS;

                    // A confirmed state records the target and clears the flag until
                    // setSeekConfirm sets it again; either way the seek itself runs.
                    if (mIsSeekConfirm) {
                        mSeekPos.set(toTimeUS);

                        if (!mIsAudio) {

                            mIsSeekConfirm = false;

                            seekToDirect(toTimeUS);
                        }
                    }
                    else {
                        if (!mIsAudio) {
                            seekToDirect(toTimeUS);
                        }
                    }
                }
            }, mSeekToken, SystemClock.uptimeMillis());
        }
    }

    /**
     * Passrange에 해당하는 데이터는 Pass 처리한다.
     *
     * @param presentationTimeUs passrange리스트 즉, 압축된 시간을 의미한다.
     */
    public boolean passCheck(long presentationTimeUs) {
        // Returns true when the sample time lies in a pass range and the extractor has been moved
        // past it, false when no range matches or a guard below declines. Each branch raises
        // mInterrupt around flush, seek and restart.
        long startTime = System.currentTimeMillis();

        TimeRange range = mTimeInfo.calculatePassRanges(presentationTimeUs);
        if (range != null) {
            mExtractor.getSampleTime();
            if (mIsAudioOnly) {

                long toTimeUS = (range != null) ? range.getUpper() : presentationTimeUs;

                long intro = mTimeInfo.introRange.getDurationValue();
                long offset = mTimeInfo.offsetTime.getValue();

                long delta = toTimeUS;
                // Inside the intro nothing is skipped: intro 5000000, offset 1000000 and a target
                // of 3000000 return false without seeking.
                if (intro > 0 && delta < intro && offset < intro) {
                    Log.logInfo("AudioIssue passCheck intro:" + intro + " offset:" + offset + " delta:" + delta + " timestampUs:" + presentationTimeUs);
                    return false;
                }

                if (mIsLoop) {
                    Log.logInfo("AudioLoopIssue deltaPass:" + toTimeUS + " loopRange:" + mTimeInfo.loopRange.getEndValue());
                    // A target at or past the loop end wraps to the pass range after the offset,
                    // or to the offset itself when there is none or that range ends at or beyond
                    // the file duration.
                    if (toTimeUS >= mTimeInfo.loopRange.getEndValue()) {
                        TimeRange offsetRange = mTimeInfo.calculatePassRanges(mTimeInfo.offsetTime.getValue());
                        if (offsetRange != null) {
                            toTimeUS = offsetRange.getUpper();
                            Log.logInfo("AudioLoopIssue 1 upper:" + toTimeUS);

                            if (toTimeUS >= mTimeInfo.fileDuration.getValue()) {
                                Log.logInfo("AudioDecoder  deltaPassPos:" + toTimeUS + " fileEnd:" + (mTimeInfo.fileDuration.getValue()));
                                toTimeUS = mTimeInfo.offsetTime.getValue();
                            }
                        }
                        else {
                            toTimeUS = mTimeInfo.offsetTime.getValue();
                        }
                    }
                }
                mInterrupt.set(true);
                try {
                    mDecoder.get().flush();
                }
                catch(Exception e) {

                }

                extractorSeek(toTimeUS, MediaExtractor.SEEK_TO_NEXT_SYNC);
                try {
                    mDecoder.get().start();
                }
                catch(Exception e) {

                }
                mInterrupt.set(false);
            }
            else if(mIsAudio && !mIsAudioOnly) {
                long toTimeUS = range.getUpper();
                // Audio bound to a video restarts at the video's next sync sample after the range,
                // so both tracks resume from the same point. It declines when no video extractor
                // exists or the target is at or past the file end.
                if (mReferExtractor == null || toTimeUS >= mTimeInfo.fileDuration.getValue()) {
                    return false;
                }
                mReferExtractor.seekTo(toTimeUS, MediaExtractor.SEEK_TO_NEXT_SYNC);
                long delta = mReferExtractor.getSampleTime();
                mInterrupt.set(true);
                try {
                    mDecoder.get().flush();
                }
                catch(Exception e) {

                }

                extractorSeek(delta, MediaExtractor.SEEK_TO_NEXT_SYNC);

                try {
                    mDecoder.get().start();
                }
                catch(Exception e) {

                }
                mInterrupt.set(false);
            }
            else {
                mInterrupt.set(true);
                try {
                    mDecoder.get().flush();
                }
                catch(Exception e) {

                }
                extractorSeek(range.getUpper(), MediaExtractor.SEEK_TO_NEXT_SYNC);
                try {
                    mDecoder.get().start();
                }
                catch(Exception e) {

                }
                mInterrupt.set(false);
            }
            // Gap between where the extractor actually landed and the range end: upper 5000000 and
            // landed 5023000 give 23000 microseconds.
            mBeforeSeek2 = mExtractor.getSampleTime();
            mPassrangeGap = mBeforeSeek2 - range.getUpper();
            Log.e(TAG,presentationTimeUs + " AddAudioItem passCheck, TRUE to Pos:"+range.getUpper() + " start:" + range.getStartValue() + " curr:" + mBeforeSeek2 + "  procTime:" + (System.currentTimeMillis() - startTime) + "  uri:" + mUri + " audio:" + mIsAudio + " passGap:" + mPassrangeGap);

            Log.e(TAG, "AddAudioItem passCheck realTime:" + mTimeInfo.getRealTime(mBeforeSeek2) + "  bef:" + mTimeInfo.getRealTime(mCurrentTime) + " passGap:" + mPassrangeGap + " audio:" + mIsAudio);
            return true;
        }
        return false;

    }

    /**
     * Raised while the codec is flushed and the extractor moved; the input callback waits on it
     * and procAudioInputBuffer returns without reading.
     */
    private AtomicBoolean mInterrupt = new AtomicBoolean(false);

    /**
     * Held by onInputBufferAvailable, seekToDirect and setDisable's release task, so reading,
     * seeking and teardown exclude each other.
     */
    private final Object mExtractorLock = new Object();

    /**
     * Runs any pending seek first, then returns without queuing when there is no extractor, no
     * input buffer, a buffer with no room, or a raised interrupt. Otherwise it reads one sample
     * and queues it at its extractor time.
     */
    public void procAudioInputBuffer(MediaCodec codec , int inputBufIndex) {
        seekCheck();

        if (mExtractor == null) {
            return;
        }
        ByteBuffer inputBuf = codec.getInputBuffer(inputBufIndex);
        if (inputBuf == null ) {

            return;
        }

        if (inputBuf.remaining() <= 0) {
            return;
        }

        // Read before readSampleData and advance, because advance moves the extractor to the next
        // sample.
        long presentationTimeUs = mExtractor.getSampleTime();

        if (presentationTimeUs >= 0) {
            mLastInputTime = presentationTimeUs;
        }

        if (mInterrupt.get()) {
            Log.logInfo("AudioIssue readSampleData Cancel:" + mDecoderId +" isAudioOnly:" + mIsAudioOnly);
            return ;
        }
        int sampleSize = mExtractor.readSampleData(inputBuf, 0);
        boolean extractorAdvanced = mExtractor.advance();

        // A sample is queued normally only when the extractor could also advance past it; the last
        // sample of the file therefore goes out with the end-of-stream flag.
        if (extractorAdvanced && sampleSize >= 0) {
            codec.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, 0);
        } else {
            //input eos
            Log.logInfo("AudioDecoder EOS Reached "+presentationTimeUs + " size:" + sampleSize + " advance:" + extractorAdvanced + " fileEnd:" + mTimeInfo.fileDuration.getValue());
            if (sampleSize < 0 ) {
                sampleSize = 0;
            }

            // After the end the extractor reports a negative time, so the file duration is used as
            // the end-of-stream timestamp.
            long timestampUs = presentationTimeUs;
            if (timestampUs < 0) {
                timestampUs = mTimeInfo.fileDuration.getValue();
            }
            codec.queueInputBuffer(inputBufIndex, 0, sampleSize, timestampUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

            // In loop mode the extractor is moved back to the pass range after the offset, or to
            // the offset itself when there is none or that range ends at or past the file end.
            if (mIsLoop) {
                TimeRange range = mTimeInfo.calculatePassRanges(mTimeInfo.offsetTime.getValue());
                long deltaPassPos = 0;
                if (range != null) {
                    deltaPassPos = range.getUpper();
                    if (deltaPassPos >= mTimeInfo.fileDuration.getValue()) {
                        Log.logInfo("AudioDecoder procAudioInputBuffer  deltaPassPos:" + deltaPassPos +" fileEnd:" + (mTimeInfo.fileDuration.getValue()));
                        deltaPassPos = mTimeInfo.offsetTime.getValue();
                    }
                }
                else {
                    deltaPassPos = mTimeInfo.offsetTime.getValue();
                }
                mInterrupt.set(true);
                extractorSeek(deltaPassPos, MediaExtractor.SEEK_TO_NEXT_SYNC);
                mInterrupt.set(false);
            }
        }
    }

    /**
     * Drops outputs earlier than a recent seek target, copies the rest into a byte array and
     * returns the buffer to the codec. It then adds forward progress to mElapsedTime and, unless
     * encoding, blocks until the sample is due.
     */
    public void procAudioOutputBufferPlay(MediaCodec codec, int outputBufIndex, MediaCodec.BufferInfo info) {
        try {
            MediaCodec mediaCodec = codec;
            if (mAudioSeekTime >= 0 ) {
                if (info.presentationTimeUs < mAudioSeekTime) {
                    try {
                        mDecoder.get().releaseOutputBuffer(outputBufIndex, false);
                    }
                    catch(Exception e) {
                        Log.logInfo("CodecException : " + mPath);
                        e.printStackTrace();
                    }
                    return;
                }
                else {
                    mAudioSeekTime = -1;
                }

            }
            ByteBuffer out = mediaCodec.getOutputBuffer(outputBufIndex);

            // Rewinding makes the copy start at the buffer's first byte whatever its position.
            out.rewind();

            int outLen = out.remaining();
            byte[] outBuf = new byte[outLen];
            out.get(outBuf);

            if (mDecoder != null) {
                mDecoder.get().releaseOutputBuffer(outputBufIndex, false);
            }

            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.e(TAG, "AudioPlayerIssue AudioDecoder onOutputBufferAvailable BUFFER_FLAG_END_OF_STREAM " + info.presentationTimeUs);
            }

            // Only forward steps count: from 1000000 to 1023219 adds 23219, while a backward jump
            // after a seek adds nothing but still resets the last time.
            if (info.presentationTimeUs >= mLastAudioTime) {
                mElapsedTime += info.presentationTimeUs - mLastAudioTime;
            }
            mLastAudioTime = info.presentationTimeUs;

            MediaCodec.BufferInfo mbi = new MediaCodec.BufferInfo();
            mbi.presentationTimeUs = info.presentationTimeUs;
            mbi.flags = info.flags;
            mbi.offset = info.offset;
            mbi.size = info.size;
            if (!mModeEncode) {
                mVideoStartTime = adjustPresentationTime(mVideoStartTime, info.presentationTimeUs + procTime * 1000);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets all tail-mix state and tells the callback to flush before emptying the queue, so
     * nothing queued before a seek is played after it.
     */
    public void clearBuffer() {
        mTailMixStartTime = -1;
        mTailMixCutTime = -1;
        mTailMixEnabled = false;
        mTailMixOnce = false;
        tailReady = false;
        tempBuffer = null;
        tempBufferTimeStamp = -1;

        try {
            if (mCallback != null) {
                mCallback.onFlush();
            }
            if (mAudioBuffers != null) {
                mAudioBuffers.clear();
            }

        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        // Skipped when the status is already 1; setEnable sets 1 before its posted start runs.
        if (mDecoder != null && mCodecStatus.get() != 1) {
            mDecoder.get().start();
        }
    }

    /**
     * Leaves the codec configured but not started, with status 0, so a later start() can run
     * again; an audio decoder is configured without a surface.
     */
    public void stop() {
        if (mDecoder != null) {
            Log.e(TAG,"stop Flush");
            mDecoder.get().flush();
            mDecoder.get().stop();
            mDecoder.get().setCallback(self, mHandler);
            mDecoder.get().configure(mMediaFormat, mIsAudio ? null : mSurface, null, 0);
            mCodecStatus.set(0);
        }
    }

    /**
     * Builds the codec only for audio or when the file has an audio track, and only if none exists
     * yet; callbacks are delivered on mHandler's thread. Returns false when no decoder exists for
     * the MIME type; failures inside creation are printed and still return true.
     */
    public boolean  createDecoder()
    {
        try {
            if (!MediaUtils.hasDecoder(mMimeType)) {
                return false;
            }

            if (mIsAudio || mHasAudioTrack) {
                Log.e(TAG,"createDecoder "+mUri +":"+mIsAudio);
                mCreateTime = System.nanoTime();
                if (mDecoder == null) {
                    Log.e(TAG, "createDecoder Audio " + mUri + ":" + mIsAudio);
                    try {
                        if (mExtractor == null) {
                            createExtractor();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        mDecoder = new AtomicReference<MediaCodec>();

                        mDecoder.set(AVUtil.createDecoderByType(mMimeType, true));
                        Log.logInfo("createDecoder Audio codecName:" + mDecoder.get().getCodecInfo().getName());

                        if (mIsAudio) {
                            mDecoder.get().configure(mMediaFormat, null, null, 0);
                        } else {
                            mDecoder.get().configure(mMediaFormat, mSurface, null, 0);
                        }

                        mDecoder.get().setCallback(self, mHandler);
                        // A seek parked before the codec existed is applied now, so the first
                        // sample read comes from that position.
                        if (mIsAudio && mSeekPos.get() != -1) {
                            extractorSeek(mSeekPos.get(), MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    public void setEnable() {
        setEnable(false);
    }

    /**
     * Setting status 1 first makes a repeated call return at once. A new decoder is started on the
     * handler thread, with resume after it; an existing audio decoder is flushed and restarted
     * inline.
     */
    public void setEnable(final boolean isResume) {
        if (mCodecStatus.get() == 1) {
            return;
        }
        mCodecStatus.set(1);

        seekerReset();


        mIsReleased = false;
        try {
            createExtractor();
            if (mDecoder == null) {
                createDecoder();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mDecoder.get() != null) {
                                mDecoder.get().start();
                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }

                        mCodecStatus.set(1);
                        if (isResume) {
                            setResume();
                        }
                    }
                });
            }
            else {

                if (mIsAudio && mDecoder.get() != null) {
                    try {
                        mDecoder.get().flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        mDecoder.get().start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (isResume) {
                        setResume();
                    }
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only video uses the seek-direction flags and seekPause; audio keeps its state.
     */
    public void seekerReset() {
        if (!mIsAudio) {
            mIsPrevSeek = false;
            mIsNextSeek = false;

            seekPause = false;
        }
    }

    /**
     * Audio seeks straight to the given time first; then any decoder leaves pause and the clock is
     * re-anchored at the extractor's current sample.
     */
    public void setResume(long seeked) {
        try {
            seekerReset();
            if (mIsAudio) {
                if (mTimeInfo.getIsSecondaryTrack() || mIsAudioOnly) {
                    Log.logInfo("AddAudioItem setResume ");
                }
                Log.logInfo("AddAudioItem Audio Set Resume+" + seeked);
                seekToDirect(seeked);
            }

            if (mIsPause.get()) {
                mIsPause.set(false);
                mVideoStartTime = System.nanoTime() / 1000 - mExtractor.getSampleTime();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void setLastAudioTime(long time) {
        mLastAudioTime = time;
    }

    /**
     * Does nothing unless paused. Audio is flushed and restarted under mInterrupt so that playback
     * continues from the extractor's current position.
     */
    public void setResume() {
        try {
            if (mIsPause.get()) {
                seekerReset();
                if (mIsPause.get()) {
                    mIsPause.set(false);
                    mVideoStartTime = System.nanoTime() / 1000 - mExtractor.getSampleTime();
                }
                if (mIsAudio) {
                    mInterrupt.set(true);
                    try {
                        mDecoder.get().flush();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }



                    long sampleTime = mExtractor.getSampleTime();
                    Log.logInfo("AddAudioItem setResume :" + mLastAudioTime + " curr:" + sampleTime + " path:" + mPath + " bufferSize:" + mAudioBuffers.size());
                    // A non-positive sample time, such as -1 after the end of the file, sends the
                    // extractor back to 0 before the codec restarts.
                    if (sampleTime <= 0) {
                        extractorSeek(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        sampleTime = mExtractor.getSampleTime();
                        Log.logInfo("AddAudioItem setResume2 :" + mLastAudioTime + " curr:" + sampleTime + " path:" + mPath + " bufferSize:" + mAudioBuffers.size());

                    }

                    try {
                        mDecoder.get().start();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    mInterrupt.set(false);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marking -1 at once makes repeat calls no-ops and breaks the input wait loop. Queued handler
     * work is dropped, then the codec and extractor are released on the handler thread under
     * mExtractorLock, after which setEnable has to build both again.
     */
    public void setDisable(final int mode) {
        if (mCodecStatus.get() == -1) {
            return;
        }

        mCodecStatus.set(-1);
        if (mDecoder == null) {
            return;
        }

        seekerReset();
        mHandler.removeCallbacksAndMessages(null);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (mExtractorLock) {

                        if (mDecoder != null) {
                            try {
                                mDecoder.get().flush();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                mDecoder.get().stop();
                            } catch (Exception e) {

                            }

                            Log.logInfo("ReleaseIssue setDisable AudioRelease id:" + mDecoderId);
                            try {
                                mDecoder.get().release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Log.e(TAG, " setPause cause  release  flush " + mUri +" isAudio:" + mIsAudio + " codecStatus:" + mCodecStatus);

                            mCodecStatus.set(-1);
                            mDecoder.set(null);
                            mDecoder = null;

                            if (mExtractor != null) {
                                lastExtractPos = mExtractor.getSampleTime();
                                mExtractor.release();
                                mExtractor = null;
                            }
                        }
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    public boolean isPause() {
        return mIsPause.get();
    }

    /**
     * Returns false when already paused. Video compares the clip with the player time: start 5 s
     * with the player at 3 s, or an end before the player time, releases the codec and returns
     * true; audio only flushes and returns mIsReleased as it stands.
     */
    public boolean setPause(long seeked) {
        if (mIsPause.get()) {
            return false;
        }
        seekerReset();

        mIsPause.set(true);
        clearBuffer();

        if (!mIsAudio) {
            int mode = 0;

            if (mTimeInfo.startTime.getValue() > PlayerService.service().getTimeValue() ){
                mIsReleased = true;
                mode = 0;
            }
            else if (mTimeInfo.endTime.getValue() < PlayerService.service().getTimeValue()) {
                mIsReleased = true;
                mode = 1;
            }

            if (mIsReleased) {
                setDisable(mode);  //release codec
            }
        }
        else {
            try {
                mDecoder.get().flush();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        return mIsReleased;
    }

    /**
     * Sets a new target only when it is not behind the current frame time.
     */
    public void getNextFrame(long time) {
        if (time >= mCurrentTime) {
            mDeltaTimeUS = time;
            mIsWait = false;
        }
    }

    /**
     * Re-arms the confirm branch in seekto and re-anchors the clock at the extractor's current
     * sample, also recording that sample as the seek position.
     */
    public void setSeekConfirm() {
        mIsSeekConfirm = true;
        if (mExtractor != null) {
            mVideoStartTime = System.nanoTime() / 1000 - mExtractor.getSampleTime();
            mSeekPos.set(mExtractor.getSampleTime());
        }
    }

    void setAudioFrameReceived(boolean isReceived, long sampleTime) {
        mAudioFrameReceived = isReceived;
        mLastAudioTime = sampleTime;
    }


    /**
     * 101 queued buffers, or a null queue, count as full; 100 do not.
     */
    boolean isBufferfull() {
        if (mAudioBuffers == null || mAudioBuffers.size() > 100) {
            return true;
        }
        return false;
    }

    /**
     * Returns the anchor to store back into mVideoStartTime. With anchor 100000000, now 100500000
     * and pts 600000, the sample is 100000 microseconds early, so it waits 100 ms and 0 ns; 123456
     * early would wait 123 ms and 456000 ns. A late sample returns the anchor unchanged, and a
     * non-positive anchor returns the current time.
     */
    private long adjustPresentationTime(long startTime, long presentationTimeUs) {
        if (startTime > 0) {
            long nowUs = System.nanoTime() / 1000;
            long realPresentationTimeUs;
            while(true) {
                realPresentationTimeUs = presentationTimeUs - (nowUs - startTime);
                if (realPresentationTimeUs <= 0) {
                    return startTime;
                }

                // More than one second early on an audio-only or encoding audio track moves the
                // anchor back one frame instead of waiting, bringing each later sample one frame
                // closer.
                if (realPresentationTimeUs/1000 > 1000 && (mIsAudioOnly || (mIsAudio && mModeEncode))) {
                    mVideoStartTime = startTime - mFramePerUS;
                    return mVideoStartTime;
                }
                synchronized(mVideoSync) {
                    try {
                        // Wake-ups can come early, so the loop re-reads the clock and recomputes
                        // the remaining time.
                        mVideoSync.wait(realPresentationTimeUs / 1000, (int) (realPresentationTimeUs % 1000 * 1000));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                nowUs = System.nanoTime() / 1000;
            }
        }
        return System.nanoTime() / 1000;
    }

    private boolean doSeek(int mode) {
        return doSeek(mode, 0);
    }

    /**
     * Seeks with mode 1, MediaExtractor.SEEK_TO_NEXT_SYNC, records the landed time so earlier
     * outputs are dropped and re-anchors the clock. It flushes and restarts only in the confirmed
     * state and not for audio-only, then clears buffers, reports the position and clears the
     * pending seek.
     */
    private boolean doSeek(int mode, int temp) {
        if (mExtractor == null) {
            return false;
        }

        synchronized(mExtractor) {
            Log.logInfo("AudioIssue doSeek start");
            extractorSeek(mSeekPos.get(), 1);


            long currentPos = mExtractor.getSampleTime();

            Log.e(TAG,"AudioIssue audio doseeked doSeek curr:" + currentPos + "  seekPos:" + mSeekPos + " uri:" + mUri);
            mIsSeeked = true;
            mAudioSeekTime = currentPos;
            mLastAudioTime = currentPos;
            mVideoStartTime = System.nanoTime() / 1000 - mExtractor.getSampleTime();

            if (mIsSeekConfirm) {
                if (mDecoder != null && !mIsAudioOnly) {
                    try {
                        mDecoder.get().flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        mDecoder.get().start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            clearBuffer();

            if (mCallback != null) {
                mCallback.onSeekChanged(currentPos);
            }
            mSeekPos.set(-1);
            return true;
        }

    }

    long mBeforePrintedVideo;

    /**
     * Logs at most once per 1000 ms, using the shared timestamp in mBeforePrintedVideo.
     */
    public void LogPerSecString(String str) {
        long curr = System.currentTimeMillis();
        if (curr-mBeforePrintedVideo > 1000) {
            Log.e(TAG,str);
            mBeforePrintedVideo = curr;
        }
    }

    /**
     * Audio that belongs to a video opens a video-track extractor for passCheck to align with; the
     * flag is stored in every case.
     */
    public void setModeEncode(boolean modeEncode) {
        if (mIsAudio && !mIsAudioOnly) {
            try {
                mReferExtractor = MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd, "video/");
                mReferExtractor.selectTrack(mReferExtractor.getSampleTrackIndex());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mModeEncode = modeEncode;
    }

    public void setFadeEnable(boolean enable) {
        mFadeEnable = enable;
    }

    /**
     * Video targets must lie in [0, file duration): a target equal to the duration is logged and
     * ignored. Audio only rejects negative targets. Nothing happens without an extractor.
     */
    public void extractorSeek(long seekPos, int seekMode) {
        if (mExtractor != null) {
            if (!mIsAudio) {
                if (seekPos >= 0 && seekPos < mTimeInfo.fileDuration.getValue()) {
                    mExtractor.seekTo(seekPos, seekMode);
                } else {
                    Log.e(TAG, "getExtractor extractor Out of Range, " + seekPos);
                }
            } else {
                if (seekPos >= 0) {
                    mExtractor.seekTo(seekPos, seekMode);
                    Log.e(TAG,"AUDIO Seek:"+seekPos+"  after:"+mExtractor.getSampleTime());
                }
            }
        }
    }

    public int getCodecStatus() {
        return mCodecStatus.get();
    }

    public void setClipChange(boolean enabled) {
        mIsClipChange = enabled;
    }

    /**
     * Runs on mHandler's thread. Paused audio returns at once; otherwise the callback waits, may
     * skip a pass range, and then feeds one sample under mExtractorLock.
     */
    @Override
    public void onInputBufferAvailable(MediaCodec codec, int inputBufIndex) {
        try {
            if (mIsAudio && mIsPause.get()) {
                return;
            }

            if (mDecoder == null) {
                Log.e(TAG,"DECODER:"+(mDecoder != null)+" EXTRACTOR:"+(mExtractor != null));
                return;
            }


            // Spins in 1 ms sleeps while paused outside a seek, while seekPause is set, or while
            // interrupted; a status other than 1 breaks out and an interrupt returns.
            while ((mIsPause.get() && mDecoder != null && (!mIsPrevSeek && !mIsNextSeek )) || seekPause || mInterrupt.get()) {
                isInputWaiting = true;
                // when seekPause is set, codec is reset condition
                LogPerSecString(" wait onInputBuffer id:" + mUri);
                Thread.sleep(1);

                if (mCodecStatus.get() != 1) {
                    //this codec is released or disabled
                    break;
                }
                if (mInterrupt.get()) {
                    return;
                }
            }

            isInputWaiting = false;

            if (mDecoder == null) {
                Log.e(TAG,"DECODER NULL");
                mCodecStatus.set(0);
                return;
            }

            // When passCheck repositions the extractor, this buffer is not filled on this call.
            if (!mIsAudio || mIsAudioOnly) {
                synchronized (mExtractorLock) {
                    if (passCheck(mExtractor.getSampleTime()))
                        return;
                }
            }

            try {
                synchronized (mExtractorLock) {
                    procAudioInputBuffer(codec, inputBufIndex);
                }


            } catch (MediaCodec.CodecException codecException) {
                Log.e(TAG, "CodecException - procAudioInputBuffer id:"+ mDecoderId);

                codecException.printStackTrace();
                // Codec errors are handed to tryRecover; any other exception is only printed.
                tryRecover(codecException);
            } catch (Exception e) {
                Log.e(TAG, "Exception - procAudioInputBuffer id:"+ mDecoderId);
                e.printStackTrace();
            }
        }
        catch(Exception e) {
            Log.e(TAG, "ERR :" + mPath);
            e.printStackTrace();
        }
    }

    /**
     * A paused decoder hands the buffer back unplayed; otherwise the end-of-stream state is
     * recorded and the buffer passed on for playback.
     */
    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        try {
            this.info = info;

            if (mIsPause.get() && mDecoder != null) {
                try {
                    mDecoder.get().releaseOutputBuffer(index, false);
                }
                catch(Exception codecException) {

                }
                return;
            }


            if (mDecoder == null) {
                return;
            }
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.e(TAG, "onOutputBufferAvailable BUFFER_FLAG_END_OF_STREAM");
            }
            mEos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

            try {
                procAudioOutputBufferPlay(codec, index, info);
            }
            catch(Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            if (mIsAudio == false) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        Log.e(TAG, "VideoDecoder ERR :" + e.getDiagnosticInfo());
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        if (mIsAudio) {

            Log.e(TAG, " onOutputFormatChanged  callback :" + (mCallback != null));
        } else {
            Log.e(TAG, "VideoDecoder onOutputFormatChanged " + format);
        }

    }


    private int mAudioSessionId;


    // Transition Audio Mixer ---------------
    public boolean getTailReady() {
        return tailReady;
    }

    /**
     * Read position into the tail buffers, kept by callers through the getter and setter.
     */
    private int mTailIndex = 0;

    public int getTailIndex() {
        return mTailIndex;
    }

    public void setTailIndex(int index) {
        mTailIndex = index;
    }

    /**
     * Returns the index of the first tail buffer whose timestamp is not below the argument, or the
     * list size when none is: timestamps 0, 23219, 46438 with 30000 give 2, and 50000 gives 3.
     */
    public int findTailIndex(long byteOffset) {
        synchronized (mTailBuffers) {
            int index = 0;
            if (mTailBuffers.size() > 0) {
                for (int i = 0; i < mTailBuffers.size(); i++) {
                    if (byteOffset <= mTailBuffers.get(i).info.presentationTimeUs) {
                        break;
                    }
                    index++;
                }
            }
            return index;
        }
    }

    public AudioBuffer getTailBuffer() {
        mTailBuffers.size();
        return null;
    }

    private boolean mTailMixOnce = false;
    private boolean isCompletedMusic = false;
    private volatile boolean tailReady = false;
    /**
     * Starts a named background thread with its own extractor and codec that decodes from the last
     * sync sample before duration minus 200000 to the end of the file: duration 10000000 seeks
     * near 9800000. Both are released when the loop ends.
     */
    public void prepareMixBuffer(long duration) {
        isCompletedMusic = true;
        mTailBuffers = new ArrayList<AudioBuffer>();
        Thread t = new Thread() {
            public void run() {
                super.run();
                MediaCodec codec = null;
                MediaExtractor extractor = null;
                try {
                    try {
                        extractor = MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd, "audio/");
                        extractor.selectTrack(extractor.getSampleTrackIndex());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        MediaFormat format = extractor.getTrackFormat(extractor.getSampleTrackIndex());
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        codec = MediaCodec.createDecoderByType(mime);
                        codec.configure(format, null, null, 0);
                        Log.logInfo("codec name2:" + codec.getCodecInfo().getName());
                        codec.start();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.logInfo("");
                    // SEEK_TO_PREVIOUS_SYNC lands at or before the target, so decoding covers at
                    // least the last 200 ms.
                    extractor.seekTo(duration-200000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    boolean inputEOSReached = false;
                    long timestamp = 0;
                    long lastInputTime = 0;
                    // The loop ends at end of stream, when mCancelPrepare is set or when a codec call
                    // throws. Each dequeue waits at most TIME_OUT, 10 ms.
                    while (true) {
                        if (mCancelPrepare.get()) {
                            break;
                        }
                        try {
                            if (!inputEOSReached) {
                                int inputBufIndex = codec.dequeueInputBuffer(TIME_OUT);
                                if (inputBufIndex >= 0) {
                                    ByteBuffer inputBuf = codec.getInputBuffer(inputBufIndex);
                                    timestamp = extractor.getSampleTime();
                                    if (timestamp >= 0) {
                                        lastInputTime = timestamp;
                                    }

                                    int size = extractor.readSampleData(inputBuf, 0);
                                    boolean extractorAdvanced = extractor.advance();

                                    // When the extractor cannot advance, the final sample is
                                    // queued with the end-of-stream flag; without a valid size and
                                    // time, an empty buffer at the last good time carries the flag
                                    // instead.
                                    if (!extractorAdvanced) {
                                        Log.logInfo("TailBuffer EOS Reached  " + JBPlayerLog.getUsTimeString(timestamp)  + " timestampUs:" + timestamp + " size:" + size + " lastInputTime:" + lastInputTime);
                                        if (size >= 0 && timestamp >= 0) {
                                            codec.queueInputBuffer(inputBufIndex, 0, size, timestamp, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                        } else {
                                            codec.queueInputBuffer(inputBufIndex, 0, 0, lastInputTime, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                        }
                                        inputEOSReached = true;
                                    } else {
                                        codec.queueInputBuffer(inputBufIndex, 0, size, timestamp, 0);
                                    }
                                }
                            }
                            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                            int s = codec.dequeueOutputBuffer(info, TIME_OUT);
                            // A format change skips output handling for this pass, but the loop
                            // still queues the next input.
                            if (s == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                continue;
                            }
                            if (s >= 0) {
                                ByteBuffer out = codec.getOutputBuffer(s);
                                byte[] temp = new byte[out.remaining()];
                                out.get(temp);

                                MediaCodec.BufferInfo mbi = new MediaCodec.BufferInfo();
                                mbi.presentationTimeUs = info.presentationTimeUs;
                                mbi.flags = info.flags;
                                mbi.offset = info.offset;
                                mbi.size = info.size;

                                codec.releaseOutputBuffer(s, false);
                                // Ending on the flagged output means every queued sample has been
                                // decoded.
                                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }

                    try {
                        codec.flush();
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        codec.stop();
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                    Log.logInfo("ReleaseIssue prepareMix AudioRelease id:" + mDecoderId);
                    try {
                        codec.release();
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        extractor.release();
                    }
                    catch(Exception e) {
                        e.printStackTrace();

                    }
                    Log.logInfo("prepare tailBuffer Done. size:" + mTailBuffers.size() + " loopEnd:" + duration+ " loopSec:" + mTimeInfo.loopSeconds.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        t.setName("getAudioBuffer Thread()");
        t.start();
    }

    /**
     * Held tail-mix data; clearBuffer resets both fields.
     */
    private byte[] tempBuffer = null;
    private long tempBufferTimeStamp = -1;
    private boolean mTailMixEnabled = false;
    /**
     * Cleared when prepareIntroBuffer starts.
     */
    AtomicBoolean introReady = new AtomicBoolean(false);

    public boolean getIntroReady() {
        return introReady.get();
    }

    AtomicInteger introIndex = new AtomicInteger(0);

    public int getIntroIndex() {
        return introIndex.get();
    }

    public void setIntroIndex(int index) {
        introIndex.set(index);
    }

    public ArrayList<AudioBuffer> getIntroBuffers() {
        return mIntroBuffers;
    }

    public AudioBuffer getIntroBuffer() {
        synchronized (mIntroBuffers) {
            if (mIntroBuffers.size() > 0 && mIntroBuffers.size() > introIndex.get()) {
                return null;
            } else {
                return null;
            }
        }
    }

    boolean introMixEnabled = false;

    /**
     * Fewer than 5 intro buffers always return 0; otherwise returns the first index whose
     * timestamp is not below the argument, or the list size.
     */
    public int findIntroIndex(long timeStamp) {
        synchronized (mIntroBuffers) {
            if (mIntroBuffers.size() < 5) {
                return 0;
            }

            int index = 0;
            if (mIntroBuffers.size() > 0) {
                for (int i = 0; i < mIntroBuffers.size(); i++) {
                    if (timeStamp <= mIntroBuffers.get(i).info.presentationTimeUs) {
                        break;
                    }
                    index++;
                }
            }
            return index;
        }
    }

    long introMixStartTime = -1;

    /**
     * Created with the object, emptied by prepareIntroBuffer and set to null by release.
     */
    private ArrayList<AudioBuffer> mIntroBuffers = new ArrayList<AudioBuffer>();

    /**
     * Decodes the given source on its own thread from the sync sample at or before offset (mode 0,
     * SEEK_TO_PREVIOUS_SYNC) to its end, with its own codec and extractor, released afterwards.
     */
    public void prepareIntroBuffer(Uri uri, AssetFileDescriptor afd, long offset) {
        introReady.set(false);
        mIntroBuffers.clear();
        Thread t = new Thread() {
            public void run() {
                super.run();
                MediaCodec codec = null;
                MediaExtractor extractor = null;
                try {
                    try {
                        extractor = MediaUtils.createMediaExtractorForMimeType(mContext, uri, afd, "audio/");
                        extractor.selectTrack(extractor.getSampleTrackIndex());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        MediaFormat format = extractor.getTrackFormat(extractor.getSampleTrackIndex());
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        codec = AVUtil.createDecoderByType(mime, false);
                        codec.configure(format, null, null, 0);
                        Log.logInfo("codec name2:" + codec.getCodecInfo().getName());
                        codec.start();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    extractor.seekTo(offset, 0);
                    boolean inputEOSReached = false;
                    long timestamp = 0;
                    long lastInputTime = 0;
                    while (true) {
                        if (mCancelPrepare.get()) {
                            break;
                        }

                        try {
                            if (!inputEOSReached) {
                                int inputBufIndex = codec.dequeueInputBuffer(TIME_OUT);
                                if (inputBufIndex >= 0) {
                                    ByteBuffer inputBuf = codec.getInputBuffer(inputBufIndex);
                                    timestamp = extractor.getSampleTime();
                                    if (timestamp >= 0) {
                                        lastInputTime = timestamp;
                                    }

                                    int size = extractor.readSampleData(inputBuf, 0);
                                    boolean extractorAdvanced = extractor.advance();

                                    // Same end handling as the tail loop: the last sample carries
                                    // the flag, or an empty buffer at the last valid time does.
                                    if (!extractorAdvanced) {
                                        Log.logInfo("AudioDecoder EOS Reached " + JBPlayerLog.getUsTimeString(timestamp)  + " timestampUs:" + timestamp + " size:" + size + " lastInputTime:" + lastInputTime);
                                        if (size >= 0 && timestamp >= 0) {
                                            codec.queueInputBuffer(inputBufIndex, 0, size, timestamp, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                        } else {
                                            codec.queueInputBuffer(inputBufIndex, 0, 0, lastInputTime, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                        }
                                        inputEOSReached = true;
                                    } else {
                                        codec.queueInputBuffer(inputBufIndex, 0, size, timestamp, 0);
                                    }
                                }
                            }
                            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                            int s = codec.dequeueOutputBuffer(info, TIME_OUT);
                            if (s == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                continue;
                            }
                            if (s >= 0) {
                                ByteBuffer out = codec.getOutputBuffer(s);
                                byte[] temp = new byte[out.remaining()];
                                out.get(temp);

                                MediaCodec.BufferInfo mbi = new MediaCodec.BufferInfo();
                                mbi.presentationTimeUs = info.presentationTimeUs;
                                mbi.flags = info.flags;
                                mbi.offset = info.offset;
                                mbi.size = info.size;

                                codec.releaseOutputBuffer(s, false);
                                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    // Set once the decode loop has ended, whether by end of stream, cancel or an exception.
                    introReady.set(true);
                    try {
                        codec.flush();
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        codec.stop();
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                    Log.logInfo("ReleaseIssue prepareIntro AudioRelease id:" + mDecoderId);
                    try {
                        codec.release();
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        extractor.release();
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                    long offsetValue = mTimeInfo.offsetTime.getValue();
                    mTimeInfo.introRange.getDurationValue();
                    Log.logInfo("prepare introBuffer Done. size:" + mIntroBuffers.size() + " uri:" + uri + " offset:" + offsetValue + " introIndex:" + introIndex.get());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        t.setName("getAudioBuffer Thread()");
        t.start();
    }


    /**
     * Each array is cloned, so the caller's arrays are not changed by the mix, and the longest
     * length is passed on: 4096 and 2048 give 4096.
     */
    public byte[] mixByByte(ArrayList<byte[]> shorts) {
        ArrayList<byte[]> toAdder = new ArrayList();
        int maxSize = 0;
        for (byte[] tempBytes : shorts) {
            byte[] tempShorts = tempBytes.clone();
            toAdder.add(tempShorts);
            maxSize = Math.max(tempShorts.length, maxSize);
        }
        byte[] result = null;
        result = JBAudioMixer.mixByShort(toAdder, maxSize);

        return result;
    }
    // -- Transition Audio Mixer

    public void createExtractor() {
        // No-op when an extractor exists; on failure the error is printed and mExtractor stays
        // null. It opens through MediaUtils with the "audio/" prefix and selects the track the
        // extractor reports.
        if (mExtractor == null) {
            try {
                MediaExtractor extractor = MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd, "audio/");
                extractor.selectTrack(extractor.getSampleTrackIndex());
                mExtractor = extractor;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A recoverable error stops, reconfigures without a surface and restarts the codec; a
     * transient one is only logged, and any other is logged as fatal.
     */
    public void tryRecover(MediaCodec.CodecException codecException) {
        try {
            if (mDecoder != null) {
                if (codecException.isRecoverable()) {
                    Log.logInfo("CODEC_ISSUE isRecoverable:" + codecException.getDiagnosticInfo());
                    mDecoder.get().stop();
                    mDecoder.get().configure(mMediaFormat, null, null, 0);
                    mDecoder.get().start();

                } else if (codecException.isTransient()) {
                    Log.logInfo("CODEC_ISSUE isTransient:" + codecException.getDiagnosticInfo());

                } else {
                    Log.logInfo("CODEC_ISSUE FATAL:" + codecException.getDiagnosticInfo());
                    codecException.printStackTrace();
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

}
