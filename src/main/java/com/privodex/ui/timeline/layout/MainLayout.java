/*
 * Lays out one timeline track as a horizontal row of ClipLayout children, one per clip of a
 * MultiTrack, with a transition button between each neighbouring pair. setTrack builds the clip
 * layouts and buttons and preloads thumbnails. measureClipLayouts then places them left to right,
 * taking out transition overlap, and refreshes the enclosing TimelineScrollView. Trimmer gestures
 * come in through the listener built in init, pass through trimmerEdgeBegan, trimmerEdgeMoved and
 * trimmerEdgeEnded, and are reported to an OnEventListener, while an auto-scroll listener keeps
 * trimming as the view scrolls. onTouchEvent records transition-button presses in shared id and
 * position fields, and performOnTransitionButtonClicked later turns the recorded click into a
 * callback.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.privodex.GlobalContext;
import com.privodex.GlobalFeature;
import com.privodex.R;
import com.privodex.ag.geometry.AGPoint;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.lang.ReusablePool;
import com.privodex.lang.time.PassRange;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.relay.RelayHelper;
import com.privodex.ui.timeline.TimelineInterface;
import com.privodex.ui.timeline.TimelineScrollView;
import com.privodex.ui.timeline.autoscroll.TimelineAutoScrollHelper;
import com.privodex.ui.timeline.autoscroll.TimelineAutoScrollHelperListener;
import com.privodex.ui.timeline.gesture.TimelineGestureListener;
import com.privodex.ui.timeline.gesture.TimelineGestureManager;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.model.ThumbnailItem;
import com.privodex.ui.timeline.model.ThumbnailLoader;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.model.TimelineScrollViewManager;
import com.privodex.ui.timeline.trimmer.model.TrimmerGesture;
import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.ui.timeline.view.ThumbnailView;
import com.privodex.util.PositionUtil;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * mRuler and mTrack are not declared here and come from TrackLayout; most methods assume mRuler is
 * set. As a ChildMarginAdapter, the layout gives the relay helper the ruler's margin length for
 * both sides, and onRelayLayoutFront uses the relay position to reload thumbnails.
 */
public class MainLayout extends TrackLayout implements RelayHelper.ChildMarginAdapter {

    /**
     * One interface serves both the main listener and the transition listener, but the transition
     * listener only ever receives onMainLayoutTransitionButtonClicked, right after the main
     * listener gets it.
     */
    public interface OnEventListener {
        void onMainLayoutTransitionButtonClicked(MainLayout layout, ClipLayout clipLayout, int action, SelectedImageView btn);
        void onMainLayoutTrimmerSelected(MainLayout layout, ClipLayout clipLayout, Clip clip);
        void onMainLayoutTrimmerUnselected(MainLayout layout, ClipLayout clipLayout, Clip clip);
        void onMainLayoutTrimmerEdgeBegin(MainLayout layout, ClipLayout clipLayout, TrimmerEdgeView.Position position);
        void onMainLayoutTrimmerEdgeMoved(MainLayout layout, ClipLayout clipLayout, TrimmerEdgeView.Position position, Time time);
        void onMainLayoutTrimmerEdgeEnded(MainLayout layout, ClipLayout clipLayout, TrimmerEdgeView.Position position);
    }

    /**
     * Delegates to TrimmerEdgeView so callers can size the handle space without creating a view.
     */
    public static int defaultHandleWidth() {
        return TrimmerEdgeView.defaultHandleWidth();
    }

    /**
     * With SINGLE, setSelectedClipLayout ignores a null selection, so some clip stays selected.
     * DEFAULT allows the selection to be cleared.
     */
    public enum SelectedType {
        DEFAULT, SINGLE
    }

    /**
     * Created lazily by the pool. Each view is sized from the ruler's thumbnail width and height
     * at creation time and shares mLoader. Every ClipLayout built in setTrack gets this same pool.
     */
    private ReusablePool<ThumbnailView> mPool;
    /**
     * Kept in track order, so index i is the layout for clip i. Several methods look layouts up
     * here by clip index. destroy sets it to null.
     */
    private List<ClipLayout> mClipLayouts;
    private ClipLayout mSelectedClipLayout;
    /**
     * Only read, used and cleared by performAutoSelectedTransition, and nulled by destroy.
     */
    private ClipLayout mSelectedTransitionClipLayout;

    private SelectedType mSelectedType;

    /**
     * Package-visible. The trimmer methods move it through BEGAN, EDIT_LEFT or EDIT_RIGHT, and
     * ENDED. measureClipLayouts applies the pan offset only while mode.isEdit() is true and
     * mEdgePosition is set.
     */
    TimelineInterface.Mode mMode;
    /**
     * The handle being dragged. Set in trimmerEdgeBegan and reset to null in trimmerEdgeEnded, so
     * no pan is applied outside a drag.
     */
    private TrimmerEdgeView.Position mEdgePosition;

    /**
     * While true, a new selection is stored but not raised or highlighted, auto trimmer selection
     * is skipped, and setTrack updates existing layouts instead of rebuilding once the track is
     * initialized.
     */
    private boolean mIsTransitionMode = false;
    /**
     * Selects the "on" variants of the transition button images for the selected clip.
     */
    private boolean mIsTransitionCommander = false;
    private boolean mTransitionButtonEnabled = false;

    /**
     * Starts at 50 and is overwritten with the dimension resource on the first measure that places
     * a button. It also serves as the horizontal tolerance for a press in onTouchEvent.
     */
    private int mTransitionButtonLength = 50;

    /**
     * Set on the first setTrack so that later calls in transition mode only update the track.
     */
    private boolean mTrackInitialized = false;

    /**
     * Keyed by the identifier of the clip to the left of each button, which is also the button's
     * tag. Insertion order matches clip order, so bringToFront loops raise buttons left to right.
     */
    private Map<Object, SelectedImageView> mTransitionButtonMap;


    private ThumbnailLoader mLoader;
    private OnEventListener mEventListener;
    private TimelineGestureListener mListener;
    private TimelineAutoScrollHelperListener mAutoScrollListener;
    private OnEventListener mTransitionEventListener;
    private ThumbnailLoader.OnChangeTrackEventListener mChangeTrackEventListener;

    /**
     * Both flags are only stored and read back through the getters and setters here, so callers
     * can check whether a popup or click is pending.
     */
    private boolean mIsShownTransitionPopup;
    private boolean mIsClickedTransitionButton;

    /**
     * -1 means no button is marked. The marked id and x are set on ACTION_DOWN and checked on
     * ACTION_MOVE and ACTION_UP. The last-clicked id survives until
     * performOnTransitionButtonClicked consumes it.
     */
    private long mMarkedTransitionButtonId = -1;
    private long mLastClickedTransitionButtonId = -1;
    private float mMarkedPositionX = -1;

    /**
     * The button currently shown pressed during a touch sequence, so its pressed state can be
     * cleared on move or release.
     */
    SelectedImageView mCurrentImageView;

