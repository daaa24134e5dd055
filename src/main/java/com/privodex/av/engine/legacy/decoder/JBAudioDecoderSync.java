/*
 * Decodes one audio track to PCM with a MediaCodec in synchronous mode. A single background loop
 * feeds extractor samples into the codec and copies decoded frames out. Output frames go to a
 * callback or to a bounded deque that a consumer drains through pollFirst. Along the way the code
 * drops frames before a seek target, jumps the extractor over pass ranges from the asset info, and
 * seeks back to the loop start when a loop range ends. Two more single-thread executors pre-decode
 * intro and tail PCM with their own extractor and codec, and the loop, the seek paths and
 * pollFirst coordinate through mInterrupt and the play, codec and run state holders. setup must
 * run first, then setEnable or setResume create the codec, and release or destroy tear everything
 * down.
 */
package com.privodex.av.engine.legacy.decoder;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.Surface;

import com.privodex.GlobalThread;
import com.privodex.av.AVUtil;
import com.privodex.av.engine.JBPlayerLog;
import com.privodex.av.engine.legacy.MediaUtils;
import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.av.engine.legacy.data.AudioBuffer;
import com.privodex.av.engine.legacy.process.JBAudioMixer;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

public class JBAudioDecoderSync {

    private static final String TAG = "JBAudioDecoderSync";

    private static final int MODE_VIDEO = 0;
    private static final int MODE_AUDIO = 1;

    /**
     * Microseconds per second; seekToDirect backs the extractor off by this much before the seek
     * target.
     */
    private static final long SECOND_US = 1000000;
    private static final int TIME_OUT = 10000;

    /**
     * Needed whenever an extractor is opened; releaseProc sets it to null.
     */
    private Context mContext;
    /**
     * Tagged on every AudioBuffer this decoder produces and used in log lines.
     */
    private int mDecoderId;
    private Uri mUri;
    private AssetFileDescriptor mAfd;
    private String mPath;

    private String mMimeType;
    private MediaFormat mMediaFormat;
    /**
     * Main audio extractor shared by the decode loop and every seek path; null before setup and
     * after releaseExtractor, and most callers check for that.
     */
    private MediaExtractor mExtractor;
    /**
     * Video track extractor opened by setModeEncode for assets that are not audio-only; released
     * together with mExtractor.
     */
    private MediaExtractor mReferExtractor;

    /**
     * Each executor has one thread and a queue of 500: one runs the decode loop, one pre-decodes
     * intro PCM, one pre-decodes tail PCM for mixing.
     */
    private ThreadPoolExecutor mDecoderThreadExecutor;
    private ThreadPoolExecutor mIntroPrepareThreadExecutor;
    private ThreadPoolExecutor mMixThreadExecutor;

    private boolean mEos;

    /**
     * When set and encode mode is off, decoded buffers go to this callback instead of
     * mAudioBuffers; doSeek also reports its landing position through it.
     */
    private DecoderCallback mCallback;

    /**
     * Holds file duration, pass ranges, intro range, loop range and loop offset, which every seek
     * and loop decision reads.
     */
    private AssetInfo mTimeInfo;

    private JBLoopEvent mLoopEvent = null;

    /**
     * Raised around each flush-and-seek so the decode loop waits and procAudioInputBuffer refuses
     * to read a sample while the extractor position is changing.
     */
    private AtomicBoolean mInterrupt = new AtomicBoolean(false);

    private boolean mIsAudioOnly;

    /**
     * Read from the decode thread and from callers' threads; createDecoder installs a new
     * reference object, and releaseDecoder sets its value to null.
     */
    private AtomicReference<MediaCodec> mDecoder = new AtomicReference<>();

    private byte[] mCsdData = null;

    /**
     * Set by releaseProc; the intro and tail pre-decode loops check it on every pass and stop.
     */
    private AtomicBoolean mCancelPrepare = new AtomicBoolean(false);

    /**
     * Set by release(); the decode loop sees it, runs releaseProc on its own thread, then exits.
     */
    private AtomicBoolean isReleaseREQ = new AtomicBoolean(false);
    /**
     * When true, procAudioOutputBufferPlay queues into mAudioBuffers even with a callback set.
     */
    private boolean mModeEncode = false;

    /**
     * Whether the loop range is active; setup sets it from its isPrepared argument and setLoop
     * from useLoop.
     */
    private boolean mIsLoop = false;

    /**
     * Pending seek position for the primary track; -1 means none. seekCheck runs doSeek for it
     * before each input buffer, and doSeek resets it to -1.
     */
    private AtomicLong mSeekPos = new AtomicLong(-1);

    private volatile long mBeforeSeek2 = 0; //passrangeProc 후의 Time
    /**
     * Timestamp of the last frame handed out, or the landing point of the last doSeek.
     */
    private volatile long mLastAudioTime = 0;
    /**
     * How far past a pass range's upper bound the extractor actually landed, for example 4,020,000
     * - 4,000,000 = 20,000 us; encode mode subtracts it from remapped timestamps.
     */
    private long mPassrangeGap = 0;

    // ******** Audio Offset
    private long mAudioStartTime;
    /**
     * Decoded frames with a presentation time below this are released unplayed; -1 disables the
     * check, and the first frame at or past it resets it to -1.
     */
    private long mAudioSeekTime = -1;

    /**
     * Length of one decoded frame in microseconds; the 30 fps default (33,333 us) is replaced in
     * setup by the duration of a 1024-sample frame.
     */
    private long mFramePerUS = (long) (1f / 30f * 1000000);

    private int mFps = 30;
    /**
     * Sample rate and channel count come from the track format in setup and stay 0 if the format
     * lacks them; they are copied into every AudioBuffer.
     */
    private int mSampleRate = 0;
    private int mChannelCount = 0;

    /**
     * When true, seekTo always seeks directly, loop detection in processMusicBuffer and
     * checkTailMix are skipped, and encode mode remaps output timestamps through the asset info.
     */
    private boolean mNeedAdjustFrame = false;

    /**
     * Play state (PAUSE, PLAY, FINISH and the pass-range drop threshold passrangeProcDelta), codec
     * lifecycle state and enable/disable guards, each shared between the decode thread and
     * callers.
     */
    private AtomicReference<JBVideoDecoderState.PlayState> mPlayState = new AtomicReference<>(new JBVideoDecoderState.PlayState());
    private AtomicReference<JBVideoDecoderState.CodecState> mCodecState = new AtomicReference<>(new JBVideoDecoderState.CodecState());
    private AtomicReference<JBVideoDecoderState.RunState> mRunBlock = new AtomicReference<>(new JBVideoDecoderState.RunState());

    /**
     * Decoded PCM waiting for the consumer; procAudioOutputBufferPlay stalls while it holds more
     * than 150 entries, and releaseProc sets it to null.
     */
    private ConcurrentLinkedDeque<AudioBuffer> mAudioBuffers;
    /**
     * Set false when prepareIntroBuffer starts and true once its decode loop has ended.
     */
    AtomicBoolean introReady = new AtomicBoolean(false);
    private ArrayList<AudioBuffer> mIntroBuffers = new ArrayList<>();
    /**
     * Read position a consumer keeps in mIntroBuffers; only stored and returned here.
     */
    AtomicInteger introIndex = new AtomicInteger(0);
    /**
     * Reset to 0 by seekToDirect.
     */
    int zeroCount = 0;

    ReentrantLock mVideoSync = new ReentrantLock();

    // ********** TAIL COPY
    private ArrayList<AudioBuffer> mTailBuffers;

    /**
     * Consumer's read position in mTailBuffers, which prepareMixBuffer fills on the mix thread;
     * only stored and returned here.
     */
    private int mTailIndex = 0;
    /**
     * Set by checkTailMix when a seek lands past the loop end in the tail-mix case; cleared by
     * clearBuffer.
     */
    private boolean mTailMixEnabled = false;
    private boolean mTailMixOnce = false;
    /**
     * While non-negative, only the output frame with exactly this timestamp is accepted;
     * processMusicBuffer sets it after seeking to the loop start.
     */
    private long mTailMixStartTime = -1;
    /**
     * Timestamp of the frame at which the old pass was cut for the tail switch.
     */
    private long mTailMixCutTime = -1;

    /**
     * Cleared by clearBuffer and read through getTailReady.
     */
    private volatile boolean tailReady = false;

    private byte[] tempBuffer = null;
    private long tempBufferTimeStamp = -1;

