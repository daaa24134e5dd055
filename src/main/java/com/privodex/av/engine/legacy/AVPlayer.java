/*
 * Plays a multi-track video project. Public methods turn each request (play, pause, seek, track or
 * clip change, frame refresh, bitmap capture) into an AVPlayerCommand on a deque, and one command
 * thread drains that deque in order. Playing starts three things: a main-thread frame callback, a
 * video loop and an audio loop, all running until the state stops playing. Each video pass finds
 * the clips under the current time and decodes them on two helper executors, since items alternate
 * between a primary and a secondary list by sorted position. It then composites them through the
 * GL track process and sends the result to the layout or, while saving, to the encoder. Config
 * executors enable, disable and reseek decoders near the current clip, and a map of keys being
 * configured makes the decode paths wait until that work is done.
 */
package com.privodex.av.engine.legacy;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.net.Uri;

import com.privodex.GlobalCodec;
import com.privodex.GlobalFeature;
import com.privodex.GlobalThread;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.aimg.engine.BitmapRunnable;
import com.privodex.av.AVFeature;
import com.privodex.av.AVUtil;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.av.engine.legacy.data.AudioBuffer;
import com.privodex.av.engine.legacy.encoder.AVEncoderSync;
import com.privodex.av.engine.legacy.model.AVTotalItem;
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
import com.privodex.gl.EGLEngine;
import com.privodex.gl.EGLSurfaceOffscreen;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLLayout;
import com.privodex.gl.GLSurface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferRunnable;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ThreadMainFactory;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class AVPlayer {

    // Static thread count.
    private static int staticPlayerThreadCount = 0;

    /**
     * Minimum gaps, in seconds, between drawn frames for each performance level, returned by
     * frameRefreshTime. The video loop skips a pass while the time since the last drawn frame is
     * below this gap, for example about 0.022 s at NORMAL.
     */
    private static final double NORMAL_FRAME_UPDATE_TIME = 1.0 / 45.0;
    private static final double LOW_FRAME_UPDATE_TIME = 1.0 / 40.0;
    private static final double HIGH_FRAME_UPDATE_TIME = 1.0 / 60.0;

    // 본 객체를 사용하는데 필요한 context, execute, engine 등
    Context mContext;

    // Thread 처리를 위한 Executor
    ExecutorService mVideoExecutor;
    ExecutorService mAudioExecutor;
    /**
     * Runs the command loop that drains mCommands one command at a time, so commands never run at
     * the same time as each other.
     */
    ExecutorService mCommandExecutor;
    /**
     * The primary and secondary executors decode the two items needed at the current time in
     * parallel. Each executor is single-threaded, so one list's decode calls never overlap.
     */
    ExecutorService mPrimaryExecutor;
    ExecutorService mSecondaryExecutor;
    /**
     * Run handleVideoItemConfig and handleAudioItemConfig work off the video and audio loops, so
     * enabling or seeking decoders does not stall a frame pass.
     */
    ExecutorService mVideoConfigExecutor;
    ExecutorService mAudioConfigExecutor;

    // Thread 처리를 위한 thread factory
    ThreadMainFactory mVideoThreadFactory;
    ThreadMainFactory mAudioThreadFactory;
    ThreadMainFactory mCommandThreadFactory;
    ThreadMainFactory mPrimaryThreadFactory;
    ThreadMainFactory mSecondaryThreadFactory;
    ThreadMainFactory mVideoConfigThreadFactory;
    ThreadMainFactory mAudioConfigThreadFactory;

    // 스레드 실행 상태 플래그
    AtomicBoolean mVideoExecuting;
    AtomicBoolean mAudioExecuting;
    AtomicBoolean mCommandExecuting;
    /**
     * Set while the main-thread frame callback keeps re-posting itself; the callback clears it
     * once it sees the player is no longer playing.
     */
    AtomicBoolean mFrameExecuting;
    /**
     * Bumped on every play or pause command, so it acts as a generation number for the current
     * playing session.
     */
    int mFrameCallbackCommandCount;
    /**
     * The command count seen by the last video pass that sent a frame, or -1 before any frame and
     * after the end. PLAYING_TIME events fire only while this equals mFrameCallbackCommandCount.
     */
    int mFrameCallbackVideoCount;
    int mFrameCallbackTotalIndex;

    // AV Player global 상태
    public AVPlayerState state;

    // GL 처리 객체
    GLContext mGLContext;
    /**
     * Texture that holds the current transition bitmap. It is rebuilt only when the bitmap size
     * changes; otherwise only its pixels are swapped.
     */
    GLBuffer mTransitionBuffer;

    // 멀티트랙 불러오기 객체
    MultiTrack mTrack;
    /**
     * Playback items in timeline order, one per asset clip. Positions in this list are the indices
     * used by findMainIndex and the config handlers.
     */
    List<AVTotalItem> mTotalItems;
    /**
     * Items at even positions of mTotalItems after sortTotalItems; mSecondaryItems holds the odd
     * ones. Neighbouring clips therefore always fall in different lists.
     */
    List<AVTotalItem> mPrimaryItems;
    List<AVTotalItem> mSecondaryItems;
    /**
     * Pending commands: producers add at the tail and the command thread polls the head.
     */
    ConcurrentLinkedDeque<AVPlayerCommand> mCommands;
    /**
     * Lock for compound deque edits, namely poll and the remove-and-re-add in threadRemoveCommand,
     * so they do not interleave with additions.
     */
    Object mCommandsSync;

    /**
     * Used as a set: a key that is present means a decoder or audio item with that key is being
     * configured, and decode paths wait until it is removed. Video keys are clip tags; audio keys
     * are "Audio_" plus an id.
     */
    private Map<String, Boolean> mItemConfigMap;

    // 실제 렌더링을 담당하는 video layout
    GLSurface mGLSurface;
    GLLayout mGLLayout;
    EGLEngine mEGLEngine;

    // While saving, the output frames go to this encoder instead of the layout.
    AVEncoderSync mEncoder;

    // OffScreenSurface
    EGLSurfaceOffscreen mEGLSurface;

    // 트랙 프로세서
    GLTrackProcess mGLProcess;

    /**
     * Receives each command on the command thread just before it is processed.
     */
    private AVPlayerCommand.Callback mCommandCallback;

    // 하드웨어 / 스레드 전용 객체
    AudioManager mAudioManager;
    /**
     * Held in an AtomicReference so the track can be set and read from several threads; destroy
     * nulls the holder itself.
     */
    AtomicReference<AudioTrack> mAudioTrack;
    /**
     * Mixes the per-item audio buffers on each audio pass; it is built on the audio track present
     * at init.
     */
    JBAudioMixer mAudioMixer;

    /**
     * Sound taken from the clip of each total item, rebuilt whenever clips change. mAudioItems
     * holds the music addons.
     */
    List<AudioItem> mClipAudioItems;
    List<AudioItem> mAudioItems;

    float mMasterVolume = 1.0f;
    /**
     * 0 when music is muted, 1 otherwise, as set by setMuteMusicVolume.
     */
    float mMusicMuteVolume = 1.0f;

    // 열어 놓는 decoder는 총 3개이며, 현재 보여 주는 decoder, 다음 보여줄 decoder, 그리고 이전 decoder
    String beforePrimaryTag;
    /**
     * Tags of the buffers last placed in mProcessingBufferMap for each slot. When a buffer with a
     * different tag arrives, the old entry is removed so each slot keeps one buffer.
     */
    String beforeSecondaryTag;

    // Buffer 저장 HashMap
    private ConcurrentHashMap<String, GLTrackBuffer> mProcessingBufferMap;

    // Video 객체가 참조하는 GL cache (컴포지션으로 처리되기 때문에, 최소 2개 이상 만들어 놓고 고정)
    GLTrackCache mProcessingCache;
    /**
     * Copy of the last cache sent from a play or seek pass, or that same cache when a refresh
     * resends it. Refresh and bitmap capture reuse it, and it stays null until the first frame is
     * sent.
     */
    GLTrackCache mSendingCache;

    // 처리를 위한 부가 정보
    AtomicReference<AVTotalItem> primaryProcessedItem = new AtomicReference<>(null);
    /**
     * Result slots written by the primary and secondary decode tasks and read under the GL binding
     * after both tasks finish. resetProcessValues clears them before each pass.
     */
    AtomicReference<AVTotalItem> secondaryProcessedItem = new AtomicReference<>(null);

    /**
     * Timeline time reached by the last primary or secondary decode, as returned under
     * "process-time".
     */
    AtomicLong primaryProcessTimeUs = new AtomicLong();
    AtomicLong secondaryProcessTimeUs = new AtomicLong();

    /**
     * Completion flags that the play and seek passes poll. Each task sets its flag last, after its
     * item slot, so a true flag means the slot is ready.
     */
    AtomicBoolean primaryProcessCompleted = new AtomicBoolean(false);
    AtomicBoolean secondaryProcessCompleted = new AtomicBoolean(false);

    /**************************************************************************/
    // # Init
    /**************************************************************************/

    public AVPlayer(Context context, GLLayout videoLayout, AudioTrack audioTrack) {
        // Delegates to init; a null audioTrack makes init create its own track.
        init(context, videoLayout, audioTrack);
    }

    /**
     * Frame callback period chosen by performance level, built with Time.valueFrameOf(1, n) where
     * n is 50, 35 or 25.
     */
    private Time defaultFrameCallbackDuration() {
        if (GlobalFeature.getPerformanceType() == GlobalFeature.PerformanceType.HIGH) {
            return Time.valueFrameOf(1, 50);
        } else if (GlobalFeature.getPerformanceType() == GlobalFeature.PerformanceType.NORMAL) {
            return Time.valueFrameOf(1, 35);
        }
        return Time.valueFrameOf(1, 25);
    }

    /**
     * Wires the player to the layout's GL context and surface, then creates the collections, the
     * audio track and mixer, and finally the executors. The mixer is built after makeAudioTrack,
     * so it gets a track even when the caller passes none.
     */
    public void init(Context context, GLLayout videoLayout, AudioTrack audioTrack) {

        // 컨택스트 정의
        mContext = context;

        // 레이아웃 정의
        mGLLayout = videoLayout;

        mGLContext = mGLLayout.getGLContext();
        mGLSurface = mGLLayout.getGLSurface();

        mEGLEngine = mGLContext.getEngine();

        mEGLSurface = new EGLSurfaceOffscreen(mEGLEngine, 0, 0);

        state = new AVPlayerState();

        mTotalItems = new ArrayList<>();
        mPrimaryItems = new ArrayList<>();
        mSecondaryItems = new ArrayList<>();

        mClipAudioItems = new ArrayList<>();
        mAudioItems = new ArrayList<>();

        mCommands = new ConcurrentLinkedDeque<>();
        mCommandsSync = new Object();

        mProcessingBufferMap = new ConcurrentHashMap<>();
        // The processing cache is built over mProcessingBufferMap, and each pass sets the map on
        // it again before sending.
        mProcessingCache = new GLTrackCache(mProcessingBufferMap, 2);

        mItemConfigMap = new ConcurrentHashMap<>();

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        mAudioTrack = new AtomicReference<>(audioTrack);
        // Only a null track makes the player create its own 44100 Hz stereo PCM track.
        if (mAudioTrack.get() == null) {
            makeAudioTrack();
        }

        mAudioMixer = new JBAudioMixer(mAudioTrack.get());

        mFrameCallbackTotalIndex = 0;
        mFrameCallbackCommandCount = 0;
        // -1 differs from the starting command count of 0, so no PLAYING_TIME event fires until
        // the video loop has sent a frame after a play command.
        mFrameCallbackVideoCount = -1;

        beforePrimaryTag = null;
        beforeSecondaryTag = null;

        // Thread 정의
        initThreads();

        Log.aInit();
    }

    /**
     * Builds one single-thread executor per role, each with a named thread factory. The factories
     * are kept so recover can rebuild the video, audio and command executors after shutdown. The
     * threadCommand methods check the command factory's thread group and refuse to run on any
     * other thread.
     */
    protected void initThreads() {
        // 스레드 관련 초기화
        mVideoThreadFactory = new ThreadMainFactory(
                "com.privodex.av.AVPlayer.Video");
        mAudioThreadFactory = new ThreadMainFactory(
                "com.privodex.av.AVPlayer.Audio");
        mCommandThreadFactory = new ThreadMainFactory(
                "com.privodex.av.AVPlayer.Command");

        mVideoExecutor = Executors.newSingleThreadExecutor(mVideoThreadFactory);
        mAudioExecutor = Executors.newSingleThreadExecutor(mAudioThreadFactory);
        mCommandExecutor = Executors.newSingleThreadExecutor(mCommandThreadFactory);

        mVideoExecuting = new AtomicBoolean(false);
        mAudioExecuting = new AtomicBoolean(false);
        mCommandExecuting = new AtomicBoolean(false);
        mFrameExecuting = new AtomicBoolean(false);

        // 이중 스레드 관련 초기화
        mPrimaryThreadFactory = new ThreadMainFactory(
                "com.privodex.av.AVPlayer.Primary");
        mSecondaryThreadFactory = new ThreadMainFactory(
                "com.privodex.av.AVPlayer.Secondary");

        mVideoConfigThreadFactory = new ThreadMainFactory(
                "com.privodex.av.AVPlayer.Config");
        mAudioConfigThreadFactory = new ThreadMainFactory(
                "com.privodex.av.AVPlayer.AudioConfig");

        mPrimaryExecutor = Executors.newSingleThreadExecutor(mPrimaryThreadFactory);
        mSecondaryExecutor = Executors.newSingleThreadExecutor(mSecondaryThreadFactory);

        mVideoConfigExecutor = Executors.newSingleThreadExecutor(mVideoConfigThreadFactory);
        mAudioConfigExecutor = Executors.newSingleThreadExecutor(mAudioConfigThreadFactory);
    }

    /**************************************************************************/
    // # Destroy
    /**************************************************************************/

    public void destroy() {

        /** 재생 정지 / 0. State */
        if (state.destroy()) {
            Log.aDestroy();
        }

        /** 할당 해제 / 1. Surface, Layout */
        if (mGLProcess != null) {
            // The GL process is destroyed synchronously on the GL thread, so no later step here
            // runs while it is still being torn down.
            mGLContext.bindingSync(new Runnable() {
                @Override
                public void run() {
                    mGLProcess.destroy();
                    mGLProcess = null;
                }
            });
        }

        // shutdown lets tasks already queued finish but accepts no new ones. The fields are nulled
        // so the null checks in threadProcessVideo, handleVideoItemConfig and processAudio skip
        // these executors from then on.
        if (mPrimaryExecutor != null) {
            try {
                mPrimaryExecutor.shutdown();
                mPrimaryExecutor = null;
                mPrimaryThreadFactory = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mSecondaryExecutor != null) {
            try {
                mSecondaryExecutor.shutdown();
                mSecondaryExecutor = null;
                mSecondaryThreadFactory = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mVideoConfigExecutor != null) {
            try {
                mVideoConfigExecutor.shutdown();
                mVideoConfigExecutor = null;
                mVideoConfigThreadFactory = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mAudioConfigExecutor != null) {
            try {
                mAudioConfigExecutor.shutdown();
                mAudioConfigExecutor = null;
                mAudioConfigThreadFactory = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Clears the decode result slots and completion flags before the items they point to are
        // destroyed.
        resetProcessValues();

        if (mPrimaryItems != null) {
            mPrimaryItems.clear();
            mPrimaryItems = null;
        }

        if (mSecondaryItems != null) {
            mSecondaryItems.clear();
            mSecondaryItems = null;
        }

        // Each item is destroyed before the list is dropped; null entries are skipped.
        if (mTotalItems != null) {
            for (AVTotalItem totalItem : mTotalItems) {
                if (Objects.nonNull(totalItem)) {
                    totalItem.destroy();
                }
            }

            mTotalItems.clear();
            mTotalItems = null;
        }

        if (mItemConfigMap != null) {
            mItemConfigMap.clear();
            mItemConfigMap = null;
        }

        if (mTransitionBuffer != null) {
            mTransitionBuffer.destroy();
            mTransitionBuffer = null;
        }

        destroyThreads();

        mAudioManager = null;

        destroyClipAudioItems();

        // Music items are disabled before they are destroyed, the same way destroyClipAudioItems
        // treats clip sound.
        if (mAudioItems != null) {

            for (AudioItem audio : mAudioItems) {
                audio.setDisable();
                audio.destroy();
            }
            mAudioItems.clear();
            mAudioItems = null;
        }

        // The track is stopped before release and the holder itself is nulled, so later code must
        // check mAudioTrack for null before calling get.
        if (mAudioTrack != null && mAudioTrack.get() != null) {

            mAudioTrack.get().stop();
            mAudioTrack.get().release();

            mAudioTrack = null;
        }

        if (mAudioMixer != null) {
            mAudioMixer.release();
            mAudioMixer = null;
        }

        mCommandCallback = null;

        mAudioMixer = null;

        mContext = null;
    }

    /**
     * Shuts down only the video, audio and command executors and keeps their factories, which is
     * what lets recover rebuild them.
     */
    protected void destroyThreads() {
        if (mVideoExecutor != null) {
            mVideoExecutor.shutdown();
            mVideoExecutor = null;
        }
        if (mAudioExecutor != null) {
            mAudioExecutor.shutdown();
            mAudioExecutor = null;
        }
        if (mCommandExecutor != null) {
            mCommandExecutor.shutdown();
            mCommandExecutor = null;
        }
    }

    /**
     * Disables each clip audio item before destroying it, then drops the list.
     */
    protected void destroyClipAudioItems() {
        if (mClipAudioItems != null) {
            for (AudioItem audio : mClipAudioItems) {
                audio.setDisable();
                audio.destroy();
            }
            mClipAudioItems.clear();
            mClipAudioItems = null;
        }
    }

    /**************************************************************************/
    // # Video Play
    /**************************************************************************/

    public void setCommandCallback(AVPlayerCommand.Callback callback) {
        mCommandCallback = callback;
    }

    /**
     * Stops the loop executors without destroying anything else, then disables every item's
     * decoder on the GL context through runSync. recover brings the executors back.
     */
    public void shutdown() {

        destroyThreads();

        mGLContext.runSync(() -> {

            for (int i = 0; i < mTotalItems.size(); ++i) {
                mTotalItems.get(i).configDisable();
            }
        });
    }

    /**
     * Recreates, from the kept factories, only the executors that shutdown nulled, then runs
     * completion on the calling thread.
     */
    public void recover(Runnable completion) {

        if (mVideoThreadFactory != null && mVideoExecutor == null) {
            mVideoExecutor = Executors.newSingleThreadExecutor(mVideoThreadFactory);
        }

        if (mAudioThreadFactory != null && mAudioExecutor == null) {
            mAudioExecutor = Executors.newSingleThreadExecutor(mAudioThreadFactory);
        }

        if (mCommandThreadFactory != null && mCommandExecutor == null) {
            mCommandExecutor = Executors.newSingleThreadExecutor(mCommandThreadFactory);
        }

        if (completion != null) {
            completion.run();
        }
    }

    /**
     * Marks a key as being configured; after destroy the map is null and marking does nothing.
     */
    protected void readyConfig(String key) {
        if (mItemConfigMap != null) {
            mItemConfigMap.put(key, true);
        }
    }

    protected void finalizeConfig(String key) {
        if (mItemConfigMap != null) {
            mItemConfigMap.remove(key);
        }
    }

    /**
     * True while a key is marked; false for every key once the map is gone.
     */
    protected boolean isReadyConfig(String key) {
        if (mItemConfigMap != null) {
            return mItemConfigMap.containsKey(key);
        }
        return false;
    }

    /**
     * Decides which items need a decoder near startTime and applies the result. Items within one
     * index of mainIndex are enabled if they are off. While playing, the next item's decoder is
     * reseeked to its start if its last frame is more than 100000 away. Items farther away are
     * disabled once startTime leaves their range. Enabled and reseeked items are marked with
     * readyConfig first, so decode paths wait on them until the runnable calls finalizeConfig. In
     * async mode, the returned items chosen for enabling may not be enabled yet.
     */
    public List<AVTotalItem> handleVideoItemConfig(Time startTime, int mainIndex, boolean playing, boolean needSend, boolean async) {

        List<AVTotalItem> enableItems = new ArrayList<>();
        List<AVTotalItem> disableItems = new ArrayList<>();
        List<AVTotalItem> updateItems = new ArrayList<>();

        for (int index = 0; index < mTotalItems.size(); ++index) {

            AVTotalItem totalItem = mTotalItems.get(index);
            if (Objects.nonNull(totalItem)) {

                AssetInfo assetInfo = totalItem.getAssetInfo();

                // Example: with mainIndex 3, items 2, 3 and 4 are kept ready and all others are
                // candidates for disabling.
                if (Math.abs(mainIndex - index) <= 1) {
                    if (!totalItem.isEnabled()) {
                        // A key that is already marked means another config run is handling this
                        // item, so the item is not queued twice.
                        if (!isReadyConfig(totalItem.getClipTag())) {
                            readyConfig(totalItem.getClipTag());
                            enableItems.add(totalItem);
                        }
                    } else {
                        if (playing) {
                            if (index == mainIndex + 1) {
                                if (!totalItem.getAssetType().isImageType()) {
                                    // Only reached while startTime is still before the next item's
                                    // range, that is, while the current clip plays and the next
                                    // one waits.
                                    if (!assetInfo.getTimeRange().contains(startTime)) {
                                        if (startTime.getValue() < assetInfo.startTime.getValue()) {
                                            long startUs = assetInfo.getLocalTimeFrom(assetInfo.startTime.getValue());
                                            long lastFrameTimeUs = totalItem.getLastFrameTime();
                                            long differTime = Math.abs(startUs - lastFrameTimeUs);

                                            // Example: a local start of 0 and a last frame at
                                            // 250000 differ by 250000, which is above 100000, so
                                            // the decoder is reseeked. A decoder already within
                                            // 100000 of its start is left alone.
                                            if (differTime > 100000 && !isReadyConfig(totalItem.getClipTag())) {
                                                readyConfig(totalItem.getClipTag());
                                                updateItems.add(totalItem);
                                                Log.t("NEED TO SEEK ID: " + totalItem.getClipId() + " START TIME: " + startUs + " LAST FRAME TIME: " + lastFrameTimeUs + " DIFFER TIME US: " + differTime);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (totalItem.isEnabled()) {
                        // A far item stays enabled while startTime is still inside its range, even
                        // outside the index window.
                        if (!assetInfo.getTimeRange().contains(startTime, false)) {
                            disableItems.add(totalItem);
                        }
                    }
                }
            }
        }

        // Disabling runs before enabling, so decoders outside the window are turned off before new
        // ones are turned on.
        Runnable runnable = () -> {
            for (int i = 0; i < disableItems.size(); ++i) {
                AVTotalItem disableItem = disableItems.get(i);
                if (disableItem.isEnabled()) {
                    disableItem.configDisable();
                }
            }

            for (int i = 0; i < enableItems.size(); ++i) {
                AVTotalItem enableItem = enableItems.get(i);
                if (!enableItem.isEnabled()) {
                    // configEnable reports success, and only a newly enabled item is seeked to its
                    // local start, and only while playing. finalizeConfig runs whether or not
                    // enabling worked, so the key is released either way.
                    boolean enabled = enableItem.configEnable(false);

                    if (playing && enabled) {
                        AssetInfo assetInfo = enableItem.getAssetInfo();
                        long start = assetInfo.getLocalTimeFrom(assetInfo.startTime.getValue());
                        enableItem.processSeekOutput(start, needSend);
                    }
                }
                finalizeConfig(enableItem.getClipTag());
            }

            if (playing) {
                for (int i = 0; i < updateItems.size(); ++i) {
                    AVTotalItem updateItem = updateItems.get(i);
                    AssetInfo assetInfo = updateItem.getAssetInfo();
                    long start = assetInfo.getLocalTimeFrom(assetInfo.startTime.getValue());
                    if (updateItem.isEnabled()) {
                        if (!updateItem.getAssetType().isImageType()) {
                            updateItem.processSeekOutput(start, needSend);
                            Log.t("HANDLE SEEK TO!!!!!!!!!, ITEM ID : " + updateItem.getClipId());
                        }
                    }
                    finalizeConfig(updateItem.getClipTag());
                }
            }
        };

        if (async) {
            if (mVideoConfigExecutor != null) {
                mVideoConfigExecutor.execute(runnable);
            }
        } else {
            runnable.run();
        }

        return enableItems;
    }

    /**
     * Looks up the main index from startTime itself; the bClear argument is passed on as needSend.
     */
    public List<AVTotalItem> handleVideoItemConfig(Time startTime, boolean playing, boolean bClear, boolean async) {
        return handleVideoItemConfig(startTime, findMainIndex(startTime), playing, bClear, async);
    }

    /**
     * Runs the config on the calling thread before returning.
     */
    public List<AVTotalItem> handleVideoItemConfigSync(Time startTime, int mainIndex, boolean playing, boolean clear) {
        return handleVideoItemConfig(startTime, mainIndex, playing, clear, false);
    }

    /**
     * Queues the config on the video config executor and returns at once.
     */
    public List<AVTotalItem> handleVideoItemConfigAsync(Time startTime, int mainIndex, boolean playing, boolean clear) {
        return handleVideoItemConfig(startTime, mainIndex, playing, clear, true);
    }

    /**
     * Returns the clip tags of every item whose range contains currentTime; there can be more than
     * one when ranges overlap. The tags are later parsed as integers, so each tag must be a
     * decimal number.
     */
    public List<String> checkNeedDecoderIds(Time currentTime) {
        List<String> needIds = new ArrayList<>();

        if (mTotalItems != null) {

            int transitionSize = mTotalItems.size() - 1;
            int totalIndex = 0;

            for (AVTotalItem item : mTotalItems) {

                AssetInfo assetInfo = item.getAssetInfo();

                if (totalIndex != transitionSize) {
                    item.hasTransition();
                }

                if (assetInfo != null) {
                    if (assetInfo.getTimeRange().contains(currentTime, true)) {
                        needIds.add(item.getClipTag());
                    }
                }

                totalIndex += 1;
            }
        }

        return needIds;
    }

    /**
     * Same range test as checkNeedDecoderIds, but with the one-argument contains. Keys get the
     * "Audio_" prefix, the same way handleAudioItemConfig builds its keys.
     */
    public List<String> checkNeedAudioItemIds(Time currentTime) {
        List<String> needIds = new ArrayList<>();

        if (mTotalItems != null) {
            for (AVTotalItem item : mTotalItems) {

                AssetInfo assetInfo = item.getAssetInfo();
                if (assetInfo != null) {
                    if (assetInfo.getTimeRange().contains(currentTime)) {
                        needIds.add("Audio_" + item.getClipTag());
                    }
                }
            }
        }

        return needIds;
    }

    /**
     * True when any key in the list is still being configured; a null or empty list never waits.
     */
    public boolean needToWaitDecoderConfig(List<String> keyIds) {
        if (keyIds == null) return false;
        if (keyIds.size() <= 0) return false;

        for (String keyId : keyIds) {
            if (isReadyConfig(keyId)) return true;
        }

        return false;
    }

    /**
     * Starts a self-reposting main-thread frame callback, once per playing session. Each callback
     * fires PLAYING_TIME only after the video loop has sent a frame for the current command count,
     * then posts itself again after the rest of the period. Example: with a period of 20 ms and 8
     * ms already past since the frame time, it waits 12 ms. With 25 ms past, the result is
     * negative and it posts for the next frame at once.
     */
    protected void threadRunFrameCallback() {

        if (!mFrameExecuting.get()) {
            mFrameExecuting.set(true);

            GlobalThread.FrameCallback frameCallback = new GlobalThread.FrameCallback() {
                @Override
                public void doFrameTime(Time frameTime) {
                    // When playing stops, the callback clears the flag and does not repost, which
                    // ends the chain.
                    if (state.isPlaying()) {

                        if (mFrameCallbackCommandCount == mFrameCallbackVideoCount) {
                            PlayerService.service().performEvent(AVPlayerState.Event.PLAYING_TIME);
                        }

                        Time pastTime = Time.nowUptime().subtract(frameTime);
                        Time needCallbackTime = defaultFrameCallbackDuration().subtract(pastTime);

                        GlobalThread.runAsyncOnMain(() -> {
                            if (needCallbackTime.getSeconds() <= 0) {
                                GlobalThread.postFrameCallback(this);
                            } else {
                                GlobalThread.postFrameCallbackDelayed(this, needCallbackTime);
                            }
                        });

                    } else {
                        mFrameExecuting.set(false);
                    }
                }
            };

            GlobalThread.runAsyncOnMain(() -> GlobalThread.postFrameCallback(frameCallback));
        }
    }

    /**
     * Runs threadProcessVideo back to back on the video executor until the state stops playing, is
     * destroyed, or a pass reports the end. The flag is set inside the task, so two quick calls
     * can both submit. The single-thread executor then runs the second loop only after the first
     * returns.
     */
    protected void threadRunVideo() {
        // The shared static counter only labels the start and end log lines, and it rises even
        // when no loop is submitted.
        int index = staticPlayerThreadCount++;

        if (!mVideoExecuting.get()) {
            mVideoExecutor.submit(() -> {
                Log.a("VIDEO THREAD STARTS " + index);
                mVideoExecuting.set(true);

                AtomicBoolean end = new AtomicBoolean(false);

                while (!state.isDestroyed() && state.isPlaying() && !end.get()) {
                    if (mTrack != null) {
                        end.set(threadProcessVideo());
                    }
                }

                mVideoExecuting.set(false);
                Log.a("VIDEO THREAD ENDS " + index);
            });
        }
    }

    /**
     * Audio loop: calls threadProcessAudio repeatedly while playing. A pass has no end signal, so
     * the loop stops only when playing stops or the player is destroyed.
     */
    protected void threadRunAudio() {
        int index = staticPlayerThreadCount++;

        if (!mAudioExecuting.get()) {
            mAudioExecutor.submit(() -> {
                Log.a("AUDIO THREAD STARTS " + index);
                mAudioExecuting.set(true);

                while (!state.isDestroyed() && state.isPlaying()) {
                    if (mTrack != null) {
                        threadProcessAudio();
                    }
                }

                mAudioExecuting.set(false);
                Log.a("AUDIO THREAD ENDS " + index);
            });
        }
    }

    /**
     * Drains the command deque on the command executor until it is empty or the player is
     * destroyed. A call made while the loop is already running just returns, since the running
     * loop picks up the new command.
     */
    protected void threadRunCommand() {
        int index = staticPlayerThreadCount++;

        if (!mCommandExecuting.get()) {
            if (mCommandExecutor != null) {
                mCommandExecutor.submit(() -> {
                    Log.a("COMMAND THREAD STARTS " + index);
                    mCommandExecuting.set(true);

                    while (!state.isDestroyed() && mCommands.size() > 0) {
                        AVPlayerCommand command;
                        // Polling under the lock keeps it from interleaving with the remove and
                        // re-add in threadRemoveCommand.
                        synchronized (mCommandsSync) {
                            command = mCommands.pollFirst();
                        }
                        if (command != null) {

                            // The callback sees each command, on the command thread, before it
                            // runs.
                            if (mCommandCallback != null) {
                                mCommandCallback.onCommanded(command);
                            }

                            threadProcessCommand(command);
                        }
                    }

                    mCommandExecuting.set(false);
                });
            }
        }
    }

    /**************************************************************************/
    // # Update
    /**************************************************************************/

    public boolean threadProcessVideo() {

        // Reads the playing thread count, the command count and the elapsed frame time first.
        // These snapshots decide at the end whether this pass still belongs to the current
        // session.
        int playThreadsCount = state.getAndPerformPlayingThreadCount();
        int currentFrameCallbackCount = mFrameCallbackCommandCount;
        Time frameTime = state.getElapsedTime(true);
        Time beforeTime = state.getBeforeTime();

        Time endTime = state.getEndTime();

        // At or past the end time the pass uses the end time itself, so the last frame drawn is
        // the one at the end.
        boolean decodeLimitEnd = frameTime.getValue() >= endTime.getValue();
        Time needTime = decodeLimitEnd ? endTime : frameTime;

        int mainIndex = findMainIndex(needTime);

        double differTime = Math.abs(frameTime.getSeconds() - beforeTime.getSeconds());

        // Pacing: a pass too close to the last drawn frame returns at once. Example with a 0.0222
        // s gap: a last frame at 1.000 s and a frame time of 1.015 s differ by 0.015 s, so nothing
        // is drawn. The final pass at the end is never skipped.
        if (!decodeLimitEnd && differTime < frameRefreshTime()) {
            return false;
        }

        PlayerService.service().setTime(needTime, true);

        // Decoder config runs in the background; the wait loop below holds the pass only for the
        // items needed now.
        handleVideoItemConfigAsync(needTime, mainIndex, true, false);

        // Clears the slots and flags left by the previous pass before new decode tasks set them.
        resetProcessValues();

        List<String> decoderIds = checkNeedDecoderIds(needTime);
        // Blocks this pass while a needed decoder is still being enabled or reseeked by a config
        // run.
        while (needToWaitDecoderConfig(decoderIds)) {
            GlobalThread.sleepCurrentThreadUnException(3);
            Log.t("PLAY WAIT DECODER CONFIG!!!!");
        }

        long primaryTotalItemId = -1;
        long secondaryTotalItemId = -1;

        Iterator<String> decoderIdIter = decoderIds.iterator();
        while (decoderIdIter.hasNext()) {

            String keyId = decoderIdIter.next();
            // Tags are parsed as integers and later matched against getClipId by findMainItem, so
            // a tag must be the decimal clip id. A tag found in mPrimaryItems goes to the primary
            // slot and any other tag to the secondary slot; if two tags share a list, the later
            // one wins.
            int selectId = Integer.parseInt(keyId);

            if (containPrimaryId(keyId)) {
                primaryTotalItemId = selectId;
            } else {
                secondaryTotalItemId = selectId;
            }
        }

        long finalPrimaryTotalItemId = primaryTotalItemId;
        Runnable primaryBufferRunnable = () -> {
            OptionMap result = processPrimaryBuffer(finalPrimaryTotalItemId, needTime);
            long processTime = result.getLong("process-time");

            if (result.containsKey("primary-item")) {
                AVTotalItem item = (AVTotalItem) result.get("primary-item");
                primaryProcessedItem.set(item);
            }

            primaryProcessTimeUs.set(processTime);
            primaryProcessCompleted.set(true);
        };

        long finalSecondaryTotalItemId = secondaryTotalItemId;
        Runnable secondaryBufferRunnable = () -> {
            OptionMap result = processSecondaryBuffer(finalSecondaryTotalItemId, needTime);
            long processTime = result.getLong("process-time");

            if (result.containsKey("secondary-item")) {
                AVTotalItem item = (AVTotalItem) result.get("secondary-item");
                secondaryProcessedItem.set(item);
            }

            secondaryProcessTimeUs.set(processTime);
            secondaryProcessCompleted.set(true);
        };

        // With no primary item or no executor, the slot is cleared so the GL step below skips it.
        if (mPrimaryExecutor != null && primaryTotalItemId >= 0) {
            mPrimaryExecutor.execute(primaryBufferRunnable);

        } else {
            if (primaryProcessedItem != null) {
                primaryProcessedItem.set(null);
            }
        }

        if (mSecondaryExecutor != null && secondaryTotalItemId >= 0) {
            mSecondaryExecutor.execute(secondaryBufferRunnable);

        } else {
            if (secondaryProcessedItem != null) {
                secondaryProcessedItem.set(null);
            }
        }

        // Polls both completion flags with short sleeps until every task started here has
        // finished. A slot with no task is not waited for.
        boolean primaryWait = primaryTotalItemId >= 0;
        boolean secondaryWait = secondaryTotalItemId >= 0;
        boolean wait = primaryWait || secondaryWait;

        while (wait) {

            if (primaryWait) {
                if (primaryProcessCompleted.get()) {
                    primaryWait = false;
                }
            }

            if (secondaryWait) {
                if (secondaryProcessCompleted.get()) {
                    secondaryWait = false;
                }
            }

            wait = primaryWait || secondaryWait;

            GlobalThread.sleepCurrentThreadUnException(3);
        }

        // Drops map entries whose key is not among the tags needed at this time.
        if (mProcessingBufferMap != null) {
            for (String keyId : mProcessingBufferMap.keySet()) {

                if (!containDecoderId(keyId, decoderIds)) {
                    mProcessingBufferMap.remove(keyId);
                }
            }
        }

        if (mGLContext != null) {
            // All GL work for the frame runs under bindingSync on the GL context, after both
            // decodes have finished.
            mGLContext.bindingSync(() -> {

                AVTotalItem primaryItem = primaryProcessedItem.get();
                AVTotalItem secondaryItem = secondaryProcessedItem.get();

                if (primaryItem != null) {

                    GLTrackBuffer trackBuffer = null;

                    // A video item pulls its decoded frame into its texture with frameUpdate,
                    // tried a second time if the first call reports no update, and then returns
                    // its buffer. An image item produces a buffer for the given time instead.
                    if (!primaryItem.getAssetType().isImageType()) {
                        if (!primaryItem.frameUpdate()) {
                            Log.a("FRAME NOT UPDATE");
                            // 갱신 실패 시 1번 더 호출
                            primaryItem.frameUpdate();
                        }

                        trackBuffer = primaryItem.getTrackBuffer();

                    } else {
                        trackBuffer = primaryItem.getTrackBuffer(needTime);
                    }

                    // The map keeps one buffer per slot: a buffer with a new tag replaces the
                    // previous primary entry, and this tag is remembered for the next pass.
                    if (trackBuffer != null) {
                        if (mProcessingBufferMap != null) {
                            if (beforePrimaryTag != null) {
                                if (!beforePrimaryTag.equals(trackBuffer.getTag())) {
                                    if (mProcessingBufferMap != null) {
                                        mProcessingBufferMap.remove(beforePrimaryTag);
                                    }
                                }
                            }

                            if (mProcessingBufferMap != null) {
                                mProcessingBufferMap.put(trackBuffer.getTag(), trackBuffer);
                            }

                            beforePrimaryTag = trackBuffer.getTag();
                        }
                    }
                }

                // Same steps for the secondary slot, remembering the item's clip tag for the next
                // pass.
                if (secondaryItem != null) {
                    GLTrackBuffer trackBuffer = null;

                    if (!secondaryItem.getAssetType().isImageType()) {
                        if (!secondaryItem.frameUpdate()) {
                            Log.a("FRAME NOT UPDATE");
                            // 갱신 실패 시 1번 더 호출
                            secondaryItem.frameUpdate();
                        }

                        trackBuffer = secondaryItem.getTrackBuffer();

                    } else {
                        trackBuffer = secondaryItem.getTrackBuffer(needTime);
                    }

                    if (trackBuffer != null) {
                        if (mProcessingBufferMap != null) {
                            if (beforeSecondaryTag != null) {
                                if (!beforeSecondaryTag.equals(trackBuffer.getTag())) {
                                    if (mProcessingBufferMap != null) {
                                        mProcessingBufferMap.remove(beforeSecondaryTag);
                                    }
                                }
                            }

                            if (mProcessingBufferMap != null) {
                                mProcessingBufferMap.put(trackBuffer.getTag(), trackBuffer);
                            }

                            if (secondaryItem != null) {
                                beforeSecondaryTag = secondaryItem.getClipTag();
                            }
                        }
                    }
                }

                // The drawn time recorded here is what the pacing check at the top compares
                // against on the next pass.
                state.setBeforeTime(needTime);

                // Transition bitmaps are uploaded only when the main item has a transition.
                if (hasTransition(mainIndex)) {
                    processTransitionBuffer(needTime, mainIndex);
                }

                // A frame is sent only if the playing thread count still equals the value read at
                // the start of this pass. mFrameCallbackVideoCount then takes the command-count
                // snapshot, which lets the frame callback fire PLAYING_TIME.
                if (playThreadsCount == state.getPlayingThreadCount()) {
                    // 보여 줄 frame만 보냄
                    if (mProcessingBufferMap.size() > 0) {
                        mProcessingCache.setDataMap(mProcessingBufferMap);
                        mProcessingCache.setTime(needTime);

                        sendCache(mProcessingCache, needTime, true, (backgroundBuffer, foregroundBuffer, outputBuffer) -> {
                        });
                    }

                    mFrameCallbackVideoCount = currentFrameCallbackCount;
                }
            });
        }

        // 영상의 끝을 처리한다.
        if (decodeLimitEnd) {
            // End of playback: -1 stops PLAYING_TIME events and the state moves to ended. The
            // service gets the end time and an END event. Every enabled item except the first is
            // then reseeked to its start time.
            Log.a("THREAD VIDEO PROCESS ENDED");

            mFrameCallbackVideoCount = -1;

            state.end();
            PlayerService.service().setTime(endTime, false);

            PlayerService.service().performEvent(AVPlayerState.Event.END);

            for (int i = 0; i < mTotalItems.size(); ++i) {

                if (i != 0) {
                    AVTotalItem item = mTotalItems.get(i);
                    if (item.isEnabled()) {
                        AssetInfo assetInfo = item.getAssetInfo();
                        item.processSeekOutput(assetInfo.startTime.value, true);
                    }
                }
            }

            // True ends the video loop in threadRunVideo.
            return true;
        }

        return false;
    }

    /**
     * Keeps clip audio items within two indices of currentIndex active. An inactive item is
     * resumed, seeked to currentTime and enabled, and a paused item is resumed and seeked. On the
     * play path, an item not at the current index that is still before its range is seeked to its
     * local start if its decoder is elsewhere. Items outside the window are disabled once
     * currentTime leaves their range. Each change is wrapped in readyConfig and finalizeConfig on
     * "Audio_" plus the item id.
     */
    public void handleAudioItemConfig(Time currentTime, int currentIndex, boolean playThreads) {
        for (int i = 0; i < mClipAudioItems.size(); ++i) {

            AudioItem audio = mClipAudioItems.get(i);
            if (Objects.nonNull(audio)) {

                AssetInfo assetInfo = audio.getAssetInfo();

                String keyId = "Audio_" + audio.getItemId();

                // Example: with currentIndex 1, items 0 to 3 stay in the window.
                if (Math.abs(currentIndex - i) <= 2) {
                    if (!audio.isEnabled()) {
                        if (!isReadyConfig(keyId)) {
                            readyConfig(keyId);

                            audio.setResume();
                            audio.seekTo(currentTime.getValue(), true);
                            audio.setEnable();

                            finalizeConfig(keyId);
                        }
                    } else if (audio.isPause()) {
                        if (!isReadyConfig(keyId)) {
                            readyConfig(keyId);

                            audio.setResume();

                            if (audio.isEnabled())
                                audio.seekTo(currentTime.getValue(), true);

                            finalizeConfig(keyId);
                        }
                    } else {
                        if (playThreads) {

                            if (i != currentIndex) {
                                if (!assetInfo.getTimeRange().contains(currentTime)) {
                                    if (currentTime.getValue() < assetInfo.startTime.getValue()) {

                                        long startUs = assetInfo.getLocalTimeFrom(assetInfo.startTime.getValue());
                                        if (Objects.nonNull(audio)) {
                                            long lastFrameTimeUs = audio.getElapsedTime();
                                            // An elapsed time of -1 is left alone; only a known
                                            // position that differs from the local start triggers
                                            // a seek.
                                            if (lastFrameTimeUs != -1) {
                                                if (lastFrameTimeUs != startUs) {
                                                    if (!isReadyConfig(keyId)) {
                                                        readyConfig(keyId);

                                                        if (audio.isEnabled()) {
                                                            audio.seekTo(startUs, false);
                                                        }
                                                        Log.t("CLIP AUDIO SEEK TO: " + startUs + " LAST FRAME TIME: " + lastFrameTimeUs);

                                                        finalizeConfig(keyId);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (audio.isEnabled()) {
                        if (!assetInfo.getTimeRange().contains(currentTime)) {
                            audio.setDisable();
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the index from currentTime itself.
     */
    public void handleAudioItemConfig(Time currentTime, boolean playThreads) {
        handleAudioItemConfig(currentTime, findMainIndex(currentTime), playThreads);
    }

    /**
     * One audio pass at the state's elapsed time.
     */
    protected void threadProcessAudio() {
        Time currentTime = state.getElapsedTime(true);
        processAudio(currentTime);
    }

    /**
     * Seeks without a completion callback.
     */
    protected void threadProcessSeekTo(long seekTimeUs, boolean needSend) {
        threadProcessSeekTo(seekTimeUs, needSend, null);
    }

    /**
     * Seeks all playback to seekTimeUs and draws that frame. Times past the total duration are
     * clamped to it: 12,000,000 with a total of 10,000,000 seeks to 10,000,000. Decoders are
     * configured synchronously with playing false and the buffer map is cleared. The needed items
     * are then seeked on the two executors, and the frame is composited under the GL binding. The
     * completion is posted to the main thread at the end.
     */
    void threadProcessSeekTo(long seekTimeUs, boolean needSend, Runnable completion) {

        Time seekTime = Time.valueMicroOf(seekTimeUs > state.totalDuration.get().getValue() ? state.totalDuration.get().getValue() : seekTimeUs);
        int currentIndex = findMainIndex(seekTime);
        Time endTime = state.getEndTime();

        // With playing false, the next-item reseek is skipped and the config itself does not seek
        // newly enabled items; the seek tasks below do that.
        handleVideoItemConfigSync(seekTime, currentIndex, false, needSend);

        resetProcessValues();

        List<String> decoderIds = checkNeedDecoderIds(seekTime);
        while (needToWaitDecoderConfig(decoderIds)) {
            GlobalThread.sleepCurrentThreadUnException(3);
            Log.t("SEEK WAIT DECODER CONFIG!!!!");
        }

        // Unlike a play pass, a seek starts from an empty map, so no buffer from before the seek
        // can be composited.
        if (mProcessingBufferMap != null) {
            mProcessingBufferMap.clear();
        }

        long primaryTotalItemId = -1;
        long secondaryTotalItemId = -1;

        Iterator<String> decoderIdIter = decoderIds.iterator();
        while (decoderIdIter.hasNext()) {
            String keyId = decoderIdIter.next();
            int selectId = Integer.parseInt(keyId);

            if (containPrimaryId(keyId)) {
                primaryTotalItemId = selectId;
            } else {
                secondaryTotalItemId = selectId;
            }
        }

        long finalPrimaryTotalItemId = primaryTotalItemId;
        long finalSecondaryTotalItemId = secondaryTotalItemId;

        if (mPrimaryExecutor != null && primaryTotalItemId >= 0) {

            mPrimaryExecutor.execute(() -> {
                // configMode true makes processPrimaryBuffer use processSeekOutput instead of
                // processOutput, with needSend as its second argument.
                OptionMap result = processPrimaryBuffer(finalPrimaryTotalItemId, seekTime, true, needSend);
                long processTime = result.getLong("process-time");

                if (result.containsKey("primary-item")) {
                    AVTotalItem item = (AVTotalItem) result.get("primary-item");
                    primaryProcessedItem.set(item);
                }

                primaryProcessTimeUs.set(processTime);
                primaryProcessCompleted.set(true);
            });
        }

        if (mSecondaryExecutor != null && secondaryTotalItemId >= 0) {

            mSecondaryExecutor.execute(() -> {
                OptionMap result = processSecondaryBuffer(finalSecondaryTotalItemId, seekTime, true, needSend);
                long processTime = result.getLong("process-time");

                if (result.containsKey("secondary-item")) {
                    AVTotalItem item = (AVTotalItem) result.get("secondary-item");
                    secondaryProcessedItem.set(item);
                }

                secondaryProcessTimeUs.set(processTime);
                secondaryProcessCompleted.set(true);
            });
        }

        boolean primaryWait = primaryTotalItemId >= 0;
        boolean secondaryWait = secondaryTotalItemId >= 0;
        boolean wait = primaryWait || secondaryWait;

        while (wait) {

            if (primaryWait) {
                if (primaryProcessCompleted.get()) {
                    primaryWait = false;
                }
            }

            if (secondaryWait) {
                if (secondaryProcessCompleted.get()) {
                    secondaryWait = false;
                }
            }

            wait = primaryWait || secondaryWait;

            GlobalThread.sleepCurrentThreadUnException(3);

            Log.t("SEEK WAIT BUFFER");
        }

        if (mGLContext != null) {

            mGLContext.bindingSync(() -> {

                AVTotalItem primaryItem = primaryProcessedItem.get();
                AVTotalItem secondaryItem = secondaryProcessedItem.get();

                if (primaryItem != null) {
                    GLTrackBuffer trackBuffer = null;

                    // A failed frameUpdate is only logged here, with no second try as on the play
                    // path.
                    if (!primaryItem.getAssetType().isImageType()) {
                        if (!primaryItem.frameUpdate()) {
                            Log.a("PRIMARY ITEM UPDATE FAILED!!");
                        }

                        trackBuffer = primaryItem.getTrackBuffer();

                    } else {
                        trackBuffer = primaryItem.getTrackBuffer(seekTime);
                    }

                    if (trackBuffer != null) {
                        if (mProcessingBufferMap != null)
                            mProcessingBufferMap.put(trackBuffer.getTag(), trackBuffer);
                    }
                }

                if (secondaryItem != null) {

                    GLTrackBuffer trackBuffer = null;

                    if (!secondaryItem.getAssetType().isImageType()) {
                        if (!secondaryItem.frameUpdate())
                            Log.a("SECONDARY ITEM UPDATE FAILED!!");

                        trackBuffer = secondaryItem.getTrackBuffer();

                    } else {

                        trackBuffer = secondaryItem.getTrackBuffer(seekTime);
                    }

                    if (trackBuffer != null) {
                        if (mProcessingBufferMap != null)
                            mProcessingBufferMap.put(trackBuffer.getTag(), trackBuffer);
                    }
                }

                // Both the drawn time and the state time move to the seek time, so the next play
                // pass paces from here.
                state.setBeforeTime(seekTime);
                state.setTime(seekTime);

                // Unlike the play pass, this runs without a hasTransition check;
                // processTransitionBuffer makes that check itself.
                processTransitionBuffer(seekTime, currentIndex);

                if (mProcessingBufferMap.size() > 0) {
                    mProcessingCache.setDataMap(mProcessingBufferMap);
                    mProcessingCache.setTime(seekTime);

                    sendCache(mProcessingCache, seekTime, true, (backgroundBuffer, foregroundBuffer, outputBuffer) -> {
                    });

                }
            });

        } else {
            // Without a GL context, only the state and service times move, and they move to the
            // end time.
            state.setTime(endTime);

            PlayerService.service().setTime(endTime, true);
        }

        if (completion != null) {
            GlobalThread.runAsyncOnMain(completion);
        }
    }

    /**
     * Seeks the decoder of the item whose range contains positionUs straight to the matching local
     * time, clearing its frame info first. The loop does not stop at a match, so with overlapping
     * ranges the last matching item is used. With no match nothing happens.
     */
    public void threadSeekToDirect(long positionUs) {
        Time seekTime = Time.valueOf(positionUs);

        AVTotalItem needDecodingItem = null;
        for (AVTotalItem item : mTotalItems) {
            AssetInfo assetInfo = item.getAssetInfo();

            if (assetInfo.getTimeRange().contains(seekTime, false)) {
                needDecodingItem = item;
            }
        }

        if (needDecodingItem != null) {
            needDecodingItem.clearFrameInfo();
            needDecodingItem.processSeekDirect(needDecodingItem.getAssetInfo().getLocalTimeFrom(positionUs));
        }
    }

    /**
     * Dispatches one command on the command thread by type and code. Paths that report completion
     * use finalCompletion, which runs the command's own completion and then any "completion"
     * runnable from its options.
     */
    public void threadProcessCommand(AVPlayerCommand command) {
        if (command == null)
            return;

        String code = command.getCode();

        OptionMap op = command.getOption();

        Runnable completion = op.getRunnable("completion");

        Runnable finalCompletion = () -> {
            command.runCompletion();

            if (completion != null) {
                completion.run();
            }
        };

        switch (command.getType()) {
            case CONTROL_PLAY_PAUSE:
                switch (code) {
                    case "play":
                        threadCommandPlayPause(true, op.getTime("time"), finalCompletion);
                        break;

                    case "play-range":
                        threadCommandPlayPauseRange(true, op.getTimeRange("play-range"), finalCompletion);
                        break;

                    case "pause":
                        threadCommandPlayPause(false, op.getTime("time"), finalCompletion);
                        break;
                }
                break;

            // In Java a default label may sit anywhere in a switch. CHANGE_SET and the later cases
            // still match by their labels, and this default covers CONTROL_SEEK and any other
            // type.
            default:
                // CONTROL_SEEK 및 그 외 타입
                switch (code) {
                    // begin and cancel need no work on the player.
                    case "begin":
                    case "cancel":
                        break;

                    // A move seeks with needSend false and no completion; an end seeks with
                    // needSend true and runs the completion afterwards.
                    case "move":
                        threadProcessSeekTo(((Time) op.get("time")).value, false);
                        break;

                    case "end":
                        threadProcessSeekTo(((Time) op.get("time")).value, true, finalCompletion);
                        break;
                }
                break;

            case CHANGE_SET:
                switch (code) {

                    case "track":

                        MultiTrack track = (MultiTrack) op.get("track");
                        boolean reset = (boolean) op.get("reset");
                        Time time = (Time) op.get("time");

                        AGSizeF setSize = track.getSize();

                        // The four steps run in this order for two reasons. createTotalItem,
                        // called from threadCommandChangeClips, hands mGLProcess to changeClip, so
                        // the process must be built or resized first. The track is switched after
                        // the items, so handleVideoItemConfig sees the new items.
                        track.sortClips();

                        threadCommandChangeTrackProcess(setSize);
                        threadCommandChangeClips(track, reset);
                        threadCommandChangeTrack(track, time);
                        threadCommandChangeAudioItem(track);

                        // With a time, the new track is shown at once through a seek; without one,
                        // the completion is just posted.
                        if (time != null) {
                            threadProcessSeekTo(time.getValue(), true, finalCompletion);
                        } else {
                            GlobalThread.runAsyncOnMain(finalCompletion);
                        }

                        break;

                    case "audio_item":
                        threadCommandChangeAudioItem((MultiTrack) op.get("track"));
                        break;

                    case "":
                        break;
                }
                break;

            // Values from the given clip or track are copied into the live ones, then the current
            // frame is redrawn from the last sent cache.
            case CHANGE_UPDATE:
                switch (code) {
                    case "clip":
                        if (op.containsKey("clip")) {
                            Clip clip = (Clip) op.get("clip");
                            Clip targetClip = mTrack.getClip(clip.getIdentifier());
                            targetClip.changeValues(clip);
                        }
                        break;

                    case "track":
                        if (op.containsKey("track")) {
                            MultiTrack trackFromOption = (MultiTrack) op.get("track");
                            mTrack.changeValues(trackFromOption);
                        }
                        break;
                }

                threadRefreshFrame(state.getTime(), finalCompletion);

                break;

            // Redraws from the last sent cache, at the option's time when one is given.
            case REFRESH_FRAME:

                Time refreshTime = state.getTime();

                if (op != null) {
                    if (op.containsKey("time")) {
                        refreshTime = (Time) op.get("time");
                    }
                }

                threadRefreshFrame(refreshTime, finalCompletion);
                break;

            case REFRESH_PASSRANGE:

                threadRefreshPassRange((AssetClip) op.get("clip"),
                        op.containsKey("time") ? (Time) op.get("time") : null,
                        op.containsKey("clip_player") ? (boolean) op.get("clip_player") : false);

                break;

            // Captures a bitmap of the frame at the given time, or at the current time, and hands
            // it to the runnable on the main thread.
            case GET_CACHING_BITMAP: {

                Time needTime = state.getTime();

                if (op.containsKey("time")) {
                    needTime = (Time) op.get("time");
                }

                threadCacheSourceBitmap(needTime, (BitmapRunnable) (op.containsKey("bitmap_runnable") ? op.get("bitmap_runnable") : null));

                break;
            }
        }
    }

    /********* Multi track change function */

    void threadCommandChangeTrackProcess(AGSizeF naturalSize) {
        // Runs only on the command thread, checked by thread group; on any other thread it logs
        // and does nothing. It creates the GL process on first use and resizes it afterwards, with
        // the same natural size for all three size arguments.
        if (Thread.currentThread().getThreadGroup() == mCommandThreadFactory.getGroup()) {

            if (mGLProcess == null) {
                mGLProcess = new GLTrackProcess(naturalSize,
                        naturalSize,
                        naturalSize,
                        AVFeature.defaultStandardLength(),
                        mGLContext);
            } else {
                mGLProcess.changeProcess(naturalSize,
                        naturalSize,
                        naturalSize,
                        AVFeature.defaultStandardLength(),
                        mGLContext,
                        null);
            }

        } else {
            Log.aa("WRONG THREAD EXECUTE!");
        }
    }

    /**
     * Switches the live track and, when a time is given, configures decoders for that time on this
     * thread with playing true.
     */
    void threadCommandChangeTrack(MultiTrack changeTrack, Time time) {
        if (Thread.currentThread().getThreadGroup() == mCommandThreadFactory.getGroup()) {

            mTrack = changeTrack;
            mTrack.sortClips();

            if (time != null) {
                handleVideoItemConfig(time, true, true, false);
            }

        } else {
            Log.aa("WRONG THREAD EXECUTE!");
        }
    }

    /**
     * Rebuilds the item list to match the track's clips. With reset, every existing item is
     * destroyed and a new one is made for each clip. Otherwise, items whose clip id is gone are
     * destroyed and the rest get a fresh AssetInfo in place. Each clip is cast to AssetClip, so
     * the track may hold only asset clips. Afterwards the list is sorted and split, clip audio
     * items are rebuilt, process values and buffers are cleared, and durations are recomputed.
     */
    void threadCommandChangeClips(MultiTrack changeTrack, boolean reset) {
        if (Thread.currentThread().getThreadGroup() == mCommandThreadFactory.getGroup()) {

            int index = 0;

            List<Clip> clipList = changeTrack.getClips();
            Iterator<AVTotalItem> totalItemIterator = mTotalItems.iterator();
            List<AVTotalItem> newTotalItems = new ArrayList<>(mTotalItems);
            List<AVTotalItem> removeTotalItems = new ArrayList<>();

            while (totalItemIterator.hasNext()) {
                AVTotalItem item = totalItemIterator.next();

                long totalItemClipId = item.getClipId();

                boolean contains = false;

                Iterator<Clip> clipIterator = clipList.iterator();

                // With reset, contains stays false for every item, so every item is destroyed.
                if (!reset) {
                    while (clipIterator.hasNext()) {
                        Clip clip = clipIterator.next();

                        if (clip instanceof AssetClip) {
                            if (((AssetClip) clip).getIdentifier() == totalItemClipId) {
                                contains = true;
                                break;
                            }
                        }
                    }
                }

                if (!contains) {
                    item.destroy();
                    removeTotalItems.add(item);
                }
            }

            // Removal is done on the copy, so mTotalItems itself is not changed while it is being
            // iterated.
            newTotalItems.removeAll(removeTotalItems);

            for (Clip targetClip : clipList) {
                boolean exists = false;

                Iterator<AVTotalItem> totalItemBackup = newTotalItems.iterator();
                while (totalItemBackup.hasNext()) {
                    AVTotalItem item = totalItemBackup.next();
                    if (item.getClipId() == targetClip.getIdentifier()) {

                        threadCommandUpdateClip(index, item, (AssetClip) targetClip);
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    newTotalItems.add(createTotalItem((AssetClip) targetClip, index));
                }

                // The index given to AssetInfo grows only for clips without an exception, so a
                // clip with an exception shares the next clip's index. Example: clips A, B (with
                // an exception) and C get indices 0, 1 and 1.
                if (targetClip.getException() == null) {
                    index += 1;
                }
            }

            // The sort that follows also rebuilds the primary and secondary lists from the new
            // items.
            mTotalItems = newTotalItems;

            sortTotalItems();

            // Only items that produce a clip audio item contribute one, so this list can be
            // shorter than mTotalItems.
            List<AudioItem> updateClipAudioItems = new ArrayList<>();

            Iterator<AVTotalItem> totalItemIterator2 = mTotalItems.iterator();
            while (totalItemIterator2.hasNext()) {
                AVTotalItem item = totalItemIterator2.next();
                AudioItem clipAudioItem = item.createClipAudioItem();
                if (clipAudioItem != null) {
                    updateClipAudioItems.add(clipAudioItem);
                }
            }

            mClipAudioItems = updateClipAudioItems;

            resetAllProcessValues();
            refreshItemsForDuration();

        } else {
            Log.aa("WRONG THREAD EXECUTE!");
        }
    }

    /**
     * Applies one option change to sourceClip itself, then redraws the current frame from the last
     * sent cache. For "layer", a "layer_name" entry wins over "name" when both are present,
     * because it is looked up last. "transition" re-sorts the track clips after changing the
     * duration. Unknown keys only redraw.
     */
    protected void threadCommandChangeClipOption(Clip sourceClip, String key, OptionMap optionMap, Runnable completion) {
        if (sourceClip == null)
            return;

        Clip targetClip = sourceClip;

        switch (key) {
            case "operation":
                if (optionMap.containsKey("option")) {
                    targetClip.getOperationLayer().setOptionMap((OptionMap) optionMap.get("option"));
                }
                break;

            case "transition":
                if (optionMap.containsKey("duration")) {
                    targetClip.getTransition().setDuration((Time) optionMap.get("duration"));

                    mTrack.sortClips();
                }
                break;

            case "layer":
                if (optionMap.containsKey("values")) {
                    Layer targetLayer = null;

                    if (optionMap.containsKey("name")) {
                        targetLayer = targetClip.getLayerContains(optionMap.getString("name"), Layer.Location.INPUT);
                    }

                    if (optionMap.containsKey("layer_name")) {
                        targetLayer = targetClip.getLayerContains(optionMap.getString("layer_name"), Layer.Location.INPUT);
                    }

                    if (targetLayer != null) {
                        targetLayer.setValues(optionMap.get("values"));
                    }
                }

                break;

            default:
                break;
        }

        threadRefreshFrame(state.getTime(), completion);
    }

    void threadCommandUpdateClip(int index, AVTotalItem totalItem, AssetClip clip) {
        threadCommandUpdateClip(index, totalItem, clip, false);
    }

    /**
     * On the command thread only, replaces the item's AssetInfo with one built from clip at index
     * and copies the clip's transition, or null. With reset, the start moves to the segment time
     * for 0 and the end to the start plus the play duration.
     */
    void threadCommandUpdateClip(int index, AVTotalItem totalItem, AssetClip clip, boolean reset) {
        if (Thread.currentThread().getThreadGroup() == mCommandThreadFactory.getGroup()) {

            AssetInfo assetInfo = new AssetInfo(clip, index);

            if (reset) {
                assetInfo.startTime.setValue(assetInfo.findSegmentTime(0L));
                assetInfo.endTime.setValue(assetInfo.startTime.getValue() + assetInfo.getPlayDuration());
            }

            if (clip.getTransition() != null) {
                totalItem.setTransition(clip.getTransition());
            } else {
                totalItem.setTransition(null);
            }

            totalItem.setAssetInfo(assetInfo);

        } else {
            Log.aa("WRONG THREAD EXECUTE!");
        }
    }

    /**
     * Syncs music items with the track's audio addon group on the command thread. Items whose id
     * has no addon are destroyed and removed. Existing music addons get a fresh AssetInfo from
     * their options, and new ones are added through addAudioItem. Nothing happens when mAudioItems
     * is null.
     */
    void threadCommandChangeAudioItem(MultiTrack changeTrack) {
        if (Thread.currentThread().getThreadGroup() == mCommandThreadFactory.getGroup()) {

            AddonTrackGroup audioGroup = changeTrack.getAddonTrackGroup(AddonTrackGroup.Type.AUDIO);
            List<Addon> addons = audioGroup.getAddons();

            List<AudioItem> removeItems = new ArrayList<>();
            if (mAudioItems != null) {

                for (AudioItem audio : mAudioItems) {
                    if (!audioGroup.hasAddon(audio.getItemId())) {
                        removeItems.add(audio);
                    }
                }

                try {
                    for (AudioItem audio : removeItems) {
                        if (Objects.nonNull(audio)) {
                            audio.destroy();
                        }
                    }

                    mAudioItems.removeAll(removeItems);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (Addon addon : addons) {
                    if (addon instanceof MusicAddon) {
                        MusicAddon musicAddon = (MusicAddon) addon;

                        AudioItem audio = findAudioItem(musicAddon);
                        if (audio != null) {
                            audio.setAssetInfo(getAudioAssetInfo(musicAddon.getAudioOptions()));
                        } else {
                            addAudioItem(musicAddon.getAudioOptions());
                        }
                    }
                }
            }

        } else {
            Log.aa("WRONG THREAD EXECUTE!");
        }
    }

    /**
     * Play seeks first: from zero when the state has ended, otherwise to seekTime or the current
     * time. The seek's completion, posted to the main thread, starts playback in this order: state
     * time set, previous-frame time reset to -1, audio prepared, state playing, command count
     * bumped, then the frame callback and the video and audio loops. Pause stops the state, bumps
     * the command count, pauses and flushes audio, and posts the completion.
     */
    void threadCommandPlayPause(boolean play, Time seekTime, Runnable completion) {
        if (play) {
            if (state.isEnd()) {

                Time zeroTime = Time.zero();

                threadProcessSeekTo(zeroTime.getValue(), true, () -> {
                    state.setTime(zeroTime);
                    state.setBeforeTime(Time.valueOf(-1L));
                    prepareAudioPlay();
                    state.play();
                    mFrameCallbackCommandCount += 1;
                    threadRunFrameCallback();
                    threadRunVideo();
                    threadRunAudio();

                    if (completion != null) {
                        GlobalThread.runAsyncOnMain(completion);
                    }
                });

            } else {
                if (seekTime == null) {
                    seekTime = state.getTime();
                }

                Time finalSeekTime = seekTime;
                threadProcessSeekTo(seekTime.getValue(), true, () -> {
                    state.setTime(finalSeekTime);
                    state.setBeforeTime(Time.valueOf(-1L));
                    prepareAudioPlay();
                    state.play();
                    mFrameCallbackCommandCount += 1;
                    threadRunFrameCallback();
                    threadRunVideo();
                    threadRunAudio();

                    if (completion != null) {
                        GlobalThread.runAsyncOnMain(completion);
                    }
                });
            }
        } else {
            state.pause();
            mFrameCallbackCommandCount += 1;

            pauseAudio();

            if (completion != null) {
                GlobalThread.runAsyncOnMain(completion);
            }
        }
    }

    /**
     * Same as a plain play, except that the range is stored in state first and the seek goes to
     * its start. Here the audio loop is started before the video loop.
     */
    void threadCommandPlayPauseRange(boolean play, TimeRange playRange, Runnable completion) {
        if (play) {
            state.setPlayRange(playRange);

            threadProcessSeekTo(playRange.getStart().getValue(), true, () -> {
                state.setTime(playRange.getStart());
                state.setBeforeTime(Time.valueOf(-1L));
                prepareAudioPlay();
                state.play();

                mFrameCallbackCommandCount += 1;

                threadRunFrameCallback();
                threadRunAudio();
                threadRunVideo();

                if (completion != null) {
                    GlobalThread.runAsyncOnMain(completion);
                }
            });

        } else {
            state.pause();
            mFrameCallbackCommandCount += 1;

            pauseAudio();

            if (completion != null) {
                GlobalThread.runAsyncOnMain(completion);
            }
        }
    }

    /**
     * Pauses and flushes the audio track, dropping queued sound, and marks every clip and music
     * item paused with -1. processAudio and handleAudioItemConfig resume paused items later with a
     * seek.
     */
    protected void pauseAudio() {
        // Audio pause
        if (mAudioTrack != null && mAudioTrack.get() != null) {
            mAudioTrack.get().pause();
            mAudioTrack.get().flush();
        }

        for (AudioItem defaultItem : mClipAudioItems) {
            if (Objects.nonNull(defaultItem)) {
                defaultItem.setPause(-1);
            }
        }

        for (AudioItem audio : mAudioItems) {
            if (audio != null) {
                audio.setPause(-1);
            }
        }
    }

    /**
     * Play-path form, using processOutput rather than a seek.
     */
    protected OptionMap processPrimaryBuffer(long targetId, Time needTime) {
        return processPrimaryBuffer(targetId, needTime, false, false);
    }

    /**
     * Decodes the item with clip id targetId up to needTime. It returns the item under
     * "primary-item" and the timeline time reached under "process-time". For an enabled video
     * item, that time is the local time from processOutput, or from processSeekOutput in
     * configMode, plus the item's start. For example, 1,000,000 returned for an item starting at
     * 4,000,000 gives 5,000,000. Image or disabled items report needTime, and no matching item
     * reports -1 with no item key.
     */
    protected OptionMap processPrimaryBuffer(long targetId, Time needTime, boolean configMode, boolean clearAudioTrack) {
        OptionMap result = new OptionMap();

        long realPassedTime = -1;
        AVTotalItem primaryItem = findMainItem(targetId);

        if (primaryItem != null) {
            AssetInfo assetInfo = primaryItem.getAssetInfo();
            Time startTime = assetInfo.getTimeRange().getStart();

            long startLocalTime = assetInfo.getLocalTimeFrom(needTime.getValue());

            if (primaryItem.isEnabled()) {

                if (!primaryItem.getAssetType().isImageType()) {
                    if (!configMode) {
                        realPassedTime = primaryItem.processOutput(startLocalTime);
                    } else {
                        realPassedTime = primaryItem.processSeekOutput(startLocalTime, clearAudioTrack);
                    }

                    realPassedTime += startTime.getValue();

                } else {
                    realPassedTime = needTime.getValue();
                }

            } else {
                realPassedTime = needTime.getValue();
            }

            result.put("primary-item", primaryItem);
        }

        result.put("process-time", realPassedTime);

        return result;
    }

    protected OptionMap processSecondaryBuffer(long targetId, Time needTime) {
        return processSecondaryBuffer(targetId, needTime, false, false);
    }

    /**
     * Same as processPrimaryBuffer, with the result under "secondary-item". The item is looked up
     * among all items by clip id, not only in the secondary list.
     */
    protected OptionMap processSecondaryBuffer(long targetId, Time needTime, boolean configMode, boolean clearAudioTrack) {
        OptionMap result = new OptionMap();

        long realPassedTime = -1;
        AVTotalItem secondaryItem = findMainItem(targetId);

        if (secondaryItem != null) {
            AssetInfo assetInfo = secondaryItem.getAssetInfo();
            Time startTime = assetInfo.getTimeRange().getStart();

            long startLocalTime = assetInfo.getLocalTimeFrom(needTime.getValue());

            if (secondaryItem.isEnabled()) {

                if (!secondaryItem.getAssetType().isImageType()) {
                    if (!configMode) {
                        realPassedTime = secondaryItem.processOutput(startLocalTime);
                    } else {
                        realPassedTime = secondaryItem.processSeekOutput(startLocalTime, clearAudioTrack);
                    }

                    realPassedTime += startTime.getValue();

                } else {
                    realPassedTime = needTime.getValue();
                }

            } else {
                realPassedTime = needTime.getValue();
            }

            result.put("secondary-item", secondaryItem);
        }

        result.put("process-time", realPassedTime);

        return result;
    }

    /**
     * Uploads the current item's transition bitmap into mTransitionBuffer and hands that buffer to
     * the GL process. An index out of range, a null item or no transition returns without change.
     * The bitmap is fetched for the time relative to the transition start: needTime 6,000,000 with
     * a transition starting at 5,500,000 asks for 500,000.
     */
    protected void processTransitionBuffer(Time needTime, int currentIndex) {
        if (mTotalItems == null)
            return;

        if (currentIndex < 0 || currentIndex >= mTotalItems.size())
            return;

        AVTotalItem totalItem = mTotalItems.get(currentIndex);
        if (totalItem == null)
            return;

        if (totalItem != null) {

            if (totalItem.hasTransition()) {

                Transition transition = totalItem.getTransition();

                // Asset Transition 경우 bitmap을 사용하기 때문에 bitmap을 가져 와
                // 실제 playing 되고 있는 source가 아닌 전환 효과 bitmap으로 처리함.
                // Asset Transition
                if (transition instanceof AssetTransition) {

                    Time adjustTransTime = needTime.subtract(((AssetTransition) transition).getTimeRange().getStart());

                    Bitmap transitionBitmap = totalItem.getTransitionBitmap(adjustTransTime);
                    if (transitionBitmap != null && !transitionBitmap.isRecycled()) {

                        int imageSizeWidth = transitionBitmap.getWidth();
                        int imageSizeHeight = transitionBitmap.getHeight();

                        // A new GLBuffer is made only when none exists or the size has changed,
                        // and the old one is released first. Otherwise the existing texture takes
                        // the new pixels and the bitmap is recycled right after. In the create
                        // path the bitmap goes to the new GLBuffer and is not recycled here.
                        if (mTransitionBuffer == null || mTransitionBuffer.getSize().width != imageSizeWidth
                                || mTransitionBuffer.getSize().height != imageSizeHeight) {

                            if (mTransitionBuffer != null) {
                                mTransitionBuffer.release();
                            }

                            mTransitionBuffer = new GLBuffer(transitionBitmap, true);

                        } else {
                            mTransitionBuffer.getTexture().changeBitmap(transitionBitmap);
                            transitionBitmap.recycle();
                        }

                        if (mGLProcess != null) {
                            mGLProcess.setTransitionBuffer(mTransitionBuffer);
                        }
                    }
                }
                // Complex Transition
                else if (transition instanceof ComplexTransition) {

                    Time adjustTransTime = needTime.subtract(((ComplexTransition) transition).getTimeRange().getStart());

                    Bitmap transitionBitmap = totalItem.getTransitionBitmap(adjustTransTime);
                    // Same handling as the asset case, but without the recycled check.
                    if (transitionBitmap != null) {

                        int imageSizeWidth = transitionBitmap.getWidth();
                        int imageSizeHeight = transitionBitmap.getHeight();

                        if (mTransitionBuffer == null || mTransitionBuffer.getSize().width != imageSizeWidth
                                || mTransitionBuffer.getSize().height != imageSizeHeight) {

                            if (mTransitionBuffer != null) {
                                mTransitionBuffer.release();
                            }

                            mTransitionBuffer = new GLBuffer(transitionBitmap, true);

                        } else {
                            mTransitionBuffer.getTexture().changeBitmap(transitionBitmap);
                            transitionBitmap.recycle();
                        }

                        if (mGLProcess != null) {
                            mGLProcess.setTransitionBuffer(mTransitionBuffer);
                        }
                    }
                }
            }
        }
    }

    /**
     * False for a null list, an index out of range or a null item.
     */
    protected boolean hasTransition(int index) {
        if (mTotalItems == null)
            return false;

        if (index < 0 || index >= mTotalItems.size())
            return false;

        AVTotalItem totalItem = mTotalItems.get(index);
        if (totalItem != null) {
            return totalItem.hasTransition();
        }

        return false;
    }

    /**
     * Appends under the lock, then makes sure the command loop is running.
     */
    public void threadAddCommand(AVPlayerCommand command) {
        synchronized (mCommandsSync) {
            mCommands.addLast(command);
        }

        threadRunCommand();
    }

    /**
     * Removes every queued command of this type and code except the newest exceptCount, which are
     * moved to the back of the deque, newest first. Example: queued moves m1, m2 and m3 with
     * exceptCount 1 leave only m3, now at the tail; with exceptCount 0 all three are removed.
     */
    public void threadRemoveCommand(AVPlayerCommand.Type type, String code, int exceptCount) {

        synchronized (mCommandsSync) {
            // ConcurrentLinkedDeque iterators are weakly consistent, so removing through the deque
            // while iterating does not throw.
            Iterator<AVPlayerCommand> iterator = mCommands.descendingIterator();
            List<AVPlayerCommand> backupCommand = new ArrayList<>();

            while (iterator.hasNext()) {
                AVPlayerCommand command = iterator.next();
                if (command.getType() == type && command.getCode().equals(code)) {
                    if (backupCommand.size() < exceptCount) {
                        backupCommand.add(command);
                    }
                    mCommands.remove(command);
                }
            }
            mCommands.addAll(backupCommand);
        }

        threadRunCommand();
    }

    /**************************************************************************/
    // # Multi Track Option
    /**************************************************************************/

    public void changeMultiTrack(MultiTrack track, boolean reset) {
        // Uses the state's current time, so the new track is shown at the current position.
        changeMultiTrack(track, reset, state.getTime(), null);
    }

    public void changeMultiTrack(MultiTrack track, boolean reset, Runnable completion) {
        changeMultiTrack(track, reset, state.getTime(), completion);
    }

    public void changeMultiTrack(MultiTrack track, boolean reset, Time needTime) {
        changeMultiTrack(track, reset, needTime, null);
    }

    /**
     * Queues a CHANGE_SET track command. The command thread rebuilds the process, items, track and
     * audio, then seeks to needTime when it is non-null.
     */
    public void changeMultiTrack(MultiTrack track, boolean reset, Time needTime, Runnable completion) {
        AVPlayerCommand command = AVPlayerCommand.getCommand(AVPlayerCommand.Type.CHANGE_SET,
                "track",
                OptionMap.getMap(
                        "track", track,
                        "reset", reset,
                        "time", needTime
                ), completion);

        threadAddCommand(command);
    }

    /**
     * Queues a clip update; a null clip queues nothing.
     */
    public void updateClip(Clip clip) {
        if (clip == null)
            return;

        AVPlayerCommand command = AVPlayerCommand.getCommand(AVPlayerCommand.Type.CHANGE_UPDATE,
                "clip",
                OptionMap.getMap("clip", clip));

        threadAddCommand(command);
    }

    public void updateTrack(MultiTrack track) {
        if (track == null)
            return;

        AVPlayerCommand command = AVPlayerCommand.getCommand(AVPlayerCommand.Type.CHANGE_UPDATE,
                "track",
                OptionMap.getMap("track", track));

        threadAddCommand(command);
    }

    public void refreshFrame() {
        refreshFrame(null, null);
    }

    public void refreshFrame(Time refreshTime) {
        refreshFrame(refreshTime, null);
    }

    /**
     * Without a time, the command carries a null option and the refresh uses the state's current
     * time.
     */
    public void refreshFrame(Time refreshTime, Runnable completion) {
        OptionMap op = null;
        if (refreshTime != null) {
            op = OptionMap.getMap("time", refreshTime);
        }

        AVPlayerCommand command = completion != null ?
                AVPlayerCommand.getCommand(AVPlayerCommand.Type.REFRESH_FRAME,
                        "refresh",
                        op,
                        completion) :
                AVPlayerCommand.getCommand(AVPlayerCommand.Type.REFRESH_FRAME,
                        "refresh",
                        op);

        threadAddCommand(command);
    }

    /**
     * Queues a pass-range refresh; clip_player is passed on as the reset flag of
     * threadCommandUpdateClip.
     */
    public void refreshPassRange(AssetClip targetClip, Time needTime, boolean clipPlayer) {
        OptionMap op = new OptionMap();
        op.put("clip", targetClip);
        if (needTime != null) {
            op.put("time", needTime);
        }
        op.put("clip_player", clipPlayer);

        AVPlayerCommand command = AVPlayerCommand.getCommand(AVPlayerCommand.Type.REFRESH_PASSRANGE, "", op);

        threadAddCommand(command);
    }

    public void refreshPassRange(AssetClip targetClip, Time needTime) {
        refreshPassRange(targetClip, needTime, false);
    }

    public void refreshPassRange(AssetClip targetClip) {
        refreshPassRange(targetClip, null);
    }

    protected void threadRefreshPassRange(AssetClip targetClip) {
        threadRefreshPassRange(targetClip, null);
    }

    protected void threadRefreshPassRange(AssetClip targetClip, Time needTime) {
        threadRefreshPassRange(targetClip, needTime, false);
    }

    /**
     * Puts targetClip in place of the track clip with the same identifier and refreshes the clip
     * list. The matching items get a new AssetInfo and durations are recomputed. With a time, it
     * then seeks there without send.
     */
    protected void threadRefreshPassRange(AssetClip targetClip, Time needTime, boolean clipPlayer) {
        if (targetClip == null)
            return;

        List<Clip> clips = mTrack.getClips();
        int index = 0;
        clips.set(MultiTrack.getClipIndex(clips, targetClip.getIdentifier()), targetClip);

        MultiTrack.refresh(clips);

        for (int i = 0; i < mTotalItems.size(); ++i) {
            AVTotalItem item = mTotalItems.get(i);
            if (item != null) {
                long totalId = item.getClipId();

                if (totalId == targetClip.getIdentifier()) {
                    threadCommandUpdateClip(index, item, targetClip, clipPlayer);
                }
            }
        }

        refreshItemsForDuration();

        if (needTime != null) {
            threadProcessSeekTo(needTime.getValue(), false);
        }
    }

    /**
     * Queues only the music sync step, without rebuilding items.
     */
    public void changeAudioItem(MultiTrack changeTrack) {

        AVPlayerCommand command = AVPlayerCommand.getCommand(AVPlayerCommand.Type.CHANGE_SET,
                "audio_item",
                OptionMap.getMap("track", changeTrack)
        );

        threadAddCommand(command);
    }

    /**
     * Creates a playback item for an asset clip at index. Image assets get the GL context and the
     * asset; other assets are initialised with a size taken from the asset for the default
     * factors. The clip's layers are then registered in the GL process under the item's clip tag
     * at its start time, and the clip's transition, or null, is copied.
     */
    public AVTotalItem createTotalItem(AssetClip clip, int index) {
        AssetInfo assetInfo = new AssetInfo(clip, index);
        AVTotalItem item = new AVTotalItem(mContext, clip.getAsset().getUri(), assetInfo, clip.getIdentifier());

        if (clip.getAsset().type.isImageType()) {
            item.setGLContext(mGLContext);
            item.setAsset(clip.getAsset());

        } else {
            AGSize size = clip.getAsset().getSize(AVUtil.defaultPrimaryFactor(), AVUtil.defaultSecondaryFactor());
            item.init(mGLContext, size.width, size.height, true);
        }

        GLTrackProcessAddChanging.changeClip(mGLProcess, clip, item.getClipTag(), item.getAssetInfo().startTime);

        if (clip.getTransition() != null) {
            item.setTransition(clip.getTransition());
        } else {
            item.setTransition(null);
        }

        return item;
    }

    /**
     * Adds the item directly rather than through the command thread, then sorts and recomputes
     * durations.
     */
    public void insertClip(int index, AssetClip clip) {
        AVTotalItem videoItem = createTotalItem(clip, index);
        addTotalItem(videoItem);
    }

    /**
     * Sorts a copy with AVTotalItem.compareTo and swaps it in, then splits by position: even
     * positions go to the primary list and odd ones to the secondary. Example: sorted items A, B,
     * C and D give primary A and C, secondary B and D.
     */
    public void sortTotalItems() {
        List<AVTotalItem> backupRemoveClips = new ArrayList<>(mTotalItems);

        Collections.sort(backupRemoveClips, new Comparator<AVTotalItem>() {
            @Override
            public int compare(AVTotalItem o1, AVTotalItem o2) {
                return o1.compareTo(o2);
            }
        });

        mTotalItems = backupRemoveClips;

        List<AVTotalItem> primaryItems = new ArrayList<>();
        List<AVTotalItem> secondaryItems = new ArrayList<>();

        for (int i = 0; i < mTotalItems.size(); ++i) {
            AVTotalItem item = mTotalItems.get(i);
            if (i % 2 == 0) {
                primaryItems.add(item);
            } else {
                secondaryItems.add(item);
            }
        }

        mPrimaryItems = primaryItems;
        mSecondaryItems = secondaryItems;
    }

    public void addTotalItem(AVTotalItem totalItem) {
        mTotalItems.add(totalItem);
        sortTotalItems();

        refreshItemsForDuration();
    }

    /**
     * Sets the video duration to the largest end time of any item, and the total duration to the
     * range end of the last item in sorted order. Example: end times 4,000,000 then 3,500,000 give
     * a video duration of 4,000,000 and a total of 3,500,000. An empty list sets the video
     * duration to 0 and only logs.
     */
    public void refreshItemsForDuration() {

        Time zeroTime = Time.zero();
        Time videoDuration;

        long endTime = 0;

        for (AVTotalItem item : mTotalItems) {
            AssetInfo assetInfo = item.getAssetInfo();
            endTime = Math.max(assetInfo.endTime.getValue(), endTime);
        }

        videoDuration = Time.valueMicroOf(endTime);

        state.setVideoDuration(videoDuration);

        int lastIndex = mTotalItems.size() - 1;

        if (lastIndex < 0) {
            Log.a("ERROR, REFRESH VIDEO ITEMS");

        } else {
            int urisCount = mTotalItems.size();
            AVTotalItem videoItem = mTotalItems.get(lastIndex);
            if (videoItem != null) {
                Time endDuration = new Time(videoItem.getAssetInfo().getTimeRange().getEnd());
                state.setTotalDuration(endDuration);
            }
        }
    }

    public void play() {
        play(null);
    }

    public void play(Runnable completion) {
        play(null, completion);
    }

    /**
     * Drops queued seek moves and ends first, so playback does not jump to an older seek. The play
     * then starts at needTime or at the current time.
     */
    public void play(Time needTime, Runnable completion) {
        Log.a("PLAY TIME:" + needTime);

        threadRemoveCommand(AVPlayerCommand.Type.CONTROL_SEEK, "move", 0);
        threadRemoveCommand(AVPlayerCommand.Type.CONTROL_SEEK, "end", 0);

        OptionMap op = needTime != null ?
                OptionMap.getMap("alone", false,
                        "time", needTime,
                        "completion", completion) :
                OptionMap.getMap("alone", false,
                        "completion", completion);

        AVPlayerCommand command = AVPlayerCommand.getCommand(AVPlayerCommand.Type.CONTROL_PLAY_PAUSE,
                "play",
                op);

        threadAddCommand(command);
    }

    /**
     * Queues play with alone true and with no time or completion.
     */
    public void playAlone() {
        Log.a("PLAY ALONE");

        AVPlayerCommand command = AVPlayerCommand.getCommand(AVPlayerCommand.Type.CONTROL_PLAY_PAUSE,
                "play",
                OptionMap.getMap("alone", true)
        );

        threadAddCommand(command);
    }

    public void pause() {
        pause(null);
    }

    /**
     * Queues a pause whose completion is posted to the main thread after audio is paused.
     */
    public void pause(Runnable completion) {
        Log.a("PAUSE");

        AVPlayerCommand command = AVPlayerCommand.getCommand(AVPlayerCommand.Type.CONTROL_PLAY_PAUSE,
                "pause",
                OptionMap.getMap("alone", false,
                        "completion", completion)
        );

        threadAddCommand(command);
    }

    public void pauseAlone() {
        Log.a("PAUSE ALONE");

        AVPlayerCommand command = AVPlayerCommand.getCommand(AVPlayerCommand.Type.CONTROL_PLAY_PAUSE,
                "pause",
                OptionMap.getMap("alone", true)
        );

        threadAddCommand(command);
    }

    public void playRange(TimeRange playRange) {
        playRange(playRange, null);
    }

    public void playRange(TimeRange playRange, Runnable completion) {
        Log.a("PLAY RANGE");

        threadRemoveCommand(AVPlayerCommand.Type.CONTROL_SEEK, "move", 0);
        threadRemoveCommand(AVPlayerCommand.Type.CONTROL_SEEK, "end", 0);

        OptionMap op = OptionMap.getMap("alone", false,
                "play-range", playRange,
                "completion", completion);

        AVPlayerCommand command = AVPlayerCommand.getCommand(AVPlayerCommand.Type.CONTROL_PLAY_PAUSE,
                "play-range",
                op);

        threadAddCommand(command);
    }

    /**
     * The pause is only queued, but the play range is reset to zero right away.
     */
    public void playRangeCancel() {
        Log.a("PLAY RANGE CANCEL");

        if (isPlaying()) {
            pause();
        }

        state.playRange = TimeRange.zero();
    }

    public boolean isPlaying() {
        return state.isPlaying();
    }

    /**
     * Queues a begin marker, which the command thread accepts without any action; always returns
     * true.
     */
    public boolean seekBegin(boolean level) {

        AVPlayerCommand command = AVPlayerCommand.getCommand(AVPlayerCommand.Type.CONTROL_SEEK,
                "begin",
                OptionMap.getMap("force", level)
        );

        threadAddCommand(command);

        return true;
    }

    public boolean seekBegin() {
        return seekBegin(false);
    }

    public void seekCancel() {
        AVPlayerCommand command = AVPlayerCommand.getCommand(AVPlayerCommand.Type.CONTROL_SEEK,
                "cancel",
                null
        );

        threadAddCommand(command);
    }

    /**
     * Ignores targets within 28000 of the current time. Example: a total of 10,000,000 and ratio
     * 0.5 give 5,000,000; from 4,990,000 the gap is 10,000, so nothing is queued.
     */
    public void seekTo(double ratio) {
        Time needTime = state.getTotalDuration().multiply(ratio);
        if (Math.abs(state.getTime().value - needTime.getValue()) > 28000) {

            seekTo(needTime);
        }
    }

    /**
     * Keeps at most one pending move, since earlier queued moves are dropped first. While playing,
     * the move is queued from the pause's completion, so it runs after the pause.
     */
    public void seekTo(Time needTime) {
        threadRemoveCommand(AVPlayerCommand.Type.CONTROL_SEEK, "move", 0);

        if (state.isPlaying()) {
            pause(() -> {
                AVPlayerCommand command2 = AVPlayerCommand.getCommand(AVPlayerCommand.Type.CONTROL_SEEK,
                        "move",
                        OptionMap.getMap("time", needTime)
                );

                threadAddCommand(command2);
            });

        } else {
            AVPlayerCommand command = AVPlayerCommand.getCommand(AVPlayerCommand.Type.CONTROL_SEEK,
                    "move",
                    OptionMap.getMap("time", needTime)
            );

            threadAddCommand(command);
        }
    }

    public boolean seekEnd(double ratio, Runnable completion) {
        Time needTime = state.getTotalDuration().multiply(ratio);
        return seekEnd(needTime, completion);
    }

    public boolean seekEnd(double ratio) {
        return seekEnd(ratio, null);
    }

    public boolean seekEnd(Time needTime) {
        return seekEnd(needTime, null);
    }

    /**
     * Queues an end seek, which draws the frame and then runs the completion; always returns true.
     */
    public boolean seekEnd(Time needTime, Runnable completion) {

        AVPlayerCommand command = completion != null ?
                AVPlayerCommand.getCommand(AVPlayerCommand.Type.CONTROL_SEEK,
                        "end",
                        OptionMap.getMap("time", needTime),
                        completion) :
                AVPlayerCommand.getCommand(AVPlayerCommand.Type.CONTROL_SEEK,
                        "end",
                        OptionMap.getMap("time", needTime));

        threadAddCommand(command);

        return true;
    }

    public void seekConfirm(Time needTime) {
        seekEnd(needTime, null);
    }

    public void seekConfirm(Time needTime, Runnable completion) {
        seekEnd(needTime, completion);
    }

    public void seekConfirm(double ratio, Runnable completion) {
        seekEnd(ratio, completion);
    }

    public void seekConfirm(double ratio) {
        seekConfirm(ratio, null);
    }

    /**
     * Resends the last sent cache at currentTime on the GL thread and posts the completion to the
     * main thread once the output is sent. It skips the send and just posts the completion in
     * several cases: no cache or time, no GL context, an empty map, or any entry with a null track
     * buffer or GL buffer.
     */
    protected void threadRefreshFrame(Time currentTime, Runnable completion) {
        if (mSendingCache != null && currentTime != null) {

            try {
                final boolean[] isDropped = {false};
                Map<String, GLTrackBuffer> oldMap = mSendingCache.getDataMap();
                if (oldMap != null) {
                    // The return inside the lambda only ends the check for that entry; the flag
                    // carries the result out.
                    oldMap.forEach((s, glTrackBuffer) -> {
                        if (null == glTrackBuffer) {
                            Log.a("refreshFrame Dropped by " + s + " trackBuffer is NULL");
                            isDropped[0] = true;
                            return;
                        } else {
                            if (null == glTrackBuffer.getBuffer()) {
                                Log.a("refreshFrame Dropped by " + s + " glbuffer is NULL");
                                isDropped[0] = true;
                                return;
                            }
                        }
                    });
                } else {
                    Log.a("refreshFrame Dropped by datamap is NULL");
                    isDropped[0] = true;
                }

                if (isDropped[0]) {
                    if (completion != null) {
                        GlobalThread.runAsyncOnMain(completion);
                    }
                    return;
                }

                if (mGLContext != null) {
                    mGLContext.bindingAsync(() -> {

                        if (mSendingCache != null && mSendingCache.getDataMap() != null &&
                                mSendingCache.getDataMap().size() > 0) {
                            sendCache(mSendingCache, currentTime, true, (backgroundBuffer, foregroundBuffer, outputBuffer) -> {
                                if (completion != null) {
                                    GlobalThread.runAsyncOnMain(completion);
                                }
                            });

                        } else {
                            if (completion != null) {
                                GlobalThread.runAsyncOnMain(completion);
                            }
                        }
                    });
                } else {
                    if (completion != null) {
                        GlobalThread.runAsyncOnMain(completion);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (completion != null) {
                GlobalThread.runAsyncOnMain(completion);
            }
        }
    }

    public void getCacheSourceBitmap(BitmapRunnable bitmapRunnable) {
        getCacheSourceBitmap(null, bitmapRunnable);
    }

    /**
     * The time is stored only when a runnable is also given; otherwise the command uses the
     * current state time.
     */
    public void getCacheSourceBitmap(Time time, BitmapRunnable bitmapRunnable) {
        OptionMap op = new OptionMap();

        if (time != null && bitmapRunnable != null) {
            op.put("time", time);
        }

        if (bitmapRunnable != null) {
            op.put("bitmap_runnable", bitmapRunnable);
        }

        AVPlayerCommand command = AVPlayerCommand.getCommand(AVPlayerCommand.Type.GET_CACHING_BITMAP, "", op);
        threadAddCommand(command);
    }

    /**
     * On the GL thread, reuses the last sent cache to render needTime and turns the background
     * buffer into a bitmap. With no cache yet, it first seeks to needTime so a cache exists, then
     * renders. The runnable gets null when there is no background buffer.
     */
    protected void threadCacheSourceBitmap(Time needTime, BitmapRunnable bitmapRunnable) {
        Runnable cacheRunnable = () -> {
            sendCache(mSendingCache, needTime, true, (backgroundBuffer, foregroundBuffer, outputBuffer) -> {
                if (Objects.nonNull(backgroundBuffer)) {

                    Bitmap bitmap = backgroundBuffer.createBitmap();

                    GlobalThread.runAsyncOnMain(() -> {
                        if (bitmapRunnable != null) {
                            bitmapRunnable.run(bitmap);
                        }
                    });

                } else {
                    GlobalThread.runAsyncOnMain(() -> {
                        if (bitmapRunnable != null) {
                            bitmapRunnable.run(null);
                        }
                    });
                }
            });
        };

        if (mGLContext != null) {
            mGLContext.bindingAsync(() -> {
                if (mSendingCache == null) {
                    threadProcessSeekTo(needTime.getValue(), true, () -> mGLContext.bindingAsync(cacheRunnable));
                } else {
                    cacheRunnable.run();
                }
            });
        }
    }

    private void sendCache(GLTrackCache cache, Time time, boolean needSend, GLBufferRunnable.Triple completion) {
        sendCache(cache, time, needSend, true, completion);
    }

    /**
     * Composites one frame at time from cache through the GL process. It first updates every
     * clip's layers, operation layer and output layers, then the addon track groups, then the
     * primary clip's transition when there is more than one item. A new clone of cache becomes
     * mSendingCache unless cache already is that object. The output goes to sendOutputBuffer, and
     * completion runs with the three buffers, or with a null output when none was made.
     */
    private void sendCache(GLTrackCache cache, Time time, boolean needSend, boolean needTransition, GLBufferRunnable.Triple completion) {

        ClipInformation info = MultiTrackCompositor.getClipInformation(mTrack, time);

        if (mGLProcess == null) {
            Log.a("### SEND CACHE ERROR mProcess is NULL");
            return;
        }

        Iterator<String> iter = info.keySet().iterator();

        // 1.레이어 처리
        while (iter.hasNext()) {
            String key = iter.next();
            Clip clip = info.get(key);

            String clipId = clip.getIdentifier().toString();

            // 1-1. Clip Layers
            GLTrackProcessAddChanging.changeClip(mGLProcess, clip, clipId, time);

            // 1-2. Operation layer
            GLTrackProcessAddChanging.changeOperationLayer(mGLProcess, clip.getOperationLayer(), clipId, time, clip.getNaturalSize().toIntSize());

            // 1-3. Output layer
            GLTrackProcessAddChanging.changeOutputLayers(mGLProcess, clip.getLayers(Layer.Location.OUTPUT), time);
        }

        // 2. Addon / Effect 처리 (Addon은 멀티 트랙 그룹으로 주어 짐)

        List<AddonTrackGroup> trackGroups = mTrack.getSortedAddonTrackGroups();
        for (AddonTrackGroup trackGroup : trackGroups) {
            GLTrackProcessAddChanging.changeAddonTrackGroup(mGLProcess, trackGroup, time);
        }

        // 3. 현재 클립 전환 효과 처리 (클립이 2개 이상인 경우만)

        Clip currentClip = MultiTrackCompositor.getPrimaryClip(mTrack, time);
        if (currentClip != null) {
            if (mTotalItems.size() > 1) {
                GLTrackProcessAddChanging.changeTransition(mGLProcess, currentClip.getTransition(), time);
            }
        }

        // Example: a play pass sends mProcessingCache, so mSendingCache becomes a fresh clone; a
        // refresh passes mSendingCache itself, so no clone is made.
        if (mSendingCache != cache) {
            mSendingCache = cache.clone();
        }

        if (mGLProcess != null) {

            mGLProcess.prepareBuffer(cache, time);

            mGLProcess.processBuffer(cache, time, (background, foreground, output) -> {

                if (needTransition) {
                    if (output != null) {
                        sendOutputBuffer(background, foreground, output, time, needSend, () -> {
                            completion.run(background, foreground, output);
                        });

                    } else {
                        completion.run(background, foreground, null);
                    }
                }
            });
        }
    }

    /**
     * The encoder takes priority: while one is set, frames go only to it, stamped with time, and
     * not to the layout.
     */
    private void sendOutputBuffer(GLBuffer backgroundBuffer, GLBuffer foregroundBuffer, GLBuffer outputBuffer, Time time, boolean needSend, Runnable completion) {

        if (Objects.nonNull(mEncoder)) {
            outputBuffer.setTime(time.getValue());
            mEncoder.processBuffer(outputBuffer);
        } else if (Objects.nonNull(mGLLayout)) {
            mGLLayout.processBuffer(outputBuffer);
        }

        if (completion != null) {
            completion.run();
        }
    }

    /**************************************************************************/
    // # Multi track option
    /**************************************************************************/

    public Time getTotalDuration() {
        // Returns a clone, so callers cannot change the state's duration.
        return state.getTotalDuration().clone();
    }

    /**
     * Example: ratio 0.25 of a total of 8,000,000 gives 2,000,000.
     */
    public Time getRatioTime(double ratio) {
        return state.getTotalDuration().multiply(ratio);
    }

    public GLTrackProcess getTrackProcess() {
        return mGLProcess;
    }

    /**
     * A non-null encoder turns on the save process (watermark) and takes the rendered frames.
     */
    public void setEncoder(AVEncoderSync encoder) {
        mEncoder = encoder;
        if (mGLProcess != null) {
            mGLProcess.setSaveProcess(encoder != null);
        }
    }

    /**************************************************************************/
    // # Audio track
    /**************************************************************************/

    public void makeAudioTrack() {
        // Creates a streaming music track at 44100 Hz, stereo, 16-bit PCM, with a 4096-byte
        // buffer. It first makes the holder if destroy has nulled it.
        Log.a(":: MAKE AUDIO TRACK ::");
        Log.a(":: channelConfig:" + AudioFormat.CHANNEL_OUT_STEREO);
        Log.a(":: audioFormat:" + AudioFormat.ENCODING_PCM_16BIT);
        Log.a(":: AudioTrack.MODE_STREAM:" + AudioTrack.MODE_STREAM);

        if (mAudioTrack == null) {
            mAudioTrack = new AtomicReference<>();
        }

        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                44100,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                4096,
                AudioTrack.MODE_STREAM);

        mAudioTrack.set(audioTrack);
    }

    /**
     * One audio pass at needTime: queues the clip audio config, gathers buffers from active music
     * items and clip items, and mixes them. While saving, it writes the mix to the encoder.
     */
    protected void processAudio(Time needTime) {

        ArrayList<AudioBuffer> buffers = new ArrayList<>();

        int index = findMainIndex(needTime);

        if (mAudioConfigExecutor != null) {
            mAudioConfigExecutor.execute(() -> {
                handleAudioItemConfig(needTime, index, false);
            });
        }

        long size = 0;
        // The music item that starts next after needTime is only prepared and adds no buffer on
        // this pass.
        AudioItem nextMusicItem = findNextMusicItem(needTime);

        for (AudioItem item : mAudioItems) {
            if (Objects.nonNull(item)) {
                if (nextMusicItem != null && nextMusicItem.getItemId() == item.getItemId()) {
                    if (!item.isPrepared()) {
                        item.prepare();
                    }

                } else {
                    // Music that has not started yet is paused and unprepared. Music that has
                    // ended is paused too, but still adds silence.
                    if (item.getAssetInfo().startTime.getValue() > needTime.getValue()) {
                        item.setPause(0);
                        item.setPrepare(false);

                    } else if (item.getAssetInfo().endTime.getValue() < needTime.getValue()) {
                        item.setPause(0);
                        item.setPrepare(false);
                        // After the music's end it mixes silence, as a clip's sound does outside the clip.
                        buffers.add(createEmptyAudioBuffer(item.getItemId(), needTime));

                    } else {
                        if (!item.isEnabled()) {
                            item.setEnable();
                        }
                        // A paused item resumes with a seek to needTime, so it picks up at the
                        // playhead.
                        if (item.isPause()) {
                            item.setResume();
                            item.seekTo(needTime.getValue(), false);
                        }

                        // Skips an item whose free mixer space is below twice one audio data
                        // length; its sound is read on a later pass. Example: with a data length
                        // of 4096, less than 8192 free skips the item.
                        if (mAudioMixer.getWriteBufferSize(item) < (GlobalCodec.getAudioDataLength(2) * 2)) {
                            Log.a("AudioPlayer MixBuffer full, skip :" + item.getSampleRate() + " id:" + item.getItemId());
                            continue;
                        }
                        AudioBuffer buffer = item.read(true);
                        if (buffer != null) {
                            buffer.volume = item.getAssetInfo().volume;
                            buffers.add(buffer);
                        }
                    }
                }
            }
        }

        // Waits with short sleeps until no needed clip's audio key is being configured.
        List<String> decoderIds = checkNeedAudioItemIds(needTime);
        while (needToWaitDecoderConfig(decoderIds)) {
            GlobalThread.sleepCurrentThreadUnException(1);
        }

        for (AVTotalItem item : mTotalItems) {
            AudioItem audioItem = item.getLegacyAudioItem();
            if (audioItem != null) {

                AssetInfo assetInfo = audioItem.getAssetInfo();

                if (mAudioMixer.getWriteBufferSize(audioItem) < (GlobalCodec.getAudioDataLength(2) * 2)) {
                    Log.a("MixBuffer full, skip :" + audioItem.getSampleRate() + " id:" + audioItem.getItemId());
                    continue;
                }

                // Clip sound outside its range, or from a disabled item, is replaced by silence,
                // so an out-of-range clip still adds a buffer.
                boolean ignoreCurTime = assetInfo.startTime.getValue() > needTime.getValue() || assetInfo.getTimeRange().getEndValue() < needTime.getValue() || !audioItem.isEnabled();
                AudioBuffer buffer = ignoreCurTime ? createEmptyAudioBuffer(audioItem.getItemId(), needTime) : audioItem.read(true);
                if (buffer != null) {
                    buffer.volume = assetInfo.volume;
                    buffers.add(buffer);
                }
            }
        }

        size = buffers.size();

        // While saving, the mixed sound goes to the encoder.
        byte[] data = mAudioMixer.procItems(buffers);
        // procItems mixes the gathered buffers. The encoder gets the result wrapped in a new
        // AudioBuffer with the global sample rate and channel count.
        if (data != null && Objects.nonNull(mEncoder)) {
            mEncoder.audioWrite(new AudioBuffer(ByteBuffer.wrap(data), data.length, GlobalCodec.getAudioSampleRate(), GlobalCodec.getAudioChannelCount(), new MediaCodec.BufferInfo(), 0, 0));
        }
    }

    /**
     * While saving, mixes the track's sound into the encoder up to needTime. It stops early when
     * a pass writes nothing (the decoders have no buffer yet); the next frame goes on from there.
     */
    public void processEncoderAudio(Time needTime) {
        // Requires mEncoder. writeTime starts at -1, so the first check passes whenever the
        // encoder is behind. Example: with needTime 100000 and write times 0, 40000, 80000 and
        // then 80000 again, the loop stops after the pass that left 80000 unchanged.
        long writeTime = -1;
        while (mEncoder.getAudioWriteTime() < needTime.getValue() && writeTime != mEncoder.getAudioWriteTime()) {
            writeTime = mEncoder.getAudioWriteTime();
            processAudio(Time.valueMicroOf(writeTime));
        }
    }

    /**
     * The track has sound: music or a clip with audio.
     */
    public boolean hasAudio() {
        return !mAudioItems.isEmpty() || !mClipAudioItems.isEmpty();
    }

    /**
     * Builds one silent buffer of one audio data length, stamped with needTime and the item id. A
     * new Java byte array is all zeros, which is silence in 16-bit PCM.
     */
    protected AudioBuffer createEmptyAudioBuffer(int itemId, Time needTime) {

        int audioDataLength = GlobalCodec.getAudioDataLength(2);

        byte[] tmpMuteBuffer = new byte[audioDataLength];

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        bufferInfo.presentationTimeUs = needTime.getValue();
        bufferInfo.size = tmpMuteBuffer.length;
        bufferInfo.offset = 0;

        return new AudioBuffer(ByteBuffer.wrap(tmpMuteBuffer), tmpMuteBuffer.length, GlobalCodec.getAudioSampleRate(), GlobalCodec.getAudioChannelCount(), bufferInfo, itemId, 0);
    }

    /**************************************************************************/
    // # Add / Remove / Setting Audio Item
    /**************************************************************************/

    protected boolean containsKey(HashMap<String, Object> options, MusicParsableKey key) {
        return options.containsKey(key.toString());
    }

    protected void putObject(OptionMap options, Object object, MusicParsableKey key) {
        options.put(key.toString(), object);
    }

    protected Object getObject(HashMap<String, Object> options, MusicParsableKey key) {
        return options.get(key.toString());
    }

    /**
     * Builds a music item from addon options. Missing keys leave the defaults: id -1, no URIs or
     * descriptors, an empty composition range and exceptionIntro false. With both an intro and a
     * loop range the item is built over two sources, otherwise over one. For looping music the
     * loop window comes from the composition range, or from zero to the loop end when
     * exceptionIntro is true, which also prebuilds the loop buffer.
     */
    public void addAudioItem(HashMap<String, Object> options) {

        int key = -1;
        Uri assetUri = null;
        Uri secondaryUri = null;
        AssetFileDescriptor afd = null;
        AssetFileDescriptor secondaryAssetFd = null;
        TimeRange compositionRange = TimeRange.zero();
        boolean exceptionIntro = false;

        // 0. 본 악곡의 ID를 처리한다.
        if (containsKey(options, MusicParsableKey.ID)) {
            key = (int) getObject(options, MusicParsableKey.ID);
        }

        // 0-2. 부분만 잘라서 처리하는 값을 처리한다.
        if (containsKey(options, MusicParsableKey.COMPOSITION_RANGE)) {
            compositionRange = (TimeRange) getObject(options, MusicParsableKey.COMPOSITION_RANGE);
        }

        if (containsKey(options, MusicParsableKey.EXCEPTION_INTRO)) {
            exceptionIntro = (boolean) getObject(options, MusicParsableKey.EXCEPTION_INTRO);
        }

        // 0-3. Asset FD
        if (containsKey(options, MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR)) {
            afd = (AssetFileDescriptor) getObject(options, MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR);
        }

        if (containsKey(options, MusicParsableKey.SECONDARY_ASSET_FILE_DESCRIPTOR)) {
            secondaryAssetFd = (AssetFileDescriptor) getObject(options, MusicParsableKey.SECONDARY_ASSET_FILE_DESCRIPTOR);
        }

        // 0-4. Asset File Name
        if (containsKey(options, MusicParsableKey.PRIMARY_FILE_NAME)) {
            // The file name string is parsed as a URI.
            String fileName = (String) options.get(MusicParsableKey.PRIMARY_FILE_NAME.toString());
            if (fileName != null) {
                assetUri = Uri.parse(fileName);
            }
        }

        if (containsKey(options, MusicParsableKey.SECONDARY_FILE_NAME)) {
            String fileName = (String) options.get(MusicParsableKey.SECONDARY_FILE_NAME.toString());
            if (fileName != null) {
                secondaryUri = Uri.parse(fileName);
            }
        }

        // 1. Asset Info를 처리한다.
        AssetInfo assetInfo = getAudioAssetInfo(options);

        AudioItem audio;
        long priorSkipTime = 0;

        if (assetInfo.introRange.getDurationValue() > 0 && assetInfo.loopRange.getDurationValue() > 0) {
            audio = new AudioItem(mContext, key, assetUri, secondaryUri, afd, secondaryAssetFd, assetInfo);
        } else {
            // DEFAULT
            audio = new AudioItem(mContext, key, assetUri, afd, assetInfo);
        }

        audio.initAudioItem();

        if (assetInfo.loop) {

            TimeRange loopTimeRange = new TimeRange();
            if (exceptionIntro) {
                loopTimeRange.setStart(Time.zero());
                loopTimeRange.setEnd(assetInfo.loopRange.getEnd());
            } else {
                loopTimeRange.set(compositionRange);
            }

            long endTime = loopTimeRange.getEndValue();

            long assetIntroTime = assetInfo.introRange.getDurationValue();
            // passStartTime starts at the end of the first pass range.
            long passStartTime = assetInfo.passRanges.get(0).getEndValue();

            if (assetIntroTime > 0) {

                // Example: an intro of 2,000,000 and a composition starting at 500,000 give a skip
                // of 1,500,000. The pass start then becomes 0, and the loop ends at the
                // composition duration minus 1,500,000, before the added margin.
                long skipTime = assetIntroTime - compositionRange.getStartValue();
                if (skipTime >= 0) {
                    passStartTime = 0;
                    priorSkipTime = skipTime;
                }

                long loopEndTime = compositionRange.getDurationValue() - priorSkipTime + passStartTime;

                if (exceptionIntro) {
                    endTime = assetInfo.loopRange.getEndValue();
                } else {
                    // OverLap Protection
                    endTime = loopEndTime + 69660;
                }
            }

            audio.setLoop(true, passStartTime, endTime, exceptionIntro);

            if (exceptionIntro) {
                audio.makeLoopBuffer(endTime);
            }
        }

        audio.setAudioOnly();

        mAudioItems.add(audio);
    }

    /**
     * Returns the position of the item whose range holds needTime, counting only non-null items.
     * Ranges are half-open, except for the last item, whose end counts as inside. No match returns
     * 0. Example: items [0, 2,000,000) and [2,000,000, 5,000,000] give 1 for 5,000,000 and 0 for
     * 6,000,000.
     */
    public int findMainIndex(Time needTime) {
        long cmpTime = needTime.getValue();
        int index = 0;

        if (mTotalItems != null) {
            int lastIndex = 0;
            if (mTotalItems.size() > 0) {
                lastIndex = mTotalItems.size() - 1;
            }

            Iterator<AVTotalItem> iterator = mTotalItems.iterator();
            while (iterator.hasNext()) {

                AVTotalItem item = iterator.next();
                if (Objects.nonNull(item)) {

                    AssetInfo info = item.getAssetInfo();

                    boolean inside;
                    if (index == lastIndex) {
                        inside = (cmpTime >= info.startTime.getValue() && cmpTime <= info.endTime.getValue());
                    } else {
                        inside = (cmpTime >= info.startTime.getValue() && cmpTime < info.endTime.getValue());
                    }

                    if (inside) {
                        return index;
                    }

                    index += 1;
                }
            }
        }

        return 0;
    }

    /**
     * Returns the first item whose half-open range holds needTime, or null.
     */
    protected AVTotalItem findMainItem(Time needTime) {
        long cmpTime = needTime.getValue();

        if (mTotalItems != null) {
            Iterator<AVTotalItem> iterator = mTotalItems.iterator();

            while (iterator.hasNext()) {

                AVTotalItem item = iterator.next();
                if (Objects.nonNull(item)) {

                    AssetInfo info = item.getAssetInfo();

                    // Start보다 크거나 같으면서 End보다 작은 index
                    if (cmpTime >= info.startTime.getValue() && cmpTime < info.endTime.getValue()) {
                        return item;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the first item whose clip id equals targetId, or null.
     */
    protected AVTotalItem findMainItem(long targetId) {
        if (mTotalItems != null) {

            Iterator<AVTotalItem> iterator = mTotalItems.iterator();
            while (iterator.hasNext()) {
                AVTotalItem item = iterator.next();

                if (Objects.nonNull(item)) {
                    long totalId = item.getClipId();

                    if (totalId == targetId) {
                        return item;
                    }
                }
            }
        }

        return null;
    }

    /**
     * 다음에 필요한 아이템을 찾는다
     */
    public AudioItem findNextMusicItem(Time needTime) {
        if (mAudioItems == null)
            return null;

        // Picks the item with the smallest positive gap between needTime and its start. Example:
        // with starts at 3,000,000 and 5,000,000 and needTime 2,000,000, the first is chosen. An
        // item starting exactly at needTime is not counted.
        AudioItem nextItem = null;
        Iterator<AudioItem> iterator = mAudioItems.iterator();

        long cmpTime = needTime.getValue();
        long minDiff = Long.MAX_VALUE;

        while (iterator.hasNext()) {

            AudioItem item = iterator.next();
            AssetInfo info = item.getAssetInfo();
            long diff = info.startTime.getValue() - cmpTime;

            // 0이면 바로 시작 하는 아이템 이므로,
            // 0보다 큰 값 중 가장 가까운 값을 찾는다.
            if (diff > 0 && diff < minDiff) {
                minDiff = diff;
                nextItem = item;
            }
        }

        return nextItem;
    }

    /**
     * Clears the mixer and the buffers of every clip and music item.
     */
    public void clearAudioBuffers() {
        if (mAudioMixer != null) {
            mAudioMixer.clearBuffer();
        }

        for (AudioItem item : mClipAudioItems) {
            item.clearBuffer();
        }

        for (AudioItem audio : mAudioItems) {
            audio.clearBuffer();
        }
    }

    /**
     * Gets audio ready before playback starts. It clears buffers and collects the clip and music
     * items whose range holds the current time, plus the next music item. It then resumes, seeks
     * and enables each one, waiting per item until it holds 10 buffers or 10 polls have passed.
     * Finally the clip audio config runs with the play path on, and the audio track is flushed and
     * started.
     */
    public void prepareAudioPlay() {

        Time currentTime = state.getTime();

        ArrayList<AudioItem> tempItems = new ArrayList<>();
        long startTimeUs = currentTime.getValue();

        if (mAudioTrack != null && mAudioTrack.get() != null) {

            clearAudioBuffers();

            if (mClipAudioItems != null) {
                // Clip 사운드를 처리한다.
                for (AudioItem item : mClipAudioItems) {
                    AssetInfo info = item.getAssetInfo();

                    item.clearBuffer();
                    if (info.getTimeRange().contains(currentTime, false)) {

                        Log.a("AudioIssue decoder Seek waitAdd:" + item.getItemId());
                        tempItems.add(item);
                    }
                }
            }

            if (mAudioItems != null) {

                // Music 사운드를 처리한다.
                for (AudioItem audio : mAudioItems) {
                    audio.clearBuffer();
                    if (audio.getAssetInfo().getTimeRange().contains(currentTime, false)) {
                        tempItems.add(audio);
                    }
                }
            }
        }

        AudioItem seekItem = findNextMusicItem(Time.valueOf(startTimeUs));
        if (seekItem != null) {
            if (!tempItems.contains(seekItem)) {
                tempItems.add(seekItem);
            }
        }

        for (AudioItem item : tempItems) {
            if (Objects.nonNull(item)) {
                item.setResume();

                // Items that are not audio-only are seeked with video decoding as well.
                boolean needVideoDecode = !item.isAudioOnly();
                item.seekTo(currentTime.getValue(), needVideoDecode);

                if (!item.isEnabled()) {
                    item.setEnable();
                }

                int bufferSize = item.getBufferSize();
                int count = 0;

                // Example: an item that reaches 10 buffers on the third poll stops waiting there;
                // one that never does waits 10 sleeps of 10.
                while (bufferSize < 10 && count < 10) {
                    bufferSize = item.getBufferSize();
                    GlobalThread.sleepCurrentThreadUnException(10);
                    count++;
                }
            }
        }

        handleAudioItemConfig(currentTime, true);

        if (mAudioTrack != null && mAudioTrack.get() != null) {
            mAudioTrack.get().flush();
            mAudioTrack.get().play();
        }
    }

    /**************************************************************************/
    // # AUDIO 관련 처리한다.
    /**************************************************************************/
    public AssetInfo getAudioAssetInfo(HashMap<String, Object> options) {

        AssetInfo assetInfo;

        // Builds an AssetInfo for music from parsed option keys. When a key is missing the
        // defaults apply: empty ranges, zero offset, zero seconds, volume 0.6, no fade in, fade
        // out on and looping on.
        boolean fadeIn = false;
        boolean fadeOut = true;

        TimeRange audioRange = TimeRange.zero();

        if (containsKey(options, MusicParsableKey.TIME_RANGE)) {
            audioRange = (TimeRange) getObject(options, MusicParsableKey.TIME_RANGE);
        }

        TimeRange introRange = TimeRange.zero();
        TimeRange loopRange = TimeRange.zero();

        if (containsKey(options, MusicParsableKey.INTRO_RANGE)) {
            introRange = (TimeRange) getObject(options, MusicParsableKey.INTRO_RANGE);
        }

        if (containsKey(options, MusicParsableKey.LOOP_RANGE)) {
            loopRange = (TimeRange) getObject(options, MusicParsableKey.LOOP_RANGE);
        }

        Time offsetTime = Time.zero();
        if (containsKey(options, MusicParsableKey.OFFSET_TIME)) {
            offsetTime = (Time) getObject(options, MusicParsableKey.OFFSET_TIME);
        }

        double introSeconds = 0.0;
        double loopSeconds = 0.0;

        if (containsKey(options, MusicParsableKey.NATURAL_INTRO_SECONDS)) {
            introSeconds = (Double) getObject(options, MusicParsableKey.NATURAL_INTRO_SECONDS);
        }

        if (containsKey(options, MusicParsableKey.NATURAL_LOOP_SECONDS)) {
            loopSeconds = (Double) getObject(options, MusicParsableKey.NATURAL_LOOP_SECONDS);
        }

        TimeRange compositionRange = TimeRange.zero();
        if (containsKey(options, MusicParsableKey.COMPOSITION_RANGE)) {
            compositionRange = (TimeRange) getObject(options, MusicParsableKey.COMPOSITION_RANGE);
        }

        double dTrackPassTime = 0.0;
        if (containsKey(options, MusicParsableKey.TRACK_PASS_SECONDS)) {
            dTrackPassTime = (Double) getObject(options, MusicParsableKey.TRACK_PASS_SECONDS);
        }

        float volume = 0.6f;
        if (containsKey(options, MusicParsableKey.VOLUME)) {
            volume = (float) getObject(options, MusicParsableKey.VOLUME);
        }

        if (containsKey(options, MusicParsableKey.FADE_IN)) {
            fadeIn = (boolean) getObject(options, MusicParsableKey.FADE_IN);
        }

        if (containsKey(options, MusicParsableKey.FADE_OUT)) {
            fadeOut = (boolean) getObject(options, MusicParsableKey.FADE_OUT);
        }

        boolean loop = true;
        if (containsKey(options, MusicParsableKey.LOOP)) {
            loop = (boolean) getObject(options, MusicParsableKey.LOOP);
        }

        assetInfo = new AssetInfo();

        assetInfo.startTime = audioRange.getStart();
        assetInfo.endTime = audioRange.getEnd();
        assetInfo.introSeconds = Time.valueOf(introSeconds);
        assetInfo.introRange = introRange;
        assetInfo.loopRange = loopRange;
        assetInfo.volume = volume;
        assetInfo.loop = loop;
        assetInfo.loopSeconds = Time.valueOf(loopSeconds);
        assetInfo.musicDuration = compositionRange.getDuration();

        if (fadeIn) {
            assetInfo.fadeInDuration = new Time(MultiTrack.getDefaultFadeInSeconds());
        }

        if (fadeOut) {
            assetInfo.fadeOutDuration = new Time(MultiTrack.getDefaultFadeOutSeconds());
        }

        // PASS TIME RANGE 처리 (정확한 시간 설정을 위해서)
        assetInfo.passRanges.add(new TimeRange(0, compositionRange.getStart().getValue()));

        // The second pass range starts at the composition end and takes the loop length minus that
        // end as its second value.
        assetInfo.passRanges.add(new TimeRange(
                compositionRange.getEndValue(),
                new Time(loopSeconds).subtract(compositionRange.getEnd()).getValue()));

        // Unless there is both an intro and a loop, the intro range moves into the loop slot and
        // the intro is emptied, both in assetInfo and in the locals used below.
        if (introRange.getDurationValue() <= 0 || loopRange.getDurationValue() <= 0) {

            assetInfo.loopRange = assetInfo.introRange.clone();
            assetInfo.introRange = new TimeRange();

            assetInfo.makeSegments();

            loopRange = introRange.clone();
            introRange = new TimeRange();
        }

        long startSkip = compositionRange.getStartValue();
        long introDuration = introRange.getDurationValue();

        // When the composition starts after the intro, the skip is measured past the intro and
        // both pass ranges are rebuilt from it. Example: an intro of 1,000,000 and a composition
        // start of 3,000,000 give a skip of 2,000,000, so the first pass range is built as (0,
        // 2,000,000).
        if (startSkip > introDuration) {
            startSkip -= introDuration;

            assetInfo.passRanges.set(0, new TimeRange(0, startSkip));

            long startAfterPass = startSkip + compositionRange.getDurationValue();

            assetInfo.passRanges.set(1,
                    new TimeRange(startAfterPass + 69660,
                            Time.valueOf(loopSeconds).getValue() - startAfterPass));
        }

        assetInfo.offsetTime = new Time(startSkip);

        // get File Duration
        long fileDuration = assetInfo.introRange.getDurationValue() + loopRange.getDuration().getValue();
        // The file duration is the intro length plus the loop length.
        assetInfo.fileDuration.setValue(fileDuration);

        assetInfo.makeSegments();

        // Non-looping music keeps only the first pass range, and its segments are rebuilt without
        // the second.
        if (!loop) {
            assetInfo.passRanges.remove(1);
            assetInfo.makeSegments();
        }

        long trackPassMicroTime = Time.valueOf(dTrackPassTime).getValue();
        long skipPass = assetInfo.startTime.getValue() + trackPassMicroTime;

        // When adding the track pass time makes the start negative, the start is clamped to 0 and
        // the end is pulled in by the same amount. The overshoot is kept in trackSkipPos. Example:
        // a start of 1,000,000 and a pass value of -3,000,000 give -2,000,000, so the start
        // becomes 0, the end moves 2,000,000 earlier and trackSkipPos is -2,000,000.
        if (skipPass < 0) {
            assetInfo.startTime.setValue(0L);
            assetInfo.endTime.setValue(assetInfo.endTime.getValue() + skipPass);

            assetInfo.trackSkipPos = skipPass;
        }

        return assetInfo;
    }

    public void removeAudioItem(int itemId) {
        AudioItem audioItem = getAudioItem(itemId);
        removeAudioItem(audioItem);
    }

    /**
     * Removes the item and releases it; a null item does nothing.
     */
    public void removeAudioItem(AudioItem audioItem) {
        if (audioItem != null) {
            mAudioItems.remove(audioItem);
            audioItem.release();
        }
    }

    /**
     * Releases from the last item to the first, then empties the list.
     */
    public void removeAllAudioItem() {
        for (int i = mAudioItems.size() - 1; i >= 0; --i) {
            mAudioItems.get(i).release();
        }
        mAudioItems.clear();
    }

    /**
     * Returns the first music item with itemId, or null.
     */
    public AudioItem getAudioItem(int itemId) {
        AudioItem resultItem = null;
        Iterator<AudioItem> iterator = mAudioItems.iterator();
        while (iterator.hasNext()) {
            AudioItem item = iterator.next();
            if (item.getItemId() == itemId) {
                resultItem = item;
                break;
            }
        }
        return resultItem;
    }

    /**
     * Returns the first music item whose id equals the addon's identifier, or null.
     */
    public AudioItem findAudioItem(Addon addon) {
        AudioItem foundItem = null;
        Iterator<AudioItem> iterator = mAudioItems.iterator();

        while (iterator.hasNext()) {
            AudioItem item = iterator.next();
            if (item.getItemId() == addon.getIdentifier()) {
                foundItem = item;
                break;
            }
        }

        return foundItem;
    }

    /**************************************************************************/
    // # Option Setting
    /**************************************************************************/


    public void setMuteMusicVolume(boolean mute) {
        if (mute) {
            mMusicMuteVolume = 0.0f;
        } else {
            mMusicMuteVolume = 1.0f;
        }
    }

    /**
     * Changes only the first item whose clip id matches; with no match nothing changes.
     */
    public void setClipVolume(long targetId, float volume) {
        Iterator<AVTotalItem> iterator = mTotalItems.iterator();

        while (iterator.hasNext()) {
            AVTotalItem item = iterator.next();

            if (item != null) {
                if (item.getClipId() == targetId) {
                    AssetInfo info = item.getAssetInfo();
                    info.volume = volume;
                    break;
                }
            }
        }
    }

    /**
     * Same lookup as setClipVolume, but sets the music volume field instead.
     */
    public void setClipMusicVolume(long targetId, float volume) {
        Iterator<AVTotalItem> iterator = mTotalItems.iterator();

        while (iterator.hasNext()) {
            AVTotalItem item = iterator.next();

            if (item != null) {
                if (item.getClipId() == targetId) {
                    AssetInfo info = item.getAssetInfo();
                    info.musicVolume = volume;
                    break;
                }
            }
        }
    }

    /**
     * Turns the GL process's addon ignoring on or off; with no process it does nothing.
     */
    public void ignoringAddonProcess(boolean flag) {
        if (mGLProcess != null) {
            if (flag) {
                mGLProcess.beginIgnoringAddonProcess();
            } else {
                mGLProcess.endIgnoringAddonProcess();
            }
        }
    }

    /**************************************************************************/
    // # Data logic
    /**************************************************************************/

    public boolean hasSendingCache() {
        return mSendingCache != null;
    }

    /**
     * Returns the minimum gap, in seconds, between drawn frames for the current performance level.
     */
    public double frameRefreshTime() {
        GlobalFeature.PerformanceType performanceType = GlobalFeature.getPerformanceType();

        if (performanceType == GlobalFeature.PerformanceType.HIGH) {
            return HIGH_FRAME_UPDATE_TIME;

        } else if (performanceType == GlobalFeature.PerformanceType.NORMAL) {
            return NORMAL_FRAME_UPDATE_TIME;
        }

        return LOW_FRAME_UPDATE_TIME;
    }

    /**
     * Clears both result slots and both completion flags; each pass calls it before starting
     * decode tasks, so it waits for fresh results.
     */
    public void resetProcessValues() {

        if (primaryProcessedItem != null) {
            primaryProcessedItem.set(null);
        }

        if (secondaryProcessedItem != null) {
            secondaryProcessedItem.set(null);
        }

        if (primaryProcessCompleted != null) {
            primaryProcessCompleted.set(false);
        }

        if (secondaryProcessCompleted != null) {
            secondaryProcessCompleted.set(false);
        }
    }

    /**
     * Also empties the buffer map, so nothing from earlier clips is composited.
     */
    public void resetAllProcessValues() {
        resetProcessValues();

        if (mProcessingBufferMap != null) {
            mProcessingBufferMap.clear();
        }

        Log.t("RESET ALL PROCESS VALUES");
    }

    /**
     * Linear search with equals; a null list or a null id gives false.
     */
    public boolean containDecoderId(String id, List<String> decoderIds) {
        if (decoderIds == null)
            return false;
        if (id == null)
            return false;

        Iterator<String> iterator = decoderIds.iterator();

        while (iterator.hasNext()) {
            String decodeId = iterator.next();
            if (id.equals(decodeId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when an item in the even-position list has this clip tag. threadProcessVideo and
     * threadProcessSeekTo send such tags to the primary executor.
     */
    protected boolean containPrimaryId(String id) {
        if (mPrimaryItems != null) {
            Iterator<AVTotalItem> iterator = mPrimaryItems.iterator();
            while (iterator.hasNext()) {
                AVTotalItem item = iterator.next();
                if (item.getClipTag().equals(id)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same test against the odd-position list.
     */
    protected boolean containSecondaryId(String id) {
        if (mSecondaryItems != null) {
            Iterator<AVTotalItem> iterator = mSecondaryItems.iterator();
            while (iterator.hasNext()) {
                AVTotalItem item = iterator.next();
                if (item.getClipTag().equals(id)) {
                    return true;
                }
            }
        }

        return false;
    }
}
