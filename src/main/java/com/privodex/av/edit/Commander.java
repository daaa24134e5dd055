/*
 * Runs an editor screen. It inflates a layout, finds its child views by type, and registers itself
 * as the listener of the title bar, control bar, timeline, play view, full-screen view and
 * subscription views. Player position, timeline scroll, both seek bars and the time text are kept
 * in step through the player service and its events. Apply and back each pass through two check
 * stages before the listener is told. A subscription screen is shown in place of applying when the
 * track uses premium items that are not owned. Setup must run in this order: onCreate, then
 * initBaseLayout, then initChildBack, because later steps dereference views and player objects
 * found by earlier ones.
 */
package com.privodex.av.edit;

import android.os.Bundle;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.Guideline;

import com.privodex.GR;
import com.privodex.GlobalControl;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.edit.ui.ContentLayout;
import com.privodex.av.edit.ui.ControlLayout;
import com.privodex.av.edit.ui.FullScreenLayout;
import com.privodex.av.edit.ui.OverlayBottomLayout;
import com.privodex.av.edit.ui.OverlayTopLayout;
import com.privodex.av.edit.ui.PlayLayout;
import com.privodex.av.edit.ui.RootLayout;
import com.privodex.av.edit.ui.commander.InstantLayout;
import com.privodex.av.edit.ui.commander.MenuLayout;
import com.privodex.av.edit.ui.commander.TitleLayout;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrackPremiumChecker;
import com.privodex.gl.EGLSurfaceWindow;
import com.privodex.gl.GLContext;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;
import com.privodex.ui.SeekBar;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.app.AppActivityLayout;
import com.privodex.ui.ref.RefTextView;
import com.privodex.ui.relay.RelayHorizontalScrollView;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.ui.timeline.TimelineScrollView;
import com.privodex.ui.timeline.layout.ClipLayout;
import com.privodex.util.UIUtil;

import java.util.HashMap;
import java.util.Objects;

/**
 * Most default*, get* and check hooks below return fixed "off" or "pass" values or do nothing.
 * Subclasses override them to turn features on or to veto apply and back.
 */