    /**
     * Stores the source and resolves a path for logs; no extractor or codec is opened until setup,
     * but the output deque exists from here so consumers can query it early.
     */
    public JBAudioDecoderSync(Context context, int decodeId, Uri uri, AssetFileDescriptor afd, Surface surface, boolean delayedDecoded, long startTime) {
        mContext = context;
        mDecoderId = decodeId;
        mUri = uri;
        mAfd = afd;
        mPath = JBPlayerLog.getPathFromUri(context, mUri);
        Log.logInfo("mPath :" + mPath + " mUri:" + mUri);
        mAudioBuffers = new ConcurrentLinkedDeque<>();
    }

    //*********Calls
    public boolean setup(Uri uri, Surface surface, AssetInfo prevTimeInfo, long startTimeOffset) {
        // Shorthand for a non-looping setup with no external decoder id.
        return setup(uri, surface, false, prevTimeInfo, startTimeOffset, -1);
    }

    public boolean setup(Uri uri, Surface surface, boolean isPrepared, AssetInfo prevTimeInfo, long startTimeOffset, int decoderExId) {

        // The isPrepared flag decides whether the loop range is active.
        mIsLoop = isPrepared;
        mTimeInfo = prevTimeInfo.clone();

        try {
            // If createExtractor fails, mExtractor stays null and the next line throws, which the
            // outer catch turns into a RuntimeException.
            createExtractor();
            // Uses the track the extractor already selected; getSampleTrackIndex reports the track
            // of the current sample.
            mMediaFormat = mExtractor.getTrackFormat(mExtractor.getSampleTrackIndex());
            mMimeType = mMediaFormat.getString(MediaFormat.KEY_MIME);

            if (mMimeType != null) {
                try {
                    Log.e(TAG, "mediaFormat :" + mMediaFormat);
                    // A missing key throws inside this inner try and skips the rest of it, so a
                    // format without a duration also leaves sample rate, channel count and frame
                    // length at their defaults.
                    long durationUS = mMediaFormat.getLong(MediaFormat.KEY_DURATION);
                    mTimeInfo.fileDuration = new Time(durationUS);
                    mTimeInfo.makeSegments();

                    // Frame length example: at 48,000 Hz there are 48,000 / 1024 = 46.875 frames
                    // per second, so 1,000,000 / 46.875 gives 21,333 us; at 44,100 Hz it gives
                    // 23,219 us.
                    mSampleRate = mMediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    mChannelCount = mMediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                    // duration of one 1024-sample frame
                    mFramePerUS = (long) ((1000000f) / ((float) mSampleRate / 1024f));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With no decoder for this MIME type, setup fails before any thread starts.
                if (!MediaUtils.hasDecoder(mMimeType)) {
                    return false;
                }
                // The loop starts in PAUSE with no codec and idles until setEnable or setResume
                // create one.
                initThread();
                startThread();
            } else {
                // A track with no MIME type closes the extractor, yet setup still returns true.
                releaseExtractor();
                Log.logThread("Error: JBAudioDecoder MimeType is null, value: " + mMimeType);
            }
        } catch (Exception e) {
            // Any failure opening or reading the track reaches the caller as an unchecked
            // exception.
            throw new RuntimeException("error reading input resource", e);
        }

        return true;
    }

    /**
     * Creates only the executors that are missing, so repeated calls reuse existing ones; each
     * runs its tasks on one thread in submission order.
     */
    public void initThread() {
        if (mDecoderThreadExecutor == null) {
            LinkedBlockingQueue<Runnable> decodeQueue = new LinkedBlockingQueue<>(500);
            mDecoderThreadExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, decodeQueue);
        }
        if (mIntroPrepareThreadExecutor == null) {
            LinkedBlockingQueue<Runnable> introQueue = new LinkedBlockingQueue<>(500);
            mIntroPrepareThreadExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, introQueue);
        }
        if (mMixThreadExecutor == null) {
            LinkedBlockingQueue<Runnable> introQueue = new LinkedBlockingQueue<>(500);
            mMixThreadExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, introQueue);
        }
    }

    /**
     * Full teardown: cancels the pre-decode loops, shuts down the three executors, releases codec
     * then extractor, drops all buffer lists and marks the play state FINISH. shutdown() lets
     * tasks that are already running keep running, so the pre-decode loops end through
     * mCancelPrepare and the decode loop through its own checks.
     */
    public void releaseProc() {
        mContext = null;
        mCancelPrepare.set(true);

        if (mDecoderThreadExecutor != null) {
            try {
                mDecoderThreadExecutor.shutdown();
                mDecoderThreadExecutor = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mIntroPrepareThreadExecutor != null) {
            try {
                mIntroPrepareThreadExecutor.shutdown();
                mIntroPrepareThreadExecutor = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mMixThreadExecutor != null) {
            try {
                mMixThreadExecutor.shutdown();
                mMixThreadExecutor = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // releaseDecoder releases the extractor only when a codec exists; the releaseExtractor
        // call covers the case with no codec.
        releaseDecoder();
        releaseExtractor();

        // After this the deque is null, so isBufferfull reports full and getAudioBuffers returns
        // null.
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

        mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.FINISH);
        mLoopEvent = null;
    }

    /**
     * Only raises a flag; the decode loop runs releaseProc on its own thread when it reaches that
     * check, so nothing is freed while the loop is not running.
     */
    public void release() {
        isReleaseREQ.set(true);
    }

    /**
     * Tears down immediately on the caller's thread and swallows any failure.
     */
    public void destroy() {
        Log.logInfo("AudioDecoder " + mDecoderId + " DestroyCalled");
        try {
            releaseProc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the loop if it has finished. Then, when no codec is started or being created, it
     * posts a create request for the decode loop, whose first check on each pass can hand codec
     * creation to decoderEnable.
     */
    public void setEnable() {
        if (mPlayState.get().threadFinish()) {
            startThread();
        }
        if (!mCodecState.get().isStarted() && !mCodecState.get().isDecoderCreating() && !mPlayState.get().threadFinish()) {
            mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_CREATE_REQ);
        }
    }

    /**
     * Makes sure a codec exists, then switches to PLAY; the resumeRunning flag keeps two resumes
     * from overlapping. A negative startTimeOffset skips the seek.
     */
    public void setResume(long startTimeOffset) {
        try {
            if (!mCodecState.get().isStarted()) {
                if (!createDecoder()) {
                    return;
                }
            }
            if (!mRunBlock.get().resumeRunning()) {
                mRunBlock.get().resumeRunning(true);
                if (startTimeOffset >= 0) {
                    seekToDirect(startTimeOffset);
                }
                mPlayState.get().frameStartTime = 0;
                mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.PLAY);
                mRunBlock.get().resumeRunning(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setResume() {
        setResume(-1);
    }

    /**
     * Returns false when already paused, so the caller can tell whether the state changed; while
     * paused the loop idles in 5 ms steps.
     */
    public boolean setPause(long lastOutputTime) {
        if (mPlayState.get().isPause()) {
            return false;
        }
        mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.PAUSE);
        return true;
    }

    /**
     * Null before a codec is created and after releaseDecoder.
     */
    public MediaCodec getCodec() {
        return mDecoder.get();
    }

    /**
     * Bytes per sample for an AudioFormat encoding: IEC61937 and the default encoding count as
     * 16-bit, float as 4 bytes. Invalid or unknown encodings throw IllegalArgumentException.
     */
    public int getBytesPerSample(int type) {
        switch (type) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case AudioFormat.ENCODING_PCM_16BIT:
            case AudioFormat.ENCODING_IEC61937:
            case AudioFormat.ENCODING_DEFAULT:
                return 2;
            case AudioFormat.ENCODING_PCM_FLOAT:
                return 4;
            case AudioFormat.ENCODING_INVALID:
            default:
                throw new IllegalArgumentException("Bad audio format " + type);
        }
    }

    /**
     * Throws NoSuchElementException when the deque is empty, unlike peekFirst, which returns null.
     */
    public AudioBuffer getFirst() {
        return mAudioBuffers.getFirst();
    }

    /**
     * Removes the head buffer. For a looping secondary or audio-only track whose head has reached
     * the loop end, it restarts decoding at the loop start and marks that buffer so the consumer
     * knows a loop reset happened.
     */
    public AudioBuffer pollFirst() {
        //현재 버퍼 시간 가지고 loop 처리가 필요한 경우인지 확인
        //현재 시간이 endtime을 지났을 때
        AudioBuffer buffer = mAudioBuffers.pollFirst();
        if (buffer != null) {
            long currTime = buffer.info.presentationTimeUs;

            if ((mTimeInfo.getIsSecondaryTrack() || mIsAudioOnly) && currTime >= mTimeInfo.loopRange.getEndValue() && mIsLoop) {

                //check passRange : //passRange 속할 떄는 제외
                TimeRange delRange = mTimeInfo.calculatePassRanges(mTimeInfo.offsetTime.getValue());
                // Acts only when the loop start itself is not inside a pass range.
                if (delRange == null) {
                    long loopStartTime = mTimeInfo.offsetTime.getValue();
                    Log.logInfo("AudioDecoder  pollFirst loopCheck \n" +
                            "exIntro:" + mTimeInfo.exceptIntro + "\n" +
                            "offset:" + loopStartTime + "\n" +
                            "intro:" + mTimeInfo.introRange.getDurationValue());

                    // Loops back here only when the intro is not excepted and the loop start lies
                    // within the intro length; with a 3,000,000 us intro, an offset of 2,000,000
                    // loops and an offset of 4,000,000 does not.
                    if (!mTimeInfo.exceptIntro && loopStartTime <= mTimeInfo.introRange.getDurationValue()) {
                        mInterrupt.set(true);
                        try {
                            // The codec may be absent or not started; failures are ignored.
                            mDecoder.get().flush();
                        } catch (Exception e1) {
                        }
                        try {
                            // clearBuffer also empties every buffer still queued behind the
                            // returned one, since they belong to the pass being abandoned.
                            extractorSeek(loopStartTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            clearBuffer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //reset flag on poll buffer ...
                        buffer.isLoopReset = true;
                        // The returned buffer still holds audio from before the loop end; these
                        // fields tell the consumer that a reset happened and where playback
                        // restarts.
                        buffer.loopOffset = mTimeInfo.offsetTime.getValue();
                        mInterrupt.set(false);
                    }

                    Log.logInfo("PollCheck 1");
                } else {
                    Log.logInfo("PollCheck 2");
                }
            }
        }
        return buffer;
    }

    /**
     * Returns null when the deque is empty and leaves the buffer in place.
     */
    public AudioBuffer peekFirst() {
        return mAudioBuffers.peekFirst();
    }

    /**
     * Sets the loop range and offset from absolute times; for example, start 2,000,000 and end
     * 5,000,000 give a range built from start 2,000,000 and duration 3,000,000, with an offset of
     * 2,000,000.
     */
    public void setLoop(boolean useLoop, long startTime, long endTime, boolean exceptIntro) {
        mIsLoop = useLoop;
        mTimeInfo.exceptIntro = exceptIntro;

        long durationUS = endTime - startTime;

        mTimeInfo.offsetTime.setValue(startTime);
        mTimeInfo.loopRange = new TimeRange(Time.valueOf(startTime), Time.valueOf(durationUS));

        Log.logInfo("AudioIssue secondaryTrack deoder setLoop" +
                " start_time:" + startTime +
                " loopRange:" + mTimeInfo.loopRange +
                " exceptIntro:" + exceptIntro
        );
    }

    /**
     * Runs a pending primary-track seek; returns true only when one was pending.
     */
    public boolean seekCheck() {
        if (mSeekPos.get() != -1) {
            return doSeek(1);
        }
        return false;
    }

    /**
     * Seeks at once; used for secondary and audio-only tracks and whenever frames are adjusted. It
     * stops reads, flushes, clears queued PCM and adjusts the target for tail mix and pass ranges.
     * Then it seeks one second early to the previous sync and sets mAudioSeekTime so output before
     * the target is dropped. Example: target 3,500,000 seeks to 2,500,000 and discards frames
     * below 3,500,000, while target 400,000 seeks to 0. Returns the sample time the extractor
     * landed on, or 0 without an extractor.
     */
    public long seekToDirect(long seekPositionUS) {
        if (mExtractor == null) {
            return 0;
        }
        Log.e(TAG, "AddAudioItem seekToDirect audio");
        mInterrupt.set(true);
        try {
            mDecoder.get().flush();
        } catch (Exception e1) {
        }
        mAudioStartTime = 0;
        Log.logInfo("AudioIssue decoder Seek id:" + mDecoderId + " input:" + seekPositionUS + " start:" + mTimeInfo.startTime.getValue() + " pass:" + mTimeInfo.passRanges.get(0).getEndValue() + " duration:" + mTimeInfo.getPlayDuration());
        clearBuffer();

        // The tail-mix adjustment applies only when frames are not being adjusted.
        if (!mNeedAdjustFrame) {
            seekPositionUS = checkTailMix(seekPositionUS);
        }

        //without passRange, SeekTime Setting
        if(!mIsLoop) {
            // When not looping, a target inside a pass range is moved by that range's upper value;
            // for example, 1,000,000 with an upper value of 4,000,000 becomes 5,000,000.
            TimeRange delRange = mTimeInfo.calculatePassRanges(seekPositionUS);
            if(delRange != null){
                seekPositionUS += delRange.getUpper();
            }
        }

        Log.logInfo("AddAudioItem decoder Seek calc:" + (seekPositionUS) + " id:" + mDecoderId);
        // Starting one second early gives the decoder lead-in frames; the result is clamped at 0.
        long prevMarginCallTime = seekPositionUS - (1 * SECOND_US) >= 0 ? seekPositionUS - (1 * SECOND_US) : 0;
        extractorSeek(prevMarginCallTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        // A second flush drops anything queued between the first flush and the seek.
        try {
            mDecoder.get().flush();
        } catch (Exception e1) {
        }
        zeroCount = 0;
        // The requested target, not the landing point, becomes the drop threshold.
        mAudioSeekTime = seekPositionUS;
        mInterrupt.set(false);
        return mExtractor.getSampleTime();
    }

    /**
     * In the tail-mix case (intro excepted and loop start within the intro), a seek beyond the
     * loop end is mapped to a position in the next pass. Example: loop end 10,000,000 and seek
     * 12,000,000 return 2,000,000 and enable tail mix. In every other case the time comes back
     * unchanged.
     */
    public long checkTailMix(long seekTime) {

        //subTrack Or audioOnly
        if ((mTimeInfo.getIsSecondaryTrack() || mIsAudioOnly) && seekTime >= mTimeInfo.loopRange.getEndValue() && mIsLoop) {
            long loopOffset = mTimeInfo.offsetTime.getValue();
            if (!mTimeInfo.exceptIntro || (mTimeInfo.exceptIntro && loopOffset > mTimeInfo.introRange.getDurationValue())) {
                return seekTime;
            } else {
                long origin = seekTime;
                seekTime = seekTime - mTimeInfo.loopRange.getEndValue();
                mTailMixEnabled = true;
                Log.logInfo("####  AudioIssue checkTailMix Enabled input:" + origin + " calc:" + seekTime);
            }
        }
        return seekTime;
    }

    /**
     * When frames are not being adjusted, the primary track goes through the pending-seek path and
     * runs doSeek at once; a negative position is ignored there. Secondary and audio-only tracks
     * always seek directly, where extractorSeek ignores a negative time.
     */
    public void seekTo(long seekPositionUS) {
        if (!mTimeInfo.getIsSecondaryTrack() && !mIsAudioOnly) {
            if(seekPositionUS >= 0){
                if (!mNeedAdjustFrame) {
                    mSeekPos.set(seekPositionUS);
                    doSeek(0);
                } else {
                    seekToDirect(seekPositionUS);
                }
            }
        } else {
            seekToDirect(seekPositionUS);
        }
    }

    /**
     * Returns true when the given time lies in a pass range and the extractor was moved past it,
     * so the caller skips this input buffer. Audio-only tracks jump to the range's upper bound, or
     * back to the loop start when looping past the loop end, seek three frames early and drop
     * output up to the target. Other tracks seek to the next sync at the upper bound. Returns
     * false when nothing matched, when the jump would reach the file end, or when the target lies
     * inside the intro.
     */
    public boolean passCheck(long presentationTimeUs) {
        TimeRange delRange = mTimeInfo.calculatePassRanges(presentationTimeUs);

        // position lies inside a pass range: move the extractor past it
        if (delRange != null) {
            long currTime = mExtractor.getSampleTime();
            if (mIsAudioOnly) {
                if (delRange != null) {
                    currTime = delRange.getUpper();
                }
                long introRangeDuration = mTimeInfo.introRange.getDurationValue();
                long offsetTime = mTimeInfo.offsetTime.getValue();
                // Inside the intro nothing moves: with a 3,000,000 intro, a target of 2,500,000
                // and an offset of 1,000,000, the method returns false.
                if (introRangeDuration > 0 && currTime < introRangeDuration && offsetTime < introRangeDuration) {
                    return false;
                } else if (mIsLoop && currTime >= mTimeInfo.loopRange.getEndValue()) { //@loop에만
                    // The loop start may itself be inside a pass range; its upper bound is used
                    // unless it reaches the file end, which falls back to the loop start.
                    TimeRange delRange2 = mTimeInfo.calculatePassRanges(mTimeInfo.offsetTime.getValue());
                    if (delRange2 != null) {
                        currTime = delRange2.getUpper();
                        if(currTime >= mTimeInfo.fileDuration.getValue()){
                            currTime = mTimeInfo.offsetTime.getValue();
                        }
                    }else{
                        currTime = mTimeInfo.offsetTime.getValue();
                    }
                }
                mInterrupt.set(true);

                //큐 flush & extractor Seek
                try {
                    mDecoder.get().flush();
                } catch (Exception e1) {
                }

                // Three frames of lead-in, clamped at 0; at 44,100 Hz (23,219 us per frame) a
                // target of 5,000,000 seeks to 4,930,343.
                long marginCheckPos = currTime - (mFramePerUS * 3);
                marginCheckPos = marginCheckPos < 0 ? 0 : marginCheckPos;
                extractorSeek(marginCheckPos, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

                // procAudioOutputBufferPlay releases output frames with timestamps up to this
                // target unplayed.
                mPlayState.get().passrangeProcDelta = currTime;

                //audioStartTime 초기화
                mAudioStartTime = 0;

                mInterrupt.set(false);
            } else {
                // For other tracks no frames are dropped; the next sync sample at or after the
                // upper bound becomes the next input.
                long nextPassPos = delRange.getUpper();
                if (nextPassPos >= mTimeInfo.fileDuration.getValue()) {
                    return false;
                }
                //큐 중지&  flush
                mInterrupt.set(true);
                try {
                    mDecoder.get().flush();
                } catch (Exception e1) {
                }

                extractorSeek(nextPassPos, MediaExtractor.SEEK_TO_NEXT_SYNC);
                mInterrupt.set(false);
            }

            // Gap example: landing at 4,020,000 after a range ending at 4,000,000 records 20,000.
            mBeforeSeek2 = mExtractor.getSampleTime(); //for check
            mPassrangeGap = mBeforeSeek2 - delRange.getUpper();
            return true;
        }
        return false;
    }

    /**
     * Reads the extractor's current sample into the codec input slot and advances. When advance
     * fails or nothing was read, the slot is queued with END_OF_STREAM. In loop mode the extractor
     * then moves back to the loop start, past any pass range there, so reading continues after
     * procAudioOutputBufferPlay flushes the codec on the EOS output.
     */
    public void procAudioInputBuffer(MediaCodec codec, int index) {
        // A pending seek is applied first so the sample read below comes from the new position.
        seekCheck();

        if(mExtractor == null){
            return;
        }
        ByteBuffer byteBuffer = codec.getInputBuffer(index);

        if (byteBuffer == null) {
            return;
        }

        if (byteBuffer.remaining() <= 0) {
            return;
        }

        // The timestamp is taken before reading; advance() afterwards moves to the next sample.
        long timeStamp = mExtractor.getSampleTime();

        // A seek or flush on another thread owns the extractor right now, so the slot is not
        // filled.
        if (mInterrupt.get()) {
            Log.logInfo("AudioIssue readSampleData Cancel:" + mDecoderId + " isAudioOnly:" + mIsAudioOnly);
            return;
        }
        int size = mExtractor.readSampleData(byteBuffer, 0);
        boolean advanced = mExtractor.advance();

        // A failed advance means the sample just read was the last one, so it goes in with the EOS
        // flag; a negative size becomes 0 and a missing timestamp falls back to the file duration.
        if (!advanced || size < 0) { //EOS Check
            Log.logInfo("AudioDecoder EOS Reached " + timeStamp + " size:" + size + " advance:" + advanced + " fileEnd:" + mTimeInfo.fileDuration.getValue());
            codec.queueInputBuffer(
                    index,
                    0,
                    size < 0 ? 0 : size,
                    timeStamp < 0 ? mTimeInfo.fileDuration.getValue() : timeStamp,
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);

            if (mIsLoop) {

                long pt = mTimeInfo.offsetTime.getValue();
                {
                    TimeRange delRange = mTimeInfo.calculatePassRanges(pt);
                    if (delRange != null) {
                        // If the loop start lies in a pass range, reading resumes at its upper
                        // bound, unless that reaches the file end, in which case the loop start is
                        // used.
                        long deltaPassPos = delRange.getUpper();
                        if(deltaPassPos >= mTimeInfo.fileDuration.getValue()){
                            Log.logInfo("AudioDecoder procAudioInputBuffer  deltaPassPos:" + deltaPassPos + " fileEnd:" + mTimeInfo.fileDuration.getValue());
                            deltaPassPos = mTimeInfo.offsetTime.getValue();
                        }
                        pt = deltaPassPos;
                    }
                }

                mInterrupt.set(true);

                // SEEK_TO_NEXT_SYNC lands on the first sync sample at or after pt.
                extractorSeek(pt, MediaExtractor.SEEK_TO_NEXT_SYNC);

                mInterrupt.set(false);
            }
        } else {
            codec.queueInputBuffer(index, 0, size, timeStamp, 0);
        }
    }

    /**
     * Handles one decoded output buffer. It drops the frame if it is before the seek target or
     * within a pass-range jump; otherwise it copies the PCM, releases the codec buffer, applies
     * the tail-mix gate and loop check, and delivers the frame to the callback or the deque. An
     * EOS frame in loop mode ends with a flush so the codec accepts the samples read from the loop
     * start.
     */
    public void procAudioOutputBufferPlay(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        try {
            if (mAudioSeekTime >= 0) {
                // Even a dropped frame's codec buffer must be released so its slot goes back to
                // the codec.
                if (info.presentationTimeUs < mAudioSeekTime) {
                    try {
                        if (mDecoder.get() != null) {
                            mDecoder.get().releaseOutputBuffer(index, false);
                        }
                    } catch (Exception e) {
                        Log.logInfo("CodecException : " + mPath);
                        e.printStackTrace();
                    }
                    return;
                }
                mAudioSeekTime = -1;
            }
            // Example: with a threshold of 5,000,000, a frame at 4,990,000 is dropped, and the
            // first frame at 5,010,000 clears the threshold to -1 and resets mAudioStartTime.
            if (mPlayState.get().passrangeProcDelta >= 0) {
                if (mPlayState.get().passrangeProcDelta >= info.presentationTimeUs) {
                    Log.logInfo("EncoderIssue PassRangeDrop Frame curr:" + JBPlayerLog.getUsTimeString(info.presentationTimeUs) + " delta:" + JBPlayerLog.getUsTimeString(mPlayState.get().passrangeProcDelta) + " id:" + mDecoderId);
                    mDecoder.get().releaseOutputBuffer(index, false);
                    return;
                } else {
                    mPlayState.get().passrangeProcDelta = -1;
                    mAudioStartTime = 0;
                }
            }

            ByteBuffer buffer = codec.getOutputBuffer(index);
            ((Buffer) buffer).rewind();
            // The rewind above sets the position to 0, so remaining() covers the whole output.
            int size = buffer.remaining();
            // The codec reuses its buffer once released: the AudioBuffer keeps a copy of the bytes.
            buffer = ByteBuffer.allocateDirect(size).put(buffer);
            ((Buffer) buffer).rewind();

            // The codec buffer is released right after the copy, so the codec can reuse the slot
            // before the frame is consumed.
            if (mDecoder != null) {
                mDecoder.get().releaseOutputBuffer(index, false);
            }
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.e(TAG, "AudioPlayerIssue AudioDecoder onOutputBufferAvailable BUFFER_FLAG_END_OF_STREAM " + info.presentationTimeUs);
            }
            mLastAudioTime = info.presentationTimeUs;
            // The AudioBuffer gets its own BufferInfo, so the timestamp rewrite below does not
            // touch the codec's info object.
            MediaCodec.BufferInfo newInfo = cloneBufferInfo(info);
            AudioBuffer audioBuffer = new AudioBuffer(buffer, size, mSampleRate, mChannelCount, newInfo, mDecoderId, index);

            // After a tail switch, only the frame at the recorded loop-start sample time passes
            // and clears the gate; other frames are discarded, with their codec buffers already
            // released.
            if (mTailMixStartTime >= 0 && info.presentationTimeUs != mTailMixStartTime) {
                Log.logInfo("AudioIssue mTailMixStartTime not Matched MixStart:" + mTailMixStartTime + " currFrame:" + info.presentationTimeUs);
                return;
            }
            mTailMixStartTime = -1;

            long doneTime = info.presentationTimeUs;
            if(!mNeedAdjustFrame) {
                processMusicBuffer(audioBuffer, doneTime, info);
            }
            // The callback path bypasses the deque, its back-pressure and the EOS marking below.
            if (mCallback != null && !mModeEncode) {
                mCallback.onQueueAudio(audioBuffer);
            } else {
                // Encode mode with frame adjustment keeps the source time in orgPresentationTime
                // and rewrites the time as getRealTime minus mPassrangeGap; 7,000,000 from
                // getRealTime with a gap of 20,000 gives 6,980,000.
                if (isModeEncode() && mNeedAdjustFrame) {
                    audioBuffer.orgPresentationTime = audioBuffer.info.presentationTimeUs;
                    long newpresentation = mTimeInfo.getRealTime(audioBuffer.info.presentationTimeUs);
                    newpresentation = newpresentation - mPassrangeGap;
                    audioBuffer.info.presentationTimeUs = newpresentation;
                }

                //BufferOverFlow
                boolean isfull = isBufferfull();
                // Back-pressure: the decode thread sleeps in 3 ms steps until the consumer drains
                // the deque to 150 or fewer entries, or the deque is released.
                if (isfull) {
                    while (mAudioBuffers != null && isBufferfull()) {
                        GlobalThread.sleepCurrentThreadUnException(3);
                    }
                }

                if ((audioBuffer.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    audioBuffer.isEOS = true;
                }

                mAudioBuffers.addLast(audioBuffer);
            }


            // Only an EOS frame while looping falls through to the flush below.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                return;
            }

            if (!mIsLoop) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Flushing after EOS returns the codec to a state where it accepts input again.
        try {
            mDecoder.get().flush();
        } catch (Exception e1) {
        }
    }

    /**
     * Triggers a loop when the current frame plus one frame length reaches the loop end, for
     * looping secondary or audio-only tracks. Example: with 23,219 us frames and a loop end of
     * 10,000,000, a frame at 9,980,000 triggers, since 9,980,000 + 23,219 is at least 10,000,000.
     * Outside the tail-mix case an audio-only track seeks back to the loop start here, while a
     * secondary track loops in pollFirst. In the tail-mix case the seek is armed only when tail
     * buffers exist.
     */
    public void processMusicBuffer(AudioBuffer audioBuffer, long audioTimeUs, MediaCodec.BufferInfo info) {
        if ((mTimeInfo.getIsSecondaryTrack() || mIsAudioOnly) && audioTimeUs + mFramePerUS >= mTimeInfo.loopRange.getEndValue() && mIsLoop) {
            long loopOffset = mTimeInfo.offsetTime.getValue();
            if(!mTimeInfo.exceptIntro || (mTimeInfo.exceptIntro && loopOffset > mTimeInfo.introRange.getDurationValue())) {
                // The outer check admits only secondary or audio-only tracks, so this branch is
                // the audio-only one.
                if (!mTimeInfo.getIsSecondaryTrack()) {
                    mInterrupt.set(true);
                    try {
                        mDecoder.get().flush();
                    } catch (Exception e1) {
                    }

                    long offsetTime = mTimeInfo.offsetTime.getValue();
                    // SEEK_TO_CLOSEST_SYNC lands on the sync sample nearest the loop start.
                    extractorSeek(offsetTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    Log.logInfo("AudioIssue Loop Triggered. TimeStamp:" + audioTimeUs + " fpsTime:" + mFramePerUS + " offset:" + offsetTime);

                    mInterrupt.set(false);
                }
            }
            else
            {
                if(mTailBuffers.size() > 0) {
                    // The frame must start between the loop end minus one frame and the loop end;
                    // with an end of 10,000,000 and 23,219 us frames, that is 9,976,781 to
                    // 10,000,000.
                    if (audioTimeUs + mFramePerUS >= mTimeInfo.loopRange.getEndValue() && audioTimeUs + mFramePerUS <= (mTimeInfo.loopRange.getEndValue() + mFramePerUS)) {
                        //audio Extractor Focus to Tail Position
                        mInterrupt.set(true);
                        try {
                            mDecoder.get().flush();
                        } catch (Exception e1) {

                        }

                        long offsetTime = mTimeInfo.offsetTime.getValue();
                        extractorSeek(offsetTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        // The first sample at the loop start becomes the next output accepted
                        // (see the check in procAudioOutputBufferPlay). mTailMixCutTime
                        // records where the old pass was cut.
                        mTailMixStartTime = mExtractor.getSampleTime();
                        // mTailMixStartTime is the first sample time at the loop start after the
                        // seek above.
                        mTailMixCutTime = audioTimeUs;

                        Log.logInfo("AudioIssue mTailMixStartTime Triggered. TimeStamp:" + audioTimeUs + " fpsTime:" + mFramePerUS + " offset:" + offsetTime +
                                " loopRange:" + mTimeInfo.loopRange.getDurationValue() + " loopSeconds:" + mTimeInfo.loopSeconds.getValue() +
                                " mTailMixStartTime:" + mTailMixStartTime + " tailBufferSize:" + mTailBuffers.size() + " mTailMixOnce:" + mTailMixOnce +
                                " mIsPause:" + mPlayState.get().isPause());
                        mInterrupt.set(false);
                    }
                }
            }
        }
    }

    /**
     * Resets all tail-mix state along with the queued PCM; every seek and loop restart calls it so
     * audio from the old position is not handed out.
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
            if (mAudioBuffers != null) {
                mAudioBuffers.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates, configures and starts a codec from the track format when none exists, or flushes
     * and restarts the existing one. Returns false when the MIME type is missing, no decoder
     * exists for it, or an error escapes the inner handlers.
     */
    public boolean createDecoder() {
        try {
            if (mMimeType == null || !MediaUtils.hasDecoder(mMimeType)) {
                Log.e(TAG, "No decoder found for mimeType= " + mMimeType + "  mPath:" + mPath);
                return false;
            }

            // No codec yet: the extractor is opened if needed, then a codec is built.
            if (mDecoder == null || mDecoder.get() == null) {
                Log.e(TAG, "createDecoder Audio " + mUri + ": audio");
                try {
                    if (mExtractor == null) {
                        createExtractor();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (mMimeType != null) {
                        MediaCodec codec = MediaCodec.createDecoderByType(mMimeType);
                        if (codec != null) {
                            mDecoder = new AtomicReference<>();
                            mDecoder.set(codec);
                            // Configured with no output surface, no crypto and no flags, since the
                            // output is read back as PCM.
                            mDecoder.get().configure(mMediaFormat, null, null, 0);

                            // A pending seek is applied to the extractor before start; mSeekPos
                            // stays set, so seekCheck still runs doSeek on the first input buffer.
                            if (mSeekPos.get() != -1) {
                                long delPosition = mSeekPos.get();
                                extractorSeek(delPosition, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            }
                            mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_CREATED);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (mDecoder.get() != null) {
                        mDecoder.get().start();
                    }
                    mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_STARTED);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Existing codec: the flush discards leftover buffers before start.
                if (mExtractor == null) {
                    createExtractor();
                }
                try {
                    if (mDecoder.get() != null) {
                        mDecoder.get().flush();
                    }
                } catch (Exception e) {
                }
                try {
                    if (mDecoder.get() != null) {
                        mDecoder.get().start();
                    }
                }  catch (Exception e) {
                }
                mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_STARTED);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setLastAudioTime(long presentationTimeUs) {
        mLastAudioTime = presentationTimeUs;
    }

    /**
     * shutdown() stops the executor from taking new tasks but does not stop the loop already
     * running. releaseDecoder then frees the codec and, when one existed, the extractor; the
     * extractor is also released here unless the codec state marks it as initialized.
     */
    public void setDisable() {
        stopThread();
        if (mDecoder != null) {
            releaseDecoder();
            if (!mCodecState.get().extractorInitialized) {
                releaseExtractor();
            }
            if(mRunBlock.get().isEnabling){
                mRunBlock.get().isEnabling = false;
            }
        }
    }

    /**
     * Records the extractor's current sample time as a pending seek, so the next input buffer runs
     * doSeek to that spot and resets the queue.
     */
    public void setSeekConfirm() {
        if (mExtractor != null) {
            mAudioStartTime = 0;
            mSeekPos.set(mExtractor.getSampleTime());
        }
    }

    /**
     * A released (null) deque also counts as full.
     */
    boolean isBufferfull() {
        return mAudioBuffers == null || mAudioBuffers.size() > 150;
    }

    /**
     * Paces a frame against the wall clock, waiting until now minus presentationTimeUs reaches
     * offsetTimeUs and rechecking after each wait. In audio-only or encode mode a lag above one
     * second is not waited out: the time moves back one frame, or becomes the current time if that
     * goes negative. A non-positive presentation time returns the current time in microseconds.
     * Example: a lag of 10,000 us waits 10 ms.
     */
    private long adjustPresentationTime(long presentationTimeUs, long offsetTimeUs) {
        if (presentationTimeUs > 0) {
            long tempTimeUs = System.nanoTime();
            long currTimeUs = tempTimeUs / 1000;
            while (true) {
                long timeLagUs = offsetTimeUs - (currTimeUs - presentationTimeUs);
                if (timeLagUs <= 0) {
                    return presentationTimeUs;
                } else if (timeLagUs / 1000 > 1000 && (mIsAudioOnly || mModeEncode)) {
                    presentationTimeUs = presentationTimeUs - mFramePerUS;
                    if (presentationTimeUs < 0) {
                        presentationTimeUs = System.nanoTime() / 1000;
                    }
                    return presentationTimeUs;
                }

                synchronized (mVideoSync) {
                    try {
                        // wait takes milliseconds plus nanoseconds; lag % 1000 * 1000 stays within
                        // the 0 to 999,999 range the nanosecond argument allows, so 10,500 us
                        // waits 10 ms plus 500,000 ns.
                        mVideoSync.wait(timeLagUs / 1000, (int) (timeLagUs % 1000 * 1000));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                tempTimeUs = System.nanoTime();
                currTimeUs = tempTimeUs / 1000;
            }
        } else {
            long tempTimeUs = System.nanoTime();
            return tempTimeUs / 1000;
        }
    }

    private boolean doSeek(int sampleTimeout) {
        return doSeek(sampleTimeout, 0);
    }

    /**
     * Seeks to the first sync sample at or after mSeekPos and uses the landing time as both the
     * drop threshold and the last audio time. A request of 3,010,000 landing at 3,023,219 drops
     * frames before 3,023,219. The codec is flushed only for tracks that are not audio-only; the
     * queue is cleared, the callback learns the landing time, and the pending seek is cleared.
     */
    private boolean doSeek(int sampleTimeout, int type) {
        if (mExtractor == null) {
            return false;
        }
        Log.logInfo("AudioIssue doSeek start");
        extractorSeek(mSeekPos.get(), MediaExtractor.SEEK_TO_NEXT_SYNC);
        long currPos = mExtractor.getSampleTime();
        Log.e(TAG, "AudioIssue audio doseeked " + "doSeek curr:" + currPos + "  seekPos:" + mSeekPos + " uri:" + mUri);
        mAudioSeekTime = currPos;
        mLastAudioTime = currPos;

        mAudioStartTime = 0;
        if (mDecoder != null && !mIsAudioOnly) {
            try {
                mDecoder.get().flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        clearBuffer();
        if (mCallback != null) {
            mCallback.onSeekChanged(currPos);
        }
        mSeekPos.set(-1);
        return true;
    }

    /**
     * For an asset with video, also opens a video track extractor; if that fails, the error is
     * printed and the mode is still set.
     */
    public void setModeEncode(boolean modeEncode) {
        if (!mIsAudioOnly) {
            try {
                mReferExtractor = MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd, "video/"); //create video extractor
                mReferExtractor.selectTrack(mReferExtractor.getSampleTrackIndex());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mModeEncode = modeEncode;
    }

    /**
     * No-op without an extractor or for a negative time, so the -1 value for no pending seek never
     * reaches the extractor.
     */
    public void extractorSeek(long timeUs, int mode) {
        if (mExtractor == null || !Objects.nonNull(mExtractor) || timeUs < 0) return;
        mExtractor.seekTo(timeUs, mode);
    }

    /**
     * Submits the decode loop. Each pass handles, in order: a codec create request, an interrupt,
     * a codec release request, a full release request, a missing or stopped codec, pause, and a
     * second interrupt check. Only then does it take one input step and one output step, then
     * sleep 1 ms; errors in a pass are printed and the loop goes on.
     */
    public void startThread() {
        Log.logInfo("AudioDecoder StartThread :" + mPath);
        // Starting in PAUSE keeps the loop from decoding until setResume switches to PLAY.
        mPlayState.get().setType(JBVideoDecoderState.PlayState.Type.PAUSE);
        if (mDecoderThreadExecutor != null) {
            mDecoderThreadExecutor.execute(() -> {
                while (!mPlayState.get().threadFinish()) {
                    try {
                        if (mCodecState.get().isDecoderCreate()) {
                            mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_CREATING);
                            decoderEnable();
                            continue;
                        }
                        if (mPlayState.get().interruptedFlag() || mInterrupt.get()) {
                            decoderWait(5);
                            continue;
                        }
                        if (mCodecState.get().isDecoderRelease()) {
                            mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_RELEASING);
                            releaseDecoder();
                            continue;
                        }
                        // The full release runs on this thread, then the loop ends.
                        if (isReleaseREQ.get()) {
                            releaseProc();
                            break;
                        }
                        if (mDecoder == null || mDecoder.get() == null || !mCodecState.get().isStarted()) {
                            decoderWait(30);
                            continue;
                        }
                        if (mPlayState.get().isPause()) {
                            decoderWait(5);
                            continue;
                        }
                        // The interrupt is checked again because a seek may have started during
                        // the earlier checks.
                        if (mPlayState.get().interruptedFlag() || mInterrupt.get()) {
                            decoderWait(5);
                            continue;
                        }
                        if (mDecoder.get() == null) {
                            continue;
                        }
                        // Input and output alternate, each waiting up to 10 ms for a slot.
                        dequeInputBuffer();
                        procOutputBuffer();
                    } catch (MediaCodec.CodecException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    decoderWait(1);
                }
            });
        }
    }

    /**
     * Stops new tasks but lets the running loop continue; the executor reference is kept.
     */
    public void stopThread() {
        if (mDecoderThreadExecutor != null) {
            try {
                mDecoderThreadExecutor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean getTailReady(){
        return tailReady;
    }

    public int getTailIndex() {
        return mTailIndex;
    }

    public void setTailIndex(int index) {
        mTailIndex = index;
    }

    /**
     * Replaces mTailBuffers with an empty list at once, then decodes on the mix thread with its
     * own extractor and codec, from the sync sample before startTime - 200,000 us to EOS. It keeps
     * frames later than startTime minus one frame and no later than the loop length, or the file
     * length when loopSeconds is not positive. Example: startTime 10,000,000 with 23,219 us frames
     * keeps frames after 9,976,781. The loop ends on EOS, on mCancelPrepare, or on the first codec
     * error.
     */
    public void prepareMixBuffer(long startTime) {
        mTailBuffers = new ArrayList<>();
        if (mMixThreadExecutor != null) {
            mMixThreadExecutor.execute(() -> {

                try {
                    MediaExtractor mTailExtractor = null;
                    try {
                        mTailExtractor = MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd, "audio/");
                        mTailExtractor.selectTrack(mTailExtractor.getSampleTrackIndex());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String mime = null;
                    int sampleRate = 0, channels = 0;
                    MediaCodec tailCodec = null;
                    try {
                        MediaFormat format = mTailExtractor.getTrackFormat(mTailExtractor.getSampleTrackIndex());
                        mime = format.getString(MediaFormat.KEY_MIME);
                        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                        if (mime != null) {
                            tailCodec = MediaCodec.createDecoderByType(mime);
                            tailCodec.configure(format, null, null, 0);
                            Log.logInfo("codec name2:" + tailCodec.getCodecInfo().getName());
                            tailCodec.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.logInfo("");
                    // Without a codec nothing is decoded and the list stays empty.
                    if (tailCodec != null) {
                        boolean isEOS = false;
                        long seekStartMargin = startTime - 200 * 1000;
                        boolean tailFinished = false;
                        long lastestTimeStamp = 0;
                        //초기 seek
                        mTailExtractor.seekTo(seekStartMargin, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        //loop process; any codec error ends the loop
                        while (!tailFinished && !mCancelPrepare.get()) {
                            if (!isEOS) {
                                try {
                                    // Both dequeues wait at most 10 ms, so mCancelPrepare is
                                    // rechecked on every pass.
                                    int inIndex = tailCodec.dequeueInputBuffer(10000);
                                    if (inIndex >= 0) {
                                        ByteBuffer buffer = tailCodec.getInputBuffer(inIndex);
                                        long timestampUs = mTailExtractor.getSampleTime();
                                        if (timestampUs >= 0) {
                                            lastestTimeStamp = timestampUs;
                                        }
                                        int size = mTailExtractor.readSampleData(buffer, 0);

                                        // Same EOS rule as the main path: the sample just read is
                                        // the last; if it was empty or had no time, a zero-length
                                        // EOS goes in stamped with the last valid sample time.
                                        if (!mTailExtractor.advance()) {
                                            Log.logInfo("TailBuffer EOS Reached  " + JBPlayerLog.getUsTimeString(timestampUs) + " timestampUs:" + timestampUs + " size:" + size + " lastInputTime:" + lastestTimeStamp);
                                            if(size < 0 || timestampUs < 0){
                                                tailCodec.queueInputBuffer(inIndex, 0, 0, lastestTimeStamp, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                            }else {
                                                tailCodec.queueInputBuffer(inIndex, 0, size, timestampUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                            }
                                            isEOS = true;
                                        } else {
                                            tailCodec.queueInputBuffer(inIndex, 0, size, timestampUs, 0);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }

                            try {
                                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                                int outIndex = tailCodec.dequeueOutputBuffer(info, 10000);
                                if (outIndex >= 0) {
                                    ByteBuffer buffer = tailCodec.getOutputBuffer(outIndex);
                                    int size = buffer.remaining();
                                    // The PCM is copied into a direct buffer because the codec
                                    // reuses the slot after releaseOutputBuffer.
                                    buffer = ByteBuffer.allocateDirect(size).put(buffer);
                                    ((Buffer) buffer).rewind();

                                    MediaCodec.BufferInfo newinfo = cloneBufferInfo(info);
                                    AudioBuffer audioBuffer = new AudioBuffer(buffer, size, sampleRate, channels, newinfo, mDecoderId, outIndex);

                                    // The EOS output still goes through the range check below.
                                    if((audioBuffer.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0){
                                        audioBuffer.isEOS = true;
                                        tailFinished = true;
                                    }

                                    long loopDuration = mTimeInfo.loopSeconds.getValue();
                                    if(loopDuration <= 0){
                                        loopDuration = mTimeInfo.fileDuration.getValue();
                                    }
                                    if (info.presentationTimeUs > startTime - mFramePerUS && info.presentationTimeUs <= loopDuration) {
                                        mTailBuffers.add(audioBuffer);
                                    }
                                    tailCodec.releaseOutputBuffer(outIndex, false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        }

                        // Flush, stop and release each sit in their own try, so one failure does
                        // not skip the rest.
                        try {
                            tailCodec.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            tailCodec.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Log.logInfo("ReleaseIssue prepareMix AudioRelease id:" + mDecoderId);
                        try {
                            tailCodec.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            mTailExtractor.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.logInfo("prepare tailBuffer Done. size:" + mTailBuffers.size() + " loopEnd:" + startTime + " loopSec:" + mTimeInfo.loopSeconds.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
        }
    }

    public boolean getIntroReady() {
        return introReady.get();
    }

    public int getIntroIndex() {
        return introIndex.get();
    }

    public void setIntroIndex(int newIndex) {
        introIndex.set(newIndex);
    }

    /**
     * Returns the live list that the intro thread fills.
     */
    public ArrayList<AudioBuffer> getIntroBuffers() {
        return mIntroBuffers;
    }

    public AudioBuffer getIntroBuffer() {
        synchronized (mIntroBuffers) {
            return null;
        }
    }

    /**
     * Returns the index of the first intro buffer whose time is at or after timestamp, or the list
     * size when all are earlier; with fewer than five buffers it returns 0. Example: times 0,
     * 23,219, 46,439, 69,659 and 92,879 with a timestamp of 50,000 give 3.
     */
    public int findIntroIndex(long timestamp) {
        synchronized (mIntroBuffers) {
            if (mIntroBuffers.size() < 5) {
                return 0;
            }

            int result = 0;
            if (mIntroBuffers.size() > 0) {
                int foundIndex = 0;
                int index = 0;
                while (index < mIntroBuffers.size()) {
                    if (timestamp <= mIntroBuffers.get(index).info.presentationTimeUs) {
                        return foundIndex;
                    }
                    foundIndex += 1;
                    index += 1;
                }
                result = foundIndex;
            }
            return result;
        }
    }

    /**
     * Clears the intro list and ready flag on the caller's thread. The intro thread then decodes
     * the given source from the sync sample at or before fetchTimestamp through EOS, keeping every
     * output frame. introReady becomes true once that loop ends, whether on EOS, cancel or error.
     */
    public void prepareIntroBuffer(Uri uri, AssetFileDescriptor afd, long fetchTimestamp) {
        //Seek to Proper Location
        introReady.set(false);
        mIntroBuffers.clear();

        if (mIntroPrepareThreadExecutor != null) {
            mIntroPrepareThreadExecutor.execute(() -> {
                try {
                    MediaExtractor audioExtractor = null;
                    try {
                        audioExtractor = MediaUtils.createMediaExtractorForMimeType(mContext, uri, afd, "audio/");
                        audioExtractor.selectTrack(audioExtractor.getSampleTrackIndex());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String mime = null;
                    int sampleRate = 0, channels = 0;
                    MediaCodec tailCodec = null;

                    try {
                        //Config Source codec
                        MediaFormat format = audioExtractor.getTrackFormat(audioExtractor.getSampleTrackIndex());
                        mime = format.getString(MediaFormat.KEY_MIME);
                        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                        tailCodec = AVUtil.createDecoderByType(mime, false);
                        tailCodec.configure(format, null, null, 0);
                        Log.logInfo("codec name2:" + tailCodec.getCodecInfo().getName());
                        tailCodec.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    boolean isEOS = false;
                    boolean introFinished = false;
                    // Unlike the tail path, no lead-in margin is subtracted from the fetch time.
                    long seekStartMargin = fetchTimestamp;

                    //초기 seek
                    audioExtractor.seekTo(seekStartMargin, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    //loop process; any codec error ends the loop
                    long lastestTimeStamp = 0;
                    while (!introFinished && !mCancelPrepare.get()) {
                        if (!isEOS) {
                            try {
                                int inIndex = tailCodec.dequeueInputBuffer(10000);

                                if (inIndex >= 0) {
                                    ByteBuffer buffer = tailCodec.getInputBuffer(inIndex);
                                    long timestampUs = audioExtractor.getSampleTime();
                                    if (timestampUs >= 0) {
                                        lastestTimeStamp = timestampUs;
                                    }
                                    int size = audioExtractor.readSampleData(buffer, 0);
                                    if (!audioExtractor.advance()) {
                                        Log.logInfo("AudioDecoder EOS Reached " + JBPlayerLog.getUsTimeString(timestampUs) + " timestampUs:" + timestampUs + " size:" + size + " lastInputTime:" + lastestTimeStamp);
                                        if(size < 0 || timestampUs < 0){
                                            tailCodec.queueInputBuffer(inIndex, 0, 0, lastestTimeStamp, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                        }else {
                                            tailCodec.queueInputBuffer(inIndex, 0, size, timestampUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                        }
                                        isEOS = true;
                                    } else {
                                        tailCodec.queueInputBuffer(inIndex, 0, size, timestampUs, 0);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                e.printStackTrace();
                                break;
                            }
                        }

                        try {
                            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                            int outIndex = tailCodec.dequeueOutputBuffer(info, 10000);
                            if (outIndex >= 0) {
                                ByteBuffer buffer = tailCodec.getOutputBuffer(outIndex);
                                int size = buffer.remaining();

                                // Copies through a byte array into a direct buffer, so the copy
                                // outlives the codec slot.
                                byte[] chunk = new byte[buffer.remaining()];
                                buffer.get(chunk);
                                buffer = ByteBuffer.allocateDirect(size).put(chunk);
                                ((Buffer) buffer).rewind();

                                MediaCodec.BufferInfo newinfo = cloneBufferInfo(info);
                                AudioBuffer audioBuffer = new AudioBuffer(buffer, size, sampleRate, channels, newinfo, mDecoderId, outIndex);

                                if((audioBuffer.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0){
                                    audioBuffer.isEOS = true;
                                    introFinished = true;
                                }

                                mIntroBuffers.add(audioBuffer);

                                tailCodec.releaseOutputBuffer(outIndex, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }

                    // Set after the loop however it ended, so consumers see the intro as ready
                    // even after an error.
                    introReady.set(true);

                    try {
                        tailCodec.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        tailCodec.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.logInfo("ReleaseIssue prepareIntro AudioRelease id:" + mDecoderId);
                    try {
                        tailCodec.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        audioExtractor.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Clones each input, so the mixer works on copies and the caller's arrays stay as they are,
     * and passes the longest length as the size; inputs of 4,096 and 2,048 bytes give 4,096.
     */
    public byte[] mixByByte(ArrayList<byte[]> op) {

        ArrayList<byte[]> copybuf = new ArrayList<>();
        int maxSize = 0;
        for (byte[] x : op) {
            copybuf.add(x.clone());
            if(x.length > maxSize){
                maxSize = x.length;
            }
        }
        return JBAudioMixer.mixByShort(copybuf, maxSize);
    }

    /**
     * Recoverable errors restart the codec through stop, configure with the original track format,
     * and start; transient and fatal errors are only logged. Called when handling an input buffer
     * throws a CodecException.
     */
    public void tryRecover(MediaCodec.CodecException ex){
        try {
            if(mDecoder != null) {
                if (ex.isRecoverable()) {
                    Log.logInfo("CODEC_ISSUE isRecoverable:" + ex.getDiagnosticInfo());
                    mDecoder.get().stop();
                    mDecoder.get().configure(mMediaFormat,null,null,0);
                    mDecoder.get().start();
                } else if (ex.isTransient()) {
                    Log.logInfo("CODEC_ISSUE isTransient:" + ex.getDiagnosticInfo());
                } else {
                    Log.logInfo("CODEC_ISSUE FATAL:" + ex.getDiagnosticInfo());
                    ex.printStackTrace();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Opens the audio extractor only if none exists; a null result or an exception leaves
     * mExtractor null.
     */
    public void createExtractor() {
        // 여기서 새로운 extractor 생성.
        if (mExtractor == null) {
            try {
                MediaExtractor extractor = MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd, "audio/");
                if (extractor == null) return;
                // MediaUtils has selected the audio track; a second select is refused.
                mExtractor = extractor;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases both extractors and clears extractorInitialized, so a later createExtractor opens a
     * new one.
     */
    public void releaseExtractor() {
        try {

            if (mExtractor != null) {
                mExtractor.release();
                mExtractor = null;
            }

            if (mReferExtractor != null) {
                mReferExtractor.release();
                mReferExtractor = null;
            }
            mCodecState.get().extractorInitialized = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sleeps the calling thread; an interrupt is printed and otherwise ignored.
     */
    public void decoderWait(int mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings up a codec from the loop thread; the isEnabling guard blocks a second concurrent
     * attempt. An existing usable codec goes through setResume; otherwise createDecoder builds
     * one, and on failure the codec state becomes CODEC_RELEASED.
     */
    public void decoderEnable() {
        if (!mCodecState.get().isStarted() && !mRunBlock.get().isEnabling()) {
            mRunBlock.get().isEnabling(true);
            try {
                if (mDecoder.get() != null && !mCodecState.get().isShareCodecReleased() && !mCodecState.get().isDecoderCreating()) {
                    setResume();
                } else {
                    if (!createDecoder()) {
                        mRunBlock.get().isEnabling(false);
                        mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_RELEASED);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRunBlock.get().isEnabling(false);
        }
    }

    public void releaseDecoder() {
        releaseDecoder(false);
    }

    /**
     * Flushes, stops and releases the codec with mInterrupt raised so no input is read meanwhile,
     * nulls it, marks CODEC_RELEASED and releases the extractor. The isDisabling guard makes a
     * reentrant call return at once; with no codec only the guard is cleared.
     */
    public void releaseDecoder(boolean isHeat) {
        try {
            if (mRunBlock.get().isDisabling()) {
                return;
            }
            if (mDecoder != null && mDecoder.get() != null) {
                mRunBlock.get().isDisabling(true);
                mInterrupt.set(true);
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
                    Log.e(TAG, " setPause cause  release  flush " + mUri + " isAudio");
                    mDecoder.set(null);
                }
                mCodecState.get().setType(JBVideoDecoderState.CodecState.Type.CODEC_RELEASED);

                releaseExtractor();
                mInterrupt.set(false);
            }
            mRunBlock.get().isDisabling(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits up to 10 ms for a free input slot; returns false when none became free or no codec
     * exists.
     */
    public boolean dequeInputBuffer() {
        if (mDecoder == null || mDecoder.get() == null) {
            return false;
        }

        int index = mDecoder.get().dequeueInputBuffer(10000);
        if (index >= 0) {
            return onInputBufferAvailable(index);
        }
        return false;
    }

    /**
     * Before filling the slot it checks whether the extractor sits in a pass range, a check
     * skipped while a pass-range drop threshold is pending. Returns false when passCheck moved the
     * extractor and true otherwise, including after errors; a CodecException goes to tryRecover.
     */
    public boolean onInputBufferAvailable(int index) {
        try {
            if (mPlayState.get().passrangeProcDelta < 0) {
                long currentTimeOnAsset = mExtractor.getSampleTime();
                if (currentTimeOnAsset >= 0) {
                    boolean result = passCheck(currentTimeOnAsset);
                    if (result) {
                        return false;
                    }
                }
            }
            try {
                if(mPlayState.get().interruptedFlag()){
                    Log.logInfo("onInputBuffer interrupt:" + mPlayState.get().interruptedFlag());
                }else{
                    procAudioInputBufferPlay(mDecoder.get(), index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (MediaCodec.CodecException ex) {
            tryRecover(ex);
        } catch (Exception e) {
            // ignored
        }
        return true;
    }

    public void procAudioInputBufferPlay(MediaCodec codec, int index) {
        procAudioInputBuffer(codec, index);
    }

    /**
     * Waits up to 10 ms for decoded output; format-change, buffers-changed and try-again results
     * are ignored, so sample rate and channel count stay as read from the track format in setup.
     */
    public void procOutputBuffer() {
        try {
            if (mDecoder.get() != null) {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                int index = mDecoder.get().dequeueOutputBuffer(info, 10000);

                switch (index) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER: {
                        break;
                    }
                    default:
                        if (index >= 0) {
                            try {
                                if (mDecoder.get() != null) {
                                    procAudioOutputBufferPlay(mDecoder.get(), index, info);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isEnabled() {
        return mCodecState.get().isStarted();
    }

    /**
     * Copies time, flags, offset and size into a new BufferInfo with a 1:1 channel ratio.
     */
    protected MediaCodec.BufferInfo cloneBufferInfo(MediaCodec.BufferInfo other) {
        return cloneBufferInfo(other, 1, 1);
    }

    /**
     * When the channel counts differ, offset and size are multiplied by the integer ratio
     * writeChannel / readChannel; going from 1 to 2 channels turns a size of 4,096 into 8,192.
     */
    protected MediaCodec.BufferInfo cloneBufferInfo(MediaCodec.BufferInfo other, int readChannel, int writeChannel) {
        MediaCodec.BufferInfo newInfo = new MediaCodec.BufferInfo();
        newInfo.presentationTimeUs = other.presentationTimeUs;
        newInfo.flags = other.flags;
        if (readChannel == writeChannel) {
            newInfo.offset = other.offset;
            newInfo.size = other.size;
        } else {
            newInfo.offset = other.offset * (writeChannel / readChannel);
            newInfo.size = other.size * (writeChannel / readChannel);
        }
        return newInfo;
    }

    ////////////////////get/set
    public String getPath() {
        return mPath;
    }

    /**
     * Returns the instance this decoder changes, not a copy.
     */
    public AssetInfo getAssetInfo() {
        return mTimeInfo;
    }

    /**
     * Replaces the asset info used by every later seek and loop decision.
     */
    public void setAssetInfo(AssetInfo assetInfo) {
        mTimeInfo = assetInfo;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChannelCount() {
        return mChannelCount;
    }

    /**
     * Cannot be undone. Audio-only tracks loop in processMusicBuffer, skip the codec flush in
     * doSeek, always seek directly, and jump pass ranges with frame dropping.
     */
    public void setAudioOnly() {
        mIsAudioOnly = true;
    }

    public int getFps() {
        return mFps;
    }

    public void setNeedAdjustFrame(boolean needAdjustFrame) {
        mNeedAdjustFrame = needAdjustFrame;
    }

    public boolean isPause() {
        return mPlayState.get().isPause();
    }

    public boolean isModeEncode() {
        return mModeEncode;
    }

    public long getLastAudioTime() {
        return mLastAudioTime;
    }

    public long getPassrangeGap() {
        return mPassrangeGap;
    }

    public MediaFormat getMediaFormat() {
        return mMediaFormat;
    }

    public void setCallback(DecoderCallback callback) {
        mCallback = callback;
    }

    /**
     * The live deque, null after releaseProc.
     */
    public ConcurrentLinkedDeque<AudioBuffer> getAudioBuffers() {
        return mAudioBuffers;
    }

    public int findTailIndex(long timestamp) {
        return 0;
    }

    public AudioBuffer getTailBuffer() {
        return null;
    }

    /**
     * Callback shape for reporting a loop seek: the position looped from, the loop start and a
     * name; the field of this type is only cleared in this class.
     */
    public static interface JBLoopEvent {
        public void onLoopSeeked(long loopBackPos, long loopStartPos, String name);
    }

}
