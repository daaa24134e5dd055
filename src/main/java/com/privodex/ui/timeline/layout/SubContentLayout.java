/*
 * Lays out a vertical stack of sub tracks, each holding trimmer views for timeline items, and
 * turns touch gestures into moving, resizing and re-tracking those trimmers. Gesture callbacks
 * from the listener built in initTrimmerGestureListener go to the trimmerDrag and trimmerEdge
 * methods. Dragging moves a floating copy (mFocusTrimmer) while the real trimmer is hidden, and
 * edge drags resize through the owning SubTrackLayout; each step is then reported to
 * SubTrackManager. Near the visible edges, TimelineScrollViewManager auto-scrolls and keeps
 * calling mAutoScrollListener, which continues the same move or resize. Snapping state
 * (mMagneticState, mCacheMagPositionX, mMagStrength) is shared by dragFocusTrimmer,
 * checkBeginMagnetic and checkEndMagnetic and cleared when a drag ends.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPoint;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.timeline.TimelineInterface;
import com.privodex.ui.timeline.autoscroll.TimelineAutoScrollHelper;
import com.privodex.ui.timeline.autoscroll.TimelineAutoScrollHelperListener;
import com.privodex.ui.timeline.gesture.TimelineGestureListener;
import com.privodex.ui.timeline.gesture.TimelineGestureManager;
import com.privodex.ui.timeline.item.TimelineAddonItem;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.model.SubTrackManager;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.model.TimelineScrollViewManager;
import com.privodex.ui.timeline.trimmer.model.TrimmerGesture;
import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.util.GeometryUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gets its ruler only through RulerInterface.setRuler; that ruler converts between time and x
 * pixels for every placement, time update and snap check below.
 */
public class SubContentLayout extends FrameLayout implements TimelineInterface.RulerInterface {


    // Default
    private SubTrackManager mTrackManager;
    /**
     * Handed out by getGestureListener; its callbacks are the entry points for all trimmer
     * gestures on this layout.
     */
    private TimelineGestureListener mListener;
    /**
     * Passed to startAutoScroll and invoked by the scroll manager on each auto-scroll step, so a
     * drag or edge resize continues while the finger is still.
     */
    private TimelineAutoScrollHelperListener mAutoScrollListener;
    /**
     * Null until setRuler is called; addTrimmer returns false while it is null, and the magnetic
     * and time conversions dereference it.
     */
    private TimelineRuler mRuler;

    // Factor
    private TrimmerLayout mFocusTrimmer;

    /**
     * Track index of the dragged trimmer at drag start, written back if the drop overlaps another
     * trimmer.
     */
    private int mCacheTrackIndex;
    /**
     * Clone of the dragged trimmer's time range at drag start, so later edits to the copy cannot
     * change it; restored on an overlapping drop and cleared when the drag ends.
     */
    private TimeRange mCacheTimeRange;

    /**
     * Faint placeholder one slot below the last track, made visible while a drag is below the last
     * track to show where a new track would appear.
     */
    private SubTrackLayout mGuideTrackLayout;

    /**
     * Trimmer whose edge is being dragged, set in trimmerEdgeBegan and cleared in
     * trimmerEdgeEnded; the auto-scroll listener resizes it while it is set.
     */
    private TrimmerLayout mEdgeTrimmer;

    /**
     * 50 ms one-shot effect created in init and played by occurImpact on API 29 and above.
     */
    protected VibrationEffect mVibrationEffect;
    /**
     * Snap cycle: NONE becomes BEGIN when a drag lands near an edge, BEGIN becomes END once pulled
     * far enough away, and END returns to NONE after moving 6 px from the release point.
     */
    private SubTrackLayout.MagneticState mMagneticState;
    /**
     * While BEGIN, the x the trimmer is held at; while END, the x at which the snap was released.
     */
    private double mCacheMagPositionX = 0;
    /**
     * Sum of per-move distances from the held x during BEGIN; once it passes 8.5 px the snap is
     * released.
     */
    private float mMagStrength = 0;

    /**
     * Remembers guide visibility so the guide is toggled and the vibration fired only on a change,
     * not on every move event.
     */
    private boolean mGuideTrackShown = false;

    /**
     * needToAddTrack stops offering a new track once the track count reaches this value.
     */
    private int mMaxTrackCount = 999;
    /**
     * When false, needToAddTrack returns false, so drags never show the guide or create tracks.
     */
    private boolean mAddTrackEnabled = true;

    // TEST
    private boolean testBackgroundColor;

    /**
     * Passes null attributes to init, because this constructor receives no XML attributes.
     */
    public SubContentLayout(Context context) {
        super(context);
        init(null);
    }

    /**
     * Order matters: the track manager must exist before tracks register with it, and the guide
     * needs the last track to place itself below it. The gesture listeners are created last.
     */
    protected void init(AttributeSet attrs) {

        // Track Manager
        mTrackManager = SubTrackManager.manager();

        // Init
        initTrackLayouts();
        // Relies on initTrackLayouts having created at least one track, because it reads the last
        // track's index.
        initGuideTrackLayout();

        // Init
        initTrimmerGestureListener();
        initAutoScrollHelperListener();

        // Create
        if (mVibrationEffect == null) {
            // Created only if not yet set, so a subclass that sets mVibrationEffect before init
            // keeps its own effect.
            mVibrationEffect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
        }

        // Drags start with no snap active.
        mMagneticState = SubTrackLayout.MagneticState.NONE;

    }

    /**
     * Destroys the shared SubTrackManager and drops every reference held here. Most methods
     * dereference mTrackManager or mRuler, so no other method is called on this layout after
     * destroy.
     */
    public void destroy() {

        // Static teardown of the shared manager, not only this layout's reference to it.
        SubTrackManager.destroy();
        mTrackManager = null;

        mVibrationEffect = null;
        mGuideTrackLayout = null;
        mRuler = null;

        mFocusTrimmer = null;
        mEdgeTrimmer = null;

        mListener = null;
        mAutoScrollListener = null;

    }


    // ================================================= //
    // !SECTION! Init
    // ================================================= //

