/*
 * Base editor fragment that takes a one-shot static InitialOption, sets up a store service and a
 * player service, and keeps several track references: the working track, a snapshot made when the
 * option is applied, a previous track and the track being edited. The editing track reaches the
 * player through refreshEditingTrackPerform, which refreshes the preview frame once the track is
 * changed and then runs the caller's completion. Startup runs in this order: onCreate applies the
 * option, initFinalizeBack initializes the player, and after a frame refresh at time zero
 * initFinalizeBackLoadCompleted fires the option's callbacks and clears the static option.
 * Subclasses fill in the empty hooks.
 */
package com.privodex.av.edit;

import android.os.Bundle;
import android.view.Surface;

import com.privodex.av.edit.base.FragmentBase;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.support.store.StoreService;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.av.engine.legacy.encoder.AVEncoderSync;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.gl.EGLSurfaceWindow;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLView;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.ui.app.AppActivityLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EditorBase extends FragmentBase
        implements GLView.RenderSurfaceListener,
        PlayerService.EventCallback,
        AppActivityLayout.OnChangingHeightCallBack {

    private static final String TAG = "EditorBase";

    /**
     * Shared by every instance and read in onCreate, so it has to be registered before the
     * fragment is created; it is set back to null in initFinalizeBackLoadCompleted, so an editor
     * created after loading has completed does not see it again.
     */
    protected static InitialOption mInitialOption;

    // Set --------------------------------------------------------------------------------------- //

    public static void registerOption(InitialOption option) {
        // Overwrites any option not yet consumed, so only the last registration before onCreate
        // takes effect.
        mInitialOption = option;
    }

    // Variable ---------------------------------------------------------------------------------- //

    // Service

    protected StoreService mStoreService;
    protected PlayerService mPlayerService;
    protected AVEncoderSync mEncoder;

    /**
     * Becomes true the first time initializePlayer hands the editing track to a ready player;
     * after that, initializePlayer only refreshes the frame.
     */
    protected boolean mPlayerServiceInitialized;
    /**
     * Guards onRenderSurfaceAvailable so that the initial seek and frame refresh run for the first
     * surface only.
     */
    protected boolean mPlayerInitRendered;

    // Track

    protected MultiTrack mTrack;
    protected MultiTrack mOriginTrack;      // Track on getting InitialOption
    protected MultiTrack mPreviousTrack;
    protected MultiTrack mEditingTrack;

    // Command
    protected Commander mEditingCommander;
    protected int mCommandEventCount;

    // Initial Action
    protected String mInitialAction;

    // Initial Events
    protected List<String> mInitialEvents;

    // Enter Type
    protected EnterType mEnterType;

    // Constructor ------------------------------------------------------------------------------- //

    public EditorBase() {

        Log.logInfo("INIT DESTROY");
    }

    // Lifecycle Override ------------------------------------------------------------------------ //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a registered option, no services or tracks are set up here; the player service
        // is still created later by initializePlayer.
        if (Objects.nonNull(mInitialOption)) {
            initOption(mInitialOption);
        }

        final AppActivityLayout appActivityLayout = AppActivityLayout.getAttachingLayout();
        if (appActivityLayout != null) {
            // Registered under the key "editor" and removed with the same key in onDestroy.
            appActivityLayout.addOnChangingHeightCallBack("editor", this);
        }
    }

    protected void initOption(InitialOption option) {

        // 서비스를 초기화 한다.
        initServices();

        Log.logInfo("EDITOR BASE INIT OPTION");

        // A null track in the option leaves mTrack unchanged, so the snapshot and the editing
        // track below use whatever mTrack already held.
        if (option.track != null) {
            mTrack = option.track;
        }
        if (option.previousTrack != null) {
            mPreviousTrack = option.previousTrack;
        }

        // 트랙을 저장한다.
        mOriginTrack = new MultiTrack(mTrack);

        // 편집할 트랙을 설정한다.
        initEditingTrack(Key.INIT_TRACK);

        // 옵션 맵을 처리한다.
        initOptionMap(option.optionMap);

        // 별도 자원 할당 등의 작업을 처리한다.
        initDetails();
    }

    protected void initEditingTrack(String key) {

        // 현재 트랙을 편집 트랙으로 설정한다.
        changeEditingTrack(mTrack, Time.zero(), true, false);

        // Hook for subclasses, called after mEditingTrack has been set and refreshed; the key
        // tells them which event triggered it, here Key.INIT_TRACK.
        changeEditingTrackFromEvent(key);
    }

    protected void initPlayerService() {

        // The null check makes this idempotent, so the listeners are registered only once even
        // though both initServices and initializePlayer call it.
        if (mPlayerService == null) {

            // 플레이어 서비스를 생성한다.
            mPlayerService = PlayerService.service();

            // 플레이어 서비스를 설정한다.
            mPlayerService.init(getContext());

            // 리스너를 등록한다.
            mPlayerService.addRenderSurfaceListener(this);
            mPlayerService.addEventCallback(this);
        }
    }

    protected void initServices() {

        Log.logInfo("INIT SERVICES");

        if (mStoreService == null) {
            // 저장소 서비스를 생성한다.
            mStoreService = new StoreService();
        }

        // 플레이어 서비스를 초기화 한다.
        initPlayerService();
    }

    @Override
    protected void initFinalize() {
        super.initFinalize();

        if (mInitialOption != null) {
            // The same option map reaches a second hook here, because mInitialOption stays set
            // until loading completes.
            initFinalizeOption(mInitialOption.optionMap);
        }
    }

    @Override
    protected void initFinalizeBack() {

        // 플레이어를 초기화 한다.
        initializePlayer(() -> initFinalizeBackLoadCompleted());

        if (mInitialOption != null) {
            // Copied here because mInitialOption is cleared once loading completes.
            mEnterType = mInitialOption.enterType;
        }

        mPlayerService.initPostLayout(mBaseLayout);
    }

    protected void initFinalizeBackLoadCompleted() {

        if (mInitialOption != null) {

            if (mInitialOption.loadCallback != null) {
                mInitialOption.loadCallback.onLoadCompleted();
            }

            if (mInitialOption.action != null) {
                mInitialAction = mInitialOption.action;
                if (mBaseLayout != null) {

                    // The action is kept in mInitialAction and run 450 ms later on the layout's
                    // queue; mBaseLayout is checked again inside the task because it is read only
                    // when the task runs.
                    mBaseLayout.postDelayed(() -> {
                        if (mBaseLayout != null) {
                            performInitialAction(mInitialAction);
                        }
                    }, 450);
                }
            }

            // After this step mInitialEvents is never null: a null or empty events field is
            // replaced by an empty list.
            if (mInitialOption.events != null && mInitialOption.events.size() > 0) {
                mInitialEvents = new ArrayList<>(mInitialOption.events);
            } else {
                mInitialEvents = new ArrayList<>();
            }

            if (mInitialOption.completion != null) {
                mInitialOption.completion.run();
            }

            // Clearing the static field means this block runs only once per registered option.
            mInitialOption = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling the service turns later posted tasks and completions that check mPlayerService
        // into no-ops.
        if (mPlayerService != null) {
            mPlayerService.destroy();
            mPlayerService.removeRenderSurfaceListener(this);
            mPlayerService.removeEventCallback(this);
            mPlayerService = null;
        }

        if (AppActivityLayout.getAttachingLayout() != null) {
            AppActivityLayout.getAttachingLayout().removeOnChangingHeightCallBack("editor");
        }
    }

    // Getter / Setter -------------------------------------------------------------------------- //

    public MultiTrack getTrack() {
        return mTrack;
    }

    // Override Function ------------------------------------------------------------------------- //

    protected void initDetails() {
    }

    protected void initOptionMap(OptionMap optionMap) {
    }

    protected void initFinalizeOption(OptionMap optionMap) {
    }

    protected void performInitialAction(String action) {
    }

    @Override
    public void onChangingHeight(AppActivityLayout appActivityLayout, int height, boolean animating) {

    }

    // GLView Override Function -------------------------------------------------------------- //

    public void onLoadCompletedFront() {
    }

    public void onLoadCompletedBack() {
    }

    @Override
    public void onRenderSurfaceAvailable(GLContext baseCanvas, EGLSurfaceWindow holder,
                                         Surface surface, int width, int height) {

        // 최초 한 번만 처리한다.
        if (mPlayerInitRendered) {
            return;
        }
        mPlayerInitRendered = true;

        if (mBaseLayout != null) {

            // Posted rather than run inline; the task checks the service again because it may have
            // been cleared by onDestroy in the meantime.
            mBaseLayout.post(() -> {

                        if (mPlayerService == null) {
                            return;
                        }

                        // The seek to the current time is sent only when the service reports no
                        // sending cache, but the frame refresh is sent in both cases.
                        if (!mPlayerService.commandHasSendingCache()) {

                            // 플레이어 재생 헤드를 초기화 한다.
                            mPlayerService.commandSeekConfirm(mPlayerService.getTime());
                        }

                        // 프리뷰를 렌더링 한다.
                        mPlayerService.commandRefreshFrame();
                    }
            );
        }
    }

    @Override
    public void onRenderSurfaceUpdated(GLContext baseCanvas, EGLSurfaceWindow holder,
                                       Surface surface, boolean immediately) {

    }

    @Override
    public void onRenderSurfaceSizeChanged(GLContext baseCanvas, EGLSurfaceWindow holder,
                                           Surface surface, int width, int height) {

    }

    @Override
    public void onRenderSurfaceDestroyed(GLContext glContext, EGLSurfaceWindow holder, Surface surface) {

    }

    /**
     * Completion is wrapped so that it runs after a frame refresh at time zero. On the first
     * successful call the editing track is sent along with the wrapper, and later calls just run
     * the wrapper. If the player is not ready yet, nothing is sent, completion is not run on that
     * call, and the flag stays false so a later call can try again.
     */
    public void initializePlayer(Runnable completion) {

        initPlayerService();

        final Runnable completionWrapper = () -> {
            if (mPlayerService != null) {
                mPlayerService.commandRefreshFrame(Time.zero(), completion);
            }
        };

        if (!mPlayerServiceInitialized) {

            // 플레이어가 준비된 경우에만 트랙을 설정한다.
            if (mPlayerService != null && mPlayerService.statePlayerIsNotNull()) {

                // 트랙을 설정한다.
                mPlayerService.commandChangeMultiTrack(mEditingTrack, false, Time.zero(), completionWrapper);

                // 플레이어 초기화 여부를 설정한다.
                mPlayerServiceInitialized = true;
            }

        } else {
            completionWrapper.run();
        }
    }

    public void changeEditingTrackFromEvent(String key) {
    }

    /**
     * Stores the track as the editing track; with refresh it is sent to the player, otherwise
     * completion runs at once.
     */
    public void changeEditingTrack(MultiTrack multiTrack, Time seekTime, boolean refresh,
                                   boolean playAfterChanging, Runnable completion) {

        mEditingTrack = multiTrack;

        if (refresh) {
            refreshEditingTrack(seekTime, playAfterChanging, completion);
        } else if (completion != null) {
            completion.run();
        }
    }

    public void changeEditingTrack(MultiTrack multiTrack, Time seekTime, boolean refresh,
                                   boolean playAfterChanging) {

        changeEditingTrack(multiTrack, seekTime, refresh, playAfterChanging, null);
    }

    public void changeEditingTrack(MultiTrack multiTrack, boolean refresh, boolean playAfterChanging) {

        // A null seek time makes refreshEditingTrackPerform change the track without seeking.
        changeEditingTrack(multiTrack, null, refresh, playAfterChanging, null);
    }

    public void changeEditingTrack(MultiTrack multiTrack) {

        changeEditingTrack(multiTrack, true, false);
    }

    public void changePlayingTrack(MultiTrack multiTrack) {
    }

    public void changePlayingTrack() {
    }

    public void refreshEditingTrack(boolean playAfterChanging) {

        refreshEditingTrack(null, playAfterChanging, null);
    }

    public void refreshEditingTrack(Time seekTime, boolean playAfterChanging, Runnable completion) {

        // 에디팅 트랙을 플레이어에 적용한다.
        refreshEditingTrackPerform(seekTime, playAfterChanging, completion);
    }

    /**
     * When there is no service or no editing track, completion still runs immediately, so callers
     * are not left waiting on that path.
     */
    public void refreshEditingTrackPerform(Time seekTime, boolean playAfterChanging, Runnable completion) {

        Log.logInfo("REFRESH EDITING TRACK PERFORM ON " + seekTime);

        if (mPlayerService != null &&
                mEditingTrack != null) {

            // 현재 트랙을 플레이어에 적용한다.
            if (seekTime != null) {

                // Seek time given: the track is changed and the play head moved to seekTime, for
                // example Time.zero() coming from initEditingTrack; the frame is refreshed before
                // completion.
                mPlayerService.commandChangeMultiTrack(mEditingTrack, playAfterChanging, seekTime, () -> {
                    if (mPlayerService != null) {
                        mPlayerService.commandRefreshFrame();
                    }

                    if (completion != null) {
                        completion.run();
                    }
                });

            } else {

                if (mPlayerService != null) {
                    // Without a seek time, the player keeps its current position while the track
                    // changes.
                    mPlayerService.commandChangeMultiTrack(mEditingTrack, playAfterChanging, () -> {
                        if (mPlayerService != null) {
                            mPlayerService.commandRefreshFrame();
                        }

                        if (completion != null) {
                            completion.run();
                        }
                    });
                }
            }

        } else {
            if (completion != null) {
                completion.run();
            }
        }
    }

    @Override
    public void onPlayerServiceEvent(AVPlayer avPlayer, AVPlayerState.Event event, OptionMap optionMap) {
    }

    /**
     * No-op here; subclasses provide the confirm and cancel behaviour and decide when completion
     * runs.
     */
    public void confirm(Runnable completion) {
    }

    public void cancel(Runnable completion) {
    }

    // Static Class ------------------------------------------------------------------------------ //

    public static class InitialOption {

        /**
         * Defaults are no tracks, an empty events list and EnterType.HOME, so a caller only sets
         * the fields it needs.
         */
        public MultiTrack track = null;
        public MultiTrack previousTrack = null;

        public OptionMap optionMap = null;
        public LoadCallback loadCallback = null;

        public Runnable completion = null;

        public String action = null;
        public List<String> events = new ArrayList<>();

        public EnterType enterType = EnterType.HOME;
    }

    public enum EnterType {
        HOME,
        STUDIO,
        GALLERY,
        LOAD,
    }

    // Inner Class ------------------------------------------------------------------------------- //

    public interface LoadCallback {

        /**
         * Of these three, only onLoadCompleted is called by this class, from
         * initFinalizeBackLoadCompleted.
         */
        void onLoadProgress(float progress);

        void onLoadCompleted();

        void onLoadFailed();
    }

    // Constants --------------------------------------------------------------------------------- //

    public class Key {

        /**
         * Passed to changeEditingTrackFromEvent by initEditingTrack during initOption.
         */
        public static final String INIT_TRACK = "init-track";
        public static final String INIT_ACTION = "init-action";
    }
}
