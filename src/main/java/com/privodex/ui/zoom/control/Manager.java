/*
 * Turns raw touch events from a view into pan, pinch-zoom, tap, double-tap and long-press gestures
 * for a zoomable layout, keeping all scale, center, pivot and touch-state values in a shared
 * Valuer. Each event enters through relayOnTouchEvent, which first updates the Valuer and the
 * velocity tracker, then dispatches to single- or multi-pointer handling and to the release logic,
 * and finally lets the Valuer tidy its state. The touchMode field is a small state machine that
 * decides which tap callbacks fire. Two counters act as generation tokens, so delayed long-press,
 * tap-confirm and settle work abandons itself once newer touches arrive. After a release, a
 * FinalizingRunnable on the canvas view's animation loop either flings or springs the content back
 * into its inset range, or animates the scale back into range or to a double-tap zoom target.
 */
package com.privodex.ui.zoom.control;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.privodex.GlobalThread;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.ui.zoom.listener.OnZoomLayoutLongPressListener;
import com.privodex.ui.zoom.listener.OnZoomLayoutTapListener;
import com.privodex.ui.zoom.listener.OnZoomLayoutTouchListener;
import com.privodex.ui.zoom.listener.OnZoomLayoutTransformListener;

/**
 * Callers relay each MotionEvent in order through relayOnTouchEvent, because pan and pinch deltas
 * are taken between the Valuer's current state and its previous one.
 */
public class Manager {

    public static final String TAG = "GestureDetector";

    /**
     * Fraction of the shorter side of the spaced canvas allowed as fling overscroll; a 1000 px
     * short side gives 300 px per axis before any centering extra is added.
     */
    private static final float OVER_SCROLL_FLING = 0.3f;

    // 엔진
    private Valuer valuer;

    // 터치 슬롭, 플링 속도 등 시스템 설정값
    private ViewConfiguration configuration;

    // 모드
    protected TouchMode touchMode;

    /**
     * Checked first in relayOnTouchEvent; when false, events are ignored entirely and neither
     * counter changes.
     */
    protected boolean totalTouchEnabled;
    /**
     * When false, one-pointer events neither pan nor start taps, release skips tap detection, and
     * false is passed as the fling flag, so settling only springs back.
     */
    protected boolean singleTouchEnabled;
    /**
     * Gates pinch handling only; multi-pointer events are still counted and fed to the velocity
     * tracker.
     */
    protected boolean doubleTouchEnabled;

    /**
     * Obtained on ACTION_DOWN and recycled in changeStateBack once the Valuer reports FINALIZED,
     * so it lives for one gesture.
     */
    protected VelocityTracker eventTracker;
    /**
     * Bumped on ACTION_DOWN and on every pointer down or up; a pending long press or settle
     * animation compares its captured copy against it and gives up if it changed.
     */
    protected int eventTotalCount;
    /**
     * Bumped on every relayed event while touch is enabled, so a pending single-tap confirmation
     * is dropped as soon as any later event arrives.
     */
    protected int eventTouchCount;

    /**
     * Every call site checks for null, so a null listener only silences notifications.
     */
    private OnTotalGestureListener totalGestureListener;

    /**
     *
     * 탭, 더블탭, 롱프레스 판별을 위한 터치 상태값.
     *
     */
    protected enum TouchMode {
        /**
         * Tap recognition abandoned: movement past touch slop, a second pointer, a slow release,
         * or a finished confirmation.
         */
        EXPIRED,
        /**
         * One finger is down and may still become a tap or a long press.
         */
        SINGLE_READY,
        /**
         * First tap released; waits for either a nearby second down or the double-tap timeout.
         */
        SINGLE_TAPPED,
        /**
         * Long-press callback has fired; slop checks and pan or pinch dispatch are suspended until
         * release.
         */
        SINGLE_PRESSING,
        SINGLE_PRESSED,
        /**
         * Second down landed within double-tap slop of the first down.
         */
        DOUBLE_READY,
        /**
         * Double tap recognized; the release settles with a zoom toggle instead of a fling.
         */
        DOUBLE_TAPPED
    }

    /**
     * Lets one object receive long-press, tap, transform and raw touch callbacks.
     */
    public interface OnTotalGestureListener extends OnZoomLayoutLongPressListener, OnZoomLayoutTapListener, OnZoomLayoutTransformListener, OnZoomLayoutTouchListener {}