public class Commander extends CommanderBase
        implements
        TitleLayout.OnEventListener,
        TimelineLayout.OnEventListener,
        ControlLayout.OnEventListener,
        PlayLayout.OnEventListener,
        FullScreenLayout.OnEventListener,
        SubscriptionLayout.OnSubscriptionEventListener,
        SubscriptionBannerLayout.OnSubscriptionBannerEventListener {

    // TAG.
    private static final String TAG = "Commander";

    // Back.
    protected OnBackPressedCallback mCallBack;

    // Edit.
    protected RootLayout mRootLayout;
    /**
     * initChildView fills this field and the ones down to the guidelines from the first matching
     * view in the inflated tree. onDestroy clears them.
     */
    protected TitleLayout mTitleLayout;
    protected InstantLayout mInstantLayout;
    protected PlayLayout mPlayLayout;
    protected OverlayTopLayout mOverlayTopLayout;
    protected OverlayBottomLayout mOverlayBottomLayout;
    protected MenuLayout mMenuLayout;
    protected Guideline mMenuGuideline;
    protected ControlLayout mControlLayout;
    protected Guideline mControlGuideline;
    protected ContentLayout mContentLayout;
    protected Guideline mContentGuideline;
    /**
     * Inflated by initFullScreenLayout rather than found in the tree. It stays GONE until
     * presentFullScreen.
     */
    protected FullScreenLayout mFullScreenLayout;
    protected SubscriptionBannerLayout mSubscriptionBannerLayout;
    /**
     * Non-null only while a subscription screen is attached. Back handling checks it, and it
     * blocks a second presentation until the dismiss animation finishes.
     */
    protected SubscriptionLayout mSubscriptionLayout;
    /**
     * Taken from mInitialOption in initChildBack, not from the inflated tree.
     */
    protected TimelineLayout mTimelineLayout;

    // Toast.
    protected View mToastDesignView;
    /**
     * clearToast nulls this field, so makeToast builds a new Toast and inflates a new design view
     * on every call.
     */
    protected Toast mToast;

    // Scroll.
    protected boolean mIgnoringScroll;

    // Player.
    protected boolean mInitializedPlayerTime;

    // Scroll.
    int mPlayerBeforeScrollX;
    /**
     * Reference position compared against the live scroll X to decide whether a paused-timeline
     * scroll should seek the player.
     */
    int mPlayerScrollX;
    /**
     * Fraction of content width passed in the last seekTo from a timeline scroll.
     */
    double mPlayerBeforePercent;

    /**
     * Layout that initBaseLayout inflates into mBaseLayout. Subclasses override it to use a
     * different screen layout.
     */
    public Integer defaultLayoutId() {
        return R.layout.av_commander;
    };
    public int defaultFakeBlurResourceId() { return R.drawable.av_fake_blur; }
    public int defaultNoticeMarginHeight() { return GR.pxInt(70); }
    public int getNoticeMarginOffset() { return GR.pxInt(35); }

    /**
     * Delegates to the default command, so the layer name follows whatever command defaultCommand
     * returns.
     */
    public String getCommandLayerName() {
        return defaultCommand().getLayerName();
    }

    /**
     * Resolves the full-screen control layout by resource name at run time, so a missing resource
     * name shows up only when initFullScreenLayout inflates it.
     */
    protected int getFullScreenLayoutId() {
        return GlobalResource.getId("layout", "av_editor_full_screen_control_layout");
    }

    public PlayLayout getPlayLayout() {
        return mPlayLayout;
    }

    public TitleLayout getTitleLayout() {
        return mTitleLayout;
    }

    public RootLayout getRootLayout() {
        return mRootLayout;
    }

    public InstantLayout getInstantLayout() {
        return mInstantLayout;
    }

    /**
     * Total used to turn a seek-bar ratio into seconds. For example, a 40 s track with progress
     * 0.5 shows 20 s.
     */
    public Time getTimeTextTotalTime() {
        return mEditingTrack.getTrackEndTimePassRanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back press; consumed without action.
        mCallBack = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        };

        // Added without a lifecycle owner, so it stays registered until mCallBack.remove() runs in
        // onDestroy.
        requireActivity().getOnBackPressedDispatcher().addCallback(mCallBack);

    }

    /**
     * The layout goes into the mBaseLayout field rather than the passed baseLayout. initChildFront
     * runs first, then initChildView for every descendant, then initChildBack, which relies on the
     * fields the scan filled.
     */
    @Override
    public void initBaseLayout(LayoutInflater inflater, FrameLayout baseLayout) {
        // Default layout.
        View view = inflater.inflate(defaultLayoutId(), mBaseLayout);

        // Front.
        initChildFront();

        // Set views.
        UIUtil.enumerateChild(view, (view1, count) -> initChildView(view1));

        // Back.
        initChildBack();

    }

    /**
     * Hook that runs before any child view is examined. It is empty here.
     */
    public void initChildFront() {

    }

    /**
     * Called once per view in the tree. The type checks do not exclude one another, and each null
     * check keeps only the first match, so a later view of the same class never replaces it. Only
     * the title, control and banner views get this class as listener here; the timeline and play
     * view are wired in initChildBack.
     */
    public void initChildView(View view) {
        if (mRootLayout == null && view instanceof RootLayout) {
            mRootLayout = (RootLayout) view;
        }
        if (mTitleLayout == null && view instanceof TitleLayout) {
            mTitleLayout = (TitleLayout) view;
            mTitleLayout.setText(defaultTitle());
            mTitleLayout.setOnEventListener(this);
        }

        if (mInstantLayout == null && view instanceof InstantLayout) {
            mInstantLayout = (InstantLayout) view;
        }

        // The play view leaves editor mode and hides its watermark. Rendering and ratio are
        // applied at once, so mPlayerService must already be usable here and mEditingTrack is
        // applied only if it is set.
        if (mPlayLayout == null && view instanceof PlayLayout) {
            mPlayLayout = (PlayLayout) view;
            mPlayLayout.setIsEditor(false);
            mPlayLayout.showHideWatermarkView(false);
            refreshPlayLayoutRendering();
            refreshPlayLayoutRatio();
        }

        if (mOverlayTopLayout == null && view instanceof OverlayTopLayout) {
            mOverlayTopLayout = (OverlayTopLayout) view;
            // INVISIBLE rather than GONE keeps the overlay's space in the layout even when it is
            // not used.
            if (!defaultUseOverlayTopLayout()) {
                mOverlayTopLayout.setVisibility(View.INVISIBLE);
            }
            else {
                mOverlayTopLayout.setVisibility(View.VISIBLE);
            }
        }

        if (mOverlayBottomLayout == null && view instanceof OverlayBottomLayout) {
            mOverlayBottomLayout = (OverlayBottomLayout) view;
            if (!defaultUseOverlayBottomLayout()) {
                mOverlayBottomLayout.setVisibility(View.INVISIBLE);
            }
            else {
                mOverlayBottomLayout.setVisibility(View.VISIBLE);
            }
        }

        if (mMenuLayout == null && view instanceof MenuLayout) {
            mMenuLayout = (MenuLayout) view;
        }

        if (mControlLayout == null && view instanceof ControlLayout) {
            mControlLayout = (ControlLayout) view;
            mControlLayout.setOnEventListener(this);
        }

        if (mContentLayout == null && view instanceof ContentLayout) {
            mContentLayout = (ContentLayout) view;
        }

        if (mSubscriptionBannerLayout == null && view instanceof SubscriptionBannerLayout) {
            mSubscriptionBannerLayout = (SubscriptionBannerLayout) view;
            mSubscriptionBannerLayout.setSubscriptionBannerEventListener(this);
        }

        // Several guidelines share one type, so each is told apart by its view id.
        if (view instanceof Guideline) {
            if (mMenuGuideline == null && view.getId() == R.id.av_menu_guideline) {
                mMenuGuideline = (Guideline) view;
            }
            if (mContentGuideline == null && view.getId() == R.id.av_content_guideline) {
                mContentGuideline = (Guideline) view;
            }
            if (mControlGuideline == null && view.getId() == R.id.av_control_guideline) {
                mControlGuideline = (Guideline) view;
            }
        }

    }

    /**
     * A timeline supplied in mInitialOption goes into the control layout when that view wraps
     * timelines, otherwise into the content layout; the control layout wins if both wrap. Further
     * down, mPlayLayout is dereferenced without a check, so the layout must contain a PlayLayout.
     */
    public void initChildBack() {

        if (mTimelineLayout == null) {
            if (mInitialOption != null && mInitialOption.timelineLayout != null) {
                mTimelineLayout = mInitialOption.timelineLayout;
                if (Objects.nonNull(mControlLayout)
                        && mControlLayout.isTimelineWrapLayoutEnabled()) {
                    mControlLayout.setTimelineLayout(mTimelineLayout);
                }
                else if (Objects.nonNull(mContentLayout)
                        && mContentLayout.isTimelineWrapLayoutEnabled()) {
                    mContentLayout.setTimelineLayout(mTimelineLayout);
                }
            }
        }

        if (mTimelineLayout != null) {
            mTimelineLayout.setOnEventListener(this);

            // Refreshing scroll after attaching lets the timeline show the current position
            // straight away.
            if (mTimelineLayout.getTimelineMainLayout() != null) {
                mTimelineLayout.getTimelineMainLayout().refreshScroll();
            }
        }

        // Time layout.
        if (defaultUsePlayTimeLayout()) {
            // The ratio is reapplied here only when the time layout is on; refreshPlayLayoutRatio
            // already set it in initChildView.
            mPlayLayout.changeRatio(mEditingTrack.getRatio());
        }
        mPlayLayout.setPlayTimeLayoutEnabled(defaultUsePlayTimeLayout());

        // Seek bar.
        if (defaultUsePlaySeekBar()) {
            mPlayLayout.setOnEventListener(this);
            // The seek bar starts at the service's current time ratio, so an already-moved player
            // position is shown.
            mPlayLayout.setPlaySeekBarRatio((float) mPlayerService.service().getTimeRatio());
        }
        mPlayLayout.setPlayControlLayoutEnabled(defaultUsePlaySeekBar());

        // Show hide.
        mPlayLayout.showHidePlayControl(true, true, defaultUsePlayTimeLayout(), defaultUsePlaySeekBar(), true, false);

        // Both overlays are raised above their siblings so they draw over the play view and
        // timeline.
        if (mOverlayTopLayout != null) {
            mOverlayTopLayout.bringToFront();
        }
        if (mOverlayBottomLayout != null) {
            mOverlayBottomLayout.bringToFront();
        }

        // The full-screen and banner setup runs last because both attach views after the main
        // layout is in place.
        initFullScreenLayout();
        initSubscriptionBannerLayout();

    }

    public void initFullScreenLayout() {

        // Inflated without a parent and then appended to mBaseLayout, GONE so that it takes no
        // space until full screen is presented.
        mFullScreenLayout = (FullScreenLayout) LayoutInflater.from(getContext()).inflate(getFullScreenLayoutId(), null);

        mFullScreenLayout.setVisibility(View.GONE);
        mFullScreenLayout.setOnEventListener(this);

        mBaseLayout.addView(mFullScreenLayout);

    }

    /**
     * Dereferences mTimelineLayout without a check, so a timeline must have been set during
     * initChildBack. Transition buttons are turned off, and the full-screen seek bar is aligned to
     * the current time ratio.
     */
    @Override
    protected void initFinalizeBack() {
        super.initFinalizeBack();

        mTimelineLayout.getTimelineContent().getMainLayout().setTransitionButtonEnabled(false);

        if (mFullScreenLayout != null) {
            float value = (float) mPlayerService.service().getTimeRatio();
            mFullScreenLayout.setPlaySeekBarValue(value);
        }

    }

    protected void initSubscriptionBannerLayout() {
        // Override if needed.

    }

    /**
     * The back callback is removed and the listener cleared before views are torn down, so no back
     * or apply result is sent during teardown. Views that own resources get destroy() before being
     * nulled, and super.onDestroy runs last.
     */
    @Override
    public void onDestroy() {

        if (mCallBack != null) {
            mCallBack.remove();
            mCallBack = null;
        }

        mListener = null;

        mRootLayout = null;

        if (mTitleLayout != null) {
            mTitleLayout.destroy();
            mTitleLayout = null;
        }

        mInstantLayout = null;

        if (Objects.nonNull(mPlayLayout)) {
            mPlayLayout.destroy();
            mPlayLayout = null;
        }

        mOverlayTopLayout = null;
        mOverlayBottomLayout = null;

        mMenuLayout = null;
        mMenuGuideline = null;

        // The listener is detached before the reference is dropped, so the control view no longer
        // calls back into this object.
        if (mControlLayout != null) {
            mControlLayout.setOnEventListener(null);
            mControlLayout = null;
        }

        mControlGuideline = null;

        mContentLayout = null;
        mContentGuideline = null;

        if (mFullScreenLayout != null) {
            mFullScreenLayout.destroy();
            mFullScreenLayout = null;
        }

        if (mSubscriptionBannerLayout != null) {
            mSubscriptionBannerLayout.destroy();
            mSubscriptionBannerLayout = null;
        }

        super.onDestroy();

    }

    /**
     * Leaving the screen hides any toast and pauses playback. The control button is also flipped
     * to "paused" so it matches the player when the screen returns.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Hide toast.
        clearToast();

        // Stop player.
        if (mPlayerService.stateIsPlaying()) {
            mPlayerService.commandPause();

            if (mControlLayout != null) {
                mControlLayout.setPlayPause(false);
            }
        }

    }

    /**
     * super.destroy runs first here, unlike onDestroy. The timeline is then released from
     * whichever wrapper holds it and its listener is detached.
     */
    @Override
    public void destroy() {
        super.destroy();

        if (Objects.nonNull(mControlLayout)) {
            mControlLayout.resetTimelineLayout();
        }
        if (Objects.nonNull(mContentLayout)) {
            mContentLayout.resetTimelineLayout();
        }

        if (Objects.nonNull(mTimelineLayout)) {
            mTimelineLayout.setOnEventListener(null);
        }

        clearToast();

    }

    /**
     * Buttons are told apart by view id. Nothing happens without a listener, because apply and
     * back both end in listener calls.
     */
    @Override
    public void onTitleLayout(TitleLayout titleLayout, View button) {
        if (mListener != null) {
            if (button.getId() == R.id.av_back_button) {
                Log.a("performBack");
                performBack();
            }

            else if (button.getId() == R.id.av_apply_button) {
                Log.a("performApply");
                performApply();
            }

            else if (button.getId() == R.id.av_undo_button) {
                performUndo();
            }

            else if (button.getId() == R.id.av_redo_button) {
                performRedo();
            }

        }

    }

    /**
     * Playback and any timeline fling are stopped before undoing, so neither acts on the track
     * while it changes. When undo is not available the call only logs.
     */
    protected void performUndo() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            stopPlayer();
        }
        if (mTimelineLayout != null) {
            mTimelineLayout.getScrollView().stopFling();
        }

        Log.a("undo");
        if (mTask.undoAvailable()) {
            mTask.undo();
        }

    }

    /**
     * Same sequence as performUndo, driving redo.
     */
    protected void performRedo() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            stopPlayer();
        }
        if (mTimelineLayout != null) {
            mTimelineLayout.getScrollView().stopFling();
        }

        Log.a("redo");
        if (mTask.redoAvailable()) {
            mTask.redo();
        }

    }

    /**
     * super runs first, and its result only decides whether performBack runs at the end. An open
     * subscription screen is closed first, then full screen, each consuming the press. The method
     * always returns true.
     */
    @Override
    public boolean dispatchBackPressed() {

        boolean handled = super.dispatchBackPressed();

        if (mSubscriptionLayout != null) {
            dismissSubscription();

            return true;
        }

        if (mPlayLayout != null && mPlayLayout.isFullScreen()) {
            dismissFullScreen();
            return true;
        }

        if (!handled) {
            performBack();
        }

        return true;
    }

    public void startPlayer() {
        startPlayer(null);
    }

    /**
     * Does nothing when mPlayer is null. The play command goes through the service with the end
     * runnable passed on, and the control button switches at once without waiting for the PLAY
     * event; mControlLayout must be non-null.
     */
    public void startPlayer(Runnable end) {
        if (mPlayer != null) {
            mPlayerService.service().commandPlay(end);
            mControlLayout.setPlayPause(true);
        }

    }

    public void stopPlayer() {
        stopPlayer(null);
    }

    /**
     * Mirror of startPlayer: pauses through the service, hands over the pause runnable, and sets
     * the button to "play".
     */
    public void stopPlayer(Runnable pause) {
        if (mPlayer != null) {
            mPlayerService.service().commandPause(pause);
            mControlLayout.setPlayPause(false);
        }

    }

    /**
     * Puts the UI into the finished state: timeline scrolled to ratio 1.0 (the end), buttons set
     * to "play", and the full-screen controls shown with the seek bar at 1 and the time text
     * refreshed.
     */
    public void setFinishPlayer() {
        mTimelineLayout.changeScrollX(1d, false);
        mControlLayout.setPlayPause(false);

        if (mFullScreenLayout != null) {
            mFullScreenLayout.showHideControlLayout(true, false, false);
            mFullScreenLayout.setPlayPause(false);
            mFullScreenLayout.refreshTimeText();
            mFullScreenLayout.setPlaySeekBarValue(1f);
        }

    }

    /**
     * Both seek bars move to 0 before the seek is issued, so the UI shows the start while the seek
     * completes. The completion runs after the confirmed seek to zero.
     */
    protected void performPlayerSeekToStart(Runnable completion) {
        if (mPlayLayout != null) {
            mPlayLayout.setPlaySeekBarRatio(0f);
        }
        if (mFullScreenLayout != null) {
            mFullScreenLayout.setPlaySeekBarValue(0f);
        }

        mPlayerService.commandSeekConfirm(Time.zero(), completion);
    }

    /**
     * Playback is paused and the full-screen layout made clickable before the play view animates.
     * The full-screen layout takes the play view, with its rotation flag, only in the animation
     * callback.
     */
    public void presentFullScreen() {
        stopPlayer();
        mControlLayout.setPlayPause(false);
        mPlayerService.service().commandPause();

        mFullScreenLayout.setClickable(true);

        mPlayLayout.presentFullScreen(() -> mFullScreenLayout.presentFullScreen(mPlayLayout, mPlayLayout.isFullScreenRotated()));
    }

    /**
     * Reverses presentFullScreen: stops playback, makes the full-screen layout ignore clicks, and
     * returns the play view to place.
     */
    public void dismissFullScreen() {
        stopPlayer();
        mFullScreenLayout.setClickable(false);

        mPlayLayout.dismissFullScreen();
        if (mFullScreenLayout != null) {
            mFullScreenLayout.dismissFullScreen();
        }
    }

    /**
     * Playback is paused first. If the track needs a subscription (see
     * getSubscriptionEnabledFromEditingTrack), the subscription screen opens with access point
     * "Apply" instead of applying.
     */
    public void performApply() {
        if (mPlayerService.stateIsPlaying()) {
            mPlayerService.commandPause();
        }

        if (!getSubscriptionEnabledFromEditingTrack()) {
            checkPerformApplyFront();
        }
        else {
            performApplyToSubscription();
        }
    }

    public void performApplyToSubscription() {
        HashMap<String, String> eventInfoMap = new HashMap<>();
        eventInfoMap.put("accessPoint", "Apply");

        presentSubscriptionWithOptions(eventInfoMap);
    }

    /**
     * First of two check stages: front check, then back check, then apply. By default both checks
     * pass; the failure hooks are empty, so a subclass veto stops apply silently unless the hook
     * is overridden.
     */
    protected void checkPerformApplyFront() {
        if (isCheckPerformApplyFront()) {
            onCheckPerformApplyFrontSuccess();
        } else {
            onCheckPerformApplyFrontFailure();
        }
    }

    protected boolean isCheckPerformApplyFront() {
        return true;
    }

    protected void onCheckPerformApplyFrontSuccess() {
        checkPerformApplyBack();
    }

    protected void onCheckPerformApplyFrontFailure() {
        // Override if needed.

    }

    protected void checkPerformApplyBack() {
        if (isCheckPerformApplyBack()) {
            onCheckPerformApplyBackSuccess();
        } else {
            onCheckPerformApplyBackFailure();
        }
    }

    protected boolean isCheckPerformApplyBack() {
        return true;
    }

    /**
     * performCommandTotal runs here and again inside performCommandApply, so an override runs
     * twice per apply and must tolerate repeat calls.
     */
    protected void onCheckPerformApplyBackSuccess() {
        performCommandTotal();
        performCommandApply(true, null);
    }

    protected void onCheckPerformApplyBackFailure() {
        // Override if needed.

    }

    /**
     * The type is always NORMAL. The result carries the edited command, track, focused clip,
     * animation flag and completion. Without a listener nothing is sent and the completion is
     * never run.
     */
    public void performCommandApply(boolean animated, Runnable completed) {
        performCommandTotal();

        if (Objects.nonNull(mListener)) {
            // Apply type.
            ApplyResult.Type type;
            type = ApplyResult.Type.NORMAL;

            mListener.onCommandApply(this, ApplyResult.newResult(this.getEditedCommand(), type, mEditingTrack, mEditingFocusedClip, animated, completed));
        }
    }

    /**
     * Playback is paused and play controls hidden before the back checks, so the screen is quiet
     * whether or not back goes ahead.
     */
    public void performBack() {
        if (mPlayerService.stateIsPlaying()) {
            mPlayerService.commandPause();
        }
        if (mPlayLayout != null) {
            mPlayLayout.showHidePlayControl(false, false, false);
        }

        checkPerformBack();
    }

    /**
     * Same two-step pattern as apply: isCheckPerformBack passes by default, and the failure hook
     * does nothing unless overridden.
     */
    protected void checkPerformBack() {
        if (isCheckPerformBack()) {
            onCheckPerformBackSuccess();
        } else {
            onCheckPerformBackFailure();
        }

    }

    protected boolean isCheckPerformBack() {
        return true;
    }

    protected void onCheckPerformBackSuccess() {
        performCommandTotal();
        performCommandBack(true, null);
    }

    protected void onCheckPerformBackFailure() {
        // Override if needed.

    }

    /**
     * The back result carries no command, only the animation flag and completion. Without a
     * listener the completion is never run.
     */
    public void performCommandBack(boolean animated, Runnable completed) {

        if (Objects.nonNull(mListener)) {
            mListener.onCommandBack(this, BackResult.newResult(null, animated, completed));
        }

    }

    /**
     * Hook run before apply and back results are sent. It is empty here.
     */
    public void performCommandTotal() {
    }

    /**
     * Hands the service's rendering layout to the play view so frames are drawn into it.
     */
    public void refreshPlayLayoutRendering() {
        if (Objects.nonNull(mPlayLayout)) {
            mPlayLayout.setRenderingLayout(mPlayerService.service().getRenderingLayout());
        }
    }

    /**
     * Needs both the play view and the editing track; if either is missing the ratio is left as it
     * was.
     */
    public void refreshPlayLayoutRatio() {
        if (Objects.nonNull(mPlayLayout)
                && Objects.nonNull(mEditingTrack)) {
            mPlayLayout.changeRatio(mEditingTrack.getRatio());
        }
    }

    /**
     * Reads the current and total seconds from the player service and passes them to the
     * two-argument form.
     */
    public void refreshTimeText() {
        refreshTimeText(mPlayerService.service().getTimeSeconds(), mPlayerService.service().getTotalDurationSeconds());
    }

    /**
     * Updates the inline and full-screen time texts, each only if present.
     */
    public void refreshTimeText(double currentTime, double totalTime) {

        if (mPlayLayout != null) {
            mPlayLayout.refreshTimeText(currentTime, totalTime);
        }

        if (mFullScreenLayout != null) {
            mFullScreenLayout.refreshTimeText(currentTime, totalTime);
        }

    }

    /**
     * Hook that runs at most once, from onRenderingLayoutParamsUpdated, when the seek bar is used.
     */
    public void initPlayerTime() {

    }

    /**
     * The play button starts playback from the timeline's current time when stopped, and pauses
     * when playing. The full-screen button is ignored while full screen is already shown.
     */
    @Override
    public void onControlLayout(ControlLayout controlLayout, View button) {
        if (button.getId() == R.id.av_play_button) {
            if (!mPlayerService.stateIsPlaying()) {
                if (mPlayerService.stateIsPlaying()) {
                    if (mPlayerService != null) {
                        AppActivityLayout.beginIgnoringTouch();

                        mPlayerService.commandPause(() -> {
                            AppActivityLayout.endIgnoringTouch();
                        });
                    }
                    return;
                }

                // During a scroll or fling, the fling is stopped and scroll events and touches are
                // ignored until the play command completes. Otherwise the stopping scroll would
                // seek the player away from the time it started at.
                if (mTimelineLayout != null) {
                    if (mTimelineLayout.isScrolling()) {
                        beginIgnoringScroll();
                        AppActivityLayout.beginIgnoringTouch();

                        mTimelineLayout.getScrollView().stopFling();
                        if (mPlayerService != null) {
                            mPlayerService.commandPlay(mTimelineLayout.getTime(), () -> {
                                AppActivityLayout.endIgnoringTouch();

                                endIgnoringScroll();
                            });
                        }
                    }

                    else {
                        // With no scroll under way, play is commanded directly from the timeline
                        // time.
                        if (mPlayerService != null) {
                            mPlayerService.commandPlay(mTimelineLayout.getTime(), () -> {
                                AppActivityLayout.endIgnoringTouch();
                                endIgnoringScroll();
                            });
                        }
                    }
                }
            }

            else {
                // Touches are blocked until the pause completes, so no second tap acts on a
                // half-paused player.
                if (mPlayerService != null) {
                    AppActivityLayout.beginIgnoringTouch();

                    mPlayerService.commandPause(() -> {
                        AppActivityLayout.endIgnoringTouch();
                    });
                }
            }
        }

        else if (button.getId() == R.id.av_full_screen_button) {
            if (mPlayLayout.isFullScreen()) {
                return;
            }
            presentFullScreen();
        }

    }

    /**
     * True once the time value reaches or passes the total duration, for example 10 s of 10 s.
     */
    protected boolean isOnPlayerEndTime() {
        return mPlayerService.service().getTimeValue() >= mPlayerService.service().getTotalDurationValue();
    }

    /**
     * This timeline callback and the next four are empty; subclasses override the ones they need.
     */
    @Override
    public void onAddClipButtonClicked(TimelineLayout layout) {

    }

    @Override
    public void onTransitionButtonClicked(TimelineLayout layout, Clip clip, int index, SelectedImageView button) {

    }

    @Override
    public void onTimelineClipLayoutSelected(TimelineLayout layout, ClipLayout clipLayout, Clip oldClip) {

    }

    @Override
    public void onTimelineClipLayoutUnselected(TimelineLayout layout, ClipLayout clipLayout, Clip newClip) {

    }

    @Override
    public void onTimelineTouchEvent(TimelineLayout layout, TimelineLayout.TouchDirection touchDirection, TimelineLayout.TouchState touchState) {

    }

    /**
     * Trim-cut timelines are skipped. While playing, a scroll that is not a pinch scale and whose
     * touch is confirmed or absent stops playback. While paused, the scroll position becomes a
     * fraction of content width and the player seeks to it, unless scroll events are being
     * ignored.
     */
    @Override
    public void onTimelineScrollEvent(TimelineLayout layout, int scrollX, int scrollY, int oldScrollX, int oldScrollY, RelayHorizontalScrollView.EventState eventState) {

        // Not trim cut.
        if (!layout.getType().isTrimCut()) {

            // Playing.
            if (mPlayer.isPlaying()) {

                if (layout.getTouchDirection() != TimelineLayout.TouchDirection.SCALE
                        && (layout.getTouchState() == TimelineLayout.TouchState.CONFIRMED
                            || layout.getTouchState() == TimelineLayout.TouchState.NONE)) {
                    stopPlayer();
                }

            }

            // Editing.
            else {

                // Ignore.
                if (isIgnoringScroll()) {
                    return;
                }

                // Scroll x.
                TimelineScrollView scrollView = mTimelineLayout.getScrollView();
                if (scrollView != null) {
                    // The live scroll view position replaces the event's scrollX, so the seek uses
                    // where the view actually is.
                    scrollX = scrollView.getScrollX();

                    // Scroll.
                    if (scrollX >= 0) {
                        // Percent.
                        double percent = scrollX / layout.getContentWidth();

                        if (mPlayer != null) {
                            // Difference.
                            double difference = Math.abs(percent - mPlayerBeforePercent);

                            // Seek to.
                            if (Math.abs(mPlayerScrollX - scrollX) >= 1 || eventState.isEnded()) {
                                mPlayerBeforeScrollX = scrollX;
                                mPlayerBeforePercent = percent;
                                mPlayer.seekTo(percent);
                            }

                        }

                        if (mFullScreenLayout != null) {
                            mFullScreenLayout.setPlaySeekBarValue((float) percent);
                        }

                        if (Objects.nonNull(mPlayLayout)) {
                            refreshTimeText();
                        }

                    }
                }


                // When the scroll ends, seekEnd closes the drag seek and seekConfirm pins the
                // player to the timeline's exact time rather than the pixel fraction.
                if (eventState.isEnded()) {
                    // Percent.
                    double percent = scrollX / layout.getContentWidth();

                    if (mPlayer != null) {
                        mPlayer.seekEnd(percent);
                        Time time = layout.getTime();
                        mPlayer.seekConfirm(time);
                    }

                }

            }
        }

    }

    /**
     * Reports whether the control layout's timeline time falls inside the selected clip's priority
     * range. The selected clip layout must not be null.
     */
    protected boolean timelineIsClipCenter() {
        Clip clip = mTimelineLayout.getTimelineSelectedClipLayout().getClip();
        Time time = mControlLayout.getTimelineLayout().getTime();

        if (clip.getPriorityRange().contains(time)) {
            return true;
        }

        return false;
    }

    /**
     * Despite the name, the target is the start of the selected clip's leading range. It is posted
     * so it runs after the pending layout pass; with no selected clip nothing happens.
     */
    protected void timelineScrollToClipCenter() {
        ClipLayout currentClipLayout = mTimelineLayout.getTimelineSelectedClipLayout();

        if (currentClipLayout != null) {
            Time time = currentClipLayout.getClip().getLeadingRange().getStart();

            if (mTimelineLayout != null) {
                mTimelineLayout.post(() -> {
                    mTimelineLayout.setTimeCeil(time, false);
                });
            }
        }

    }

    /**
     * PLAY and PAUSE/TOTAL_TIME are checked before isProgressing, so they only set the button.
     * Progress moves the timeline to the time ratio and mirrors it to full screen, except on
     * trim-cut timelines. END finishes the UI only when the ratio has reached 1.
     */
    @Override
    public void onPlayerServiceEvent(AVPlayer player, AVPlayerState.Event event, OptionMap optionMap) {

        if (event == AVPlayerState.Event.PLAY) {
            mControlLayout.setPlayPause(true);
        }

        else if (event == AVPlayerState.Event.PAUSE || event == AVPlayerState.Event.TOTAL_TIME) {
            mControlLayout.setPlayPause(false);
        }

        else if (event.isProgressing()) {

            // Scrolling.
            if (Objects.nonNull(mTimelineLayout) && !mTimelineLayout.getType().isTrimCut()) {
                // Scroll to time.
                mTimelineLayout.changeScrollX(mPlayerService.service().getTimeRatio(), false);
                mTimelineLayout.refreshScroll();

                if (mFullScreenLayout != null) {
                    mFullScreenLayout.refreshTimeText();
                    mFullScreenLayout.setPlaySeekBarValue((float) mPlayerService.service().getTimeRatio());
                }
            }

        }
        else if (event == AVPlayerState.Event.END) {
            if (mPlayerService.service().getTimeRatio() >= 1) {
                setFinishPlayer();
            }
        }

    }

    /**
     * Once the surface exists the service redraws the current frame, so a paused player shows an
     * image instead of an empty surface.
     */
    @Override
    public void onRenderSurfaceAvailable(GLContext context, EGLSurfaceWindow window, Surface surface, int width, int height) {
        super.onRenderSurfaceAvailable(context, window, surface, width, height);

        if (mPlayerService != null) {
            mPlayerService.commandRefreshFrame();
        }

    }

    /**
     * Redraws after a size change so the frame fits the new surface size.
     */
    @Override
    public void onRenderSurfaceSizeChanged(GLContext context, EGLSurfaceWindow window, Surface surface, int width, int height) {
        super.onRenderSurfaceSizeChanged(context, window, surface, width, height);

        if (mPlayerService != null) {
            mPlayerService.commandRefreshFrame();
        }

    }

    @Override
    public void onRenderSurfaceUpdated(GLContext context, EGLSurfaceWindow window, Surface surface, boolean isMain) {
        super.onRenderSurfaceUpdated(context, window, surface, isMain);

    }

    /**
     * The flag makes initPlayerTime run only on the first layout update, and only when the seek
     * bar is used.
     */
    @Override
    public void onRenderingLayoutParamsUpdated(PlayLayout playLayout) {

        if (!mInitializedPlayerTime && defaultUsePlaySeekBar()) {
            mInitializedPlayerTime = true;
            initPlayerTime();
        }

    }

    /**
     * Grabbing the inline seek bar stops playback, so the player does not fight the drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        if (mPlayer != null && mPlayer.isPlaying()) {
            stopPlayer();
        }

    }

    /**
     * Each move seeks at once. The time text is total seconds times progress; for example, a 30 s
     * track at 0.2 shows 6 s.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, float progress, int progress2, boolean fromUser) {

        if (mPlayer != null) {
            mPlayer.seekTo(progress);
        }

        // Update time.
        refreshTimeText(getTimeTextTotalTime().getSeconds() * progress, getTimeTextTotalTime().getSeconds());

    }

    /**
     * On release the timeline is scrolled to the final value, then the player confirms the seek
     * there and the time text is updated.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean fromUser) {

        if (mTimelineLayout != null) {
            mTimelineLayout.changeScrollX(seekBar.getValue(), false);
            mTimelineLayout.refreshScroll();
        }

        if (mPlayer != null) {
            mPlayer.seekConfirm(seekBar.getValue());
        }

        // Update time.
        refreshTimeText(getTimeTextTotalTime().getSeconds() * seekBar.getValue(), getTimeTextTotalTime().getSeconds());

    }

    /**
     * A tap on the play view toggles playback and shows the play controls. The last flag follows
     * the new playing state.
     */
    @Override
    public void onPlayLayoutClicked(PlayLayout playLayout) {
        if (mPlayer.isPlaying()) {
            stopPlayer();
            mPlayLayout.showHidePlayControl(true, true,false);
        }

        else {
            startPlayer();
            mPlayLayout.showHidePlayControl(true, true, true);
        }

    }

    /**
     * Offset above the screen bottom: control height + px(30) + content height, plus px(32) when
     * the bottom overlay shows and px(64) more if the banner shows too, or px(45) when only the
     * banner shows. Taking px(n) as n, control 200 and content 300 with banner only give 575.
     * Without a control layout the offset is 0.
     */
    public int getToastOffsetY() {
        if (mControlLayout != null) {
            int height = 0;

            height += mControlLayout.getHeight() + GlobalResource.getPxInt(30);

            if (mContentLayout != null) {
                height += mContentLayout.getHeight();
            }

            if (getShownOverlayBottomLayout()) {
                height += GlobalResource.getPxInt(32);

                if (mSubscriptionBannerLayout != null && mSubscriptionBannerLayout.isShown()) {
                    height += GlobalResource.getPxInt(64);
                }

            }
            else if (mSubscriptionBannerLayout != null && mSubscriptionBannerLayout.isShown()) {
                height += GlobalResource.getPxInt(75 - 30);
            }

            return height;
        }

        return 0;
    }

    /**
     * clearToast runs first, so the old toast is cancelled and a new Toast and design view are
     * made each time. Text with a line break uses the multi-line view and hides the single-line
     * one; other text does the reverse.
     */
    public void makeToast(String text) {

        clearToast();

        if (mToast == null) {
            mToast = new Toast(getContext());

            mToastDesignView = getLayoutInflater().inflate(R.layout.av_toast, null);
        }

        SingleLineTextView textView = mToastDesignView.findViewById(R.id.av_rounded_toast_text);
        RefTextView multiLineTextView = mToastDesignView.findViewById(R.id.av_rounded_toast_multi_line_text);

        if (text.contains("\n")) {
            // Multi line.
            if (multiLineTextView != null) {
                multiLineTextView.setText(text);
                multiLineTextView.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }
        else {
            // Single line.
            if (textView != null) {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            }
            if (multiLineTextView != null) {
                multiLineTextView.setVisibility(View.GONE);
            }
        }

        // Raised by getToastOffsetY so the toast sits above the control, content and banner areas.
        mToast.setGravity(Gravity.BOTTOM, 0, getToastOffsetY());
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setView(mToastDesignView);

        mToast.show();

    }


    /**
     * The view is made transparent before cancel so it disappears at once. The null reset makes
     * the next makeToast build a new toast.
     */
    public void clearToast() {
        if (mToast != null) {
            mToast.getView().setAlpha(0f);
            mToast.cancel();
            mToast = null;
        }

    }

    /**
     * Full-screen drag start: playback stops and the full-screen controls are shown.
     */
    @Override
    public void onFullScreenStartTracking(SeekBar seekBar) {
        if (mPlayer != null && mPlayer.isPlaying()) {
            stopPlayer();
        }

        if (mFullScreenLayout != null) {
            mFullScreenLayout.showHideControlLayout(true, true, false);
        }

    }

    /**
     * Seeks during the drag. The inline seek bar is mirrored only when its controls are on, and
     * the time text uses total seconds times progress.
     */
    @Override
    public void onFullScreenMoveTracking(SeekBar seekBar, float progress, int progress2, boolean fromUser) {
        if (mPlayer != null) {
            mPlayer.seekTo(progress);
        }

        if (mPlayLayout != null && mPlayLayout.isControlEnabled()) {
            mPlayLayout.setPlaySeekBarRatio(progress);
        }

        // Update time.
        refreshTimeText(getTimeTextTotalTime().getSeconds() * progress, getTimeTextTotalTime().getSeconds());

    }

    /**
     * On release the timeline moves to the final value, then the player confirms the seek there,
     * matching onStopTrackingTouch.
     */
    @Override
    public void onFullScreenStopTracking(SeekBar seekBar) {

        if (mTimelineLayout != null) {
            mTimelineLayout.changeScrollX(seekBar.getValue(), false);
            mTimelineLayout.refreshScroll();
        }

        if (mPlayer != null) {
            mPlayer.seekConfirm(seekBar.getValue());
        }

        // Update time.
        refreshTimeText(getTimeTextTotalTime().getSeconds() * seekBar.getValue(), getTimeTextTotalTime().getSeconds());
    }

    /**
     * Buttons are identified by a String tag containing "Play" or "Full", so every button must
     * carry a String tag. At ratio 1 or more the player first seeks to zero so playback restarts
     * from the beginning. The UI is set before commandPlayPause toggles the player.
     */
    @Override
    public void onFullScreenControlButtonClicked(FullScreenLayout fullScreenLayout, View button) {

        String name = ((String) button.getTag());

        if (name.contains("Play")) {
            if (mFullScreenLayout.isPlaying()) {
                mFullScreenLayout.setPlayPause(false);
                fullScreenLayout.showHideControlLayout(true, true, false);
            }
            else {
                if (mPlayerService.service().getTimeRatio() >= 1) {
                    mPlayerService.service().commandSeekEnd(Time.zero());
                }

                mFullScreenLayout.setPlayPause(true);
                fullScreenLayout.showHideControlLayout(true, true, true);
            }
            mPlayerService.service().commandPlayPause();
        }
        else if (name.contains("Full")) {
            if (mPlayLayout != null && mPlayLayout.isFullScreen()) {
                dismissFullScreen();
            }
        }

    }

    /**
     * When playing and the full-screen layout is not shown, a tap only reveals the controls and
     * returns without pausing. Otherwise the tap toggles like the play button, including the
     * restart from zero at the end.
     */
    @Override
    public void onFullScreenLayoutClicked(FullScreenLayout fullScreenLayout, MotionEvent event) {
        if (mPlayer.isPlaying()) {
            if (!mFullScreenLayout.isShown()) {
                fullScreenLayout.showHideControlLayout(true, true, true);
                return;
            }
            fullScreenLayout.showHideControlLayout(true, true, false);
            mFullScreenLayout.setPlayPause(false);
        }
        else {
            if (mPlayerService.service().getTimeRatio() >= 1) {
                mPlayerService.service().commandSeekEnd(Time.zero());
            }
            mFullScreenLayout.setPlayPause(true);
            fullScreenLayout.showHideControlLayout(true, true, true);
        }
        mPlayerService.service().commandPlayPause();

    }

    /**
     * This default and the ones below return fixed off values. With all of them left as is, the
     * time layout, seek bar, overlays and watermark stay off and no subscription is used.
     */
    public String defaultTitle() {
        return "Commander";
    }

    public boolean defaultUsePlayTimeLayout() {
        return false;
    }

    public boolean defaultUsePlaySeekBar() {
        return false;
    }

    public boolean defaultUseOverlayTopLayout() {
        return false;
    }

    public boolean defaultUseOverlayBottomLayout() {
        return false;
    }

    public boolean defaultUseWatermark() {
        return false;
    }

    public int getOverlayLayoutBottomHeight() {
        return 0;
    }

    public boolean getShownOverlayBottomLayout() {
        return false;
    }

    public String getSubscriptionApplyName() {
        return null;
    }

    public String getSubscriptionBannerName() {
        return null;
    }

    public Size getSubscriptionBannerLayoutSize() {
        return null;
    }

    public boolean isSubscriptionEnabledFromCommander() {
        return false;
    }

    /**
     * True only when subscription names are set, premium is not owned, and the track contains a
     * premium item according to MultiTrackPremiumChecker. With the default null names it is always
     * false.
     */
    public boolean getSubscriptionEnabledFromEditingTrack() {
        return isUseSubscription() && !isSubscriptionOwned() && MultiTrackPremiumChecker.hasPremiumItemCheckWithMultiTrack(mEditingTrack);
    }

    public boolean isSubscriptionOwned() {
        return GlobalPayment.ownedPremium();
    }

    /**
     * Either a banner name or an apply name turns subscription handling on.
     */
    public boolean isUseSubscription() {
        return getSubscriptionBannerName() != null || getSubscriptionApplyName() != null;
    }

    public void refreshPremiumBannerView() {
        showHideSubscriptionBanner(getSubscriptionEnabledFromEditingTrack());
    }

    /**
     * When the commander enables subscriptions, a shown banner plays its pop animation and a
     * hidden one is shown; otherwise the banner is hidden. showHideSubscriptionBanner is empty
     * here, so show and hide take effect only in overrides.
     */
    public void subscriptionBannerChangeShownWithOptions(HashMap<String, String> eventInfoMap) {
        if (mSubscriptionBannerLayout == null) {
            return;
        }

        if (isSubscriptionEnabledFromCommander()) {
            if (mSubscriptionBannerLayout.isShown()) {
                mSubscriptionBannerLayout.animatePopWithCompletion(null);
            }
            else {
                showHideSubscriptionBanner(true);
            }

        } else {
            showHideSubscriptionBanner(false);
        }
    }

    public void showHideSubscriptionBanner(boolean visible) {
    }

    /**
     * Does nothing unless a subscription screen is attached.
     */
    public void refreshSubscriptionCountDown() {
        if (mSubscriptionLayout == null) {
            return;
        }

        mSubscriptionLayout.refreshCountDown();
    }

    @Override
    public void onSubscriptionBannerClicked() {
        presentSubscriptionWithOptions(null);
    }

    /**
     * Clears the toast, pauses playback, and sets the control button to "play" even when nothing
     * was playing.
     */
    protected void beforePresentSubscription() {

        // Toast.
        clearToast();

        // Stop player.
        if (mPlayerService.stateIsPlaying()) {
            mPlayerService.commandPause();
        }
        if (mControlLayout != null) {
            mControlLayout.setPlayPause(false);
        }

    }

    protected void presentSubscriptionWithOptions(HashMap<String, String> eventInfoMap) {
        presentSubscriptionWithOptions(eventInfoMap, null);
    }

    /**
     * Logging and pausing run before validation, so a refused call still logs and pauses. The view
     * must inflate as a SubscriptionLayout, and none may already be attached. It is then
     * registered globally with the activity, sized to fill mBaseLayout, added on top, and
     * presented; the completion runs when presentation finishes.
     */
    protected void presentSubscriptionWithOptions(HashMap<String, String> eventInfoMap, Runnable completion) {
        subscriptionLog(eventInfoMap);

        beforePresentSubscription();

        // Inflate.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.subscription_layout, null);

        // Validation.
        if (view == null || !(view instanceof SubscriptionLayout) || mSubscriptionLayout != null) {
            return;
        }

        // Set current activity.
        GlobalControl.setCurrentActivity(getActivity());

        // Layout params.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mSubscriptionLayout = (SubscriptionLayout) view;
        mSubscriptionLayout.setLayoutParams(layoutParams);
        mSubscriptionLayout.eventListener = this;

        // Add view.
        mBaseLayout.addView(mSubscriptionLayout);

        // Present.
        ((SubscriptionLayout) view).presentWithOption(eventInfoMap, new Runnable() {
            @Override
            public void run() {
                if (completion != null) {
                    completion.run();
                }
            }
        });

    }

    /**
     * The global activity is reset at once, but the view is destroyed and removed only in the
     * dismiss callback. Until then mSubscriptionLayout stays set, so back presses and new
     * presentations still see it.
     */
    public void dismissSubscription() {
        if (mSubscriptionLayout == null) {
            return;
        }

        // Reset current activity.
        GlobalControl.resetCurrentActivity(getActivity());

        // Dismiss.
        mSubscriptionLayout.dismiss(new Runnable() {
            @Override
            public void run() {
                // Checked again because the field may have been cleared before the animation
                // ended.
                if (mSubscriptionLayout != null) {
                    mSubscriptionLayout.destroy();
                    mBaseLayout.removeView(mSubscriptionLayout);
                    mSubscriptionLayout = null;
                }
            }
        });
    }

    /**
     * The subscription screen's own back button closes it, the same as a system back press.
     */
    @Override
    public void onBackButtonClicked() {
        if (mSubscriptionLayout != null) {
            dismissSubscription();
        }
    }

    /**
     * After a purchase the banner is shown or hidden again according to the updated subscription
     * state.
     */
    @Override
    public void onPurchaseSuccess() {
        refreshPremiumBannerView();
    }

    /**
     * An event is sent only when an "accessPoint" entry exists, with the same route name in all
     * three parameters. Banner clicks pass null and log nothing. The work runs inside
     * GlobalLog.performSafety.
     */
    private void subscriptionLog(HashMap<String, String> eventInfoMap) {
        GlobalLog.performSafety(() -> {
            if (eventInfoMap != null
                    && eventInfoMap.get("accessPoint") != null) {
                String eventName = eventInfoMap.get("accessPoint");

                GlobalLog.readyEvent("PremiumSubscription", GlobalLog.getParams(
                        "Route", eventName,
                        "RoutePurchaseTry", eventName,
                        "RoutePurchaseDone", eventName
                ));

            }

        });

    }

    /**
     * Posted so the frame is redrawn after the height change has gone through layout.
     */
    @Override
    public void onChangingHeight(AppActivityLayout appActivityLayout, int height, boolean forced) {
        // Render update.
        appActivityLayout.post(() -> {
            if (mPlayerService != null) {
                mPlayerService.commandRefreshFrame();
            }
        });
    }

    /**
     * Hook for logging an apply result. It is empty here.
     */
    public void logFromResult(ApplyResult applyResult) {
        // Override if needed.

    }

    public void timelinePositionToCurrentTime() {
        mTimelineLayout.positionToCurrentTime();
    }

    /**
     * When playing, repositioning waits until the pause completes, so the timeline reflects the
     * stopped time. The caller's runnable runs after repositioning.
     */
    public void timelinePositionToCurrentTimeAfterStopPlayer(Runnable runnable) {

        Runnable setupTimelinePosition = () -> {
            mTimelineLayout.positionToCurrentTime();
            if (runnable != null) {
                runnable.run();
            }
        };

        if (mPlayer != null && mPlayer.isPlaying()) {
            stopPlayer(setupTimelinePosition);
        } else {
            setupTimelinePosition.run();
        }

    }

    /**
     * While set, onTimelineScrollEvent skips seeking. It is set while play starts from a scrolling
     * timeline and cleared in that command's completion.
     */
    protected void beginIgnoringScroll() {
        mIgnoringScroll = true;
    }

    protected void endIgnoringScroll() {
        mIgnoringScroll = false;
    }

    protected boolean isIgnoringScroll() {
        return mIgnoringScroll;
    }

}
