/*
 * Turns single-finger touches on a target view group into trimmer gestures and reports each phase
 * to a TrimmerGestureListener: a tap selects or unselects a trimmer, a 150 ms long touch starts a
 * drag, and a grab on a selected trimmer's left or right edge handle starts an edge pan.
 * onInterceptEvent tells the caller whether to claim the stream. onTouchEvent sends DOWN, MOVE and
 * UP/CANCEL to actionDown, actionMoved and actionUp. These share mMode, mState, the edge and drag
 * flags, and one mutable TrimmerTouchPoints that every callback receives. A DOWN must come first,
 * since it sets mBeginPoint and the candidate trimmer that later events measure against; without a
 * target view, no trimmer is ever found.
 */
package com.privodex.ui.timeline.trimmer.model;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.privodex.ag.geometry.AGPoint;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ui.timeline.model.SubTrackManager;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.util.GeometryUtil;
import com.privodex.util.PositionUtil;

import java.util.ArrayList;
import java.util.Objects;

/**
 * 트리머의 터치 판정, 트리머 선택, 이동, edge 조절을 담당하는 클래스.
 */
public class TrimmerGesture extends GestureDetector {

    // member variable -------------------------------------------------------------------------------------------------

    // 트리머 이동을 실행 시킬 long touch interval.
    private static final int LONG_TOUCH_DELAY = 150;

    /**
     * POSSIBLE holds until a gesture is decided. BEGIN, MOVED and RECOGNIZED then follow a drag or
     * pan. FAILED stops recognition for the rest of the touch sequence, including the pending long
     * touch.
     */
    public enum GestureState {POSSIBLE, BEGIN, MOVED, ENDED, CANCELLED, FAILED, RECOGNIZED}

    /**
     * NONE means the DOWN hit no trimmer. SELECTING and TOUCHING mean a trimmer was hit and
     * nothing is decided yet. TAP, PRESS (long-touch drag) and PAN_LEFT/PAN_RIGHT (edge handles)
     * are decided gestures.
     */
    public enum GestureMode {NONE, TOUCHING, SELECTING, TAP ,PRESS, PAN_LEFT, PAN_RIGHT}

    /**
     * Resolved again on every onTouchEvent before dispatch, so actionDown sees the trimmer under
     * the finger.
     */
    private TrimmerLayout mTargetTrimmer;

    // 유저가 조작 할 target view.
    private ViewGroup mTargetView;
    /**
     * DOWN position in target-view coordinates; slop checks and reported distances are measured
     * from it.
     */
    private AGPointF mBeginPoint;
    /**
     * Trimmer passed to the listener once a gesture is decided; it is copied from
     * mRecognizingTrimmer at that moment.
     */
    private TrimmerLayout mRecognizedTrimmer;
    private TrimmerGestureListener mListener;
    /**
     * Candidate picked on DOWN; stays a candidate until a move, tap or long touch commits it.
     */
    private TrimmerLayout mRecognizingTrimmer;

    /**
     * Squared slop, so that distances can be compared without a square root. For example, a slop
     * of 8 px is stored as 64.
     */
    private int mTouchSquareSlop;
    private int mUpSquareSlop;

    /**
     * Pointer count of the latest event; the long-touch runnable compares it with the count
     * captured at DOWN.
     */
    private int mTouchPointCount;

    // value.
    private GestureMode mMode;
    private GestureState mState;

    private AGPointF point;
    /**
     * Single instance that is changed in place and handed to every listener call; it is reset at
     * DOWN and after UP.
     */
    private TrimmerTouchPoints points;

    /**
     * These flags keep onInterceptEvent returning true for the whole edge pan or drag, even when
     * the finger leaves the handle.
     */
    private boolean mLeftEdgeBegan;
    private boolean mRightEdgeBegan;
    private boolean mDragBegan;


    /**
     * Handler bound to the constructing thread's looper; it runs the long-touch runnable, which is
     * replaced on each DOWN and removed on the next one.
     */
    private Handler mLongTouchHandler;
    private Runnable mLongTouchRunnable;

    // method ----------------------------------------------------------------------------------------------------------


    // public method.

