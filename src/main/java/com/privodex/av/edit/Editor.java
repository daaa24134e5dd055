/*
 * Runs the video editor screen. It binds its child layouts from the inflated view tree, registers
 * itself as the listener for the menu, title, control, timeline, full-screen, save and
 * subscription layouts, and drives the shared PlayerService from their events. A menu item opens a
 * commander over the editor. The main timeline is detached and cached, and the commander gets a
 * clone of the editing track. When the commander applies or backs out, its result becomes the
 * track, the timeline is reattached, an applied change is recorded in the CommandTask for undo and
 * redo, and the project is saved. Export seeks the player one frame at a time at SAVE_FRAME_RATE
 * and drains an encoder after each seek. The popup, progress and home layouts are shown in turn
 * during export. While mIgnoringScroll is set, timeline scrolls do not move the player; the
 * command, play and transition paths set and clear it around their asynchronous steps.
 */
package com.privodex.av.edit;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;

import com.privodex.GlobalCodec;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.R;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.av.AVUtil;
import com.privodex.av.edit.commander.ClipCommander;
import com.privodex.av.edit.service.FragmentService;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.edit.ui.ControlLayout;
import com.privodex.av.edit.ui.FullScreenLayout;
import com.privodex.av.edit.ui.PlayLayout;
import com.privodex.av.edit.ui.RootLayout;
import com.privodex.av.edit.ui.editor.ContentLayout;
import com.privodex.av.edit.ui.editor.MenuLayout;
import com.privodex.av.edit.ui.editor.TitleLayout;
import com.privodex.av.edit.ui.menu.MenuItem;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.av.engine.legacy.encoder.AVEncoderSync;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.studio.StudioManager;
import com.privodex.gl.EGLSurfaceWindow;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLLayout;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.ui.CoverImageLayout;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.Notice;
import com.privodex.ui.SeekBar;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.app.AppActivityLayout;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.guide.GuidePinchZoomTutorialLayout;
import com.privodex.ui.guide.GuideTutorialLayout;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.relay.RelayHorizontalScrollView;
import com.privodex.ui.save.SaveHomeLayout;
import com.privodex.ui.save.SavePopupLayout;
import com.privodex.ui.save.SaveProgressLayout;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.ui.timeline.TimelineScrollView;
import com.privodex.ui.timeline.layout.ClipLayout;
import com.privodex.ui.timeline.layout.MainLayout;
import com.privodex.ui.timeline.model.SubTrackManager;
import com.privodex.ui.timeline.model.ThumbnailLoader;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.util.UIUtil;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Objects;

/**
 * mPlayerService, mTrack, mEditingTrack, mEditingCommander, mEncoder, mBaseLayout, mEnterType and
 * mInitialOption are inherited, not declared here. mTrack is the track that saveProject writes.
 * mEditingTrack is the track the play and timeline layouts show, and changeEditingTrack switches
 * it.
 */
