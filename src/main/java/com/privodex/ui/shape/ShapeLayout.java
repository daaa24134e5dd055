/*
 * Hosts a ShapeDrawerView over a canvas and turns touch gestures into edits of the shared
 * ShapeDrawer. Dragging a corner moves it while its opposite corner is locked, dragging elsewhere
 * moves the whole shape, and two fingers scale and rotate it. With detail control on, one finger
 * on the control point scales and rotates the shape. changeShape swaps in a line, circle or
 * ellipse drawer sized from the canvas and hands it to the view. The shape fades in on touch, and
 * delayed tasks fade it out only if hideTimer is still set when they run.
 */
package com.privodex.ui.shape;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.aimg.engine.shape.ShapeType;
import com.privodex.aimg.engine.shape.drawer.ShapeDrawer;
import com.privodex.aimg.engine.shape.drawer.ShapeDrawerCircle;
import com.privodex.aimg.engine.shape.drawer.ShapeDrawerEllipse;
import com.privodex.aimg.engine.shape.drawer.ShapeDrawerLine;
import com.privodex.util.MathUtil;

import java.util.List;

public class ShapeLayout extends RelativeLayout {

    private static final String TAG = "ShapeLayout";

    /**
     * Side length of the square hit area around each corner and around the control point.
     */
    private static int getDefaultTouchSize() {
        return GlobalResource.getPxInt(40);
    }

    public enum Type {
        BLUR,
        TEXTURE,
        NONE,
    }


    public interface EventDelegate {

        void onShapeLayoutTouchDownEvent(ShapeLayout shapeLayout);

        void onShapeLayoutTouchUpEvent(ShapeLayout shapeLayout);

    }
    /**
     * Gets onShapeLayoutTouchUpEvent for ACTION_UP and onShapeLayoutTouchDownEvent for every other
     * handled event.
     */
    private EventDelegate delegate = null;

    public boolean shapeFadeAnimation = false;
    ValueAnimator fadeOut;
    ValueAnimator fadeIn;
    float finalAlpha = 0;
    Runnable fadeInCompletion = null;

    boolean isDoubleTouched = false;

    boolean didShowAnimation = false;


    /**
     * Cycles 0, 1, 2, 3, 0 and so on, once per move event.
     */
    int flag;

    /**
     * Factor applied to the sizes that changeShape computes; initWithRect sets it to 1.
     */
    public float changeShapeScale;

    /**
     * Checked by each delayed hide task when it runs; clearing it before then stops that hide.
     */
    boolean hideTimer;

    public ShapeDrawer shapeDrawer;

    ShapeDrawerView shapeDrawView;


    /**
     * The same array is given to shapeDrawView, so a corner flagged here is the selection index
     * the view passes to its drawer.
     */
    boolean[] touchFlag;
    boolean isPatchTouched;
    boolean isControlPointTouched;

    AGRectF imageViewRect;

    AGPointF prevP1, prevP2;
    AGPointF center;

    // Touch Event
    int touchesCount;

    float distanceValue;

    /**
     * Captured by delayed hide tasks; a task hides only if the count is unchanged when it runs.
     */
    int touchesBeganTotalCount;
    boolean allActionOff;
    boolean isTimerOn;

    private Context context;

    public ShapeLayout(Context context, AGRectF canvasSize) {
        super(context);

        this.context = context;

        initWithRect(canvasSize);
    }

    public ShapeLayout(Context context, RectF rect) {
        super(context);

        this.context = context;

        initWithRect(new AGRectF(rect));
    }

    /**
     * touchFlag is created before the view and handed to it, so the layout and the view hold one
     * array.
     */
    public void initWithRect(AGRectF canvasSize) {
        this.changeShapeScale = 1;

        // ShapeDraw 객체 생성
        this.shapeDrawer = new ShapeDrawer(new AGRectF(GlobalResource.getPx(80), GlobalResource.getPx(80), GlobalResource.getPx(160), GlobalResource.getPx(160)));
        this.shapeDrawer.pathColor = Color.argb(255, 255, 255, 255);

        this.touchFlag = new boolean[4];

        this.isControlPointTouched = false;

        touchesCount = 0;
        flag = 0;

        touchesBeganTotalCount = 0;
        allActionOff = false;

        // Transform view
        shapeDrawView = new ShapeDrawerView(context, canvasSize);

        shapeDrawView.setShapeDrawer(shapeDrawer);
        shapeDrawView.setTouchFlag(touchFlag);
        addView(shapeDrawView);
    }

