/*
 * A horizontal track that holds trimmer views, places each one on its ruler by time, and reshapes
 * a trimmer while one of its edges is dragged. trimmerEdgeMoved takes the raw edge x and snaps it
 * through the magnetic state machine in checkBeginMagnetic and checkEndMagnetic. It then clamps
 * the x against the neighbouring trimmer and the trimmer's own limit, converts it back to time and
 * enforces a minimum length. trimmerEdgeEnded resets the snap state for the next drag. setRuler
 * must run before trimmers are added, measured or laid out, because every x/time conversion goes
 * through mRuler.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPoint;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.timeline.TimelineInterface;
import com.privodex.ui.timeline.model.SubTrackManager;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.model.TimelineScrollViewManager;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;

import java.util.ArrayList;

public class SubTrackLayout extends FrameLayout implements TimelineInterface.RulerInterface {

    /**
     * Sentinel returned by the limit lookups when no clamp applies; callers compare against it
     * before overriding the edge x.
     */
    public static final int INVALID_LIMIT_X = -99999;

    /**
     * Snap states. NONE looks for a target, BEGIN pins the edge to the snapped x, and END means
     * the edge was pulled off a snap and stays unsnapped until it moves far enough from the
     * release point. NON_WORKING is never assigned in this class.
     */
    public enum MagneticState {
        NONE,
        BEGIN,
        NON_WORKING,
        END;
    }

    private MagneticState mMagneticState = MagneticState.NONE;
    /**
     * X the dragged edge is pinned to while the state is BEGIN.
     */
    private float mCacheMagPositionX = 0;
    /**
     * Raw drag x at the moment a snap began; the pull-off distance in checkEndMagnetic is measured
     * from here.
     */
    private float mCacheBeginPositionX = 0;
    /**
     * Raw drag x where a snap was released; checkBeginMagnetic re-arms snapping only once the drag
     * is far enough from it.
     */
    private float mCacheEndMagPositionX = 0;
    /**
     * Pull-off distance computed on each checkEndMagnetic call; it is zeroed when the snap is
     * released or reset.
     */
    private float mMagStrength = 0;

    private Integer trackIndex;

    /**
     * Mirrors the children added through addTrimmer; onMeasure, onLayout and every lookup here
     * walk this list rather than all child views.
     */
    private ArrayList<TrimmerLayout> trimmers = new ArrayList<>();

    private TimelineRuler mRuler;

    // 진동 관련
    protected VibrationEffect mVibrationEffect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);


    public SubTrackLayout(Context context) {
        super(context);
    }

    /**
     * Width is the duration in ruler points plus one handle width on each side; the left margin is
     * the start point. For example, if 2 s maps to 200 px and the handle is 20 px, the width is
     * 240.
     */
    public void addTrimmer(TrimmerLayout trimmer) {

        TimeRange trimTimeRange = trimmer.getTimeRange();
        double newWidth         = mRuler.getPointFromTime(trimTimeRange.getDuration()) + trimmer.getHandleWidth() * 2;
        double newX             = mRuler.getPointFromTime(trimTimeRange.getStart());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) newWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin  = 0;
        layoutParams.leftMargin = (int) newX;

        trimmer.setLayoutParams(layoutParams);

        addView(trimmer);

        trimmers.add(trimmer);
    }

    /**
     * The view is detached even when it is not in the list, and the list entry is dropped only if
     * present.
     */
    public void removeTrimmer(TrimmerLayout trimmer) {
        removeView(trimmer);

        if (trimmers.contains(trimmer)) {
            trimmers.remove(trimmer);
        }
    }

    /**
     * Looks the trimmer up by identifier; an unknown identifier does nothing.
     */
    public void removeTrimmer(int trimmerIdentifier) {

        TrimmerLayout trimmer = getTrimmer(trimmerIdentifier);
        if (trimmer != null) {
            removeTrimmer(trimmer);
        }
    }

    /**
     * Detaches every tracked trimmer and empties the list; child views not added through
     * addTrimmer stay attached.
     */
    public void removeAllTrimmer() {

        if (trimmers != null && !trimmers.isEmpty()) {

            for (TrimmerLayout trimmer : trimmers) {

                removeView(trimmer);
            }

            trimmers.clear();
        }
    }

    /**
     * The cached range is the reference for the whole drag: a RIGHT drag keeps the cached start
     * and moves the end, and a LEFT drag keeps the cached end and moves the start.
     */
    public void trimmerEdgeMoved(TrimmerLayout trimmerLayout, AGPointF limitPointF, TrimmerEdgeView.Position position) {

        TimelineScrollViewManager scrollViewManager = TimelineScrollViewManager.manager();

        TimeRange cacheTimeRange = trimmerLayout.getCacheTimeRange();

        TimeRange changeTimeRange = new TimeRange();

        // RIGHT
        if (position == TrimmerEdgeView.Position.RIGHT) {

            double tempWidth = limitPointF.x;

            // Caps the dragged x at the layout's right minus one handle, then removes another
            // handle to get the content end. For example, right 1000, handle 20 and a drag to 1010
            // give 980, then 960.
            double checkingWidth = (tempWidth > getRight() - trimmerLayout.getHandleWidth()) ? (getRight() - trimmerLayout.getHandleWidth()) : tempWidth;
            double endWidthForCheckingLimit = checkingWidth - trimmerLayout.getHandleWidth();

            // 오토 스크롤 시, magnetic 체크 하지 않도록
            if (!scrollViewManager.isAutoScrolling()) {

                // While snapped, checkEndMagnetic returns the pinned x until the pull-off distance
                // exceeds its threshold and the state turns END.
                if (mMagneticState == MagneticState.BEGIN) {

                    endWidthForCheckingLimit = checkEndMagnetic(trimmerLayout, endWidthForCheckingLimit, TrimmerEdgeView.Position.RIGHT);
                } else if (mMagneticState == MagneticState.NONE || mMagneticState == MagneticState.END) {

                    // 각 layout 을 마그네틱 확인
                    float magneticPointX = checkBeginMagnetic(trimmerLayout, endWidthForCheckingLimit, TrimmerEdgeView.Position.RIGHT);

                    // The snapped x is used only when this call just entered BEGIN; otherwise
                    // checkBeginMagnetic returns -1.
                    if (mMagneticState == MagneticState.BEGIN && magneticPointX >= 0) {

                        endWidthForCheckingLimit = magneticPointX;
                    }
                }
            }

            // The neighbour clamp runs first and the trimmer's own limit second, so when both
            // apply the trimmer's own limit wins.
            AGPoint endPoint = new AGPoint((int) endWidthForCheckingLimit, 0);

            float otherLimitPointX = getOtherTrimmerLimitX(trimmerLayout, endPoint, position);
            if (otherLimitPointX != INVALID_LIMIT_X) {

                endWidthForCheckingLimit = otherLimitPointX;
            }

            // The x may have been replaced by the neighbour clamp, so the point is rebuilt before
            // the second check.
            endPoint.set((int) endWidthForCheckingLimit, 0);

            int trimNotInRegionLimitPointX = getTrimmerLimitX(trimmerLayout, cacheTimeRange, endPoint, position);
            if (trimNotInRegionLimitPointX != INVALID_LIMIT_X) {

                endWidthForCheckingLimit = trimNotInRegionLimitPointX;
            }

            // The end x becomes a time, and the new duration is measured from the cached start.
            double secEndTime = mRuler.getSecondFromPoint(endWidthForCheckingLimit);
            Time endTime = new Time(secEndTime);

            Time newDuration = endTime.subtract(cacheTimeRange.getStart());

            // 최소 트림 길이 처리
            Time minTrimDuration = new Time(0.0333333333333333333);
            // Lengths under 1/30 s are raised to exactly 1/30 s. For example, a start of 5.0 s
            // with an end at 5.01 s gives a duration of 0.0333 s.
            if (newDuration.getSeconds() < minTrimDuration.getSeconds()) {

                newDuration = minTrimDuration;
            }

            changeTimeRange.setStart(cacheTimeRange.getStart());
            changeTimeRange.setDuration(newDuration);
        }
        // LEFT
        else {

            // Unlike the right edge, the left edge runs snapping even while auto-scrolling, and it
            // is clamped only at 0.
            double tempStart = limitPointF.x;

            double startWidthForCheckingLimit = tempStart < 0 ? 0 : tempStart;

            if (mMagneticState == MagneticState.BEGIN) {

                startWidthForCheckingLimit = checkEndMagnetic(trimmerLayout, startWidthForCheckingLimit, TrimmerEdgeView.Position.LEFT);
            } else if (mMagneticState == MagneticState.NONE || mMagneticState == MagneticState.END) {

                // 각 layout 을 마그네틱 확인
                float magneticPointX = checkBeginMagnetic(trimmerLayout, startWidthForCheckingLimit, TrimmerEdgeView.Position.LEFT);

                // Reaching BEGIN here means this call just snapped, so the returned x is the snap
                // target.
                if (mMagneticState == MagneticState.BEGIN) {

                    startWidthForCheckingLimit = magneticPointX;
                }
            }

            AGPoint startPoint = new AGPoint((int) startWidthForCheckingLimit, 0);

            float otherLimitPointX = getOtherTrimmerLimitX(trimmerLayout, startPoint, position);
            if (otherLimitPointX != INVALID_LIMIT_X) {

                startWidthForCheckingLimit = otherLimitPointX;
            }

            startPoint.set((int) startWidthForCheckingLimit, 0);

            int trimNotInRegionLimitPointX = getTrimmerLimitX(trimmerLayout, cacheTimeRange, startPoint, position);
            if (trimNotInRegionLimitPointX != INVALID_LIMIT_X) {

                startWidthForCheckingLimit = trimNotInRegionLimitPointX;
            }

            double secStartTime = mRuler.getSecondFromPoint(startWidthForCheckingLimit);
            Time startTime = new Time(secStartTime);

            // 원본 cachetime 은 end time 기준으로 변경해야 됨
            Time end = cacheTimeRange.getEnd();
            // The duration is recomputed against the cached end so the right edge stays put while
            // the start moves.
            Time duration = end.subtract(startTime);

            Time tempStartTime = startTime;

            // 최소 트림 길이 처리
            Time minTrimDuration = new Time(0.0333333333333333333);
            if (duration.getSeconds() < minTrimDuration.getSeconds()) {

                // If the range is too short, the start is pulled back instead. For example, an end
                // of 10 s and a start of 9.99 s give a start of 9.9667 s and a duration of 1/30 s.
                tempStartTime = end.subtract(minTrimDuration);
                duration = minTrimDuration;
            }

            changeTimeRange.setStart(tempStartTime);
            changeTimeRange.setDuration(duration);
        }

        // TimeRange 변경 적용
        trimmerLayout.setTimeRange(changeTimeRange);

        // Re-applies the same width and margin formula as addTrimmer so the view follows the new
        // range at once.
        FrameLayout.LayoutParams layoutParams = (LayoutParams) trimmerLayout.getLayoutParams();
        layoutParams.width = (int) (mRuler.getPointFromTime(changeTimeRange.getDuration()) + trimmerLayout.getHandleWidth() * 2);
        layoutParams.leftMargin = (int) mRuler.getPointFromTime(changeTimeRange.getStart());

        trimmerLayout.setLayoutParams(layoutParams);
    }

    /**
     * Only the snap state is reset; the edge point and position are not used.
     */
    public void trimmerEdgeEnded(TrimmerLayout trimmerLayout, AGPointF endPointF, TrimmerEdgeView.Position position) {

        resetMagnetic();
    }

    // BEGIN Magnetic 체크
    public float checkBeginMagnetic(TrimmerLayout trimmer, double movePoint, TrimmerEdgeView.Position position) {

        // 상태가 END 일 때는 원 위치 제외 영역이므로
        if (mMagneticState == MagneticState.END) {

            // 현재 이동중인 포인트가 end 로 잡은 위치에서 벗어난 지점에 왔는지 확인 - 일정 거리 이상
            float distance = Math.abs((float) movePoint - mCacheEndMagPositionX);

            // 아직 이동이 미흡하면
            if (distance <= GlobalResource.getPx(8.0F)) {

                // Still within GlobalResource.getPx(8.0F) of the release point, so snapping stays
                // off.
                return -1;
            }
            else {

                // Far enough away: the state returns to NONE, but this call still reports no snap,
                // so a new snap can start on the next move.
                mMagneticState = MagneticState.NONE;
                mCacheMagPositionX = 0;
                mCacheEndMagPositionX = 0;

                return -1;
            }
        } else if (mMagneticState == MagneticState.BEGIN) {

            // magnetic 적용 중에는 체크 하지 않음
            return -1;
        }

        // Candidates are the nearest other trimmer, the clip nearest to the touch time, and the
        // play bar; each is a rect whose two x edges are snap targets.
        ArrayList<AGRectF> rects = new ArrayList<>();

        // 트림패널이 있으면
        TrimmerLayout nearestPanelLayout = SubTrackManager.manager().nearestTrimmer(movePoint, position, trimmer.getIdentifier());
        // nearestTrimmer is passed this trimmer's identifier, and the identifier is checked again
        // here so the dragged trimmer never snaps to itself.
        if (nearestPanelLayout != null) {

            // 현재 이동중인 트림이 아니면 (본인의 정보는 제외)
            if (nearestPanelLayout.getIdentifier() != trimmer.getIdentifier()) {

                TimeRange timeRange = nearestPanelLayout.getTimeRange();

                int width = (int) mRuler.getPointFromTime(timeRange.getDuration());
                // The rect comes from the time range rather than the view bounds, so the handles
                // are left out of the snap edges.
                int startX = (int) mRuler.getPointFromTime(timeRange.getStart());

                rects.add(new AGRectF(startX, nearestPanelLayout.getY(), width, nearestPanelLayout.getHeight()));
            }
        }

        // Clip 이 있으면
        Time touchModelTime = new Time(mRuler.getSecondFromPoint(movePoint));
        AGRectF clipRect = mRuler.nearestClipRect(touchModelTime);
        if (clipRect != null) {

            rects.add(clipRect);
        }

        // play bar 위치
        Time playTime = PlayerService.service().getTime();
        double playerPointX = mRuler.getPointFromTime(playTime);

        // The play bar is a rect one getPxInt(1.0F) wide, so either of its edges puts the snap at
        // about the playhead.
        rects.add(new AGRectF((float) playerPointX, 0, GlobalResource.getPxInt(1.0F), getHeight()));

        // Magnetic 체크
        int magneticIdx = -1;
        TrimmerEdgeView.Position magneticPosition = TrimmerEdgeView.Position.NONE;
        // -1 means no candidate yet. Because the comparison below is strict, the earlier candidate
        // wins a tie.
        float minDistanceX = -1;
        int index = 0;

        for (AGRectF rectF : rects) {

            float startX = rectF.origin.x;
            float endX = rectF.origin.x + rectF.size.width;

            float calculatedStartDistanceX = Math.abs((float) movePoint - startX);
            float calculatedEndDistanceX = Math.abs((float) movePoint - endX);

            TrimmerEdgeView.Position endPosition;

            // start 값이 더 작으면
            if (calculatedStartDistanceX < calculatedEndDistanceX) {

                endPosition = TrimmerEdgeView.Position.LEFT;
            }
            else {

                // The nearer edge of the rect is kept; a tie picks the right edge.
                calculatedStartDistanceX = calculatedEndDistanceX;

                endPosition = TrimmerEdgeView.Position.RIGHT;
            }

            // 거리 계산해서 체크
            if (calculatedStartDistanceX <= GlobalResource.getPx(3.0F) && (minDistanceX < 0 || minDistanceX > calculatedStartDistanceX)) {

                // A candidate counts only within GlobalResource.getPx(3.0F) of the drag. If that
                // threshold were 9, a drag at 100 against a rect spanning 90 to 103 is 10 from the
                // start and 3 from the end, so it snaps to 103.
                magneticIdx = index;
                magneticPosition = endPosition;
                minDistanceX = calculatedStartDistanceX;
            }

            index++;
        }

        // 찾았으면
        if (magneticIdx >= 0 && magneticIdx < rects.size() && magneticPosition != TrimmerEdgeView.Position.NONE) {

            AGRectF clipRect1 = rects.get(magneticIdx);

            float magneticPointX = 0;

            if (magneticPosition == TrimmerEdgeView.Position.LEFT) {

                magneticPointX = clipRect1.origin.x;
            }
            else if (magneticPosition == TrimmerEdgeView.Position.RIGHT) {

                magneticPointX = clipRect1.origin.x + clipRect1.size.width;
            }

            // Entering BEGIN records both the pinned x and the raw x at which the snap started,
            // and the device vibrates once per snap.
            mMagneticState = MagneticState.BEGIN;
            mCacheMagPositionX = magneticPointX;
            mCacheBeginPositionX = (float)movePoint;

            // 진동 관련
            occurImpact();

            return magneticPointX;
        }

        return -1;
    }

    // END Magnetic 체크
    public float checkEndMagnetic(TrimmerLayout trimmer, double movePoint, TrimmerEdgeView.Position position) {

        // The pull is measured from the raw x where the snap began. Past the
        // GlobalResource.getPx(4.0F) threshold the state becomes END and the release x is stored,
        // yet this call still returns the pinned x.
        mMagStrength = Math.abs(mCacheBeginPositionX - (float)movePoint);

        if (mMagStrength > GlobalResource.getPx(4.0F)) {

            mMagneticState = MagneticState.END;
            mMagStrength = 0;
            mCacheEndMagPositionX = (float) movePoint;
        }

        return mCacheMagPositionX;
    }

    /**
     * mCacheBeginPositionX is not cleared; it is overwritten whenever BEGIN is entered.
     */
    public void resetMagnetic() {

        mMagneticState = MagneticState.NONE;
        mMagStrength = 0;
        mCacheMagPositionX = 0;
        mCacheEndMagPositionX = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // A zero-size pass skips measuring the trimmers.
        if (widthSize == 0 || heightSize == 0) return;

        // 모든 하위 뷰들에 대한 measure 진행
        for (TrimmerLayout trimmer : trimmers) {

            TimeRange timeRange = trimmer.getTimeRange();
            // Each trimmer is measured exactly at the width derived from its current range and at
            // the full height, whatever its layout params say.
            int trimmerWidth = (int) (mRuler.getPointFromTime(timeRange.getDuration()) + trimmer.getHandleWidth() * 2);

            try {

                trimmer.measure(MeasureSpec.makeMeasureSpec(trimmerWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
            }
            catch (IllegalStateException e) {

                // A failing child measure is printed and skipped, so the other trimmers are still
                // measured.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        for (TrimmerLayout trimmer : trimmers) {

            TimeRange timeRange = trimmer.getTimeRange();
            // Placement comes from the range start on the ruler with top 0; the trimmer's
            // leftMargin is not read here.
            int childLeft = (int) mRuler.getPointFromTime(timeRange.getStart());

            trimmer.layout(childLeft, 0, childLeft + trimmer.getMeasuredWidth(), trimmer.getMeasuredHeight());
        }

    }

    // ---------------------------------------------------------------------------------------------
    // Set & Get Methods ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    @Override
    public void setRuler(TimelineRuler ruler) {

        mRuler = ruler;
    }

    public Integer getTrackIndex() {

        return trackIndex;
    }

    public void setTrackIndex(Integer trackIndex) {

        this.trackIndex = trackIndex;
    }

    /**
     * Linear search that returns the first trimmer with the identifier, or null.
     */
    public TrimmerLayout getTrimmer(int trimmerIdentifier) {

        for (int i = 0; i < trimmers.size(); i++) {

            TrimmerLayout trimmer = trimmers.get(i);

            if (trimmer.getIdentifier() == trimmerIdentifier) {

                return trimmer;
            }
        }

        return null;
    }

    /**
     * Returns the live list itself, so changing it bypasses addTrimmer and removeTrimmer.
     */
    public ArrayList<TrimmerLayout> getTrimmers() {

        return trimmers;
    }

    /**
     * Compares rects in window coordinates and ignores the trimmer with the given identifier.
     */
    public boolean trimmerIntersects(int identifier, AGRect rect) {

        for (TrimmerLayout trimmer : trimmers) {

            if (trimmer.getNaturalRectInWindow().intersects(rect)) {

                if (trimmer.getIdentifier() != identifier) {

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Keeps the edge 0.0001 s clear of the nearest neighbour on the dragged side. For a LEFT edge
     * with a neighbour ending at 4 s, any touch at or left of the x for 4.0001 s returns that x.
     */
    public float getOtherTrimmerLimitX(TrimmerLayout trimmer, AGPoint clientTouch, TrimmerEdgeView.Position edgePosition) {

        TrimmerLayout nearest = getNearestTrimmer(trimmer, edgePosition);

        if (nearest != null) {

            // 0.1 msec 더 떨어지게 설정
            Time betweenTime = new Time(0.0001);

            if (edgePosition == TrimmerEdgeView.Position.LEFT) {

                Time endTime = nearest.getTimeRange().getEnd();

                Time sum = endTime.add(betweenTime);
                float limitX = (float) mRuler.getPointFromTime(sum);

                if (clientTouch.x <= limitX) {

                    return limitX;
                }
            }
            else {

                Time startTime = nearest.getTimeRange().getStart();

                Time subtraction = startTime.subtract(betweenTime);
                float limitX = (float) mRuler.getPointFromTime(subtraction);

                if (clientTouch.x >= limitX) {

                    return limitX;
                }
            }
        }

        return INVALID_LIMIT_X;
    }

    /**
     * Delegates to the trimmer, which applies its own limit against the cached range.
     */
    public int getTrimmerLimitX(TrimmerLayout trimmer, TimeRange cacheTimeRange, AGPoint clientTouch, TrimmerEdgeView.Position edgePosition) {

        return trimmer.getLimitedPointX(cacheTimeRange, clientTouch, edgePosition);
    }

    /**
     * Distance is measured from this trimmer's centre to the neighbour's facing edge: its right
     * edge for LEFT, its left edge otherwise. Only non-negative distances qualify, and on a tie
     * the first one found is kept.
     */
    public TrimmerLayout getNearestTrimmer(TrimmerLayout nowLayout, TrimmerEdgeView.Position position) {

        AGRect rect = nowLayout.getNaturalRect();
        int nowLayoutIdentifier = nowLayout.getIdentifier();

        int centerX = rect.centerX();

        TrimmerLayout minLayout = null;
        int minDistX = -1;

        for (TrimmerLayout layout : trimmers) {

            if (layout.getIdentifier() != nowLayoutIdentifier) {

                rect = layout.getNaturalRect();
                int distX;

                if (position == TrimmerEdgeView.Position.LEFT) {

                    distX = centerX - rect.right();
                }
                else {

                    distX = rect.left() - centerX;
                }

                if ((minDistX == -1 && distX >= 0) || (distX >= 0 && distX < minDistX)) {

                    minDistX = distX;
                    minLayout = layout;
                }
            }
        }

        return minLayout;
    }

    /**
     * Returns the first other trimmer whose rect contains the point, or null.
     */
    public TrimmerLayout getTrimmerContainsPoint(int identifier, AGPoint point) {

        for (TrimmerLayout trimmer : trimmers) {

            if (trimmer.getNaturalRect().contains(point)) {

                if (trimmer.getIdentifier() != identifier) {

                    return trimmer;
                }
            }
        }

        return null;
    }

    protected void occurImpact() {

        // API 29 and above play the prepared effect; older versions use the 50 ms duration call.
        // Nothing happens without a vibrator.
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {

            if (Build.VERSION.SDK_INT >= 29) {

                vibrator.vibrate(mVibrationEffect);
            }
            else {

                vibrator.vibrate(50L);
            }
        }
    }

    public MagneticState getMagneticState() {

        return mMagneticState;
    }

    public boolean hasTrimmer() {

        // True when at least one trimmer is tracked.
        return trimmers != null && trimmers.size() > 0;
    }
}