    public TrimmerGesture(Context context, TrimmerGestureListener listener) {
        super(context, listener);

        mListener = listener;

        mLongTouchHandler = new Handler();
        mLongTouchRunnable = null;

        points = new TrimmerTouchPoints();
        point = new AGPointF(0,0);
        mRightEdgeBegan = false;
        mLeftEdgeBegan = false;
        mDragBegan = false;

        ViewConfiguration conf = ViewConfiguration.get(context);
        mTouchSquareSlop = conf.getScaledTouchSlop() * conf.getScaledTouchSlop();
    }

    /**
     * Returns true when the touch lies on an edge handle of a selected trimmer, or when an edge
     * pan or drag is already under way.
     */
    public boolean onInterceptEvent(MotionEvent event) {
        boolean intercept = false;

        AGPointF touchPoint = new AGPointF(event.getX(), event.getY());
        TrimmerLayout trimmer = getTrimmerView(mTargetView, touchPoint);

        boolean leftEdge;
        boolean rightEdge;

        // Edge handles count only on a trimmer that is already selected.
        if (trimmer != null && trimmer.isSelected()) {
            leftEdge = recognizingTrimmerLeftEdge(trimmer, touchPoint);
            rightEdge = recognizingTrimmerRightEdge(trimmer, touchPoint);
        } else {
            leftEdge = rightEdge = false;
        }

        if (leftEdge == true || rightEdge == true || mLeftEdgeBegan || mRightEdgeBegan || mDragBegan) {
            intercept = true;
        }

        return intercept;
    }

    public boolean onTouchEvent(MotionEvent event) {

        // Stored for the long-touch runnable, which fires later and reads the most recent count.
        mTouchPointCount = event.getPointerCount();

        int action = event.getAction();

        AGPointF touchPoint = getTouchPoint(event);

        mTargetTrimmer = getTrimmerView(mTargetView , touchPoint);

        // getAction is not masked, so secondary-pointer actions match no branch and return true
        // without changing state.
        if (action == MotionEvent.ACTION_DOWN) {
            return actionDown(event);
        } else if (action == MotionEvent.ACTION_MOVE) {
            return actionMoved(event);
        } else if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL) {
            return actionUp(event);
        }