    public void initTrimmerGestureListener() {

        // SET: Trimmer Listener
        mListener = new TimelineGestureListener() {
            // Selection is forwarded only for trimmers the shared manager knows; other trimmers
            // are ignored.
            @Override
            public void onTrimmerSelected(TrimmerLayout trimmer) {
                if (!SubTrackManager.manager().hasTrimmer(trimmer)) {
                    return;
                }

                if (mTrackManager != null) {
                    mTrackManager.selectedTrimmer(trimmer);
                }
            }

            @Override
            public void onTrimmerUnselected(TrimmerLayout trimmer) {
                if (!SubTrackManager.manager().hasTrimmer(trimmer)) {
                    return;
                }

                if (mTrackManager != null) {
                    mTrackManager.unselectedTrimmer(trimmer);
                }
            }

            // The local drag setup runs first, creating the focus copy, before the began event is
            // sent with the real trimmer's item.
            @Override
            public void onTrimmerDragBegan(TrimmerLayout trimmer, TrimmerTouchPoints points) {
                trimmerDragBegan(trimmer, points);

                if (mTrackManager != null) {
                    mTrackManager.sendTrimmerDragBeganEvent(trimmer, trimmer.getItem(), null);
                }
            }

            // Move events only update the focus copy and auto-scroll; no manager event is sent per
            // move.
            @Override
            public void onTrimmerDragMoved(TrimmerLayout trimmer, TrimmerTouchPoints points) {
                trimmerDragMoved(trimmer, points);
            }

            // trimmerDragEnded commits or reverts the move before the completed event is sent.
            @Override
            public void onTrimmerDragEnded(TrimmerLayout trimmer, TrimmerTouchPoints points) {
                trimmerDragEnded(trimmer, points);

                if (mTrackManager != null) {
                    mTrackManager.sendTrimmerDragCompletedEvent(trimmer, trimmer.getItem(), null);
                }
            }

            // Caching in trimmerEdgeBegan happens before the change-began event is sent.
            @Override
            public void onTrimmerEdgeBegan(TrimmerLayout trimmer, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {
                trimmerEdgeBegan(trimmer, points, position);

                if (mTrackManager != null) {
                    // 좌우 엣지 위치 변경 모션 시작
                    mTrackManager.sendTrimmerChangeBeganEvent(trimmer, trimmer.getItem(), null);
                }
            }

            // Resizing and auto-scroll checks happen before the per-move change event is sent.
            @Override
            public void onTrimmerEdgeMoved(TrimmerLayout trimmer, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {
                trimmerEdgeMoved(trimmer, points, position);

                if (mTrackManager != null) {
                    // 좌우 엣지 위치 변경 모션 변경
                    mTrackManager.sendTrimmerChangeMovedEvent(trimmer, trimmer.getItem(), null);
                }
            }

            // The final resize and clearing of mEdgeTrimmer happen before the change-ended event
            // is sent.
            @Override
            public void onTrimmerEdgeEnded(TrimmerLayout trimmer, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {
                trimmerEdgeEnded(trimmer, points, position);

                if (mTrackManager != null) {
                    // 좌우 엣지 위치 변경 모션 끝
                    mTrackManager.sendTrimmerChangeEnded(trimmer, trimmer.getItem(), null);
                }
            }

            // A tap on empty space clears the current selection; the touch points are not used.
            @Override
            public void onBlankTapped(TrimmerTouchPoints points) {

                TrimmerLayout selectedTrimmer;

                selectedTrimmer = mTrackManager.getSelectedTrimmer();
                mTrackManager.unselectedTrimmer(selectedTrimmer);

            }
        };

    }

    /**
     * Builds the callback the scroll manager invokes on each auto-scroll step. The finger may be
     * still while the content moves, so the pointer is recomputed from the gesture manager's last
     * points plus the scroll offset.
     */
    public void initAutoScrollHelperListener() {

        mAutoScrollListener = new TimelineAutoScrollHelperListener() {
            @Override
            public void onAutoScrollingChanged(TimelineAutoScrollHelper.State state, AGPoint dragPointInWindow, AGPoint distance) {

                // Manager
                TimelineGestureManager gestureManager = TimelineGestureManager.manager();

                // Gesture Mode
                TrimmerGesture.GestureMode mode = gestureManager.getTrimmerGestureMode();

                // Point
                TrimmerTouchPoints touchPoints = new TrimmerTouchPoints(gestureManager.getPoints());
                // contentLayout() stands for this layout; inside the anonymous class a bare this
                // would be the listener.
                AGPointF pointTimeline = gestureManager.getLocalPointF(touchPoints.getPoint(), contentLayout());
                // Shifts the stored touch point by the offset scrolled so far; for example, a
                // touch at x 300 with an offset of 40 gives x 340 in timeline space.
                pointTimeline.set(pointTimeline.x + dragPointInWindow.x, pointTimeline.y + dragPointInWindow.y);

                // Edge pans keep resizing mEdgeTrimmer, and a press drag keeps moving the focus
                // copy. Any other gesture mode does nothing here.
                if (mode == TrimmerGesture.GestureMode.PAN_LEFT || mode == TrimmerGesture.GestureMode.PAN_RIGHT) {

                    // Any mode other than PAN_RIGHT that reaches here is PAN_LEFT, so it maps to
                    // the left edge.
                    TrimmerEdgeView.Position position = (mode == TrimmerGesture.GestureMode.PAN_RIGHT) ? TrimmerEdgeView.Position.RIGHT : TrimmerEdgeView.Position.LEFT;

                    // Null when no edge drag is active, for example after trimmerEdgeEnded.
                    if (mEdgeTrimmer != null) {
                        int trackIndex = mEdgeTrimmer.getTrackIndex();
                        SubTrackLayout trackLayout = getTrackLayout(trackIndex);
                        if (trackLayout != null) {
                            trackLayout.trimmerEdgeMoved(mEdgeTrimmer, pointTimeline, position);
                        }
                    }

                } else if (mode == TrimmerGesture.GestureMode.PRESS) {

                    // Null when the drag-begin setup failed or the drag already ended.
                    if (mFocusTrimmer != null) {
                        dragFocusTrimmer(touchPoints, dragPointInWindow);
                    }
                }
            }
        };
        
    }

    /**
     * Creates the default tracks (three) at indices 0, 1 and 2 and reserves bottom padding under
     * them.
     */
    public void initTrackLayouts() {
        int trackCount = defaultTrackCount();
        for (int i=0; i<trackCount; i++) {
            addTrackLayoutLast();
        }
        setPadding(0, 0, 0, defaultBottomPadding());
    }

    /**
     * Builds the guide one slot below the last track; with tracks 0 to 2 it takes slot 3 and
     * topMargin trackTopPadding(3). It starts invisible and is inset by the handle width on both
     * sides, unlike real tracks, which have a leftMargin of 0.
     */
    public void initGuideTrackLayout() {

        // One past the last track's own index, the slot a new track would occupy.
        int lastTrackIndex = getLastTrackLayout().getTrackIndex() + 1;

        mGuideTrackLayout = new SubTrackLayout(getContext());
        // Alpha 20 of 255 over white gives a faint placeholder tint.
        mGuideTrackLayout.setBackgroundColor(Color.argb(20,255,255,255));
        mGuideTrackLayout.setVisibility(INVISIBLE);
        mGuideTrackLayout.setRuler(mRuler);
        mGuideTrackLayout.setId(View.generateViewId());

        FrameLayout.LayoutParams lArams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                defaultTrackHeight());

        lArams.topMargin = trackTopPadding(lastTrackIndex);
        lArams.leftMargin = SubLayout.defaultHandleWidth();
        lArams.rightMargin = SubLayout.defaultHandleWidth();
        mGuideTrackLayout.setLayoutParams(lArams);

        addView(mGuideTrackLayout);
    }

    public void refreshGuideTrackLayout() {

        // addTrackLayoutLast calls this during initTrackLayouts, before the guide exists, so null
        // is expected then.
        if (mGuideTrackLayout == null) {
            return;
        }

        // Recomputed after every track add or remove so the guide follows the current last track.
        int lastTrackIndex = getLastTrackLayout().getTrackIndex() + 1;
        FrameLayout.LayoutParams lArams = (FrameLayout.LayoutParams) mGuideTrackLayout.getLayoutParams();

        lArams.topMargin = trackTopPadding(lastTrackIndex);

    }

    /**
     * Sets visibility directly and records the state; the guide must already exist, since it is
     * dereferenced without a check.
     */
    public void animateGuideTrackLayoutShown(boolean shown) {

        mGuideTrackShown = shown;
        if (shown) {
            mGuideTrackLayout.setVisibility(VISIBLE);
        } else {
            mGuideTrackLayout.setVisibility(INVISIBLE);
        }

    }

    // ! ================================================= //



    // ================================================= //
    // !SECTION! Trimmer
    // ================================================= //
    
    public TrimmerLayout createTrimmer(TimelineItem item) {

        // Returns null for a null item or when reflective construction fails. Addon items name
        // their own TrimmerLayout subclass, which is built through its (Context, int) constructor
        // with the handle width; all other items get a plain TrimmerLayout.
        TrimmerLayout trimmer = null;

        if (item == null) {
            return null;
        }

        // Only addon items go through reflection; plain items use the direct constructor below.
        if (item instanceof TimelineAddonItem) {
            try {
                Class<?> classLayout = item.getTrimmerClass();

                // getConstructor finds only a public constructor with exactly these parameter
                // types, so the class named by getTrimmerClass must declare one.
                trimmer = (TrimmerLayout) classLayout.getConstructor(Context.class, int.class)
                        .newInstance(getContext(), SubLayout.defaultHandleWidth());

            } catch (NoSuchMethodException e) {
                // Each reflective failure is printed and leaves trimmer null, so the caller
                // receives null.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        } else {

            trimmer = new TrimmerLayout(getContext());
        }

        if (trimmer != null) {

            trimmer.setItem(item);
            // Each trimmer gets a fresh view id, including the focus copy made from a cloned item.
            trimmer.setId(View.generateViewId());

        }

        return trimmer;
        
    }

    /**
     * Creates a trimmer view for the item and places it through the overload below.
     */
    public boolean addTrimmer(TimelineItem item, int trackIndex) {

        TrimmerLayout trimmer = createTrimmer(item);

        return addTrimmer(trimmer, trackIndex);
    }

    /**
     * Grows the stack until trackIndex exists. With 3 tracks and trackIndex 4, the loop adds track
     * 3, then adds track 4 and keeps it because the count then equals 4, and stops at 5 tracks. If
     * the index already exists, the loop is skipped and the looked-up track is used.
     */
    public boolean addTrimmer(TrimmerLayout trimmer, int trackIndex) {
        SubTrackLayout trackLayout = getTrackLayout(trackIndex);

        // Tracks are created even if the call later returns false for a missing ruler.
        while (trackIndex >= getTrackCount()) {
            if (getTrackCount() == trackIndex) {
                trackLayout = addTrackLayoutLast();
            } else {
                addTrackLayoutLast();
            }
        }

        if (trackLayout == null) {
            return false;
        }

        // Without a ruler the trimmer cannot be converted to pixels, so nothing is added.
        if (mRuler == null) {
            return false;
        }

        // Both the trimmer and the track receive the current ruler, so tracks created before
        // setRuler also get one here.
        trimmer.setRuler(mRuler);

        trackLayout.setRuler(mRuler);
        trackLayout.addTrimmer(trimmer);

        return true;
    }

    /**
     * Returns true whenever the track exists, whether or not the trimmer was in it.
     */
    public boolean removeTrimmer(TrimmerLayout trimmer, int trackIndex) {
        SubTrackLayout trackLayout = getTrackLayout(trackIndex);

        if (trackLayout != null) {
            trackLayout.removeTrimmer(trimmer);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removal is by the item's identifier, so any trimmer in that track with the same identifier
     * is targeted.
     */
    public boolean removeTrimmer(TimelineItem item, int trackIndex) {
        SubTrackLayout trackLayout = getTrackLayout(trackIndex);

        if (trackLayout != null) {
            trackLayout.removeTrimmer(item.getIdentifier());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Empties every track but keeps the tracks.
     */
    public void removeAllTrimmer() {
        for (int i=0; i<getTrackCount(); i++) {
            getTrackLayout(i).removeAllTrimmer();
        }
    }

    /**
     * Removes from the track given by the second argument, sets the trimmer's index to the third,
     * and re-adds it there. trimmerDragEnded passes the current track second and the destination
     * third.
     */
    public void moveTrimmer(TrimmerLayout trimmer, int toTrackIndex, int fromTrackIndex) {

        // Removal must come first, because addTrimmer uses the new index and would otherwise leave
        // the view in the old track.
        removeTrimmer(trimmer, toTrackIndex);
        trimmer.setTrackIndex(fromTrackIndex);
        addTrimmer(trimmer, fromTrackIndex);

    }

    /**
     * Caches the trimmer's state before the resize starts and records it in mEdgeTrimmer so
     * auto-scroll steps can keep resizing it.
     */
    public void trimmerEdgeBegan(TrimmerLayout trimmer, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {
        if (!SubTrackManager.manager().hasTrimmer(trimmer)) {
            return;
        }

        // Trimmer Cache
        trimmer.cache();

        // Factor
        mEdgeTrimmer = trimmer;
    }

    /**
     * Per-move handler for an edge drag. While auto-scroll runs, the resize is left to
     * mAutoScrollListener so it is not applied twice. It then decides whether the dragged edge is
     * close enough to the visible bounds to start or stop auto-scroll.
     */
    public void trimmerEdgeMoved(TrimmerLayout trimmer, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {
        if (!SubTrackManager.manager().hasTrimmer(trimmer)) {
            return;
        }

        // Manager
        TimelineGestureManager gestureManager = TimelineGestureManager.manager();

        // Point
        AGPointF point = points.getPoint();
        AGPointF distance = points.getDistance();
        // Converts the touch point into this layout's coordinates, the space the track layouts
        // position trimmers in.
        AGPointF pointTimeline = gestureManager.getLocalPointF(point, this);

        // Scroll Manager
        TimelineScrollViewManager scrollViewManager = TimelineScrollViewManager.manager();

        // Track Layout
        SubTrackLayout trackLayout = mTrackManager.getTrackLayout(trimmer.getTrackIndex());
        // The track is looked up by the trimmer's own index; a trimmer without a matching track is
        // not resized.
        if (trackLayout != null) {
            if (!scrollViewManager.isAutoScrolling()) {
                trackLayout.trimmerEdgeMoved(trimmer, pointTimeline, position);
            }
        }

        // getLocalVisibleRect returns false when no part of this view is visible; the scroll
        // checks below run only when it returns true.
        Rect windowRect = new Rect();
        boolean didVisible = getLocalVisibleRect(windowRect);
        AGRect windowCursorRect = new AGRect(windowRect);

        if (scrollViewManager.isAutoScrolling() && didVisible) {
            // During auto-scroll the scroll manager gets the latest touch and visible rect each
            // move.
            scrollViewManager.autoScrolling(points, pointTimeline, windowCursorRect);
        }

        // Check
        if (didVisible) {

            // A fixed duration in seconds converted to pixels by the ruler, then truncated to int,
            // as the edge distance that triggers auto-scroll.
            double threshold = mRuler.getPointFromSecond(0.14333333333333334);
            TimelineAutoScrollHelper.State state = scrollViewManager.checkEdgeAutoScrolling(points, trimmer.getNaturalRectInWindow(), (int)threshold, Integer.MAX_VALUE, position);

            // IDLE stops a running auto-scroll, any other known state starts one if none runs, and
            // UNKNOWN leaves the current scroll as it is.
            if (state == TimelineAutoScrollHelper.State.IDLE) {
                if (scrollViewManager.isAutoScrolling()) {
                    scrollViewManager.stopAutoScroll();
                }
            } else {
                if (!scrollViewManager.isAutoScrolling() && state != TimelineAutoScrollHelper.State.UNKNOWN) {
                    scrollViewManager.startAutoScroll(state, mAutoScrollListener);
                }
            }

        }

    }

    /**
     * Ends an edge drag by applying the final pointer position, committing through the track,
     * stopping auto-scroll and clearing mEdgeTrimmer.
     */
    public void trimmerEdgeEnded(TrimmerLayout trimmer, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {
        if (!SubTrackManager.manager().hasTrimmer(trimmer)) {
            return;
        }

        // Manager
        TimelineGestureManager gestureManager = TimelineGestureManager.manager();

        // Scroll Manager
        TimelineScrollViewManager scrollViewManager = TimelineScrollViewManager.manager();

        // Track Layout
        SubTrackLayout trackLayout = mTrackManager.getTrackLayout(trimmer.getTrackIndex());

        // Point
        AGPointF pointTimeline = gestureManager.getLocalPointF(points.getPoint(), this);

        // The last position is applied directly only when auto-scroll did not already apply it.
        if (trackLayout != null) {
            if (!scrollViewManager.isAutoScrolling()) {
                trackLayout.trimmerEdgeMoved(trimmer, pointTimeline, position);
            }
            // Runs whether or not auto-scroll was active, so the track always gets the end of the
            // resize once the trimmer has a track.
            trackLayout.trimmerEdgeEnded(trimmer, pointTimeline, position);
        }

        if (scrollViewManager.isAutoScrolling()) {
            scrollViewManager.stopAutoScroll();
        }

        // Cleared so later auto-scroll steps no longer resize this trimmer.
        mEdgeTrimmer = null;
    }

    /**
     * Starts a body drag by placing a copy of the trimmer at the same spot on this layout and
     * hiding the original. The copy is what moves; the original is only moved or restored in
     * trimmerDragEnded. Any exception, such as a failed clone, is printed and leaves mFocusTrimmer
     * unset.
     */
    public void trimmerDragBegan(TrimmerLayout trimmer, TrimmerTouchPoints points) {

        // Track Layout
        SubTrackLayout trackLayout = mTrackManager.getTrackLayout(trimmer.getTrackIndex());

        if (trackLayout == null) {
            return;
        }

        // Rect
        AGRect naturalRectInContentLayout = GeometryUtil.convertRect(new AGRect(trimmer), trackLayout, contentLayout());
        // Only the track's top is used, as the copy's vertical position.
        AGRect cacheRect = new AGRect(trackLayout);

        try {

            // Cache
            TimelineItem cacheItem = trimmer.getItem().clone();

            // Cloned so later edits to the original's range do not change the restore value.
            mCacheTimeRange = trimmer.getTimeRange().clone();
            mCacheTrackIndex = trimmer.getTrackIndex();

            // Focus Trimmer
            mFocusTrimmer = createTrimmer(cacheItem);
            if (mFocusTrimmer != null) {
                // The copy starts unselected with its content hidden.
                mFocusTrimmer.setSelected(false);
                mFocusTrimmer.showHideContentLayout(false);

                FrameLayout.LayoutParams fLArams = new FrameLayout.LayoutParams(
                        trimmer.getWidth(),
                        trackLayout.getHeight());

                // Places the copy at the track's top and the trimmer's converted left edge, with
                // the trimmer's width and the track's height.
                fLArams.topMargin = cacheRect.top();
                fLArams.leftMargin = naturalRectInContentLayout.left();

                mFocusTrimmer.setLayoutParams(fLArams);

                // Visibility
                trimmer.setVisibility(INVISIBLE);

                // The copy is added directly to this layout, not to a track, so it can move freely
                // across tracks.
                addView(mFocusTrimmer);

                // Trimmer Cache
                mFocusTrimmer.cache();

                // The original, not the copy, is marked selected in the manager.
                mTrackManager.selectedTrimmer(trimmer);
                // Posted so the bounce runs after the copy has been added; the null check covers a
                // drag that ended before the post ran.
                mFocusTrimmer.post(() -> {
                    if (mFocusTrimmer != null) {
                        mFocusTrimmer.bounceAnimation();
                    }
                });

                // Vibrates once to confirm the pick-up.
                occurImpact();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Per-move handler for a body drag: moves the copy, toggles the guide when the pointer is
     * below the last track, then starts or stops auto-scroll. While auto-scroll runs, the copy is
     * moved by mAutoScrollListener instead of here.
     */
    public void trimmerDragMoved(TrimmerLayout trimmer, TrimmerTouchPoints points) {

        // Scroll Manager
        TimelineScrollViewManager scrollViewManager = TimelineScrollViewManager.manager();

        // 오토 스크롤로 이동했을 경우
        AGPoint movedDistance = AGPoint.zero();

        // The auto-scroll distance is read only while auto-scroll runs.
        if (scrollViewManager.isAutoScrolling()) {
            movedDistance = scrollViewManager.getAutoScrollDistance();
        }

        // Trimmer Focus: Trimmer Drag
        if (!scrollViewManager.isAutoScrolling()) {
            // Runs only when not auto-scrolling, so the copy is not moved twice for one step.
            dragFocusTrimmer(points, movedDistance);
        }

        // Manager
        TimelineGestureManager gestureManager = TimelineGestureManager.manager();

        // Point
        AGPointF pointTimeline = gestureManager.getLocalPointF(points.getPoint(), this);

        // Guide Track Shown
        if (needToAddTrack(pointTimeline.y)) {
            // Shown with a vibration only on the change from hidden, not on every move below the
            // last track.
            if (!mGuideTrackShown) {
                animateGuideTrackLayoutShown(true);
                occurImpact();
            }
        } else {
            if (mGuideTrackShown) {
                animateGuideTrackLayoutShown(false);
            }
        }

        // Visible Rect
        Rect windowRect = new Rect();
        // Nothing is started or stopped while this view is fully off screen.
        boolean didVisible = getLocalVisibleRect(windowRect);
        AGRect windowCursorRect = new AGRect(windowRect);

        if (scrollViewManager.isAutoScrolling()) {
            scrollViewManager.autoScrolling(points, pointTimeline, windowCursorRect);
        }

        // Check
        if (didVisible) {

            // Body drags use the pointer position against the visible rect; edge drags use the
            // edge-specific check instead.
            TimelineAutoScrollHelper.State state = scrollViewManager.checkDragAutoScrolling(points, pointTimeline, windowCursorRect);

            if (state == TimelineAutoScrollHelper.State.IDLE) {
                if (scrollViewManager.isAutoScrolling()) {
                    scrollViewManager.stopAutoScroll();
                }
            } else {
                // Same rule as for edge drags: IDLE stops, UNKNOWN is ignored, any other state
                // starts if none runs.
                if (!scrollViewManager.isAutoScrolling() && state != TimelineAutoScrollHelper.State.UNKNOWN) {
                    scrollViewManager.startAutoScroll(state, mAutoScrollListener);
                }
            }
        }

        // Called after each move, including when nothing else changed.
        trimmer.refreshScroll();

    }

    /**
     * Ends a body drag. Auto-scroll is stopped first and its distance is kept so the final
     * placement includes the scrolled offset. Then the original is either moved to the copy's
     * track or, on an overlap, restored. The copy is removed and the snap state is reset.
     */
    public void trimmerDragEnded(TrimmerLayout trimmer, TrimmerTouchPoints points) {

        // Scroll Manager
        TimelineScrollViewManager scrollViewManager = TimelineScrollViewManager.manager();

        // 오토 스크롤로 이동했을 경우
        AGPoint movedDistance = AGPoint.zero();
        // The distance must be read before stopAutoScroll.
        if (scrollViewManager.isAutoScrolling()) {
            movedDistance = scrollViewManager.getAutoScrollDistance();
            scrollViewManager.stopAutoScroll();
        }

        // focusTrimmer Null 체크
        if (mFocusTrimmer == null) {
            // No copy means the drag-begin setup failed, so there is nothing to commit.
            return;
        }

        // Drag Focus
        dragFocusTrimmer(points, movedDistance);

        // Trimmer Track
        int trackIndex = trimmer.getTrackIndex();
        // The copy's track index, as set by dragFocusTrimmer from the pointer's y.
        int destTrackIndex = mFocusTrimmer.getTrackIndex();

        // Manager
        TimelineGestureManager gestureManager = TimelineGestureManager.manager();

        // Point
        AGPointF pointTimeline = gestureManager.getLocalPointF(points.getPoint(), this);

        // Guide Hide
        mGuideTrackLayout.setVisibility(INVISIBLE);

        // Add Track
        boolean isAdded = false;

        // A drop below the last track creates a new track and makes it the destination; isAdded
        // then skips the overlap check, since the new track holds nothing yet.
        if (needToAddTrack(pointTimeline.y)) {
            addTrackLayoutLast();
            destTrackIndex = getLastTrackLayout().getTrackIndex();
            isAdded = true;
        }

        // Overlap: Discard
        if (mFocusTrimmer.isOverlapped() && !isAdded) {

            // 겹치면 원래 자리로 복귀
            trimmer.setTimeRange(mCacheTimeRange);
            // Restores the original's cached track index; the copy's range and track are
            // discarded.
            trimmer.setTrackIndex(mCacheTrackIndex);

            // Raises the restored trimmer above its siblings.
            trimmer.bringToFront();

        } else {

            // Move Trimmer
            moveTrimmer(trimmer, trackIndex, destTrackIndex);

        }

        // The copy is removed after the outcome is applied, and the state is cleared so a new drag
        // starts fresh.
        removeView(mFocusTrimmer);

        mFocusTrimmer = null;
        mCacheTimeRange = null;

        trimmer.setVisibility(VISIBLE);

        // Clears the snap cycle so the next drag starts with state NONE.
        resetMagnetic();
    }

    /**
     * Moves the focus copy to follow the pointer. x is the copy's cached left edge plus the
     * changing distance (the auto-scroll distance while auto-scrolling), clamped at 0 and possibly
     * snapped; y is the top of the track under the pointer. The copy's start time, track index and
     * overlap flag are updated from the result.
     */
    public void dragFocusTrimmer(TrimmerTouchPoints points, AGPoint movedDistance) {

        // Called from auto-scroll and drag end, which may run when no drag-begin setup succeeded.
        if (mFocusTrimmer == null) {
            return;
        }

        // Cancel
        AGPointF distance = points.getDistance();

        // A gesture with no movement yet, such as a press without a move, leaves the copy in
        // place.
        if ((distance.x == 0 && distance.y == 0)) {
            return;
        }

        // Manager
        TimelineScrollViewManager scrollViewManager = TimelineScrollViewManager.manager();
        TimelineGestureManager gestureManager = TimelineGestureManager.manager();

        // Point: Distance, Window Differ, Timeline Differ, .., Changing Distance, ...
        AGPointF pointTimeline = gestureManager.getLocalPointF(points.getPoint(), this);

        // Cache Rect
        mFocusTrimmer.cache();
        // Caching refreshes the rect each call, so the copy's current position is the base for
        // this step.
        AGRect cacheRect = mFocusTrimmer.getCacheRect();

        // Changing Distance
        AGPointF changingDistance = points.getChangingDistance();

        // During auto-scroll, the scroll offset replaces the touch's own change.
        if (scrollViewManager.isAutoScrolling()) {
            changingDistance = new AGPointF(movedDistance.x, movedDistance.y);
        }

        // Time Range
        TimeRange timeRange = mFocusTrimmer.getTimeRange();

        // Track Layout
        SubTrackLayout trackLayout = mTrackManager.getTrackLayoutFromOffsetY((int) pointTimeline.y);

        // When no track lies at the pointer's y, the copy keeps its last position, track and time.
        if (trackLayout != null) {

            int trackIndex = trackLayout.getTrackIndex();

            // For example, a cached x of 120 and a change of 15 gives 135, and a change of -150
            // gives -30, which the next step clamps to 0.
            float positionX = cacheRect.origin.x + changingDistance.x;
            float positionY = trackLayout.getTop();

            // Edge: Clamp
            positionX = (positionX < 0) ? 0 : positionX;

            // Edge: Magnetic
            double snap = positionX;
            // Snapping is skipped while auto-scrolling, because positions keep shifting with the
            // scroll.
            if (!scrollViewManager.isAutoScrolling()) {
                if (mMagneticState != SubTrackLayout.MagneticState.BEGIN) {
                    // The end x is the start plus the copy's duration in pixels, so both edges of
                    // the copy can snap.
                    double end = positionX + mRuler.getPointFromTime(mFocusTrimmer.getTimeRange().getDuration());
                    double magneticX = checkBeginMagnetic(mFocusTrimmer, positionX, end, TrimmerEdgeView.Position.NONE);
                    // A snap is applied only when checkBeginMagnetic entered BEGIN and returned a
                    // non-negative x; -1 means no snap.
                    if (mMagneticState == SubTrackLayout.MagneticState.BEGIN && magneticX >= 0) {
                        snap = magneticX;
                        positionX = (float) magneticX;
                    }
                } else {
                    // While held, checkEndMagnetic returns the held x until the accumulated pull
                    // releases it.
                    if (mMagneticState == SubTrackLayout.MagneticState.BEGIN) {
                        snap = checkEndMagnetic(mFocusTrimmer, positionX, TrimmerEdgeView.Position.NONE);
                        positionX = (float) snap;
                    }
                }
            }

            // Update
            FrameLayout.LayoutParams fLArams = (FrameLayout.LayoutParams) mFocusTrimmer.getLayoutParams();

            // Position
            fLArams.leftMargin = (int) positionX;
            // Margins are truncated to whole pixels, while the start time below uses the unrounded
            // snap value.
            fLArams.topMargin = (int) positionY;

            // Time
            double x = mRuler.getSecondFromPoint(snap);
            // The start time comes from the snapped x; snap equals the clamped positionX when no
            // snap applies.
            timeRange.setStart(new Time(x));

            mFocusTrimmer.setTimeRange(timeRange);
            mFocusTrimmer.setTrackIndex(trackIndex);
            mFocusTrimmer.setLayoutParams(fLArams);

            // Overlap
            AGRect naturalRectInWindow = mFocusTrimmer.getNaturalRectInWindow();

            // The copy's identifier is passed so the track does not test the copy against a
            // trimmer with that same identifier.
            if (trackLayout.trimmerIntersects(mFocusTrimmer.getIdentifier(), naturalRectInWindow)) {
                mFocusTrimmer.setOverlapped(true);
            } else {
                mFocusTrimmer.setOverlapped(false);
            }

        }

    }


    // ================================================ //
    // !SECTION! Track Layout
    // ================================================ //

    public SubTrackLayout addTrackLayoutLast() {
        // The new index equals the current count, so a new track always takes the slot right after
        // the last one.
        Integer trackIndex = getTrackCount();
        SubTrackLayout trackLayout = new SubTrackLayout(getContext());

        // Uses the ruler held now, which is null if setRuler has not been called yet; addTrimmer
        // sets it again later.
        trackLayout.setRuler(mRuler);
        trackLayout.setId(View.generateViewId());
        trackLayout.setTrackIndex(trackIndex);

        FrameLayout.LayoutParams fLArams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                defaultTrackHeight());

        fLArams.leftMargin = 0;
        // Full width, default height, stacked by trackTopPadding.
        fLArams.topMargin = trackTopPadding(trackIndex);

        trackLayout.setLayoutParams(fLArams);
        addView(trackLayout);

        // Registered before refreshing the guide, because the refresh reads the last track from
        // the manager.
        mTrackManager.addTrackLayout(trackLayout);

        // Moves the guide below the newly added track.
        refreshGuideTrackLayout();

        return trackLayout;
    }

    public boolean removeTrackLayoutLast() {
        // Targets the highest index the manager reports; returns false when there are no tracks.
        return removeTrackLayout(mTrackManager.getTrackCount() - 1);
    }

    /**
     * Returns false when no track exists at the index. Otherwise the view and its manager entry
     * are removed and the guide is moved to follow the new last track.
     */
    public boolean removeTrackLayout(Integer trackIndex) {
        SubTrackLayout trackLayout = getTrackLayout(trackIndex);

        if (trackLayout != null) {
            removeView(trackLayout);
            mTrackManager.removeTrackLayout(trackLayout);
        } else {
            return false;
        }

        refreshGuideTrackLayout();

        return true;
    }

    // 현재 플레이아웃 디폴트 트랙 개수만 남가기
    public void resetTrackLayouts() {

        // Nothing happens when only the default tracks (three) or fewer exist.
        if (mTrackManager.getTrackCount() <= defaultTrackCount()) {
            return;
        }

        // Removes from the end down to index 3. With 5 tracks it removes 4 and then 3, leaving
        // tracks 0 to 2.
        for (int trackIndex=mTrackManager.getTrackCount()-1; trackIndex >= defaultTrackCount(); trackIndex--) {
            removeTrackLayout(trackIndex);
        }

    }

    /**
     * Requests a layout pass for one track; unknown indices are ignored.
     */
    public void requestTrackLayout(int trackIndex) {
        // Track Layout
        SubTrackLayout trackLayout = getTrackLayout(trackIndex);
        if (trackLayout != null) {
            trackLayout.requestLayout();
        }
    }

    /**
     * The null check covers a manager that returns no list.
     */
    public void requestAllTrackLayout() {
        List<SubTrackLayout> trackLayouts = getTrackLayouts();
        if (trackLayouts != null) {
            for (SubTrackLayout layout : trackLayouts) {
                layout.requestLayout();
            }
        }
    }

    // ! ================================================= //



    // ================================================= //
    // !SECTION! Trimmer ..
    // ================================================= //

    public TimelineGestureListener getGestureListener() {
        return mListener;
    }

    public SubTrackManager getTrackManager() {
        return mTrackManager;
    }

    public List<SubTrackLayout> getTrackLayouts() {

        return mTrackManager.getTrackLayouts();

    }

    public SubTrackLayout getTrackLayout(Integer trackIndex) {
        return mTrackManager.getTrackLayout(trackIndex);
    }

    public SubTrackLayout getLastTrackLayout() {
        return mTrackManager.getLastTrackLayout();
    }

    public TrimmerLayout getTrimmer(TimelineItem item) {
        return getTrimmer(item.getIdentifier());
    }

    /**
     * Searches every track through the manager; the overload below searches a single track.
     */
    public TrimmerLayout getTrimmer(int identifier) {
        return mTrackManager.getTrimmer(identifier);
    }

    public TrimmerLayout getTrimmer(TimelineItem item, int trackIndex) {
        return getTrimmer(item.getIdentifier(), trackIndex);
    }

    /**
     * Returns null when the track does not exist or does not hold the identifier.
     */
    public TrimmerLayout getTrimmer(int identifier, int trackIndex) {

        SubTrackLayout trackLayout = getTrackLayout(trackIndex);

        if (trackLayout != null) {
            return trackLayout.getTrimmer(identifier);
        }

        return null;
    }

    // ================================================= //
    // !SECTION! Track
    // ================================================= //

    public int trackTopPadding(Integer i) {
        // Top of track i is i heights plus i+1 paddings, minus 1 px. At a scale where one unit is
        // one pixel (height 26, padding 8): track 0 is at 0+8-1 = 7, track 1 at 26+16-1 = 41, and
        // track 2 at 52+24-1 = 75.
        int padding = defaultTrackTopPadding();
        return (defaultTrackHeight() * i) + (padding * (i + 1)) - GlobalResource.getPxInt(1);
    }

    public int getTrackCount() {
        return mTrackManager.getTrackCount();
    }

    public boolean hasTrack(int trackIndex) {
        return mTrackManager.hasTrack(trackIndex);
    }

    // ! ================================================= //


    // ================================================================== //
    // !ANCHOR! Implement: RulerInterface
    // ================================================================== //

    @Override
    public void setRuler(TimelineRuler ruler) {
        // Only stores the ruler; existing tracks receive it when a trimmer is added, and new
        // tracks and the guide read it when they are created.
        this.mRuler = ruler;
    }

    // ================================================================== //


    // ! ================================================= //
    // !SECTION! Default Value
    // ================================================= //

    private int defaultTrackCount() {
        // Number of tracks created by init and kept by resetTrackLayouts.
        return 3;
    }

    private int defaultTrackTopPadding() {
        // Gap above each track, used by trackTopPadding.
        return GlobalResource.getPxInt(8);
    }

    private int defaultTrackHeight() {
        // Height of every track and of the guide.
        return GlobalResource.getPxInt(26.0f);
    }

    private int defaultBottomPadding() {
        // Space left under the last track by init.
        return GlobalResource.getPxInt(8.0f);
    }

    // ! ================================================= //


    // ================================================= //
    // !SECTION! Magnetic
    // ================================================= //

    public void resetMagnetic() {
        // Returns all three snap fields to their starting values.
        mMagneticState = SubTrackLayout.MagneticState.NONE;
        mMagStrength = 0;
        mCacheMagPositionX = 0;
    }

    // ! ================================================= //


    // ================================================= //
    // !SECTION! Config
    // ================================================= //

    public void setAddTrackEnabled(boolean enabled) {
        // Read through getAddTrackEnabled by needToAddTrack.
        mAddTrackEnabled = enabled;
    }

    public boolean getAddTrackEnabled() {
        return mAddTrackEnabled;
    }
    
    // ! ================================================= //


    // ================================================= //
    // !SECTION! TEST
    // ================================================= //

    public void setTestBackgroundColor(boolean testBackgroundColor) {
        this.testBackgroundColor = testBackgroundColor;
        // Only true sets the color; false keeps whatever background is set.
        if (testBackgroundColor) {
            setBackgroundColor(Color.BLUE);
        }
    }

    // ! ================================================= //


    // ================================================ //
    // !SECTION! Utility
    // ================================================ //

    protected boolean needToAddTrack(float posY) {

        // 트랙 추가 동작 묶어야 할 때
        if (!getAddTrackEnabled()) {
            // Adding tracks is turned off by setAddTrackEnabled(false).
            return false;
        }

        // 트랙 추가 가능한 조건이 안될 때
        if (mTrackManager.getTrackCount() >= getMaxTrackCount()) {
            // At or above the maximum, no more tracks are offered.
            return false;
        }

        // Track End Y
        float endY = SubTrackManager.manager().getLastTrackLayoutBottomY();

        // A negative bottom is treated as having no last track to measure against.
        if (endY < 0) {
            return false;
        }

        // Strictly below: with a last-track bottom at 100, posY 100 returns false and 101 returns
        // true.
        return (posY > endY);
    }

    public void setMaxTrackCount(int max) {
        // No range check; a value at or below the current count stops all new tracks.
        mMaxTrackCount = max;
    }

    protected int getMaxTrackCount() {
        return mMaxTrackCount;
    }

    /**
     * Returns the x at which the trimmer should snap, or -1 for no snap. It collects the nearest
     * other trimmer's range and the nearest clip's range around both the start x and the end x,
     * plus a 1 px range at the playhead. It then keeps the closest edge within 3 px. Success sets
     * BEGIN, stores the x and vibrates.
     */
    public double checkBeginMagnetic(TrimmerLayout trimmer, double positionX, double endPositionX, TrimmerEdgeView.Position position) {

        // After a release, no new snap is allowed until the pointer moves at least 6 px from the
        // release point; at that point the state returns to NONE and this call still returns -1.
        if (mMagneticState == SubTrackLayout.MagneticState.END) {
            if (Math.abs(positionX - mCacheMagPositionX) >= GlobalResource.getPx(6)) {
                mMagneticState = SubTrackLayout.MagneticState.NONE;
                mCacheMagPositionX = 0;
                return -1;
            }
        }

        // Only the NONE state can start a new snap.
        if (mMagneticState != SubTrackLayout.MagneticState.NONE) {
            return -1;
        }

        // The trimmer's own identifier is passed so it never snaps to itself.
        List<TimeRange> listLeft = getNearestTimeRangeList(positionX, TrimmerEdgeView.Position.NONE, trimmer.getIdentifier());
        List<TimeRange> listRight = getNearestTimeRangeList(endPositionX, TrimmerEdgeView.Position.NONE, trimmer.getIdentifier());

        // The playhead is also a snap target, so a trimmer can line up with the current playback
        // time.
        Time curTime = PlayerService.service().getTime();

        // A range starting at the playhead and lasting one pixel's worth of time, so its start and
        // end both sit at the playhead.
        TimeRange rangeThreshold = new TimeRange(curTime, mRuler.getTimeFromPoint(GlobalResource.getPxInt(1)));

        // The lists must be mutable; getNearestTimeRangeList returns an ArrayList.
        listLeft.add(rangeThreshold);
        listRight.add(rangeThreshold);

        if (mMagneticState != SubTrackLayout.MagneticState.BEGIN) {

            // Each side is tagged with the edge it measured from (LEFT for the start, RIGHT for
            // the end) so the snap can keep the trimmer's width.
            OptionMap optionsLeft = getNearestOptions(listLeft, positionX, TrimmerEdgeView.Position.LEFT);
            OptionMap optionsRight = getNearestOptions(listRight, endPositionX, TrimmerEdgeView.Position.RIGHT);

            ArrayList<OptionMap> arrOptions = new ArrayList<>();

            // An empty map means no edge on that side came within 3 px.
            if (optionsLeft != null && !optionsLeft.isEmpty()) {
                arrOptions.add(optionsLeft);
            }

            if (optionsRight != null && !optionsRight.isEmpty()) {
                arrOptions.add(optionsRight);
            }

            // -1 marks that no candidate has been chosen yet.
            double target_differ = -1;
            int target_index = -1;
            TrimmerEdgeView.Position target_position = TrimmerEdgeView.Position.NONE;
            TimeRange target_time_range = null;
            TrimmerEdgeView.Position stand_position = TrimmerEdgeView.Position.NONE;

            for (OptionMap op : arrOptions) {
                if (!op.isEmpty()) {

                    double differ = (double) op.get("target_differ");
                    int index = (int) op.get("target_index");
                    TrimmerEdgeView.Position optionPosition = (TrimmerEdgeView.Position) op.get("target_position");
                    // The side with the smaller distance wins; on a tie, the left side kept from
                    // the first pass stays chosen.
                    if ((target_differ < 0) || (target_differ > differ)) {
                        target_differ = differ;
                        target_index = index;
                        target_position = optionPosition;
                        target_time_range = (TimeRange) op.get("target_time_range");
                        stand_position = (TrimmerEdgeView.Position) op.get("stand_position");
                    }
                }
            }

            if (target_time_range != null && mMagneticState != SubTrackLayout.MagneticState.BEGIN) {

                // 너비를 유지시키기 위함
                double differX = endPositionX - positionX;
                // The trimmer's width (end minus start) is kept by shifting the whole trimmer
                // instead of resizing it.
                double target_x = 0;

                // A match found from the trimmer's start puts the start on the matched edge.
                if (stand_position == TrimmerEdgeView.Position.LEFT) {
                    if (target_position == TrimmerEdgeView.Position.LEFT) {
                        target_x = mRuler.getPointFromTime(target_time_range.getStart());
                    } else if (target_position == TrimmerEdgeView.Position.RIGHT) {
                        target_x = mRuler.getPointFromTime(target_time_range.getEnd());
                    }
                } else if (stand_position == TrimmerEdgeView.Position.RIGHT) {
                    // A match found from the trimmer's end subtracts the width. For a start of 200
                    // and an end of 300 matched to an edge at 302, target_x is 302 - 100 = 202.
                    if (target_position == TrimmerEdgeView.Position.LEFT) {
                        target_x = mRuler.getPointFromTime(target_time_range.getStart()) - (float) differX;
                    } else if (target_position == TrimmerEdgeView.Position.RIGHT) {
                        target_x = mRuler.getPointFromTime(target_time_range.getEnd()) - (float) differX;
                    }
                }
                // Entering BEGIN hands later moves to checkEndMagnetic until the pull releases the
                // snap.
                mMagneticState = SubTrackLayout.MagneticState.BEGIN;
                mCacheMagPositionX = target_x;
                occurImpact();
                return target_x;
            }
        }
        return -1;
    }

    /**
     * Holds the snapped x until the summed pull passes 8.5 px. For a hold at 202 with moves to
     * 205, 206 and 207, the gaps 3, 4 and 5 sum to 3, 7 and then 12. The third move releases the
     * snap: the state becomes END, the release x is 207 and the strength returns to 0.
     */
    public double checkEndMagnetic(TrimmerLayout trimmer, double positionX, TrimmerEdgeView.Position position) {
        double gap = Math.abs(mCacheMagPositionX - (float) positionX);

        // The distance from the held x is added on every call, so small jitters add up.
        mMagStrength += gap;

        if (mMagStrength > GlobalResource.getPx(8.5f)) {
            mMagneticState = SubTrackLayout.MagneticState.END;
            mCacheMagPositionX = (float) positionX;
            mMagStrength = 0;
        }
        // Returns the held x while held, or the new release x on the call that releases.
        return mCacheMagPositionX;

    }

    /**
     * For each range, measures positionX against the range's start and end in pixels and takes the
     * closer edge; a tie counts as the end (RIGHT). It keeps the closest edge within 3 px and
     * returns its distance, its index in the list, its edge side, the range and the caller's side.
     * The map is empty when nothing qualifies.
     */
    public OptionMap getNearestOptions(List<TimeRange> list, double positionX, TrimmerEdgeView.Position position) {
        OptionMap options = new OptionMap();
        TrimmerEdgeView.Position pos = TrimmerEdgeView.Position.NONE;
        double target_differ = -1;
        int target_index = 0;

        for (TimeRange timeRange : list) {

            double start_x = mRuler.getPointFromTime(timeRange.getStart());
            double end_x = mRuler.getPointFromTime(timeRange.getEnd());

            double differ_start = Math.abs(positionX - start_x);
            double differ_end = Math.abs(positionX - end_x);

            // The end edge is the default, so it also wins when both distances are equal.
            TrimmerEdgeView.Position target_pos = TrimmerEdgeView.Position.RIGHT;
            double target_differ_temp = 0;
            if (differ_start < differ_end) {
                target_pos = TrimmerEdgeView.Position.LEFT;
                target_differ_temp = differ_start;
            } else {
                target_differ_temp = differ_end;
            }

            // 영역 도달 확인
            if (target_differ_temp <= GlobalResource.getPx(3f)) {
                // Only a strictly closer candidate replaces the stored one, so the earlier range
                // wins a tie.
                if ((target_differ < 0) || (target_differ > target_differ_temp)) {
                    target_differ = target_differ_temp;
                    options.put("target_differ", target_differ);
                    options.put("target_index", target_index);
                    options.put("target_position", target_pos);
                    options.put("target_time_range", timeRange);
                    options.put("stand_position", position);
                }
            }
            // Counts every range, so target_index is the position in the input list, not among
            // matches.
            target_index++;
        }

        return options;
    }

    /**
     * x and width come from the time range through the ruler; y and height come from the view.
     * Returns null for a null trimmer.
     */
    public AGRectF getTrimmerRect(TrimmerLayout trimmer) {

        if (trimmer != null) {
            TimeRange trimRange = trimmer.getTimeRange();

            // The duration is converted as a time span, giving the pixel width.
            float width = (float) mRuler.getPointFromTime(trimRange.getDuration());
            float x = (float) mRuler.getPointFromTime(trimRange.getStart());
            float y = trimmer.getY();
            float height = trimmer.getHeight();
            return new AGRectF(x, y, width, height);
        }
        return null;
    }

    /**
     * Returns the nearest other trimmer's rect, or null and logs when none is found or the nearest
     * is the same trimmer.
     */
    protected AGRectF getNearestRect(double position, TrimmerEdgeView.Position edgePosition, int trimmerIdentifier) {

        // == 근처 Rect 반환 == //
        TrimmerLayout trimmer = SubTrackManager.manager().nearestTrimmer(position, edgePosition, trimmerIdentifier);

        // Excludes a trimmer carrying the caller's identifier.
        if (trimmer != null && trimmer.getIdentifier() != trimmerIdentifier) {
            return getTrimmerRect(trimmer);
        }

        Log.logInfo("ERROR: NO TRIMMER");

        return null;
    }

    /**
     * Same lookup as getNearestRect, returning the live time range instead of a rect; null when
     * none qualifies.
     */
    protected TimeRange getNearestTimeRange(double position, TrimmerEdgeView.Position edgePosition, int trimmerIdentifier) {
        TrimmerLayout trimmer = SubTrackManager.manager().nearestTrimmer(position, edgePosition, trimmerIdentifier);
        if (trimmer != null && trimmer.getIdentifier() != trimmerIdentifier) {
            return trimmer.getTimeRange();
        }

        return null;
    }

    /**
     * x is converted to seconds so the ruler can find the clip nearest that time.
     */
    protected AGRectF getNearestClipRect(double positionX) {
        double x = mRuler.getSecondFromPoint(positionX);
        Time time = new Time(x);
        return mRuler.nearestClipRect(time);
    }

    /**
     * Time-range form of getNearestClipRect, used for clip snapping.
     */
    protected TimeRange getNearestClipTimeRange(double positionX) {
        double x = mRuler.getSecondFromPoint(positionX);
        Time time = new Time(x);
        return mRuler.nearestClipTimeRange(time);
    }

    // TRIMMER + CLIP
    protected List<TimeRange> getNearestTimeRangeList(double positionX, TrimmerEdgeView.Position edgePosition, int trimmerIdentifier) {

        // An ArrayList so checkBeginMagnetic can append the playhead range.
        ArrayList<TimeRange> list = new ArrayList<>();

        // TRIMMER
        TimeRange range = getNearestTimeRange(positionX, edgePosition, trimmerIdentifier);
        // At most one trimmer range is added, and it never has the caller's identifier.
        if (range != null) list.add(range);

        // CLIP
        range = getNearestClipTimeRange(positionX);
        // The list ends up holding zero, one or two ranges, with the trimmer range first.
        if (range != null) list.add(range);

        return list;
    }

    /**
     * Short haptic tick for pick-up, snap and guide appearance. Vibrator.vibrate requires the app
     * to hold the VIBRATE permission.
     */
    protected void occurImpact() {
        // 진동 옵션
        Vibrator vibrator = (Vibrator) getContext().getSystemService((Context.VIBRATOR_SERVICE));
        // Devices without a vibrator skip the feedback.
        if (vibrator != null && vibrator.hasVibrator()) {
            // API 29 and above use the stored 50 ms effect; older versions use the duration-only
            // call with the same length.
            if (Build.VERSION.SDK_INT >= 29) {
                vibrator.vibrate(mVibrationEffect);
            } else {
                vibrator.vibrate(50);
            }
        }
    }

    // ! ================================================ //


    // ================================================ //
    // !SECTION! Implement ..
    // ================================================ //

    private SubContentLayout contentLayout() {
        // Gives anonymous listener code a way to refer to this layout, where a bare this would be
        // the listener.
        return this;
    }

    // ! ================================================ //

}
