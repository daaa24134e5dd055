/*
 * Decodes one video track into a GLSurface by feeding samples from an extractor into a pooled
 * MediaCodec and releasing output buffers to the surface. setup reads the time info and GL
 * context, builds the surface at the media format's size and derives frame durations from its
 * frame rate. configEnable then takes a codec from GlobalCodec's pool (or resets the one held),
 * configures it onto that surface and starts it; configDisable flushes, resets and hands it back.
 * Playback calls processPlayOutput with advancing times, and seeks go through processSeekOutput's
 * input/output state loop or through processSeekDirect. Both paths share mLastFrameTimeUs and
 * mFrameInfo, and clearFrameInfo releases whatever output buffer mFrameInfo still holds.
 */
package com.privodex.av.engine.legacy.decoder;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.privodex.GlobalCodec;
import com.privodex.ag.geometry.AGSize;
import com.privodex.av.AVCodecInfo;
import com.privodex.av.AVUtil;
import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLSurface;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Builds on AVBasicDecoder, whose refCodec, refExtractor, refRunState, refCodecState, refSeekState
 * and refEnabled holders are read and replaced throughout this class, so every access goes through
 * get() and many steps recheck for null.
 */
@SuppressWarnings("unused")
public class AVVideoDecoder extends AVBasicDecoder {

    // MARK: - Interfaces

    public interface SeekCallback {
        /**
         * In the code here the callback is invoked only from the early return in
         * processSeekOutput, with status 1 and isUseCached false, when the target equals the last
         * forced seek position.
         */
        void onSeekFinished(int status, boolean isUseCached);
    }

    /**
     * Separate states for the input half and the output half of the seek loop; the loop keeps
     * running while either half is still valid.
     */
    public enum LoopStatus {

        BEGAN, PROCESSING, CANCEL, END, EOF, ERROR;

        public boolean isValid() {
            // Only BEGAN and PROCESSING count as live, so CANCEL, END, EOF or ERROR each stop that
            // half of the seek loop.
            return (this == PROCESSING || this == BEGAN);
        }
    }

    // MARK: - Constant

    final static long INPUT_TIME_OUT_US = 10000;
    /**
     * Timeouts in microseconds for dequeueInputBuffer and dequeueOutputBuffer: 10000 us is 10 ms,
     * so one loop pass can block for about 20 ms in total.
     */
    final static long OUTPUT_TIME_OUT_US = 10000;

    /**
     * 33333 us is one frame at 30 fps; the gap and search values below are 3 and 4 times that.
     */
    final static int VIDEO_FRAME_TIME_US = 33333;
    final static int VIDEO_GAP_MIN_FRAME_TIME_US = 99999;
    final static int VIDEO_SEEK_SEARCH_RANGE = 133332;

    /**
     * Upper bound, in seconds since the seek began, for the early-cancel check that fires when a
     * pass got neither an input nor an output buffer.
     */
    final static double LOOP_STATUS_CANCEL_SECONDS = 0.1;
    /**
     * The seek loop ends once this many seconds have passed both since the last output buffer and
     * since the last input buffer.
     */
    final static double LOOP_STATUS_END_SECONDS = 0.2;
    final static int OUTPUT_FAILED_TRY_COUNT = 5;
    /**
     * Count of non-buffer results from dequeueOutputBuffer that the seek loop accepts before it
     * stops the output side.
     */
    final static int OUTPUT_FAILED_MAX_COUNT = 15;
    final static double LOOP_INPUT_REST_FRONT_SECONDS = 0.25;
    final static double LOOP_INPUT_REST_BACK_SECONDS = 0.5;

    final static double LOOP_INPUT_REST_NEXT_SECONDS = 0.1;
    final static int RESULT_BUFFER_LIST_COUNT = 3;

    final static int DEBUG_LOG_FPS = 25;

    public final static int TAG_VIDEO_DECODER = 20000;

    /**
     * Event tag raised through performEvent with the keys "format" and "codec_info" when the seek
     * loop sees INFO_OUTPUT_FORMAT_CHANGED.
     */
    public final static int TAG_OUTPUT_FORMAT_CHANGED = 20001;

    // MARK: - Variables

    AtomicBoolean mConfigureEnabling;
    /**
     * Each flag stays set for the whole of configEnable or configDisable, and a call that finds
     * its flag already set returns at once. configEnable then returns false, while configDisable
     * returns nothing.
     */
    AtomicBoolean mConfigureDisabling;

    /**
     * Pixel size read from the media format's width and height; the GLSurface is allocated at this
     * size.
     */
    AGSize mSize;

    GLContext mGLContext;
    /**
     * The surface is created and destroyed only inside GLContext calls, and the codec is
     * configured to render into its Surface.
     */
    GLSurface mGLSurface;

    /**
     * Seek bookkeeping: key frame time, last input time, the last output buffer held back, and
     * rendered/ended flags. clearFrameInfo resets it from both the play and disable paths.
     */
    AVVideoDecoderFrame.Info mFrameInfo;