        return true;
    }

    private boolean actionDown(MotionEvent event) {
        AGPointF touchPoint = getTouchPoint(event);

        if (!Objects.nonNull(touchPoint)) {
            return false;
        }

        // Cancels a long touch left from the previous sequence so that it cannot turn this one
        // into a drag.
        if (mLongTouchRunnable != null) {
            mLongTouchHandler.removeCallbacks(mLongTouchRunnable);
        }

        mState = GestureState.POSSIBLE;
        mMode = GestureMode.NONE;

        int touchPointCount = event.getPointerCount();
        mBeginPoint = touchPoint;
        resetPoints();
        points.setPoint(touchPoint);
        points.setBeganPoint(mBeginPoint);
        mLeftEdgeBegan = false;
        mRightEdgeBegan = false;

        // A DOWN with several pointers fails at once.
        if (touchPointCount > 1) {
            mState = GestureState.FAILED;
        } else {
            // With no trimmer under the finger, the mode stays NONE and actionUp may report a
            // blank tap instead.
            if(mTargetTrimmer != null) {
                mRecognizingTrimmer = mTargetTrimmer;
                mMode = GestureMode.SELECTING;

                if (mMode != GestureMode.SELECTING) {
                    beginSelectingTrimmer(touchPoint);
                }

                // Sets the edge flags and, unless exactly one edge was hit, schedules the long
                // touch.
                if (mMode == GestureMode.TOUCHING || mMode == GestureMode.SELECTING) {
                    beginSelectingTrimmer(event, touchPoint);
                }
            }
        }

        return true;
    }

    private boolean actionMoved(MotionEvent event) {
        AGPointF touchPoint = getTouchPoint(event);

        if (!Objects.nonNull(touchPoint)) {
            return false;
        }

        // Only an undecided gesture is examined here; once decided, moves go to the PRESS/PAN
        // branch below.
        if (mMode == GestureMode.TOUCHING || mMode == GestureMode.SELECTING) {
            boolean decidedGesture = false;

            // The decision is made at most once per sequence, while the state is still POSSIBLE.
            if (mState == GestureState.POSSIBLE) {
                float distX = touchPoint.x - mBeginPoint.x;
                float distY = touchPoint.y - mBeginPoint.y;
                // Squared distance against the squared slop: a move of (6,8) gives 100, which is
                // more than 64 for an 8 px slop, so the gesture is decided.
                double dist = distX * distX + distY * distY;

                if (mLeftEdgeBegan || mRightEdgeBegan) {
                    if (dist > mTouchSquareSlop) {
                        // When the finger is on both handles, the horizontal direction picks the
                        // edge. If distX is exactly 0, the mode stays SELECTING while the state
                        // still becomes BEGIN.
                        if (mLeftEdgeBegan && mRightEdgeBegan) {
                            if (distX < 0) {
                                mMode = GestureMode.PAN_LEFT;
                            } else if (distX > 0) {
                                mMode = GestureMode.PAN_RIGHT;
                            }

                        } else if (mLeftEdgeBegan) {
                            mMode = GestureMode.PAN_LEFT;
                        } else {
                            mMode = GestureMode.PAN_RIGHT;
                        }
                        decidedGesture = true;
                    }
                } else {

                    // When not on an edge, leaving the trimmer or moving past the slop sets
                    // FAILED. The long-touch runnable checks for POSSIBLE, so this also stops a
                    // pending drag.
                    if (recognizingTrimmer(touchPoint)) {
                        if (dist > mTouchSquareSlop) {
                            mState = GestureState.FAILED;
                            points.reset();
                        }
                    } else {
                        mState = GestureState.FAILED;
                        points.reset();
                    }
                }

                if (decidedGesture) {
                    mRecognizedTrimmer = mRecognizingTrimmer;

                    point = touchPoint;
                    // Fills distance from mBeginPoint and the change since the last stored point
                    // before the edge-began callback.
                    calculatePoints(touchPoint);

                    mState = GestureState.BEGIN;

                    // View 인식 성공에 대한 Listener 실행.
                    if (mListener != null && mRecognizedTrimmer != null) {
                        if (mMode == GestureMode.PAN_LEFT) {
                            mListener.onEdgeBegan(mRecognizedTrimmer, points, TrimmerEdgeView.Position.LEFT);
                        } else if (mMode == GestureMode.PAN_RIGHT) {
                            mListener.onEdgeBegan(mRecognizedTrimmer, points, TrimmerEdgeView.Position.RIGHT);
                        }
                    }
                }
            }
        } else if (mMode == GestureMode.PRESS || mMode == GestureMode.PAN_LEFT || mMode == GestureMode.PAN_RIGHT) {
            point = touchPoint;

            // On the first move after the long touch fired, points restarts at this position, so
            // this onDragMoved carries zero distances. Later moves use calculatePoints, which
            // still measures distance from mBeginPoint.
            if (mMode == GestureMode.PRESS && mState == GestureState.BEGIN) {
                points.reset();
                points.setPoint(touchPoint);
                points.setBeganPoint(touchPoint);

            } else {
                calculatePoints(touchPoint);
            }

            mState = GestureState.MOVED;

            // onMoved 에 대한 Listener 실행.
            if (mListener != null && mRecognizedTrimmer != null) {
                if (mMode == GestureMode.PRESS) {
                    mListener.onDragMoved(mRecognizedTrimmer, points);
                } else if (mMode == GestureMode.PAN_LEFT) {
                    mListener.onEdgeMoved(mRecognizedTrimmer, points, TrimmerEdgeView.Position.LEFT);
                } else if (mMode == GestureMode.PAN_RIGHT) {
                    mListener.onEdgeMoved(mRecognizedTrimmer, points, TrimmerEdgeView.Position.RIGHT);
                }
            }
        }
        return true;
    }

    /**
     * Handles both UP and CANCEL the same way.
     */
    public boolean actionUp(MotionEvent event) {

        AGPointF touchPoint = getTouchPoint(event);

        if (!Objects.nonNull(touchPoint)) {
            return false;
        }

        // The final position is folded in before any callback reads points.
        this.calculatePoints(touchPoint);

        if (mMode == GestureMode.TOUCHING || mMode == GestureMode.SELECTING) {

            // Release within the slop of the DOWN point counts as a tap. The listener gets
            // onUnselected for an already selected trimmer and onSelected otherwise. This class
            // never changes the selection itself.
            if ((Math.pow(touchPoint.x - mBeginPoint.x, 2) + Math.pow(touchPoint.y - mBeginPoint.y, 2)) < mTouchSquareSlop) {

                mMode = GestureMode.TAP;
                mState = GestureState.RECOGNIZED;
                mRecognizedTrimmer = mRecognizingTrimmer;

                if (mListener != null && mRecognizingTrimmer != null) {
                    if(mRecognizingTrimmer.isSelected()) {
                        mListener.onUnselected(mRecognizedTrimmer , points);
                    } else {
                        mListener.onSelected(mRecognizedTrimmer , points);
                    }
                }

            } else {
                mState = GestureState.FAILED;
            }
            mLeftEdgeBegan = false;
            mRightEdgeBegan = false;
        } else if (mMode == GestureMode.PRESS || mMode == GestureMode.PAN_LEFT || mMode == GestureMode.PAN_RIGHT) {
            point = touchPoint;

            mState = GestureState.RECOGNIZED;

            if (mListener != null && mRecognizedTrimmer != null) {

                if (mMode == GestureMode.PRESS) {
                    mDragBegan = false;
                    mListener.onDragEnded(mRecognizedTrimmer, points);
                } else if (mMode == GestureMode.PAN_LEFT) {
                    mLeftEdgeBegan = false;
                    mListener.onEdgeEnded(mRecognizedTrimmer, points, TrimmerEdgeView.Position.LEFT);
                } else if (mMode == GestureMode.PAN_RIGHT) {
                    mRightEdgeBegan = false;
                    mListener.onEdgeEnded(mRecognizedTrimmer, points, TrimmerEdgeView.Position.RIGHT);
                }
            }
        } else {

            // The DOWN hit no trimmer: all flags are cleared so that interception stops.
            mLeftEdgeBegan = false;
            mRightEdgeBegan = false;
            mDragBegan = false;

            if (mState == GestureState.POSSIBLE) {
                if (mListener != null && mBeginPoint != null) {
                    double dist = Math.sqrt(Math.pow((touchPoint.x - mBeginPoint.x), 2) + Math.pow((touchPoint.y - mBeginPoint.y), 2));
                    // Fixed 15 px threshold that is not scaled to the display. A release (9,12)
                    // away gives exactly 15, so no blank tap is reported.
                    if (dist < 15) {
                        mListener.onBlankTapped(this.points);
                    }
                }
            }

            mState = GestureState.POSSIBLE;
        }
        // The reset comes after the callbacks, so listeners read the final values during the call.
        // A listener that keeps the reference sees zeros afterwards.
        points.reset();

        return true;
    }

    /**
     * Distance is measured from mBeginPoint, and changing distance from the point last stored in
     * points. For example, with begin (10,10), last (14,10) and now (20,12), the distance is
     * (10,2) and the changing distance is (6,2).
     */
    private void calculatePoints(AGPointF touchPoint) {
        if (touchPoint == null || mBeginPoint == null) {
            return;
        }
        AGPointF lastPoint = points.getPoint();

        AGPointF distance = new AGPointF(touchPoint.x-mBeginPoint.x , touchPoint.y-mBeginPoint.y);
        AGPointF changingDistance = new AGPointF(touchPoint.x-lastPoint.x , touchPoint.y-lastPoint.y);

        points.setPoint(touchPoint);
        points.setDistance(distance);
        points.setChangingDistance(changingDistance);
    }

    // private method.

    private void beginSelectingTrimmer(MotionEvent event, AGPointF touchPoint) {
        // Pointer count at DOWN, captured for the runnable's later comparison.
        int touchPointCount = mTouchPointCount;

        // Edges are tested only on a selected trimmer, using the candidate set in actionDown.
        if (mMode == GestureMode.SELECTING && mTargetTrimmer.isSelected()) {
            mLeftEdgeBegan = recognizingTrimmerLeftEdge(touchPoint);
            mRightEdgeBegan = recognizingTrimmerRightEdge(touchPoint);
        }

        // The long touch is scheduled when no edge was hit, or when both were hit and the
        // direction is still open; a single-edge grab waits for a pan instead.
        if ((mLeftEdgeBegan == true && mRightEdgeBegan == true) || !mLeftEdgeBegan && !mRightEdgeBegan) {

            mLongTouchRunnable = new Runnable() {
                @Override
                public void run() {
                    int recentTouchPointCount = mTouchPointCount;

                    // Fires after LONG_TOUCH_DELAY ms. It starts a drag only if nothing failed or
                    // was decided, the pointer count is unchanged, and the captured DOWN event has
                    // one pointer.
                    if (mState == GestureState.POSSIBLE &&
                            recentTouchPointCount == touchPointCount &&
                            event.getPointerCount() < 2) {
                        mMode = GestureMode.PRESS;
                        mRecognizedTrimmer = mRecognizingTrimmer;

                        point = touchPoint;

                        mState = GestureState.BEGIN;

                        // Keeps onInterceptEvent claiming events until actionUp ends the drag.
                        mDragBegan = true;

                        points.reset();
                        points.setPoint(touchPoint);
                        points.setBeganPoint(touchPoint);

                        if (mListener != null) {
                            mListener.onDragBegan(mRecognizedTrimmer, points);
                        }
                    }
                }
            };

            mLongTouchHandler.postDelayed(mLongTouchRunnable, LONG_TOUCH_DELAY);
        }
    }

    /**
     * Picks the candidate among trimmers whose frames contain the point. With several, it builds a
     * square of twice the handle width centred on the touch (handle 20 gives a 40×40 box at x−20,
     * y−20) and keeps the largest intersection area.
     */
    private void beginSelectingTrimmer(AGPointF touchPoint) {

        // touchPoint 위치에 걸친 트리머들 중 인식할 트리머를 고른다.

        ArrayList<TrimmerLayout> subTracks = findTrimmersWithPoint(touchPoint);

        if (subTracks.size() == 1) {
            mRecognizingTrimmer = subTracks.get(0);
        } else {
            AGRect touchArea = new AGRect((int) touchPoint.x - TrimmerEdgeView.defaultHandleWidth().intValue() ,
                    (int) touchPoint.y - TrimmerEdgeView.defaultHandleWidth().intValue() ,
                    TrimmerEdgeView.defaultHandleWidth().intValue()*2 ,
                    TrimmerEdgeView.defaultHandleWidth().intValue()*2);

            TrimmerLayout selectTrimmer = null;
            int maxIntersectionArea = 0;

            for (TrimmerLayout trimmer : subTracks) {
                AGRect subTrackRect = new AGRect(mRecognizingTrimmer);
                subTrackRect = GeometryUtil.convertRect(subTrackRect, (View) mRecognizingTrimmer.getParent(), mTargetView);
                AGRect intersectionRect = subTrackRect.getIntersectionRect(touchArea);
                final int intersectionArea = intersectionRect.width() * intersectionRect.height();

                // A strictly greater test keeps the earlier trimmer on ties; if every area is
                // zero, the candidate becomes null.
                if (intersectionArea > maxIntersectionArea) {
                    maxIntersectionArea = intersectionArea;
                    selectTrimmer = trimmer;
                }
            }

            mRecognizingTrimmer = selectTrimmer;
        }

        // TOUCHING is set only when no pan or drag is in its MOVED phase.
        if (mRecognizingTrimmer != null) {
            if (isChangeableMode()) {
                mMode = GestureMode.TOUCHING;
            }
        }
    }

    /**
     * Checks every trimmer known to SubTrackManager, converting each frame from its parent's
     * coordinates into target-view coordinates before the contains test.
     */
    private ArrayList<TrimmerLayout> findTrimmersWithPoint(AGPointF touchPoint) {
        ArrayList<TrimmerLayout> allTrimmers = SubTrackManager.manager().getTrimmers();

        ArrayList<TrimmerLayout> candidateTrimmers = new ArrayList<>();
        for (TrimmerLayout trimmer : allTrimmers) {
            if (GeometryUtil.convertRectF(new AGRect(trimmer), (View) trimmer.getParent(), mTargetView).contains(touchPoint)) {
                candidateTrimmers.add(trimmer);
            }
        }

        return candidateTrimmers;
    }



    /**
     * Converts the touch into the candidate's parent coordinates, truncates it to whole pixels and
     * tests it against the candidate's natural rect; false when either the candidate or the target
     * view is null.
     */
    private boolean recognizingTrimmer(AGPointF touchPoint) {

        if (mRecognizingTrimmer != null && Objects.nonNull(mTargetView)) {

            AGPointF tp = GeometryUtil.convertPointF(touchPoint, mTargetView, (View) mRecognizingTrimmer.getParent());

            AGPoint touchP = new AGPoint((int) tp.x,(int) tp.y);
            return mRecognizingTrimmer.getNaturalRect().contains(touchP);
        }

        return false;
    }

    private boolean recognizingTrimmerLeftEdge(AGPointF touchPoint) {
        return recognizingTrimmerLeftEdge(mRecognizingTrimmer, touchPoint);
    }

    /**
     * Converts the touch into the trimmer's own coordinates and tests it against the scaled left
     * edge rect; false when the trimmer is null or its edge handles are disabled.
     */
    private boolean recognizingTrimmerLeftEdge(TrimmerLayout trimmerLayout, AGPointF touchPoint) {
        if (trimmerLayout == null || !trimmerLayout.isEnableEdgeHandle()) {
            return false;
        }

        AGPoint touchPoint2 = new AGPoint((int) touchPoint.x, (int) touchPoint.y);
        touchPoint2 = GeometryUtil.convertPoint(touchPoint2, mTargetView, trimmerLayout);

        AGRect barRect = trimmerLayout.getScaledLeftEdgeRect();
        return barRect.contains(touchPoint2);
    }

    private boolean recognizingTrimmerRightEdge(AGPointF touchPoint) {
        return recognizingTrimmerRightEdge(mRecognizingTrimmer, touchPoint);
    }

    /**
     * Same test as the left edge, using the scaled right edge rect.
     */
    private boolean recognizingTrimmerRightEdge(TrimmerLayout trimmerLayout, AGPointF touchPoint) {
        if (trimmerLayout == null || !trimmerLayout.isEnableEdgeHandle()) {
            return false;
        }

        AGPoint touchPoint2 = new AGPoint((int)touchPoint.x , (int)touchPoint.y);
        touchPoint2 = GeometryUtil.convertPoint(touchPoint2 , mTargetView , trimmerLayout);

        AGRect barRect = trimmerLayout.getScaledRightEdgeRect();
        return barRect.contains(touchPoint2);
    }

    // getter & getter & interface -------------------------------------------------------------------------------------

    public boolean isEdgeBegan() {
        return mLeftEdgeBegan || mRightEdgeBegan;
    }

    public boolean isDragBegan() {
        return mDragBegan;
    }

    /**
     * False only while a pan or press drag is in MOVED; every other state and mode counts as
     * changeable.
     */
    public boolean isChangeableMode() {
        return !(mState == GestureState.MOVED &&
                (mMode == GestureMode.PAN_LEFT ||
                        mMode == GestureMode.PAN_RIGHT ||
                        mMode == GestureMode.PRESS));
    }

    /**
     * touchPoint 위치에 있는 TrimmerLayout 을 view 계층에서 위쪽 자식부터 찾아 반환한다.
     *
     * @return : 찾은 트리머, 없으면 null.
     */
    private TrimmerLayout getTrimmerView(View v, AGPointF touchPoint) {
        if (v == null) {
            return null;
        }
        if (v instanceof TrimmerLayout) {
            return (TrimmerLayout) v;
        }

        // Only the target's top is subtracted below, so each child's y becomes relative to the
        // target view while x stays in window coordinates.
        Rect targetWindowRect = PositionUtil.getRectInWindow(mTargetView);

        if (v instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) v;

            int childCount = vg.getChildCount();
            // Walks children from last to first, so the child drawn on top wins.
            for (int i = childCount - 1; i >= 0; i--) {
                View child = vg.getChildAt(i);
                Rect childRect = PositionUtil.getRectInWindow(child);
                childRect.offset(0, -targetWindowRect.top);

                if (childRect.contains((int) touchPoint.x, (int) touchPoint.y)) {
                    if (child instanceof TrimmerLayout) {
                        return (TrimmerLayout) child;
                    } else if(child instanceof ViewGroup) {
                        // A nested group with no trimmer under the point returns null, and the
                        // search continues with its lower siblings.
                        TrimmerLayout trimmerLayout = getTrimmerView(child, touchPoint);
                        if(trimmerLayout != null) {
                            return trimmerLayout;
                        }
                    }
                }
            }
        }

        return null;
    }

    public ViewGroup getTargetView() {
        return mTargetView;
    }

    public void setTargetView(ViewGroup targetView) {
        mTargetView = targetView;
    }

    private AGPointF getTouchPoint(MotionEvent event) {
        if(Objects.nonNull(event)) {
            return new AGPointF(event.getX(), event.getY());
        } else {
            return null;
        }
    }


    public void setListener(TrimmerGestureListener listener) {
        mListener = listener;
    }

    public TrimmerTouchPoints getPoints() {
        return this.points;
    }

    public GestureMode getMode() {
        return mMode;
    }

    public GestureState getState() {
        return mState;
    }

    private void resetPoints() {
        points.reset();
    }

    public void destroy() {

    }
}