    public MainLayout(Context context) {
        super(context);
    }

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);

        GlobalContext.context().getResources().getDisplayMetrics();

        mSelectedType = SelectedType.DEFAULT;
        mLoader = new ThumbnailLoader();

        // The factory runs only when the pool needs a new view, so the thumbnail size is read from
        // mRuler at that moment. mRuler must therefore be set before the first thumbnail is
        // requested.
        mPool = new ReusablePool<>(() -> {
            ThumbnailView view = new ThumbnailView(getContext());
            view.initSize((int) mRuler.getThumbnailWidth(), (int) mRuler.getThumbnailHeight());
            view.setLoader(mLoader);
            return view;
        });

        mClipLayouts = new ArrayList<>();
        mTransitionButtonMap = new LinkedHashMap<>();

        // Both listeners are built once and captured by reference. The gesture listener reaches
        // the gesture system through getTimelineGestureListener, and the auto-scroll listener is
        // passed to startAutoScroll.
        initTrimmerGestureListener();
        initAutoScrollHelperListener();

        // Lets children, such as the selected clip raised to the front, draw outside this layout's
        // bounds.
        setClipChildren(false);
    }

    public void initTrimmerGestureListener() {

        mListener = new TimelineGestureListener() {

            @Override
            public void onTrimmerSelected(TrimmerLayout trimmerLayout) {
                // Selection events can come from any TrimmerLayout. Only ClipLayouts currently
                // held in mClipLayouts are reported.
                if (trimmerLayout instanceof ClipLayout) {
                    ClipLayout clipLayout = ((ClipLayout) trimmerLayout);
                    if (!mClipLayouts.contains(clipLayout)) return;

                    if (mEventListener != null && mRuler != null) {
                        // Looks the clip up again in the ruler's track by identifier, so the
                        // listener gets the track's current Clip object, which can differ from the
                        // one the layout holds.
                        Clip clip = mRuler.getTrack().getClip(clipLayout.getClip().getIdentifier().longValue());
                        mEventListener.onMainLayoutTrimmerSelected(
                                MainLayout.this, clipLayout, clip);
                    }
                }
            }

            @Override
            public void onTrimmerUnselected(TrimmerLayout trimmerLayout) {
                if (trimmerLayout instanceof ClipLayout) {
                    ClipLayout clipLayout = ((ClipLayout) trimmerLayout);
                    if (!mClipLayouts.contains(clipLayout)) return;

                    if (mEventListener != null && mRuler != null) {
                        Clip clip = mRuler.getTrack().getClip(clipLayout.getClip().getIdentifier().longValue());
                        mEventListener.onMainLayoutTrimmerUnselected(
                                MainLayout.this, clipLayout, clip);
                    }
                }
            }

            // Whole-trimmer drag callbacks are not acted on. Only the edge callbacks below change
            // clips.
            @Override
            public void onTrimmerDragBegan(TrimmerLayout trimmerLayout, TrimmerTouchPoints points) {

            }

            @Override
            public void onTrimmerDragMoved(TrimmerLayout trimmerLayout, TrimmerTouchPoints points) {

            }

            @Override
            public void onTrimmerDragEnded(TrimmerLayout trimmerLayout, TrimmerTouchPoints points) {

            }

            @Override
            public void onTrimmerEdgeBegan(TrimmerLayout trimmerLayout, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {
                // The contains check comes before the cast. mClipLayouts holds only ClipLayouts,
                // so the cast cannot fail for a layout that passes.
                if (!mClipLayouts.contains(trimmerLayout)) return;

                ClipLayout clipLayout = ((ClipLayout) trimmerLayout);
                // The auto-scroll margin is the ruler length of the clip's current primary range
                // duration. It is turned on here and turned off in onTrimmerEdgeEnded.
                int durationLength = (int) mRuler.getPointFromTime(
                        clipLayout.getClip().getPassRange().getPrimaryRange().getDuration());
                TimelineScrollViewManager.manager().setAutoScrollMarginEnabled(true, durationLength);

                trimmerEdgeBegan(trimmerLayout, points, position);
            }

            @Override
            public void onTrimmerEdgeMoved(TrimmerLayout trimmerLayout, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {
                if (!mClipLayouts.contains(trimmerLayout)) return;

                AGPointF touchPoint = points.getPoint();
                AGPointF localPoint = getLocalPointFromTouchPoint(touchPoint);

                TimelineScrollViewManager manager = TimelineScrollViewManager.manager();

                // While auto-scrolling, edge movement is applied by the auto-scroll listener with
                // the scroll offset added. Applying it here as well would move the edge twice per
                // event.
                if (!manager.isAutoScrolling()) trimmerEdgeMoved(trimmerLayout, localPoint, position);

                Rect visibleRect = new Rect();
                boolean isVisible = getLocalVisibleRect(visibleRect);
                AGRect localRect = new AGRect(visibleRect);

                // Auto-scrolling uses this layout's visible rectangle. When the layout is fully
                // off screen, getLocalVisibleRect returns false and both auto-scroll updates and
                // state checks are skipped.
                if (manager.isAutoScrolling() && isVisible) {
                    manager.autoScrolling(points, localPoint, localRect);
                }

                if (isVisible) {

                    ClipLayout movedClipLayout = (ClipLayout) trimmerLayout;

                    AGRect clipLayoutRect = trimmerLayout.getNaturalRectInWindow();

                    // The start margin is the fixed ruler length of 0.14333333333333334 seconds.
                    // The end margin defaults to the clip's full natural duration and is narrowed
                    // below for each handle.
                    int marginedStartX = (int) mRuler.getPointFromSecond(0.14333333333333334);
                    int marginedEndX = (int) mRuler.getPointFromSecond(
                            movedClipLayout.getClip().getNaturalDurationSeconds());

                    PassRange passRange = movedClipLayout.getEditingPassRange();

                    // For the left handle, the end margin is the natural duration minus the
                    // secondary range duration. For the right handle, it is the natural duration
                    // minus the primary range duration. For example, a 10 s clip with a 2 s
                    // secondary range gives the ruler length of 8 s for the left handle.
                    if (position == TrimmerEdgeView.Position.LEFT) {
                        Time oppositeTime = movedClipLayout.getClip().getNaturalDuration().subtract(
                                passRange.getSecondaryRange().getDuration());
                        marginedEndX = (int) mRuler.getPointFromTime(oppositeTime);

                    } else if (position == TrimmerEdgeView.Position.RIGHT) {
                        Time oppositeTime = movedClipLayout.getClip().getNaturalDuration().subtract(
                                passRange.getPrimaryRange().getDuration());
                        marginedEndX = (int) mRuler.getPointFromTime(oppositeTime);
                    }

                    TimelineAutoScrollHelper.State state = manager.checkEdgeAutoScrolling(
                            points, clipLayoutRect, marginedStartX, marginedEndX, position);

                    // A non-IDLE, non-UNKNOWN state starts scrolling if it is not already running,
                    // and UNKNOWN leaves the current scroll state alone. IDLE stops any running
                    // scroll.
                    if (state != TimelineAutoScrollHelper.State.IDLE) {
                        if (!manager.isAutoScrolling() && state != TimelineAutoScrollHelper.State.UNKNOWN) {
                            manager.startAutoScroll(state, mAutoScrollListener);
                        }
                    } else {
                        if (manager.isAutoScrolling()) {
                            manager.stopAutoScroll();
                        }
                    }
                }
            }

            @Override
            public void onTrimmerEdgeEnded(TrimmerLayout trimmerLayout, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {
                if (!mClipLayouts.contains(trimmerLayout)) return;

                // Scrolling is stopped and the margin turned off before trimmerEdgeEnded
                // re-measures, so the final layout is not computed against a moving scroll.
                TimelineScrollViewManager manager = TimelineScrollViewManager.manager();

                if (manager.isAutoScrolling()) manager.stopAutoScroll();

                manager.setAutoScrollMarginEnabled(false, 0);

                trimmerEdgeEnded(trimmerLayout, points, position);
            }
        };
    }

    public void initAutoScrollHelperListener() {
        // On each auto-scroll step, the last touch points are re-read from the gesture manager,
        // converted to this layout's coordinates, shifted by the scroll center, and applied as an
        // edge move to the selected clip. This way the trim keeps following the finger while the
        // content scrolls under it.
        mAutoScrollListener = new TimelineAutoScrollHelperListener() {
            @Override
            public void onAutoScrollingChanged(TimelineAutoScrollHelper.State state, AGPoint center, AGPoint distance) {
                TimelineGestureManager gestureManager = TimelineGestureManager.manager();

                TrimmerGesture.GestureMode gestureMode = gestureManager.getTrimmerGestureMode();

                TrimmerTouchPoints points = new TrimmerTouchPoints(gestureManager.getPoints());
                AGPointF touchPoint = points.getPoint();
                AGPointF localPoint = gestureManager.getLocalPointF(touchPoint, MainLayout.this);

                // The center offset is added to both axes. For example, a local x of 300 with
                // center.x of 12 gives 312 for the edge position.
                localPoint.set(localPoint.x + center.x, localPoint.y + center.y);

                // Only left and right pan gestures move an edge. Other gesture modes ignore the
                // scroll step.
                if (gestureMode == TrimmerGesture.GestureMode.PAN_LEFT ||
                        gestureMode == TrimmerGesture.GestureMode.PAN_RIGHT) {

                    TrimmerEdgeView.Position position;

                    if (gestureMode == TrimmerGesture.GestureMode.PAN_RIGHT) {
                        position = TrimmerEdgeView.Position.RIGHT;
                    } else {
                        position = TrimmerEdgeView.Position.LEFT;
                    }

                    // The edge move goes to the selected layout, not the one from the gesture.
                    // This relies on the dragged clip also being the selected one.
                    ClipLayout selectedClipLayout = getSelectedClipLayout();

                    if (selectedClipLayout != null) {
                        trimmerEdgeMoved(selectedClipLayout, localPoint, position);
                    }
                }
            }
        };
    }

    /**
     * Releases the loader and pool and drops the list and listeners. Afterwards mLoader and
     * mClipLayouts are null, so methods that use them without a null check must not be called on
     * this instance.
     */
    public void destroy() {

        if (mLoader != null) {
            mLoader.destroy();
            mLoader = null;
        }

        if (mPool != null) {
            mPool.destroy();
            mPool = null;
        }

        if (mClipLayouts != null) {
            mClipLayouts.clear();
            mClipLayouts = null;
        }

        mEventListener = null;
        mTransitionEventListener = null;
        mListener = null;
        mAutoScrollListener = null;

        mSelectedClipLayout = null;
        mSelectedTransitionClipLayout = null;
    }

    @Override
    protected void onLayout(boolean changed, int paramLeft, int paramTop, int paramRight, int paramBottom) {
        super.onLayout(changed, paramLeft, paramTop, paramRight, paramBottom);
    }

    /**
     * Places every clip layout and transition button from the clips' measured content widths.
     * Every trimmer step calls it, as do setTrack, updateTrack and setTransitionButtonEnabled.
     * With async true, the scroll view refresh is posted instead of run inline.
     */
    public void measureClipLayouts(boolean async) {

        if(mClipLayouts != null) {

            // Sums each clip's content width minus its transition width, giving the overlapped
            // total. For example, clips 300 and 200 wide with a 40 px transition on the first give
            // 260 + 200 = 460.
            int totalWidth = 0;
            for(ClipLayout cl : mClipLayouts) {
                cl.measureContent();
                totalWidth += cl.getContentWidth() - cl.getTransitionWidth();
            }

            // Centers the thumbnail strip vertically. For example, a height of 120 and a thumbnail
            // height of 80 give a top of 20.
            int thumbnailTop = (int) ((getLayoutParams().height - mRuler.getThumbnailHeight()) / 2);

            double startPanPoint = 0;
            double endPanPoint = 0;
            double pan = 0;

            // During an edge edit, pan is the free width left after the clips and both handles.
            // For example, a width of 1000, a total of 900 and handles of 20 give a pan of 60. A
            // left drag shifts everything right by 60, and a right drag passes an endPanPoint of
            // -60 to the selected layout only.
            if(mSelectedClipLayout != null && mMode != null && mMode.isEdit() && mEdgePosition != null) {

                pan = (double) getMeasuredWidth() - totalWidth -
                        (getLayoutParams().handleWidth * 2);

                if(mEdgePosition == TrimmerEdgeView.Position.LEFT) {
                    startPanPoint += pan;
                }

                if(mEdgePosition == TrimmerEdgeView.Position.RIGHT) {
                    endPanPoint -= pan;
                }
            }

            // 레이아웃 포지션 계산
            int currentX = (int) (0 + startPanPoint);

            for(int i = 0; i < mClipLayouts.size(); i++) {

                ClipLayout clipLayout = mClipLayouts.get(i);

                // 좌우 핸들 두께를 무시한 content width 기반으로 그리드 width 결정
                int touchItemWidth = clipLayout.getContentWidth() + (getLayoutParams().handleWidth * 2);
                int thumbnailHeight = clipLayout.getContentHeight();

                // Only the selected layout gets the pan offsets. The others are measured with zero
                // pan but still start at the shifted currentX.
                if (clipLayout == mSelectedClipLayout) {
                    clipLayout.measureParams(touchItemWidth, thumbnailHeight, currentX, thumbnailTop, startPanPoint, endPanPoint);
                } else {
                    clipLayout.measureParams(touchItemWidth, thumbnailHeight, currentX, thumbnailTop, 0, 0);
                }

                clipLayout.refreshLayout();

                double significantWidth = 0;

                // The transition overlap is taken out only for a NORMAL ruler. For other ruler
                // types, clips are laid end to end and buttons sit exactly at the boundary.
                if(mRuler.getType() == TimelineRuler.Type.NORMAL) {
                    significantWidth = clipLayout.getTransitionWidth();
                }

                // transition 폭 제거
                currentX += (clipLayout.getContentWidth() - significantWidth);

                // The last clip has no button, since a button always belongs to the clip on its
                // left.
                if(i < mClipLayouts.size() - 1) {
                    SelectedImageView transitionButton = mTransitionButtonMap.get(clipLayout.getClip().getIdentifier());

                    setTransitionButtonResource(clipLayout.getClip(), transitionButton);

                    mTransitionButtonLength = getResources().getDimensionPixelSize(R.dimen.av_transition_connector);

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mTransitionButtonLength, mTransitionButtonLength);
                    // Centers the button over the overlap after the left handle. For example,
                    // currentX 260, handle 20, overlap 40 and button 50 give 260 + 20 + 20 - 25 =
                    // 275.
                    lp.leftMargin = currentX + getLayoutParams().handleWidth + ((int)significantWidth / 2) - (mTransitionButtonLength / 2);
                    lp.topMargin = (thumbnailHeight / 2) - (mTransitionButtonLength / 2);
                    transitionButton.setLayoutParams(lp);
                    if (mTransitionButtonEnabled) {
                        transitionButton.setVisibility(View.VISIBLE);

                        ClipLayout nextClipLayout = mClipLayouts.get(i + 1);
                        // Each neighbour's pass-ranged duration is halved. If either half is below
                        // 200000 in Time's raw value, the button stays visible at full alpha but
                        // is disabled and drawn with the 0.6 disabled multiplier.
                        long leftClipDuration = clipLayout.getClip().getDurationPassRanged().getValue() / 2;
                        long rightClipDuration = nextClipLayout.getClip().getDurationPassRanged().getValue() / 2;

                        if(leftClipDuration < 200000 || rightClipDuration < 200000) {
                            transitionButton.setAlpha(1.0f);
                            transitionButton.setEnabled(false);
                            transitionButton.setStateDisabledMultiplier(0.6f);
                        } else {
                            transitionButton.setAlpha(1.0f);
                            transitionButton.setEnabled(true);
                            transitionButton.setStatePressedMultiplier(0.5f);
                        }
                    } else {
                        // When buttons are off, all of them are hidden, not just the current one.
                        // This repeats for each clip.
                        showHideTransitionButtons(false);
                    }
                }
            }

            // Sets the z-order: the selected clip goes above the other clips, then every button
            // goes above all clips so buttons stay tappable where clips overlap.
            if(mSelectedClipLayout != null) {
                mSelectedClipLayout.bringToFront();
            }

            if(mTransitionButtonMap != null) {
                mTransitionButtonMap.forEach((o, imageView) -> imageView.bringToFront());
            }
        }

        // The enclosing TimelineScrollView is looked up by name. If none is found, only the child
        // layout changes.
        ViewGroup targetVG = UIUtil.getParentViewGroup(this, "TimelineScrollView");
        if(targetVG != null) {
            TimelineScrollView _targetVG = (TimelineScrollView) targetVG;
            if(async) { this.post(() -> _targetVG.performRefresh()); }
            else { _targetVG.performRefresh(); }
        }
    }

    @Override
    public void onRelayLayoutBack(int position, int layoutLeft, int layoutTop, int layoutRight, int layoutBottom, int deltaLeft, int deltaTop, int deltaRight) {

    }

    @Override
    public void onRelayLayoutFront(int position, int layoutLeft, int layoutTop, int layoutRight, int layoutBottom, int moderatorLeft, int moderatorTop, int moderatorRight) {

        // Pending thumbnail loads are cancelled before new ones are requested for the relayed
        // position, so stale work does not pile up while scrolling.
        mLoader.cancel(true);
        updateThumbnail(position);
    }

    /**
     * Keeps the existing layouts instead of rebuilding. On each call, at most one layout whose
     * clip is gone from the track is removed, along with its button. The remaining layouts are
     * matched to clips by identifier and rebound to their new index and pass-ranged time range. A
     * clip without a layout gets none here.
     */
    public void updateTrack(MultiTrack track) {

        if(track != null) {
            mTrack = track;

            Iterator<ClipLayout> iterator = mClipLayouts.iterator();
            while(iterator.hasNext()) {
                ClipLayout clipLayout = iterator.next();
                Clip clip = track.getClip(clipLayout.getClip().getIdentifier().longValue());
                if (clip == null) {
                    iterator.remove();
                    SelectedImageView btn = mTransitionButtonMap.remove(clipLayout.getClip().getIdentifier());
                    if (btn != null) {
                        removeView(btn);
                    }
                    removeView(clipLayout);
                    break;
                }
            }

            // Matching is by identifier, not position, so reordered clips keep their layouts and
            // only their index changes.
            for(int i = 0; i < track.getClips().size(); i++) {
                Clip newClip = track.getClip(i);

                for(int j = 0; j < mClipLayouts.size(); j++) {
                    ClipLayout clipLayout = mClipLayouts.get(j);
                    if(Objects.equals(clipLayout.getClip().getIdentifier(), newClip.getIdentifier())) {
                        clipLayout.setClipAndIndex(newClip, i);
                        // -2 is the track index given to every main-track item, the same value
                        // setTrack uses when creating items.
                        clipLayout.getItem().setTrackIndex(-2);

                        clipLayout.getItem().setTimeRange(newClip.getTimeRangePassRanged());
                        break;
                    }
                }
            }
        }

        measureClipLayouts(false);

        mTransitionButtonMap.forEach((o, imageView) -> imageView.bringToFront());
    }

    public void updateThumbnail(int startX) {
        // Loads a window two short-screen lengths wide starting at startX.
        updateThumbnail(startX, GlobalFeature.getScreenShortLength() * 2 + startX);
    }

    public void updateThumbnail(int startX, int endX) {

        for(int i = 0; i < mClipLayouts.size(); i++) {

            ClipLayout clipLayout = mClipLayouts.get(i);

            // Converts the window to each clip's local coordinates and clamps it to the clip. For
            // example, a window of 500..1500 over a clip at left 800 that is 400 wide becomes
            // 0..400. A clip at left 2000 gets an end of -500 and is skipped.
            int adjustStartX = startX - clipLayout.getLeft();
            int adjustEndX = endX - clipLayout.getLeft();

            if(adjustStartX < 0) {
                adjustStartX = 0;
            }

            if(adjustEndX > UIUtil.getViewWidth(clipLayout)) {
                adjustEndX = UIUtil.getViewWidth(clipLayout);
            }

            if(adjustStartX < adjustEndX) {
                clipLayout.loadThumbnail(adjustStartX, adjustEndX);
            }
        }
    }

    public void invalidateThumbnail() {

        for(int i = 0; i < mClipLayouts.size(); i++) {
            mClipLayouts.get(i).invalidateThumbnail();
        }
    }

    public void loaderCancel(boolean force) {
        mLoader.cancel(force);
    }

    // 클립 레이아웃 내 contentLayout 전달인자 처리
    public void addClipOverlayLayout(int clipIndex, ViewGroup viewGroup) { mClipLayouts.get(clipIndex).addOverlayLayout(viewGroup); }
    public void addClipContentLayout(int clipIndex, ViewGroup viewGroup) { addClipContentLayout(clipIndex, viewGroup, true); }
    public void addClipContentLayout(int clipIndex, ViewGroup viewGroup, boolean isHideTitle) { mClipLayouts.get(clipIndex).addTitleContentLayout(viewGroup, isHideTitle); }
    public void removeClipContentLayout(int clipIndex) {
        mClipLayouts.get(clipIndex).removeContentLayout();
    }
    public void removeClipOverlayLayout(int clipIndex) {
        mClipLayouts.get(clipIndex).removeOverlayLayout();
    }

    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    public void setOnTransitionEventListener(OnEventListener listener) {
        mTransitionEventListener = listener;
    }

    public void setOnChangeTrackEventListener(ThumbnailLoader.OnChangeTrackEventListener listener) {
        mChangeTrackEventListener = listener;
    }

    /**
     * Matches the layout's own identifier, which getItemLength also uses as a clip index.
     * setSelectedClipLayoutByClipIdentifier matches the clip's identifier instead.
     */
    public void setSelectedClipLayout(int identifier) {

        if(mClipLayouts != null) {

            ClipLayout tLayout = null;

            for(ClipLayout cl : mClipLayouts) {
                if(cl.getIdentifier() == identifier) {
                    tLayout = cl;
                    break;
                }
            }

            if(tLayout != null) {
                setSelectedClipLayout(tLayout);
            }
        }
    }

    public void setSelectedClipLayoutByClipIdentifier(int identifier) {

        if(mClipLayouts != null) {

            ClipLayout tLayout = null;

            for(ClipLayout cl : mClipLayouts) {
                if(cl.getClip().getIdentifier().longValue() == identifier) {
                    tLayout = cl;
                    break;
                }
            }

            if(tLayout != null) {
                setSelectedClipLayout(tLayout);
            }
        }

    }

    /**
     * In SINGLE mode a null selection is ignored. Otherwise the previous layout is always
     * unhighlighted. The new one is stored even in transition mode, but is only raised and
     * highlighted outside it.
     */
    public void setSelectedClipLayout(ClipLayout clipLayout) {

        if(mSelectedType == SelectedType.SINGLE && clipLayout == null) return;

        ClipLayout prevSelectedClipLayout = mSelectedClipLayout;
        mSelectedClipLayout = clipLayout;

        if(prevSelectedClipLayout != null) {
            prevSelectedClipLayout.setSelected(false);
        }

        // transition 모드까지 감안해야됨
        if(mSelectedClipLayout != null && !mIsTransitionMode) {
            mSelectedClipLayout.bringToFront();
            mSelectedClipLayout.setSelected(true);
        }
    }


    /**
     * Switching to SINGLE picks a clip right away; switching to DEFAULT clears the selection.
     */
    public void setSelectedType(SelectedType selectedType) {
        this.mSelectedType = selectedType;

        if (mSelectedType == SelectedType.SINGLE) {
            performAutoSelectedTrimmer();
        } else {
            performUnselectedTrimmer();
        }
    }

    public void setIsTransitionMode(boolean isTransitionMode, boolean isTransitionCommander) {
        this.mIsTransitionMode = isTransitionMode;
        this.mIsTransitionCommander = isTransitionCommander;
    }

    /**
     * Re-measures at once so the button visibility and enabled states are applied.
     */
    public void setTransitionButtonEnabled(boolean transitionButtonEnabled) {
        this.mTransitionButtonEnabled = transitionButtonEnabled;

        measureClipLayouts(false);
    }

    @Override
    public void setTrack(MultiTrack track) {
        setTrack(track, false);
    }

    /**
     * Rebuilds everything when forced, on the first call, or outside transition mode. Otherwise it
     * only updates the existing layouts, so the transition UI survives track changes.
     */
    public void setTrack(MultiTrack track, boolean redraw) {
        super.setTrack(track);

        if (redraw || !mTrackInitialized || !mIsTransitionMode) {
            mTrackInitialized = true;

            if(mClipLayouts != null) {
                for(ClipLayout clipLayout : mClipLayouts) {
                    clipLayout.destroy();
                    removeView(clipLayout);
                }
                mClipLayouts.clear();
            }

            mClipLayouts = new ArrayList<>();

            clearTransitionButton();
            mTransitionButtonMap = new LinkedHashMap<>();

            // The loader is switched to the new track before thumbnails are preloaded, so the
            // cache checks below run against it.
            mLoader.changeTrack(track, mChangeTrackEventListener);

            TimelineRuler.Type rulerType = mRuler.getType();

            if(track != null) {

                int i = 0;

                for (Clip clip : track.getClips()) {

                    ClipLayout clipLayout = new ClipLayout(getContext(), getLayoutParams().handleWidth);

                    clipLayout.setClipAndIndex(clip, i);
                    clipLayout.setRuler(mRuler);
                    clipLayout.setPool(mPool);

                    if (rulerType == TimelineRuler.Type.TRIM) {
                        // A TRIM ruler shows each clip's full time range, while other rulers show
                        // the pass-ranged one.
                        clipLayout.setItem(new TimelineItem(i, -2, clip.getTimeRange()));
                    } else {
                        clipLayout.setItem(new TimelineItem(i, -2, clip.getTimeRangePassRanged()));
                    }

                    // 클립의 섬네일 개수만큼 조회해서 캐시 여부 확인
                    int thumbnailCount = mRuler.getThumbnailCount(clip);
                    // Samples about five thumbnail keys per clip, with a step of at least 2. For
                    // example, 23 thumbnails give a step of 4 and keys 0, 4, 8, 12, 16, 20; 3
                    // thumbnails give keys 0 and 2. Missing bitmaps are loaded synchronously on
                    // the calling thread.
                    int step = thumbnailCount / 5;
                    step = step < 2 ? 2 : step;

                    for (int key = 0; key < thumbnailCount; key += step) {
                        int index = mRuler.getThumbnailIndexFromKey(key);

                        ThumbnailItem item = ThumbnailItem.getItem(clip);

                        if (!mLoader.existsCacheBitmap(item)) {
                            mLoader.loadSync(clip, index);
                        }
                    }
                    // The refresh is posted so it runs after the layout has been added and laid
                    // out.
                    clipLayout.post(() -> clipLayout.refreshLayout());
                    addView(clipLayout);
                    mClipLayouts.add(clipLayout);

                    // transition layout
                    if(i < track.getClips().size() - 1) {
                        addTransitionButton(clipLayout);
                    }

                    i++;
                }
            }

            measureClipLayouts(false);

        } else {
            updateTrack(track);
        }

    }

     /**
      * Creates the button for the gap after this clip and tags it with the clip identifier, which
      * also keys mTransitionButtonMap. It is not clickable, because presses are detected in
      * onTouchEvent by screen hit tests.
      */
     private void addTransitionButton(ClipLayout clipLayout) {
         SelectedImageView transitionButton = new SelectedImageView(getContext());
         transitionButton.setPressStateAlphaMode(SelectedImageView.PressedStateAlphaType.COLOR_APPLIED);
         transitionButton.setPressedColorAlpha(153, 0, 0, 0);
         transitionButton.setTag(clipLayout.getClip().getIdentifier());

         setTransitionButtonResource(clipLayout.getClip(), transitionButton);
         transitionButton.setClickable(false);
         addView(transitionButton);

         mTransitionButtonMap.put(transitionButton.getTag(), transitionButton);
     }

    public void setClipLayoutTrimmerHandleType(TrimmerEdgeView.HandleType handleType) {

        for(ClipLayout clipLayout : mClipLayouts) {
            if (clipLayout != null) {
                clipLayout.getEdgeView().setHandleType(handleType);
            }
        }
    }

    public void showHideClipLayoutChildTitle(boolean visible) {

        for(ClipLayout clipLayout : mClipLayouts) {
            if (clipLayout != null) {
                clipLayout.showHideChildTitleContentLayout(visible);
            }
        }

    }

    public void setShowHideTransitionPopup(boolean isShownTransitionPopup) {
        mIsShownTransitionPopup = isShownTransitionPopup;
    }

    public void setClickedTransitionButton(boolean clicked) {
        mIsClickedTransitionButton = clicked;

        if (mCurrentImageView != null) {
            mCurrentImageView.setPressed(clicked);
        }
    }

    /**
     * Compares the clip identifier, unboxed, with the long. Returns null when no layout holds that
     * clip.
     */
    public ClipLayout getClipLayoutByIdentifier(long identifier) {

        for(ClipLayout clipLayout : mClipLayouts) {
            if(clipLayout.getClip().getIdentifier() == identifier) {
                return clipLayout;
            }
        }

        return null;
    }

    /**
     * Returns the position in mClipLayouts, or -1 when no layout holds that clip.
     */
    public int getClipLayoutIndexByIdentifier(long identifier) {
        int result = 0;

        for(ClipLayout clipLayout : mClipLayouts) {
            if(clipLayout.getClip().getIdentifier() == identifier) {
                return result;
            }

            result += 1;
        }

        return -1;
    }

    /**
     * Returns the live map, so changes made by callers affect this layout.
     */
    public Map<Object, SelectedImageView> getTransitionButtons() {
        return mTransitionButtonMap;
    }

    public void showHideTransitionButtons(boolean visible) {
        if (mTransitionButtonMap != null) {
            mTransitionButtonMap.forEach((o, imageView) -> {
                if(visible) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            });
        }
    }

    public ClipLayout getSelectedClipLayout() {
        return mSelectedClipLayout;
    }

    /**
     * Returns 0 when nothing is selected, the same value as for the first clip.
     */
    public int getSelectedClipIndex() {

        for (int i = 0; i < mClipLayouts.size(); i++) {
            ClipLayout clipLayout = mClipLayouts.get(i);
            if (mSelectedClipLayout == clipLayout) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public int getRelayChildMarginLeft() {
        return mRuler.getMarginLength();
    }

    @Override
    public int getRelayChildMarginRight() {
        return mRuler.getMarginLength();
    }

    public TimelineGestureListener getTimelineGestureListener() {
        return mListener;
    }

    /**
     * Sums the ruler lengths of layouts from startIndex up to but not including endIndex.
     */
    public int getItemLength(int startIndex, int endIndex) {

        int length = 0;

        for (int i = startIndex; i < endIndex; i++) {
            length += getRulerLengthFromTime(mClipLayouts.get(i).getTimeRange().getDuration());
        }

        return length;
    }

    /**
     * Uses the layout identifier as its index. The RIGHT edge includes the clip itself, and the
     * LEFT edge stops before it.
     */
    public int getItemLength(ClipLayout clipLayout, TrimmerEdgeView.Position position) {

        int startIndex = 0;
        int endIndex = (position == TrimmerEdgeView.Position.RIGHT) ?
                clipLayout.getIdentifier() + 1 : clipLayout.getIdentifier();

        return getItemLength(startIndex, endIndex);
    }

    public List<ClipLayout> getClipLayouts() {
        return mClipLayouts;
    }

    public MultiTrack getTrack() {
        return mTrack;
    }

    /**
     * Picks a clip when none is selected: the first clip whose priority range contains the time at
     * the grandparent's scroll X, or else the first clip. Does nothing in transition mode.
     */
    public void performAutoSelectedTrimmer() {

        if(mIsTransitionMode) { return; }

        if(mSelectedClipLayout == null) {

            ClipLayout selectedLayout = null;

            if(mClipLayouts.size() > 0) {

                ViewParent vp = getParent().getParent();
                ViewGroup vg = null;
                if (vp instanceof ViewGroup) {
                    vg = (ViewGroup)vp;
                }

                if(vg != null) {

                    int panX = vg.getScrollX();
                    double second = mRuler.getSecondFromPoint(panX);
                    Time time = new Time(second);

                    for(ClipLayout clipLayout : mClipLayouts) {
                        if(clipLayout.getClip().getPriorityRange().contains(time)) {
                            selectedLayout = clipLayout;
                            break;
                        }
                    }
                }
            }

            if(selectedLayout == null) {
                if(mClipLayouts.size() > 0) {
                    selectedLayout = mClipLayouts.get(0);
                }
            }

            if(selectedLayout != null) {

                if(mSelectedClipLayout != selectedLayout) {
                    setSelectedClipLayout(selectedLayout);
                }
            }
        }
    }

    public void performUnselectedTrimmer() {

        setSelectedClipLayout(null);

    }

    @Override
    public void refreshLayout() {

        for(ClipLayout clipLayout : mClipLayouts) {
            clipLayout.refreshLayout();
        }
    }

    /**
     * Refreshes scrolling only for clips whose parent rect overlaps this layout's visible rect.
     */
    public void refreshScroll() {

        Rect rect = new Rect();
        getLocalVisibleRect(rect);

        for(ClipLayout clipLayout : mClipLayouts) {

            Rect visibleRect = PositionUtil.getRectOnParent(clipLayout);

            if(visibleRect.intersect(rect)) {
                clipLayout.refreshScroll();
            }
        }
    }

    /**
     * Records the starting state through cache and modeBeginEdit. trimmerEdgeMoved reads that
     * state back as the began time and pass ranges, so this must run before any move.
     */
    public void trimmerEdgeBegan(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints, TrimmerEdgeView.Position position) {
        mMode = TimelineInterface.Mode.BEGAN;

        trimmerLayout.cache();

        mEdgePosition = position;

        ClipLayout clipLayout = (ClipLayout) trimmerLayout;
        clipLayout.modeBeginEdit();

        if(mEventListener != null) {
            mEventListener.onMainLayoutTrimmerEdgeBegin(MainLayout.this, clipLayout, position);
        }
    }

    public void trimmerEdgeMoved(TrimmerLayout trimmerLayout, AGPointF touchPoint, TrimmerEdgeView.Position position) {

        ClipLayout clipLayout = (ClipLayout) trimmerLayout;

        TimeRange beganTimeRange = clipLayout.modeGetBeganTimeRange();
        PassRange beganPassRange = clipLayout.modeGetBeganPassRange();
        PassRange editingPassRange = clipLayout.getEditingPassRange();

        // The left edge sets the primary range end from the began duration plus the drag. For
        // example, with the began start at point 100 after the handle, a touch at 160 and 100 px
        // per second: 0.6 s + 1 s began gives 1.6 s.
        if(position == TrimmerEdgeView.Position.LEFT) { // 좌측 핸들

            mMode = TimelineInterface.Mode.EDIT_LEFT;

            double beganOriginPoint = getRulerPointFromTime(beganTimeRange.getStart());
            double seconds = getRulerSecondFromLength(touchPoint.x - beganOriginPoint);
            seconds += beganPassRange.getPrimaryRange().getDuration().getSeconds();

            Time primaryRangeEndTime = new Time(seconds);

            // The limit is the layout end time, or the natural duration when that is zero, minus
            // the minimum trim. If that limit falls below the minimum itself, the end becomes
            // zero.
            Time seconadryMaxTime = clipLayout.getEndTime();
            seconadryMaxTime = seconadryMaxTime.isZero() ? clipLayout.getClip().getNaturalDuration() : seconadryMaxTime;
            Time minTrimTime = Time.minTrimTime();
            Time secondaryLimitTime = seconadryMaxTime.subtract(minTrimTime);
            if (secondaryLimitTime.getSeconds() < minTrimTime.getSeconds()) {
                secondaryLimitTime = minTrimTime;
                primaryRangeEndTime = Time.zero();
            }

            if(primaryRangeEndTime.getSeconds() > secondaryLimitTime.getSeconds()) {
                primaryRangeEndTime = secondaryLimitTime;
            }

            TimeRange primaryRange = editingPassRange.getPrimaryRange().clone();
            primaryRange.setEnd(primaryRangeEndTime);

            editingPassRange.setPrimaryRange(primaryRange);
            clipLayout.modeChangePassRange(mMode, editingPassRange);
        }
        else if(position == TrimmerEdgeView.Position.RIGHT) { // 우측 핸들

            mMode = TimelineInterface.Mode.EDIT_RIGHT;

            // The right edge measures the drag leftward from the began end and adds the began
            // secondary duration. A negative result becomes 0.
            double seconds = getRulerSecondFromLength(getRulerPointFromTime(beganTimeRange.getEnd()) - touchPoint.x);
            seconds += beganPassRange.getSecondaryRange().getDuration().getSeconds();

            Time naturalTime = new Time(clipLayout.getClip().getNaturalDuration());

            Time secondaryRangeEndTime = new Time(seconds < 0 ? 0 : seconds);
            Time primaryMinTime = clipLayout.getStartTime();
            primaryMinTime = primaryMinTime.isZero() ? Time.zero() : primaryMinTime;
            Time minTrimTime = primaryMinTime.add(Time.minTrimTime());
            // If the remainder after the secondary falls below the start time plus the minimum
            // trim, the secondary is cut to fit. For example, with natural 10 s, start 2 s and a
            // trim of 1 s, a secondary of 8 s becomes 7 s with a limit of 3 s.
            Time primaryLimitTime = naturalTime.subtract(secondaryRangeEndTime);
            if (primaryLimitTime.getSeconds() < minTrimTime.getSeconds()) {
                secondaryRangeEndTime = new Time(clipLayout.getClip().getNaturalDuration()).subtract(minTrimTime);
                primaryLimitTime = minTrimTime;
            }

            TimeRange secondaryRange = TimeRange.valueOf(primaryLimitTime, secondaryRangeEndTime);

            editingPassRange.setSecondaryRange(secondaryRange);
            clipLayout.modeChangePassRange(mMode, editingPassRange);
        }

        // The reported time uses the raw touch x without the handle offset, unlike the point
        // helpers used above.
        double movedSecond = mRuler.getSecondFromPoint(touchPoint.x);
        Time movedTime = new Time(movedSecond);

        // Transitions are checked against the new range before re-measuring, so transition widths
        // used in layout are current.
        refreshTransitionWhenTrimmed(clipLayout, false);

        measureClipLayouts(false);

        clipLayout.refreshLayout();

        if (mEventListener != null) {
            mEventListener.onMainLayoutTrimmerEdgeMoved(MainLayout.this, clipLayout, position, movedTime);
        }
    }

    /**
     * Commits the editing range, re-measures with mEdgePosition cleared so no pan applies, reports
     * the end, and reselects the layout by its identifier.
     */
    public void trimmerEdgeEnded(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints, TrimmerEdgeView.Position position) {

        ClipLayout clipLayout = (ClipLayout) trimmerLayout;
        clipLayout.modeEndEdit(clipLayout.getEditingPassRange());

        refreshTransitionWhenTrimmed(clipLayout, true);

        measureClipLayouts(false);

        clipLayout.refreshLayout();

        mMode = TimelineInterface.Mode.ENDED;
        mEdgePosition = null;

        if(mEventListener != null) {
            mEventListener.onMainLayoutTrimmerEdgeEnded(
                    MainLayout.this, clipLayout, position);
        }

        setSelectedClipLayout(clipLayout.getIdentifier());
    }

    /**
     * Checks the clip's own transition, or else the transition of the clip before it, since
     * trimming can shorten either side of a transition.
     */
    public void refreshTransitionWhenTrimmed(ClipLayout clipLayout, boolean ended) {
        Clip clip = clipLayout.getClip();

        if(clip.hasTransition()) {

            Transition transition = clip.getTransition();

            if (transition != null) {
                Transition.validateTimeRange(clipLayout, transition, ended);
            }
        }
        else {
            // before transition check
            int selectedClipIndex = mTrack.getClipIndex(clip.getIdentifier().longValue());

            // 클립 본인과 거리가 1일 때.
            if (selectedClipIndex > 0) {
                List<Clip> clips = mTrack.getClips();
                Clip preClip = clips.get(selectedClipIndex - 1);
                if(preClip.hasTransition()) {

                    Transition transition = preClip.getTransition();

                    if (transition != null) {
                        Transition.validateTimeRange(clipLayout, preClip, transition, ended);
                    }
                }
            }
        }
    }

    /**
     * Enters transition mode and keeps the commander flag. The button tag, as a long, finds the
     * clip. Callbacks fire only when a main listener is set and a layout holds that clip.
     */
    public void onTransitionButtonClicked(SelectedImageView selectedBtn, int status) {

        setIsTransitionMode(true, mIsTransitionCommander);

        Clip selectedClip = mTrack.getClip((long) selectedBtn.getTag());

        if (selectedClip == null) {return;}

        if(mEventListener != null) {

            ClipLayout selectedLayout = getClipLayoutByIdentifier((long) selectedBtn.getTag());

            if(selectedLayout != null) {
                setSelectedClipLayout(selectedLayout);

                mEventListener.onMainLayoutTransitionButtonClicked(MainLayout.this, selectedLayout, status,
                        selectedBtn);

                if(mTransitionEventListener != null) {
                    mTransitionEventListener.onMainLayoutTransitionButtonClicked(
                            MainLayout.this, selectedLayout, status, selectedBtn);
                }
            }
        }
    }

    /**
     * Resets every button image except the one tagged with exceptionIdentifier.
     */
    public void resetButtonImages(long exceptionIdentifier) {

        mTransitionButtonMap.forEach((o, imageView) -> {
            long tag = (Long) imageView.getTag();

            if(tag != exceptionIdentifier) {
                Clip clip = mTrack.getClip(tag);
                setTransitionButtonResource(clip, imageView);
            }
        });
    }

    /**
     * Never consumes events, always returning false. DOWN marks a visible button hit in screen
     * coordinates. MOVE cancels the mark after more than half a button length of horizontal
     * travel, for example 25 px for 50. UP on the same button records it for
     * performOnTransitionButtonClicked.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            setClickedTransitionButton(false);

            for (int i = 0; i < mClipLayouts.size(); i++) {

                ClipLayout clipLayout = mClipLayouts.get(i);
                SelectedImageView selectedBtn = mTransitionButtonMap.get(clipLayout.getClip().getIdentifier());

                if (selectedBtn != null && selectedBtn.isShown()) {

                    int[] location = new int[2];
                    selectedBtn.getLocationOnScreen(location);

                    Rect target = new Rect();
                    target.left = location[0];
                    target.top = location[1];
                    target.right = target.left + selectedBtn.getWidth();
                    target.bottom = target.top + selectedBtn.getHeight();

                    // Raw coordinates are used because the button rect comes from
                    // getLocationOnScreen.
                    if (target.contains((int) event.getRawX(), (int) event.getRawY())) {
                        mMarkedTransitionButtonId = ((Long) selectedBtn.getTag()).longValue();
                        mMarkedPositionX = event.getX();

                        selectedBtn.setPressed(true);
                        mCurrentImageView = selectedBtn;
                        setClickedTransitionButton(true);

                        return false;
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mMarkedTransitionButtonId >= 0) {
                if (Math.abs(event.getX() - mMarkedPositionX) > mTransitionButtonLength / 2) {
                    mMarkedTransitionButtonId = -1;
                    mMarkedPositionX = -1;

                    if (mCurrentImageView != null) {
                        mCurrentImageView.setPressed(false);
                    }

                    return false;
                }

                if (mCurrentImageView != null) {
                    mCurrentImageView.setPressed(true);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mMarkedTransitionButtonId >= 0) {

                for (int i = 0; i < mClipLayouts.size(); i++) {

                    ClipLayout clipLayout = mClipLayouts.get(i);
                    SelectedImageView selectedBtn = mTransitionButtonMap.get(clipLayout.getClip().getIdentifier());

                    if (selectedBtn != null) {
                        int[] location = new int[2];
                        selectedBtn.getLocationOnScreen(location);

                        Rect target = new Rect();
                        target.left = location[0];
                        target.top = location[1];
                        target.right = target.left + selectedBtn.getWidth();
                        target.bottom = target.top + selectedBtn.getHeight();

                        if (target.contains((int) event.getRawX(), (int) event.getRawY())) {
                            if (mMarkedTransitionButtonId == (Long) selectedBtn.getTag()) {
                                mLastClickedTransitionButtonId = mMarkedTransitionButtonId;

                                selectedBtn.setPressed(false);

                                // A disabled button still records the click, but does not set the
                                // popup flag.
                                if (selectedBtn.isEnabled()) {
                                    setShowHideTransitionPopup(true);
                                }
                                mMarkedTransitionButtonId = -1;
                                mMarkedPositionX = -1;
                                mCurrentImageView = null;
                                setClickedTransitionButton(true);

                                return false;
                            }
                        }
                    }
                }
            }

            // Any other release clears the press and the mark.
            if (mCurrentImageView != null) {
                mCurrentImageView.setPressed(false);
            }

            mCurrentImageView = null;
            mMarkedTransitionButtonId = -1;
            mMarkedPositionX = -1;
        }

        return false;
    }

    /**
     * Sends the recorded click as status 0 for an enabled button or 1 for a disabled one, then
     * clears the record.
     */
    public void performOnTransitionButtonClicked() {

        if (mLastClickedTransitionButtonId >= 0) {

            for (int i = 0; i < mClipLayouts.size(); i++) {

                ClipLayout clipLayout = mClipLayouts.get(i);
                SelectedImageView selectedBtn = mTransitionButtonMap.get(clipLayout.getClip().getIdentifier());

                if (selectedBtn != null) {

                    if (mLastClickedTransitionButtonId == (Long) selectedBtn.getTag()) {

                        if (selectedBtn.isEnabled()) {
                            onTransitionButtonClicked(selectedBtn, 0);
                        } else {
                            onTransitionButtonClicked(selectedBtn, 1);
                        }
                    }
                }
            }

            mLastClickedTransitionButtonId = -1;
        }
    }

    public void setTransitionButtonResource(Clip clip, SelectedImageView transitionButtonLayout){
        setTransitionButtonResource(clip, transitionButtonLayout, false);
    }

    /**
     * Chooses the image from the transition and commander flag alone, whether or not the clip is
     * selected.
     */
    public void setTransitionButtonFocus(Clip clip, SelectedImageView transitionButtonLayout){
        if (clip.hasTransition()) {
            transitionButtonLayout.setImageResource(R.drawable.transition_timeline_apply_on);
        } else {
            if(mIsTransitionCommander) {
                transitionButtonLayout.setImageResource(R.drawable.transition_timeline_default_on);
            } else {
                transitionButtonLayout.setImageResource(R.drawable.transition_timeline_default);
            }
        }
    }

    /**
     * Only the selected clip's button can show an "on" image, and only when in commander mode or
     * focused. Other buttons show the plain image for their transition state.
     */
    public void setTransitionButtonResource(Clip clip, SelectedImageView transitionButtonLayout, boolean isFocused){

        if(transitionButtonLayout != null) {

            if (getSelectedClipLayout() != null
                    && Objects.equals(getSelectedClipLayout().getClip().getIdentifier(), clip.getIdentifier())) {

                if (clip.hasTransition()) {
                    if (mIsTransitionCommander || isFocused) {
                        transitionButtonLayout.setImageResource(R.drawable.transition_timeline_apply_on);
                    } else {
                        transitionButtonLayout.setImageResource(R.drawable.transition_timeline_apply);
                    }
                } else {
                    if (mIsTransitionCommander || isFocused) {
                        transitionButtonLayout.setImageResource(R.drawable.transition_timeline_default_on);
                    } else {
                        transitionButtonLayout.setImageResource(R.drawable.transition_timeline_default);
                    }
                }
            } else {
                if (clip.hasTransition()) {
                    transitionButtonLayout.setImageResource(R.drawable.transition_timeline_apply);
                } else {
                    transitionButtonLayout.setImageResource(R.drawable.transition_timeline_default);
                }
            }
        }
    }

    /**
     * Sets every button to its plain image from hasTransition alone.
     */
    public void resetTransitionButton(Long selectedIdentifier) {

        for (ClipLayout layout : getClipLayouts()) {
            Clip clip = layout.getClip();
            SelectedImageView btn = getTransitionButtons().get(clip.getIdentifier());

            if (btn != null) {
                if (clip.hasTransition()) {
                    btn.setImageResource(R.drawable.transition_timeline_apply);
                } else {
                    btn.setImageResource(R.drawable.transition_timeline_default);
                }
            }
        }
    }

    /**
     * Restores a stored transition selection first. Failing that, it picks the clip whose button x
     * is nearest the grandparent's scroll X, or the first clip if none is found.
     */
    public void performAutoSelectedTransition() {

        if(mSelectedTransitionClipLayout != null) {
            setSelectedClipLayout(mSelectedTransitionClipLayout);
            mSelectedTransitionClipLayout = null;
        }

        if (mSelectedClipLayout == null) {
            ClipLayout selectedLayout = null;

            if (mClipLayouts.size() > 0) {

                ViewParent vp = getParent().getParent();
                ViewGroup vg = null;
                if (vp instanceof ViewGroup) {
                    vg = (ViewGroup)vp;
                }

                if (vg != null) {

                    int panX = vg.getScrollX();
                    // Only buttons closer than 99999 count. If none qualifies, id stays 0 and the
                    // lookup can return null, which falls back to the first clip.
                    float distance = 99999;
                    long id = 0;

                    for (ClipLayout clipLayout : mClipLayouts) {
                        SelectedImageView btn = mTransitionButtonMap.get(clipLayout.getClip().getIdentifier());

                        if (btn != null) {
                            float d = Math.abs(btn.getX() - panX);

                            if ( d < distance) {
                                distance = d;
                                id = (Long) btn.getTag();
                            }
                        }
                    }

                    selectedLayout = getClipLayoutByIdentifier(id);
                }
            }

            if (selectedLayout == null) {
                if (mClipLayouts.size() > 0) {
                    selectedLayout = mClipLayouts.get(0);
                }
            }

            if (selectedLayout != null) {
                if (mSelectedTransitionClipLayout != selectedLayout) {
                    setSelectedClipLayout(selectedLayout);
                }
            }
        }
    }

    /**
     * Removes each button from the view before clearing the map, so no orphaned views remain.
     */
    public void clearTransitionButton() {

        if (mTransitionButtonMap != null) {
            mTransitionButtonMap.forEach((o, imageView) -> removeView(imageView));
            mTransitionButtonMap.clear();
        }
    }

    /**
     * Returns a new point, so callers can change it without touching the gesture manager's result.
     */
    private AGPointF getLocalPointFromTouchPoint(AGPointF touchPoint) {
        TimelineGestureManager gestureManager = TimelineGestureManager.manager();

        AGPointF localPoint = gestureManager.getLocalPointF(touchPoint, this);

        return new AGPointF(localPoint.x, localPoint.y);
    }

    private double getRulerLengthFromTime(Time time) {
        return mRuler.getPointFromTime(time);
    }

    private double getRulerLengthFromSecond(double second) {
        return mRuler.getPointFromSecond(second);
    }

    /**
     * "Point" helpers add or remove the left handle width for positions inside this layout. For
     * example, 1 s at 100 px per second with a 20 px handle is point 120. "Length" helpers convert
     * plain spans.
     */
    private double getRulerPointFromTime(Time time) {
        return mRuler.getPointFromTime(time) + getLayoutParams().handleWidth;
    }

    private double getRulerPointFromSecond(double second) {
        return mRuler.getPointFromSecond(second) + getLayoutParams().handleWidth;
    }

    private Time getRulerTimeFromPoint(double point) {
        return mRuler.getTimeFromPoint(point - getLayoutParams().handleWidth);
    }

    private Time getRulerTimeFromLength(double length) {
        return mRuler.getTimeFromPoint(length);
    }

    private double getRulerSecondFromPoint(double point) {
        return mRuler.getSecondFromPoint(point - getLayoutParams().handleWidth);
    }

    private double getRulerSecondFromLength(double length) {
        return mRuler.getSecondFromPoint(length);
    }

    public boolean isShownTransitionPopup() {
        return mIsShownTransitionPopup;
    }

    public boolean isClickedTransitionButton() {
        return mIsClickedTransitionButton;
    }
}