    public Manager(Context context, OnTotalGestureListener listener, float baseScale, AGSize contentSize, float minimumScale, float maximumScale, float initScale, View gestureView, View zoomView) {

        configuration = ViewConfiguration.get(context);

        totalGestureListener = listener;

        // The Valuer takes initScale before minimumScale and maximumScale, unlike this
        // constructor's own parameter order.
        valuer = new Valuer(baseScale, contentSize, initScale, minimumScale, maximumScale, gestureView, zoomView);

        totalTouchEnabled = true;
        singleTouchEnabled = true;
        doubleTouchEnabled = true;


    }

    /**
     * Only the size is replaced; scale and center are not recomputed here, so later calculations
     * pick it up.
     */
    public void setContentSize(AGSize size) {
        valuer.contentSizeF = size.toFloatSize();
    }

    /**
     * A changed canvas size, or the first one set, resets scale to the minimum and the pivot to
     * the middle (0.5, 0.5); setting the same size again keeps the current zoom.
     */
    public void setCanvasSize(AGSize size) {

        AGSizeF oldCanvasF = valuer.canvasSizeF;
        valuer.canvasSizeF = size.toFloatSize();

        if (oldCanvasF == null ||
                !oldCanvasF.equals(valuer.canvasSizeF)) {
            valuer.scale = valuer.minimumScale;
            valuer.pivot = new AGPointF(0.5f, 0.5f);
        }
    }

    /**
     * Clamps into [minimumScale, maximumScale]: with bounds 1 and 4, a request of 5 becomes 4 and
     * 0.5 becomes 1. It then re-centers the canvas for that scale around a middle pivot.
     */
    public void setScale(float scale) {

        if (scale < valuer.minimumScale) {
            valuer.scale = valuer.minimumScale;
        } else if (scale > valuer.maximumScale) {
            valuer.scale = valuer.maximumScale;
        } else {
            valuer.scale = scale;
        }

        valuer.pivot = new AGPointF(0.5f, 0.5f);
        valuer.center = valuer.getCanvasCenterPivot(valuer.scale);
    }

    /**
     * Re-centers only when the size differs from the previous one or none was set, so repeated
     * calls with the same size keep a panned position.
     */
    public void setCenterInitializeSize(AGSize size) {

        AGSizeF oldSizeF = valuer.centerInitializeSizeF;
        valuer.centerInitializeSizeF = size.toFloatSize();

        if (oldSizeF == null ||
                !oldSizeF.equals(valuer.centerInitializeSizeF)) {
            valuer.center = valuer.getCanvasCenterPivot(valuer.scale);
        }
    }

    /**
     * Writes into the existing margin object in place; nothing is recomputed until a later
     * calculation reads it.
     */
    public void setMargin(float left, float top, float right, float bottom) {

        valuer.canvasMarginF.left = left;
        valuer.canvasMarginF.top = top;
        valuer.canvasMarginF.right = right;
        valuer.canvasMarginF.bottom = bottom;
    }

    public void setTotalTouchEnabled(boolean enabled) {
        totalTouchEnabled = enabled;
    }

    public void setSingleTouchEnabled(boolean enabled) {
        singleTouchEnabled = enabled;
    }

    public void setDoubleTouchEnabled(boolean enabled) {
        doubleTouchEnabled = enabled;
    }

    public float getBaseScale() {
        return valuer.baseScale;
    }

    public AGSize getBasePadding() {
        return valuer.basePadding;
    }

    public float getScale() {
        return valuer.scale;
    }

    public float getMinimumScale() {
        return valuer.minimumScale;
    }

    public float getMaximumScale() {
        return valuer.maximumScale;
    }

    /**
     * User scale times base scale, e.g. scale 2 with base 1.5 gives 3; the minimum and maximum
     * variants multiply the same way.
     */
    public float getBasedScale() {
        return valuer.scale * valuer.baseScale;
    }

    public float getMinimumBasedScale() {
        return valuer.minimumScale * valuer.baseScale;
    }

    public float getMaximumBasedScale() {
        return valuer.maximumScale * valuer.baseScale;
    }


    public AGSize getContentSize() {
        // Content size is held as floats and converted back to integers here.
        return valuer.contentSizeF.toIntSize();
    }

    /**
     * 콘텐츠 실제 보여지는 사이즈 반환값. : get content size
     *
     * 콘텐츠의 사이즈를 현재 스케일에 맞춰 보여지는 사이즈를 계산하여 반환함.
     */
    public AGSize getMeasuredContentSize() {

        return valuer.getMeasuredContentSize();
    }

