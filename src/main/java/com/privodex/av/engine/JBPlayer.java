/*
 * Plays a multi-track video composition by running GL rendering, audio mixing and seeking on three
 * worker threads plus a main-thread Choreographer callback. A command thread drains two
 * single-slot references, so only the latest pending play-slot and seek-slot command runs. The
 * video thread calls threadRunSeek or threadRunRender, which collect track buffers through
 * checkOnTime and push them through sendCache to GLTrackProcess and the GLLayout. The audio thread
 * calls procAudio whenever mPause is false. One shared StateValues holds every clock and mode.
 * startVideoAudio must follow construction, since it creates the semaphores both passes acquire.
 */
package com.privodex.av.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.Choreographer;

import com.privodex.GlobalCodec;
import com.privodex.GlobalFeature;
import com.privodex.GlobalThread;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.aimg.engine.BitmapRunnable;
import com.privodex.av.AVFeature;
import com.privodex.av.AVUtil;
import com.privodex.av.asset.Asset;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.av.engine.legacy.data.AudioBuffer;
import com.privodex.av.engine.legacy.decoder.JBVideoDecoder;
import com.privodex.av.engine.legacy.model.AVItem;
import com.privodex.av.engine.legacy.model.AudioItem;
import com.privodex.av.engine.legacy.process.JBAudioMixer;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.ClipInformation;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.MultiTrackCompositor;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.av.multitrack.addon.music.MusicParsableKey;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.av.multitrack.gl.GLTrackBuffer;
import com.privodex.av.multitrack.gl.GLTrackCache;
import com.privodex.av.multitrack.gl.GLTrackProcess;
import com.privodex.av.multitrack.gl.GLTrackProcessAddChanging;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.av.multitrack.transition.AssetTransition;
import com.privodex.av.multitrack.transition.ComplexTransition;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLLayout;
import com.privodex.gl.GLSurface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferRunnable;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Owns the GL track process, the track buffer caches, one AVItem per clip, the music AudioItems
 * and the AudioTrack. Public entry points either post a command for the command thread or change
 * StateValues. Methods ending in Direct do the work on whichever thread calls them, which is why
 * command runnables invoke them.
 */
public class JBPlayer {

    private static final String TAG = "JBPlayer";

    /**
     * Modes for checkOnTime. All four modes load transition bitmaps. CHECK_ON_SEEK also seeks
     * every active item and stamps processElapsed. CHECK_ON_SEEKCONFIRM skips the pass that
     * enables and repositions neighbouring decoders. Only CHECK_ON_PLAY resumes paused music
     * items.
     */
    public static final int CHECK_ON_PLAY = 0;
    public static final int CHECK_ON_SEEK = 1;
    public static final int CHECK_ON_REFRESH = 2;
    public static final int CHECK_ON_SEEKCONFIRM = 3;

    private static final int APPLICATION_AUDIO_PERIOD_MS = 200;
    private static final int TEST_MAX_SPEED = 1;

    Context mContext;
    GLLayout mGLLayout;
    GLContext mGLContext;
    GLSurface mGLSurface;
    GLTrackProcess mProcess;
    /**
     * Tag-to-buffer map that each render, seek or single-frame pass clears and refills through
     * checkOnTime. A LinkedHashMap keeps insertion order, the first buffer inserted decides
     * frameGap, and a repeated tag overwrites the earlier buffer.
     */
    private Map<String, GLTrackBuffer> mTrackBufferMap;
    /**
     * Cache handed to sendCache on every pass. mSendingCache is the clone taken when sendCache
     * receives a cache other than itself, and it stays null until the first send, so refreshFrame,
     * refreshAddon and the bitmap getters have nothing to work with before a frame is produced.
     */
    GLTrackCache mProcessingCache;
    GLTrackCache mSendingCache;
    /**
     * Clip list taken from the current MultiTrack by changeMultiTrack; refreshPassRange replaces
     * entries in it by clip identifier.
     */
    protected List<Clip> mClips = new ArrayList<>();
    /**
     * Null until the first changeMultiTrack command runs; the video thread polls every 10 ms until
     * it is set, and sendCache dereferences it.
     */
    MultiTrack mTrack = null;

    /**
     * One item per clip, kept in AVItem.compareTo order by sortItems. Neighbour handling
     * everywhere uses list index distance, so items one index apart are treated as adjacent in
     * time.
     */
    protected ArrayList<AVItem> mVideoItems;
    ArrayList<AudioItem> mAudioItemList;
    AudioTrack mAudioTrack;
    /**
     * Shared mode and clock record read by every thread. The reference is set only in init, so
     * every get() returns the same StateValues instance.
     */
    AtomicReference<StateValues> mStateValues;
    Thread mAudioThread;
    Thread mVideoThread;
    Thread mCommandThread;
    /**
     * Single-slot mailboxes polled by the command thread. Setting one replaces any command not yet
     * taken, and the replaced command never runs.
     */
    AtomicReference<Runnable> mCommandPlayRef;
    AtomicReference<Runnable> mCommandSeekRef;

    /**
     * Single-permit gates held from the start of a render or seek pass until its GL work
     * completes, so a pass attempted on the next tick is skipped rather than queued. Both are null
     * until startVideoAudio.
     */
    Semaphore mPlaySemaphore;
    Semaphore mSeekSemaphore;

    float mMasterVolume = 1;
    float mMusicMuteVolume = 1;

    /**
     * The video thread waits on mVideoSync for one frame interval between ticks, the audio thread
     * holds mAudioSync while it sleeps, and mTimeSync serialises writes of lastElapsed and the
     * realigned clocks.
     */
    final Object mVideoSync = new Object();
    final Object mAudioSync = new Object();
    final Object mTimeSync = new Object();

    boolean mFrameCallbackAttached;
    /**
     * Generation counter bumped by each render and seek pass and by seekConfirmDirect and
     * resetPlayValues. A pass compares its captured value with the current one and drops its
     * result once a newer pass or a seek has started.
     */
    long mRenderingTotalIndex = 0;
    Choreographer.FrameCallback mFrameCallback = null;
    /**
     * mDestroyed ends every worker loop, mPause gates the audio thread's mixing loop, and
     * mOnlyOneFrame lets threadRunRender run while paused.
     */
    volatile boolean mDestroyed = false;
    volatile boolean mPause = true;
    volatile boolean mFinish = false;
    volatile boolean mOnlyOneFrame = true;

    /**
     * GL buffer holding the current transition bitmap, reused while bitmap dimensions stay the
     * same and replaced otherwise.
     */
    GLBuffer mTransitionGLBuffer;

    /**
     * While mTrimmerMode is set, checkOnTime handles only the item whose clip id equals
     * mTrimmerIdentifier, and sendCache applies no transition.
     */
    volatile boolean mTrimmerMode = false;
    volatile boolean hasFirstFrame = false;

    /**
     * Raised, with the count reset to zero, each time playAlone restarts the AudioTrack.
     */
    volatile boolean preventPopNoise = false;
    volatile int preventPopNoiseCount = 0;

    volatile long mTrimmerIdentifier = -1;

    JBAudioMixer mAudioMixer;

    AudioManager mAudioManager;
    Method mAudioMethod;
    volatile boolean mInterruptRefresh = false;

    /**
     * Set while seekConfirmDirect or a track change rebuilds decoders. While it is true the video
     * thread skips its passes, seekTo and seekBegin are refused, and GL jobs already queued return
     * their permit without rendering.
     */
    AtomicBoolean mInterrupt = new AtomicBoolean(false);
    /**
     * Records a play request made while a seek was in progress. The seekConfirmDirect completion
     * calls playAlone when it is set.
     */
    AtomicBoolean mPlayReserved = new AtomicBoolean(false);

    /**
     * Re-sends the last cached frame when a video item reports a new decoder output format; seek
     * changes are ignored.
     */
    AVItem.OnSyncListener mOnSyncListener = new AVItem.OnSyncListener() {
        @Override
        public void onVideoFormatChanged(AVItem item, MediaFormat format) {
            refreshFrame();
        }

        @Override
        public void onVideoSeekChanged(AVItem item, long seek) {

        }
    };

    /**
     * Builds the player; a null AudioTrack makes init create its own.
     */
    public JBPlayer(Context context, GLLayout glLayout, AudioTrack audioTrack) {
        init(context, glLayout, audioTrack);
    }

    /**
     * Initialises in dependency order. The AudioTrack must exist before JBAudioMixer is built
     * around it, the GL context and surface come from the layout, and the processing cache is
     * built over the map the passes fill. The command thread starts last so it sees initialised
     * fields. Worker threads and semaphores are not started here.
     */
    protected void init(Context context, GLLayout glLayout, AudioTrack audioTrack) {
        Log.aInit();

        mContext = context;

        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        mAudioItemList = new ArrayList<>();

        mAudioTrack = audioTrack;

        mStateValues = new AtomicReference<>(new StateValues());

        if (mAudioTrack == null) {
            makeAudioTrack();
        }

        mAudioMixer = new JBAudioMixer(mAudioTrack);

        // Looks up AudioManager.getOutputLatency by reflection and invokes it once for the music
        // stream. Any exception from the lookup or the call is printed and init continues.
        try {
            mAudioMethod = mAudioManager.getClass().getMethod("getOutputLatency", Integer.TYPE);
            ((Integer)mAudioMethod.invoke(mAudioManager, AudioManager.STREAM_MUSIC)).intValue();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        mVideoItems = new ArrayList<>();

        mGLLayout = glLayout;
        mGLContext = mGLLayout.getGLContext();
        mGLSurface = mGLLayout.getGLSurface();

        mTrackBufferMap = new LinkedHashMap<>();
        // Built over mTrackBufferMap; each pass also calls setDataMap with that same map before
        // sending.
        mProcessingCache = new GLTrackCache(mTrackBufferMap, 2);

        initCommandThread();
    }

    protected void initCommandThread() {
        mCommandPlayRef = new AtomicReference<>(null);
        mCommandSeekRef = new AtomicReference<>(null);

        // Each cycle takes the pending play command, then polls the seek slot twice, with a short
        // sleep after each step, so seek commands get two turns per play turn. getAndSet(null)
        // makes each command run at most once. Because commands run on this thread, a long
        // seekConfirmDirect delays every later command.
        mCommandThread = new Thread(() -> {
            while (!mDestroyed) {
                Runnable cmd = mCommandPlayRef.getAndSet(null);

                if (cmd != null) {
                    cmd.run();
                }

                GlobalThread.sleepCurrentThreadUnException(0.0011f);

                cmd = mCommandSeekRef.getAndSet(null);

                if (cmd != null) {
                    cmd.run();
                }

                GlobalThread.sleepCurrentThreadUnException(0.0011f);

                cmd = mCommandSeekRef.getAndSet(null);

                if (cmd != null) {
                    cmd.run();
                }

                GlobalThread.sleepCurrentThreadUnException(0.0011f);
            }
            Log.aDestroy("CommandThread");
        });
        mCommandThread.setName("CommandThread");
        mCommandThread.start();
    }

    /**
     * Tears down in this order: GL process, AudioTrack, mixer, the flags that end every worker
     * loop, items, then thread interrupts. Afterwards mProcess is null, so a later sendCache only
     * logs. mCommandThread is also null, so setPlayPause and changeMultiTrack return early and
     * seekConfirm just runs its callback.
     */
    public void destroy() {
        Log.aDestroy();

        mContext = null;

        if (mProcess != null) {
            mProcess.destroy();
            mProcess = null;
        }

        mAudioManager = null;

        if (Objects.nonNull(mAudioTrack)) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }

        if (mAudioMixer != null) {
            mAudioMixer.release();
            mAudioMixer = null;
        }

        mPause = true;
        mFinish = true;
        mDestroyed = true;

        mAudioMixer = null;

        clearItems();

        // Interrupting wakes the video thread from its timed wait so it sees mDestroyed at once.
        if (mVideoThread != null) {
            mOnlyOneFrame = false;

            mVideoThread.interrupt();
            mVideoThread = null;
        }

        if (mAudioThread != null) {
            mAudioThread.interrupt();
            mAudioThread = null;
        }

        destroyCommandThread();
    }

    public void destroyCommandThread() {
        if (mCommandThread != null) {
            mCommandThread.interrupt();
            mCommandThread = null;
        }
    }

    // ====================================================================================================================
//#region JBPlayerThreadRunner

    public void threadRunRender() {
        // One render pass per video-thread tick. While paused it runs only if a single frame or
        // forced rendering was requested. While playing, processElapsed follows the wall-clock
        // videoElapsed, so frames follow real time rather than decoder speed.
        if (mPause && !mOnlyOneFrame && !mStateValues.get().isForceRendering()) {
            return;
        }

        mStateValues.get().applyVideoElapsedFromNowSubtractVideoStarted();

        if (!mPause) {
            mStateValues.get().applyProcessElapsedFromVideoElapsed(false);
        }

        // delta is the stop point set by seekAndPlayDuration. Once processElapsed reaches it, the
        // display time is published, playback pauses and delta is cleared. For example, playing 3
        // s from a 2 s seek sets delta to 5 s, and the first tick at or past 5 s stops.
        if (mStateValues.get().delta.isValid()) {
            if (mStateValues.get().processElapsed.getValue() >= mStateValues.get().delta.getValue()) {
                threadRunDisplay();

                pause();

                mStateValues.get().delta.setInvalid();
            }
        }

        // Non-blocking: if the previous pass still holds the permit because its GL work has not
        // completed, this tick is skipped.
        if (!mPlaySemaphore.tryAcquire()) {
            return;
        }

        try {
            // Renders only when processElapsed moved since the last rendered time or forced
            // rendering was requested. The permit is returned at once because no GL job was
            // queued.
            if (!(mStateValues.get().processElapsedBefore.getValue() != mStateValues.get().processElapsed.getValue()) && !mStateValues.get().isForceRendering()) {
                mPlaySemaphore.release();
                return;
            }

            mStateValues.get().setForceRendering(false);

            // Captured before the GL job. If a seek or newer pass bumps mRenderingTotalIndex in
            // the meantime, this pass returns its permit instead of sending.
            final long renderIndex = ++mRenderingTotalIndex;
            final Time time = mStateValues.get().processElapsed.clone();

            if (Objects.nonNull(mGLContext)) {
                mGLContext.bindingSync(() -> {
                    // Every path inside this job returns the permit exactly once, either directly
                    // or from the sendCache completion.
                    if (mInterrupt.get()) {
                        mPlaySemaphore.release();
                        return;
                    }

                    mTrackBufferMap.clear();
                    checkOnTime(CHECK_ON_PLAY, time);

                    // A pass that completes after seekEnd returns the seek state to IDLE, which
                    // also sets PAUSE.
                    if (mStateValues.get().isSeekEnd()) {
                        mStateValues.get().setSeekState(StateValues.SeekState.IDLE);
                    }

                    if (mTrackBufferMap.size() > 0) {
                        // frameGap is how far the first returned buffer is ahead of the requested
                        // time. With time 2,000,000 and a first buffer at 2,033,333, frameGap is
                        // 33,333 and processing and processElapsedBefore become 2,033,333. The
                        // cache is still stamped back at 2,000,000.
                        mStateValues.get().applyProcessElapsedBeforeTargetTime(time.add(mStateValues.get().frameGap));
                        mStateValues.get().applyProcessing(time.add(mStateValues.get().frameGap));

                        mProcessingCache.setDataMap(mTrackBufferMap);
                        mProcessingCache.setTime(mStateValues.get().processing.subtract(mStateValues.get().frameGap));

                        if (renderIndex == mRenderingTotalIndex) {
                            sendCache(mProcessingCache,
                                    mStateValues.get().processing.subtract(mStateValues.get().frameGap),
                                    true,
                                    (bL, bR, bS) -> {
                                        mPlaySemaphore.release();
                                    });
                        }
                        else {
                            mPlaySemaphore.release();
                        }
                    }
                    else {
                        mPlaySemaphore.release();
                    }
                });
            }
        }
        catch (Exception e) {
            // Any exception returns the permit so later ticks can still render.
            mPlaySemaphore.release();
            e.printStackTrace();
        }
    }

    public void threadRunSeek() {
        threadRunSeek(null);
    }