    long mKeyFrameDuration;
    long mNextFrameDuration;
    /**
     * Set in setup from the frame rate. At 30 fps, mKeyFrameDuration = 1000000 / 30 = 33333 us and
     * mNextFrameDuration = 16666 us.
     */
    int mKeyFrameRate;

    MediaFormat mConfiguredFormat;
    /**
     * Both stay null until the seek loop first sees an output format change.
     */
    MediaCodecInfo mConfiguredCodecInfo;

    /**
     * Time last requested by play or seek. processPlayOutput skips decoding until the request is
     * at least one frame duration past it.
     */
    long mLastFrameTimeUs = -1;
    long mFrameStartTime = 0;

    @Override
    protected void initDetails() {
        // Creates the frame tracker and both configure flags cleared; configEnable and
        // configDisable return early while the flags are still null.
        mFrameInfo = new AVVideoDecoderFrame.Info();

        mConfigureEnabling = new AtomicBoolean(false);
        mConfigureDisabling = new AtomicBoolean(false);
    }

    @Override
    protected void destroy() {
        // Disabling first returns the codec to the pool and releases any held output buffer while
        // the extractor and surface still exist.
        if (isEnabled()) {
            configDisable();
        }

        destroyExtractor();

        if (mGLContext != null) {
            // The surface must be destroyed on the GL context, so runSync waits for it before the
            // context reference is dropped.
            mGLContext.runSync(this::destroySurface);

            mGLContext = null;
        }
    }

    // MARK: - Consturctor

    public AVVideoDecoder(Context context, int sessionId, Uri pathUri) {
        this(context, sessionId, pathUri, null);
    }

    public AVVideoDecoder(Context context, int sessionId, Uri pathUri, AssetFileDescriptor fileDescriptor) {
        super(context, sessionId, pathUri, fileDescriptor);
    }

    // MARK: - Override

    public boolean setup(Uri pathUri, GLContext glContext, boolean isVideoMute, AssetInfo timeInfo,
                         long lastBufferedTimeUs) {

        // Uses NO_ID as the session id when the caller gives none.
        return setup(pathUri, glContext, isVideoMute, timeInfo, lastBufferedTimeUs, NO_ID);
    }

    public boolean setup(Uri pathUri, GLContext glContext, boolean isVideoMute, AssetInfo timeInfo,
                            long lastBufferedTimeUs, int sessionId) {
        // Packs the arguments under the keys read by setup(OptionMap); isVideoMute is stored under
        // "loop".
        OptionMap option = new OptionMap();
        option.put("id", pathUri);
        option.put("gl_context", glContext);
        option.put("loop", isVideoMute);
        option.put("time_info", timeInfo);
        option.put("last_buffer_time", lastBufferedTimeUs);
        option.put("session_id", sessionId);

        return setup(option);
    }

    @Override
    public boolean setup(OptionMap options) {
        // A missing "time_info" is replaced by a fresh AssetInfo, so mTimeInfo is non-null after
        // this step.
        if (options.containsKey("time_info")) {
            mTimeInfo = (AssetInfo)options.get("time_info");
        }
        else {
            mTimeInfo = new AssetInfo();
        }

        // Without a GL context, setup fails before any surface or frame timing is set up, but
        // mTimeInfo has already been replaced.
        if (!options.containsKey("gl_context")) {
            return false;
        }

        mGLContext = (GLContext)options.get("gl_context");

        // mMediaFormat must carry KEY_WIDTH and KEY_HEIGHT; AVUtil.getSize turns them into the
        // surface size.
        mSize = AVUtil.getSize(mMediaFormat.getInteger(MediaFormat.KEY_WIDTH),
                mMediaFormat.getInteger(MediaFormat.KEY_HEIGHT));

        // Runs on the GL context and destroys any earlier surface first, so a repeated setup does
        // not leave the old surface alive.
        mGLContext.bindingSync(() -> {
            this.destroySurface();

            this.mGLSurface = new GLSurface(mGLContext, mSize.width, mSize.height);
        });

        mKeyFrameRate = mMediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        // Integer division: a frame rate of 24 gives 41666 us, and a frame rate of 0 throws
        // ArithmeticException here.
        mKeyFrameDuration = 1000000 / mKeyFrameRate;
        mNextFrameDuration = mKeyFrameDuration / 2;

        return true;
    }

    // MARK: - Getter

    public MediaFormat getConfiguredFormat() {
        // Null until processSeekOutput handles INFO_OUTPUT_FORMAT_CHANGED.
        return mConfiguredFormat;
    }

    public MediaCodecInfo getConfiguredCodecInfo() {
        return mConfiguredCodecInfo;
    }

    // MARK: - Decoder

    private boolean createDecoder() {
        // No MediaCodec is built here; the method only checks that some decoder supports mMimeType
        // and marks the codec state CODEC_CREATED. The codec instance comes from GlobalCodec in
        // configEnable.
        logUnique("CREATE DECODER");

        if (!AVCodecInfo.MediaCodecUtil.hasDecoderSupported(mMimeType)) {
            logUnique("CREATE DECODER ERROR");
            return false;
        }

        refCodecState.get().setStatus(AVBasicDecoderState.Codec.Status.CODEC_CREATED);

        return true;
    }