public class Editor extends EditorBase
        implements MenuLayout.OnEventListener, TitleLayout.OnEventListener,
        ControlLayout.OnEventListener, TimelineLayout.OnEventListener,
        TimelineLayout.OnTimelineTrimmerEventListener,
        CommanderBase.OnCommandListener,
        PlayLayout.OnWatermarkEventListener,
        FullScreenLayout.OnEventListener,
        CommandTask.OnChangeTaskListener,
        GuidePinchZoomTutorialLayout.OnEventListener,
        SavePopupLayout.OnEventListener, SaveProgressLayout.OnEventListener, SaveHomeLayout.OnEventListener,
        SubscriptionLayout.OnSubscriptionEventListener {

    private static final String TAG = "Editor";

    protected String mProjectId = null;

    /**
     * Hidden at start. undoRedoAnimation shows it briefly with a snapshot of the current frame.
     * initFinalizeBack gives its image view the rendering layout's layout params so the snapshot
     * covers the same area.
     */
    private CoverImageLayout mCoverImageLayout;

    /**
     * initChildView binds each of these once, from the first matching child; later matches are
     * skipped by the null checks.
     */
    protected RootLayout mRootLayout;
    protected TitleLayout mTitleLayout;
    protected MenuLayout mMenuLayout;
    protected SubscriptionLayout mSubscriptionLayout;
    protected HorizontalScrollView mMenuScrollView;
    protected RefConstraintLayout mMenuScrollLayout;
    protected ContentLayout mContentLayout;
    protected ControlLayout mControlLayout;
    protected Guideline mControlGuideline;
    protected Guideline mContentGuideline;
    protected PlayLayout mPlayLayout;
    protected FullScreenLayout mFullScreenLayout;

    /**
     * Taken from the control or content layout in initChildBack. It is null while a commander is
     * open, because resetTimelineLayout clears it and onCommandPerform restores it. Code that can
     * run during a commander has to null-check it.
     */
    protected TimelineLayout mTimelineLayout;
    protected GuidePinchZoomTutorialLayout mGuidePinchZoomTutorialLayout;

    /**
     * Counts surface updates while mUpdateCover is set. The first update only raises it from 0 to
     * 1. Once it is above zero, any update that finds mUpdateCover set schedules a cover save,
     * including the update after each applied command.
     */
    protected int mSurfaceUpdateCount = 0;
    /**
     * True until the first cover save is scheduled. That value is passed as overwrite, so the
     * first cover is saved whatever the player time is.
     */
    protected boolean mFirstEnter = true;

    /**
     * Set by initOption and by every applied command. Cleared when onRenderSurfaceUpdated
     * schedules a cover save.
     */
    protected boolean mUpdateCover;
    protected boolean mCheckClipStatus;

    /**
     * Undo and redo history of track states. It is created over mEditingTrack before the child
     * views are bound, and addTrackToTask adds one entry per change.
     */
    protected CommandTask mTask;

    /**
     * Hold the main timeline and its event listener while a commander is open. createCommander
     * fills both fields, and onCommandPerform puts them back and clears them.
     */
    protected TimelineLayout mEditingTimelineLayout;
    protected TimelineLayout.OnEventListener mEditingTimelineEventListener;

    /**
     * Raised once per commander apply and once per back.
     */
    protected int mCommandEventCount;

    /**
     * While true, onTimelineScrollEvent leaves the player where it is. beginIgnoringScroll and
     * endIgnoringScroll set and clear it.
     */
    protected boolean mIgnoringScroll = false;

    /**
     * Set when initMainTimeLineTutorialLayout first creates the pinch tutorial view.
     */
    protected boolean mFirstCreatedMainTimeTutorial = false;

    // Cancel Load
    // -
    protected boolean mLoadingCanceled = false;

    /**
     * Layout resource that initBaseLayout inflates into mBaseLayout.
     */
    public Integer defaultLayoutId() { return R.layout.av_editor; }

    /**
     * After the base options, the cover update is armed and the clip status check is turned off.
     */
    @Override
    protected void initOption(InitialOption option) {
        super.initOption(option);

        mCheckClipStatus = false;
        mUpdateCover = true;
    }

    /**
     * Builds the view tree, then binds children in three steps: initChildFront, then initChildView
     * for each child, then initChildBack.
     */
    @Override
    public void initBaseLayout(LayoutInflater inflater, FrameLayout baseLayout) {

        // Layout inflate
        // -
        View rootLayout = inflater.inflate(defaultLayoutId(), mBaseLayout);
        // The task is created before any child is bound because initChildBack ends with
        // refreshUndoRedo, which reads mTask.
        mTask = new CommandTask(mEditingTrack);
        mTask.setOnChangeTaskListener(this);

        initChildFront();

        // child view
        // -
        UIUtil.enumerateChild(rootLayout, (childView, index) -> initChildView(childView));

        // Runs after the walk because it picks the timeline from the control or content layout,
        // and both must already be bound.
        initChildBack();
    }

    /**
     * Saves the project once without a cover and without touching the modified date, then
     * refreshes the draft notification.
     */
    @Override
    protected void initFinalizeBack() {
        super.initFinalizeBack();

        // Save Project
        saveProject(false, false);
        refreshDraftNotification();

        // cover update
        if (mPlayLayout.getRenderingLayout() != null && mPlayLayout.getRenderingLayout().getLayoutParams() != null) {
            mCoverImageLayout.setImageViewLayoutParams(mPlayLayout.getRenderingLayout().getLayoutParams());
        }
    }

    /**
     * Hook that runs before any child is bound; it does nothing here.
     */
    public void initChildFront() {}

    /**
     * Each branch binds a field on the first view of the matching type. The menu scroll view and
     * the guidelines must also match their ids.
     */
    public void initChildView(View view) {
        if (mRootLayout == null && view instanceof RootLayout) {
            mRootLayout = (RootLayout)view;
        }

        // title layout
        // -
        if (mTitleLayout == null && view instanceof TitleLayout) {
            mTitleLayout = (TitleLayout)view;
            mTitleLayout.setOnEventListener(this);
        }

        // player layout
        // -
        if (mPlayLayout == null && view instanceof PlayLayout) {
            mPlayLayout = (PlayLayout)view;
            mPlayLayout.setOnWatermarkListener(this);
            mPlayLayout.setIsEditor(true);
            // The player's rendering layout is attached as soon as the play layout is found, using
            // the track and ratio that are current then.
            refreshPlayLayout();
        }

        // menu scroll view
        // -
        if (mMenuScrollView == null && view instanceof HorizontalScrollView && view.getId() == R.id.av_menu_scroll_view) {
            mMenuScrollView = (HorizontalScrollView)view;
            // With child clipping off, the menu items can draw outside the scroll view's bounds.
            mMenuScrollView.setClipChildren(false);
        }

        // control layout
        // -
        if (mControlLayout == null && view instanceof ControlLayout) {
            mControlLayout = (ControlLayout)view;
            mControlLayout.setOnEventListener(this);
        }

        // content layout
        // -
        if (mContentLayout == null && view instanceof ContentLayout) {
            mContentLayout = (ContentLayout)view;

            // The menu layout sits inside the content layout, so it is taken from there rather
            // than waited for in the walk. Its inner scroll layout is looked up by id.
            if (mMenuLayout == null && mContentLayout.getMenuLayout() != null) {
                mMenuLayout = mContentLayout.getMenuLayout();
                mMenuLayout.setOnEventListener(this);

                mMenuScrollLayout = mMenuLayout.findViewById(R.id.av_menu_scroll_layout);
            }
        }

        // guideline
        // -
        if (view instanceof Guideline) {
            if (mControlGuideline == null && view.getId() == R.id.av_control_guideline) {
                mControlGuideline = (Guideline)view;
            }
            if (mContentGuideline == null && view.getId() == R.id.av_content_guideline) {
                mContentGuideline = (Guideline)view;
            }
        }

        // Touches on the full-screen layout go to mWatermarkTouchListener, which hands them to the
        // play layout.
        if (mFullScreenLayout == null && view instanceof FullScreenLayout) {
            mFullScreenLayout = (FullScreenLayout)view;
            mFullScreenLayout.setOnEventListener(this);
            mFullScreenLayout.setOnTouchListener(mWatermarkTouchListener);
        }

        // This branch has no null check, so if several CoverImageLayouts are found, the last one
        // is kept. Each one is given the editor background and hidden.
        if (view instanceof CoverImageLayout) {
            mCoverImageLayout = (CoverImageLayout)view;
            mCoverImageLayout.setBackgroundResource(R.color.av_editor_background);
            mCoverImageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The control layout's timeline takes precedence when both wrappers enable a timeline. If
     * neither does, mTimelineLayout stays null and only refreshUndoRedo runs.
     */
    public void initChildBack() {

        if (mTimelineLayout == null) {
            if (Objects.nonNull(mControlLayout) && mControlLayout.isTimelineWrapLayoutEnabled()) {
                mTimelineLayout = mControlLayout.getTimelineLayout();
            } else if (Objects.nonNull(mContentLayout) && mContentLayout.isTimelineWrapLayoutEnabled()) {
                mTimelineLayout = mContentLayout.getTimelineLayout();
            }
        }

        if (mTimelineLayout != null) {
            // Loading Event
            mTimelineLayout.getTimelineMainLayout().setOnChangeTrackEventListener(new ThumbnailLoader.OnChangeTrackEventListener() {
                @Override
                public void onLoaded(int count, int index) {
                    if (mInitialOption != null && mInitialOption.loadCallback != null) {
                        mInitialOption.loadCallback.onLoadProgress((index + 1.0f) / count);
                        if (index == count - 1) {
                            mTimelineLayout.getTimelineMainLayout().setOnChangeTrackEventListener(null);
                        }
                    }
                }
            });

            // change track
            // -
            if (mEditingTrack != null) {
                // Posted, so the track change runs from the view's message queue after the current
                // pass rather than during initialisation.
                mTimelineLayout.post(() -> mTimelineLayout.changeTrack(mEditingTrack));
            }

            mTimelineLayout.setOnEventListener(this);
            mTimelineLayout.setOnTimelineEventListener(this);
        }

        // Enables the undo and redo buttons from mTask; this needs mTitleLayout to be bound by
        // now.
        refreshUndoRedo();
    }

    /**
     * Opens a commander for a menu item of type CLASS_NAME; other item types do nothing. Work
     * starts only when the player returns the cached source bitmap. The callback detaches the
     * timeline, builds the commander's options, creates the commander by reflection, prepares the
     * bitmaps for the cross transition, adds the commander over the root layout, and then runs
     * completion.
     */
    public void createCommander(MenuItem menuItem, MultiTrack totalTrack, MultiTrack editorTrack,
                                int applyIndex, OptionMap additionalOption,
                                Runnable completion) {

        if (menuItem.getType() == MenuItem.Type.CLASS_NAME) {

            // A crop commander gets a transition image built from the clip itself rather than from
            // the rendered frame.
            boolean isCropCommander = menuItem.getTagName().equalsIgnoreCase("crop");

            mPlayerService.commandGetCacheSourceBitmap((sourceBitmap) -> {
                Commander commander = null;

                // The main timeline's listener is removed so its events stop reaching the editor
                // while the commander is open. onCommandPerform hands the timeline and the
                // listener back.
                mEditingTimelineLayout = mTimelineLayout;
                mEditingTimelineEventListener = mTimelineLayout.getOnEventListener();
                mTimelineLayout.setOnEventListener(null);

                CommanderBase.InitialOption initialOption = new CommanderBase.InitialOption();
                // track and editingTrack are the same object: the clone that performCommander
                // passed in.
                initialOption.track = editorTrack;
                initialOption.editingTrack = editorTrack;
                initialOption.editingMode = menuItem.getCommandMode();
                initialOption.totalTrack = totalTrack;
                initialOption.index = applyIndex;
                initialOption.bitmap = sourceBitmap;
                initialOption.additionalOption = additionalOption;
                initialOption.timelineLayout = mTimelineLayout;

                try {
                    // The commander class needs a declared no-argument constructor. Reflection
                    // failures are only printed.
                    Class<Commander> commanderClass = (Class<Commander>) menuItem.getCommanderClass();
                    commander = commanderClass.getDeclaredConstructor().newInstance();
                    commander.registerOption(initialOption);

                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

                mEditingCommander = commander;
                mEditingCommander.setOnCommandListener(this);

                Bitmap anchorBitmap = FragmentService.service().getFragmentBitmap();

                Bitmap containerBitmap = null;
                // For a crop, the image is the clip's resized original, cropped with its leading
                // rect from natural size to display size, and then given the clip's transform.
                if (isCropCommander && editorTrack != null) {
                    Clip editingClip = editorTrack.getClip(applyIndex);

                    containerBitmap = AVUtil.getOriginalResizedBitmap(editingClip);
                    containerBitmap = AVUtil.getCropBitmap(containerBitmap,
                            editingClip.getLeadingRect(),
                            editingClip.getNaturalSize(),
                            editingClip.getSize());
                    containerBitmap = AVUtil.getTransformWithImage(containerBitmap, editingClip);
                } else {
                    // Any other commander starts its transition from the frame currently rendered
                    // in the play layout.
                    containerBitmap = mPlayLayout.getRenderingLayout().getTextureBitmap();
                }

                // Reset Timeline Layout
                resetTimelineLayout();

                if (mEditingCommander != null) {
                    EditorCrossTransition transition = new EditorCrossTransition(FragmentService.service().getFragmentLayout(),
                            anchorBitmap,
                            mPlayLayout,
                            containerBitmap,
                            isCropCommander,
                            isCropCommander,
                            null);
                    // The listener locks touch for the length of the transition and keeps the
                    // commander from reacting to scrolls until the transition ends.
                    transition.addListener(mTransitionListener);
                    // The commander is added as a container over mRootLayout, and the transition
                    // is matched through the root layout's default transition name.
                    FragmentService.service().addContainer(mEditingCommander, transition, mRootLayout, RootLayout.defaultTransitionName());
                }

                // performCommander's completion clears the creation guard and ends the scroll
                // ignoring.
                if (completion != null) {
                    completion.run();
                }
            });

        }
    }

    /**
     * Touch is ignored app-wide from the start of the transition until it ends or is cancelled.
     * The timeline fling is stopped first. The commander ignores scrolls from start to end; a
     * cancel does not end that.
     */
    protected Transition.TransitionListener mTransitionListener = new Transition.TransitionListener() {
        @Override
        public void onTransitionStart(Transition transition) {
            AppActivityLayout.beginIgnoringTouch();

            if (mTimelineLayout != null) {
                mTimelineLayout.getScrollView().stopFling();
            }
            if (mEditingCommander != null) {
                mEditingCommander.beginIgnoringScroll();
            }
        }

        @Override
        public void onTransitionEnd(Transition transition) {
            onTransitionFinalize();

            if (mEditingCommander != null) {
                mEditingCommander.endIgnoringScroll();
            }
        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }

        @Override
        public void onTransitionCancel(Transition transition) {
            onTransitionFinalize();
        }

        public void onTransitionFinalize() {
            AppActivityLayout.endIgnoringTouch();
        }
    };

    /**
     * After the base class refreshes the editing track, the play layout and the timeline are
     * rebound to it.
     */
    @Override
    public void refreshEditingTrackPerform(Time time, boolean toFrontClip, Runnable finalize) {

        super.refreshEditingTrackPerform(time, toFrontClip, finalize);

        refreshPlayLayout();
        refreshTimelineLayout();
    }

    /**
     * Takes the rendering layout from the PlayerService singleton. With a track present, it also
     * applies the track's ratio and watermark size, and hides the rendering layout when the track
     * has no clips.
     */
    public void refreshPlayLayout() {
        if (Objects.nonNull(mPlayLayout)) {
            mPlayLayout.setRenderingLayout(PlayerService.service().getRenderingLayout());
            if (Objects.nonNull(mEditingTrack)) {

                mPlayLayout.changeRatio(mEditingTrack.getRatio());
                mPlayLayout.refreshWatermarkSize();

                if (mEditingTrack.getClips().isEmpty()) {
                    mPlayLayout.showHideRenderingLayout(false);
                } else {
                    mPlayLayout.showHideRenderingLayout(true);
                }
            }
        }
    }

    /**
     * Called after every addTrackToTask so the watermark follows the new track state.
     */
    public void refreshPlayLayoutWatermark() {
        if (mPlayLayout == null) {
            return;
        }
        mPlayLayout.refreshWatermark();
        mPlayLayout.refreshWatermarkWrapView();
    }

    /**
     * Rebuilds the timeline from the current mEditingTrack; it does nothing while a commander has
     * the timeline detached.
     */
    public void refreshTimelineLayout() {
        if (Objects.nonNull(mTimelineLayout)) {
            mTimelineLayout.changeTrack(mEditingTrack);
        }
    }

    /**
     * Precondition: mContentLayout and mControlLayout are both bound. Both wrappers cache their
     * timeline before being reset, and onCommandPerform decaches them when the commander closes.
     */
    public void resetTimelineLayout() {
        // content layout cache
        mContentLayout.cacheTimelineLayout();
        mControlLayout.cacheTimelineLayout();

        // content layout reset
        mContentLayout.resetTimelineLayout();
        mControlLayout.resetTimelineLayout();

        // reset timeline layout
        mTimelineLayout = null;
    }

    /**
     * Puts the timeline at the end (ratio 1), shows the paused state on both control bars, and
     * sets the full-screen seek bar to 1.
     */
    public void setFinishPlayer() {
        if (mTimelineLayout != null) {
            mTimelineLayout.changeScrollX(1., false);
        }

        if (mControlLayout != null) {
            mControlLayout.setPlayPause(false);
        }

        if (mFullScreenLayout != null) {
            mFullScreenLayout.setPlayPause(false);
            mFullScreenLayout.refreshTimeText();
            mFullScreenLayout.setPlaySeekBarValue(1);
        }
    }

    public void stopPlayer() {
        stopPlayer(null);
    }

    /**
     * Does nothing unless the player is playing. In that case finalize is never run, so callers
     * that need a continuation check stateIsPlaying first, as saveVideo does.
     */
    public void stopPlayer(Runnable finalize) {
        if (!mPlayerService.stateIsPlaying()) {
            return;
        }

        mPlayerService.commandPause(finalize);
        mControlLayout.setPlayPause(false);
    }

    /**
     * Compares the raw time value with the raw total duration; any time at or past the end counts.
     */
    protected boolean isOnPlayerEndTime() {
        return PlayerService.service().getTimeValue() >= PlayerService.service().getTotalDurationValue();
    }

    /**
     * Seeks to zero with confirmation; finalize runs when the seek completes.
     */
    protected void performPlayerSeekToStart(Runnable finalize) {
        mPlayerService.commandSeekConfirm(Time.zero(), finalize);
    }

    //=================================================================================================
    //
    //  Full Screen
    //
    //=================================================================================================

    public void presentFullScreen() {
        if (mPlayLayout.isFullScreen()) {
            return;
        }

        stopPlayer();
        mControlLayout.setPlayPause(false);

        mPlayLayout.presentFullScreen(() -> mFullScreenLayout.presentFullScreen(mPlayLayout, mPlayLayout.isFullScreenRotated()));

        // refresh tooltip
        refreshMainTimelineTutorial();
    }

    /**
     * Playback is stopped before the play layout leaves full screen. The tutorial comes back if
     * the track has clips.
     */
    public void dismissFullScreen() {
        stopPlayer();
        mPlayLayout.dismissFullScreen(false);
        if (mFullScreenLayout != null) {
            mFullScreenLayout.dismissFullScreen();
        }

        // refresh tooltip
        refreshMainTimelineTutorial();
    }

    @Override
    public boolean dispatchBackPressed() {
        // The Shop's paywall (over full screen too) is closed first, as its back button closes it,
        // then full screen. An open commander then gets back; if it does not handle it,
        // the command is backed out. Either way the event is consumed.
        if (mSubscriptionLayout != null) {
            onBackButtonClicked();
            return true;
        }

        if (mPlayLayout != null && mPlayLayout.isFullScreen()) {
            dismissFullScreen();
            return true;
        }

        if (mSavePopupLayout != null) {
            mSavePopupLayout.onSavePopUpButtonCanceled();
            return true;
        }

        // Back during the export cancels it, as the progress's cancel does.
        if (mSaveProgressLayout != null) {
            onCancelProgressEvent(mSaveProgressLayout, SaveProgressLayout.Event.CANCEL);
            return true;
        }

        // Back on the save home does what its back button does.
        if (mSaveHomeLayout != null) {
            onMenuEventListener(mSaveHomeLayout, mSaveHomeLayout.getMenuItemLayoutBack());
            return true;
        }

        if (Objects.nonNull(mEditingCommander)) {
            if (!mEditingCommander.dispatchBackPressed()) {
                mEditingCommander.performCommandBack(false, null);
            }
            return true;
        }

        // Nothing the editor handles is open, so false leaves the back press to the caller.
        return false;
    }

    //=================================================================================================
    //
    //  Fragment Life Cycle
    //
    //=================================================================================================

    @Override
    public void onResume() {
        super.onResume();

        if (mEditingCommander != null) {
            mEditingCommander.refreshSubscriptionCountDown();
        }
        if (mPlayerService != null) {
            mPlayerService.commandRefreshFrame();
        }
    }

    /**
     * Stops at the first clip whose stored exception is a FileNotFoundException or an
     * IllegalArgumentException, so at most one dialog is shown. The log records whether any such
     * clip was found; an empty track logs NoMissing.
     */
    public void checkClipStatus(MultiTrack track) {

        boolean isClipNotFound = false;
        for (Clip clip : track.getClips()) {

            Exception exception = clip.getException();
            if (exception != null) {
                if (exception instanceof FileNotFoundException || exception instanceof IllegalArgumentException) {
                    showClipNotFoundDialog();
                    isClipNotFound = true;
                    break;
                }
            }
        }

        notFoundClipLog(isClipNotFound);
    }

    /**
     * A single OK button; the remaining button and callback arguments are null.
     */
    public void showClipNotFoundDialog() {
        GlobalControl.showAdxDialog(getActivity(),
                GlobalResource.getString("missing_clip_title"),
                GlobalResource.getString("missing_clip_message"),
                GlobalResource.getString("ok"),
                null, null, null);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mPlayerService.stateIsPlaying()) {
            mPlayerService.commandPause();
            if (mControlLayout != null) {
                mControlLayout.setPlayPause(false);
            }
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        if (mTimelineLayout != null) {
            mTimelineLayout.destroy();
            mTimelineLayout = null;
        }

        destroyTimelineTutorial();
    }

    @Override
    public void onDestroy() {

        // When removing last clip, delete project.
        // -
        if (mTrack != null && mTrack.getClips().size() == 0) {
            StudioManager.deleteProject(mTrack.getIdentifier());
            StudioManager.deleteProject(mTrack);
        } else {
            // A non-empty project is saved unless the editor was entered from the gallery or
            // loading was cancelled. Neither the cover nor the modified date is touched.
            if (mEnterType != EnterType.GALLERY && !isLoadingCanceled()) {
                saveProject(false, false);
            }
        }
        mProjectId = null;

        super.onDestroy();

        // SubTrackManager is torn down only after the base onDestroy.
        SubTrackManager.destroy();
    }

    //=================================================================================================
    //
    //  Menu
    //
    //=================================================================================================

    public OptionMap getOptionMap(MenuLayout menuLayout, MenuItem menuItem) {
        return OptionMap.getMap("player_option_time", Time.zero());
    }

    /**
     * Null while a commander has the timeline detached.
     */
    public TimelineLayout getTimelineLayout() {
        return mTimelineLayout;
    }

    /**
     * True for ClipCommander and any subclass. performCommander then moves the player to the
     * selected clip before opening the commander.
     */
    public boolean isClipCommander(Class commanderClass) {
        return ClipCommander.class.isAssignableFrom(commanderClass);
    }

    //=================================================================================================
    //
    //  Control Layout
    //
    //=================================================================================================

    @Override
    public void onControlLayout(ControlLayout controlLayout, View view) {
        if (!controlLayout.getPlayEnabled()) {
            return;
        }

        if (view != null) {

            // when play pause button
            // -
            if (view.getTag().equals("play")) {

                // play
                if (!mPlayerService.stateIsPlaying()) {
                    if (mTimelineLayout != null) {
                        // A fling is stopped before playing so the scroll does not move the
                        // player. Scroll and touch stay ignored until the play command completes.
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

                        } else {
                            // Play.
                            // -
                            mPlayerService.commandPlay(mTimelineLayout.getTime(), () -> {
                                AppActivityLayout.endIgnoringTouch();
                                endIgnoringScroll();
                            });
                        }
                    }
                    // pause
                } else {
                    if (mPlayerService != null) {
                        // Touch is locked until the pause completes.
                        AppActivityLayout.beginIgnoringTouch();
                        mPlayerService.commandPause( () -> AppActivityLayout.endIgnoringTouch() );
                    }
                }
            }
            // when full screen button
            // -
            else if (view.getId() == R.id.av_full_screen_button) {
                presentFullScreen();
            }
        }
    }

    @Override
    public void onAddClipButtonClicked(TimelineLayout timelineLayout) {

    }

    //=================================================================================================
    //
    //  Timeline Layout
    //
    //=================================================================================================

    @Override
    public void onTimelineClipLayoutSelected(TimelineLayout timelineLayout, ClipLayout clipLayout, Clip clip) {
        if (mTimelineLayout != null) {
            mTimelineLayout.performSelectClipLayout(clipLayout);
        }
    }

    @Override
    public void onTimelineClipLayoutUnselected(TimelineLayout timelineLayout, ClipLayout clipLayout, Clip clip) {
        if (mTimelineLayout != null) {
            mTimelineLayout.performSelectClipLayout(null);
        }
    }

    @Override
    public void onTimelineScrollEvent(TimelineLayout timelineLayout, int l, int t, int oldl, int oldt,
                                      RelayHorizontalScrollView.EventState eventState) {

        // A service that exists but has no player yet gets no seeks.
        if (mPlayerService != null && !mPlayerService.statePlayerIsNotNull()) {
            return;
        }

        // An open commander drives its own timeline, so scroll events here are skipped.
        if (mEditingCommander != null) {
            return;
        }

        if (isIgnoringScroll() || timelineLayout.getTouchDirection().isScale()) {
            return;
        }

        if (!timelineLayout.getTouchState().isConfirmed() && !timelineLayout.getTouchState().isFinalized()) {
            return;
        }

        TimelineScrollView timelineScrollView = timelineLayout.getScrollView();
        if (mPlayerService == null || timelineScrollView == null) {
            return;
        }

        // Example: scrollX 300 on a content width of 1200 gives a ratio of 0.25. If the player is
        // at 0.2, the difference of 0.05 is above LIMIT_SEEK_TIME_RATIO and it seeks. If the
        // player is at 0.248, the difference of 0.002 does not trigger a seek.
        double scrollX = timelineScrollView.getScrollX();
        double scrollXTimeRatio = scrollX / timelineLayout.getContentWidth();
        double playerTimeRatio = mPlayerService.getTimeRatio();

        boolean isFullScreenProgress = false;

        if (eventState.isEnded()) {
            Time time = timelineLayout.getTime();
            if (mPlayerService != null && !mPlayerService.stateIsPlaying()) {
                // The final seek happens only while paused; during playback the player keeps its
                // own time.
                mPlayerService.commandSeekEnd(time);
            }
            isFullScreenProgress = true;
        } else {
            // Skip negative scroll positions and small ratio changes.
            // -
            if (scrollX >= 0 && Math.abs(scrollXTimeRatio - playerTimeRatio) > LIMIT_SEEK_TIME_RATIO) {
                if (mPlayerService != null) {
                    if (mPlayerService.stateIsPlaying()) {

                        // call after pause
                        // -
                        mPlayerService.commandPause(() -> mPlayerService.commandSeekTo(scrollXTimeRatio));

                    } else {
                        mPlayerService.commandSeekTo(scrollXTimeRatio);
                    }
                }
                isFullScreenProgress = true;
            }
        }

        // full screen layout
        // -
        if (isFullScreenProgress) {
            // The full-screen time text and seek bar follow the player ratio whenever a seek was
            // issued.
            if (mFullScreenLayout != null) {
                mFullScreenLayout.refreshTimeText();
                mFullScreenLayout.setPlaySeekBarValue((float)PlayerService.service().getTimeRatio());
            }
        }
    }

    //=================================================================================================
    //
    //  Player Service
    //
    //=================================================================================================

    @Override
    public void onPlayerServiceEvent(AVPlayer player, AVPlayerState.Event event, OptionMap option) {
        if (mEditingCommander != null) {
            return;
        }

        if (event == AVPlayerState.Event.PLAY) {
            mControlLayout.setPlayPause(true);

        } else if (event == AVPlayerState.Event.PAUSE) {
            mControlLayout.setPlayPause(false);

        } else if (event.isProgressing()) {
            double seekRatio = PlayerService.service().getTimeRatio();

            if (mTimelineLayout != null && !mTimelineLayout.getType().isTrimCut()) {

                // changeScrollX takes a ratio of the content, the same value the player reports.
                mTimelineLayout.changeScrollX(seekRatio, false);
                mTimelineLayout.refreshScroll();

                // full screen layout
                // -
                if (mFullScreenLayout != null) {
                    mFullScreenLayout.refreshTimeText();
                    mFullScreenLayout.setPlaySeekBarValue((float) seekRatio);
                }
            }
        } else if (event == AVPlayerState.Event.END) {
            mFullScreenLayout.showHideControlLayout(true,true, false);
            if (PlayerService.service().getTimeRatio() >= 1.0) {
                setFinishPlayer();
            }
        }
    }

    //=================================================================================================
    //
    //  Render Callback
    //
    //=================================================================================================

    @Override
    public void onRenderSurfaceUpdated(GLContext glContext, EGLSurfaceWindow eglSurfaceWindow,
                                       Surface surface, boolean applySurface) {
        super.onRenderSurfaceUpdated(glContext, eglSurfaceWindow, surface, applySurface);

        if (mUpdateCover) {
            if (mSurfaceUpdateCount > 0) {
                mUpdateCover = false;

                // Saving cover.
                // -
                // cache
                boolean isFirstEnter = mFirstEnter;
                mBaseLayout.postDelayed(() -> {
                    saveProjectCoverImage(isFirstEnter);
                }, 500);
                if ( mFirstEnter ) {
                    mFirstEnter = false;
                }
            }

            mSurfaceUpdateCount++;
        }
    }

    //=================================================================================================
    //
    //  Full Screen Event
    //
    //=================================================================================================

    @Override
    public void onFullScreenStartTracking(SeekBar seekBar) {
        if (PlayerService.service().stateIsPlaying()) {
            PlayerService.service().commandPause();
        }

        if (mFullScreenLayout != null) {
            mFullScreenLayout.showHideControlLayout(true, true, false);
        }
    }

    @Override
    public void onFullScreenStopTracking(SeekBar seekBar) {

        if (mTimelineLayout != null) {
            mTimelineLayout.changeScrollX(seekBar.getValue(), false);
            mTimelineLayout.refreshScroll();
        }

        // seek
        mPlayerService.commandSeekEnd(seekBar.getValue());

        if (mFullScreenLayout != null) {
            mFullScreenLayout.refreshTimeText((mEditingTrack.getTrackEndTimePassRanged().getSeconds() * seekBar.getValue()), mEditingTrack.getTrackEndTimePassRanged().getSeconds());
        }
    }

    @Override
    public void onFullScreenMoveTracking(SeekBar seekBar, float ratio, int value, boolean confirm) {

        mPlayerService.commandSeekTo(ratio);

        if (mFullScreenLayout != null) {
            mFullScreenLayout.refreshTimeText((mEditingTrack.getTrackEndTimePassRanged().getSeconds() * seekBar.getValue()), mEditingTrack.getTrackEndTimePassRanged().getSeconds());
        }
    }

    @Override
    public void onFullScreenControlButtonClicked(FullScreenLayout fullScreenLayout, View buttonView) {
        String tag = (String)buttonView.getTag();

        if (tag.contains("Play")) {
            if (mFullScreenLayout.isPlaying()) {
                mFullScreenLayout.setPlayPause(false);
                fullScreenLayout.showHideControlLayout(true, true, false);
            } else {
                if ( isOnPlayerEndTime() ) {
                    mPlayerService.commandSeekEnd(Time.zero());
                }

                mFullScreenLayout.setPlayPause(true);
                fullScreenLayout.showHideControlLayout(true, true, true);

            }
            mPlayerService.commandPlayPause();
        } else if (tag.contains("Full")) {

            if (mPlayLayout != null) {
                if (mPlayLayout.isFullScreen()) {
                    dismissFullScreen();
                }
            }
        }
    }

    @Override
    public void onFullScreenLayoutClicked(FullScreenLayout fullScreenLayout, MotionEvent event) {
        Point offset = new Point();
        fullScreenLayout.getGlobalVisibleRect(new Rect(), offset);
        int x = (int)event.getX() + offset.x;
        int y = (int)event.getY() + offset.y;

        boolean clickedWatermark = false;
        if (mPlayLayout.getWatermarkLayout() != null) {
            clickedWatermark = fullScreenLayout.containView(mPlayLayout.getWatermarkLayout(), x, y);
        }
        if (clickedWatermark && !GlobalPayment.ownedPremium()) {

            // pause
            if (mPlayerService.stateIsPlaying()) {
                fullScreenLayout.showHideControlLayout(true, true, false);
                mFullScreenLayout.setPlayPause(false);
                mPlayerService.commandPlayPause();
            }
            onWatermarkClicked(true);

        } else {
            if (mPlayerService.stateIsPlaying()) {
                if (!mFullScreenLayout.isShown()) {
                    fullScreenLayout.showHideControlLayout(true, true, true);
                    return;
                }
                else {
                    fullScreenLayout.showHideControlLayout(true, true, false);
                    mFullScreenLayout.setPlayPause(false);
                }

            } else {
                // At the end of the track (ratio 1 or more), playback restarts from zero.
                if ( mPlayerService.getTimeRatio() >= 1. ) {
                    mPlayerService.commandSeekEnd(Time.zero());
                }

                mFullScreenLayout.setPlayPause(true);
                fullScreenLayout.showHideControlLayout(true, true, true);
            }
            mPlayerService.commandPlayPause();
        }
    }

    //=================================================================================================
    //
    //  Menu Layout
    //
    //=================================================================================================

    @Override
    public void onMenuLayoutCommandClassItemClicked(MenuLayout menuLayout, MenuItem menuItem) {
        performCommander(menuLayout, menuItem, null);
    }

    @Override
    public void onMenuLayoutCommandItemClicked(MenuLayout menuLayout, MenuItem menuItem) {
        // The Shop item opens the subscription paywall, as a commander's subscription banner does.
        if ("Shop".equalsIgnoreCase(menuItem.getTagName())) {
            presentSubscriptionLayout();
        }
    }

    /**
     * The Shop's paywall over the editor: from the menu's Shop, the watermark and an unpaid HD save.
     */
    public void presentSubscriptionLayout() {
        if (mSubscriptionLayout == null) {
            if (mPlayerService.stateIsPlaying()) {
                stopPlayer();
            }
            GlobalControl.setCurrentActivity(getActivity());

            mSubscriptionLayout = (SubscriptionLayout) LayoutInflater.from(getContext()).inflate(R.layout.subscription_layout, mBaseLayout, false);
            mSubscriptionLayout.eventListener = this;
            mBaseLayout.addView(mSubscriptionLayout);
            mSubscriptionLayout.presentWithOption(null, null);
        }
    }

    @Override
    public void onBackButtonClicked() {
        GlobalControl.resetCurrentActivity(getActivity());

        // Let go at once: a second back during the dismiss goes on to the editor.
        SubscriptionLayout subscriptionLayout = mSubscriptionLayout;
        mSubscriptionLayout = null;
        subscriptionLayout.dismiss(() -> {
            subscriptionLayout.destroy();
            mBaseLayout.removeView(subscriptionLayout);
        });
    }

    @Override
    public void onPurchaseSuccess() {
        mMenuLayout.refreshShopButton();
    }

    public void onMenuLayoutCancelClick(MenuLayout menuLayout) {

    }

    //=================================================================================================
    //
    //  Performer
    //
    //=================================================================================================

    private boolean mCreatingCommand = false;
    private void setCreatingCommand(boolean value) {
        mCreatingCommand = value;
    }
    private boolean isCreatingCommand() {
        return mCreatingCommand;
    }

    /**
     * Opens the commander for a menu item. It stops playback and any fling, ignores scrolls,
     * clones the editing track so the commander edits a copy, and notes the selected clip index.
     * For clip commanders, the player is first moved to the clip start and the commander opens
     * when that seek completes; other commanders open at once.
     */
    public void performCommander(MenuLayout menuLayout, MenuItem menuItem, OptionMap additionalOption) {

        if (mPlayerService.stateIsPlaying()) {
            stopPlayer();
        }

        if (mTimelineLayout != null) {
            mTimelineLayout.getScrollView().stopFling();
        }

        beginIgnoringScroll();

        // totalTrack and editingTrack refer to the same clone.
        MultiTrack totalTrack = mEditingTrack.clone();
        MultiTrack editingTrack = totalTrack;

        TimelineLayout timelineLayout = mTimelineLayout;

        OptionMap option = getOptionMap(menuLayout, menuItem);
        if ( additionalOption != null ) {
            option.putAll(additionalOption);
        }

        // Needs mTimelineLayout here, so this path runs only while no commander has it detached.
        int applyIndex = mTimelineLayout.getTimelineMainLayout().getSelectedClipIndex();

        Runnable task = () -> {
            // Guard against a second tap while a commander is being created; createCommander's
            // completion clears it.
            if (isCreatingCommand()) {
                return;
            }

            setCreatingCommand(true);
            createCommander(menuItem, totalTrack, editingTrack, applyIndex,
                    option,  () -> {
                timelineLayout.showHideAddClipView(false);

                endIgnoringScroll();
                setCreatingCommand(false);
            });
        };

        // Use clip commander and menu item seek time.
        // -
        if (isClipCommander(menuItem.getCommanderClass()) && Objects.nonNull(mTimelineLayout)) {
            // Example: a clip leading at 2.0 s gives a start of 2.001 s; a clip at zero stays at
            // zero.
            Time leadingStart = editingTrack.getClip(applyIndex).getLeadingStart();
            Time startTime = leadingStart.isZero() ? leadingStart : leadingStart.add(new Time(0.001));

            // When needToSmoothScroll returns false, the timeline move waits 40 ms; otherwise it
            // runs at once. The same flag goes to setTimeCeil.
            boolean isSameTime = mTimelineLayout.needToSmoothScroll(startTime);

            Runnable runnable = () -> timelineLayout.setTimeCeil(startTime, isSameTime);
            if (timelineLayout != null && !isSameTime) {
                mTimelineLayout.postDelayed(() -> runnable.run(), 40);
            } else {
                runnable.run();
            }

            // The task is passed as the seek's completion, so the commander opens only once the
            // player has reached the clip start.
            mPlayerService.commandSeekEnd(startTime, task);

        } else {
            task.run();
        }
    }

    /**
     * Every commander result first stops playback and shows the paused button.
     */
    public void onCommandBegin() {
        if (mPlayerService.stateIsPlaying()) {
            mPlayerService.commandPause();
        }
        mControlLayout.setPlayPause(false);
    }

    @Override
    public void onCommandApply(CommanderBase commanderBase, CommanderBase.ApplyResult result) {

        // The menu scroll position is kept across the apply, unless the result asks for a reset,
        // which puts it at 0.
        int horizontalScrollViewPosition = result.reset ? 0 : mMenuScrollView.getScrollX();
        Commander commander = (Commander) commanderBase;

        onCommandBegin();

        mCommandEventCount++;
        // Rearms the cover capture so the next surface update saves a cover for the changed
        // project.
        mUpdateCover = true;

        // command apply
        // -
        if (Objects.nonNull(result.command)) {

            // A command is applied to the result clip when there is one, otherwise to the whole
            // result track.
            if (result.clip != null) {
                result.command.commandTo(result.clip);
            } else {
                result.command.commandTo(result.track);
            }
        }

        // The result track becomes the project track and is refreshed before its time ranges are
        // logged.
        mTrack = result.track;
        mTrack.refresh();

        mTrack.logTimeRanges();

        // Ignoring
        // -
        beginIgnoringScroll();

        AGRect rect = null;
        Bitmap containerBitmap = null;

        // get crop bitmap
        // -
        if (result.crop) {
            // A crop passes the rect stored under "sub_values", when present, to the transition.
            OptionMap option = result.command.getOption();
            if (option.get("sub_values") != null) {
                rect = (AGRect) option.get("sub_values");
            }

            containerBitmap = AVUtil.getOriginalResizedBitmap(result.clip);
            containerBitmap = AVUtil.getCropBitmap(containerBitmap,
                    result.clip.getLeadingRect(),
                    result.clip.getNaturalSize(),
                    result.clip.getSize());
            containerBitmap = AVUtil.getTransformWithImage(containerBitmap, result.clip);

        } else {
            containerBitmap = commander.getPlayLayout().getRenderingLayout().getTextureBitmap();
        }

        EditorCrossTransition transition = new EditorCrossTransition(FragmentService.service().getFragmentLayout(),
                commander.getPlayLayout(),
                containerBitmap,
                result.crop,
                false,
                rect);
        // popBackStack returns the removed fragment. onCommandPerform tears down only if that
        // fragment is the editing commander.
        Fragment removeFragment = FragmentService.service().popBackStack(transition);

        onCommandPerform(removeFragment);

        // A target time is applied to the timeline from a post, after the pop has run.
        if (result.targetTime != null && mTimelineLayout != null) {
            mTimelineLayout.post(() -> {
                mTimelineLayout.setTimeCeil(result.targetTime, false);
                mTimelineLayout.changeTrack(mEditingTrack, result.targetTime);
            });
        }

        // Change Edit Track.
        // perform commandTo.
        // - listener: changeEditingTrackFromEvent
        // -
        changeEditingTrack(mTrack, result.targetTime, true,
                result.reset,
                () -> {

                // event listener call
                // -
                changeEditingTrackFromEvent("command-apply");

                if (mBaseLayout != null) {
                    mBaseLayout.post(() -> {
                        mMenuScrollView.setScrollX(horizontalScrollViewPosition);
                    });
                }

                // refresh thumbnail.
                // -
                if (mPlayLayout != null) {
                    mPlayLayout.post(() -> {
                        if (mPlayerService != null) {
                            mPlayerService.commandRefreshFrame();
                        }
                    });
                }

                refreshPlayLayout();

                // Add Tasks
                // -
                addTrackToTask(mEditingTrack);

                if (Objects.nonNull(result.completion)) {
                    result.completion.run();
                }

                // finalize
                // -
                onCommandFinalize();

                // Saving project.
                // -
                saveProject(false);
                refreshDraftNotification();

                if (mBaseLayout != null) {
                    mBaseLayout.postDelayed(() -> endIgnoringScroll(), 180);
                } else {
                    endIgnoringScroll();
                }

            });
    }

    @Override
    public void onCommandBack(CommanderBase commanderBase, CommanderBase.BackResult result) {
        int horizontalScrollViewPosition = result.reset ? 0 : mMenuScrollView.getScrollX();
        Commander commander = (Commander) commanderBase;

        onCommandBegin();

        Bitmap containerBitmap = null;
        mCommandEventCount++;

        // A crop transition image is built only when the result has a clip.
        if (result.crop && result.clip != null) {
            containerBitmap = AVUtil.getOriginalResizedBitmap(result.clip);
            containerBitmap = AVUtil.getCropBitmap(containerBitmap,
                    result.clip.getLeadingRect(),
                    result.clip.getNaturalSize(),
                    result.clip.getSize());
            containerBitmap = AVUtil.getTransformWithImage(containerBitmap, result.clip);

        } else {
            containerBitmap = commander.getPlayLayout().getRenderingLayout().getTextureBitmap();
        }

        EditorCrossTransition transition = new EditorCrossTransition(FragmentService.service().getFragmentLayout(),
                commander.getPlayLayout(),
                containerBitmap,
                result.crop,
                false,
                null);

        Fragment removeFragment = FragmentService.service().popBackStack(transition);

        onCommandPerform(removeFragment);

        // Disable event.
        // -
        beginIgnoringScroll();

        mTimelineLayout.changeTrack(mEditingTrack);

        Time time = result.targetTime == null ? mTimelineLayout.getTime(): result.targetTime;

        // Change Edit Track.
        // perform commandTo.
        // - listener: changeEditingTrackFromEvent
        // -
        changeEditingTrack(mEditingTrack, time, true, result.reset, () -> {

            // SeekTo
            // -
            if (time != null && !result.reset) {
                mPlayerService.commandSeekConfirm(time);
            }

            // Reports the same event name as an apply.
            changeEditingTrackFromEvent("command-apply");

            if (mBaseLayout != null) {
                mBaseLayout.post(() -> {
                    mMenuScrollView.setScrollX(horizontalScrollViewPosition);
                });
            }

            if (mPlayLayout != null) {
                mPlayLayout.post(() -> {
                    if (mPlayerService != null) {
                        mPlayerService.commandRefreshFrame();
                    }
                });
            }

            refreshPlayLayout();

            if (Objects.nonNull(result.completion)) {
                result.completion.run();
            }

            // finalize
            // -
            onCommandFinalize();

            if (mBaseLayout != null) {
                mBaseLayout.postDelayed(() -> endIgnoringScroll(), 180);
            } else {
                endIgnoringScroll();
            }

        });
    }

    /**
     * Runs only when the popped fragment is the current commander. It destroys the commander,
     * decaches both wrappers, puts the saved timeline back into the wrapper that enables it
     * (control first, as in initChildBack), resets its type and selection, restores its listener
     * and shows the add-clip view.
     */
    public void onCommandPerform(Fragment removeFragment) {

        if (mEditingCommander != removeFragment) {
            return;
        }

        mEditingCommander.destroy();
        mEditingCommander = null;

        if (mEditingTimelineLayout != null) {
            // content layout decache
            mContentLayout.decacheTimelineLayout();
            mControlLayout.decacheTimelineLayout();

            if (Objects.nonNull(mControlLayout) && mControlLayout.isTimelineWrapLayoutEnabled()) {
                mControlLayout.setTimelineLayout(mEditingTimelineLayout);
            } else if (Objects.nonNull(mContentLayout) && mContentLayout.isTimelineWrapLayoutEnabled()) {
                mContentLayout.setTimelineLayout(mEditingTimelineLayout);
            }

            mTimelineLayout = mEditingTimelineLayout;

            mTimelineLayout.changeType(TimelineLayout.Type.MAIN_RULER);

            mTimelineLayout.getTimelineContent().getMainLayout().setSelectedType(MainLayout.SelectedType.DEFAULT);
            mTimelineLayout.setOnEventListener(mEditingTimelineEventListener);
            mTimelineLayout.showHideAddClipView(true);

            mEditingTimelineLayout = null;
            mEditingTimelineEventListener = null;
        }

        // refresh update.
        refreshPlayLayout();
    }

    /**
     * Hook after a commander's result is handled; here it only logs.
     */
    public void onCommandFinalize() {
        Log.logInfo("ON COMMAND FINALIZE REFRESH FRAME");
    }

    /**
     * Records an undo step. The project is saved, with a cover, only while the track still has
     * clips.
     */
    public void onQuickCommandFinalize() {
        addTrackToTask(mEditingTrack);

        if (mEditingTrack.getClips().size() > 0) {
            saveProject();
            refreshDraftNotification();
        }
    }

    //=================================================================================================
    //
    //  Additional Functions
    //
    //=================================================================================================

    @Override
    public void onTimelineTouchEvent(TimelineLayout timelineLayout,
                                     TimelineLayout.TouchDirection touchDirection,
                                     TimelineLayout.TouchState touchState) {
    }

    // The dragged clip's duration when its edge was taken.
    protected long mEdgeBeginDuration;

    @Override
    public void onTimelineEdgeBegin(TimelineLayout timelineLayout, ClipLayout clipLayout, TrimmerEdgeView.Position position) {
        if (mPlayerService.stateIsPlaying()) {
            stopPlayer();
        }
        mEdgeBeginDuration = clipLayout.getClip().getDurationPassRanged().getValue();
    }

    @Override
    public void onTimelineEdgeMoved(TimelineLayout timelineLayout, ClipLayout clipLayout, TrimmerEdgeView.Position position, Time time) {

    }

    @Override
    public void onTimelineEdgeEnded(TimelineLayout timelineLayout, ClipLayout clipLayout, TrimmerEdgeView.Position position) {
        // The trimmed clip has its new duration: the track's times are refreshed so the clips
        // after it follow, as a command's apply does; a drag that changed the clip's time is one
        // undo step, and the project is saved.
        mTrack.refresh();
        // Raw values that are equal mean the drag left the duration unchanged. Then no undo step
        // is recorded, but the project is still saved.
        boolean trimmed = clipLayout.getClip().getDurationPassRanged().getValue() != mEdgeBeginDuration;

        changeEditingTrack(mTrack, timelineLayout.getTime(), true, false, () -> {
            if (trimmed) {
                addTrackToTask(mEditingTrack);
            }

            saveProject(false);
            refreshDraftNotification();
        });
    }

    @Override
    public void onTransitionButtonClicked(TimelineLayout timelineLayout, Clip clip, int index, SelectedImageView transitionButton) {

    }

    //=================================================================================================
    //
    //  Title Layout
    //
    //=================================================================================================

    @Override
    public void onTitleLayout(TitleLayout titleLayout, View view) {
        if (view == null) {
            return;
        }

        if (view.getId() == R.id.av_back_button) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else if (view.getId() == R.id.av_save_button) {
            saveVideo();
        } else if (view.getId() == R.id.av_undo_button) {
            undo();
        } else if (view.getId() == R.id.av_redo_button) {
            redo();
        }
    }

    //-------------------------------------------------------------------------------------------------
    //
    //  Watermark
    //
    //-------------------------------------------------------------------------------------------------

    protected View.OnTouchListener mWatermarkTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mPlayLayout != null) {
                mPlayLayout.onFullScreenTouch(event);
            }
            return true;
        }
    };

    @Override
    public void onWatermarkClicked(boolean fullScreen) {
        presentSubscriptionLayout();
    }

    //=================================================================================================
    //
    //  Save
    //
    //=================================================================================================

    public void saveProject() {
        saveProject(true);
    }

    public void saveProject(boolean saveCover) {
        saveProject(saveCover, true);
    }

    /**
     * The modified date is updated before the track is written so the stored project carries it.
     * The cover is saved under the id that saveMultiTrack returns. Any exception is printed, not
     * rethrown.
     */
    public void saveProject(boolean saveCover, boolean updateModifiedDate) {

        try {

            // when saving, set 'modify' date as now.
            if (updateModifiedDate) {
                mTrack.refreshModifiedDate();
            }
            String projectId = StudioManager.saveMultiTrack(mTrack);
            if (saveCover) {
                saveProjectCoverImage(projectId);
            }

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    //=================================================================================================
    //
    //  Export
    //
    //=================================================================================================

    protected static final int SAVE_FRAME_RATE = 30;
    /**
     * SAVE_FRAME_RATE sets both the encoder's frame rate and the seek step between exported
     * frames. The audio bit rate is given in bits per second.
     */
    protected static final int SAVE_AUDIO_BIT_RATE = 128000;

    /**
     * Uri of the last completed export; it is reset at every start.
     */
    protected Uri mSavedUri;
    /**
     * The last error from the export or the encoder. It is checked before each frame, so the
     * export stops on the next step.
     */
    protected Exception mSaveException;
    protected boolean mSaveCanceled;

    /**
     * Each layout field is non-null only while that layout is on screen; dispatchBackPressed uses
     * them to route back.
     */
    protected SavePopupLayout mSavePopupLayout;
    protected SaveProgressLayout mSaveProgressLayout;
    protected SaveHomeLayout mSaveHomeLayout;

    /**
     * Asks for the quality first (SavePopupLayout); the chosen one starts the export.
     */
    public void saveVideo() {
        // No popup while an export runs or a popup is open, or when there is no track or the track
        // has no clips.
        if (mEncoder != null || mSavePopupLayout != null || mEditingTrack == null || mEditingTrack.getClips().isEmpty()) {
            return;
        }
        mSavePopupLayout = (SavePopupLayout) LayoutInflater.from(getContext()).inflate(R.layout.ui_save_popup_layout, mBaseLayout, false);
        mSavePopupLayout.setButtonStorage(mEditingTrack.getTrackEndTimePassRanged());
        mSavePopupLayout.setOnEventListener(this);
        mBaseLayout.addView(mSavePopupLayout);
    }

    @Override
    public void onSavePopupEvent(SavePopupLayout layout, SavePopupLayout.Event event, Object quality) {
        // The popup is removed for any event; only SAVE continues.
        mBaseLayout.removeView(layout);
        mSavePopupLayout = null;
        // HD carries the premium badge: without premium it opens the Shop's paywall instead.
        if (event == SavePopupLayout.Event.SAVE && quality == GlobalFeature.Quality.HD && !GlobalPayment.ownedPremium()) {
            presentSubscriptionLayout();
        } else if (event == SavePopupLayout.Event.SAVE) {
            saveVideo((GlobalFeature.Quality) quality);
        }
    }

    /**
     * Renders the track frame by frame into an AVC encoder (AVEncoderSync) through the player, then
     * publishes the mp4. Ends in onSaveCompleted with the Uri, or in onSaveFailed.
     */
    public void saveVideo(GlobalFeature.Quality quality) {
        // An export that is running or already queued is not started twice. The progress layout is
        // shown before encoding begins.
        if (mEncoder != null || mSaveProgressLayout != null) {
            return;
        }
        mSaveProgressLayout = (SaveProgressLayout) LayoutInflater.from(getContext()).inflate(R.layout.ui_save_progress_layout, mBaseLayout, false);
        mSaveProgressLayout.setOnEventListener(this);
        mBaseLayout.addView(mSaveProgressLayout);

        // The pause is asynchronous: a playing frame could otherwise reach the encoder before frame 0.
        if (mPlayerService.stateIsPlaying()) {
            stopPlayer(() -> startSaveVideo(quality));
        } else {
            startSaveVideo(quality);
        }
    }

    private void startSaveVideo(GlobalFeature.Quality quality) {
        // Each saveVideo made while the pause is pending queues a start; only the first one runs.
        if (mEncoder != null) {
            return;
        }
        // Results of any earlier export are cleared before the new one starts.
        mSavedUri = null;
        mSaveException = null;
        mSaveCanceled = false;

        AGSizeF trackSize = mEditingTrack.getSize();
        AGSize size = GlobalFeature.getQualityVideoSize(new AGSize((int) trackSize.width, (int) trackSize.height), quality);
        // Dimensions are rounded down to even numbers; for example, 1081 x 607 becomes 1080 x 606.
        int width = size.width / 2 * 2;
        int height = size.height / 2 * 2;

        MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // COLOR_FormatSurface makes the encoder take frames from an input Surface instead of byte
        // buffers.
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, (int) quality.asVideoBitrate());
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, SAVE_FRAME_RATE);
        // An interval of 1 asks for a key frame every second.
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        // A track with sound (music or a clip with audio) also gets an AAC track of the player's mix.
        MediaFormat audioFormat = mPlayerService.getPlayer().hasAudio() ? MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, GlobalCodec.getAudioSampleRate(), GlobalCodec.getAudioChannelCount()) : null;
        if (audioFormat != null) {
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, SAVE_AUDIO_BIT_RATE);
        }

        Time duration = mEditingTrack.getTrackEndTimePassRanged();
        GLLayout renderingLayout = mPlayerService.getRenderingLayout();

        try {
            // The encoder is built through the rendering layout's GL context. A failure there, or
            // a missing video encoder afterwards, ends in onSaveFailed.
            renderingLayout.getGLContext().runSync(() -> mEncoder = new AVEncoderSync(renderingLayout, duration.getValue(), videoFormat, audioFormat, null));
        } catch (Exception e) {
            onSaveFailed(e);
            return;
        }
        if (mEncoder == null || mEncoder.getVideoEncoder() == null) {
            onSaveFailed(new IllegalStateException("no video encoder"));
            return;
        }
        // Encoder errors are stored rather than thrown; saveVideoFrame stops at the next frame.
        mEncoder.setExceptionListener((type, exception) -> mSaveException = exception);
        mEncoder.setFPS(SAVE_FRAME_RATE);

        // The sound the playback left in the mixer is not the export's.
        mPlayerService.getPlayer().clearAudioBuffers();
        // The encoder is attached to the player so the frames and audio the player produces during
        // the seeks go to it.
        mPlayerService.getPlayer().setEncoder(mEncoder);

        // Example: 10.02 s at 30 fps is 300.6, which rounds up to 301 frames. A zero-length track
        // still gets 1 frame.
        int frameCount = Math.max(1, (int) Math.ceil(duration.getSeconds() * SAVE_FRAME_RATE));
        saveVideoFrame(0, frameCount);
    }

    /**
     * Each call seeks to index / SAVE_FRAME_RATE seconds; for example, index 45 is 1.5 s. When the
     * seek is confirmed, it encodes that time's audio, drains the audio and video encoders,
     * updates the progress, and calls itself for the next index. An error, a cancel or the last
     * index ends the export.
     */
    protected void saveVideoFrame(int index, int frameCount) {
        if (mSaveException != null || mSaveCanceled || index >= frameCount) {
            finishSaveVideo();
            return;
        }

        Time time = new Time((double) index / SAVE_FRAME_RATE);
        mPlayerService.commandSeekConfirm(time, () -> {
            // A frame that comes after the editor is gone does nothing.
            if (mPlayerService == null) {
                return;
            }
            try {
                mPlayerService.getPlayer().processEncoderAudio(time);
                // A zero timeout does not wait, so each loop empties only the output that is
                // already ready.
                while (mEncoder.drainAudioEncoder(0) != AVEncoderSync.DRAIN_STATE_NONE) {
                }
                drainVideoEncoder(0);
            } catch (Exception e) {
                mSaveException = e;
            }
            // The ring shows the rendered share, its text the time still to render.
            mSaveProgressLayout.setProgressingQueue((float) (index + 1) / frameCount,
                    mEditingTrack.getTrackEndTimePassRanged().subtract(time).toTimeString("%d:%02d:%02d", "%01d:%02d"));
            saveVideoFrame(index + 1, frameCount);
        });
    }

    @Override
    public void onCancelProgressEvent(SaveProgressLayout layout, SaveProgressLayout.Event event) {
        // The next frame ends the export and releases the encoder.
        mSaveCanceled = true;
    }

    /**
     * Drains until the encoder reports DRAIN_STATE_NONE; a zero timeout returns as soon as no
     * output is ready.
     */
    protected void drainVideoEncoder(long timeoutUs) {
        while (mEncoder.drainVideoEncoder(timeoutUs) != AVEncoderSync.DRAIN_STATE_NONE) {
        }
    }

    /**
     * Detaches the encoder from the player first so no further frames reach it. On success, it
     * sends end of stream and drains with a 100 ms timeout (100_000 µs). The encoder is released
     * in every outcome, and the result goes to failure, a plain dismiss on cancel, or completion.
     * The player then redraws its frame.
     */
    protected void finishSaveVideo() {
        AVEncoderSync encoder = mEncoder;
        mPlayerService.getPlayer().setEncoder(null);

        if (mSaveException == null && !mSaveCanceled) {
            try {
                encoder.sendVideoEncdoerEOS();
                // Waits for the buffered frames and EOS; returns on EOS or when a dequeue times out.
                drainVideoEncoder(100_000);
            } catch (Exception e) {
                mSaveException = e;
            }
        }
        encoder.release();
        // Clearing mEncoder after release lets saveVideo start another export.
        mEncoder = null;

        if (mSaveException != null) {
            onSaveFailed(mSaveException);
        } else if (mSaveCanceled) {
            GlobalThread.runAsyncOnMain(this::dismissSaveProgress);
        } else {
            // insert, given the app name, returns the Uri that the home layout shows.
            onSaveCompleted(encoder.insert(GlobalFeature.getAppName()));
        }

        mPlayerService.commandRefreshFrame();
    }

    /**
     * Does nothing if the progress layout is already gone.
     */
    protected void dismissSaveProgress() {
        if (mSaveProgressLayout != null) {
            mSaveProgressLayout.releaseProgressingAnimationQueue();
            mBaseLayout.removeView(mSaveProgressLayout);
            mSaveProgressLayout = null;
        }
    }

    /**
     * The progress layout finishes on the main thread. Then the home layout replaces it and gets
     * the Uri and the track size.
     */
    protected void onSaveCompleted(Uri uri) {
        mSavedUri = uri;
        Log.logInfo("SAVE VIDEO COMPLETED " + uri);
        GlobalLog.logEvent("Studio", GlobalLog.getParam("Save", "Completed"));

        GlobalThread.runAsyncOnMain(() -> mSaveProgressLayout.finalizeProgress(0, () -> {
            dismissSaveProgress();

            AGSizeF trackSize = mEditingTrack.getSize();
            SaveHomeLayout saveHomeLayout = (SaveHomeLayout) LayoutInflater.from(getContext()).inflate(R.layout.ui_save_home_layout, mBaseLayout, false);
            saveHomeLayout.setSavedFileOptionMap(OptionMap.getMap("saved_path", uri, "width", (int) trackSize.width, "height", (int) trackSize.height));
            saveHomeLayout.setOnEventListener(this);
            mBaseLayout.addView(saveHomeLayout);
            mSaveHomeLayout = saveHomeLayout;
        }));
    }

    /**
     * Releases the encoder if it is still held, since the creation failures arrive here before
     * finishSaveVideo could. The progress layout is removed and the dialog shown on the main
     * thread.
     */
    protected void onSaveFailed(Exception e) {
        mSaveException = e;
        if (mEncoder != null) {
            mEncoder.release();
            mEncoder = null;
        }
        Log.logInfo("SAVE VIDEO FAILED " + e);
        GlobalLog.logEvent("Studio", GlobalLog.getParam("Save", "Failed"));

        GlobalThread.runAsyncOnMain(() -> {
            dismissSaveProgress();
            GlobalControl.showAdxDialog(getActivity(), null, GlobalResource.getString("save_video_failed"),
                    GlobalResource.getString("ok"), null, null, null);
        });
    }

    @Override
    public void onMenuEventListener(SaveHomeLayout saveHomeLayout, View view) {
        // Share buttons share by themselves; home leaves the editor, back and studio return to it.
        if (view == saveHomeLayout.getMenuItemLayoutHome()) {
            getActivity().finish();
        } else if (view == saveHomeLayout.getMenuItemLayoutBack() || view == saveHomeLayout.getMenuItemLayoutStudio()) {
            mBaseLayout.removeView(saveHomeLayout);
            mSaveHomeLayout = null;
        }
    }

    /**
     * Uses the id built from the track identifier without overwrite, so the cover is saved only
     * while the player is at the start.
     */
    public void saveProjectCoverImage() {
        try {
            String projectId = StudioManager.projectIdString(mTrack.getIdentifier());
            saveProjectCoverImage(projectId);

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Without overwrite, the save happens only at the start of the track.
     */
    public void saveProjectCoverImage(String projectId) {
        saveProjectCoverImage(projectId, false);
    }

    /**
     * The first cover after entry comes through here with overwrite true. Errors from building the
     * id are printed.
     */
    public void saveProjectCoverImage(boolean overwrite) {
        try {
            String projectId = StudioManager.projectIdString(mTrack.getIdentifier());
            saveProjectCoverImage(projectId, overwrite);

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Without overwrite, the cover is saved only while the player is within 0.0002 s of the start;
     * for example, 0.0001 s saves and 1.5 s does not. The bitmap is recycled right after
     * saveBitmap returns.
     */
    public void saveProjectCoverImage(String projectId, boolean overwrite) {
        if (projectId == null) {
            return;
        }
        if (PlayerService.service().getTime().getSeconds() > 0.0002 && !overwrite) {
            return;
        }

        Bitmap cropBitmap = mPlayLayout.getTextureBitmap();

        if ( cropBitmap != null ) {
            StudioManager.saveBitmap(projectId, cropBitmap);
            cropBitmap.recycle();
        }
    }

    //=================================================================================================
    //
    //  Parameters
    //
    //=================================================================================================

    public void setLoadingCanceled(boolean loadingCanceled) {
        mLoadingCanceled = loadingCanceled;
    }
    public boolean isLoadingCanceled() {
        return mLoadingCanceled;
    }

    public boolean isFirstEnter() { return mFirstEnter; }

    //=================================================================================================
    //
    //  Command Task Callback
    //
    //=================================================================================================

    @Override
    public void onChangeTask(CommandTask task, int index, Command command, MultiTrack track, OptionMap userData) {

        mTrack = track;

        mTrack.refresh();
        mTrack.refreshAddonTrackGroup();

        changeEditingTrack(mTrack, true, false);

        // SetTime
        // -
        if (mTimelineLayout != null) {
            mTimelineLayout.post(() -> mTimelineLayout.changeTrack(track));
        }

        // The seek uses the timeline's time from before the posted track change runs.
        mPlayerService.commandSeekConfirm(mTimelineLayout.getTime());

        saveProject(false, false);

        refreshUndoRedo();
    }

    /**
     * Does nothing without a task, with nothing to undo, or while the timeline is zooming.
     * Playback and fling are stopped, and the snapshot overlay hides the swap before mTask.undo
     * runs. This editor is the task's change listener.
     */
    public void undo() {

        if ( mTask == null ) {
            return;
        }

        if ( !mTask.undoAvailable() ) {
            return;
        }

        if ( mTimelineLayout != null && mTimelineLayout.isZooming() ) {
            return;
        }
        if (mPlayerService.stateIsPlaying()) {
            stopPlayer();
        }
        if (mTimelineLayout != null) {
            mTimelineLayout.getScrollView().stopFling();
        }

        undoRedoAnimation();

        mTask.undo();

        // notice
        String noticeMessage = GlobalResource.getString("undo");
        // The notice margin height is minus the pixel value GlobalResource gives for 20.
        int noticeWidth = -GlobalResource.getPxInt(20);
        AGSize noticeMargin = new AGSize(0, noticeWidth);
        OptionMap noticeMap = OptionMap.getMap("margin", noticeMargin, "hide", true, "animated", true);
        Notice.showNotice(getBaseLayout(), mPlayLayout, noticeMessage, noticeMap, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Same guards and steps as undo, with redo availability and mTask.redo.
     */
    public void redo() {

        if ( mTask == null ) {
            return;
        }

        if ( !mTask.redoAvailable() ) {
            return;
        }

        if ( mTimelineLayout != null && mTimelineLayout.isZooming() ) {
            return;
        }
        if (mPlayerService.stateIsPlaying()) {
            stopPlayer();
        }
        if (mTimelineLayout != null) {
            mTimelineLayout.getScrollView().stopFling();
        }

        undoRedoAnimation();

        mTask.redo();

        // notice
        String noticeMessage = GlobalResource.getString("redo");
        int noticeWidth = -GlobalResource.getPxInt(20);
        AGSize noticeMargin = new AGSize(0, noticeWidth);
        OptionMap noticeMap = OptionMap.getMap("margin", noticeMargin, "hide", true, "animated", true);
        Notice.showNotice(getBaseLayout(), mPlayLayout, noticeMessage, noticeMap, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Lays the current frame over the player, then hides it after a 0.3 delay, which covers the
     * frame while the restored track loads. The overlay ends INVISIBLE rather than GONE.
     */
    public void undoRedoAnimation() {
        Bitmap bitmap = mPlayLayout.getRenderingLayout().getTextureBitmap();

        mCoverImageLayout.setImageBitmap(bitmap);
        mCoverImageLayout.setVisibility(View.VISIBLE);

        GlobalThread.runAsync(() -> {
            mCoverImageLayout.setVisibility(View.INVISIBLE);
            mCoverImageLayout.setImageBitmap(null);
        }, 0.3f);
    }

    /**
     * Each button's enabled state follows availability, and the whole group is hidden when neither
     * undo nor redo is available.
     */
    public void refreshUndoRedo() {

        mTitleLayout.getUndoRedoLayout().setUndoButtonEnabled(mTask.undoAvailable());
        mTitleLayout.getUndoRedoLayout().setRedoButtonEnabled(mTask.redoAvailable());

        if (mTask.undoAvailable() || mTask.redoAvailable()) {
            mTitleLayout.showUndoRedo(true);
        } else {
            mTitleLayout.showUndoRedo(false);
        }

        refreshMainTimelineTutorial();
    }

    /**
     * Records the track as a new undo step, then updates the buttons and the watermark.
     */
    public void addTrackToTask(MultiTrack track) {

        mTask.addTrack(track);

        refreshUndoRedo();
        refreshPlayLayoutWatermark();
    }

    //=================================================================================================
    //
    //  Pinch Zoom Tutorial
    //
    //=================================================================================================

    public void addPinchTutorial() {

        String tutorialTarget = getPinchTutorialKey();
        if (GuideManager.getManager() != null && GuideTutorialLayout.needsToShowTutorial(tutorialTarget)) {
            initMainTimeLineTutorialLayout();
        }
    }

    /**
     * The view is created once, full width, bottom-aligned to the content guideline with a 16
     * margin, and added to the root layout. Every call then shows it with animation.
     */
    protected void initMainTimeLineTutorialLayout() {
        if (mGuidePinchZoomTutorialLayout == null) {
            mGuidePinchZoomTutorialLayout = new GuidePinchZoomTutorialLayout(getContext());
            mGuidePinchZoomTutorialLayout.setType(GuidePinchZoomTutorialLayout.Type.MAIN);
            mGuidePinchZoomTutorialLayout.setOnEventListener(this);

            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            // The guideline id is looked up by resource name through GlobalResource.
            layoutParams.bottomToBottom = GlobalResource.getId("id", "av_content_guideline");
            layoutParams.bottomMargin = GlobalResource.getPxInt(16.f);
            mGuidePinchZoomTutorialLayout.setLayoutParams(layoutParams);

            mRootLayout.addView(mGuidePinchZoomTutorialLayout);
            mFirstCreatedMainTimeTutorial = true;
        }

        showHideMainTimeLineTutorial(true, true);
    }

    /**
     * Removes the tutorial without marking it complete, unlike removeMainTimeLineTutorial.
     */
    public void destroyTimelineTutorial() {
        if (mGuidePinchZoomTutorialLayout != null) {
            mGuidePinchZoomTutorialLayout.destroy();
            mGuidePinchZoomTutorialLayout.setOnEventListener(null);

            mRootLayout.removeView(mGuidePinchZoomTutorialLayout);
            mGuidePinchZoomTutorialLayout = null;
        }
    }

    public String getPinchTutorialKey() {
        return GuidePinchZoomTutorialLayout.Type.toStringKey(GuidePinchZoomTutorialLayout.Type.MAIN);
    }

    // tooltip
    // refresh
    protected void refreshMainTimelineTutorial() {
        if (mEditingTrack == null || mEditingTrack.getClips().size() == 0) {
            showHideMainTimeLineTutorial(false, false);
        } else {
            if (mPlayLayout.isFullScreen()) {
                showHideMainTimeLineTutorial(false, false);
            } else {
                showHideMainTimeLineTutorial(true, true);
            }
        }
    }

    /**
     * Does nothing when the tutorial was never created or was removed.
     */
    protected void showHideMainTimeLineTutorial(boolean show, boolean animated) {
        if (mGuidePinchZoomTutorialLayout == null) {
            return;
        }
        mGuidePinchZoomTutorialLayout.showHideLayout(show, animated);
    }

    @Override
    public void onPinchZoomTutorialLayoutDismissed(GuidePinchZoomTutorialLayout.Type type) {
        removeMainTimeLineTutorial();
    }

    // only remove tooltip
    protected void removeMainTimeLineTutorial() {
        // Marks the tutorial complete, then takes the view out of whatever parent holds it.
        if (mGuidePinchZoomTutorialLayout == null) {
            return;
        }

        GuideTutorialLayout.completeTutorial(getPinchTutorialKey());

        if (mGuidePinchZoomTutorialLayout.getParent() != null) {
            ((ViewGroup)mGuidePinchZoomTutorialLayout.getParent()).removeView(mGuidePinchZoomTutorialLayout);
        }
        mGuidePinchZoomTutorialLayout = null;
    }

    //=================================================================================================
    //
    //  Draft-Notification
    //
    //=================================================================================================

    public void refreshDraftNotification() {
        if (mEnterType != EnterType.STUDIO) {
            StudioManager.clearDraftProject();

            Map<String, String> draftData = StudioManager.getDraftNotificationData();
            if (draftData != null) {
                StudioManager.addDraftNotification(draftData);
            }
        }
    }

    //=================================================================================================
    //
    //  Appearing have height
    //
    //=================================================================================================

    @Override
    public void onChangingHeight(AppActivityLayout appActivityLayout, int height, boolean byAnimating) {
        if (mPlayerService != null) {
            mPlayerService.commandRefreshFrame();
        }
    }

    /**
     * Smallest player-to-scroll ratio gap that causes a seek; on content 1000 px wide, this is
     * more than 5 px.
     */
    private static final double LIMIT_SEEK_TIME_RATIO = 0.005;

    /**
     * Logs MissingClip or NoMissing under the MissingClipCount parameter.
     */
    private void notFoundClipLog(boolean notFoundClipExist) {
        GlobalLog.logEvent("Studio", GlobalLog.getParam("MissingClipCount", notFoundClipExist ? "MissingClip" : "NoMissing"));
    }

    /**
     * A flag, not a counter: one endIgnoringScroll clears it however many begins came before.
     */
    public void beginIgnoringScroll() {
        mIgnoringScroll = true;
    }

    public void endIgnoringScroll() {
        mIgnoringScroll = false;
    }

    public boolean isIgnoringScroll() {
        return mIgnoringScroll;
    }

}
