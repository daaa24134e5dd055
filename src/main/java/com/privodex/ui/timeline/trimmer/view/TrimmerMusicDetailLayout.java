/*
 * Draws the trimmer for a single music clip at full width. The whole width minus two handle widths
 * stands for the original clip duration set through setOriginalTimeRange. Three dimming views
 * (left, center, right) and a TrimmerMusicEdgeLayout sit inside mBaseLayout, and refreshLayout
 * resizes them from the current time range whenever that range or the view bounds change. Body
 * drags shift the range by the dragged distance and keep its length. Edge drags move one end and
 * also keep at least getMinimumSeconds; both kinds are clamped to the original range. A gesture
 * needs its began call first, because the moved calls read the range it caches.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.trimmer.layout.TrimmerMusicContentLayout;
import com.privodex.ui.timeline.trimmer.layout.TrimmerMusicEdgeLayout;
import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;

import java.util.ArrayList;
import java.util.List;

/**
 * 음원 디테일 타임라인 아이템 레이아웃.
 */
public class TrimmerMusicDetailLayout extends TrimmerPlayBarLayout {


    //----------------------------------------------------------------------------------------------
    // ENUMS
    //----------------------------------------------------------------------------------------------

    public enum BackgroundPosition {
        /**
         * Order matters: each constant's ordinal is the index of its view in mBackgroundViewList,
         * which matches the tag given in initBackgroundViews.
         */
        LEFT, CENTER, RIGHT
    }


    //----------------------------------------------------------------------------------------------
    // EDGE
    //----------------------------------------------------------------------------------------------

    protected TrimmerMusicEdgeLayout mMusicEdgeLayout;


    //----------------------------------------------------------------------------------------------
    // BUFFER
    //----------------------------------------------------------------------------------------------

    /** 기준 클립 시간 */
    private TimeRange mOriginalTimeRange;


    //----------------------------------------------------------------------------------------------
    // CACHE
    //----------------------------------------------------------------------------------------------

    /** 터치 시작 시 테두리 좌표와 터치 좌표의 차이 */
    private double mCachedCorrectionX = 0.0;


    //----------------------------------------------------------------------------------------------
    // BAR
    //----------------------------------------------------------------------------------------------

    private List<View> mBackgroundViewList;


    //----------------------------------------------------------------------------------------------
    // CONSTRUCTOR
    //----------------------------------------------------------------------------------------------

    public TrimmerMusicDetailLayout(Context context) {
        super(context);
    }