    public void release() {
        this.shapeDrawer.release();
    }

    public AGPointF[] getPoints() {
        return this.shapeDrawer.points;
    }

    /**
     * Finds the midpoint of corners 0 and 2 and pushes out √2 times its distance to corner 0, plus
     * maximumDistance × distance. The direction is corner 0's angle offset by
     * MathUtil.toRadian(45.0). onTouchEvent hit-tests this point.
     */
    AGPointF getControlPoint() {

        AGPointF center = new AGPointF((shapeDrawer.points[0].x + shapeDrawer.points[2].x) / 2, (shapeDrawer.points[0].y + shapeDrawer.points[2].y) / 2);

        double maxDistance = shapeDrawer.maximumDistance;
        double distance = shapeDrawer.distance;
        double distance0 = AGPointF.getDistanceBetween(shapeDrawer.points[0], center);
        double distance2 = AGPointF.getDistanceBetween(shapeDrawer.points[2], center);
        double farDistance = Math.sqrt(distance0 * distance0 + distance2 * distance2);

        AGPointF controlPoint = AGPointF.getPointFrom(center, farDistance + (maxDistance * distance), AGPointF.getDegreeBetween(center, shapeDrawer.points[0]) + MathUtil.toRadian(45.0));

        return controlPoint;
    }

    public void refreshViews() {

        shapeDrawView.invalidate();
    }

    private void showShape() {
        this.showShapeWithAnimated(true, null);
    }