    /**
     *
     * 콘텐츠 rect 체크 반환값: 콘텐츠 rect 반환.
     *
     * 콘텐츠의 실사이즈 : get content rect
     *
     * @param width
     * @param height
     */
    public AGRect getContentRect(int width, int height) {

        return valuer.getContentRect(width, height);
    }

    /**
     *
     * 콘텐츠의 센터 사이즈 반환값. : get fit content rect
     *
     */
    public AGRectF getCenterRect(float scale) {

        return valuer.getCenterRect(scale);
    }

    public AGRectF getBaseRect(float scale) {

        // The rect the content would occupy at the given scale when centered on the canvas,
        // ignoring the current pan.
        return valuer.getContentRect(valuer.getCanvasCenterPivot(scale), scale);
    }

    public AGRectF getFitRect() {

        return valuer.getFitRect();
    }

    public AGRectF getFitRect(AGRectF baseRect) {

        // Fits the stored content size into the given rect.
        return valuer.getFitRect(baseRect, valuer.contentSizeF);
    }

    public AGRectF getFitRect(AGSizeF fitSize) {

        // Fits the given size into the canvas rect after spacing.
        return valuer.getFitRect(valuer.getSpacedCanvasRect(), fitSize);
    }

    public AGRectF getFitRect(AGRectF baseRect, AGSizeF fitSize) {

        return valuer.getFitRect(baseRect, fitSize);
    }

    /********************************************************************************************************************************
     *
     * get, set 감지기능 메서드 영역
     *
     ********************************************************************************************************************************/

    public boolean isTotalTouchEnabled() {
        return totalTouchEnabled;
    }

    public boolean isSingleTouchEnabled() {
        return singleTouchEnabled;
    }

    public boolean isDoubleTouchEnabled() {
        return doubleTouchEnabled;
    }

    /********************************************************************************************************************************
     *
     * 이벤트 시작전 및 종료, 시작 메서드 영역
     *
     ********************************************************************************************************************************/