    public TrimmerMusicDetailLayout(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public TrimmerMusicDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrimmerMusicDetailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(AttributeSet attrs, int defStyleAttr) {
        // super.init must already have run initEdgeView and initOverlayLayout, because the lines
        // below dereference mMusicEdgeLayout and the background views, and getBackgroundView
        // returns null before the list is built.
        super.init(attrs, defStyleAttr);

        setSelected(true);
        mMusicEdgeLayout.bringToFront();

        // Clipping is turned off on this view and its nested layouts so children such as the
        // handles, which are scaled up to 1.1 during gestures, are not cut off at their parents'
        // edges.
        setClipChildren(false);

        mWrapLayout.setClipChildren(false);
        mWrapLayout.setClipToPadding(false);

        mBaseLayout.setClipChildren(false);
        mBaseLayout.setClipToOutline(false);
        mBaseLayout.setClipToPadding(false);

        mMusicEdgeLayout.setClipChildren(false);
        mMusicEdgeLayout.setClipToOutline(false);
        mMusicEdgeLayout.setClipToPadding(false);

        View backgroundViewLeft = getBackgroundView(BackgroundPosition.LEFT);
        View backgroundViewRight = getBackgroundView(BackgroundPosition.RIGHT);
        View backgroundViewCenter = getBackgroundView(BackgroundPosition.CENTER);

        // Only the two side views dim. The center view over the selected span is INVISIBLE rather
        // than GONE, so it stays hidden yet still takes its width in the constraint chain built by
        // refreshLayout.
        backgroundViewLeft.setVisibility(View.VISIBLE);
        backgroundViewRight.setVisibility(View.VISIBLE);
        backgroundViewCenter.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void initOverlayLayout() {
        super.initOverlayLayout();

        // The gradient from getBackgroundDrawable fills the overlay; initBackgroundViews then adds
        // the dimming views to mBaseLayout.
        mOverlayLayout.setBackground(getBackgroundDrawable());

        initBackgroundViews();

    }

    @Override
    protected void initEdgeView(int edgeViewId){
        super.initEdgeView(edgeViewId);

        // The base edge view is hidden and replaced by a TrimmerMusicEdgeLayout spanning
        // mBaseLayout; setBorderLength still updates both.
        mEdgeView.setVisibility(GONE);

        // 음악 Edge View 생성
        mMusicEdgeLayout = new TrimmerMusicEdgeLayout(getContext(), edgeViewId);
        mBaseLayout.addView( mMusicEdgeLayout );

        // Width 0 with start and end bound to the parent makes the edge layout stretch across
        // mBaseLayout; refreshLayout then positions its handles through start and end padding.
        ConstraintLayout.LayoutParams layoutParams = new Constraints.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.startToStart = mBaseLayout.getId();
        layoutParams.endToEnd = mBaseLayout.getId();
        layoutParams.topToTop = mBaseLayout.getId();
        layoutParams.bottomToBottom = mBaseLayout.getId();

        mMusicEdgeLayout.setLayoutParams(layoutParams);

    }

    /**
     * Creates one plain view per BackgroundPosition, tagged with its index, and copies the
     * overlay's top and bottom margins so the dimming lines up vertically with the overlay. Widths
     * and horizontal constraints are set later by refreshLayout.
     */
    protected void initBackgroundViews() {

        mBackgroundViewList = new ArrayList<>();
        ConstraintLayout.LayoutParams overlayLayoutParams = getOverlayLayoutParams();

        for (int i = 0; i < getTrimBackgroundViewCount(); i++) {

            ConstraintLayout.LayoutParams bgLayoutparams = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT);
            bgLayoutparams.topMargin = overlayLayoutParams.topMargin;
            bgLayoutparams.bottomMargin = overlayLayoutParams.bottomMargin;

            View view = new View(getContext());
            view.setId(View.generateViewId());
            view.setTag(i);
            view.setBackgroundColor(getBackgroundColor());
            view.setLayoutParams(bgLayoutparams);

            mBaseLayout.addView(view);
            mBackgroundViewList.add(view);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Widths depend on getMeasuredWidth, so the background views are recomputed only when the
        // bounds change.
        if (changed) {

            // Background Views Layout
            refreshLayout();

        }
    }


    //----------------------------------------------------------------------------------------------
    // SETTER (SELECTED. TIME RANGE. CLIP, TRACKER)
    //----------------------------------------------------------------------------------------------

    @Override
    public void setSelected(boolean selected) {
        // setSelected 가 실행될 경우 UI 가 변경되서는 안된다.
        mSelected = selected;
    }

    @Override
    public void setTimeRange(TimeRange timeRange) {
        super.setTimeRange(timeRange);

        // Each new range repositions the edges and dimming views immediately.
        refreshLayout();

    }

    public void setOriginalTimeRange(TimeRange originalTimeRange) {
        mOriginalTimeRange = originalTimeRange;
    }

    @Override
    public void setItem(TimelineItem item) {
        super.setItem(item);

        TrimmerMusicContentLayout contentLayout = getContentLayout();
        if (contentLayout != null) {
            contentLayout.setItem(item);
        }

    }

    @Override
    public void setBorderLength(int length) {

        mEdgeView.setBoxLineWidth(length);
        mMusicEdgeLayout.setBoxLineWidth(length);

    }

    @Override
    public boolean isEnableEdgeHandle() {
        // Edge handling is decided by the music edge layout, since the base edge view is hidden.
        return mMusicEdgeLayout.isEnableEdgeHandle();
    }


    //----------------------------------------------------------------------------------------------
    // GETTER
    //----------------------------------------------------------------------------------------------

    @Override
    protected Drawable getBackgroundDrawable() {
        return GlobalResource.getDrawable("av_music_gradient_drawable");
    }

    @Override
    public int getTrimmerContentLayoutId() {
        return GlobalResource.getId("layout", "av_editor_music_trimmer_content_layout");
    }

    @Override
    public TrimmerMusicContentLayout getContentLayout() {
        return (TrimmerMusicContentLayout) mContentLayout;
    }

    /**
     * 음원 시작 위치 point x 좌표
     */
    public int getStartPoint() {
        // Converts the range start to x and truncates it to int. For example, with width 1000,
        // handle width 20 and an original duration of 120 s, a start of 10 s gives 960 × 10 / 120
        // = 80.
        return (int)getPointFromSeconds(getTimeRange().getStart().getSeconds());
    }

    /**
     * 음원 끝 위치 point x 좌표
     */
    public int getEndPoint() {
        // End is start plus duration: with the numbers above, a 30 s duration ends at 40 s, which
        // gives x 320.
        return (int)getPointFromSeconds(getTimeRange().getStart().add(getTimeRange().getDuration()).getSeconds());
    }

    /** 터치 시작 시 x(음원 start,end) 실제 터치(전체시간, 가상)의 차이 */
    public double getCachedCorrectionX() {
        return mCachedCorrectionX;
    }

    @Override
    public TimeRange getTimeRange() {

        // With no item bound, reports a zero range rather than asking the superclass.
        if (mItem == null) {
            return TimeRange.zero();
        } else {
            return super.getTimeRange();
        }

    }

    /** 원본 클립사이즈 */
    public TimeRange getOriginalTimeRange() {
        return mOriginalTimeRange;
    }

    protected View getBackgroundView(BackgroundPosition backgroundPosition) {

        if (mBackgroundViewList == null || mBackgroundViewList.isEmpty()) {
            return null;
        }

        // Picks the view by the enum's ordinal; the list holds one view per constant in
        // declaration order.
        return mBackgroundViewList.get(backgroundPosition.ordinal());

    }

    protected int getTrimBackgroundViewCount() {
        return BackgroundPosition.values().length;
    }

    @Override
    public ConstraintLayout.LayoutParams getOverlayLayoutParams() {
        // Top and bottom margins are GlobalResource.getPxInt(1.0f) each; initBackgroundViews
        // copies them onto the dimming views.
        Constraints.LayoutParams overlayLayoutParams = new Constraints.LayoutParams(0, 0);
        overlayLayoutParams.topMargin = GlobalResource.getPxInt(1.0f);
        overlayLayoutParams.bottomMargin = GlobalResource.getPxInt(1.0f);
        return overlayLayoutParams;
    }

    protected int getBackgroundColor() {
        // Black at alpha 125 of 255, so the dimmed sides are roughly half transparent.
        return Color.argb(125, 0, 0, 0);
    }

    /**
     * Maps an x offset to seconds within the original duration, with no start offset added. The
     * result is x over the usable width (measured width minus both handles), times the original
     * duration: with width 1000, handle 20 and 120 s, x 240 gives 240 / 960 × 120 = 30 s. Requires
     * setOriginalTimeRange to have been called.
     */
    public double getSecondFromPoint(double x) {

        if (getTimeRange() == null) {
            return 0;
        }

        // x 좌표에 대한 Ratio 를 구함.
        double virtualRatio = x / (getMeasuredWidth() - getHandleWidth() * 2);

        // Spec Second 에서 Ratio 만큼 곱함.
        return getOriginalTimeRange().getDuration().getSeconds() * virtualRatio;

    }

    /**
     * Inverse of getSecondFromPoint: 30 s of 120 s over a usable width of 960 gives x 240.
     */
    public double getPointFromSeconds(double seconds) {

        if (getTimeRange() == null) {
            return 0;
        }

        // Spec Second 에 대한 seconds 의 비율을 구함.
        double recognizableRatio = seconds / getOriginalTimeRange().getDuration().getSeconds();

        // Ratio 에 대한 x 좌표를 구함.
        return (getMeasuredWidth() - getHandleWidth() * 2) * recognizableRatio;

    }

    // Scaled Edge Rects

    @Override
    public AGRect getScaledLeftEdgeRect() {
        // Handle hit areas use a scale of 2.0, with rects taken from the music edge layout rather
        // than the hidden base edge view.
        return getLeftEdgeRect(2.0f);
    }

    @Override
    public AGRect getScaledRightEdgeRect() {
        return getRightEdgeRect(2.0f);
    }

    @Override
    public AGRect getLeftEdgeRect(float scale) {
        return getScaledEdgeRect(scale, mMusicEdgeLayout.getLeftEdgeLocalRect());
    }

    @Override
    public AGRect getRightEdgeRect(float scale) {
        return getScaledEdgeRect(scale, mMusicEdgeLayout.getRightEdgeLocalRect());
    }


    //----------------------------------------------------------------------------------------------
    // OVERRIDE METHODS
    //----------------------------------------------------------------------------------------------

    @Override
    public void refreshLayout () {

        // 음원 실제 길이 반영
        int startPoint = getStartPoint();
        int endPoint = getEndPoint();

        View leftBackgroundView = getBackgroundView(BackgroundPosition.LEFT);
        View centerBackgroundView = getBackgroundView(BackgroundPosition.CENTER);
        View rightBackgroundView = getBackgroundView(BackgroundPosition.RIGHT);

        // Start padding moves the left handle to the range start. End padding is the distance from
        // the range end to the end of the usable width, e.g. 960 − 320 = 640 with the earlier
        // numbers.
        mMusicEdgeLayout.setStartPadding(startPoint);
        mMusicEdgeLayout.setEndPadding((int)(getPointFromSeconds(getOriginalTimeRange().getDuration().getSeconds()) - endPoint));


        // Dimming widths, with measured width 1000, handles 20, start x 80 and end x 320: left =
        // max(80 − 20, 0) = 60, right = 1000 − 40 − 320 = 640, and center = 960 − 640 − 60 = 260.
        // The left width subtracts one handle width because that view starts after a margin of one
        // handle width.
        int frontBgWidth = Math.max(startPoint - getHandleWidth(), 0);
        int backBgWidth = getMeasuredWidth() - getHandleWidth() * 2 - getEndPoint();
        int centerBgWidth = getMeasuredWidth() - getHandleWidth() * 2 - backBgWidth - frontBgWidth;

        // Cloning mBaseLayout's current constraints keeps the edge layout and other children in
        // place; only the three background views are rewired before applyTo.
        ConstraintSet set = new ConstraintSet();
        set.clone(mBaseLayout);

        // The three views form a chain between the parent's edges, inset by one handle width on
        // each side, with the fixed widths computed above.
        set.connect(leftBackgroundView.getId(), ConstraintSet.START, 0, ConstraintSet.START, getHandleWidth());
        set.connect(leftBackgroundView.getId(), ConstraintSet.END, centerBackgroundView.getId(), ConstraintSet.START);
        set.connect(leftBackgroundView.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP);
        set.connect(leftBackgroundView.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
        set.constrainWidth(leftBackgroundView.getId(), frontBgWidth);

        set.connect(centerBackgroundView.getId(), ConstraintSet.START, leftBackgroundView.getId(), ConstraintSet.END);
        set.connect(centerBackgroundView.getId(), ConstraintSet.END, rightBackgroundView.getId(), ConstraintSet.START);
        set.connect(centerBackgroundView.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP);
        set.connect(centerBackgroundView.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
        set.constrainWidth(centerBackgroundView.getId(), centerBgWidth);

        set.connect(rightBackgroundView.getId(), ConstraintSet.START, centerBackgroundView.getId(), ConstraintSet.END);
        set.connect(rightBackgroundView.getId(), ConstraintSet.END, 0, ConstraintSet.END, getHandleWidth());
        set.connect(rightBackgroundView.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP);
        set.connect(rightBackgroundView.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
        set.constrainWidth(rightBackgroundView.getId(), backBgWidth);

        set.applyTo(mBaseLayout);

    }

    @Override
    public void cache() {

        // Stores the edge x span and a copy of the item's range at gesture start. The moved
        // handlers measure from these instead of from the live range, so repeated moves don't
        // compound. Requires an item to be bound.
        int startPoint = getStartPoint();
        int endPoint = getEndPoint();


        // Tracking 시점의 View Point
        mCacheRect = new AGRect(startPoint, 0, endPoint, getMeasuredHeight());

        // Tracking 시점의 MusicTimeRange
        mCacheTimeRange = new TimeRange(mItem.getTimeRange());

    }

    public void trimmerDragBegan(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints) {
        // The given layout is cached rather than this one, and trimmerDragMoved reads that
        // layout's cached range. Handles stay at 1.1 until trimmerDragEnded.
        trimmerLayout.cache();
        mMusicEdgeLayout.setHandleScale(1.1f, 1.1f, true);

    }

    public void trimmerDragMoved(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints) {

        AGPointF distancePoint = touchPoints.getDistance();

        if (distancePoint.x != 0 || distancePoint.y != 0) {

            TimeRange cacheTimeRange = trimmerLayout.getCacheTimeRange();
            TimeRange timeRange = new TimeRange(cacheTimeRange);
            Time durationTime = cacheTimeRange.getDuration();

            // The x distance becomes a time offset added to the cached start, so the duration
            // never changes. With the earlier numbers, a distance of 80 adds 10 s and moves 10–40
            // s to 20–50 s.
            double second = getSecondFromPoint(distancePoint.x);

            Time secondTime = new Time(second);
            timeRange.setStart(timeRange.getStart().add(secondTime));

            TimeRange originalTimeRange = getOriginalTimeRange();
            // A shift past the original start pins the range to that start; a shift past the
            // original end places the range so it ends exactly there. Either way the cached
            // duration is kept: in an original range of 0–120 s, a 30 s range pushed to 100 s
            // becomes 90–120 s.
            if (timeRange.getStart().compareTo(originalTimeRange.getStart()) < 0) {
                timeRange.setStart(originalTimeRange.getStart());
                timeRange.setDuration(durationTime);
            } else if (timeRange.getEnd().compareTo(originalTimeRange.getEnd()) > 0) {
                timeRange.setStart(originalTimeRange.getEnd().subtract(durationTime));
                timeRange.setDuration(durationTime);
            }

            setTimeRange(timeRange);

        }

    }

    public void trimmerDragEnded(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints) {
        mMusicEdgeLayout.setHandleScale(1.0f, 1.0f, true);
    }


    public void trimmerEdgeBegan(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints, TrimmerEdgeView.Position position) {

        // Cache 만들기
        this.cache();

        // 터치 시작 좌표와 테두리 좌표와의 차이값 보정.
        AGPointF startPoint = touchPoints.getPoint();

        int startEdgePoint = getStartPoint();
        int endEdgePoint = getEndPoint();

        // 오른쪽 좌우 스케일
        if (position == TrimmerEdgeView.Position.RIGHT) {
            // Stores edge x minus touch x, e.g. a right edge at 320 touched at 310 gives 10. The
            // value is exposed through getCachedCorrectionX and reset to 0 in trimmerEdgeEnded.
            // Any position other than RIGHT is handled as the left edge.
            mCachedCorrectionX = endEdgePoint - startPoint.x;
            mMusicEdgeLayout.setRightHandleScale(1.1f);
        }
        // 왼쪽 좌우 스케일
        else {
            mCachedCorrectionX = startEdgePoint - startPoint.x;
            mMusicEdgeLayout.setLeftHandleScale(1.1f);
        }

    }

    public void trimmerEdgeMoved(TrimmerLayout trimmerLayout, AGPointF touchPoint, TrimmerEdgeView.Position position) {

        // 처음 cache 했었던 시간
        TimeRange timeRange = getCacheTimeRange();
        // 새로 생성될 클립 타임 레인지
        TimeRange newTimeRange = new TimeRange();

        // 오른쪽 좌우 스케일
        if (position == TrimmerEdgeView.Position.RIGHT) {

            // Unlike the body drag, touchPoint.x is converted directly into the time of the
            // dragged edge; the other end comes from the cached range.
            double second = getSecondFromPoint(touchPoint.x);
            Time newTime = new Time(second);

            newTimeRange.setStart(timeRange.getStart());
            newTimeRange.setEnd(newTime);

        }
        // 왼쪽 좌우 스케일
        else {

            double second = getSecondFromPoint(touchPoint.x);
            Time newTime = new Time(second);

            newTimeRange.setStart(newTime);
            newTimeRange.setEnd(timeRange.getEnd());

        }

        TimeRange originalTimeRange = getOriginalTimeRange();

        // 시작 클립 사이즈 좌측 제한
        if (newTimeRange.getStart().compareTo(originalTimeRange.getStart()) < 0) {
            newTimeRange.setStart(originalTimeRange.getStart());
            newTimeRange.setEnd(timeRange.getEnd());
        }
        // 시작클립 사이즈 우측 제한
        else if (newTimeRange.getStart().getSeconds() > timeRange.getEnd().getSeconds() - getMinimumSeconds()) {
            newTimeRange.setStart(new Time(timeRange.getEnd().getSeconds() - getMinimumSeconds()));
            newTimeRange.setEnd(timeRange.getEnd());
        }

        // 끝클립 사이즈 우측 제한
        if (newTimeRange.getEnd().compareTo(originalTimeRange.getEnd()) > 0) {
            newTimeRange.setStart(timeRange.getStart());
            newTimeRange.setEnd(originalTimeRange.getEnd());
        }
        // 끝클립 사이즈 좌측 제한
        else if (newTimeRange.getEnd().getSeconds() < timeRange.getStart().getSeconds() + getMinimumSeconds()) {
            newTimeRange.setStart(timeRange.getStart());
            newTimeRange.setEnd(new Time(timeRange.getStart().getSeconds() + getMinimumSeconds()));
        }

        setTimeRange(newTimeRange);

    }

    public void trimmerEdgeEnded(TrimmerLayout trimmerLayout, TrimmerTouchPoints touchPoints, TrimmerEdgeView.Position position) {
        // Clears the correction and returns both handles to normal size.
        mCachedCorrectionX = 0;
        mMusicEdgeLayout.setHandleScale(1.0f, 1.0f, true);
    }

    /**
     * Shortest range, in seconds, that an edge drag may leave.
     */
    protected double getMinimumSeconds() {
        return 1.0;
    }


}