    /**
     * Clears hideTimer first so a queued hide task does not fade the shape back out, then raises
     * shapeDrawView's alpha to 1 through GlobalAnimator or sets it at once.
     */
    public void showShapeWithAnimated(boolean animated, Runnable completion) {

        this.killHideTimer();

        if(animated) {

            GlobalAnimator.animateViews(0.4f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhs, List<Animator> anims) {

                    vvhs.add(GlobalAnimator.getVVH(shapeDrawView, GlobalAnimator.getAlphaHolder(1)));
                }
            }, completion);

        } else {

            shapeDrawView.setAlpha(1);
        }
    }

    public void hideShape() {
        this.hideShapeWithAnimated(true, null);
    }

    /**
     * Like showShapeWithAnimated but toward alpha 0; without animation, the completion runs
     * immediately after the alpha is set.
     */
    public void hideShapeWithAnimated(boolean animated, Runnable completion) {

        this.killHideTimer();

        if(animated) {

            GlobalAnimator.animateViews(0.4f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhs, List<Animator> anims) {

                    vvhs.add(GlobalAnimator.getVVH(shapeDrawView, GlobalAnimator.getAlphaHolder(0)));
                }
            }, completion);

        } else {

            shapeDrawView.setAlpha(0);
            if (completion != null) {
                completion.run();
            }
        }
    }

    /**
     * Arms hideTimer and queues a hide task through GlobalThread.runAsync with argument 1; either
     * branch ends with the same task queued and isTimerOn true.
     */
    public void startHideTimer() {

        hideTimer = true;

        if (isTimerOn == false) {

            GlobalThread.runAsync(
                    new Runnable() {
                        @Override
                        public void run() {

                            if (hideTimer) {
                                hideShape();
                            }
                        }
                    }
                    , 1
            );

            isTimerOn = true;

        } else {

            isTimerOn = false;

            GlobalThread.runAsync(
                    new Runnable() {
                        @Override
                        public void run() {

                            if (hideTimer) {
                                hideShape();
                            }
                        }
                    }
                    , 1
            );

            isTimerOn = true;
        }
    }

    /**
     * Any running timer is cleared first, then a hide task is queued that hides only if hideTimer
     * is true when it runs.
     */
    public void setHideTimer() {

        // 타이머가 동작중 시 타이머 죽임
        if (isTimerOn) {
            killHideTimer();
        }

        GlobalThread.runAsync(
                new Runnable() {
                    @Override
                    public void run() {

                        if (hideTimer) {
                            hideShape();
                        }
                    }
                }
                , 1
        );

        isTimerOn = true;
    }

    /**
     * Does nothing unless hideTimer is set; otherwise it clears it and isTimerOn, so queued tasks
     * that check hideTimer skip the hide.
     */
    public void killHideTimer() {

        if (hideTimer) {

            isTimerOn = false;
            hideTimer = false;
        }

    }

    /**
     * Expects [0] the center AGPointF, [1] a Float rotation and [2] the canvas AGRectF. Other
     * types throw ClassCastException, and a null rotation throws NullPointerException when
     * unboxed.
     */
    public void changeShape(ShapeType shapeType, Object[] shapeLayoutArguments) {

        AGPointF center = (AGPointF) shapeLayoutArguments[0];
        float canvasRotation = (Float) shapeLayoutArguments[1];
        AGRectF canvasSize = (AGRectF) shapeLayoutArguments[2];

        float actualViewWidth;

        // Both actualViewWidth and actualHeight end up as the shorter canvas side; e.g. a
        // 1080×1920 canvas gives 1080 for both.
        if (canvasSize.width() < canvasSize.height()) {
            actualViewWidth = canvasSize.width();
        } else {
            actualViewWidth = canvasSize.height();
        }

        float actualHeight;
        if (canvasSize.width() > canvasSize.height()) {
            actualHeight = canvasSize.height();
        } else {
            actualHeight = canvasSize.width();
        }


        // The current drawer is released before a new one is built.
        if (this.shapeDrawer != null) {
            this.shapeDrawer.release();
        }

        // Shape 선택
        switch (shapeType) {

            case BLUR_LINE:
                // For a 1080×1920 canvas at scale 1, this passes 360, 4320 and 432 after the
                // center and rotation.
                this.shapeDrawer = new ShapeDrawerLine(
                        center,
                        canvasRotation,
                        actualViewWidth / 3,
                        ((actualHeight * 4) * changeShapeScale),
                        (actualViewWidth * 0.4f) * changeShapeScale
                );
                this.shapeDrawer.canvasSize = canvasSize;
                break;

            case BLUR_CIRCLE:
                this.shapeDrawer = new ShapeDrawerCircle(
                        canvasSize,
                        canvasRotation,
                        actualViewWidth / 3,
                        (actualViewWidth * 0.5f) * changeShapeScale
                );
                this.shapeDrawer.canvasSize = canvasSize;
                break;

            case BLUR_ELLIPSE:
            case VIGNETTE_ELLIPSE:
                // Takes 60% of each side, centered on the canvas; e.g. a 1080×1920 canvas at the
                // origin gives a 648×1152 rect starting at (216, 384).
                float ellipseWidth = (canvasSize.width() * 0.6f) * changeShapeScale;
                float ellipseHeight = (canvasSize.height() * 0.6f) * changeShapeScale;

                AGRectF ellipseRect = new AGRectF(canvasSize.centerX() - (ellipseWidth / 2), canvasSize.centerY() - (ellipseHeight / 2), ellipseWidth, ellipseHeight);

                // setShapeDrawer below gives ellipse drawers the view's two back bitmaps for
                // rendering off the UI thread.
                this.shapeDrawer = new ShapeDrawerEllipse(ellipseRect);
                this.shapeDrawer.canvasSize = canvasSize;
                break;

            default:
                // An unhandled type leaves no drawer, and onTouchEvent then declines every touch.
                this.shapeDrawer = null;
                break;
        }

        if (this.shapeDrawer != null) {

            this.shapeDrawer.pathColor = Color.argb(255, 255, 255, 255);
            // The view holds its own reference to the drawer, so it is pointed at the new one
            // here.
            shapeDrawView.setShapeDrawer(this.shapeDrawer);

            this.showShape();
            this.refreshViews();
        }
    }

    public void setDelegate(EventDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * On API 19 and later the animators are paused and kept; earlier, where ValueAnimator has no
     * pause, they are cancelled and dropped.
     */
    public void removeAnimation() {

        if (this.fadeOut != null) {
            if (Build.VERSION.SDK_INT >= 19) {
                fadeOut.pause();
            } else {
                fadeOut.cancel();
                fadeOut = null;
            }
        }

        if (this.fadeIn != null) {
            if (Build.VERSION.SDK_INT >= 19) {
                fadeIn.pause();
            } else {
                fadeIn.cancel();
                fadeIn = null;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false declines the gesture, so this layout receives no further events of it.
        if (this.shapeDrawer == null) {
            return false;
        }

        // Masking strips the pointer-index bits so ACTION_POINTER_DOWN matches for any finger.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        if (action == MotionEvent.ACTION_DOWN) {

            // 타이머 종료
            killHideTimer();

            // 전체 터치 개수 저장
            touchesCount = event.getPointerCount();

            // 터치 개수에 따른 처리
            if (this.touchesCount == 1) {

                // 드로어 전달 포인트
                AGPointF touchedPoint = new AGPointF(event.getX(0), event.getY(0));

                // 첫 터치 포인트
                prevP1 = touchedPoint;

                // The control point is tested first, with a square of side getDefaultTouchSize()
                // centered on it; e.g. a size of 40 around (200, 300) accepts x from 180 to 220
                // and y from 280 to 320.
                AGPointF controlPoint = getControlPoint();
                AGRectF controlPointRect = new AGRectF(controlPoint.x - (getDefaultTouchSize() / 2), controlPoint.y - (ShapeLayout.getDefaultTouchSize() / 2), getDefaultTouchSize(), getDefaultTouchSize());

                // The control point only wins when detail control is on; otherwise a touch there
                // falls through to the corner test.
                if (controlPointRect.contains(touchedPoint.x, touchedPoint.y) && shapeDrawView.getUseDetailControl()) {

                    isControlPointTouched = true;
                    shapeDrawer.lockPrevDegree(0, touchedPoint);

                } else {

                    boolean checkMinimumRange = false;
                    int lockIndex = 0;

                    // 컨트롤 포인트 제외 체크
                    for (int i = 0; i < 4; i++) {

                        AGPointF point = shapeDrawer.points[i];
                        AGRectF rect = new AGRectF(point.x - (getDefaultTouchSize() / 2), point.y - (getDefaultTouchSize() / 2), getDefaultTouchSize(), getDefaultTouchSize());

                        // The first corner whose square holds the touch wins. It is flagged for
                        // the move handler and the view, and its opposite corner (0 and 2, 1 and
                        // 3) is locked.
                        if (rect.contains(touchedPoint.x, touchedPoint.y)) {

                            checkMinimumRange = true;
                            touchFlag[i] = true;

                            if (i == 0) {
                                lockIndex = 2;
                            } else if (i == 1) {
                                lockIndex = 3;
                            } else if (i == 2) {
                                lockIndex = 0;
                            } else if (i == 3) {
                                lockIndex = 1;
                            }

                            shapeDrawer.lockPrevDegree(lockIndex, touchedPoint);

                            break;
                        }
                    }

                    // A touch away from every handle still shows the shape but queues a hide. A
                    // second finger cancels that hide by clearing hideTimer, while a one-finger
                    // drag leaves it armed.
                    if (!checkMinimumRange) {

                        // Captured so the task hides only if touchesBeganTotalCount has not
                        // changed by the time it runs.
                        int beganActionTempCount = this.touchesBeganTotalCount;

                        this.hideTimer = true;

                        GlobalThread.runAsync(
                                new Runnable() {
                                    @Override
                                    public void run() {

                                        if (beganActionTempCount == touchesBeganTotalCount) {
                                            if (hideTimer) {
                                                hideShape();
                                                refreshViews();
                                            }
                                        }
                                    }

                                }

                                , 1);
                    }
                }


            } else {

                if (this.touchesCount >= 3) {
                    return false;
                }
            }

            // Any accepted down shows the shape, even right after a hide was queued; that task
            // fades it later if hideTimer is still set.
            showShape();
            refreshViews();

        }

        // 두 번째 손가락 터치
        else if (action == MotionEvent.ACTION_POINTER_DOWN) {

            // 두 손가락 시작 지점
            this.prevP1 = new AGPointF(event.getX(0), event.getY(0));
            // Both pointers are reset so the first two-finger move measures from where the fingers
            // landed, not from an older touch.
            this.prevP2 = new AGPointF(event.getX(1), event.getY(1));

            // 지연 터치 제거
            isDoubleTouched = true;

            // A second finger cancels any queued hide.
            hideTimer = false;

            showShape();
            refreshViews();
        }

        // 터치 중
        else if (action == MotionEvent.ACTION_MOVE) {

            // When the finger count changes mid-gesture, isDoubleTouched makes the one-finger
            // branch restart from the current point so the shape does not jump.
            if (this.touchesCount != event.getPointerCount()) {
                this.touchesCount = event.getPointerCount();
                isDoubleTouched = true;
            }

            if (this.touchesCount == 2) {

                AGPointF point1 = new AGPointF(event.getX(0), event.getY(0));
                AGPointF point2 = new AGPointF(event.getX(1), event.getY(1));

                if (prevP1 == null) {
                    prevP1 = point1;
                }

                if (prevP2 == null) {
                    prevP2 = point1;
                }

                // 이전 1지점에서 2지점간의 거리
                double distanceFrom1To2 = Math.sqrt(Math.pow(prevP1.x - prevP2.x, 2) + Math.pow(prevP1.y - prevP2.y, 2));

                // 이전 1지점에서 2지점 방향
                double inclinationOfPrev = -Math.atan2(prevP1.y - prevP2.y, prevP1.x - prevP2.x);

                // 거리 계산
                double currentDistanceFrom1To2 = Math.sqrt(Math.pow(point1.x - point2.x, 2) + Math.pow(point1.y - point2.y, 2));

                // 거리 증감 비율 계산
                double scaleRate = currentDistanceFrom1To2 / distanceFrom1To2;

                // Covers prevP2 having taken point1 above: a previous distance of 0 makes
                // scaleRate infinite, or NaN if the current distance is also 0. Growth per event
                // stays below double: fingers 100 px apart moving to 150 scale by 1.5, a move to
                // 250 (rate 2.5) is skipped, and any shrink passes.
                if (!Double.isInfinite(scaleRate) && !Double.isNaN(scaleRate)) {

                    if (scaleRate < 2) {
                        shapeDrawer.scale(scaleRate);
                    }
                }

                // 1지점에서 2지점 방향
                double inclination = -Math.atan2(point1.y - point2.y, point1.x - point2.x);

                if (!Double.isInfinite(inclination) && !Double.isNaN(inclination)) {
                    if (!Double.isInfinite(inclinationOfPrev) && !Double.isNaN(inclinationOfPrev)) {

                        // 비틀림 구하기
                        double twist = -(inclination - inclinationOfPrev);

                        // Only twists within ±50° per event are applied, which also drops the jump
                        // when atan2 wraps past ±180°; e.g. an inclination going from 170° to
                        // −170° gives a twist of 340°, which is skipped.
                        if (twist < Math.toRadians(50) && twist > Math.toRadians(-50)) {
                            shapeDrawer.rotate(twist);
                        }
                    }

                }


                // Stored after applying, so the next move measures only the change since this
                // event.
                prevP1 = point1;
                prevP2 = point2;

            } else if (this.touchesCount == 1) {

                AGPointF point = new AGPointF(event.getX(0), event.getY(0));

                // 지연 터치 관련 처리
                if (isDoubleTouched || prevP1 == null) {
                    // Restarting here stops the first one-finger move after a finger change from
                    // counting the gap between fingers as a drag.
                    prevP1 = point;
                    isDoubleTouched = false;
                }

                if (isPatchTouched == false) {

                    int i;

                    // 터치된 꼭짓점 이동
                    for (i = 0; i < 4; i++) {

                        // Only the first flagged corner follows the finger, and its opposite
                        // corner is locked again on each move with the same pairing as at
                        // touch-down.
                        if (touchFlag[i]) {

                            int lockIndex = 0;

                            if (i == 0) {
                                lockIndex = 2;
                            } else if (i == 1) {
                                lockIndex = 3;
                            } else if (i == 2) {
                                lockIndex = 0;
                            } else if (i == 3) {
                                lockIndex = 1;
                            }

                            shapeDrawer.movePoint(i, point);
                            shapeDrawer.lockPrevDegree(lockIndex, point);

                            break;
                        }
                    }

                    // 도형 전체 이동
                    if (i == 4 && isControlPointTouched == false) {

                        // i reaches 4 only when no corner is flagged. The shape then moves by the
                        // finger's offset since the last event, truncated to whole pixels; e.g.
                        // 12.7 px to the right moves it 12.
                        int differX = (int) (point.x - prevP1.x);
                        int differY = (int) (point.y - prevP1.y);

                        shapeDrawer.moveXY(differX, differY);

                        // A whole-shape drag keeps any queued hide armed.
                        this.hideTimer = true;
                    }

                    // 컨트롤 포인트 터치
                    if (isControlPointTouched) {

                        // Scale and rotation come from the finger's distance and angle about the
                        // center of corners 0 and 2; e.g. a center of (100, 100) with a touch
                        // moving from (150, 100) to (160, 100) gives a rate of 1.2.
                        AGPointF center = new AGPointF((shapeDrawer.points[0].x + shapeDrawer.points[2].x) / 2, (shapeDrawer.points[0].y + shapeDrawer.points[2].y) / 2);

                        double beforeDistancePrev = Math.sqrt(Math.pow(center.x - prevP1.x, 2) + Math.pow(center.y - prevP1.y, 2));
                        double afterDistancePrev = Math.sqrt(Math.pow(center.x - point.x, 2) + Math.pow(center.y - point.y, 2));

                        double distanceRate = afterDistancePrev / beforeDistancePrev;

                        // 15 이하로 내려갈시 각도 틀어짐 예외 처리
                        if (beforeDistancePrev > 15 && afterDistancePrev > 15) {

                            if (!Double.isInfinite(distanceRate) && !Double.isNaN(distanceRate)) {
                                if (distanceRate < 2) {
                                    shapeDrawer.scale(distanceRate);
                                }
                            }

                            double beforePrev = AGPointF.getDegreeBetween(center, prevP1);
                            double currentPrev = AGPointF.getDegreeBetween(center, point);

                            if (!Double.isInfinite(currentPrev) && !Double.isNaN(currentPrev)) {
                                if (!Double.isInfinite(beforePrev) && !Double.isNaN(beforePrev)) {

                                    double shear = currentPrev - beforePrev;

                                    // As with two fingers, turns beyond ±50° in one event are
                                    // ignored.
                                    if (shear < Math.toRadians(50) && shear > Math.toRadians(-50)) {
                                        shapeDrawer.rotate(shear);
                                    }

                                }
                            }
                        }
                    }

                } else {


                    int differX = (int) (point.x - prevP1.x);
                    int differY = (int) (point.y - prevP1.y);

                    shapeDrawer.moveXY(differX, differY);

                }

                // Each one-finger move updates the reference point, so offsets are measured per
                // event.
                prevP1 = point;
            }

            refreshViews();

            if (flag > 2) {
                flag = 0;
            } else {
                flag++;
            }

        }

        // 터치 종료
        else if (action == MotionEvent.ACTION_UP) {

            // ACTION_UP is sent when the last finger lifts, so no fingers remain down.
            touchesCount = 0;
            hideTimer = true;

            if (touchesCount == 0) {

                // Clears the shared corner flags, so the view's next draw passes index 4 to its
                // drawer.
                for (int i = 0; i < 4; i++) {
                    touchFlag[i] = false;
                }

                isControlPointTouched = false;
                isPatchTouched = false;

                this.setHideTimer();
                this.refreshViews();

            }

            // 한 손가락으로 터치 시
            else if (touchesCount == 1) {

                int beganActionTempCount = ++this.touchesBeganTotalCount;

                // 지연 타이머 동작
                GlobalThread.runAsync(
                        new Runnable() {
                            @Override
                            public void run() {

                                if (beganActionTempCount == touchesBeganTotalCount) {

                                    if (hideTimer) {
                                        hideShape();
                                        refreshViews();
                                    }
                                }
                            }

                        }

                        , 1);

            }

        }

        // getAction() is compared unmasked here, so ACTION_UP maps to the up callback and every
        // other event, including moves and ACTION_POINTER_UP, is reported as touch-down.
        if (this.delegate != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                this.delegate.onShapeLayoutTouchUpEvent(this);
            } else {
                this.delegate.onShapeLayoutTouchDownEvent(this);
            }
        }

        // Consuming every handled event keeps the rest of the gesture coming to this layout.
        return true;
    }

    /**
     * getControlPoint adds maximumDistance times this value to the control point's distance, so
     * the handle moves outward or inward with it.
     */
    public void setChangeDistance(float distanceValue) {

        if (this.shapeDrawer != null) {
            this.shapeDrawer.distance = distanceValue;
        }

        this.refreshViews();
    }
}