    /**
     *
     * 이벤트를 시작하기 전에 먼저 실행할 로직 정의.
     *
     * @param event
     */
    protected void changeStateFront(MotionEvent event) {

        // The Valuer must see the event first, because everything after this reads nowState,
        // oldState and the down states it derives.
        valuer.changeStatesFromMotionEvent(event, eventTouchCount);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {

                // velocity
                if (eventTracker == null) {
                    // The down event itself is not added; only the move, up, cancel and pointer
                    // events that follow feed the tracker.
                    eventTracker = VelocityTracker.obtain();
                }

                ++eventTotalCount;

            } break;

            // UP is added so the release position counts in the final velocity.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL: {

                if (eventTracker != null) {
                    eventTracker.addMovement(event);
                }

            } break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN: {

                if (eventTracker != null) {
                    eventTracker.addMovement(event);
                }

                // Pointer changes also bump the generation, so adding or lifting a finger cancels
                // a pending long press or a running settle animation.
                ++eventTotalCount;

            } break;

        }
    }

    /**
     *
     * 이벤트를 종료한 뒤에 후처리 로직 메서드.
     *
     * @param event
     */
    protected void changeStateBack(MotionEvent event) {

        // Runs after onTouchTotalEvent has read the release velocity; recycling the tracker any
        // earlier would lose the fling speed.
        if (valuer.nowState.eventType == Valuer.EventType.FINALIZED) {

            if (eventTracker != null) {
                eventTracker.recycle();
                eventTracker = null;
            }

            valuer.changeStatesFinalize();
        }
        // POINTED 발생시에도 상태를 정리함.
        else if (valuer.nowState.eventType == Valuer.EventType.POINTED) {
            // Clears Valuer state without releasing the velocity tracker.
            valuer.changeStatesFinalize();
        }
    }

    /********************************************************************************************************************************
     *
     * 이벤트 시작전 및 종료, 시작 메서드 영역
     *
     ********************************************************************************************************************************/

    public boolean relayOnTouchEvent(final MotionEvent event) {

        boolean processed = false;

        if (totalTouchEnabled) {

            // Incremented before processing, so a tap confirmation scheduled during this release
            // captures a count that includes this event.
            eventTouchCount++;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                } break;
            }

            // Order matters: state update, gesture handling, state cleanup. The listener gets the
            // raw event last, after all transform callbacks for it.
            changeStateFront(event);
            processed = processRelayTouchEvent(event);
            changeStateBack(event);

            if (totalGestureListener != null) {
                totalGestureListener.onZoomLayoutTouchEvent(event);
            }
        }

        // True whenever touch is enabled, since onTouchEvent always returns true; false only when
        // disabled.
        return processed;
    }

    protected boolean processRelayTouchEvent(MotionEvent event) {

        boolean processed = false;

        // 기본 TouchEvent 처리
        processed |= onTouchEvent(event);

        return processed;
    }

    /**
     *
     * 스택구조로 현재 UI 동작 객체 뒤에 쌓아진 Motion Event 이벤트 처리 중심 함수.
     *
     * @param event
     * @return
     */
    protected boolean onTouchEvent(MotionEvent event) {

        // During a long press the slop check and pan or pinch dispatch are skipped, so the content
        // does not move under the finger.
        if (touchMode != TouchMode.SINGLE_PRESSING) {

            // BEGAN and POINTED events are not measured against the down position.
            if (valuer.nowState.eventType != Valuer.EventType.BEGAN && valuer.nowState.eventType != Valuer.EventType.POINTED) {

                // With a touch slop of 8 px, moving 10 px from the down position expires tap
                // recognition, so the release yields no tap and the pending long press no longer
                // sees SINGLE_READY.
                if (valuer.nowState.compareDistance(valuer.nowDownState) > configuration.getScaledTouchSlop()) {

                    touchMode = TouchMode.EXPIRED;
                }
            }

            // The release event is not panned or pinched; only onTouchTotalEvent handles it.
            if (valuer.nowState.eventType != Valuer.EventType.FINALIZED) {

                if (event.getPointerCount() == 1) {
                    if (singleTouchEnabled) {
                        onTouchSingleEvent(event);
                    }
                }

                else {
                    if (doubleTouchEnabled) {
                        onTouchMultiEvent(event);
                    }
                }
            }
        }

        // Runs even during a long press, so the release that ends it is always seen.
        onTouchTotalEvent(event);

        return true;
    }

    /**
     *
     * 한개 포인트 터치 감지시 처리 함수.
     *
     * @param event
     */
    protected void onTouchSingleEvent(MotionEvent event) {

        // A new gesture, a POINTED event or a changed primary pointer only announces a begin or
        // stay without moving, so no delta is measured against a different finger.
        if (valuer.nowState.eventType == Valuer.EventType.BEGAN || valuer.nowState.eventType == Valuer.EventType.POINTED || valuer.nowState.primaryId != valuer.oldState.primaryId) {

            if (valuer.nowState.eventType == Valuer.EventType.BEGAN) {

                if (touchMode == TouchMode.SINGLE_TAPPED) {

                    // A second down within double-tap slop of the previous down arms a double tap;
                    // otherwise it starts over as a fresh single touch.
                    if (valuer.nowState.compareDistance(valuer.oldDownState) < configuration.getScaledDoubleTapSlop()) {

                        touchMode = TouchMode.DOUBLE_READY;
                    }

                    else {

                        touchMode = TouchMode.SINGLE_READY;
                    }
                }

                else {

                    touchMode = TouchMode.SINGLE_READY;
                }

                if (touchMode == TouchMode.SINGLE_READY) {

                    // Snapshot the generation and copy the event, because the delayed callback
                    // runs after this event object has been handed back to the framework.
                    final int blockEventTotalCount = eventTotalCount;
                    final MotionEvent blockMotionEvent = MotionEvent.obtain(event);

                    GlobalThread.runAsync(new Runnable() {

                        @Override
                        public void run() {

                            // Fires after getLongPressTimeOut only if the finger has not moved
                            // past slop, released or added pointers, and no new down occurred.
                            if (touchMode == TouchMode.SINGLE_READY && blockEventTotalCount == eventTotalCount) {

                                // Set before the callback so later moves are no longer panned.
                                touchMode = TouchMode.SINGLE_PRESSING;

                                onLongPressDown(blockMotionEvent);
                            }
                        }
                    }, getLongPressTimeOut());
                }
            }

            if (totalGestureListener != null) {

                if (valuer.nowState.eventType == Valuer.EventType.BEGAN) {

                    totalGestureListener.onZoomLayoutTransformBegan();
                }

                else {

                    totalGestureListener.onZoomLayoutTransformStayed();
                }
            }
        }

        else if (valuer.nowState.primaryId == valuer.oldState.primaryId) {

            if (touchMode != TouchMode.SINGLE_PRESSING) {

                // Pans by the primary pointer's delta between consecutive states: moving from
                // (100, 200) to (110, 195) passes (10, -5).
                float baseX = valuer.nowState.primaryCoords.x - valuer.oldState.primaryCoords.x;
                float baseY = valuer.nowState.primaryCoords.y - valuer.oldState.primaryCoords.y;

                valuer.changeCenterFromTranslation(baseX, baseY, true);

                if (totalGestureListener != null) {
                    totalGestureListener.onZoomLayoutTransformChanged(valuer.scale, valuer.center);
                }
            }
        }
    }

    /**
     *
     * 두개의 포인트 터치 감지시 처리 함수.
     *
     * @param event
     */
    protected void onTouchMultiEvent(MotionEvent event) {

        // Any second pointer cancels tap recognition and the pending long press, since that
        // runnable requires SINGLE_READY.
        touchMode = TouchMode.EXPIRED;

        // When pointers begin or change, no scaling happens this event, so the distance ratio
        // never compares two different finger pairs.
        if (valuer.nowState.eventType == Valuer.EventType.BEGAN || valuer.nowState.eventType == Valuer.EventType.POINTED || valuer.nowState.primaryId != valuer.oldState.primaryId || valuer.nowState.secondaryId != valuer.oldState.secondaryId) {

            if (totalGestureListener != null) {

                if (valuer.nowState.eventType == Valuer.EventType.BEGAN) {

                    totalGestureListener.onZoomLayoutTransformBegan();
                }

                else {

                    totalGestureListener.onZoomLayoutTransformStayed();
                }
            }
        }

        // 멀티 터치 확대, 축소
        else if (valuer.nowState.primaryId == valuer.oldState.primaryId && valuer.nowState.secondaryId == valuer.oldState.secondaryId) {

            /********************************************************************************************************************************
             *
             * RE-CHECK: 현재는 center를 계산해서 넣지만 스케일 그대로 적용하는게 좋을수도 있음.
             *
             ********************************************************************************************************************************/

            valuer.changePivotFromPoint(valuer.nowState.getCenterX(), valuer.nowState.getCenterY());

            // The pivot is set at the pointer midpoint before scaling. A filtered distance of 100
            // growing to 120 gives a factor of 1.2, relative to the current scale, not an absolute
            // scale.
            float oldDistance = valuer.oldState.distanceFiltered;
            float newDistance = valuer.nowState.distanceFiltered;
            float newScale = newDistance / oldDistance;

            valuer.changeScaleValues(newScale, true, false);

            // Then pans by the midpoint's movement, so a two-finger drag also translates.
            float baseX = valuer.nowState.getCenterX() - valuer.oldState.getCenterX();
            float baseY = valuer.nowState.getCenterY() - valuer.oldState.getCenterY();
            valuer.changeCenterFromTranslation(baseX, baseY, true);

            if (totalGestureListener != null) {
                totalGestureListener.onZoomLayoutTransformChanged(valuer.scale, valuer.center);
            }
        }
    }

    /**
     *
     * 모든 포인트 터치 감지시 처리 함수.
     *
     * @param event
     */
    protected void onTouchTotalEvent(MotionEvent event) {

        if (valuer.nowState.eventType == Valuer.EventType.FINALIZED) {

            // Elapsed time from the Valuer's state comparison, checked against the tap timeout to
            // tell taps from slow presses.
            long finalEventTime = valuer.nowState.compareEventTime(valuer.oldState);

            if (singleTouchEnabled) {

                // The release of a long press reports only long-press up, never a tap.
                if (touchMode == TouchMode.SINGLE_PRESSING) {
                    touchMode = TouchMode.SINGLE_PRESSED;

                    if (singleTouchEnabled) {
                        onLongPressUp(event);
                    }
                }

                else if (touchMode == TouchMode.DOUBLE_READY &&
                        finalEventTime < ViewConfiguration.getTapTimeout()) {

                    // A quick second press completes the double tap; runFinalizeRunnable then sees
                    // DOUBLE_TAPPED and toggles zoom.
                    touchMode = TouchMode.DOUBLE_TAPPED;
                    onDoubleTap(event);
                }

                else if (touchMode == TouchMode.SINGLE_READY &&
                        finalEventTime < ViewConfiguration.getTapTimeout()) {

                    // Tap up is reported at once; the confirmation waits for the double-tap
                    // timeout.
                    touchMode = TouchMode.SINGLE_TAPPED;
                    onSingleTapUp(event);

                    final int blockTouchCount = eventTouchCount;
                    final MotionEvent blockEvent = MotionEvent.obtain(event);

                    GlobalThread.runAsync(new Runnable() {

                        @Override
                        public void run() {

                            // Confirms only if no event at all was relayed meanwhile; a new down
                            // in that window changes eventTouchCount and goes through the
                            // double-tap check instead.
                            if (touchMode == TouchMode.SINGLE_TAPPED && blockTouchCount == eventTouchCount) {
                                onSingleTapConfirmed(blockEvent);
                                touchMode = TouchMode.EXPIRED;
                            }
                        }
                    }, ViewConfiguration.getDoubleTapTimeout());
                }

                else {
                    // Any other release, such as a moved or too slow touch, ends recognition.
                    touchMode = TouchMode.EXPIRED;
                }
            }

            else {
                touchMode = TouchMode.EXPIRED;
            }

            if (eventTracker != null) {
                // Units of 1000 give velocity in pixels per second; the settle step runs with
                // singleTouchEnabled as its fling flag.
                eventTracker.computeCurrentVelocity(1000);
                runFinalizeRunnable(singleTouchEnabled);
            }
        }
    }

    public boolean onSingleTapUp(MotionEvent event) {

        if (totalGestureListener != null) {

            totalGestureListener.onZoomLayoutSingleTapUp(event);
        }

        return true;
    }

    public boolean onSingleTapConfirmed(MotionEvent event) {

        if (totalGestureListener != null) {

            totalGestureListener.onZoomLayoutSingleTapConfirmed(event);
        }

        return true;
    }

    public boolean onDoubleTap(MotionEvent event) {

        if (totalGestureListener != null) {

            totalGestureListener.onZoomLayoutDoubleTap(event);
        }

        return true;
    }

    public boolean onLongPressDown(MotionEvent event) {

        if (totalGestureListener != null) {

            totalGestureListener.onZoomLayoutLongPressDown(event);
        }

        return true;
    }

    public boolean onLongPressUp(MotionEvent event) {

        if (totalGestureListener != null) {

            totalGestureListener.onZoomLayoutLongPressUp(event);
        }

        return true;
    }

    /********************************************************************************************************************************
     *
     * 스케일러, 스크롤러 객체의 스케일, 이동을 위한 클래스 영역.
     *
     ********************************************************************************************************************************/

    /**
     *
     * Runs after TOUCH.UP
     *
     * @param isFling
     */
    protected void runFinalizeRunnable(final boolean isFling) {

        // Every release except a double tap settles with the tracked velocity.
        if (touchMode != TouchMode.DOUBLE_TAPPED) {

            if (eventTracker != null) {

                // UP 이벤트 X, Y 방향 스피드 체크.
                float velocityX = eventTracker.getXVelocity();
                float velocityY = eventTracker.getYVelocity();

                // Posted on the canvas view's animation loop, so each step runs on the UI thread
                // once per frame.
                FinalizingRunnable finishRunnable = new FinalizingRunnable(valuer.canvasView.get().getContext(), velocityX, velocityY, isFling);

                valuer.canvasView.get().postOnAnimation(finishRunnable);
            }

            else {

                FinalizingRunnable finalizingRunnable = new FinalizingRunnable(valuer.canvasView.get().getContext(), 0.0f, 0.0f, isFling);

                valuer.canvasView.get().postOnAnimation(finalizingRunnable);
            }
        }

        else {

            // Zoom toggle around the last touch midpoint: at or below minimum it zooms to maximum,
            // otherwise back to minimum; with bounds 1 and 4, a scale of 2.5 returns to 1.
            if (valuer.scale <= valuer.minimumScale) {
                runFinalizeRunnable(valuer.nowState.getCenterX(), valuer.nowState.getCenterY(), valuer.maximumScale);
            } else {
                runFinalizeRunnable(valuer.nowState.getCenterX(), valuer.nowState.getCenterY(), valuer.minimumScale);
            }
        }
    }

    protected void runFinalizeRunnable(final float xPivot, final float yPivot, final float toScale) {

        // The pivot is set before the runnable is built, because its constructor computes the
        // target right away.
        valuer.changePivotFromPoint(xPivot, yPivot);

        // Finalizing
        FinalizingRunnable finalizingRunnable = new FinalizingRunnable(toScale);

        valuer.canvasView.get().postOnAnimation(finalizingRunnable);
    }

    /**
     * Only one of scroller or centerScaler is set per instance; run() checks scroller first.
     */
    private class FinalizingRunnable implements Runnable {

        /**
         * The generation at start; run() stops and force-finishes once eventTotalCount moves on.
         */
        private int currentEventIndex;

        private Scroller scroller;
        private Scaler centerScaler;
        private boolean flingEnabled;

        public FinalizingRunnable(float measuredScale) {

            // The target is computed from the state at construction, not at the first frame.
            runScaleTo(measuredScale);
        }

        public FinalizingRunnable(Context context, float velocityX, float velocityY, boolean isFling) {

            flingEnabled = isFling;

            // 스케일이 Min, Max 범위를 벗어났을 시 범위 안으로 스케일 복귀
            if (!(valuer.scale >= valuer.minimumScale && valuer.scale <= valuer.maximumScale)) {

                float measuredScale = valuer.scale;

                if (measuredScale < valuer.minimumScale) {
                    measuredScale = valuer.minimumScale;
                }

                else if (measuredScale > valuer.maximumScale) {
                    measuredScale = valuer.maximumScale;
                }

                runScaleTo(measuredScale);
            }

            else {

                runFlingTo(context, velocityX, velocityY);
            }
        }

        /**
         *
         * 플링 형식으로 애니매이션 수행.
         *
         * 콘텐츠가 캔버스보다 작은 방향은 (canvasSize - measuredContentSize) / 2 만큼 오버스크롤 거리를 더하고,
         * 큰 방향은 insetSize 까지 스크롤 범위로 사용함.
         *
         * @param context
         * @param velocityX
         * @param velocityY
         */
        public void runFlingTo(Context context, float velocityX, float velocityY) {

            // Scrolling works in inset coordinates between 0 and the maximum inset at the current
            // scale.
            currentEventIndex = eventTotalCount;

            AGSizeF measuredContentSizeF = valuer.getMeasuredContentSizeF(valuer.scale);
            AGSizeF spacedCanvasSizeF = valuer.getSpacedCanvasSize();

            AGPointF currentInset = valuer.getInset(valuer.center.x, valuer.center.y, valuer.scale);
            AGSizeF maximumInsetSize = valuer.getInsetSize(valuer.scale);

            boolean isOverX = false;
            boolean isOverY = false;

            // An axis at or past its edge gets zero velocity, so the fling does not push it
            // further out.
            if (currentInset.x <= 0 || currentInset.x >= maximumInsetSize.width) {

                isOverX = true;
                velocityX = 0;
            }
            if (currentInset.y <= 0 || currentInset.y >= maximumInsetSize.height) {

                isOverY = true;
                velocityY = 0;
            }

            int overScaleDistanceX = (int)(spacedCanvasSizeF.getShortLength() * OVER_SCROLL_FLING);
            int overScaleDistanceY = overScaleDistanceX;

            int scrollEdgeMinimumX = 0;
            int scrollEdgeMaximumX = 0;
            int scrollEdgeMinimumY = 0;
            int scrollEdgeMaximumY = 0;


            // Narrower content keeps that axis's range at 0..0 and widens overscroll by half the
            // gap: canvas 1000, content 600, short side 1000 gives 300 + 200 = 500.
            if (spacedCanvasSizeF.width > measuredContentSizeF.width) {
                overScaleDistanceX += (int)((spacedCanvasSizeF.width - measuredContentSizeF.width) / 2);
            }

            else {
                // Wider content may scroll from 0 up to the floored maximum inset.
                scrollEdgeMaximumX = (int)Math.floor(maximumInsetSize.width);
            }

            if (spacedCanvasSizeF.height > measuredContentSizeF.height) {
                overScaleDistanceY += (int)((spacedCanvasSizeF.height - measuredContentSizeF.height) / 2);
            }

            else {
                scrollEdgeMaximumY = (int) Math.floor(maximumInsetSize.height);
            }

            if (Math.abs(velocityX) > configuration.getScaledMaximumFlingVelocity()) {
                // Caps the speed and keeps the sign: with a maximum of 8000, -9000 becomes -8000.
                velocityX = Math.signum(velocityX) * configuration.getScaledMaximumFlingVelocity();
            }
            if (Math.abs(velocityY) > configuration.getScaledMaximumFlingVelocity()) {
                velocityY = Math.signum(velocityY) * configuration.getScaledMaximumFlingVelocity();
            }

            scroller = new Scroller(context);

            // With both axes past their edges, or fling disabled, the content only springs back
            // into range.
            if ((isOverX && isOverY) || !flingEnabled) {

                scroller.springBack((int)currentInset.x, (int)currentInset.y, scrollEdgeMinimumX, scrollEdgeMaximumX, scrollEdgeMinimumY, scrollEdgeMaximumY);
            }

            else {

                // Velocities are negated, so the inset moves opposite to the finger's direction.
                scroller.fling((int)currentInset.x, (int)currentInset.y, (int)(-velocityX), (int)(-velocityY), scrollEdgeMinimumX, scrollEdgeMaximumX, scrollEdgeMinimumY, scrollEdgeMaximumY, overScaleDistanceX, overScaleDistanceY);
            }
        }

        /**
         *
         * 스케일을 이용해 에니매이션 수행.
         *
         * @param measuredScale
         */
        public void runScaleTo(float measuredScale) {

            currentEventIndex = eventTotalCount;

            AGPointF currentInset = valuer.getInset(valuer.center, measuredScale);
            AGSizeF maximumInsetSize = valuer.getInsetSize(measuredScale);

            centerScaler = new Scaler();

            // Clamps the inset at the target scale into [0, maximum], e.g. -20 becomes 0, so the
            // end position lies inside the inset range.
            if (currentInset.x < 0) {
                currentInset.x = 0;
            }

            if (currentInset.x > maximumInsetSize.width) {
                currentInset.x = maximumInsetSize.width;
            }

            if (currentInset.y < 0) {
                currentInset.y = 0;
            }

            if (currentInset.y > maximumInsetSize.height) {
                currentInset.y = maximumInsetSize.height;
            }

            // The clamped inset is turned back into a center; scale and center then animate
            // together from their current values.
            AGPointF measuredCenter = valuer.getInsetCenter(currentInset, measuredScale);

            centerScaler.scale(valuer.scale, measuredScale, valuer.center, measuredCenter);
        }

        @Override
        public void run() {

            // A new down or pointer change since this started cancels the animation and stops
            // reposting.
            if (currentEventIndex == eventTotalCount) {

                if (scroller != null) {

                    // Sampled before advancing, so after the scroller ends, one more run applies
                    // the final position and then stops reposting.
                    boolean isEnd = scroller.isFinished();

                    // Roll back
                    float currentX;
                    float currentY;

                    if (scroller.computeScrollOffset()) {

                        currentX = scroller.getCurrX();
                        currentY = scroller.getCurrY();
                    }

                    else {

                        currentX = scroller.getFinalX();
                        currentY = scroller.getFinalY();
                    }

                    // Calculate final inset coord
                    AGPointF finalCenter = valuer.getInsetCenter(currentX, currentY, valuer.scale);

                    // The scroller's inset is converted back to a center at the current scale
                    // before it is applied.
                    valuer.changeCenter(finalCenter.x, finalCenter.y, false);
                    if (totalGestureListener != null) {
                        totalGestureListener.onZoomLayoutTransformChanged(valuer.scale, valuer.center);
                    }

                    if (!isEnd) {
                        valuer.canvasView.get().postOnAnimation(this);
                    }
                }

                else if (centerScaler != null) {

                    boolean isEnd = centerScaler.isFinished();

                    float currentScale;
                    AGPointF currentCenter;

                    if (centerScaler.computeScale()) {

                        currentScale = centerScaler.getCurrScale();
                        currentCenter = centerScaler.getCurrPoint();
                    }

                    else {

                        currentScale = centerScaler.getFinalScale();
                        currentCenter = centerScaler.getFinalPoint();
                    }

                    // Scale and center from the scaler are applied each frame; the listener
                    // receives the interpolated scale.
                    valuer.changeScale(currentScale, false, false);
                    valuer.changeCenterFromPoint(currentCenter, false);

                    if (totalGestureListener != null) {
                        totalGestureListener.onZoomLayoutTransformChanged(currentScale, valuer.center);
                    }

                    if (!isEnd) {
                        valuer.canvasView.get().postOnAnimation(this);
                    }
                }
            }

            else {

                if (scroller != null) {
                    // Only the active animator is force-finished; the runnable is not reposted.
                    scroller.forceFinished(true);
                }

                else {

                    if (centerScaler != null) {
                        centerScaler.forceFinished(true);
                    }
                }
            }
        }
    }

    /********************************************************************************************************************************
     *
     * Extra reference parameter.
     *
     ********************************************************************************************************************************/

    public long getLongPressTimeOut() {
        // A fixed 200 ms is used for long press instead of the ViewConfiguration timeout.
        return 200l;    // MILLISECOND
    }
}