    private void destroyDecoder() {
        destroyDecoder(false);
    }

    /**
     * Unless forced, the state change is skipped when the shared codec is already released or a
     * disable is in progress. The extractor is destroyed in both cases.
     */
    private void destroyDecoder(boolean force) {
        logUnique("DESTROY DECODER");

        if (!force &&
                (refCodecState.get().isShareCodecReleased() ||
                        refRunState.get().isDisabling())) {
            logUnique("DESTROY DECODER ERROR");
        }
        else {
            // The disabling flag is held only around the status change, and isDisabling() reads
            // this flag to stop the play and seek loops.
            refRunState.get().setDisabling(true);

            refCodecState.get().setStatus(AVBasicDecoderState.Codec.Status.CODEC_RELEASED);

            refRunState.get().setDisabling(false);
        }

        destroyExtractor();
    }

    // MARK: - Config enable

    public boolean configEnable(boolean force) {
        // Returns false while the flags are not yet created or another enable is running.
        if (mConfigureEnabling == null || mConfigureEnabling.get()) {
            return false;
        }

        mConfigureEnabling.set(true);
        logUnique("CONFIG ENABLE START FORCE:" + force);

        // If the decoder is already enabled and the call is not forced, it reports success without
        // touching the codec.
        if (refEnabled.get() && !force) {
            mConfigureEnabling.set(false);
            return true;
        }
        refEnabled.set(true);
        logUnique("CONFIG ENABLE DO");

        // 1.에셋에 따른 Extractor 생성
        createExtractor();

        // 2.현재 타입을 지원하는 디코더가 있는지 확인
        createDecoder();

        // 3.코덱풀 에서 획득
        if (refCodec.get() == null) {
            // The first enable borrows a codec from the global pool under mUniqueId; later forced
            // enables reuse the held codec after reset(true).
            refCodec.set(GlobalCodec.poolCodec(mUniqueId));
        }
        else {
            refCodec.get().reset(true);
        }

        AtomicBoolean configureSuccess = new AtomicBoolean(false);

        // Retries configure after each CodecException with a reset in between; the loop also exits
        // if the codec reference becomes null. mGLSurface must exist, so setup has to run first.
        while (!configureSuccess.get()) {

            // Configure
            if (refCodec.get() != null) {

                try {
                    refCodec.get().configure(mMediaFormat, mGLSurface.getSurface(), null, 0);

                    configureSuccess.set(true);
                } catch (MediaCodec.CodecException e) {

                    if (refCodec.get() != null) {
                        refCodec.get().reset(true);
                    }

                    e.printStackTrace();
                }
            }
            else {
                configureSuccess.set(true);
                logUnique("CODEC CONFIG OR RESET ERROR!!");
            }
        }

        // Start (after configure)
        if (refCodec.get() != null) {
            // start comes after a successful configure, and the following flush leaves the running
            // codec with empty queues before the first input.
            refCodec.get().start();

            try {
                refCodec.get().flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            logUnique("CODEC CONFIG START ERROR!!");
        }

        mConfigureEnabling.set(false);
        // Past the guards the method returns true even when no codec was obtained; that case is
        // only logged.
        return true;
    }

    public void configDisable() {
        // Re-entry while a disable is running returns at once, and so does a call on a decoder
        // that is not enabled.
        if (mConfigureDisabling == null ||
                mConfigureDisabling.get()) {
            return;
        }

        mConfigureDisabling.set(true);
        logUnique("DISABLE START");

        if (!refEnabled.get()) {
            mConfigureDisabling.set(false);
            return;
        }
        refEnabled.set(false);
        logUnique("DISABLE DO");

        // The held output buffer is released before the codec is reset and pooled, because the
        // buffer index belongs to this codec's current session.
        clearFrameInfo();

        destroyDecoder();

        AtomicBoolean configureSuccess = new AtomicBoolean(true);

        // Reset
        if (refCodec.get() != null) {
            // Flush, then reset, puts the codec back to an unconfigured state before it is handed
            // to the pool; failures are only logged.
            try {
                refCodec.get().flush();
            } catch (MediaCodec.CodecException e1) {
                e1.printStackTrace();
            }

            try {
                refCodec.get().reset(true);
                configureSuccess.set(false);
            } catch (MediaCodec.CodecException e) {
                e.printStackTrace();
            }
        }
        else {
            configureSuccess.set(false);
            logUnique("DISABLE ERROR!!");
        }

        if (refCodec.get() != null) {
            // Returns the codec to the pool under mUniqueId, and clearing refCodec makes later
            // play and seek calls return -1.
            GlobalCodec.pushCodec(refCodec.get(), mUniqueId);
        }

        refCodec.set(null);

        mConfigureDisabling.set(false);
    }

    // MARK: - Checker

    public boolean isEnabled() {
        // Reports false when the enabled holder is null.
        return refEnabled != null ? refEnabled.get() : false;
    }

    // MARK: - Gl Surface

    public GLSurface getGLSurface() {
        return mGLSurface;
    }

    public boolean hasGLSurface() {
        return mGLSurface != null;
    }

    public boolean isValidGLSurface() {
        // Precondition: a surface must exist, since this dereferences mGLSurface directly; check
        // hasGLSurface first.
        return mGLSurface.isValid();
    }

    public int updateGLSurfaceTexture() {
        // Returns -1 when there is no surface; otherwise it returns the surface's updateTexture
        // result.
        return hasGLSurface() ? mGLSurface.updateTexture() : -1;
    }

    /**
     * Must run on the GL context; the callers in this class wrap it in runSync or bindingSync.
     */
    private void destroySurface() {
        if (mGLSurface != null) {
            mGLSurface.destroy();
            mGLSurface = null;
        }
    }

    // MARK: - Process

    public long processPlayOutput(long timeUs, long bufferedTimeUs) {
        // Plays forward: it feeds one sample per pass and drops decoded frames that are too old.
        // The first frame whose presentation time plus one frame duration reaches timeUs is
        // rendered and its time returned. With a 33333 us duration and timeUs 500000, a frame at
        // 466667 is rendered because 466667 + 33333 >= 500000, and one at 433333 is dropped.
        // Returns -1 when there is no extractor or codec, or when the loop ends without an output.
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        AtomicReference<Boolean> inputDone = new AtomicReference<>(false);

        long resultTimeUs = -1;

        if (refExtractor == null ||
                refExtractor.get() == null ||
                refCodec == null ||
                refCodec.get() == null) {

            return resultTimeUs;
        }

        // Pacing: with a last time of 100000 and a 33333 us duration, any request below 133333
        // returns 100000 without decoding.
        if (mLastFrameTimeUs + mKeyFrameDuration > timeUs) {
            resultTimeUs = mLastFrameTimeUs;
            return resultTimeUs;
        }

        boolean isEOS = false;
        // The loop has no time limit; it runs until a frame is chosen, end of stream is reached,
        // or the decoder is disabled.
        while (!done.get() && !isDisabling() && isEnabled()) {

            // 1. INPUT
            int index = -1;
            // Input stops once readInputBuffer has queued the end-of-stream flag, but output keeps
            // draining.
            if (!inputDone.get()) {
                try {
                    index = refCodec.get().dequeueInputBuffer(INPUT_TIME_OUT_US);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (index >= 0) {
                    readInputBuffer(index, timeUs, inputDone);
                }
            }

            // 2. OUTPUT
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            index = -1;
            try {
                index = refCodec.get().dequeueOutputBuffer(info, OUTPUT_TIME_OUT_US);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (refCodec.get() != null) {
                    MediaFormat format = refCodec.get().getOutputFormat();

                    Log.t("Decoder outputForamt changed: " + format);
                }
            }
            else if (index >= 0) {
                // The flags are compared with ==, so end of stream is detected only when it is the
                // only flag set.
                if (info.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                    done.set(true); // 종료.

                    isEOS = true;

                    logUnique("GET EOS FRAME, TIME US: " + timeUs);
                }
                if (info.presentationTimeUs + mKeyFrameDuration >= timeUs) {
                    // Only non-empty, non-EOS buffers are released with render=true, which pushes
                    // them to the GLSurface; others are just returned to the codec.
                    if (info.size > 0 && !isEOS) {
                        refCodec.get().releaseOutputBuffer(index, true);
                    }
                    else {
                        refCodec.get().releaseOutputBuffer(index, false);
                    }

                    resultTimeUs = info.presentationTimeUs;
                    done.set(true); // 완료.
                }
                else {
                    refCodec.get().releaseOutputBuffer(index, false);
                }
            }
        }

        // Drops any output buffer the seek path kept. The stored time becomes the requested time,
        // not the presentation time returned.
        clearFrameInfo();
        mLastFrameTimeUs = timeUs;

        if (isEOS) {
            // After end of stream the codec accepts no input until flushed, so playback can
            // continue after a later seek.
            refCodec.get().flush();
        }

        return resultTimeUs;
    }

    /**
     * Reads the sample at the extractor's position and advances. If advance() fails, the sample
     * just read is the last one, so it is queued with the end-of-stream flag in the same buffer
     * and inputDone is set.
     */
    public void readInputBuffer(int index, long timeUs, AtomicReference<Boolean> inputDone) {
        ByteBuffer inputBuffer = refCodec.get().getInputBuffer(index);

        if (inputBuffer != null) {
            long sampleTimeUs = refExtractor.get().getSampleTimeUs();

            int sampleSize = refExtractor.get().readSampleData(inputBuffer, inputBuffer.position());
            boolean isAdvanced = refExtractor.get().advance();

            if (isAdvanced && sampleSize > 0 && sampleTimeUs >= 0) {
                logUnique("PROCESS PLAY OUT, SAMPLE TIME US: " + sampleTimeUs);

                refCodec.get().queueInputBuffer(index, 0, sampleSize, sampleTimeUs, 0);
            }
            else {

                // Negative values from the extractor are clamped to size 0, and a missing sample
                // time is replaced by the requested time, so queueInputBuffer still gets valid
                // arguments.
                if (sampleSize < 0) {
                    sampleSize = 0;
                }

                if (sampleTimeUs < 0) {
                    sampleTimeUs = timeUs ;
                }

                int flag = 0;
                if (!isAdvanced) {
                    inputDone.set(true);
                    flag = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                }

                logUnique("PROCESS PLAY OUT, SAMPLE TIME US: "
                        + sampleTimeUs
                        + " MEDIA DUARTION: "
                        + getMediaDurationUs()
                        + " FALG: "
                        + flag
                        + "IS SELECTED TRACK: "
                        + refExtractor.get().isSelectedTrack());

                refCodec.get().queueInputBuffer(index, 0, sampleSize, sampleTimeUs, flag);
            }
        }
    }

    public long processSeekOutput(long timeUs) {
        // Plain seek with no callback and no force.
        return processSeekOutput(timeUs, null, false);
    }

    /**
     * Seeks by moving the extractor and then running paired input and output stages. The loop
     * looks for the two fed sample times that bracket timeUs, and the first decoded frame whose
     * time falls inside that range is rendered. Every path that reaches the loop returns timeUs,
     * and the early exits return -1 or the stored time.
     */
    public long processSeekOutput(long timeUs, SeekCallback onSeekFinished, boolean isForceSeek) {

        long resultTimeUs = -1;

        // These are reset before any check, so even a rejected seek leaves mLastFrameTimeUs at
        // timeUs.
        mFrameStartTime = 0;
        mLastFrameTimeUs = timeUs;

        // Repeating the last forced seek position without force is reported through the callback
        // and returns -1.
        if (refSeekState.get().beforeForceSeekPos == timeUs && !isForceSeek) {

            if (onSeekFinished != null) {
                onSeekFinished.onSeekFinished(1, false);
            }
            return resultTimeUs;
        }

        if (refExtractor.get() == null) {
            return resultTimeUs;
        }

        if (refCodec.get() == null) {
            return resultTimeUs;
        }

        if (refRunState.get() != null &&
                refRunState.get().isSeekRunning()) {
            return resultTimeUs;
        }

        if (isDisabling() || !isEnabled()) {
            return resultTimeUs;
        }

        if (timeUs < 0) {
            return resultTimeUs;
        }

        // The same target as the last input returns mLastFrameTimeUs, which equals timeUs after
        // the reset above.
        if (!isForceSeek && timeUs == mFrameInfo.getLastInputTimeUs()) {
            logUnique("PASS TIME:" + mFrameInfo.getLastInputTimeUs());
            return mLastFrameTimeUs;
        }

        // Taken before begin(timeUs) resets the tracker; isFrameEnded starts as the negation of
        // isEnded().
        long sameFrameTimeUs = mFrameInfo.getKeyFrameTimeUs();
        long lastTimeUs = mFrameInfo.getLastItemTimeUs();
        boolean isFrameEnded = !mFrameInfo.isEnded();

        mFrameInfo.begin(timeUs);

        // While this flag is set, other seek calls return early; the flag is cleared after the
        // loop on every path through it.
        if (refRunState != null && refRunState.get() != null) {
            refRunState.get().setSeekRunning(true);
        }

        // When passCheck accepts the target, the extractor is not moved. Otherwise the key frame
        // time the extractor lands on is compared with the previous one to decide whether cached
        // output is still usable.
        if (AVVideoDecoderAddUtil.passCheck(this, timeUs, true)) {
            isFrameEnded = true;
        }
        else {
            if (refExtractor.get() != null) {
                refExtractor.get().seekTo(timeUs, -1, 0);
            }

            long nextTimeUs = sameFrameTimeUs;
            if (refExtractor.get() != null) {
                nextTimeUs = refExtractor.get().getSampleTimeUs();
            }

            // A forced seek, a different landing key frame, or a target at or before the last
            // output time invalidates the cached frame. The new key frame time is then stored and
            // the tracker cleared.
            if (isForceSeek || nextTimeUs != sameFrameTimeUs || timeUs <= lastTimeUs) {
                mFrameInfo.setKeyFrameTimeUs(nextTimeUs);

                if (refCodec.get() != null) {
                    mFrameInfo.clear(refCodec.get().getCodec());
                }
                isFrameEnded = false;
            }
        }

        // Flushing drops queued input and output, so decoding restarts from the extractor's new
        // position.
        if (!isFrameEnded || mFrameInfo.isEnded()) {
            if (refCodec.get() != null) {
                mFrameInfo.clear(refCodec.get());
                refCodec.get().flush();
            }
        }

        LoopStatus inputStatus = LoopStatus.BEGAN;
        LoopStatus outputStatus = LoopStatus.BEGAN;

        List<Time> inputSampleTimes = new ArrayList<>();
        // Every sample time fed so far, kept sorted. Decode order can differ from presentation
        // order, so the bracket search needs sorted times.
        List<Time> outputRangeTimes = new ArrayList<>();

        Time beganTime = Time.now();
        // lastInfoTime marks the last input buffer obtained and afterGetOutputInfoTime the last
        // output buffer; together they drive the 0.2 s idle end.
        Time lastInfoTime = Time.now();
        Time afterGetOutputInfoTime = Time.now();

        boolean isTimeFind = false;

        // The bracket starts as -1 to Long.MAX_VALUE; -2/-2 marks a seek to 0, where any frame is
        // accepted.
        long rangeStartFrameTimeUs = -1;
        long rangeEndFrameTimeUs = Long.MAX_VALUE;

        long eofSampleTimeUs = -1;

        // errorCount adds up over the whole seek and is never reset; loopCnt counts passes that
        // reached the output stage.
        int errorCount = 0;
        int loopCnt = 0;

        while (inputStatus.isValid() || outputStatus.isValid()) {
            logUnique("VIDEO SEEK NOW, INPUT STATUS: "
                    + inputStatus
                    + " OUTPUT STATUS: "
                    + outputStatus);

            Time nowTime = Time.now();

            // A disable during the seek breaks out at once; the seek-running flag is still cleared
            // below.
            if (isDisabling() || !isEnabled()) {
                break;
            }

            int index = -1;

            if (inputStatus.isValid() &&
                    refCodec.get() != null &&
                    refCodec.get().isAvailable()) {

                try {
                    index = (refCodec.get() != null) ? refCodec.get().dequeueInputBuffer(INPUT_TIME_OUT_US) : -1;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (index >= 0) {
                    lastInfoTime = Time.now();
                    inputStatus = LoopStatus.PROCESSING;

                    ByteBuffer inputBuffer = null;
                    if (refCodec.get() != null) {
                        inputBuffer = refCodec.get().getInputBuffer(index);
                    }

                    long sampleTimeUs = 0;
                    if (refExtractor.get() != null) {
                        sampleTimeUs = refExtractor.get().getSampleTimeUs();
                    }

                    if (inputBuffer != null && refExtractor.get() != null) {
                        int sampleSize = refExtractor.get().readSampleData(inputBuffer, inputBuffer.position());
                        boolean isAdvanced = refExtractor.get().advance();

                        // A following time of -1 is treated as no further sample and fixes the
                        // bracket to the largest time fed.
                        long nextTimeUs = refExtractor.get().getSampleTimeUs();

                        Time logTime = Time.valueMicroOf(sampleTimeUs);
                        inputSampleTimes.add(logTime);
                        outputRangeTimes.add(logTime);

                        outputRangeTimes.sort(new Comparator<Time>() {
                            @Override
                            public int compare(Time comparedTime, Time t1) {
                                return comparedTime.compareTo(t1);
                            }
                        });

                        if (timeUs == 0) {
                            isTimeFind = true;

                            rangeStartFrameTimeUs = -2;
                            rangeEndFrameTimeUs = -2;
                        }
                        else if (nextTimeUs == -1) {
                            if (!isTimeFind) {
                                Time lastTime = outputRangeTimes.get(outputRangeTimes.size()-1);
                                rangeStartFrameTimeUs = lastTime.value;
                                rangeEndFrameTimeUs = lastTime.value;

                                eofSampleTimeUs = lastTime.value;

                                isTimeFind = true;
                            }
                        }
                        else {
                            // Runs only when the next sample is later than this one. Example: with
                            // sorted times 0, 33333 and 66666 and a target of 50000, 66666 is the
                            // first time at or past the target, so the range is [33333, 66666]. An
                            // exact match gives [t, t], and a first entry past the target gives
                            // [timeUs - 1, t].
                            if (!isTimeFind && sampleTimeUs < nextTimeUs) {
                                for (int i = 0 ; i < outputRangeTimes.size() ; i++) {
                                    Time factTime = outputRangeTimes.get(i);

                                    if (nextTimeUs == -1) {
                                        if (i > 0) {
                                            rangeStartFrameTimeUs = outputRangeTimes.get(i - 1).value;
                                        }

                                        rangeEndFrameTimeUs = factTime.value;
                                    }

                                    if (factTime.value >= timeUs) {
                                        if (factTime.value == timeUs) {
                                            rangeStartFrameTimeUs = timeUs;
                                            rangeEndFrameTimeUs = timeUs;
                                        }
                                        else {
                                            if (i > 0) {
                                                rangeStartFrameTimeUs = outputRangeTimes.get(i - 1).value;
                                            }
                                            else {
                                                rangeStartFrameTimeUs = timeUs - 1;
                                            }

                                            rangeEndFrameTimeUs = factTime.value;
                                        }

                                        isTimeFind = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if (isAdvanced && nextTimeUs != -1 && sampleSize > 0) {
                            if (refCodec.get() != null) {
                                refCodec.get().queueInputBuffer(index,
                                        0,
                                        sampleSize,
                                        sampleTimeUs,
                                        0);
                            }
                        } else {
                            if (sampleSize < 0) {
                                sampleSize = 0;
                            }

                            int flags = 0;

                            // End of input: the last sample's time is remembered so the output
                            // carrying it is rendered even outside the bracket.
                            if (!isAdvanced) {
                                inputStatus = LoopStatus.EOF;

                                eofSampleTimeUs = sampleTimeUs;

                                flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                            }

                            if (refCodec.get() != null) {
                                refCodec.get().queueInputBuffer(index,
                                        0,
                                        sampleSize,
                                        sampleTimeUs,
                                        flags);
                            }

                            // Compares the final sample time with the asset's file duration.
                            boolean isStartTime = sampleTimeUs == mTimeInfo.fileDuration.getValue();

                            // On the very first pass, reaching the end when the sample time
                            // differs from the file duration means the seek landed past the data.
                            // The codec is flushed and the extractor re-seeked, and input
                            // continues.
                            if (loopCnt == 0 && !isAdvanced && !isStartTime) {
                                if (refCodec.get() != null) {
                                    refCodec.get().flush(); // 시작하자마자 마지막입력이 이미 들어온경우.
                                }

                                if (refExtractor.get() != null) {
                                    refExtractor.get().seekTo(timeUs, -1, 0);
                                }

                                inputStatus = LoopStatus.PROCESSING;
                                logUnique("ERROR: FIRST TIME EOF SEEK!!, RETRY TO SEEK!");
                            }
                        }

                        // Output polling becomes active only after the first sample has been
                        // queued.
                        outputStatus = LoopStatus.PROCESSING;
                    }
                    else {
                        if (refCodec.get() != null) {
                            // With no buffer or extractor, an empty buffer is still queued so the
                            // dequeued index goes back to the codec.
                            refCodec.get().queueInputBuffer(index, 0, 0, sampleTimeUs, 0);
                        }
                    }
                }
            }
            else if (refCodec.get() == null ||
                    (refCodec.get() != null && !refCodec.get().isAvailable()) ||
                    isDisabling()) {
                inputStatus = LoopStatus.CANCEL;
                outputStatus = LoopStatus.CANCEL;
                continue;
            }

            // In effect this requires a codec that is present, available and not disabling.
            if (refCodec.get() != null &&
                    (refCodec.get() == null ||
                    (refCodec.get().isAvailable() && !isDisabling()))) {

                int outIndex = -1;

                if (outputStatus.isValid()) {

                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    // Preset to -1 so that a failed dequeue cannot count as renderable, because
                    // canRender requires a real time.
                    info.presentationTimeUs = -1;

                    try {
                        outIndex = (refCodec.get() != null) ? refCodec.get().dequeueOutputBuffer(info, OUTPUT_TIME_OUT_US) : -1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        if (refCodec.get() != null) {
                            try {
                                mConfiguredFormat = refCodec.get().getOutputFormat();
                                mConfiguredCodecInfo = refCodec.get().getCodecInfo();

                                if (mFrameInfo != null) {
                                    // The tracker is told to render with the codec on a format
                                    // change; exceptions from this step are only logged.
                                    mFrameInfo.render(refCodec.get());
                                }

                                performEvent(TAG_OUTPUT_FORMAT_CHANGED,
                                        OptionMap.getMap(
                                                "format", mConfiguredFormat,
                                                "codec_info", mConfiguredCodecInfo));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else if (outIndex >= 0) {
                        afterGetOutputInfoTime = Time.now();

                        // Once a frame has been rendered, the next output is stored as the last
                        // item and the output stage ends.
                        if (mFrameInfo.isRendered()) {
                            mFrameInfo.setLastItem(outIndex, info, refCodec.get());
                            outputStatus = LoopStatus.END;
                        }
                        else {

                            // Frames arrive in presentation order, so with the range [33333,
                            // 66666] the frame at 33333 is the first inside it and is shown. The
                            // result is the frame at or just before the target.
                            boolean canRender = isTimeFind && info.presentationTimeUs != -1;
                            boolean startIsZero = rangeEndFrameTimeUs == (long)-2 && rangeStartFrameTimeUs == (long)-2;

                            boolean isCurrentInTime = (info.presentationTimeUs >= rangeStartFrameTimeUs &&
                                    info.presentationTimeUs <= rangeEndFrameTimeUs);

                            if (!(startIsZero || isCurrentInTime)) {
                                canRender = false;
                            }

                            // End-of-stream and last-sample frames render regardless of the
                            // bracket, so seeking past the end still shows the final frame.
                            boolean isEOS = info.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                            boolean isEOSTime = info.presentationTimeUs == eofSampleTimeUs;

                            // 렌더링여부
                            if (canRender || isEOS || isEOSTime) {

                                ByteBuffer outBuf = refCodec.get().getOutputBuffer(outIndex);
                                if (outBuf != null) {
                                    ((Buffer) outBuf).rewind();
                                }

                                // Without a ByteBuffer, info.size decides emptiness; an empty
                                // buffer is released unrendered and the tracker only renders.
                                if (outBuf != null ? outBuf.remaining() <= 0 : info.size <= 0) {

                                    try {
                                        refCodec.get().releaseOutputBuffer(outIndex, false);
                                    } catch (MediaCodec.CodecException e) {
                                        e.printStackTrace();
                                    }

                                    mFrameInfo.render(refCodec.get());
                                }
                                else {

                                    mFrameInfo.setLastItemAndRender(outIndex, info, refCodec.get());
                                }

                                // A successful render fixes the result to that frame's time and
                                // ends both stages.
                                if (mFrameInfo.isRendered()) {
                                    resultTimeUs = mFrameInfo.getLastItemTimeUs();

                                    inputStatus = LoopStatus.END;
                                    outputStatus = LoopStatus.END;

                                    logUnique("LOOP TRY : AFTER FRONT!");
                                }

                                mFrameInfo.end();

                                // Flushing after end of stream lets the codec accept input for the
                                // next play or seek.
                                if (isEOS && refCodec.get() != null) {
                                    refCodec.get().flush();
                                }
                            }
                            else {

                                // 캐시처리 다음 미디어코덱에 넘김.
                                mFrameInfo.setLastItem(outIndex, info, refCodec.get());
                            }
                        }
                    }
                    else {
                        // Every negative result except a format change counts, including plain
                        // try-again timeouts. After 15 of them, the output stage ends if input had
                        // ended; otherwise both stages are cancelled.
                        errorCount++;

                        if (errorCount >= OUTPUT_FAILED_MAX_COUNT) {

                            if (inputStatus == LoopStatus.END) {
                                outputStatus = LoopStatus.END;
                            }
                            else {
                                inputStatus = LoopStatus.CANCEL;
                                outputStatus = LoopStatus.CANCEL;
                            }
                        }
                    }
                }

                // Cancels both stages when, still within 0.1 s of the start, a pass got neither an
                // input nor an output buffer.
                if (((inputStatus == LoopStatus.BEGAN) && (outputStatus == LoopStatus.BEGAN) &&
                        index == -1 && outIndex == -1) &&
                        Time.now().subtract(beganTime).getSeconds() <= LOOP_STATUS_CANCEL_SECONDS) {
                    inputStatus = LoopStatus.CANCEL;
                    outputStatus = LoopStatus.CANCEL;
                }

                // Idle end: 0.2 s with no new input and no new output ends both stages with timeUs
                // as the result; nowTime was taken at the top of the pass.
                if (nowTime.subtract(afterGetOutputInfoTime).getSeconds() >= LOOP_STATUS_END_SECONDS &&
                        nowTime.subtract(lastInfoTime).getSeconds() >= LOOP_STATUS_END_SECONDS) {
                    {
                        inputStatus = LoopStatus.END;
                        outputStatus = LoopStatus.END;

                        resultTimeUs = timeUs;
                    }
                }

                loopCnt++;
            }
            else {
                // A missing or unavailable codec, or a disable, cancels both stages.
                inputStatus = LoopStatus.CANCEL;
                outputStatus = LoopStatus.CANCEL;
            }
        }


        if (refRunState != null && refRunState.get() != null) {
            refRunState.get().setSeekRunning(false);
        }

        if (resultTimeUs != -1) {
            mLastFrameTimeUs = resultTimeUs;
        }

        // Whatever frame was rendered, the stored time and the return value are set to the
        // requested timeUs.
        mLastFrameTimeUs = timeUs;
        resultTimeUs = timeUs;

        return resultTimeUs;
    }

    /**
     * Moves the extractor to the sync sample closest to timeUs and flushes the codec without
     * decoding anything. It leaves mFrameInfo and mLastFrameTimeUs unchanged and returns the
     * requested time.
     */
    public long processSeekDirect(long timeUs) {
        if (refExtractor.get() != null)
            refExtractor.get().seekTo(timeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

        try {
            if (refCodec.get() != null)
                refCodec.get().flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeUs;
    }

    public long getLastFrameTimeUs() {
        return mLastFrameTimeUs;
    }

    // MARK: - Checker

    public boolean isConfigureEnabling() {
        return mConfigureEnabling != null ? mConfigureEnabling.get() : false;
    }

    public boolean isDisabling() {
        // Guards only a null holder; the state object inside it must exist.
        return refRunState != null ? refRunState.get().isDisabling() : false;
    }

    // MARK: - Buffer process

    public void clearFrameInfo() {
        // Acts only when an output buffer is held, releasing it back through the current codec.
        if (mFrameInfo != null && mFrameInfo.getLastItem() != null) {
            mFrameInfo.clear(refCodec.get());
        }
    }
}