    /**
     * Seek pass run by the video thread while seeking. A negative target cancels the seek.
     * Otherwise the target is copied into seekElapsed, with the previous value saved in
     * seekElapsedBefore. A frame is rendered only when those two differ; after a pass,
     * seekElapsedBefore holds the seek time plus frameGap.
     */
    public void threadRunSeek(Runnable runnable) {
        if (mSeekSemaphore.tryAcquire()) {
            try {
                if (mStateValues.get().seekElapsedTarget.getValue() < 0) {
                    mSeekSemaphore.release();
                    seekCancel();
                    return;
                }

                if (mStateValues.get().seekElapsedTarget.getValue() != mStateValues.get().seekElapsed.getValue()) {
                    mStateValues.get().setSeekElapsed(mStateValues.get().seekElapsedTarget, true);
                }

                if (mStateValues.get().seekElapsedBefore.getValue() != mStateValues.get().seekElapsed.getValue()) {
                    final long seekIndex = ++mRenderingTotalIndex;
                    final Time time = mStateValues.get().seekElapsed.clone();

                    mGLContext.bindingSync(() -> {
                        if (mInterrupt.get()) {
                            mSeekSemaphore.release();
                            seekCancel();
                            return;
                        }

                        mTrackBufferMap.clear();

                        // The generation is checked before checkOnTime here, so a superseded seek
                        // does no decoder work. The optional runnable runs on the GL thread after
                        // buffers are collected and before they are sent.
                        if (seekIndex == mRenderingTotalIndex) {
                            checkOnTime(CHECK_ON_SEEK, time);

                            if(runnable!=null)
                                runnable.run();

                            if (mTrackBufferMap.size() > 0) {

                                // A seek ended by seekEnd goes back to IDLE only once a pass
                                // actually produced buffers, so the video thread keeps seeking
                                // until a frame is available.
                                if (mStateValues.get().isSeekEnd()) {
                                    mStateValues.get().setSeekState(StateValues.SeekState.IDLE);
                                }

                                mStateValues.get().applySeekElapsedBeforeTargetTime(time.add(mStateValues.get().frameGap));
                                mStateValues.get().applyProcessing(time.add(mStateValues.get().frameGap));

                                mProcessingCache.setDataMap(mTrackBufferMap);
                                mProcessingCache.setTime(mStateValues.get().processing.subtract(mStateValues.get().frameGap));

                                sendCache(mProcessingCache,
                                        mStateValues.get().processing.subtract(mStateValues.get().frameGap),
                                        true,
                                        (bL, bR, bS) -> {
                                            mSeekSemaphore.release();
                                        });
                            }
                            else {
                                mSeekSemaphore.release();
                            }
                        }
                        else {
                            mSeekSemaphore.release();
                        }
                    });
                }
                else {
                    mSeekSemaphore.release();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // A held permit means the previous seek's GL work is still running, so this tick only
            // logs.
            Log.a("ERROR, threadRunSeek");
        }
    }

    /**
     * Publishes the current display time as StateValues.returning: getPlayElapsed rounded up to
     * the refresh rate and clamped to the duration.
     */
    public void threadRunDisplay() {
        Time time = mStateValues.get().getPlayElapsed();
        mStateValues.get().changeReturning(time);
    }

    /**
     * Drops both pending commands; a command already running on the command thread still
     * completes.
     */
    public void threadRunCommandReset() {
        mCommandSeekRef.set(null);
        mCommandPlayRef.set(null);
    }

    /**
     * Play/pause requests and track changes share this slot, so a later request replaces an
     * earlier one that is still waiting.
     */
    public void threadRunCommandPlay(Runnable runnable) {
        mCommandPlayRef.set(runnable);
    }

    /**
     * Only seekConfirm posts to this slot, so a newer confirm replaces an older one that is still
     * waiting.
     */
    public void threadRunCommandSeek(Runnable runnable) {
        mCommandSeekRef.set(runnable);
    }

    /**
     * Creates the semaphores before starting either thread so both passes find them. It then
     * starts the video and audio threads and builds the Choreographer callback, which
     * threadRefreshFrameCallback attaches later while playing. Finally it aligns all clocks to
     * lastElapsed.
     */
    public void startVideoAudio() {
        mPlaySemaphore = new Semaphore(1);
        mSeekSemaphore = new Semaphore(1);

        mVideoThread = new Thread() {
            @Override
            public void run() {
                // Waits for the first changeMultiTrack command; the clock origin is taken only
                // once a track exists.
                if (mTrack == null) {
                    while (mTrack == null && !mDestroyed) {
                        try {
                            Thread.sleep(10);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                mStateValues.get().applyVideoStartedFromNow();

                while (!mDestroyed) {
                    if (!mInterrupt.get()) {
                        // Seeking, which includes the END state, takes priority over rendering.
                        // Rendering runs while playing or when a forced frame is pending, and
                        // reaching videoDuration issues a pause.
                        if (mStateValues.get().isSeeking()) {
                            threadRunSeek();
                        }
                        else if (mStateValues.get().isPlaying() || mStateValues.get().isForceRendering()) {
                            threadRunRender();

                            if (mStateValues.get().processElapsed.getValue() >= mStateValues.get().videoDuration.getValue()) {
                                Log.a("Play End reached : proc:" + mStateValues.get().processElapsed.getValue()
                                        + " duration:" + mStateValues.get().videoDuration.getValue());
                                pause();
                            }
                        }
                    }

                    synchronized (mVideoSync) {
                        try {
                            // Timed wait for one frame interval. At 30 fps, getWaitVideoFpsMillis
                            // gives 33 and getWaitVideoFpsMilliRemainderNanos gives 33,333,333 %
                            // 1000 = 333. Each tick therefore waits 33 ms plus 333 ns after the
                            // pass's own work.
                            mVideoSync.wait(mStateValues.get().getWaitVideoFpsMillis(), mStateValues.get().getWaitVideoFpsMilliRemainderNanos());
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        mVideoThread.setName("VideoThread");
        mVideoThread.start();

        mAudioThread = new Thread() {
            @Override
            public void run() {
                // The audio clock starts with the thread and is later realigned to the video clock
                // by applyTotalTimesFromNowSubtractTargetTime. While mPause is true, the outer
                // loop only re-checks the flags.
                mStateValues.get().applyAudioStartedFromNow();

                while (!mDestroyed) {
                    while (!mPause) {
                        try {
                            long start = System.nanoTime();

                            mStateValues.get().applyAudioElapsedFromNowSubtractAudioStarted();
                            procAudio(mStateValues.get().audioElapsed);
                            // Each iteration targets 9,993,404 ns including the mixing work. If
                            // procAudio took 2,000,000 ns, the thread sleeps 7,993,404 ns, passed
                            // as 7 ms and 993,404 ns. If the work took longer, there is no sleep.
                            long limit = 9993404 - (System.nanoTime() - start);
                            if (limit > 0) {
                                synchronized (mAudioSync) {
                                    try {
                                        Thread.sleep(limit / 1000000, (int)(limit % 1000000));
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.aDestroy("AudioThread");
            }
        };
        mAudioThread.setName("AudioThread");
        mAudioThread.start();

        // Runs on each display frame on the main thread. While playing, display-time updates wait
        // until the frame time passes skippingElapsed, which playAlone sets a short delay ahead.
        // The callback re-posts itself only while attached and not destroyed.
        mFrameCallback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                if (mStateValues.get().isPlaying()) {
                    final Time skipElapsed = mStateValues.get().skippingElapsed;
                    Time frameTime = Time.valueNanoOf(frameTimeNanos);

                    if (frameTime.value > skipElapsed.value) {
                        threadRunDisplay();
                    }
                }

                if (mFrameCallbackAttached && !mDestroyed) {
                    Choreographer.getInstance().postFrameCallback(this);
                }
            }
        };

        // Under mTimeSync, aligns the video and audio clocks so elapsed time starts from
        // lastElapsed.
        synchronized (mTimeSync) {
            mStateValues.get().applyTotalTimesFromNowSubtractTargetTime(mStateValues.get().lastElapsed);
        }
    }

    public void threadRefreshFrameCallback() {
        // Choreographer.getInstance returns the calling thread's instance, so attaching and
        // detaching are routed to the main thread. The callback is first removed, then attached
        // again only while playing, not destroyed and already built.
        Runnable runnable = () -> {
            if (mFrameCallbackAttached) {
                Choreographer.getInstance().removeFrameCallback(mFrameCallback);
            }

            mFrameCallbackAttached = isPlaying() && !mDestroyed && mFrameCallback != null;

            if (mFrameCallbackAttached) {
                Choreographer.getInstance().postFrameCallback(mFrameCallback);
            }
        };

        if (GlobalThread.isMainThread()) {
            runnable.run();
        }
        else {
            GlobalThread.runAsyncOnMain(runnable);
        }
    }

//#endregion

    // ====================================================================================================================
//#region JBPlayerItemAccessor

    public ArrayList<AVItem> getVideoItems() {
        // Returns the live list. sortItems swaps in a new list object, so a reference held by a
        // caller can stop reflecting later changes.
        return mVideoItems;
    }

    public AudioTrack getAudioTrack() {
        return mAudioTrack;
    }

//#endregion

    // ====================================================================================================================
//#region JBPlayerStateAccessor

    public boolean isPlaying() {
        return mStateValues.get().isPlaying();
    }

    public boolean isSeekBegin() {
        return mStateValues.get().isSeekBegin();
    }

    public boolean isSeeking() {
        // Reports true in END as well as SEEKING. This keeps the video thread in threadRunSeek
        // until a seek pass returns the state to IDLE.
        return mStateValues.get().isSeeking();
    }

    public boolean isSeekEnd() {
        return mStateValues.get().isSeekEnd();
    }

    public boolean isSeekIdle() {
        return mStateValues.get().isSeekIdle();
    }

//#endregion

    // ====================================================================================================================
//#region JBPlayerAddonController

    public void ignoringAddonProcess(boolean ignore) {
        // Has no effect before the first track change creates mProcess.
        if (mProcess != null) {
            if (ignore) {
                mProcess.beginIgnoringAddonProcess();
            }
            else {
                mProcess.endIgnoringAddonProcess();
            }
        }
    }

//#endregion

    // ====================================================================================================================
//#region JBPlayerController

    private void sendCache(GLTrackCache dataCache, Time currentElapsed, boolean isPlay, GLBufferRunnable.Triple completion) {
        // Variant that always forwards output to the layout and the completion.
        sendCache(dataCache, currentElapsed, isPlay, true, completion);
    }

    /**
     * Before processing, updates mProcess for everything active at currentElapsed: each playing
     * clip with its operation layer and output layers, and every addon track group in sorted
     * order. The primary clip's transition is applied too, unless in trimmer mode or with a single
     * item. Then the cache is prepared and processed into GL buffers.
     */
    private void sendCache(GLTrackCache dataCache, Time currentElapsed, boolean isPlay, boolean needOutput, GLBufferRunnable.Triple completion) {
        // 이 시점에 재생중인 클립들과 트랜지션들을 미리 추가 및 변경해주는 작업을 하도록 함.

        ClipInformation playingClipInformation = MultiTrackCompositor.getClipInformation(mTrack, currentElapsed);

        // Checked after the clip lookup; with mProcess null only a log is written and the
        // completion is not called.
        if (mProcess == null) {
            Log.a("### SEND CACHE ERROR mProcess is NULL");
            return;
        }

        // 1. 클립 레이어(들) 및 대상 트랙버퍼 트랜지션에 대한 처리
        for (String clipKey : playingClipInformation.keySet()) {
            Clip clip = playingClipInformation.get(clipKey);
            // Each clip is registered under its identifier string, which is also the tag for its
            // operation layer.
            final String clipTag = clip.getIdentifier().toString();

            GLTrackProcessAddChanging.changeClip(mProcess, clip, clipTag, currentElapsed);

            GLTrackProcessAddChanging.changeOperationLayer(mProcess, clip.getOperationLayer(), clipTag, currentElapsed, clip.getNaturalSize().toIntSize());
            GLTrackProcessAddChanging.changeOutputLayers(mProcess, clip.getLayers(Layer.Location.OUTPUT), currentElapsed);
        }

        List<AddonTrackGroup> addonTrackGroups = mTrack.getSortedAddonTrackGroups();

        for (AddonTrackGroup addonTrackGroup : addonTrackGroups) {
            GLTrackProcessAddChanging.changeAddonTrackGroup(mProcess, addonTrackGroup, currentElapsed);
        }

        // 전환 연출인 경우
        Clip primaryClip = MultiTrackCompositor.getPrimaryClip(mTrack, currentElapsed);

        if (primaryClip != null) {
            if (!mTrimmerMode && mVideoItems.size() > 1) {
                GLTrackProcessAddChanging.changeTransition(mProcess, primaryClip.getTransition(), currentElapsed);
            }
        }

        // The cache is cloned only when a different cache object is passed. The refresh paths pass
        // mSendingCache itself, so it is reused as it is.
        if (mSendingCache != dataCache) {
            mSendingCache = dataCache.clone();
        }

        // 2. Track 처리
        if (mProcess != null) {
            mProcess.prepareBuffer(dataCache, currentElapsed);
            // With needOutput, a processed buffer goes to the layout before the completion runs.
            // When there is no processed buffer, the completion still runs with a null third
            // buffer, so callers can return their permit. Without needOutput the completion is not
            // called.
            mProcess.processBuffer(dataCache, currentElapsed, (finalGLBuffer, addonGLBuffer, processingGLBuffer) -> {
                // video output buffer 를 받았을 경우
                if (needOutput) {
                    if (processingGLBuffer != null) {
                        performReceivedOutputBuffer(finalGLBuffer, addonGLBuffer, processingGLBuffer, currentElapsed, isPlay, () -> {
                            completion.run(finalGLBuffer, addonGLBuffer, processingGLBuffer);
                        });
                    }
                    else {
                        completion.run(finalGLBuffer, addonGLBuffer, null);
                    }
                }
            });
        }
    }

    /**
     * Only the cropped processing buffer is shown on the layout; the completion runs even when the
     * layout is gone.
     */
    private void performReceivedOutputBuffer(GLBuffer mainGLBuffer, GLBuffer addonGLBuffer, GLBuffer croppedGLBuffer, Time currentElapsed, boolean isResuming, Runnable completion) {
        if (Objects.nonNull(mGLLayout)) {
            mGLLayout.processBuffer(croppedGLBuffer);
        }

        if (completion != null) {
            completion.run();
        }
    }

    /**
     * Both branches append; ordering comes later from sortItems, and durations are recomputed
     * after each addition.
     */
    public void addVideoItem(AVItem item) {
        if (item.getVideoOrder() == 0) {
            mVideoItems.add(item);
        }
        else {
            mVideoItems.add(item);
        }

        refreshVideoItemsForDuration();
    }

    /**
     * Releases each video item and destroys each music item's primary track before emptying the
     * lists. The duration refresh afterwards finds no items and logs that.
     */
    public void clearItems() {
        if ((Objects.nonNull(mVideoItems))) {
            for (AVItem item : mVideoItems) {
                item.release();
            }

            mVideoItems.clear();
        }

        if (mAudioItemList != null) {
            for (AudioItem item : mAudioItemList) {
                item.getPrimaryTrack().destroy();
            }

            mAudioItemList.clear();
        }

        refreshVideoItemsForDuration();
    }

    /**
     * videoDuration is the largest item end value, read as microseconds. totalDuration is the
     * time-range end of the last item in list order. With items ending at 3,000,000 and 5,000,000,
     * sorted in that order, both are 5,000,000. seekTo(ratio) scales totalDuration, while
     * seekConfirm(ratio) scales videoDuration.
     */
    public void refreshVideoItemsForDuration() {
        Time duration = Time.zero();
        long maxEndTime = 0L;

        for (AVItem item : mVideoItems) {
            maxEndTime = Math.max(item.getAssetInfo().endTime.getValue(), maxEndTime);
        }

        duration = Time.valueMicroOf(maxEndTime);

        mStateValues.get().setVideoDuration(duration);

        int lastIndex = mVideoItems.size() - 1;

        if (lastIndex >= 0) {
            AVItem lastItem = mVideoItems.get(lastIndex);

            if (Objects.nonNull(lastItem)) {
                Time totalTime = new Time(lastItem.getAssetInfo().getTimeRange().getEnd());
                mStateValues.get().setTotalDuration(totalTime);
            }
        }
        else {
            Log.a("ERROR, REFRESH VIDEO ITEMS");
        }
    }

    public Time getDeltaTime() {
        return mStateValues.get().delta.clone();
    }

    /**
     * Recomputes durations before returning a copy.
     */
    public Time getVideoDuration() {
        refreshVideoItemsForDuration();
        return mStateValues.get().videoDuration.clone();
    }

    /**
     * Seek gate. It refuses while interrupted or while a track change is pending, and allows a
     * seek only from READY or PAUSE unless forced. If a seek is already underway, pending decoder
     * force seeks are cleared first. BEGIN also sets the state to PAUSE.
     */
    public boolean seekBegin(boolean force) {
        boolean isSuccess = false;

        if (!mInterrupt.get()) {
            if (!mStateValues.get().isChanging()) {
                if (mStateValues.get().isReady() || mStateValues.get().isPause() || force) {
                    if (isBusy()) {
                        clearForceSeek();
                    }

                    mStateValues.get().setSeekState(StateValues.SeekState.BEGIN);

                    isSuccess = true;
                }
            }
        }

        return isSuccess;
    }

    public boolean seekBegin() {
        return seekBegin(false);
    }

    /**
     * IDLE invalidates the seek target and also sets state PAUSE, so cancelling a seek leaves the
     * player marked as paused.
     */
    public void seekCancel() {
        mStateValues.get().setSeekState(StateValues.SeekState.IDLE);
    }

    /**
     * Position as a fraction of totalDuration: 0.25 of 8 s is 2 s.
     */
    public void seekTo(double ratio) {
        seekTo(mStateValues.get().totalDuration.multiply(ratio));
    }

    /**
     * Stores the scrub target and switches to SEEKING; the video thread's next tick runs
     * threadRunSeek toward it. Pending play or seekConfirm commands are dropped so they cannot
     * override the scrub.
     */
    public void seekTo(Time elapsed) {
        if (mInterrupt.get()) {
            return;
        }

        if (mStateValues.get().isChanging()) {
            return;
        }

        mStateValues.get().setSeekElapsedTarget(elapsed);
        mStateValues.get().setSeekState(StateValues.SeekState.SEEKING);

        threadRunCommandReset();
    }

    /**
     * END keeps the video thread seeking until a pass with buffers returns the state to IDLE; it
     * always reports success.
     */
    public boolean seekEnd() {
        mStateValues.get().setSeekState(StateValues.SeekState.END);
        return true;
    }

    /**
     * Runs a complete BEGIN, SEEKING, END sequence, or nothing when seekBegin refuses.
     */
    public void seekToTime(Time elapsed) {
        if (seekBegin()) {
            seekTo(elapsed);
            seekEnd();
        }
    }

    public void seekToRatio(double ratio) {
        if (seekBegin()) {
            seekTo(ratio);
            seekEnd();
        }
    }

    /**
     * Scales videoDuration, not totalDuration as seekTo(ratio) does.
     */
    public void seekConfirm(double ratio) {
        seekConfirm(mStateValues.get().videoDuration.multiply(ratio), true, null, true);
    }

    public void seekConfirm(Time positionTime) {
        seekConfirm(positionTime, true, null, true);
    }

    public void seekConfirm(Time positionTime, Runnable runnable) {
        seekConfirm(positionTime, true, runnable, true);
    }

    /**
     * After destroy the callback runs at once. Otherwise the confirm is posted to the seek slot,
     * replacing any confirm still waiting there; that replaced confirm's callback never runs.
     */
    public void seekConfirm(Time positionTime, boolean waitEnable, Runnable runnable, boolean needTrackBuffer) {
        if (!Objects.nonNull(mCommandThread)) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        threadRunCommandSeek(() -> {
            seekConfirmDirect(positionTime, waitEnable, runnable, needTrackBuffer);
        });
    }

    public void seekConfirmDirect(Time positionTime, boolean waitEnable, Runnable runnable, boolean needTrackBuffer) {
        seekConfirmDirect(positionTime, waitEnable, runnable, needTrackBuffer, false);
    }

    /**
     * Precise seek run on the calling thread, usually the command thread. With no items, or during
     * a track change unless forceChanging is set, it only runs the callback.
     */
    public void seekConfirmDirect(Time positionTime, boolean waitEnable, Runnable runnable, boolean needTrackBuffer, boolean forceChanging) {
        if (mVideoItems == null || mVideoItems.size() <= 0) {
            // 미디어가 없습니다.
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        if (mStateValues.get().isChanging() && !forceChanging) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        // From here until a completion clears mInterrupt, the video thread, seekTo and seekBegin
        // are blocked. The seek state goes to IDLE and the scrub target is invalidated, so no
        // scrub pass resumes.
        mInterrupt.set(true);
        mStateValues.get().setSeeking(false);
        mStateValues.get().setSeekElapsedTarget(Time.invalid());

        // Invalidates any render pass already queued so a stale frame is not sent after this seek.
        mRenderingTotalIndex += 1;

        // The main item is the first one covering positionTime, or index 0 when none does.
        // processElapsed and processElapsedBefore both become positionTime, and the clocks are
        // realigned so playback resumes from there.
        final int mainIndex = findMainIndex(positionTime);
        mStateValues.get().setProcessElapsed(positionTime, true);
        mStateValues.get().applyTotalTimesFromNowSubtractTargetTime(positionTime);
        mStateValues.get().applyTimes(positionTime);

        final String debugString = "seekConfirm";
        final ArrayList<AVItem> targetVideoItemList = new ArrayList<>();

        AVItem mainVideoItem = mVideoItems.get(mainIndex);
        // The main item gets the position in its own local time; all items more than one index
        // away are disabled.
        mainVideoItem.setSeekConfirm(mainVideoItem.getAssetInfo().getLocalTimeFrom(positionTime.getValue()));
        targetVideoItemList.add(mainVideoItem);

        disableNotNearItems(mainIndex, positionTime.getValue(), debugString, true);
        mainVideoItem.setEnable();

        // Only direct neighbours of the main item are repositioned. With main index 2, items 1 and
        // 3 are force-seeked to positionTime in their local time: synchronously when
        // needTrackBuffer is set, on a decoder thread otherwise.
        for (int i = 0; i < mVideoItems.size(); i++) {
            int dist = Math.abs(mainIndex - i);

            // seek confirm 에서는 1만
            if (dist <= 1) {
                AVItem item = mVideoItems.get(i);

                if (i != mainIndex && item.getVideoCodec() != null) {
                    targetVideoItemList.add(item);
                    long pos = item.getAssetInfo().getLocalTimeFrom(positionTime.getValue());

                    if (needTrackBuffer) {
                        item.getVideoCodec().forceSeek(pos, "MainSeekConfirm", null, needTrackBuffer);
                    }
                    else {
                        item.getVideoCodec().forceSeekWithThread(pos, "MainSeekConfirm", null, needTrackBuffer);
                    }
                }
            }
        }

        // 코덱이 활성화 되기를 기다리도록 하는 걸로 보임.
        if (waitEnable) {
            // Polls every 10 ms and re-requests enabling. After 101 attempts, about one second, it
            // logs and continues with the main item possibly still disabled.
            int count = 0;
            while (true) {
                if (mainVideoItem.isEnabled()) {
                    break;
                }

                try {
                    Thread.sleep(10);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mainVideoItem.setEnable();

                if (++count > 100) {
                    Log.a("SeekAndPlay seekconfirm abort Enabled :" + mainVideoItem.getClipId() + " main:" + mainIndex);
                    break;
                }
            }
        }

        // Decoder-backed main item: pending force seeks are dropped, then a force seek is issued.
        // Its callback renders the frame at positionTime, then sets the clocks and lifts the
        // interrupt.
        if (mainVideoItem.getVideoCodec() != null) {
            long pos = mainVideoItem.getAssetInfo().getLocalTimeFrom(positionTime.getValue());

            mainVideoItem.getVideoCodec().clearForceSeek();
            mainVideoItem.getVideoCodec().forceSeek(pos, " PLAYER DIRECT " + mainVideoItem.getItemId(),
                    new JBVideoDecoder.ForceSeekCallback() {
                        @Override
                        public void onForceSeekFinished(int event, boolean hasFrame) {
                            Log.a("SeekAndPlay seekconfirm forceSeek Complete main:" + mainIndex
                                    + " positionTime:" + positionTime
                                    + " mainId:" + mainVideoItem.getClipId()
                                    + " hasFrame:" + hasFrame
                                    + " code:" + event);
                            doRenderFrame(new Runnable() {
                                @Override
                                public void run() {

                                    // If the codec is at end of stream and the main item also
                                    // covers the end of the video, a positive position snaps the
                                    // clocks to videoDuration. Every other case uses positionTime.
                                    if (findMainIndex(getVideoDuration()) == mainIndex) {
                                        if (mainVideoItem.getVideoCodec().isEOS()) {
                                            if (positionTime.getValue() > 0) {
                                                Log.a("Play End reached onForceSeekFinished : proc:"
                                                        + mStateValues.get().processElapsed.getValue()
                                                        + " duration:" + mStateValues.get().videoDuration.getValue()
                                                        + " seekPos:" + mStateValues.get().seekElapsed.getValue()
                                                        + " positionTime:" + positionTime.getValue());
                                                Time videoDuration = mStateValues.get().videoDuration.clone();

                                                mStateValues.get().applyTimes(videoDuration);
                                            }
                                            else {
                                                mStateValues.get().applyTimes(positionTime);
                                            }
                                        }
                                        else {
                                            mStateValues.get().applyTimes(positionTime);
                                        }
                                    }
                                    else {
                                        mStateValues.get().applyTimes(positionTime);
                                    }

                                    Log.a("SeekAndPlay seekconfirm doRenderFrame Complete main:" + mainIndex
                                            + " positionTime:" + positionTime
                                            + " playReserved:" + mPlayReserved.get());

                                    // Order matters: the caller's callback runs first, then any
                                    // reserved play starts, and only then is the interrupt cleared
                                    // for the video thread.
                                    if (runnable != null) {
                                        runnable.run();
                                    }

                                    if (mPlayReserved.get()) {
                                        playAlone();
                                    }

                                    mInterrupt.set(false);
                                }
                            }, positionTime);
                        }
                    },
                    needTrackBuffer);
        }
        else {
            // Images and blank items have no decoder and are rendered directly. Any other item
            // without a decoder only runs the callback and clears the interrupt.
            if (mainVideoItem.getAssetType() == Asset.Type.IMAGE || mainVideoItem.getAssetType() == Asset.Type.BLANK_IMAGE || mainVideoItem.getAssetType() == Asset.Type.BLANK_VIDEO) {
                doRenderFrame(new Runnable() {
                    @Override
                    public void run() {
                        mStateValues.get().applyTimes(positionTime);

                        if (runnable != null) {
                            runnable.run();
                        }

                        if (mPlayReserved.get()) {
                            playAlone();
                        }

                        mInterrupt.set(false);
                    }
                }, positionTime);
            }
            else {
                if (runnable != null) {
                    runnable.run();
                }

                mInterrupt.set(false);
            }
        }

        Log.a("SEEK CONFIRM END");
    }

    /**
     * Non-forced, so play is refused unless READY or PAUSE, and pause is refused unless playing.
     */
    public void play() {
        setPlayPause(true, false);
    }

    public void pause() {
        setPlayPause(false, false);
    }

    /**
     * Starts playback at the service's current time. It clears audio buffers, picks the music
     * items to run, pre-buffers them, restarts the AudioTrack and marks the state as playing. It
     * runs synchronously and can block up to about 100 ms per selected item while buffers fill.
     */
    public void playAlone() {
        // Clears any seek in progress; the state reads PAUSE until setPlaying(true) below.
        seekCancel();

        Time currentTime = PlayerService.service().getTime();
        mPlayReserved.set(false);

        if (mAudioTrack != null) {

            // Mixed audio from before the pause is dropped from the mixer and from every item.
            mAudioMixer.clearBuffer();
            for (AVItem item : mVideoItems) {
                item.clearAudioBuffer();
            }

            for (AudioItem item : mAudioItemList) {
                item.clearBuffer();
            }
        }

        ArrayList<AudioItem> audioItemList = new ArrayList<>();

        Iterator<AudioItem> audioItemIterator = mAudioItemList.iterator();

        long targetElapse = PlayerService.service().getTimeValue();

        while(audioItemIterator.hasNext()) {
            AudioItem item = audioItemIterator.next();

            // An item starting later is kept only when it starts less than 232200 ahead, and it is
            // marked for preparation. With the target at 1,000,000, a start at 1,200,000 is kept
            // and a start at 1,300,000 is skipped. Items already ended are skipped too.
            if (item.getAssetInfo().startTime.getValue() > targetElapse) {
                if (Math.abs(item.getAssetInfo().startTime.getValue() - targetElapse) < 232200){
                    item.setPrepare(true);
                }
                else {
                    continue;
                }
            }

            if (item.getAssetInfo().endTime.getValue() <= targetElapse) {
                continue;
            }

            if (!item.isEnabled()) {
                item.setEnable();
            }

            item.setResume();

            audioItemList.add(item);
        }

        {
            // The nearest music item starting after the target is also enabled and resumed so it
            // is ready when reached.
            AudioItem item = findNextMusicItem(Time.valueOf(targetElapse));

            if (item != null) {
                if (!item.isEnabled()) {
                    item.setEnable();
                }

                item.setResume();
                audioItemList.add(item);
            }
        }

        // Every music item is repositioned to the current time. Each selected item then waits
        // until it reports a buffer size of at least 10, checking every 10 ms for at most 10
        // rounds.
        for (AudioItem item : mAudioItemList) {
            item.seekTo(currentTime.getValue(), false);

            // prebuffering
            for (AudioItem playedItem : audioItemList) {
                if (item.getItemId() == playedItem.getItemId()) {
                    int size = item.getBufferSize();
                    int count = 0;
                    while (size < 10 && count < 10) {
                        size = item.getBufferSize();
                        try {
                            Thread.sleep(10);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        count++;
                    }
                }
            }
        }

        // Re-binds the layout's current window surface to the GL context before frames resume.
        mGLContext.changeWindowSurfaceDirect(mGLLayout.getWindowSurface(), false);

        // Clocks are aligned here and again after the AudioTrack restart. The second alignment,
        // under mTimeSync, starts the clock from currentTime only once audio resumes, leaving out
        // the time the surface change and restart took.
        mStateValues.get().applyTotalTimesFromNowSubtractTargetTime(currentTime);
        // Display-time updates from the frame callback are held back for a short delay after
        // start.
        mStateValues.get().applySkippingElapsedToDelaySecondsDefault();

        if (mAudioTrack != null) {
            mAudioTrack.flush();
            mAudioTrack.play();

            preventPopNoiseCount = 0;
            preventPopNoise = true;
        }

        synchronized (mTimeSync) {
            mStateValues.get().applyTotalTimesFromNowSubtractTargetTime(currentTime);
        }

        mInterrupt.set(false);
        mStateValues.get().setPlaying(true);
        // Clearing mPause lets the audio thread enter its mixing loop.
        mPause = false;
        mOnlyOneFrame = false;
        mInterruptRefresh = false;

        threadRefreshFrameCallback();
    }

    /**
     * Stops audio output and pauses every video and music item; clocks and state are left to the
     * caller.
     */
    public void pauseAlone() {
        if (mAudioTrack != null) {
            mAudioTrack.stop();
        }

        for (AVItem item : mVideoItems) {
            item.setPause(-1L);
        }

        for (AudioItem item : mAudioItemList) {
            item.setPause(-1L);
        }
    }

    /**
     * Play/pause request for the command thread. Unless forced, play is refused outside READY and
     * PAUSE, and pause is refused unless playing. A play requested during a seek state other than
     * IDLE is only recorded in mPlayReserved; seekConfirmDirect starts it later. A pause clears
     * that reservation. The optional callback is posted to the main thread after the switch.
     */
    public void setPlayPause(boolean play, boolean force, Runnable runnable) {
        if (!Objects.nonNull(mCommandThread)) {
            return;
        }

        if (!force) {
            if (play) {
                if (!mStateValues.get().isReady() && !mStateValues.get().isPause()) {
                    return;
                }
            }
            else {
                if (!mStateValues.get().isPlaying()) {
                    return;
                }
            }
        }

        Log.a("SeekAndPlay removeCallbacksAndMessages setPlayPause :" + play);

        if (play) {
            if (!mStateValues.get().isSeekIdle()) {
                Log.a("SeekAndPlay  playPause  setPlayReserved.");
                mPlayReserved.set(true);

                return;
            }
        }
        else {
            mPlayReserved.set(false);
        }

        Log.a("SET PLAY PAUSE");

        threadRunCommandPlay(() -> {
            Log.a("SET PLAY PAUSE RUNNABLE");
            playPauseDirect(play);

            if (runnable != null) {
                GlobalThread.runAsyncOnMain(runnable);
            }
        });
    }

    public void setPlayPause(boolean play, boolean force) {
        setPlayPause(play, force, null);
    }

    public void playPauseDirect(boolean play) {
        playPauseDirect(play, true);
    }

    public void playPauseDirect(boolean play, boolean apply) {
        playPauseDirect(play, apply, null);
    }

    /**
     * Switches immediately on the calling thread, and play delegates to playAlone. Pause cancels
     * seeking and freezes processElapsed as the processing, last and clock-base time, so a later
     * play resumes there. It then detaches the frame callback, sets mPause so the audio thread
     * idles, stops audio and pauses items.
     */
    public void playPauseDirect(boolean play, boolean apply, Runnable runnable) {
        // Set before either branch; playAlone clears it again, and a pause leaves it false.
        mPlayReserved.set(play);

        if (play) {
            Log.a("SeekAndPlay  playPause  notSeeking.");

            playAlone();

            if (runnable != null) {
                runnable.run();
            }
        }
        else {
            seekCancel();

            Time playTime = mStateValues.get().processElapsed.clone();

            mStateValues.get().applyProcessElapsedBeforeTargetTime(playTime);
            mStateValues.get().applyProcessing(playTime);
            mStateValues.get().setLastElapsed(playTime);
            mStateValues.get().applyTotalTimesFromNowSubtractTargetTime(playTime);


            mStateValues.get().setPlaying(false);
            threadRefreshFrameCallback();

            mPause = true;
            mOnlyOneFrame = false;

            pauseAlone();

            if (runnable != null) {
                runnable.run();
            }
        }
    }

//#endregion

    // ====================================================================================================================
//#region JBPlayerTrackController

    public void changeMultiTrack(MultiTrack track, boolean clearFrame) {
        // Uses the current processElapsed as the position to show after the change.
        changeMultiTrack(track, clearFrame, mStateValues.get().processElapsed, null);
    }

    public void changeMultiTrack(MultiTrack track, boolean clearFrame, Runnable runnable) {
        changeMultiTrack(track, clearFrame, mStateValues.get().processElapsed, runnable);
    }

    public void changeMultiTrack(MultiTrack track, boolean clearFrame, Time currentPosition) {
        changeMultiTrack(track, clearFrame, currentPosition, null);
    }

    /**
     * Switches to a new MultiTrack. It returns at once after destroy or while another change is
     * pending. beginChanging is set synchronously, so seekTo, seekConfirmDirect and refreshFrame
     * ignore calls until the posted command finishes. Pending commands are cleared so the change
     * runs next.
     */
    public void changeMultiTrack(MultiTrack track, boolean clearFrame, Time currentPosition, Runnable runnable) {
        Log.a("CHANGE MULTI TRACK");

        if (!Objects.nonNull(mCommandThread)) {
            return;
        }

        Log.a("CHANGE MULTI TRACK COMMAND THREAD");

        if (mStateValues.get().isChanging()) {
            return;
        }

        Log.a("CHANGE MULTI TRACK IS CHAINGING");
        Log.a("ChangeMultitrack clipCount:" + track.getClips().size() + " reset:" + clearFrame);
        mStateValues.get().beginChanging();

        Log.a("CHANGE MULTI TRACK HANDLER FRONT");

        threadRunCommandReset();

        threadRunCommandPlay(() -> {

            Log.a("CHANGE MULTI TRACK HANDLER BACK");

            // Rebuild steps: block rendering, end seeking, then install and sort the track. The GL
            // process is resized before changeClips, because insertClip registers new items only
            // when mProcess exists. Then video items are reconciled, music items rebuilt and
            // durations recomputed before the state becomes READY.
            mInterrupt.set(true);
            mStateValues.get().setSeeking(false);

            mTrack = track;
            mTrack.sortClips();

            mClips = mTrack.getClips();

            changeMultiTrackProcess(track.getSize());
            changeClips(track, clearFrame);
            changeAudioItem(track);

            if (clearFrame) {
                hasFirstFrame = false;
            }

            refreshVideoItemsForDuration();

            mStateValues.get().endChanging();

            // Shows a first frame after a fresh load or when clearFrame is set. A forced
            // seekConfirmDirect renders the position; then, on the GL thread, the main item
            // refreshes its frame and forced rendering is requested so the video thread draws once
            // even while paused. The interrupt is then lifted. Otherwise only the clocks move to a
            // valid position.
            if (!hasFirstFrame) {
                if (mClips.size() > 0) {
                    Log.a("CHANGE MULTI TRACK HAS FIRST FRAME !!!!");
                    hasFirstFrame = true;

                    seekConfirmDirect(currentPosition, true, new Runnable() {
                        @Override
                        public void run() {
                            Log.a("CHANGE MULTI TRACK BINDING");

                            mGLContext.bindingSync(new Runnable() {
                                @Override
                                public void run() {
                                    if (mVideoItems != null && mVideoItems.size() > 0) {
                                        int mainIndex = findMainIndex(currentPosition);
                                        AVItem mainVideoItem = mVideoItems.get(mainIndex);
                                        if (mainVideoItem.getVideoCodec() != null) {
                                            mainVideoItem.frameUpdate();
                                        }

                                    }
                                    mStateValues.get().setForceRendering(true);
                                    mInterrupt.set(false);

                                }
                            });
                        }
                    }, true, true);

                    Log.a("CHANGE MULTI TRACK SEEKED");
                }
                else {
                    if (currentPosition != null && !currentPosition.isInvalid()) {
                        mStateValues.get().applyTimes(currentPosition);
                    }
                    mInterrupt.set(false);
                }
            }
            else {
                if (currentPosition != null && !currentPosition.isInvalid()) {
                    mStateValues.get().applyTimes(currentPosition);
                }
                mInterrupt.set(false);
            }

            // The caller's callback is posted to the main thread.
            if (runnable != null) {
                GlobalThread.runAsyncOnMain(runnable);
            }
        });
    }

    /**
     * Logs the clip ids of the video items in list order.
     */
    public void logAvItemList(String msg) {
        String log = msg + " LogAvItems : ";

        Iterator<AVItem> itemIterator = mVideoItems.iterator();
        while (itemIterator.hasNext()) {
            AVItem item = itemIterator.next();
            log += item.getClipId() + ", ";
        }

        Log.a(log);
    }

    /**
     * Reconciles video items with the track's clips. Items whose clip id is absent are released
     * and removed, and with clearFrame every item is. Each clip, which must be an AssetClip, then
     * updates its matching item or gets a new one. The index counts only clips without an
     * exception: clips A, B with an exception, and C get 0, 1 and 1.
     */
    public void changeClips(MultiTrack track, boolean clearFrame) {
        List<Clip> clips = track.getClips();

        Iterator<AVItem> avItemIterator = mVideoItems.iterator();
        List<AVItem> baseVideoItemList = new ArrayList<>();

        while (avItemIterator.hasNext()) {
            AVItem avItem = avItemIterator.next();
            long avId = avItem.getClipId();
            boolean isRemained = false;

            Iterator<Clip> clipIterator = clips.iterator();

            if (!clearFrame) {
                while(clipIterator.hasNext()) {
                    AssetClip clip = (AssetClip)clipIterator.next();
                    if (avId == clip.getIdentifier()) {
                        isRemained = true;
                    }
                }
            }

            if (!isRemained) {
                // remove
                avItem.release();
                baseVideoItemList.add(avItem);
            }
        }

        mVideoItems.removeAll(baseVideoItemList);

        int index = 0;

        for (Clip baseClip : clips) {
            AssetClip clip = (AssetClip)baseClip;
            avItemIterator = mVideoItems.iterator();
            boolean insertedItemExist = false;

            while (avItemIterator.hasNext()) {
                AVItem existedItem = avItemIterator.next();

                if (existedItem.getClipId() == clip.getIdentifier()) {
                    updateClipInfo(index, existedItem, clip);
                    insertedItemExist = true;
                    break;
                }
            }

            if (!insertedItemExist) {
                insertClip(index, clip);
            }

            if (clip.getException() == null) {
                index++;
            }
        }

        sortItems();
    }

    /**
     * Creates the GL process on the first track and reconfigures it afterwards; the track size is
     * used for all three size arguments.
     */
    public void changeMultiTrackProcess(AGSizeF size) {
        int imageArraySize = (int) AVFeature.defaultStandardLength();

        if (mProcess == null) {
            mProcess = new GLTrackProcess(size, size, size, imageArraySize, mGLContext);
        }
        else {
            mProcess.changeProcess(size, size, size, imageArraySize, mGLContext, null);
        }
    }

//#endregion

    // ====================================================================================================================
//#region JBPlayerTrackProcess

    public void changeAudioItem(MultiTrack track) {
        // Rebuilds music items from the track's audio addons, keeping any existing item whose
        // AssetInfo equals the one getAudioAsset derives for an addon. Kept items are taken out
        // before removeAllAudioItem releases the rest. Their addons are removed from the addon
        // list so they are not rebuilt, and the kept items are re-appended after the new ones.
        List<AudioItem> clearDisables = new ArrayList<>();
        List<Addon> addons = track.getAddonTrackGroup(AddonTrackGroup.Type.AUDIO).getAddons();

        List<Addon> removeAddons = new ArrayList<>();

        for (Addon addon : addons) {
            if (addon instanceof MusicAddon) {
                HashMap<String, Object> audioHashMap = ((MusicAddon)addon).getAudioOptions();
                AssetInfo newAudioInfo = getAudioAsset(audioHashMap);

                AudioItem oldAudioItem = findDuplicatedAudio(newAudioInfo);
                if (oldAudioItem != null){
                    mAudioItemList.remove(oldAudioItem);
                    clearDisables.add(oldAudioItem);
                    removeAddons.add(addon);

                    Log.a("Skip Duplicated AudioItem :" + oldAudioItem.getItemId());
                }
            }
        }

        addons.removeAll(removeAddons);

        removeAllAudioItem();

        for (Addon addon : addons) {
            if (addon instanceof MusicAddon) {
                addAudioItem(((MusicAddon)addon).getAudioOptions());
            }
        }

        mAudioItemList.addAll(clearDisables);
    }

    public void clearCaches() {
        // Empties the processing cache and replaces it with a fresh one of the same scale. The
        // sending cache is dropped, so refreshFrame and the cache getters do nothing until the
        // next pass sends a frame.
        if (Objects.nonNull(mProcessingCache)) {
            mProcessingCache.clear();
        }

        mProcessingCache = new GLTrackCache(mProcessingCache.getScale());

        if (Objects.nonNull(mSendingCache)) {
            mSendingCache.clear();
            mSendingCache = null;
        }
    }

//#endregion

    // ====================================================================================================================
//#region JBPlayerItemController

    public AudioItem findDuplicatedAudio(AssetInfo newAudioInfo) {
        // Returns the first music item whose AssetInfo equals the given one, or null.
        Iterator<AudioItem> audioItemIterator = mAudioItemList.iterator();

        while (audioItemIterator.hasNext()) {
            AudioItem item = audioItemIterator.next();
            if (item.getAssetInfo().isEqual(newAudioInfo)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Builds an AVItem keyed by the clip identifier. Image and blank assets get only the GL
     * context and asset, with no decoder; other assets get a decoder sized to the asset's natural
     * size. The item joins mVideoItems only when mProcess exists, after its clip is registered
     * with the process and its transition and sync listener are set.
     */
    public void insertClip(int index, AssetClip clip) {
        AssetInfo info = new AssetInfo(clip, index);
        AVItem av = new AVItem(mContext, clip.getAsset().getUri(), info, clip.getIdentifier().longValue());

        if (clip.getAsset().type == Asset.Type.IMAGE || clip.getAsset().type == Asset.Type.BLANK_IMAGE || clip.getAsset().type == Asset.Type.BLANK_VIDEO) {
            av.setGLContext(mGLContext);
            av.setAsset(clip.getAsset());
        }
        else {
            AGSize naturalSize = clip.getAsset().getSize(AVUtil.defaultPrimaryFactor(), AVUtil.defaultSecondaryFactor());
            av.init(mGLContext, naturalSize.width, naturalSize.height, true);
        }

        if (mProcess != null) {
            GLTrackProcessAddChanging.changeClip(mProcess, clip, av.getClipTag(), av.getAssetInfo().startTime);

            if (clip.getTransition() != null) {
                av.setTransition(clip.getTransition());
            }

            av.setOnSyncLisnter(mOnSyncListener);
            addVideoItem(av);
        }
    }

    public void updateClipInfo(int index, AVItem item, AssetClip clip) {
        updateClipInfo(index, item, clip, false);
    }

    /**
     * Replaces the item's AssetInfo with one rebuilt from the clip. With reset, the start moves to
     * the segment time found for 0, and the end becomes start plus play duration. For a segment
     * time of 500,000 and a play duration of 2,000,000, the item spans 500,000 to 2,500,000.
     */
    public void updateClipInfo(int index, AVItem item, AssetClip clip, boolean reset) {
        AssetInfo info = new AssetInfo(clip, index);

        if (reset) {
            Long firstTime = info.findSegmentTime(0L);
            info.startTime.setValue(firstTime);
            info.endTime.setValue(info.startTime.getValue() + info.getPlayDuration());
        }

        if (clip.getTransition() != null) {
            Transition transition = clip.getTransition();
            Log.e(TAG, "transitionType:" + transition.getTransitionType() + " " + (transition instanceof AssetTransition));
            item.setTransition(transition);
        }

        item.setAssetInfo(info);
    }

    /**
     * Prepares every video and music item for the given time and collects video track buffers into
     * mTrackBufferMap, which callers clear first. Every caller runs it inside a GL binding job.
     */
    public void checkOnTime(int type, Time elapsed) {
        Time currentTime = elapsed.clone();

        if (mVideoItems != null) {
            Iterator<AVItem> itemIterator = mVideoItems.iterator();

            synchronized (mTimeSync) {
                mStateValues.get().setLastElapsed(currentTime);
            }

            // Neighbour pass, skipped in seek-confirm mode because seekConfirmDirect positions
            // decoders itself. Items farther than one index are disabled. A disabled neighbour is
            // enabled at the local time of its own start, and an enabled neighbour other than the
            // main item is force-seeked there in the background, so adjacent clips wait at their
            // first frame.
            final int mainIndex = findMainIndex(currentTime);

            if (type != CHECK_ON_SEEKCONFIRM) {
                String debugString = "checkOnTime mode " + type;
                disableNotNearItems(mainIndex, currentTime.getValue(), debugString);

                for (int index = 0; index < mVideoItems.size(); index++) {
                    int dist = Math.abs(mainIndex - index);
                    if (dist > 1) {
                        continue;
                    }

                    AVItem item = mVideoItems.get(index);
                    if (item.getVideoCodec() != null) {
                        long startTimeValue = item.getAssetInfo().startTime.getValue();
                        long pos = item.getAssetInfo().getLocalTimeFrom(startTimeValue);

                        if (!item.isEnabled()) {
                            item.getVideoCodec().setEnableSeekPos(pos);
                            item.setEnable();
                        }
                        else {
                            if (mainIndex != index) {
                                item.getVideoCodec().forceSeekWithThread(pos, " checkOnTime ", null, false);
                            }
                        }
                    }
                }
            }

            while (itemIterator.hasNext()) {
                AVItem item = itemIterator.next();

                // In trimmer mode only the trimmed clip is processed.
                if (mTrimmerMode && item.getClipId() != mTrimmerIdentifier) {
                    continue;
                }

                long pos = item.getAssetInfo().getLocalTimeFrom(elapsed.getValue());

                if (item != null) {
                    // Items that have not started are paused and contribute no buffer, as are
                    // items past their end and past any trailing delay range. An item inside its
                    // trailing delay range keeps contributing after its end.
                    if (item.getAssetInfo().startTime.getValue() > currentTime.getValue()) {
                        item.setPause(-1L);
                        continue;
                    }

                    if (item.getAssetInfo().endTime.getValue() < currentTime.getValue()) {
                        boolean lastDelay = item.getAssetInfo().hasLastDelay;
                        if (lastDelay) {
                            if (item.getAssetInfo().lastDelayRange.getEndValue() > currentTime.getValue()) {
                                Log.a("has LastDelay:" + JBPlayerLog.getPathFromUri(mContext, item.getUri())
                                        + JBPlayerLog.getUsTimeString(currentTime.getMillis()));
                            } else {
                                item.setPause(-1L);
                                continue;
                            }
                        } else {
                            item.setPause(-1L);
                            continue;
                        }
                    }

                    // During playback, an item still inside its leading delay range is told to
                    // hold a delay frame at pos and is not resumed; other paused items resume at
                    // pos.
                    boolean isFront_frontDelay = false;

                    if (mStateValues.get().isPlaying()) {
                        if(item.getAssetInfo().hasFrontDelay) {
                            if(item.getAssetInfo().frontDelayRange.getEndValue() > currentTime.getValue()) {
                                isFront_frontDelay = true;
                                item.setNeedDelayFrame(pos);
                            }
                        }
                    }

                    boolean hasFrontDelay = false;

                    if (mStateValues.get().isPlaying()) {
                        if (isFront_frontDelay) {
                            hasFrontDelay = isFront_frontDelay;
                        }
                    }

                    if (mStateValues.get().isPlaying() && !hasFrontDelay && item.isItemPaused()) {
                        item.setResumeDirect(pos);
                    }

                    boolean hasTransition = false;
                    int itemTotalSize = mVideoItems.size();

                    // 전환 구간 비디오에 대한 단독 트랙버퍼 세팅
                    if (itemTotalSize > 1) {
                        // Transition frames are checked only when there is more than one item.
                        hasTransition = item.checkTransition(currentTime.getValue());
                    }

                    // 트랙버퍼 가져오기
                    GLTrackBuffer trackBuffer = null;
                    // Still and blank items produce a buffer for the requested time; decoder items
                    // first pull their latest frame.
                    if (item.getAssetType() == Asset.Type.IMAGE || item.getAssetType() == Asset.Type.BLANK_IMAGE || item.getAssetType() == Asset.Type.BLANK_VIDEO) {
                        trackBuffer = item.getTrackBuffer(elapsed.getValue());
                    }
                    else {
                        item.frameUpdate();
                        trackBuffer = item.getTrackBuffer();
                    }

                    // 트랙버퍼 처리
                    if (trackBuffer != null) {
                        // Only the first buffer of the pass sets frameGap, the offset of its
                        // current time from the requested time.
                        if (mTrackBufferMap.size() == 0) {
                            long cur = trackBuffer.getCurrent().getValue();
                            long gap = cur - elapsed.getValue();

                            mStateValues.get().frameGap = Time.valueOf(gap);
                        }

                        mTrackBufferMap.put(trackBuffer.getTag(), trackBuffer);
                    }

                    // Every mode loads the transition bitmap while the item is in a transition.
                    // Seek mode also seeks the item and stamps processElapsed without touching
                    // processElapsedBefore.
                    if (type == CHECK_ON_SEEKCONFIRM || type == CHECK_ON_REFRESH || type == CHECK_ON_PLAY) {
                        if (hasTransition) {
                            setTransitionBuffer(item, currentTime);
                        }
                    }
                    else if(type == CHECK_ON_SEEK) {
                        item.seekTo(pos);
                        mStateValues.get().setProcessElapsed(currentTime, false);

                        if (hasTransition) {
                            setTransitionBuffer(item, currentTime);
                        }
                    }
                }
            }
        }

        if (mAudioItemList != null) {
            // Music items use the same window test without delay ranges. Items outside it are
            // paused with 0; in play mode, a paused item inside it resumes from the current time.
            long audioPos = currentTime.getValue() + 0;

            Iterator<AudioItem> audioItemIterator = mAudioItemList.iterator();
            while (audioItemIterator.hasNext()) {
                AudioItem audioItem = audioItemIterator.next();
                long apos = audioItem.getAssetInfo().getLocalTimeFrom(elapsed.getValue());

                if (audioItem != null) {
                    AssetInfo info = audioItem.getAssetInfo();

                    if (info.startTime.getValue() > audioPos) {
                        audioItem.setPause(0L);
                        continue;
                    }
                    else if (info.endTime.getValue() < audioPos) {
                        audioItem.setPause(0L);
                        continue;
                    }

                    if (!audioItem.isEnabled()) {
                        audioItem.setEnable();
                    }

                    if (type == CHECK_ON_PLAY) {
                        if (audioItem.isPause()) {
                            audioItem.setResume();
                            audioItem.seekTo(audioPos, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sorts a copy with AVItem.compareTo and swaps it in, leaving the old list object unchanged
     * for any iteration still using it. Durations are then recomputed from the new order.
     */
    public void sortItems() {
        ArrayList<AVItem> itemList = new ArrayList<>(mVideoItems);

        Collections.sort(itemList, new Comparator<AVItem>() {
            @Override
            public int compare(AVItem o1, AVItem o2) {
                return o1.compareTo(o2);
            }
        });

        mVideoItems = itemList;

        refreshVideoItemsForDuration();
    }

    /**
     * Loads the transition frame for the given time into the GL process. Only AssetTransition and
     * ComplexTransition are handled, each asking the item for the bitmap at the offset into the
     * transition: elapsed 5 s with a transition starting at 4 s asks for 1 s. A same-size bitmap
     * is copied into the existing buffer and recycled; otherwise the old buffer is released and a
     * new one built.
     */
    public void setTransitionBuffer(AVItem item, Time elapsed) {
        Transition transition = item.getTransition();

        if (transition instanceof AssetTransition) {
            AssetTransition fadeTransition = (AssetTransition)transition;
            Bitmap fadeBitmap = item.getBitmapByTime(elapsed.subtract(fadeTransition.getTimeRange().getStart()));

            if (fadeBitmap != null) {
                int width = fadeBitmap.getWidth();
                int height = fadeBitmap.getHeight();

                if (mTransitionGLBuffer != null && (mTransitionGLBuffer.getSize().width == width && mTransitionGLBuffer.getSize().height == height)) {
                    mTransitionGLBuffer.getTexture().changeBitmap(fadeBitmap);
                    fadeBitmap.recycle();
                }
                else {
                    if (mTransitionGLBuffer != null) {
                        mTransitionGLBuffer.release();
                    }

                    mTransitionGLBuffer = new GLBuffer(fadeBitmap, true);
                }

                mProcess.setTransitionBuffer(mTransitionGLBuffer);
            }
        }
        else if (transition instanceof ComplexTransition) {
            ComplexTransition complexTransition = (ComplexTransition)transition;
            Bitmap fadeBitmap = item.getBitmapByTime(elapsed.subtract(complexTransition.getTimeRange().getStart()));

            if (fadeBitmap != null) {
                int width = fadeBitmap.getWidth();
                int height = fadeBitmap.getHeight();

                if (mTransitionGLBuffer != null && (mTransitionGLBuffer.getSize().width == width && mTransitionGLBuffer.getSize().height == height)) {
                    mTransitionGLBuffer.getTexture().changeBitmap(fadeBitmap);
                    fadeBitmap.recycle();
                }
                else {
                    if (mTransitionGLBuffer != null) {
                        mTransitionGLBuffer.release();
                    }

                    mTransitionGLBuffer = new GLBuffer(fadeBitmap, true);
                }

                mProcess.setTransitionBuffer((mTransitionGLBuffer));
            }
        }
    }

    /**
     * Builds a music AudioItem from addon options. Missing keys fall back to defaults: volume 0.6,
     * fade-out and loop on, fade-in and intro exception off, empty ranges. changeAudioItem keeps
     * an existing item only when getAudioAsset's result equals its info, so that method repeats
     * these steps.
     */
    public void addAudioItem(HashMap<String, Object> options) {
        int id = -1;
        if (containsKey(options, MusicParsableKey.ID)) {
            id = (Integer) getObject(options, MusicParsableKey.ID);
        }

        TimeRange timeRange = TimeRange.zero();
        if (containsKey(options, MusicParsableKey.TIME_RANGE)) {
            timeRange = (TimeRange) getObject(options, MusicParsableKey.TIME_RANGE);
        }

        TimeRange introRange = TimeRange.zero();
        if (containsKey(options, MusicParsableKey.INTRO_RANGE)) {
            introRange = (TimeRange) getObject(options, MusicParsableKey.INTRO_RANGE);
        }

        TimeRange loopRange = TimeRange.zero();
        if (containsKey(options, MusicParsableKey.LOOP_RANGE)) {
            loopRange = (TimeRange) getObject(options, MusicParsableKey.LOOP_RANGE);
        }

        Time offsetTime = Time.zero();
        if (containsKey(options, MusicParsableKey.OFFSET_TIME)) {
            offsetTime = (Time) getObject(options, MusicParsableKey.OFFSET_TIME);
        }

        double introSeconds = 0;
        if (containsKey(options, MusicParsableKey.NATURAL_INTRO_SECONDS)) {
            introSeconds = (double) getObject(options, MusicParsableKey.NATURAL_INTRO_SECONDS);
        }

        double loopSeconds = 0;
        if (containsKey(options, MusicParsableKey.NATURAL_LOOP_SECONDS)) {
            loopSeconds = (double) getObject(options, MusicParsableKey.NATURAL_LOOP_SECONDS);
        }

        TimeRange musicTimeRange = TimeRange.zero();
        if (containsKey(options, MusicParsableKey.COMPOSITION_RANGE)) {
            musicTimeRange = (TimeRange) getObject(options, MusicParsableKey.COMPOSITION_RANGE);
        }

        double skipSeconds = 0;
        if (containsKey(options, MusicParsableKey.TRACK_PASS_SECONDS)) {
            skipSeconds = (double) getObject(options, MusicParsableKey.TRACK_PASS_SECONDS);
        }

        float volume = 0.6f;
        if (containsKey(options, MusicParsableKey.VOLUME)) {
            volume = (float) getObject(options, MusicParsableKey.VOLUME);
        }

        boolean fadeIn = false;
        if (containsKey(options, MusicParsableKey.FADE_IN)) {
            fadeIn = (boolean) getObject(options, MusicParsableKey.FADE_IN);
        }

        boolean fadeOut = true;
        if (containsKey(options, MusicParsableKey.FADE_OUT)) {
            fadeOut = (boolean) getObject(options, MusicParsableKey.FADE_OUT);
        }

        boolean loop = true;
        if (containsKey(options, MusicParsableKey.LOOP)) {
            loop = (boolean) getObject(options, MusicParsableKey.LOOP);
        }

        boolean exceptionIntro = false;
        if (containsKey(options, MusicParsableKey.EXCEPTION_INTRO)) {
            exceptionIntro = (boolean) getObject(options, MusicParsableKey.EXCEPTION_INTRO);
        }

        AssetFileDescriptor fd0 = null;
        if (containsKey(options, MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR)) {
            fd0 = (AssetFileDescriptor) getObject(options, MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR);
        }

        AssetFileDescriptor fd1 = null;
        if (containsKey(options, MusicParsableKey.SECONDARY_ASSET_FILE_DESCRIPTOR)) {
            fd1 = (AssetFileDescriptor) getObject(options, MusicParsableKey.SECONDARY_ASSET_FILE_DESCRIPTOR);
        }

        Uri path0 = null;
        if (containsKey(options, MusicParsableKey.PRIMARY_FILE_NAME)) {
            String path = (String)options.get(MusicParsableKey.PRIMARY_FILE_NAME.toString());
            if (path != null) {
                path0 = Uri.parse(path);
            }
        }

        Uri path1 = null;
        if (containsKey(options, MusicParsableKey.SECONDARY_FILE_NAME)) {
            String path = (String)options.get(MusicParsableKey.SECONDARY_FILE_NAME.toString());
            if (path != null) {
                path1 = Uri.parse(path);
            }
        }

        AssetInfo musicInfo = new AssetInfo();
        musicInfo.startTime = timeRange.getStart();
        musicInfo.endTime = timeRange.getEnd();

        musicInfo.introSeconds = Time.valueOf(introSeconds);
        musicInfo.introRange = introRange;
        musicInfo.loopRange = loopRange;
        musicInfo.volume = volume;
        musicInfo.loop = loop;
        musicInfo.loopSeconds = Time.valueOf(loopSeconds);
        musicInfo.musicDuration = musicTimeRange.getDuration();

        if (fadeIn) {
            musicInfo.fadeInDuration = new Time(MultiTrack.getDefaultFadeInSeconds());
        }
        if (fadeOut) {
            musicInfo.fadeOutDuration = new Time(MultiTrack.getDefaultFadeOutSeconds());
        }

        // Starting pass ranges: one before the composition range start and one after its end,
        // built with loopSeconds.
        musicInfo.passRanges.add(new TimeRange(0, musicTimeRange.getStart().getValue()));
        musicInfo.passRanges.add(new TimeRange(musicTimeRange.getEndValue(), new Time(loopSeconds).subtract(musicTimeRange.getEnd()).getValue()));

        // When either the intro or the loop range is empty, the intro range is copied into the
        // loop slot and the intro is emptied. The local intro and loop ranges follow that change.
        if (introRange.getDurationValue() <= 0L || loopRange.getDurationValue() <= 0L) {
            musicInfo.loopRange = musicInfo.introRange.clone();
            musicInfo.introRange = new TimeRange();
            musicInfo.makeSegments();

            introRange = musicInfo.introRange.clone();
            loopRange = musicInfo.loopRange.clone();
        }

        long startOfMusicRange = musicTimeRange.getStartValue();
        long introDuration = introRange.getDurationValue();

        musicInfo.offsetTime = new Time(startOfMusicRange);

        // 큰 쪽을 기준으로 합니다.
        if (startOfMusicRange > introDuration) {
            // When the composition starts beyond the intro, the first pass range covers the gap. A
            // start of 10,000,000 with an intro of 4,000,000 gives 6,000,000. offsetPlus adds the
            // composition duration: 6,000,000 + 15,000,000 = 21,000,000. The second range is built
            // from offsetPlus plus 69660.
            long lPart = startOfMusicRange - introDuration;
            musicInfo.passRanges.set(0, new TimeRange(0, lPart));

            long offsetPlus = lPart + musicTimeRange.getDurationValue();

            long rPart = Time.valueOf(loopSeconds).getValue() - offsetPlus;
            musicInfo.passRanges.set(1, new TimeRange(offsetPlus + 69660L, rPart));
        }
        else if (introDuration > loopRange.getDurationValue()) {
            // When the intro is longer than the loop range, the first pass range is empty. The cut
            // is the composition duration minus the part of the intro past the composition start,
            // capped at the loop duration. Intro 8,000,000 and start 2,000,000 give 6,000,000; a
            // 20,000,000 duration leaves 14,000,000, capped to a 10,000,000 loop.
            long l_part = introDuration - musicTimeRange.getStartValue();
            long cut_available = musicTimeRange.getDurationValue() - l_part;

            if (cut_available > loopRange.getDurationValue()) {
                cut_available = loopRange.getDurationValue();
            }

            musicInfo.passRanges.set(0, new TimeRange(0, 0));
            musicInfo.passRanges.set(1, new TimeRange(cut_available + 69660L, Time.valueOf(loopSeconds).getValue() - cut_available));
        }

        // musicInfo.fileDuration 설정
        musicInfo.fileDuration.setValue(musicInfo.introRange.getDurationValue() + loopRange.getDuration().getValue());

        // Segments are rebuilt after the pass ranges change, and again when looping is off and the
        // trailing pass range is dropped.
        musicInfo.makeSegments();

        if (!loop) {
            musicInfo.passRanges.remove(1);
            musicInfo.makeSegments();
        }

        AudioItem audioItem = null;

        // Two sources are used only when both intro and loop ranges are non-empty.
        if (introRange.getDurationValue() > 0 && loopRange.getDurationValue() > 0) {
            audioItem = new AudioItem(mContext, id, path0, path1, fd0, fd1, musicInfo);
        }
        else {
            audioItem = new AudioItem(mContext, id, path0, fd0, musicInfo);
        }

        audioItem.initAudioItem();

        if (loop) {
            // 루프 구역.
            TimeRange playTR = new TimeRange();

            if (exceptionIntro) {
                playTR.setStart(Time.zero());
                playTR.setEnd(loopRange.getEnd());
            }
            else {
                playTR.set(musicTimeRange);
            }

            // The loop end starts as the play range end. With an intro, the part of the intro past
            // the composition start is subtracted from the composition duration. The first pass
            // range end is added back only when the composition starts after the intro. Intro
            // 4,000,000, start 10,000,000, duration 15,000,000 and pass end 6,000,000 give
            // 21,000,000. Then 69660 more is added, unless the intro exception pins the end to the
            // loop end.
            long localEnd = playTR.getEndValue();

            long introDuration2 = introRange.getDuration().getValue();
            long playDuration = musicTimeRange.getDurationValue();
            long offset = musicTimeRange.getStartValue();
            long introRPart = musicInfo.passRanges.get(0).getEndValue();

            if (introDuration2 > 0) {
                // intro 가 있다
                long lDiff = introDuration2 - offset;
                if (lDiff < 0) {
                    lDiff = 0;
                }
                else {
                    introRPart = 0;
                }

                localEnd = playDuration - lDiff + introRPart;

                if (exceptionIntro) {
                    localEnd = loopRange.getEnd().getValue();
                }
                else {
                    localEnd += 69660L;
                }

            }

            audioItem.setLoop(true, introRPart, localEnd, exceptionIntro);
            if (exceptionIntro) {
                audioItem.makeLoopBuffer(localEnd);
            }
        }

        audioItem.setAudioOnly();

        // A skip that would move the start below zero clamps the start to zero, shortens the end
        // by the same amount and records that amount as trackSkipPos. Start 0 with a skip value of
        // -2,000,000 keeps start 0, pulls the end back 2,000,000 and stores -2,000,000.
        long tPlus = Time.valueOf(skipSeconds).getValue();
        long tPlusStart = audioItem.getAssetInfo().startTime.getValue();
        tPlusStart += tPlus;

        if (tPlusStart < 0) {
            audioItem.getAssetInfo().startTime.setValue(0L);
            audioItem.getAssetInfo().endTime.setValue(audioItem.getAssetInfo().endTime.getValue() + tPlusStart);
            audioItem.getAssetInfo().trackSkipPos = tPlusStart;

            Log.a("AddAudioItem trackSkipPos:" + tPlusStart + " start:" + audioItem.getAssetInfo().startTime.getValue() + " end:"
                    + audioItem.getAssetInfo().endTime);
        }

        if (audioItem != null) {
            mAudioItemList.add(audioItem);
        }
    }

    /**
     * Same option parsing and range derivation as addAudioItem, returning only the AssetInfo
     * without opening any audio source. changeAudioItem compares its result with existing items'
     * info to decide which items to keep.
     */
    public AssetInfo getAudioAsset(HashMap<String, Object> options) {
        int id = -1;
        if (containsKey(options, MusicParsableKey.ID)) {
            id = (Integer) getObject(options, MusicParsableKey.ID);
        }

        TimeRange timeRange = TimeRange.zero();
        if (containsKey(options, MusicParsableKey.TIME_RANGE)) {
            timeRange = (TimeRange) getObject(options, MusicParsableKey.TIME_RANGE);
        }

        TimeRange introRange = TimeRange.zero();
        if (containsKey(options, MusicParsableKey.INTRO_RANGE)) {
            introRange = (TimeRange) getObject(options, MusicParsableKey.INTRO_RANGE);
        }

        TimeRange loopRange = TimeRange.zero();
        if (containsKey(options, MusicParsableKey.LOOP_RANGE)) {
            loopRange = (TimeRange) getObject(options, MusicParsableKey.LOOP_RANGE);
        }

        Time offsetTime = Time.zero();
        if (containsKey(options, MusicParsableKey.OFFSET_TIME)) {
            offsetTime = (Time) getObject(options, MusicParsableKey.OFFSET_TIME);
        }

        double introSeconds = 0;
        if (containsKey(options, MusicParsableKey.NATURAL_INTRO_SECONDS)) {
            introSeconds = (double) getObject(options, MusicParsableKey.NATURAL_INTRO_SECONDS);
        }

        double loopSeconds = 0;
        if (containsKey(options, MusicParsableKey.NATURAL_LOOP_SECONDS)) {
            loopSeconds = (double) getObject(options, MusicParsableKey.NATURAL_LOOP_SECONDS);
        }

        TimeRange musicTimeRange = TimeRange.zero();
        if (containsKey(options, MusicParsableKey.COMPOSITION_RANGE)) {
            musicTimeRange = (TimeRange) getObject(options, MusicParsableKey.COMPOSITION_RANGE);
        }

        double skipSeconds = 0;
        if (containsKey(options, MusicParsableKey.TRACK_PASS_SECONDS)) {
            skipSeconds = (double) getObject(options, MusicParsableKey.TRACK_PASS_SECONDS);
        }

        float volume = 0.6f;
        if (containsKey(options, MusicParsableKey.VOLUME)) {
            volume = (float) getObject(options, MusicParsableKey.VOLUME);
        }

        boolean fadeIn = false;
        if (containsKey(options, MusicParsableKey.FADE_IN)) {
            fadeIn = (boolean) getObject(options, MusicParsableKey.FADE_IN);
        }

        boolean fadeOut = true;
        if (containsKey(options, MusicParsableKey.FADE_OUT)) {
            fadeOut = (boolean) getObject(options, MusicParsableKey.FADE_OUT);
        }

        boolean loop = true;
        if (containsKey(options, MusicParsableKey.LOOP)) {
            loop = (boolean) getObject(options, MusicParsableKey.LOOP);
        }

        boolean exceptionIntro = false;
        if (containsKey(options, MusicParsableKey.EXCEPTION_INTRO)) {
            exceptionIntro = (boolean) getObject(options, MusicParsableKey.EXCEPTION_INTRO);
        }

        AssetFileDescriptor fd0 = null;
        if (containsKey(options, MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR)) {
            fd0 = (AssetFileDescriptor) getObject(options, MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR);
        }

        AssetFileDescriptor fd1 = null;
        if (containsKey(options, MusicParsableKey.SECONDARY_ASSET_FILE_DESCRIPTOR)) {
            fd1 = (AssetFileDescriptor) getObject(options, MusicParsableKey.SECONDARY_ASSET_FILE_DESCRIPTOR);
        }

        Uri path0 = null;
        if (containsKey(options, MusicParsableKey.PRIMARY_FILE_NAME)) {
            String path = (String)options.get(MusicParsableKey.PRIMARY_FILE_NAME.toString());
            if (path != null) {
                path0 = Uri.parse(path);
            }
        }

        Uri path1 = null;
        if (containsKey(options, MusicParsableKey.SECONDARY_FILE_NAME)) {
            String path = (String)options.get(MusicParsableKey.SECONDARY_FILE_NAME.toString());
            if (path != null) {
                path1 = Uri.parse(path);
            }
        }

        AssetInfo musicInfo = new AssetInfo();
        musicInfo.startTime = timeRange.getStart();
        musicInfo.endTime = timeRange.getEnd();

        musicInfo.introSeconds = Time.valueOf(introSeconds);
        musicInfo.introRange = introRange;
        musicInfo.loopRange = loopRange;
        musicInfo.volume = volume;
        musicInfo.loop = loop;
        musicInfo.loopSeconds = Time.valueOf(loopSeconds);
        musicInfo.musicDuration = musicTimeRange.getDuration();

        if (fadeIn) {
            musicInfo.fadeInDuration = new Time(MultiTrack.getDefaultFadeInSeconds());
        }
        if (fadeOut) {
            musicInfo.fadeOutDuration = new Time(MultiTrack.getDefaultFadeOutSeconds());
        }

        musicInfo.passRanges.add(new TimeRange(0, musicTimeRange.getStart().getValue()));
        musicInfo.passRanges.add(new TimeRange(musicTimeRange.getEndValue(), new Time(loopSeconds).subtract(musicTimeRange.getEnd()).getValue()));

        if (introRange.getDurationValue() <= 0L || loopRange.getDurationValue() <= 0L) {
            musicInfo.loopRange = musicInfo.introRange.clone();
            musicInfo.introRange = new TimeRange();
            musicInfo.makeSegments();

            introRange = musicInfo.introRange.clone();
            loopRange = musicInfo.loopRange.clone();
        }

        long startOfMusicRange = musicTimeRange.getStartValue();
        long introDuration = introRange.getDurationValue();

        musicInfo.offsetTime = new Time(startOfMusicRange);

        // 큰 쪽을 기준으로 합니다.
        if (startOfMusicRange > introDuration) {
            long lPart = startOfMusicRange - introDuration;
            musicInfo.passRanges.set(0, new TimeRange(0, lPart));

            long offsetPlus = lPart + musicTimeRange.getDurationValue();

            Log.a("AudioIssue musicTimeRange.start:" + musicTimeRange.getStartValue() + " start:"+lPart + " intro:"+introDuration);
            Log.a("AudioIssue musicTimeRange.end:" + musicTimeRange.getEndValue() + " musicTimeRange.duration:" + musicTimeRange.getDurationValue() + " dur:"+(musicInfo.endTime.getValue() - musicInfo.startTime.getValue()));

            long rPart = Time.valueOf(loopSeconds).getValue() - offsetPlus;
            musicInfo.passRanges.set(1, new TimeRange(offsetPlus + 69660L, rPart));
        }
        else if (introDuration > loopRange.getDurationValue()) {
            long l_part = introDuration - musicTimeRange.getStartValue();
            long cut_available = musicTimeRange.getDurationValue() - l_part;

            if (cut_available > loopRange.getDurationValue()) {
                cut_available = loopRange.getDurationValue();
            }

            musicInfo.passRanges.set(0, new TimeRange(0, 0));
            musicInfo.passRanges.set(1, new TimeRange(cut_available + 69660L, Time.valueOf(loopSeconds).getValue() - cut_available));
        }

        // musicInfo.fileDuration 설정
        musicInfo.fileDuration.setValue(musicInfo.introRange.getDurationValue() + loopRange.getDuration().getValue());

        musicInfo.makeSegments();

        if (!loop) {
            musicInfo.passRanges.remove(1);
            musicInfo.makeSegments();
        }

        if (loop) {
            // 루프 구역.
            long localStart = 0;
            long localEnd = 0;
            TimeRange playTR = new TimeRange();

            if (exceptionIntro) {
                playTR.setStart(Time.zero());
                playTR.setEnd(loopRange.getEnd());
            }
            else {
                playTR.set(musicTimeRange);
            }

            long trimStart = playTR.getStartValue();
            localEnd = playTR.getEndValue();

            long introEnd = introRange.getEnd().getValue();
            long introDuration2 = introRange.getDuration().getValue();
            long playDuration = playTR.getDuration().getValue();
            long offset = musicTimeRange.getStartValue();
            long introRPart = musicInfo.passRanges.get(0).getEnd().getValue();


            if (introDuration2 > 0) {
                // intro 가 있다
                long lDiff = introDuration2 - offset;
                if (lDiff < 0) {
                    lDiff = 0;
                }
                else {
                    introRPart = 0;
                }

                localEnd = playDuration - lDiff + introRPart;

                if (exceptionIntro) {
                    localEnd = loopRange.getEnd().getValue();
                }

            }

        }

        long tPlus = Time.valueOf(skipSeconds).getValue();
        long tPlusStart = musicInfo.startTime.getValue();
        tPlusStart += tPlus;

        if (tPlusStart < 0) {
            musicInfo.startTime.setValue(0L);
            musicInfo.endTime.setValue(musicInfo.endTime.getValue() + tPlusStart);
            musicInfo.trackSkipPos = tPlusStart;
        }

        return musicInfo;
    }

    public void removeAudioItem(int id) {
        // No effect when no music item has the id.
        removeAudioItem(getAudioItem(id));
    }

    public void removeAudioItem(AudioItem item) {
        if (item != null) {
            mAudioItemList.remove(item);
            item.release();
        }
    }

    public void removeAllAudioItem() {
        // Releases every item, last first, then empties the list.
        for (int i = mAudioItemList.size() - 1; i >= 0; i--) {
            mAudioItemList.get(i).release();
        }

        mAudioItemList.clear();
    }

    /**
     * Options are keyed by each MusicParsableKey's toString() value, as in putObject and
     * getObject.
     */
    protected boolean containsKey(HashMap<String, Object> options, MusicParsableKey key) {
        return options.containsKey(key.toString());
    }

    protected void putObject(OptionMap options, Object value, MusicParsableKey key) {
        options.put(key.toString(), value);
    }

    protected Object getObject(HashMap<String, Object> options, MusicParsableKey key) {
        return options.get(key.toString());
    }

    /**
     * Creates the fallback AudioTrack when none was supplied: 44,100 Hz stereo 16-bit PCM in
     * streaming mode on the music stream.
     */
    public void makeAudioTrack() {
        // the computed minimum is not used; a fixed 4096-byte buffer is requested
        Math.max(AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT),
                8820 * (Integer.bitCount(AudioFormat.CHANNEL_OUT_STEREO) * 2));

        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM);
    }

//#endregion

    // ====================================================================================================================
//#region JBPlayerFrameController

    public void flush() {
        // Leaves single-frame mode and flushes every video item.
        mOnlyOneFrame = false;

        for (AVItem item : mVideoItems) {
            if (item != null) {
                item.flush();
            }
        }
    }

    /**
     * Returns the nearest music item starting strictly after the given time; on equal gaps, the
     * earlier item in the list wins. With starts 3, 7 and 9 and elapsed 5, it returns the item at
     * 7. With none later, it returns null.
     */
    public AudioItem findNextMusicItem(Time elapsed) {
        Iterator<AudioItem> itemIterator = mAudioItemList.iterator();
        long current = elapsed.getValue();
        long gap = Long.MAX_VALUE;
        AudioItem next = null;

        while(itemIterator.hasNext()) {
            AudioItem item = itemIterator.next();
            long value = item.getAssetInfo().startTime.getValue();
            long diff = value - current;
            if (diff > 0 && diff < gap) {
                next = item;
                gap = diff;
            }
        }

        return next;
    }

    /**
     * Returns the index, counted over non-null items, of the first item whose start and end
     * enclose the time, both ends inclusive, or 0 when none does. With items spanning 0 to 3 and 3
     * to 6, elapsed 3 gives 0.
     */
    public int findMainIndex(Time elapsed) {
        int index = 0;
        int count = 0;

        Iterator<AVItem> itemIterator = mVideoItems.iterator();
        while (itemIterator.hasNext()) {
            AVItem item = itemIterator.next();
            if (item == null) {
                continue;
            }

            count++;
            if (item.getAssetInfo().startTime.getValue() <= elapsed.getValue()
                    && item.getAssetInfo().endTime.getValue() >= elapsed.getValue())
            {
                index = count - 1;
                break;
            }
        }

        return index;
    }

    public void disableNotNearItems(int main, long pos, String mode) {
        disableNotNearItems(main, pos, mode, false);
    }

    /**
     * Disables every video item more than one index from main: with main 2 of five items, items 0
     * and 4 are disabled.
     */
    public void disableNotNearItems(int main, long pos, String mode, boolean nobuffer) {
        ArrayList<AVItem> disableList = new ArrayList<>();
        String log = "GlobalCodec Disable Index ";

        for (int index = 0; index < mVideoItems.size(); index++) {
            int dist = Math.abs(main - index);
            if (dist > 1) {
                log += " " + index + ":" + mVideoItems.get(index).getClipId();
                mVideoItems.get(index).setDisable(true);
                disableList.add(mVideoItems.get(index));
            }
        }
    }

    /**
     * Re-sends the last sent frame at its own time. Force also clears the seekAndPlayDuration stop
     * point so the refresh is not suppressed.
     */
    public void refreshFrame(boolean force) {
        if (mStateValues.get().isChanging()) {
            return;
        }

        if (force) {
            mStateValues.get().delta.setInvalid();
        }

        if (mSendingCache != null) {
            refreshFrame(mSendingCache.getTime(), force);
        }
    }

    public void refreshFrame(Time elapsed) {
        refreshFrame(elapsed, false);
    }

    public void refreshFrame() {
        refreshFrame(false);
    }

    /**
     * Runs only when a frame has been sent and no timed play is pending, or when forced. On the GL
     * thread it checks that every cached track still has a GL buffer, and drops the refresh if any
     * is missing. Otherwise it re-sends through getSendingCacheBuffer, which queues one more GL
     * job.
     */
    public void refreshFrame(Time elapsed, boolean force) {
        if (mStateValues.get().isChanging()) {
            return;
        }

        if (mSendingCache != null && (mStateValues.get().delta.isInvalid() || force)) {
            try {
                mGLContext.bindingAsync(() -> {
                    final boolean[] doneWrong = {false};

                    Map<String, GLTrackBuffer> map = mSendingCache.getDataMap();

                    if (map != null) {
                        map.forEach((tag, trackBuffer) -> {
                            if (trackBuffer == null) {
                                Log.a("refreshFrame" + " Dropped by " + tag + " trackBuffer is NULL");
                                doneWrong[0] = true;
                            }
                            else if (trackBuffer.getBuffer() == null) {
                                Log.a("refreshFrame" + " Dropped by " + tag + " glbuffer is NULL");
                                doneWrong[0] = true;
                            }
                        });
                    }
                    else {
                        Log.a("refreshFrame" + " Dropped by datamap is NULL");
                        doneWrong[0] = true;
                    }

                    if (!doneWrong[0]) {
                        getSendingCacheBuffer(elapsed, (finalGLBuffer, addonGLBuffer, processingGLBuffer) -> {
                            Log.a("S:" + finalGLBuffer + " P:" + addonGLBuffer + " SP");
                        });
                    }
                });
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshAddon(Time elapsed, Addon addon) {
        // Re-sends the cached tracks at the given time so addon changes show, unless a timed play
        // is pending; a failure to queue is ignored.
        if (mSendingCache != null && mStateValues.get().delta.isInvalid()) {
            try {
                mGLContext.bindingAsync(() -> {
                    sendCache(mSendingCache, elapsed, true, (finalGLBuffer, addonGLBuffer, processingGLBuffer) -> {
                    });
                });
            }
            catch (Exception e) {
            }
        }
    }

//#endregion

    // ====================================================================================================================
//#region JBPlayerPlaySeekController

    public void seekAndPlayTimeRange(TimeRange timeRange) {
        // Plays the given range: seek to its start, then play for its duration.
        seekAndPlayDuration(timeRange.getStart(), timeRange.getDuration());
    }

    public void seekAndPlayTimeRange(TimeRange timeRange, Runnable runnable) {
        seekAndPlayDuration(timeRange.getStart(), timeRange.getDuration(), runnable);
    }

    public void seekAndPlayDuration(Time duration) {
        // Starts from the service's current time.
        seekAndPlayDuration(PlayerService.service().getTime(), duration);
    }

    public void seekAndPlayDurationCancel() {
        // Cancels a timed play: drops pending commands, clears the stop point, pauses directly and
        // drops pending decoder seeks.
        Log.a("SeekAndPlay removeCallbacksAndMessages seekAndPlayDurationCancel");
        Log.a("SEEK AND PLAY DURATION CANCEL");
        threadRunCommandReset();
        mStateValues.get().delta.setInvalid();
        playPauseDirect(false);
        clearForceSeek();
    }

    public void seekAndPlayDuration(Time position, Time duration) {
        seekAndPlayDuration(position, duration, null);
    }

    /**
     * Timed play from a position. The pause runs on the calling thread. Its callback posts a
     * command that seeks precisely, sets delta to processElapsed plus duration, lifts the
     * interrupt and plays. threadRunRender pauses once processElapsed reaches delta: from
     * 2,000,000 for 3,000,000, the stop point is 5,000,000.
     */
    public void seekAndPlayDuration(Time position, Time duration, Runnable runnable) {
        threadRunCommandReset();
        mStateValues.get().delta.setInvalid();

        clearForceSeek();

        playPauseDirect(false, false, new Runnable() {
            @Override
            public void run() {
                threadRunCommandPlay(new Runnable() {
                    @Override
                    public void run() {
                        seekConfirmDirect(position, true, new Runnable() {
                            @Override
                            public void run() {
                                Log.a("SEEK AND PLAY EXECUTE");
                                mStateValues.get().delta = Time.valueOf(mStateValues.get().processElapsed.getValue() + duration.getValue());

                                mInterrupt.set(false);
                                playPauseDirect(true, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (runnable != null) {
                                            GlobalThread.runAsyncOnMain(runnable);
                                        }
                                    }
                                });
                            }
                        }, true, true);
                    }
                });
            }
        });
    }


    // =================================================================================================================================
//#region JBPlayerEnqueueController

    public GLContext getGLContext() {
        return mGLContext;
    }

    /**
     * Time of the last sent frame, or zero before any frame has been sent.
     */
    public Time getSendingCacheTime() {
        if (mSendingCache != null) {
            return mSendingCache.getTime();
        }

        return Time.zero();
    }

    /**
     * Queues a GL job that re-sends the last cache when it holds tracks; otherwise the completion
     * is not called.
     */
    public void getSendingCacheBuffer(Time currentElapsed, GLBufferRunnable.Triple completion) {
        mGLContext.bindingAsync(() -> {
            if (mSendingCache != null && mSendingCache.getDataMap() != null && mSendingCache.getDataMap().size() > 0) {
                sendCache(mSendingCache, currentElapsed, true, completion);
            }
        });
    }

    public void getSendingCacheSourceBitmap(BitmapRunnable completion) {
        getSendingCacheSourceBitmap(getSendingCacheTime(), completion);
    }

    /**
     * Without a cached frame, a precise seek to the time is requested and the frame rendered, but
     * no bitmap is delivered. With a cached frame, it is re-sent, and the final buffer's bitmap
     * goes to the completion on the main thread when that buffer exists.
     */
    public void getSendingCacheSourceBitmap(Time currentElapsed, BitmapRunnable completion) {
        mGLContext.bindingAsync(() -> {
            if (mSendingCache == null) {
                seekConfirm(currentElapsed, true, new Runnable() {
                    @Override
                    public void run() {
                        doRenderFrame(new Runnable() {
                            @Override
                            public void run() {
                                // perform nothing.
                            }
                        }, null);
                    }
                }, true);
            }
            else {
                sendCache(mSendingCache, currentElapsed, true, (finalGLBuffer, addonGLBuffer, processingGLBuffer) -> {
                    if (Objects.nonNull(finalGLBuffer)) {
                        Bitmap bitmap = finalGLBuffer.createBitmap();

                        GlobalThread.runAsyncOnMain(() -> {
                            if (completion != null) {
                                completion.run(bitmap);
                            }
                        });
                    }
                });
            }
        });
    }

    public ArrayList<AudioItem> getAudioItemList() {
        return mAudioItemList;
    }

    /**
     * Returns the first music item with the id, or null.
     */
    public AudioItem getAudioItem(int id) {
        Iterator<AudioItem> itemIterator = mAudioItemList.iterator();

        while(itemIterator.hasNext()) {
            AudioItem item = itemIterator.next();
            if (item.getItemId() == id) {
                return item;
            }
        }

        return null;
    }

    public GLTrackProcess getTrackProcess() {
        return mProcess;
    }

    /**
     * Maps the clip tag of each visible non-image item to the current time. An item is visible
     * from its start until its end, or until its trailing delay range ends if it has one.
     */
    public HashMap<String, Long> getPreviewItems(Time elapsed) {
        HashMap<String, Long> previewItems = new HashMap<>();
        Iterator<AVItem> itemIterator = mVideoItems.iterator();
        Time currentTime = elapsed.clone();

        while(itemIterator.hasNext()) {
            AVItem item = itemIterator.next();

            long pos = item.getAssetInfo().getLocalTimeFrom(elapsed.getValue());

            if (item != null) {
                boolean show = true;
                if (item.getAssetInfo().startTime.getValue() > currentTime.getValue()) {
                    show = false;
                }
                else if (item.getAssetInfo().endTime.getValue() < currentTime.getValue()) {
                    boolean lastDelay = item.getAssetInfo().hasLastDelay;
                    if (lastDelay) {
                        if (item.getAssetInfo().lastDelayRange.getEndValue() <= currentTime.getValue()) {
                            show = false;
                        }
                    }
                    else {
                        show = false;
                    }
                }

                if (!show) {
                    continue;
                }

                if (item.getAssetInfo().assetType != Asset.Type.IMAGE) {
                    previewItems.put(item.getClipTag(), currentTime.getValue());
                }
            }
        }

        return previewItems;
    }

    /**
     * Resumes each visible non-image item at its local position, using the same visibility test as
     * getPreviewItems. The returned list is left empty.
     */
    public ArrayList<AVItem> getResumeItems(Time elapsed) {
        ArrayList<AVItem> items = new ArrayList<>();

        Iterator<AVItem> itemIterator = mVideoItems.iterator();
        Time currentTime = elapsed.clone();

        while(itemIterator.hasNext()) {
            AVItem item = itemIterator.next();

            long pos = item.getAssetInfo().getLocalTimeFrom(elapsed.getValue());

            if (item != null) {
                boolean show = true;
                if (item.getAssetInfo().startTime.getValue() > currentTime.getValue()) {
                    show = false;
                }
                else if (item.getAssetInfo().endTime.getValue() < currentTime.getValue()) {
                    boolean lastDelay = item.getAssetInfo().hasLastDelay;
                    if (lastDelay) {
                        if (item.getAssetInfo().lastDelayRange.getEndValue() <= currentTime.getValue()) {
                            show = false;
                        }
                    }
                    else {
                        show = false;
                    }
                }

                if (!show) {
                    continue;
                }

                if (item.getAssetInfo().assetType != Asset.Type.IMAGE) {
                    item.setResumeDirect(pos);
                }
            }
        }

        return items;
    }

    /**
     * Pauses directly, detaches the frame callback, forces the paused flags and disables every
     * video and music decoder.
     */
    public void shutdownAllDecoders() {
        playPauseDirect(false);

        threadRefreshFrameCallback();

        mPause = true;
        mOnlyOneFrame = false;

        for (int i = 0; i < mVideoItems.size(); i++) {
            mVideoItems.get(i).setDisable(true);
        }

        for (AudioItem item : mAudioItemList) {
            item.setDisable();
        }
    }

    /**
     * Audio-thread mixing step at audioDelta, the audio clock. The next upcoming music item is
     * only prepared, and items outside their window are paused and unprepared. Active items are
     * enabled, resumed with a seek when paused, and read only when the mixer has room for twice
     * GlobalCodec.getAudioDataLength(2). Video items then have their audio paused after their end
     * and resumed while the item itself runs.
     */
    public void procAudio(Time audioDelta) {
        ArrayList<AudioBuffer> audioBufferList = new ArrayList<>();
        long currentLimit = 0;
        Iterator<AVItem> itemIterator = mVideoItems.iterator();
        AudioItem nextItem = findNextMusicItem(audioDelta);

        {
            Iterator<AudioItem> audioIterator = mAudioItemList.iterator();

            while (audioIterator.hasNext()) {
                AudioItem audioItem = audioIterator.next();
                if (audioItem == null) {
                    continue;
                }

                if (nextItem != null && nextItem.getItemId() == audioItem.getItemId()) {
                    // prepare BUFFERING
                    if (!audioItem.isPrepared()) {
                        audioItem.prepare();
                    }

                    continue;
                }

                if (audioItem.getAssetInfo().startTime.getValue() > audioDelta.getValue()) {
                    audioItem.setPause(0L);
                    audioItem.setPrepare(false);
                    continue;
                }
                else if (audioItem.getAssetInfo().endTime.getValue() < audioDelta.getValue()) {
                    audioItem.setPause(0L);
                    audioItem.setPrepare(false);
                    continue;
                }

                if (!audioItem.isEnabled()) {
                    audioItem.setEnable();
                }

                if (audioItem.isPause()) {
                    audioItem.setResume();
                    audioItem.seekTo(audioDelta.getValue(), false);
                }

                int writeBufferSize1 = mAudioMixer.getWriteBufferSize(audioItem);
                if (writeBufferSize1 >= GlobalCodec.getAudioDataLength(2) * 2) {
                    audioItem.read(true);
                }
                else {
                    Log.a("AudioPlayer MixBuffer full, skip :" + audioItem.getSampleRate() + " id:" + audioItem.getItemId());
                }
            }
        }

        while (itemIterator.hasNext()) {
            AVItem item = itemIterator.next();
            if (item == null) {
                continue;
            }

            if (item.getAssetInfo().startTime.getValue() > audioDelta.getValue()) {
                continue;
            }

            // currentLimit is 0, so an item's audio pauses once audioDelta passes its end.
            long durationPos = audioDelta.getValue() + currentLimit;

            if (item.getAssetInfo().endTime.getValue()  + currentLimit < durationPos) {
                item.setAudioPause();
                continue;
            }

            if (!item.isItemPaused() && item.isAudioPause()) {
                item.setAudioResume();
            }

            int writeBufferSize1 = mAudioMixer.getWriteBufferSize(item);

            if (writeBufferSize1 < GlobalCodec.getAudioDataLength(2) * 2) {
                // 버퍼가 꽉차서 집어넣지 않는다.
                Log.a("MixBuffer full, skip :" + item.getSampleRate() + " id:" + item.getItemId());
            }
        }


        if (audioBufferList.size() > 0) {
            AudioBuffer audioBuffer = audioBufferList.get(0);
            long value = audioBuffer.info.presentationTimeUs;
            audioBuffer.info.presentationTimeUs = value;
        }
    }

//#endregion

    // ====================================================================================================================
//#region JBPlayerCommentsController

    public boolean readJBMusic(ArrayList<AudioBuffer> list, long elapsed) {
        // Always returns false without reading into the list.
        return false;
    }

//#endregion

    // ====================================================================================================================
//#region JBPlayerTrimmerController

    public void setTrimmerMode(boolean mode, long identifier) {
        // Turning trimmer mode off resets the identifier to -1.
        mTrimmerMode = mode;
        mTrimmerIdentifier = identifier;

        if (!mTrimmerMode) {
            mTrimmerIdentifier = -1;
        }
    }

    public void refreshPassRange(AssetClip assetClip) {
        refreshPassRange(assetClip, null);
    }

    public void refreshPassRange(AssetClip assetClip, Time elapsed) {
        refreshPassRange(assetClip, elapsed, false);
    }

    /**
     * Puts the edited clip back at its index and lets MultiTrack recompute the clip list. It then
     * rebuilds the matching item's info, resetting its start when isClipChanged is set. A non-null
     * elapsed triggers a full seek sequence, and durations are recomputed last.
     */
    public void refreshPassRange(AssetClip assetClip, Time elapsed, boolean isClipChanged) {
        if (assetClip != null) {
            int index = MultiTrack.getClipIndex(mClips, assetClip.getIdentifier().longValue());
            mClips.set(index, assetClip);

            MultiTrack.refresh(mClips);

            for (int i = 0; i < mVideoItems.size(); i++) {
                AVItem item = mVideoItems.get(i);

                if (item != null) {
                    if (item.getClipId() == assetClip.getIdentifier()) {
                        updateClipInfo(0, item, assetClip, isClipChanged);
                    }
                }
            }
        }

        if (elapsed != null) {
            seekToTime(elapsed);
        }

        refreshVideoItemsForDuration();
    }

    /**
     * Clears pending force seeks on every enabled decoder that is not in seek-confirm, so the main
     * item of a precise seek keeps its request. Always returns false.
     */
    public boolean clearForceSeek() {
        if (mVideoItems != null) {
            Iterator<AVItem> itemIterator = mVideoItems.iterator();

            while (itemIterator.hasNext()) {
                AVItem item = itemIterator.next();
                if (item.getVideoCodec() != null && item.isEnabled()) {
                    if (!item.getVideoCodec().isSeekConfirm()) {
                        // 모두 클리어 !!!!
                        item.getVideoCodec().clearForceSeek();
                    }
                }
            }
        }

        return false;
    }

//#endregion

    // ====================================================================================================================
//#region JBPlayerConvertFactoryController

    public boolean isBusy() {
        // Busy while any seek state other than IDLE is active, or while a precise seek or track
        // change holds the interrupt.
        if (!mStateValues.get().isSeekIdle()) {
            return true;
        }

        if (mInterrupt.get()) {
            return true;
        }

        return false;
    }

    /**
     * Sets the volume on the first item with the clip id; an unknown id changes nothing.
     */
    public void setClipVolume(long id, float volume) {
        Iterator<AVItem> itemIterator = mVideoItems.iterator();

        while (itemIterator.hasNext()) {
            AVItem item = itemIterator.next();
            if (item != null) {
                if (item.getClipId() == id) {
                    item.getAssetInfo().volume = volume;
                    break;
                }
            }
        }
    }

    /**
     * Sets the music volume on the first item with the clip id; an unknown id changes nothing.
     */
    public void setClipMusicVolume(long id, float volume) {
        Iterator<AVItem> itemIterator = mVideoItems.iterator();

        while (itemIterator.hasNext()) {
            AVItem item = itemIterator.next();
            if (item != null) {
                if (item.getClipId() == id) {
                    item.getAssetInfo().musicVolume = volume;
                    break;
                }
            }
        }
    }

    /**
     * Renders one frame through a GL binding job. A null elapsed renders the current
     * processElapsed in refresh mode; otherwise it uses seek-confirm mode at the given time.
     * Unlike the render loop, it ignores mInterrupt and applies no frameGap, so seekConfirmDirect
     * can draw while holding the interrupt. The runnable runs after the frame is sent, or at once
     * when no buffers were found.
     */
    public void doRenderFrame(Runnable runnable, Time elapsed) {
        final int checkMode;
        final Time currentElapsed;

        if (elapsed == null) {
            checkMode = CHECK_ON_REFRESH;
            currentElapsed = mStateValues.get().processElapsed.clone();
        }
        else {
            checkMode = CHECK_ON_SEEKCONFIRM;
            currentElapsed = elapsed;
        }

        mGLContext.bindingSync(() -> {
            mTrackBufferMap.clear();
            checkOnTime(checkMode, currentElapsed);

            if (mTrackBufferMap.size() > 0) {
                mStateValues.get().applyProcessElapsedBeforeTargetTime(currentElapsed);

                mStateValues.get().applyProcessing(currentElapsed);

                mProcessingCache.setDataMap(mTrackBufferMap);
                mProcessingCache.setTime(mStateValues.get().processing);

                sendCache(mProcessingCache, mStateValues.get().processing, false, (bL, bR, bS) -> {

                    if (runnable != null) {
                        runnable.run();
                    }

                });
            }
            else
            {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Stores 0 when muted and 1 otherwise.
     */
    public void setMuteMusicVolume(boolean mute) {
        if (mute) {
            mMusicMuteVolume = 0f;
        }
        else {
            mMusicMuteVolume = 1f;
        }
    }

    /**
     * Moves every clock to currentElapsed without touching decoders. It sets the seek state to
     * IDLE, invalidates the target and any pending pass, and sets the process, processing, last
     * and clock times. Its final seekCancel leaves the state PAUSE.
     */
    public void resetPlayValues(Time currentElapsed) {
        mStateValues.get().setSeeking(false);
        mStateValues.get().setSeekElapsedTarget(Time.invalid());

        mRenderingTotalIndex += 1;

        mStateValues.get().setProcessElapsed(currentElapsed, true);
        mStateValues.get().applyProcessElapsedBeforeTargetTime(currentElapsed);
        mStateValues.get().applyProcessing(currentElapsed);
        mStateValues.get().setLastElapsed(currentElapsed);
        mStateValues.get().applyTotalTimesFromNowSubtractTargetTime(currentElapsed);

        seekCancel();
    }

//#endregion

    // ====================================================================================================================================

    public static class StateValues {
        /**
         * Player mode. PLAY and PAUSE follow play, pause and seek calls, CHANGING spans a track
         * change and READY follows it.
         */
        enum State {
            PLAY,
            PAUSE,
            CHANGING,
            READY
        }

        /**
         * Null until the first state change, so before it isPlaying, isPause and isReady are all
         * false, and non-forced play or seekBegin is refused.
         */
        State state;
        SeekState seekState = SeekState.IDLE;
        boolean forceRendering;
        /**
         * Frame intervals come from the standard rates: 30 fps gives 1,000,000,000 / 30 =
         * 33,333,333 ns.
         */
        int videoFrameRate = defaultVideoFrameRate();
        Time videoFrame = Time.valueNanoOf(1000000000L / videoFrameRate);
        int refreshFrameRate = defaultRefreshFrameRate();
        Time refreshFrame = Time.valueNanoOf(1000000000L / refreshFrameRate);
        Time videoDuration = Time.zero();
        Time videoElapsed = Time.zero();
        Time videoStarted = Time.zero();
        Time processElapsed = Time.zero();
        Time processElapsedStamp = Time.zero();
        Time processElapsedBefore = Time.invalid();

        /**
         * Null until refreshVideoItemsForDuration sees at least one item; seekTo(ratio) reads it.
         */
        Time totalDuration;

        Time seekElapsed = Time.zero();
        Time seekElapsedStamp = Time.zero();
        Time seekElapsedBefore = Time.invalid();
        Time seekElapsedTarget = Time.zero();
        /**
         * Uptime before which the frame callback does not publish display time; invalid until
         * playAlone sets it.
         */
        Time skippingElapsed = Time.invalid();
        Time audioElapsed = Time.zero();
        Time audioStarted = Time.zero();
        Time lastElapsed = Time.zero();
        Time tempElapsed = Time.zero();
        /**
         * Last published display time; changeReturning skips unchanged values.
         */
        Time returning = Time.invalid();
        Time processing = Time.invalid();
        /**
         * Stop point for timed play; invalid when none is pending.
         */
        Time delta = Time.invalid();
        /**
         * Offset of the last pass's first track buffer from the requested time, added to reach the
         * processing time.
         */
        Time frameGap = Time.zero();

        public static int defaultVideoFrameRate() {
            return GlobalFeature.getStandardVideoFrameRate();
        }

        public static int defaultRefreshFrameRate() {
            return GlobalFeature.getStandardRefreshFrameRate();
        }

        public void setForceRendering(boolean forceRendering) {
            this.forceRendering = forceRendering;
        }

        public void setPlaying(boolean playing) {
            if (playing) {
                this.state = State.PLAY;
            }
            else {
                this.state = State.PAUSE;
            }
        }

        /**
         * BEGIN, SEEKING and IDLE all set PAUSE, and IDLE also invalidates the scrub target; END
         * leaves the play state alone.
         */
        public void setSeekState(SeekState state) {
            seekState = state;

            if (seekState == SeekState.BEGIN) {
                setPlaying(false);
            }
            else if (seekState == SeekState.IDLE) {
                setSeekElapsedTarget(Time.invalid());
                setPlaying(false);
            }
            else if (seekState == SeekState.SEEKING) {
                setPlaying(false);
            }
        }

        /**
         * Unlike setSeekState, false only returns to IDLE and leaves the target and play state
         * untouched; true forces PAUSE and SEEKING.
         */
        public void setSeeking(boolean seeking) {
            if (seeking) {
                state = State.PAUSE;
                seekState = SeekState.SEEKING;
            }
            else {
                seekState = SeekState.IDLE;
            }
        }

        public boolean isPlaying() {
            return state == State.PLAY;
        }

        public boolean isPause() {
            return state == State.PAUSE;
        }

        public boolean isReady() {
            return state == State.READY;
        }

        public boolean isSeekIdle() {
            return seekState == SeekState.IDLE;
        }

        public boolean isSeekBegin() {
            return seekState == SeekState.BEGIN;
        }

        public boolean isSeeking() {
            return seekState == SeekState.SEEKING || seekState == SeekState.END;
        }

        public boolean isSeekEnd() {
            return seekState == SeekState.END;
        }

        public boolean isForceRendering() {
            return forceRendering;
        }

        /**
         * Whole milliseconds per video frame: 33 at 30 fps.
         */
        public long getWaitVideoFpsMillis() {
            return 1000L / videoFrameRate;
        }

        /**
         * Nanoseconds of the frame interval modulo 1000, used as the wait's nanosecond part:
         * 33,333,333 % 1000 = 333 at 30 fps.
         */
        public int getWaitVideoFpsMilliRemainderNanos() {
            return ((int) (1000000000L / videoFrameRate)) % 1000;
        }

        protected void setVideoElapsed(Time elapsed) {
            this.videoElapsed.set(elapsed);
        }

        /**
         * With update, seekElapsedBefore receives the old seekElapsed before it changes; the stamp
         * records when the change happened.
         */
        protected void setSeekElapsed(Time elapsed, boolean update) {
            if (update) {
                this.seekElapsedBefore.set(this.seekElapsed);
            }

            this.seekElapsed.set(elapsed);
            this.seekElapsedStamp = Time.nowUptime();
        }

        protected void setSeekElapsedTarget(Time elapsed) {
            this.seekElapsedTarget.set(elapsed);
        }

        protected void setLastElapsed(Time elapsed) {
            this.lastElapsed.set(elapsed);
        }

        /**
         * With update, processElapsedBefore receives the new value itself, so the next render tick
         * sees no change at that time. setSeekElapsed, in contrast, keeps the old value.
         */
        protected void setProcessElapsed(Time elapsed, boolean update) {
            if (update) {
                this.processElapsedBefore.set(elapsed);
            }

            this.processElapsed.set(elapsed);
            this.processElapsedStamp = Time.nowUptime();
        }

        /**
         * Stores a copy, while setTotalDuration keeps the given object.
         */
        public void setVideoDuration(Time duration) {
            this.videoDuration = duration.clone();
        }

        public void setTotalDuration(Time duration) {
            this.totalDuration = duration;
        }

        public Time getSeekElapsed() {
            return this.seekElapsed;
        }

        public Time getPlayElapsed() {
            return getPlayElapsed(defaultRefreshFrameRate());
        }

        /**
         * While playing, extrapolates processElapsed by the uptime since it was stamped. The
         * result is rounded up with ceil to a whole refresh frame and clamped to videoDuration. At
         * 1.01 s and 60 Hz, ceil(60.6) = 61, so 61,000,000 and 60 go to Time.valueMicroOf.
         */
        public Time getPlayElapsed(int refreshFrameRate) {
            Time elapsed;

            if (isPlaying()) {
                if (this.processElapsed == null) {
                    Log.a("getPlayElapsed processElapsed IS NULL");
                }

                if (this.processElapsedStamp == null) {
                    Log.a("getPlayElapsed processElapsedStamp IS NULL");
                }

                // A missing value or stamp returns processElapsed as it is, without rounding.
                if (this.processElapsed == null || this.processElapsedStamp == null) {
                    return this.processElapsed;
                }

                try {
                    Time stamp = Time.nowUptime().subtract(this.processElapsedStamp);
                    elapsed = this.processElapsed.add(stamp);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    elapsed = this.processElapsed;
                }
            }
            else {
                elapsed = this.processElapsed;
            }

            double sec = elapsed.getSeconds();
            double val = Math.ceil(sec * refreshFrameRate);
            Time n = Time.valueMicroOf((long)(val * 1000000), ((double)refreshFrameRate));

            if (this.videoDuration.value < n.value) {
                return this.videoDuration.clone();
            }

            return n.clone();
        }

        /**
         * Returns false and keeps the stored value when the time is unchanged.
         */
        public boolean changeReturning(Time elapsed) {
            if (this.returning != null && this.returning.getValue() == elapsed.getValue()) {
                return false;
            }

            this.returning = elapsed.clone();

            return true;
        }

        public Time getReturning() {
            return this.returning;
        }

        public void applyVideoStartedFromNow() {
            videoStarted.set(Time.nowUptime());
        }

        public void applyVideoElapsedFromNowSubtractVideoStarted() {
            setVideoElapsed(Time.nowUptime().subtract(videoStarted));
        }

        public void applyAudioStartedFromNow() {
            audioStarted.set(Time.nowUptime());
        }

        public void applyAudioElapsedFromNowSubtractAudioStarted() {
            audioElapsed.set(Time.nowUptime().subtract(audioStarted));
        }

        public void applyProcessElapsedFromVideoElapsed(boolean update) {
            setProcessElapsed(this.videoElapsed, update);
        }

        /**
         * Moves the processing, last and clock-base times to elapsed at once; processElapsed
         * itself is not changed.
         */
        public void applyTimes(Time elapsed) {
            applyProcessElapsedBeforeTargetTime(elapsed);
            applyProcessing(elapsed);
            setLastElapsed(elapsed);
            applyTotalTimesFromNowSubtractTargetTime(elapsed);
        }

        /**
         * Net effect: videoStarted becomes now minus elapsed, videoElapsed becomes about elapsed,
         * and the audio clock copies both. With elapsed 4 s at uptime 100 s, videoStarted is 96 s,
         * and a tick one second later computes 5 s.
         */
        public void applyTotalTimesFromNowSubtractTargetTime(Time elapsed) {
            applyVideoTimesFromNowSubtractTargetTime(elapsed);
            applyVideoElapsedFromNowSubtractVideoStarted();
            applyAudioTimesFromVideoTimes();
        }

        /**
         * Sets videoStarted so that now minus videoStarted equals e.
         */
        public void applyVideoTimesFromNowSubtractTargetTime(Time e) {
            Time now = Time.nowUptime();
            videoStarted.set(now.subtract(e));
            setVideoElapsed(now.subtract(videoStarted).add(e));
        }

        public void applyAudioTimesFromVideoTimes() {
            audioElapsed.set(this.videoElapsed);
            audioStarted.set(this.videoStarted);
        }

        public void applyTempElapsedFromProcessElapsed() {
            this.tempElapsed.set(this.processElapsed);
        }

        public void applyDeltaTimeFromProcessElapsedAddTargetTime(Time e) {
            this.delta = this.processElapsed.add(e);
        }

        public void applyProcessElapsedBeforeTargetTime(Time e) {
            this.processElapsedBefore.set(e);
        }

        public void applySeekElapsedBeforeTargetTime(Time e) {
            this.seekElapsedBefore.set(e);
        }

        public void applyProcessing(Time e) {
            this.processing.set(e);
        }

        /**
         * Uptime plus sec seconds; the default delay is 0.075 s.
         */
        public void applySkippingElapsedToDelaySeconds(double sec) {
            skippingElapsed = Time.nowUptime().add(Time.valueOf(sec));
        }

        public void applySkippingElapsedToDelaySecondsDefault() {
            applySkippingElapsedToDelaySeconds(0.075);
        }

        /**
         * processElapsed advanced by one video frame interval.
         */
        public Time getNextProcessElapsed() {
            return this.processElapsed.add(videoFrame);
        }

        public void beginChanging() {
            this.state = State.CHANGING;
        }

        public void endChanging() {
            this.state = State.READY;
        }

        public boolean isChanging() {
            return this.state == State.CHANGING;
        }

        /**
         * Scrub phases: BEGIN after seekBegin, SEEKING while a target is being followed, and END
         * after seekEnd until a pass with buffers returns to IDLE.
         */
        enum SeekState {
            IDLE,
            BEGIN,
            SEEKING,
            END
        }
    }
}
