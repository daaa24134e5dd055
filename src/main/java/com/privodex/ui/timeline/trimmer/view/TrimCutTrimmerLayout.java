/*
 * Draws a trim, cut or split selection over a timeline ruler. Three translucent dim views and an
 * edge view mark the kept range, and in split mode a frame layer holds dashed split lines. The
 * current type decides which dims, which edge style and whether the split layer show. Range
 * changes go through setTimeRange, which calls refreshLayout to rebuild the dim constraints and
 * edge padding from ruler pixel positions; onLayout repeats that and moves the split lines
 * whenever the bounds change. Touch handlers cache the range when a gesture begins and clamp each
 * move to the first clip of the ruler's track.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.timeline.gesture.TimelineGestureManager;
import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;

import java.util.ArrayList;
import java.util.List;

public class TrimCutTrimmerLayout extends TrimmerPlayBarLayout {

    public static enum BackgroundPosition {
        LEFT,
        CENTER,
        RIGHT
    }

    public static enum Type {
        TRIM,
        CUT,
        SPLIT
    }

    /**
     * Receives the layout bounds after a layout pass that changed them, once the dims and split
     * lines have been repositioned.
     */
    public static interface OnRelayLayoutCallback {
        public void onTrimmerOnLayout(boolean changed, int l, int t, int r, int b);
    }

    public TrimCutTrimmerLayout(Context context) {
        this(context, TrimCutTrimmerEdgeView.defaultHandleWidth(), Type.TRIM);
    }

    public TrimCutTrimmerLayout(Context context, int handleWidth) {
        this(context, handleWidth, Type.TRIM);
    }

    public TrimCutTrimmerLayout(Context context, int handleWidth, Type type) {
        super(context, handleWidth);

        initFinalize(type);
    }

    /**
     * initSplitViews runs first so mSplitTimeList and mSplitLineViewList exist for
     * refreshSplitLineView and addSplitLine in every mode, since setType never creates them for
     * TRIM or CUT. Because mType starts as null, the first setType call with a non-null type
     * applies its visibility rules.
     */
    protected void initFinalize(Type type) {
        initSplitViews();

        // The edge view is shown here, before setType decides its final visibility for the chosen
        // type.
        setSelected(true);

        setType((type == null ? Type.TRIM : type));
    }

    /**
     * The dim views are added to mBaseLayout before the edge view, so the edge view comes later in
     * child order and draws over them. The edge view is pinned to the start, end and top of
     * mBaseLayout, and refreshLayout later sets its horizontal extent through start and end
     * padding.
     */
    protected void initEdgeView(int handleWidth) {
        // background view initialization
        initBackgroundViews();

        mEdgeView = new TrimCutTrimmerEdgeView(getContext(), handleWidth);
        mEdgeView.setId(View.generateViewId());
        mBaseLayout.addView(mEdgeView);

        // constraint
        ConstraintSet cs = new ConstraintSet();
        cs.clone(mBaseLayout);

        cs.connect(mEdgeView.getId(), ConstraintSet.START, mBaseLayout.getId(), ConstraintSet.START);
        cs.connect(mEdgeView.getId(), ConstraintSet.END, mBaseLayout.getId(), ConstraintSet.END);
        cs.connect(mEdgeView.getId(), ConstraintSet.TOP, mBaseLayout.getId(), ConstraintSet.TOP);

        // apply
        cs.applyTo(mBaseLayout);
    }


    // UI : background view

    private List<View> mBackgroundViewList;

    /**
     * Creates one dim view per BackgroundPosition, in enum order and tagged with its index, so
     * getBackgroundView can find each one by ordinal. Widths start as MATCH_CONSTRAINT;
     * refreshLayout gives them fixed widths and chains them from left to right.
     */
    protected void initBackgroundViews() {
        mBackgroundViewList = new ArrayList<>();

        for (int i=0; i<getTrimBackgroundViewCount(); i++) {
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);

            View view = new View(getContext());
            view.setId(View.generateViewId());
            view.setTag(i);
            view.setBackgroundColor(getBackgroundColor());
            view.setLayoutParams(lp);
            mBaseLayout.addView(view);

            mBackgroundViewList.add(view);
        }
    }

    /**
     * Returns null before initBackgroundViews has run. Otherwise it returns the view whose index
     * equals the position's ordinal: LEFT 0, CENTER 1, RIGHT 2.
     */
    protected View getBackgroundView(BackgroundPosition position) {
        if (mBackgroundViewList == null || mBackgroundViewList.isEmpty()) {
            return null;
        }
        return mBackgroundViewList.get(position.ordinal());
    }

    protected int getTrimBackgroundViewCount() {
        return BackgroundPosition.values().length;
    }

    /**
     * Black at alpha 125 of 255, roughly half opaque, so the clip still shows through the dimmed
     * part.
     */
    protected int getBackgroundColor() {
        return Color.argb(125, 0, 0, 0);
    }


    //
    //
    // UI : split view

    private FrameLayout mSplitLayout;
    /**
     * Parallel to mSplitTimeList: entry i is the line view drawn for split time i, and
     * refreshSplitLineView relies on that pairing.
     */
    private List<View> mSplitLineViewList;
    /**
     * Pixel width of the kept range, end point minus start point. refreshLayout updates it, and
     * refreshSplitLineView uses it to center the split lines.
     */
    private int mSplitTrimmerWidth;

    /**
     * Replaces both split lists with empty ones. It then either builds the full-size frame layer
     * the first time or empties the existing one. Finally it attaches the layer to mBaseLayout if
     * it is detached, for example after removeSplitView. Calling this again in SPLIT mode
     * therefore drops every earlier split line.
     */
    protected void initSplitViews() {
        mSplitTimeList = new ArrayList<>();
        mSplitLineViewList = new ArrayList<>();

        if (mSplitLayout == null) {
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

            mSplitLayout = new FrameLayout(getContext());
            mSplitLayout.setId(View.generateViewId());
            mSplitLayout.setLayoutParams(lp);

            ConstraintSet cs = new ConstraintSet();
            cs.clone(mBaseLayout);

            cs.connect(mSplitLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            cs.connect(mSplitLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            cs.connect(mSplitLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            cs.connect(mSplitLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

            cs.applyTo(mBaseLayout);
        }
        else {
            mSplitLayout.removeAllViews();
        }

        if (mSplitLayout.getParent() == null) {
            mBaseLayout.addView(mSplitLayout);
        }
    }

    /**
     * Detaches the split layer from its parent but keeps the layer object, so initSplitViews can
     * attach it again later.
     */
    protected void removeSplitView() {
        if (mSplitLayout != null && mSplitLayout.getParent() != null) {
            ((ViewGroup) mSplitLayout.getParent()).removeView(mSplitLayout);
        }
    }


    // UI : on layout

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Work happens only when the bounds changed. refreshLayout must run before
        // refreshSplitLineView because it updates mSplitTrimmerWidth, which the line offset uses.
        // The callback fires after both, so listeners see the final positions.
        if (changed) {
            refreshLayout();
            refreshSplitLineView();

            if (mOnRelayLayoutCallback != null) {
                mOnRelayLayoutCallback.onTrimmerOnLayout(changed, l, t, r, b);
            }
        }
    }


    // data

    private OnRelayLayoutCallback mOnRelayLayoutCallback;
    /**
     * Split times in the order they were added, not sorted.
     */
    private List<Time> mSplitTimeList;
    private Type mType;


    // value

    private double mCachedCorrectionX = 0;


    // handler

    public void setType(Type type) {
        // Does nothing when the type is unchanged. CUT dims only the center between the start and
        // end points and uses an inverted edge. SPLIT hides the edge and every dim and rebuilds
        // the split layer, which clears existing lines. TRIM dims left and right of the range and
        // uses a normal edge. Both CUT and TRIM detach the split layer.
        if (mType != type) {
            mType = type;

            TrimCutTrimmerEdgeView edgeView = (TrimCutTrimmerEdgeView) mEdgeView;

            if (mType == Type.CUT) {
                edgeView.setVisibility(View.VISIBLE);
                edgeView.setEdgeViewType(TrimCutTrimmerEdgeView.EdgeViewType.INVERT);

                getBackgroundView(BackgroundPosition.LEFT).setVisibility(View.INVISIBLE);
                getBackgroundView(BackgroundPosition.RIGHT).setVisibility(View.INVISIBLE);
                getBackgroundView(BackgroundPosition.CENTER).setVisibility(View.VISIBLE);

                removeSplitView();
            }
            else if (mType == Type.SPLIT) {
                edgeView.setVisibility(View.INVISIBLE);
                edgeView.setEdgeViewType(TrimCutTrimmerEdgeView.EdgeViewType.SPLIT);

                getBackgroundView(BackgroundPosition.LEFT).setVisibility(View.INVISIBLE);
                getBackgroundView(BackgroundPosition.RIGHT).setVisibility(View.INVISIBLE);
                getBackgroundView(BackgroundPosition.CENTER).setVisibility(View.INVISIBLE);

                initSplitViews();
            }
            else {
                edgeView.setVisibility(View.VISIBLE);
                edgeView.setEdgeViewType(TrimCutTrimmerEdgeView.EdgeViewType.NORMAL);

                getBackgroundView(BackgroundPosition.LEFT).setVisibility(View.VISIBLE);
                getBackgroundView(BackgroundPosition.RIGHT).setVisibility(View.VISIBLE);
                getBackgroundView(BackgroundPosition.CENTER).setVisibility(View.INVISIBLE);

                removeSplitView();
            }
        }
    }


    // handle

    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // The edge view is shown for either value of selected, so a call made after setType(SPLIT)
        // makes it visible again.
        mEdgeView.setVisibility(View.VISIBLE);
    }


    //
    //
    // time

    public void setTimeRange(TimeRange timeRange) {
        super.setTimeRange(timeRange);

        // After the superclass takes the range, refreshLayout moves the dims and the edge padding
        // to match. Both drag handlers rely on this for their visual update.
        refreshLayout();
    }


    // callback

    public void setOnRelayLayoutCallback(OnRelayLayoutCallback callback) {
        mOnRelayLayoutCallback = callback;
    }


    //
    //
    // getter

    public double getTrimmerMinimumLimitSeconds() {
        // In TRIM, trimmerEdgeMoved keeps at least 0.034 seconds between start and end when an
        // edge is dragged past the other one. CUT and SPLIT allow a zero-length range.
        if (mType == Type.TRIM) {
            return 0.034;
        }
        else {
            return 0;
        }
    }

    public Type getType() {
        return mType;
    }

    /**
     * 3.0 for the line and 11.0 for the glow are turned into whole pixels by
     * GlobalResource.getPxInt, so the glow is wider than the dashed line it surrounds.
     */
    private int getSplitLineWidth() {
        return GlobalResource.getPxInt(3.0f);
    }

    private int getSplitGlowLineWidth() {
        return GlobalResource.getPxInt(11.0f);
    }

    /**
     * Pixel position of the range start on the ruler, truncated to an int.
     */
    public int getStartPoint() {
        return (int) mRuler.getPointFromSecond(getTimeRange().getStart().getSeconds());
    }

    public int getEndPoint() {
        // Adds the pixel length of the duration to the start point instead of converting the end
        // time, truncating each part. At 100 px per second, a start of 2.5 s and a duration of 1.2
        // s give 250 + 120 = 370.
        return getStartPoint() + (int) mRuler.getPointFromSecond(getTimeRange().getDuration().getSeconds());
    }

    /**
     * Returns the live list, not a copy. resetSplitLine empties it and initSplitViews replaces it.
     */
    public List<Time> getSplitTimeList() {
        return mSplitTimeList;
    }

    /**
     * Distance between the grabbed edge and the touch point. trimmerEdgeBegan sets it; it is 0 at
     * creation and after trimmerEdgeEnded.
     */
    public double getCachedCorrectionX() {
        return mCachedCorrectionX;
    }


    //
    //
    // handler : split

    public void addSplitLine(float x) {
        // x is a ruler point, and the stored time is the second the ruler maps it to.
        double sec = mRuler.getSecondFromPoint(x);

        mSplitTimeList.add(new Time(sec));

        // Glow
        int glowLineWidth = getSplitGlowLineWidth();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(glowLineWidth, FrameLayout.LayoutParams.MATCH_PARENT);

        ImageView glowView = new ImageView(getContext());
        glowView.setAlpha(0.f);
        glowView.setImageDrawable(GlobalResource.getDrawable("trim_split_glow"));
        glowView.setLayoutParams(layoutParams);
        // Views in the split layer are shifted right by the handle width and centered by
        // subtracting half their width. With handle 20, x 100 and a glow 11 px wide, X is 20 + 100
        // − 5.5 = 114.5.
        glowView.setX(getHandleWidth() + x - glowLineWidth / 2.f);
        mSplitLayout.addView(glowView);

        // Dot Line
        int lineWidth = getSplitLineWidth();
        float dotLineX = getHandleWidth() + x - lineWidth / 2.f;

        layoutParams = new FrameLayout.LayoutParams(lineWidth, FrameLayout.LayoutParams.MATCH_PARENT);

        TrimSplitDotLineView lineView = new TrimSplitDotLineView(getContext());
        lineView.setAlpha(0.f);
        lineView.setX(dotLineX);
        lineView.setLayoutParams(layoutParams);
        requestLayout();
        // Line views are appended in the same order as the times, which keeps the two lists
        // index-aligned.
        mSplitLineViewList.add(lineView);
        mSplitLayout.addView(lineView);

        // animation
        GlobalAnimator.animateViews(0.20f, new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animatorList) {
                viewValuesHolders.add(GlobalAnimator.getVVH(lineView, GlobalAnimator.getAlphaHolder(1.f)));
                viewValuesHolders.add(GlobalAnimator.getVVH(glowView, GlobalAnimator.getAlphaHolder(1.f)));
            }
        }, () -> {
            GlobalAnimator.animateView(glowView, 0.20f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                    propertyValuesHolders.add(GlobalAnimator.getAlphaHolder(0.f));
                }
            }, () -> mSplitLayout.removeView(glowView));
        });
    }

    /**
     * Recomputes each line's X from its stored time rather than from the original tap, so the
     * lines follow ruler changes. The offset centers the kept width inside the measured width.
     * With a measured width of 500 and a trimmer width of 460 the offset is 20, so a time at ruler
     * point 100 with a 3 px line lands at 118.5.
     */
    public void refreshSplitLineView() {
        int lineWidth = getSplitLineWidth();

        for (int i=0; i<mSplitTimeList.size(); i++) {
            float offset = (getMeasuredWidth() - mSplitTrimmerWidth) * .5f;
            float currentX = (float) mRuler.getPointFromSecond(mSplitTimeList.get(i).getSeconds()) + offset - lineWidth * .5f;
            mSplitLineViewList.get(i).setX(currentX);
        }
    }

    /**
     * Chains the left, center and right dims between the handle insets. Left is startPoint wide,
     * center takes the kept width, and right takes what is left of the measured width after
     * endPoint and both handles. With measured width 1040, handle 20, start 100 and end 400, the
     * spans are 20–120, 120–420 and 420–1020. The edge view gets startPoint as start padding and
     * the ruler's total length minus endPoint as end padding.
     */
    public void refreshLayout() {
        int startPoint = getStartPoint();
        int endPoint = getEndPoint();

        mSplitTrimmerWidth = endPoint - startPoint;

        View bgLeftView = getBackgroundView(BackgroundPosition.LEFT);
        View bgCenterView = getBackgroundView(BackgroundPosition.CENTER);
        View bgRightView = getBackgroundView(BackgroundPosition.RIGHT);

        TrimCutTrimmerEdgeView edgeView = (TrimCutTrimmerEdgeView) mEdgeView;
        edgeView.setStartPadding(startPoint);
        edgeView.setEndPadding((int) (mRuler.getTotalLength() - endPoint));

        ConstraintSet cs = new ConstraintSet();
        cs.clone(mBaseLayout);

        // left
        cs.connect(bgLeftView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, edgeView.getHandleWidth());
        cs.connect(bgLeftView.getId(), ConstraintSet.END, bgCenterView.getId(), ConstraintSet.START);
        cs.connect(bgLeftView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        cs.connect(bgLeftView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        cs.constrainWidth(bgLeftView.getId(), startPoint);

        // center
        cs.connect(bgCenterView.getId(), ConstraintSet.START, bgLeftView.getId(), ConstraintSet.END);
        cs.connect(bgCenterView.getId(), ConstraintSet.END, bgRightView.getId(), ConstraintSet.START);
        cs.connect(bgCenterView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        cs.connect(bgCenterView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        cs.constrainWidth(bgCenterView.getId(), mSplitTrimmerWidth);

        // right
        cs.connect(bgRightView.getId(), ConstraintSet.START, bgCenterView.getId(), ConstraintSet.END);
        cs.connect(bgRightView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, edgeView.getHandleWidth());
        cs.connect(bgRightView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        cs.connect(bgRightView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        cs.constrainWidth(bgRightView.getId(), getMeasuredWidth() - endPoint - edgeView.getHandleWidth() * 2);

        cs.applyTo(mBaseLayout);

        requestLayout();
    }

    /**
     * Empties both lists and removes every child of the split layer, including a glow that may
     * still be fading.
     */
    public void resetSplitLine() {
        mSplitTimeList.clear();
        mSplitLineViewList.clear();

        mSplitLayout.removeAllViews();
    }


    //
    //
    // handler : trimmer touch actions

    @Override
    public void cache() {
        // Records the kept area in pixels over the full height, together with the item's time
        // range. The edge handlers read that range back through getCacheTimeRange to measure each
        // move against the state at gesture start.
        mCacheRect = new AGRect(getStartPoint(), 0, getEndPoint(), getMeasuredHeight());
        mCacheTimeRange = new TimeRange(mItem.getTimeRange());
    }

    public void trimmerDragBegan(TrimmerLayout trimmerLayout, TrimmerTouchPoints points) {
        // The cache goes to the layout passed in, and trimmerDragMoved reads that layout's cached
        // duration.
        trimmerLayout.cache();
    }

    public void trimmerDragMoved(TrimmerLayout trimmerLayout, AGPointF point) {
        // point.x is turned into a time and added to the current start, not the cached one, so
        // each call shifts the range by that offset while the cached duration keeps its length
        // fixed. The result is clamped to the first clip of the track. For example, with a clip of
        // 0–10 s, a 3 s duration, a current start of 8 s and a 1 s offset, the end would be 12 s,
        // so the range becomes 7–10 s.
        Time cachedDuration = trimmerLayout.getCacheTimeRange().getDuration();

        TimeRange range = getTimeRange();
        Time plusTime = mRuler.getTimeFromPoint(point.x);
        Time start = range.getStart().add(plusTime);

        TimeRange newTimeRange = new TimeRange(start, cachedDuration);
        TimeRange trackTimeRange = mRuler.getTrack().getFirstClip().getTimeRange();

        if (newTimeRange.getStart().compareTo(trackTimeRange.getStart()) < 0) {
            newTimeRange.setStart(trackTimeRange.getStart());
            newTimeRange.setDuration(cachedDuration);
        }else if (newTimeRange.getEnd().compareTo(trackTimeRange.getEnd()) > 0) {
            newTimeRange.setStart(trackTimeRange.getEnd().subtract(cachedDuration));
            newTimeRange.setDuration(cachedDuration);
        }

        setTimeRange(newTimeRange);
    }

    public void trimmerDragEnded(TrimmerLayout trimmerLayout, TrimmerTouchPoints points) {

    }

    /**
     * Records how far the touch sits from the grabbed edge line, which is the edge point plus the
     * handle width, in this view's coordinates. A right edge at 400 with handle 20, touched at
     * local x 415, gives 5.
     */
    public void trimmerEdgeBegan(TrimmerLayout trimmerLayout, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {
        cache();

        AGPointF globalPointF = points.getPoint();
        AGPointF localPointF = TimelineGestureManager.manager().getLocalPointF(globalPointF, this);

        if (position == TrimmerEdgeView.Position.RIGHT) {
            mCachedCorrectionX = getEndPoint() + trimmerLayout.getHandleWidth() - localPointF.x;
        }
        else {
            mCachedCorrectionX = getStartPoint() + trimmerLayout.getHandleWidth() - localPointF.x;
        }
    }

    public void trimmerEdgeMoved(TrimmerLayout trimmerLayout, AGPointF point, TrimmerEdgeView.Position position) {

        // point.x minus the handle width becomes the new edge time, and the opposite edge keeps
        // its cached value. Start checks run first, then end checks, which can overwrite the
        // start. An edge dragged past the other one collapses the range to the minimum length next
        // to the fixed edge. For example, dragging the right edge of a cached 2–5 s range to 1.5 s
        // gives 2–2.034 s in TRIM and zero length in CUT or SPLIT.
        TimeRange cacheTimeRange = getCacheTimeRange();

        TimeRange timeRange = new TimeRange();

        // select edge view changes
        if (position == TrimmerEdgeView.Position.RIGHT) {
            double sec = mRuler.getSecondFromPoint((double) point.x - trimmerLayout.getHandleWidth());

            Time startTime = cacheTimeRange.getStart();
            Time endTime = new Time(sec);

            timeRange.setStart(startTime);
            timeRange.setEnd(endTime);
        }
        else {
            double sec = mRuler.getSecondFromPoint((double) point.x - trimmerLayout.getHandleWidth());

            Time startTime = new Time(sec);
            Time endTime = cacheTimeRange.getEnd();

            timeRange.setStart(startTime);
            timeRange.setEnd(endTime);
        }

        TimeRange trackTimeRange = mRuler.getTrack().getFirstClip().getTimeRange();

        if (timeRange.getStart().compareTo(trackTimeRange.getStart()) < 0) {
            timeRange.setStart(trackTimeRange.getStart());
            timeRange.setEnd(cacheTimeRange.getEnd());
        }
        else if (timeRange.getStart().compareTo(cacheTimeRange.getEnd()) > 0) {
            Time min = new Time(getTrimmerMinimumLimitSeconds());

            timeRange.setStart(cacheTimeRange.getEnd().subtract(min));
            timeRange.setEnd(cacheTimeRange.getEnd());
        }
        else if (timeRange.getStart().compareTo(trackTimeRange.getEnd()) > 0) {
            // Here the start is at or before the cached end but after the clip end, which can only
            // happen when the cached end itself lies past the clip.
            Time min = new Time(getTrimmerMinimumLimitSeconds());

            timeRange.setStart(trackTimeRange.getEnd().subtract(min));
            timeRange.setEnd(trackTimeRange.getEnd());
        }

        if (timeRange.getEnd().compareTo(trackTimeRange.getEnd()) > 0) {
            // Pinning the end to the clip end also puts the start back at the cached start.
            timeRange.setStart(cacheTimeRange.getStart());
            timeRange.setEnd(trackTimeRange.getEnd());
        }
        else if (timeRange.getEnd().compareTo(cacheTimeRange.getStart()) < 0) {
            Time min = new Time(getTrimmerMinimumLimitSeconds());

            timeRange.setStart(cacheTimeRange.getStart());
            timeRange.setEnd(cacheTimeRange.getStart().add(min));
        }
        else if (timeRange.getEnd().compareTo(trackTimeRange.getStart()) < 0) {
            // Here the end is at or after the cached start but before the clip start, which can
            // only happen when the cached start lies before the clip.
            Time min = new Time(getTrimmerMinimumLimitSeconds());

            timeRange.setStart(trackTimeRange.getStart());
            timeRange.setEnd(trackTimeRange.getStart().add(min));
        }

        // set trimmer
        setTimeRange(timeRange);
    }

    public void trimmerEdgeEnded(TrimmerLayout trimmerLayout, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {
        // Clearing the value means getCachedCorrectionX reads 0 until the next edge gesture
        // begins.
        mCachedCorrectionX = 0;
    }

}
