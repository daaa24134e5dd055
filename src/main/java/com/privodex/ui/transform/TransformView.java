/*
 * Shows a sticker image in a ViewGroup with an outline border and corner control buttons, and lets
 * the user move, scale and rotate it by touch. onTouchEvent sends each event to the down, move and
 * up handlers. These update viewCenter, viewScale and viewAngle, and refreshViewTransform writes
 * them into the view's scale, rotation and translation and moves the buttons to match. When
 * magnetic snapping is on, the center locks to the parent's middle and the angle locks to
 * multiples of MAGNETIC_ANGLE until the finger drags far enough to break free. A delegate gets
 * touch, tap, long-press, button and snap callbacks, and named timers can hide the controls after
 * a delay.
 */
package com.privodex.ui.transform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.ag.geometry.AGPoint;
import com.privodex.function.deco.DecoStickerItemView;
import com.privodex.lang.OptionMap;
import com.privodex.util.SVGUtil;
import com.privodex.zlegacy.GlobalInteraction;
import com.privodex.zlegacy.control.ui.ControlViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the button touch delegate so that a single tap on any of its control buttons arrives
 * in onControlButtonSingleTap, which passes it on to touchDelegate.
 */
public class TransformView extends ControlViewGroup implements TransformControlButton.TransformControlButtonTouchDelegate {

    /**
     * Set by functionButtonShown. In edit mode, controlButtonsShown leaves the alpha of buttons at
     * these positions alone, so their own show or hide state survives a general show or hide.
     */
    protected TransformControlButton.TransformControlPosition[] functionPositions;
    /**
     * In edit mode, getCurrentControlButtons returns only the buttons whose tag appears here, in
     * this array's order, and the animated show in doControl fades in only those.
     */
    protected TransformControlButton.TransformControlPosition[] editingFunctionPositions;

    /**
     * checkTouchObject sets CONTROL_BUTTON when a touch down lands on the scale button.
     * onTouchMovedEvent then turns finger motion into scale and rotation about the center instead
     * of a drag. onTouchUpEvent puts the state back to SINGLE.
     */
    public enum TransformViewTouchState {
        SINGLE, // 싱글터치
        MULTI_TOUCH, // 줌인/줌아웃, 회전 터치
        CONTROL_BUTTON // 가장자리 조작
    }

    /**
     * Chooses the branch taken in animateWithType. Only MOVE_CENTER and ZOOM_IN_OUT_WITHOUT_VIEWS
     * read the parameters list.
     */
    public enum TransformViewAnimationType {
        ZOOM_IN_OUT, // 줌인 & 줌아웃
        ZOOM_IN_OUT_WITHOUT_VIEWS, // 주변 뷰들을 밀어내면서 줌인 & 줌아웃
        MOVE_CENTER, // 중앙으로 이동
    }

    /**
     * Sent with the translate snap callbacks. VERTICAL is the lock of the center x onto the
     * parent's middle, and HORIZONTAL is the lock of the center y.
     */
    public enum MagneticType {
        ANGLE,
        VERTICAL,
        HORIZONTAL
    }

    /**
     * NONE means no snap, BEGIN means locked to a snap value, and END means just released. For the
     * angle, END keeps checkAngleMagneticBegin from snapping again until the angle has moved away.
     */
    public enum MagneticState {
        NONE,
        BEGIN, // 중앙 정렬 및 각도 snap 으로 붙었을 때
        END,
    }

    /**********************************************************************************************/
    private static final String TAG = "TransformView";

    /**
     * A free-form map that other code reads and writes through getStore and setStore. Nothing in
     * this class reads it.
     */
    protected Map<Object, Object> store; // Temporary store.
    /**
     * The key the hide timer is stored under. completeTimer hides the controls only when a timer
     * with this key fires, and every setControl call cancels a pending one first.
     */
    private final String JBTransformViewHideTimerKey = "hideTimer";

    /**
     * Only stored and returned by setView and getView.
     */
    protected View view;

    /**
     * Filled by cacheViewValues, or by setCacheValues from the laid-out center. onTouchMovedEvent
     * compares cacheViewScale with viewScale to decide whether to flag the view as resized.
     */
    protected PointF cacheCenter; // 형상 좌표를 저장합니다.
    protected float cacheViewAngle;
    protected float cacheViewScale;

    protected Context context;
    protected Rect viewRect;
    /**
     * In seconds. launchTimerWithKey multiplies by 1000, so 1.25 becomes a 1250 ms delay before
     * the controls fade out.
     */
    private final float CONTROL_HIDE_TIME = 1.25f;
    /**
     * The content's center in the parent's coordinates. convertCenterToLeftTopPosition subtracts
     * viewRect's center from it to get the translation the view is given.
     */
    protected PointF viewCenter;
    protected float viewAngle = 0.0f;
    protected float viewScale = 1.0f;
    /**
     * categoryIndex and stickerIndex are only set together by setStickerIndex and are not read in
     * this class.
     */
    protected int categoryIndex;
    protected int stickerIndex;
    protected boolean flip;
    protected boolean control; // 컨트롤 버튼 및 외곽선 show/hide 상태
    /**
     * checkViewScale clamps to these limits after each scale change made by touch or by the
     * private scale helpers. The public setViewScale(float) does not clamp.
     */
    protected float minimumViewScale; // 뷰 최소 스케일
    protected float maximumViewScale; // 뷰 최대 스케일
    /**
     * Set true by onTouchMovedEvent whenever viewScale differs from cacheViewScale, and set false
     * only by the constructor or by setResized.
     */
    protected boolean resized;
    /**
     * The corner buttons, added as children by addControlViewAtPosition. Each button's tag is its
     * TransformControlPosition, and hit testing and lookups compare against that tag.
     */
    protected ArrayList<TransformControlButton> controlButtons;// 가장자리 조작 버튼들
    protected TransformViewTouchState touchState;
    protected GestureDetector gestureDetector;
    protected GestureListener gestureListener;
    /**
     * Set during touch down by checkTouchObject when a corner button other than the scale one is
     * hit. At touch up it decides between a button click and a single-tap callback, and then it is
     * cleared.
     */
    private TransformControlButton mTouchedControlButton = null; // 터치한 컨트롤 버튼, 클릭시 동작함
    protected boolean isEditMode = false; // 편집 가능 상태
    /**
     * When false, onTouchEvent returns false so the touches pass through. onDoubleTap turns it off
     * for 1000 ms.
     */
    protected boolean touchEventEnabled; // 터치 이벤트 On/Off
    /**
     * touchMovedCount and touchCount only pass through their getters and setters here.
     */
    protected int touchMovedCount;
    protected int touchCount;
    /**
     * A cached pool that runs timer selectors away from the main thread once completeTimer has
     * moved back to main.
     */
    protected ExecutorService executor;

    /**
     * timers, timerSelectors and timerObjects share keys. completeTimer and invalidateTimer remove
     * an entry from all three together.
     */
    protected Map<String, Timer> timers = new HashMap<>();
    protected Map<String, Runnable> timerSelectors = new HashMap<>();
    protected Map<String, Object> timerObjects = new HashMap<>();

    /**
     * The last border and button fade started by doControl. Each doControl call ends and drops it
     * before starting another, so two fades never fight over alpha.
     */
    protected Animator cacheAnimator;

    /**
     * The outline child. refreshViewTransform gives it a line size of borderWidth divided by
     * viewScale, which offsets the scale this view applies to its children.
     */
    protected TransformBorderView borderView;
    /**
     * The tag of the scale button. It defaults to TOP_RIGHT and can be overridden by the
     * "scale_position" option. checkTouchObject compares each button's tag with it.
     */
    protected TransformControlButton.TransformControlPosition scalePosition; // scale 버튼의 position
    protected int borderWidth;

    /**
     * Draws the bitmap and its blur bitmap. onMeasure sizes it exactly to viewRect, and dismiss
     * releases its bitmap info.
     */
    protected DecoStickerItemView stickerItemView;

    /**********************************************************************************************/

    protected boolean isMultiTouch = false; // 멀티터치 시작 여부
    /**
     * The denominator of the pinch scale. If the fingers start 200 px apart with distanceRatio 1.5
     * and are now 300 px apart, viewScale becomes 300 / 200 * 1.5 = 2.25.
     */
    protected float doubleTouchDistance = 0; // 멀티터치 시작 일때 두 터치 뷰 사이의 거리
    protected float newDistance = 0; // 터치 이동중의 두 터치 뷰 사이의 거리
    /**
     * Holds viewScale at the moment the second finger goes down, so the pinch multiplies the
     * starting scale instead of resetting it to the raw finger ratio.
     */
    protected float distanceRatio = 1.0f; // 이전까지 진행된 비율
    /**
     * Holds viewAngle when the second finger goes down. A move gives viewAngle = current finger
     * angle - beforeDegree + degreeRatio, so a start at 10 degrees with fingers turning from 30 to
     * 50 gives 30.
     */
    protected float degreeRatio = 1.0f; // 이전까지 진행된 각도
    protected float beforeDegree = 0; // 멀티터치 시작하기 전 두 터치 포인트의 각도입니다.
    /**
     * ACTION_POINTER_UP sets this, and the next single-finger move resets previousPoint to the
     * remaining finger. That first move adds no translation, so the content does not jump by the
     * gap between the two fingers.
     */
    protected boolean resetDragStartPosition = false; // Drag 시작 좌표의 리셋 여부, 멀티터치가 끝났을때 true, drag 하기 시작했을때 두 좌표 값의 차이가 너무 크면 방지용
    /**
     * The base for the next delta: the last finger position in a single-finger drag, or the
     * two-finger midpoint during a pinch.
     */
    protected PointF previousPoint; // 이전 터치 좌표 값
    /**
     * Stamped at touch down. onTouchUpEvent counts a release less than 200 ms later as a tap.
     */
    protected long touchDownTime = -1; // 터치를 Down 시작한 시간 (ms)

    /**
     * The starting y that scroll detection measures against. Vertical travel larger than
     * getTouchScrollTolerance sets touchScrollConfirmed, which blocks the tap and the long press.
     */
    protected float touchDownY = 0.0f; // 터치를 Down 시작할때의 Y 값
    protected boolean touchScrollConfirmed = false; // 세로 스크롤 확정 여부

    /**
     * Set from outside through setDoubleTapFlag. While true, onTouchEvent ignores every event and
     * onTouchUpEvent reports no tap.
     */
    protected boolean isDoubleTapped = false; // 더블탭 했는지 여부
    protected boolean isLongPressed = false; // 롱프레스 했는지 여부
    /**
     * Set through setSingleTapAnimationState. While true, onTouchUpEvent reports neither a tap nor
     * a button click.
     */
    protected boolean isSingleTapAnimationWorking = false; // 싱글탭 애니메이션이 돌아가고 있는지 여부
    /**
     * Set through setDoubleTapAnimationState. While true, onLongPress is ignored.
     */
    protected boolean isDoubleTapAnimationWorking = false; // 더블탭 애니메이션이 돌아가고 있는지 여부

    /**
     * One snap state per axis and one for the angle. The magnetic methods move each between NONE,
     * BEGIN and END, and report every change to touchDelegate.
     */
    protected MagneticState verticalMagState = MagneticState.NONE;
    protected MagneticState horizontalMagState = MagneticState.NONE;
    protected MagneticState angleMagState = MagneticState.NONE;
    /**
     * Off by default. When off, moves only refresh the transform and touch up skips
     * magneticStateFinalized.
     */
    protected boolean magneticEnabled = false;
    protected int mIdentifier;

    // 자기장 관련
    protected static double MAGNETIC_ANGLE = 45;
    /**
     * The reference center cached when a snap begins or ends. The translate checks measure from it
     * how far the finger has moved since then.
     */
    protected PointF magCacheCenter;
    /**
     * The angle on the last angle-snap check. checkAngleMagneticEnd updates it on each call, so
     * each call adds only that step's rotation to magAngleStrength.
     */
    protected float magCacheAngle;
    /**
     * The multiple of MAGNETIC_ANGLE the angle is locked to while angleMagState is BEGIN.
     * checkAngleMagneticEnd pins viewAngle to it.
     */
    protected float magCacheFirstAngle;
    /**
     * The total absolute rotation since the angle snapped. Once it reaches
     * GlobalResource.getPx(1.0f), the snap releases and the total goes back to zero.
     */
    protected float magAngleStrength;
    /**
     * magVerticalStrength and magHorizontalStrength total the sideways drag made against a center
     * lock. Once one passes GlobalResource.getPx(10.0f), that lock releases.
     */
    protected float magVerticalStrength;
    protected float magHorizontalStrength;
    /**
     * Gets every callback listed in the interface below. Set it with
     * setTransformViewTouchDelegate.
     */
    protected TransformViewTouchDelegate touchDelegate;

    /**********************************************************************************************/

    public interface TransformViewTouchDelegate {

        /**
         * Called at the end of onTouchDownEvent, after this view has taken the controls and the
         * snap states have been reset.
         */
        public void onTransformViewTouchBegin(TransformView jbTransformView, MotionEvent ev);
        /**
         * Called only when a move actually changed the center, scale or angle. A move that only
         * confirms a scroll over a corner button sends nothing.
         */
        public void onTransformViewTouchMoved(TransformView jbTransformView, MotionEvent ev);
        /**
         * Sent at touch up or cancel when no corner button was touched. The Canceled callback
         * below is sent instead when one was.
         */
        public void onTransformViewTouchEnded(TransformView jbTransformView, MotionEvent ev);
        public void onTransformViewTouchCanceled(TransformView jbTransformView, MotionEvent ev);
        /**
         * Sent from GestureListener.onDoubleTap while touch input is disabled for one second.
         */
        public void onTransformViewDoubleTap(TransformView jbTransformView);
        /**
         * Sent only when the long press passes the checks in GestureListener.onLongPress.
         */
        public void onTransformViewLongPress(TransformView jbTransformView);
        /**
         * Sent by onTouchUpEvent for a release within 200 ms that did not start on a corner
         * button.
         */
        public void onTransformViewSingleTapConfirmed(TransformView jbTransformView);
        /**
         * Forwarded from the button's own single-tap report through onControlButtonSingleTap.
         */
        public void onTransformViewClickControlButton(TransformView jbTransformView, TransformControlButton controlButton);
        /**
         * Sent with BEGIN when the angle locks onto a multiple of MAGNETIC_ANGLE, and with END
         * when it releases.
         */
        public void onTransformViewAngleMagneticState(TransformView jbTransformView, MagneticState state);
        /**
         * Sent with the new state and with the axis whose center lock began or ended.
         */
        public void onTransformViewTranslateMagneticState(TransformView jbTransformView, MagneticState state, MagneticType type);

    }

    /**
     * Listener for the GestureDetector built in the constructors and returned by
     * getGestureDetector. It handles double taps and long presses.
     */
    protected class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Touches are turned off first, so the rest of the double-tap gesture cannot drag the
            // view. postDelayed turns them back on through this view's handler one second later.
            touchEventEnabled = false;
            touchDelegate.onTransformViewDoubleTap(TransformView.this);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    touchEventEnabled = true;
                }
            }, 1000);
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // The long press counts only while touches are on, no scroll has been confirmed and no
            // double-tap animation is running. isLongPressed then stops onTouchUpEvent from also
            // reporting a tap.
            if (touchEventEnabled == true && touchScrollConfirmed != true && isDoubleTapAnimationWorking != true) {
                isLongPressed = true;
                touchDelegate.onTransformViewLongPress(TransformView.this);
                super.onLongPress(e);
            }
        }
    }

    /**
     * When the instance is garbage collected, dismiss runs if bitmapAutoRecycle allows it, before
     * the superclass finalizer.
     */
    protected void finalize() throws Throwable {
        if(bitmapAutoRecycle())
            dismiss();

        super.finalize();
    }

    /**
     * Releases the sticker's bitmap and blur-bitmap info, then detaches each control button from
     * whatever ViewGroup holds it.
     */
    public void dismiss() {
        if(stickerItemView != null) {
            stickerItemView.removeBitmapInfo();
            stickerItemView.removeBlurBitmapInfo();
        }
        for (TransformControlButton controlButton : controlButtons) {
            ViewParent parent = controlButton.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup parentV = (ViewGroup) parent;
                parentV.removeView(controlButton);
            }
        }
    }

    /**
     * A hook that subclasses can override to return false, which stops finalize from calling
     * dismiss.
     */
    protected boolean bitmapAutoRecycle() {
        return true;
    }

    /**********************************************************************************************/

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Both content children are measured exactly to viewRect, and this view takes viewRect's
        // size whatever the parent's specs say. Scaling happens through setScaleX and setScaleY,
        // not through the measured size.
        borderView.measure(MeasureSpec.makeMeasureSpec(viewRect.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewRect.height(), MeasureSpec.EXACTLY));
        if(stickerItemView != null) {
            stickerItemView.measure(MeasureSpec.makeMeasureSpec(viewRect.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewRect.height(), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(viewRect.width(), viewRect.height());
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // The border and the sticker both fill this view from its own origin, so they share one
        // coordinate space for the transform.
        borderView.layout(0, 0, borderView.getMeasuredWidth(), borderView.getMeasuredHeight());
        if(stickerItemView != null) {
            stickerItemView.layout(0, 0, stickerItemView.getMeasuredWidth(), stickerItemView.getMeasuredHeight());
        }
        // The buttons take their square size; moveCenterOnView places them by translation.
        for (TransformControlButton button : controlButtons) {
            button.layout(0, 0, button.getLayoutParams().width, button.getLayoutParams().height);
        }
        // Only a real bounds change reapplies the stored transform and moves the buttons. A layout
        // with no change leaves the current translation alone.
        if(changed) {
            refreshViewTransform();
            refreshControlButtons();
        }
    }

    /**********************************************************************************************/
    /** Init **/


    public TransformView(Context context) {
        // Only passes the context to the superclass. None of the fields set up by the other
        // constructors are set here.
        super(context);
    }

    /** Init with bitmap, type and option. **/
    public TransformView(Context context, Rect viewRect, Bitmap bitmap, Bitmap blurBitmap, SVGUtil.DecoItemType decoItemType, OptionMap options) {
        // The main constructor: the others delegate here, except the clone constructor.
        super(context);

        this.context = context;

        // viewRect is copied, so later changes to the caller's Rect do not move this view.
        this.viewRect = new Rect(viewRect);
        // Before the view is attached, getX and getY return 0. For a 200x100 rect the center
        // starts at (100, 50), which gives a (0, 0) translation if viewRect is at the origin.
        this.viewCenter = new PointF(this.getX() + viewRect.width() / 2, this.getY() + viewRect.height() / 2);
        this.viewScale = 1.0f;
        this.viewAngle = 0.0f;

        this.previousPoint = new PointF();
        this.touchEventEnabled = true;

        // These are the limits checkViewScale clamps viewScale to.
        this.minimumViewScale = GlobalResource.getPx(0.05f);
        this.maximumViewScale = GlobalResource.getPx(50.0f);

        this.controlButtons = new ArrayList<TransformControlButton>();

        this.store = new HashMap<Object, Object>();
        // Lets children, the control buttons among them, draw outside this view's bounds instead
        // of being clipped at its edge.
        this.setClipChildren(false);

        this.gestureListener = new GestureListener();
        this.gestureDetector = new GestureDetector(context, gestureListener);

        executor = Executors.newCachedThreadPool();

        // Not flipped at start. flip is stored here and copied by the clone constructor, but
        // nothing in this class draws with it.
        setFlip(false);

        /** Init border view,  **/
        borderView = new TransformBorderView(context);
        // The border is added first, so the sticker added next and the buttons added after it draw
        // above it.
        addView(borderView);

        initWithDrawable(bitmap, blurBitmap, decoItemType);

        scalePosition = TransformControlButton.TransformControlPosition.TOP_RIGHT;
        // The option value is cast to TransformControlPosition, so a value of another type throws
        // ClassCastException here.
        if(options != null && options.containsKey("scale_position"))
            scalePosition = (TransformControlButton.TransformControlPosition)options.get("scale_position");

        borderWidth = TransformBorderView.DEFAULT_BORDER_SIZE;
        // Must be an Integer. It is the on-screen outline width that getBorderLineSize divides by
        // viewScale.
        if(options != null && options.containsKey("border_width"))
            borderWidth = (Integer)options.get("border_width");

        // Only the scale button is created at construction, at scalePosition.
        addControlViewAtPosition(scalePosition, GR.drawable("preview_scale"));
        // Clears the resized flag, so resized starts false for a new view.
        setResized(false);
    }

    /** Init with rect only. **/
    public TransformView(Context context, Rect viewRect) {
        // The convenience constructors all delegate down to the main one, with null for whatever
        // they do not take. Null bitmaps and a null item type go straight to DecoStickerItemView.
        this(context, viewRect, null, null);
    }

    /** Init with rect and option. **/
    public TransformView(Context context, Rect viewRect, OptionMap options) {
        this(context, viewRect, null, null, options);
    }

    /** Init with drawable with bitmap. **/
    public TransformView(Context context, Rect viewRect, Bitmap bitmap, Bitmap blurBitmap) {
        this(context, viewRect, bitmap, blurBitmap, null, null);
    }

    /** Init with drawable with bitmap and option. **/
    public TransformView(Context context, Rect viewRect, Bitmap bitmap, Bitmap blurBitmap, OptionMap options) {
        this(context, viewRect, bitmap, blurBitmap, null, options);
    }

    /** Init with drawable with bitmap and type. **/
    public TransformView(Context context, Rect viewRect, Bitmap bitmap, Bitmap blurBitmap, SVGUtil.DecoItemType decoItemType) {
        this(context, viewRect, bitmap, blurBitmap, decoItemType, null);
    }

    /** Init method **/


    private void initWithDrawable(Bitmap bitmap, Bitmap blurBitmap, SVGUtil.DecoItemType decoItemType) {

        // The sticker view uses the same viewRect as this view, which onMeasure also sizes it to.
        stickerItemView =  new DecoStickerItemView(context, viewRect);

        stickerItemView.setBitmapAndBlurBitmap(bitmap, blurBitmap);
        stickerItemView.setItemType(decoItemType);

        addView(stickerItemView);

    }

    /*
     * @param context
     * @param jbTransformView TransformView (for clone)
     */
    public TransformView(Context context, TransformView jbTransformView) {
        // Builds a copy of another TransformView. It uses initWithTransformView instead of the
        // main constructor, so no options are read.
        super(context);

        this.context = context;

        initWithTransformView(context, jbTransformView);
    }

    /**
     * Copies geometry, scale limits, transform, flip, control flag and pinch baselines.
     * touchDelegate, store, magnetic settings, timers, edit mode and any buttons other than the
     * scale one are not copied.
     */
    private void initWithTransformView(Context context, TransformView jbTransformView) {
        /** Get transform view values. **/

        viewRect = new Rect(jbTransformView.getViewRect());
        // The center gets a new PointF, so dragging the copy does not move the source view.
        viewCenter = new PointF(jbTransformView.getViewCenter().x, jbTransformView.getViewCenter().y);
        previousPoint = new PointF();
        controlButtons = new ArrayList<TransformControlButton>();
        minimumViewScale = jbTransformView.getMinimumViewScale();
        maximumViewScale = jbTransformView.getMaximumViewScale();

        gestureListener = new GestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);
        executor = Executors.newCachedThreadPool();
        viewAngle = jbTransformView.getViewAngle();
        viewScale = jbTransformView.getViewScale();
        touchEventEnabled = true;
        flip = jbTransformView.getFlip();
        control = jbTransformView.getControl();
        doubleTouchDistance = jbTransformView.getDoubleTouchDistance();
        newDistance = jbTransformView.getNewDistance();
        distanceRatio = jbTransformView.getDistanceRatio();
        degreeRatio = jbTransformView.getDegreeRatio();
        beforeDegree = jbTransformView.getBeforeDegree();

        /** Init deco item draw view. **/
        stickerItemView = new DecoStickerItemView(context, viewRect);
        stickerItemView.setBitmapInfo(jbTransformView.getStickerItemView().getBitmapInfo());
        stickerItemView.setBlurBitmapInfo(jbTransformView.getStickerItemView().getBlurBitmapInfo());

        stickerItemView.setItemType(jbTransformView.getStickerItemView().getItemType());

        // SVG and GRAY_PNG items carry a tint color. Every other item type carries a hue and its
        // slider progress instead.
        if (jbTransformView.getStickerItemView().getItemType() == SVGUtil.DecoItemType.SVG || jbTransformView.getStickerItemView().getItemType() == SVGUtil.DecoItemType.GRAY_PNG) {
            stickerItemView.setColor(jbTransformView.getStickerItemView().getColor());
        } else {
            stickerItemView.setHue(jbTransformView.getStickerItemView().getHue(), jbTransformView.getStickerItemView().getHueProgressValue());
        }

        stickerItemView.setAlpha(jbTransformView.getStickerItemView().getAlpha(), false);
        stickerItemView.setShadowAlpha(jbTransformView.getStickerItemView().getShadowAlpha());
        // Copies the sticker child's own scaleX, which is separate from the viewScale this view
        // applies to itself.
        stickerItemView.setScaleX(jbTransformView.getStickerItemView().getScaleX());

        addView(stickerItemView);

        /** Init border view,  **/
        borderView = new TransformBorderView(context);
        // Read straight from the other view's field, so getBorderLineSize in the copy gives the
        // same on-screen width.
        borderWidth = jbTransformView.borderWidth;
        borderView.setBorderLineSize(jbTransformView.borderView.getBorderLineSize());
        addView(borderView);

        /** Add scale view at position. **/
        scalePosition = jbTransformView.getScalePosition();
        // The scale button is rebuilt by drawable name at the source's position.
        addControlViewAtPosition(jbTransformView.getScalePosition(), "preview_scale");
    }


    /**
     * Three checks in order (touches disabled, double-tap flag, global ignore) make it return
     * false so the event falls through. Any other event returns true, so this view keeps getting
     * the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if ( !touchEventEnabled ) {
            return false;
        }

        if (isDoubleTapped) {
            return false;
        }


        if (GlobalInteraction.isIgnoringTouchEvents() || GlobalInteraction.isIgnoringOtherEvents()) {
            return false;
        }

        final int action = ev.getAction();
        // The mask strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match whichever
        // finger changed.
        int actionCode = action & MotionEvent.ACTION_MASK;

        /** Action code 별로 분기합니다. **/
        switch(actionCode) {
            case MotionEvent.ACTION_DOWN:
                onTouchDownEvent(ev);
                return true;
            case MotionEvent.ACTION_UP:
                onTouchUpEvent(ev);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                /** 멀티터치일 경우 **/
                if ( ev.getPointerCount() >= 2 ) {
                    isMultiTouch = true;

                    setDistanceRatio(getViewScale());
                    setDegreeRatio(getViewAngle());
                    setBeforeDegree(getRotation(ev));
                    setDoubleTouchDistance(getTouchDistance(ev));
                    this.previousPoint.set(getFocusPoint(ev));
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Any finger lifting ends the pinch, even if two or more fingers are still down.
                // The flag makes the next single-finger move re-base previousPoint.
                isMultiTouch = false;
                setResetDragStartPosition(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                onTouchMovedEvent(ev);
                return true;
            // A cancel goes through the same path as touch up, so it also clears the per-gesture
            // flags and ends any active snaps.
            case MotionEvent.ACTION_CANCEL:
                onTouchUpEvent(ev);
                return true;
            default:
                return true;
        }
    }

    /**********************************************************************************************/
    /** Touch event method **/

    public void onTouchDownEvent(MotionEvent ev ) {
        float pointX = ev.getX(0);
        float pointY = ev.getY(0);

        // The control and visibility state is read before setControl(true). So the button hit test
        // only runs if the controls were already fully showing, and the first touch on an
        // unselected view just shows its controls and drags it.
        boolean control = getControl();
        boolean visible = getShown();

        setControl(true);
        // Every other TransformView in the same parent hides its controls without animation, so
        // one view at a time shows its border and buttons.
        setOtherTransformViewsControl(false);

        this.previousPoint.set(pointX, pointY);

        this.touchDownY = pointY;
        this.touchDownTime = System.currentTimeMillis();

        if (control && visible) {
            // The return value is ignored. What counts is that checkTouchObject may set touchState
            // to CONTROL_BUTTON or record mTouchedControlButton.
            checkTouchObject(pointX, pointY);
        }

        // At each touch down, the vertical and angle snap states go back to NONE.
        if (magneticEnabled == true) {
            verticalMagState = MagneticState.NONE;
            angleMagState = MagneticState.NONE;
        }

        if (touchDelegate != null) {
            touchDelegate.onTransformViewTouchBegin(this, ev);
        }
    }

    /**
     * Turns finger motion into changes of viewCenter, viewScale and viewAngle. Which branch runs
     * depends on isMultiTouch, touchState and whether a corner button was touched.
     */
    public void onTouchMovedEvent(MotionEvent ev) {
        float pointX = ev.getX(0);
        float pointY = ev.getY(0);

        boolean transformed = false;

        if ( !isMultiTouch ) {

            if (this.getResetDragStartPosition()) {
                previousPoint.set(pointX, pointY);
                setResetDragStartPosition(false);
            }

            // Scale-button drag. The scale factor is the ratio of the finger's new and old
            // distance from getCenter, and the angle is the change in direction from viewCenter.
            // With both centers at (100, 100), moving from (200, 200) to (100, 300) gives a scale
            // of 200 / 141.4 = 1.41 and an angle of -90 - (-135) = 45 degrees.
            if (touchState == TransformViewTouchState.CONTROL_BUTTON) {
                float scale = scaleWithPoint(new PointF(pointX, pointY), previousPoint);
                float angle = angleWithPoint(new PointF(pointX, pointY), previousPoint);

                /** 스케일과 각도를 반영합니다. **/
                viewScale = viewScale * scale;
                viewAngle = viewAngle + angle;

                // The scale is clamped before any snap check, so the refresh that follows never
                // applies a scale outside the limits.
                checkViewScale();

                if ( magneticEnabled == true) {
                    refreshTransformAfterCheckAngleMagnetic();
                }
                else {
                    refreshViewTransform();
                }

                previousPoint.set(pointX, pointY);
                transformed = true;

            }
            else if (mTouchedControlButton != null && touchScrollConfirmed != true) {
                if ((Math.abs(touchDownY - pointY)) > (getTouchScrollTolerance() / 2)) {
                    touchScrollConfirmed = true;
                }
            }

            /** TransformViewTouchState 가 SINGLE 또는 MULTI_TOUCH 상태일때 **/
            else {

                // A plain drag adds the finger's movement since previousPoint to viewCenter, then
                // moves previousPoint forward, so each move adds only its own step.
                PointF translation = translateWithPoint(new PointF(pointX, pointY), previousPoint);
                viewCenter.set(viewCenter.x + translation.x, viewCenter.y + translation.y);
                previousPoint.set(pointX, pointY);

                if ( magneticEnabled == true ) {
                    refreshViewCenterAfterCheckTranslateMagnetic();
                }
                else {
                    refreshViewTransform();
                }

                /** 세로 스크롤 확정 여부 확인 **/
                if (! touchScrollConfirmed && Math.abs(touchDownY - pointY) > (getTouchScrollTolerance())) {
                    touchScrollConfirmed = true;
                }

                transformed = true;
            }

        }

        /** 멀티터치 전체 **/
        else {
            // Pinch scale and angle are absolute, computed from the baselines taken at pointer
            // down. The midpoint delta also pans the view, so pinching and dragging happen
            // together.
            if ( ev.getPointerCount() >= 2 ) {
                newDistance = getTouchDistance(ev);
                viewScale = newDistance / doubleTouchDistance * distanceRatio;
                checkViewScale();
                viewAngle = getRotation(ev) - beforeDegree + degreeRatio;

                PointF translation = translateWithPoint(getFocusPoint(ev), previousPoint);
                viewCenter.set(viewCenter.x + translation.x, viewCenter.y + translation.y);
                previousPoint.set(getFocusPoint(ev));

                /** 멀티터치 자기장 적용시 **/
                if ( magneticEnabled == true ) {
                    refreshViewCenterAfterCheckTranslateMagnetic();
                    refreshTransformAfterCheckAngleMagnetic();
                }
                else {
                    refreshViewTransform();
                }

                transformed = true;
            }
        }

        // cacheViewScale stays 0 until a cache method runs, so on a view whose values were never
        // cached any transforming move sets resized. The flag is never cleared here.
        if ( getCacheViewScale() != viewScale ) {
            setResized( true );
        }

        // The delegate only hears about moves that changed the transform.
        if (touchDelegate != null && transformed) {
            touchDelegate.onTransformViewTouchMoved(this, ev);
        }

    }

    /**
     * Ends the gesture: it may report a tap or a button click, ends any active snaps, tells the
     * delegate, and resets the per-gesture flags.
     */
    public void onTouchUpEvent(MotionEvent ev) {
        isMultiTouch = false;
        touchState = TransformViewTouchState.SINGLE;

        long currentTimeMillis = System.currentTimeMillis();

        /** Touch down 한 시점부터 200ms 안에 touch up 되었다면 클릭으로 판단합니다. **/
        if ( touchScrollConfirmed != true
                && isSingleTapAnimationWorking != true
                && isDoubleTapped != true
                && isLongPressed != true) {

            // Down at t = 1000 ms and up at t = 1150 ms gives 150 < 200, so it counts as a tap. A
            // release at t = 1200 ms does not.
            if ((currentTimeMillis - touchDownTime) < 200) {
                // With no corner button touched, the tap goes to the delegate. Otherwise the
                // button runs its own click.
                if (mTouchedControlButton == null) {
                    if (touchDelegate != null) {
                        touchDelegate.onTransformViewSingleTapConfirmed(TransformView.this);
                    }
                }
                else {
                    mTouchedControlButton.onControlButtonClick();
                }
            }
        }

        /** 자기장 적용시 **/
        if ( magneticEnabled == true ) {
            magneticStateFinalized();
        }

        // A gesture that started on a corner button is reported as canceled rather than ended,
        // whether or not it turned into a click.
        if ( touchDelegate != null ) {
            if(mTouchedControlButton == null)
                touchDelegate.onTransformViewTouchEnded(TransformView.this, ev);
            else
                touchDelegate.onTransformViewTouchCanceled(TransformView.this, ev);
        }

        // The flags for this gesture are cleared here. isDoubleTapped stays as it is, since only
        // setDoubleTapFlag changes it.
        mTouchedControlButton = null;
        isLongPressed = false;
        touchScrollConfirmed = false;
    }

    /**********************************************************************************************/
    /** Calculate method for transform by touch event **/

    public float getTouchDistance(MotionEvent ev) {
        // Needs at least two pointers. Both callers check that first. Fingers at (0, 0) and (30,
        // 40) give 50.
        float x = ev.getX(0) - ev.getX(1);
        float y = ev.getY(0) - ev.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    public PointF getFocusPoint(MotionEvent ev) {
        // The midpoint of the two fingers. For (10, 80) and (50, 20) it is (30, 50).
        float minX = Math.min(ev.getX(0), ev.getX(1));
        float minY = Math.min(ev.getY(0), ev.getY(1));
        float maxX = Math.max(ev.getX(0), ev.getX(1));
        float maxY = Math.max(ev.getY(0), ev.getY(1));

        return new PointF(minX + (maxX - minX) / 2, minY + (maxY - minY) / 2);
    }

    public float getRotation(MotionEvent ev) {
        // The direction from pointer 1 to pointer 0, in degrees from -180 to 180. Only the change
        // from beforeDegree is applied to the view.
        double deltaX = (ev.getX(0) - ev.getX(1));
        double deltaY = (ev.getY(0) - ev.getY(1));
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    public float getRotation(PointF firstPoint, PointF secondPoint) {
        // The same measure as the MotionEvent version, with the two points given directly.
        double deltaX = (firstPoint.x - secondPoint.x);
        double deltaY = (firstPoint.y - secondPoint.y);
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    /*
     * 중앙 좌표 값을 View 의 이동 좌표계에 맞게 변환합니다.
     */
    public PointF convertCenterToLeftTopPosition(float pointX, float pointY) {
        // Moves from a center in parent coordinates to a translation. If viewRect is (40, 20, 240,
        // 120), its center is (140, 70), so a viewCenter of (340, 170) gives a translation of
        // (200, 100).
        return new PointF(pointX - viewRect.centerX(), pointY - viewRect.centerY());
    }

    public PointF translateWithPoint(PointF currentPoint, PointF previousPoint) {
        // The plain difference between two points. Both drag branches add it to viewCenter.
        return new PointF(currentPoint.x - previousPoint.x, currentPoint.y - previousPoint.y);
    }

    private PointF translateWithFirstPoint(PointF currentFirstPoint, PointF currentSecondPoint, PointF previousFirstPoint, PointF previousSecondPoint) {
        PointF previousMidPoint = new PointF((currentSecondPoint.x + previousSecondPoint.x) / 2, (currentSecondPoint.y + previousSecondPoint.y) / 2);
        PointF currentMidPoint = new PointF((currentFirstPoint.x + previousFirstPoint.x) / 2, (currentFirstPoint.y + previousFirstPoint.y) / 2);

        return new PointF(currentMidPoint.x - previousMidPoint.x, currentMidPoint.y - previousMidPoint.y);
    }

    public float angleWithPoint(PointF currentPoint, PointF previousPoint) {
        // Finds each point's direction from viewCenter with atan2, in degrees, and returns the new
        // one minus the old one. A positive result turns the view the same way setRotation does
        // with a positive value.
        float previousAngle = (float) ((float) Math.atan2(viewCenter.y - previousPoint.y, viewCenter.x - previousPoint.x) * 180f / Math.PI);
        float currentAngle = (float) ((float) Math.atan2(viewCenter.y - currentPoint.y, viewCenter.x - currentPoint.x) * 180f / Math.PI);
        float touchAngle = currentAngle - previousAngle;

        return touchAngle;
    }

    private float angleWithFirstPoint(PointF currentFirstPoint, PointF currentSecondPoint, PointF previousFirstPoint, PointF previousSecondPoint) {
        if (currentSecondPoint.x - previousSecondPoint.x == 0 || currentSecondPoint.y - previousSecondPoint.y == 0 || currentFirstPoint.x - previousFirstPoint.x == 0 || currentFirstPoint.y - previousFirstPoint.y == 0) {
            return 0;
        }

        float previousMidAngle = (float) Math.atan2(currentSecondPoint.y - previousSecondPoint.y, currentSecondPoint.x - previousSecondPoint.x);
        float currentMidAngle = (float) Math.atan2(currentFirstPoint.y - previousFirstPoint.y, currentFirstPoint.x - previousFirstPoint.x);
        float touchAngle = currentMidAngle - previousMidAngle;
        if (Math.abs(touchAngle) > 1.0f) {
            return 0;
        }

        return touchAngle;
    }

    public float scaleWithPoint(PointF currentPoint) {
        // The finger's distance from viewCenter divided by viewRect's half-diagonal. For a 300x400
        // rect the half-diagonal is 250, so a point 500 px from the center gives 2.
        float maxDistance = (float) Math.sqrt(Math.pow((viewRect.width() / 2), 2) + Math.pow((viewRect.height() / 2), 2));
        float currentDistance = (float) Math.sqrt(Math.pow((viewCenter.x - currentPoint.x), 2) + Math.pow((viewCenter.y - currentPoint.y), 2));

        return currentDistance / maxDistance;
    }

    public float scaleWithPoint(PointF currentPoint, PointF previousPoint) {

        // Unlike angleWithPoint, it measures from getCenter, the laid-out center including
        // translation, rather than from viewCenter.
        PointF centerPoint = getCenter();

        float previousDistance = (float) Math.sqrt((Math.pow((centerPoint.x - previousPoint.x), 2) + Math.pow((centerPoint.y - previousPoint.y), 2)));
        float currentDistance = (float) Math.sqrt((Math.pow((centerPoint.x - currentPoint.x), 2) + Math.pow((centerPoint.y - currentPoint.y), 2)));

        return currentDistance / previousDistance;
    }

    private float scaleWithFirstPoint(PointF currentFirstPoint, PointF currentSecondPoint, PointF previousFirstPoint, PointF previousSecondPoint) {
        float previousDistance = (float) Math.sqrt((Math.pow((currentSecondPoint.y - previousSecondPoint.y), 2) + Math.pow((currentSecondPoint.x - previousSecondPoint.x), 2)));
        float currentDistance = (float) Math.sqrt((Math.pow((currentFirstPoint.y - previousFirstPoint.y), 2) + Math.pow((currentFirstPoint.x - previousFirstPoint.x), 2)));

        return previousDistance == 0 ? 1 : currentDistance / previousDistance;
    }

    private void addViewAngle(float angle) {
        viewAngle += angle;
    }

    private void addViewAngle(float angle, float ratio) {
        viewAngle = viewAngle + angle;
        viewAngle = viewAngle * ratio + viewAngle * (1 - ratio);
    }

    private void addViewScale(float scale) {
        viewScale += scale;
        checkViewScale();
    }

    private void multiplyViewScale(float multiplier) {
        viewScale =  viewScale * multiplier;
        checkViewScale();
    }

    private void setViewScale(float scale, float ratio) {
        // Interpolates toward scale by ratio, then clamps. From 1 toward 3 with ratio 0.25 the
        // result is 1 * 0.75 + 3 * 0.25 = 1.5.
        viewScale = viewScale * (1 - ratio) + scale * ratio;
        checkViewScale();
    }

    protected PointF getCenter() {
        // getX and getY include the translation, so this is the center on screen in the parent's
        // coordinates, which follows animations that change translation.
        double centerX = getX() + getWidth() / 2.0;
        double centerY = getY() + getHeight() / 2.0;
        return new PointF((float) centerX, (float) centerY);
    }

    private void checkViewScale() {
        /** Scale 최대 확인 **/
        if (viewScale > maximumViewScale) {
            viewScale = maximumViewScale;
        }
        /** Scale 최소 확인 **/
        else if ( viewScale < minimumViewScale ) {
            viewScale = minimumViewScale;
        }
    }

    /**********************************************************************************************/
    /** Refresh method **/

    /*
     * 뷰의 회전, Offset 좌표, scale 을 반영함
     */
    public void refreshViewTransform() {

        // Scale and rotation use the default pivot, the middle of the view. Each overridden setter
        // already moves the buttons, and the final refreshControlButtons does it once more after
        // the border has its new line size.
        setScaleX(viewScale);
        setScaleY(viewScale);
        setRotation(viewAngle);

        PointF newPoint = convertCenterToLeftTopPosition(viewCenter.x, viewCenter.y);
        setTranslationX(newPoint.x);
        setTranslationY(newPoint.y);

        // With borderWidth 4 and viewScale 2 the line size is 2, which the view's scale of 2
        // brings back to 4 on screen.
        float borderLineSize = getBorderLineSize();
        borderView.setBorderLineSize(borderLineSize);
        borderView.invalidate();

        refreshControlButtons();
    }

    /*
     * 중앙 좌표 값을 View 좌표 계에 반영함
     */
    public void refreshCenter() {
        // Applies the center alone, leaving scale, rotation and border as they are, for the snap
        // paths that only move the center.
        PointF newPoint = convertCenterToLeftTopPosition( viewCenter.x, viewCenter.y );
        setTranslationX(newPoint.x);
        setTranslationY(newPoint.y);
        refreshControlButtons();
    }

    public void resetAngle() {
        // The stored angle and the applied rotation are both zeroed, so a later
        // refreshViewTransform keeps the view upright.
        viewAngle = 0;
        setRotation(0.0f);
        for (TransformControlButton button : controlButtons) {
            button.moveCenterOnView(this);
        }
    }

    /*
     * 컨트롤 버튼을 View 의 위치에 맞춰 이동함
     */
    public void refreshControlButtons() {
        // Each button places itself on this view's current transform through moveCenterOnView.
        for (TransformControlButton button : controlButtons) {
            button.moveCenterOnView(this);
        }
    }

    public void cacheViewValues() {
        // The cached PointF is reused and filled in place, so a reference returned earlier by
        // getCacheCenter stays in step with it.
        if (cacheCenter == null) {
            cacheCenter = new PointF();
        }

        cacheCenter.set(viewCenter.x, viewCenter.y);

        cacheViewAngle = viewAngle;
        cacheViewScale = viewScale;
    }

    /**********************************************************************************************/
    /** Magnetic method **/

    public void cacheViewValuesForMagnetic() {
        // Takes a copy of the center, so the reference does not drift while viewCenter keeps
        // changing.
        PointF point = getViewCenter();

        magCacheAngle = viewAngle;
        magCacheCenter = new PointF(point.x, point.y );
    }

    /*
     * 자기장을 Touch ended 시점 기준으로 최종 중지 시킴
     */
    protected void magneticStateFinalized() {
        // Each snap still in BEGIN is forced to END, and for the angle that also pins the view to
        // its snapped angle one last time.
        if ( angleMagState == MagneticState.BEGIN ) {
            checkAngleMagneticEnd(true);
        }
        if ( verticalMagState == MagneticState.BEGIN ) {
            checkVerticalMagneticEnd(true);
        }
        if ( horizontalMagState == MagneticState.BEGIN ) {
            checkHorizontalMagneticEnd(true);
        }
    }

    /*
     * Touch moved 시점 기준, 각도 자기장 시작 가능 상태여부 확인 후 refresh
     */
    protected void refreshTransformAfterCheckAngleMagnetic() {
        // While the angle is snapped, checkAngleMagneticEnd pins it and refreshes. Otherwise the
        // move is applied as it is. Then a new snap is tried, unless this move just released one.
        boolean isEnded = false;
        if ( angleMagState == MagneticState.BEGIN ) {
            isEnded = checkAngleMagneticEnd();
        }
        else {
            refreshViewTransform();
        }

        checkAngleMagneticBegin(isEnded);
    }

    protected void refreshViewCenterAfterCheckTranslateMagnetic() {

        /** 가로, 세로 이동 확인용 센터값 차 **/
        PointF difference = new PointF(Math.abs(viewCenter.x - magCacheCenter.x), Math.abs(viewCenter.y - magCacheCenter.y));
        boolean isVertEnded = false;
        boolean isHorEnded = false;

        /** 이미 세로 중앙에 고정되어 있을경우 **/
        if(verticalMagState == MagneticState.BEGIN) {
            magVerticalStrength += difference.x;
            // viewCenter is replaced by a new object, so a PointF got earlier from getViewCenter
            // no longer follows the view.
            viewCenter = new PointF(magCacheCenter.x, viewCenter.y );
            if(magVerticalStrength > GlobalResource.getPx(10.0f)) { // 자기장 세기
                verticalMagState = MagneticState.END;
                magVerticalStrength = 0;
                isVertEnded = true;
                if(touchDelegate != null) {
                    touchDelegate.onTransformViewTranslateMagneticState(this, verticalMagState, MagneticType.VERTICAL);
                }
            }
        }

        /** 이미 가로 중앙에 고정되어 있을경우 **/
        if(horizontalMagState == MagneticState.BEGIN) {
            magHorizontalStrength += difference.y;
            viewCenter = new PointF(viewCenter.x, magCacheCenter.y );
            if(magHorizontalStrength> GlobalResource.getPx(10.0f)) { // 자기장 세기
                horizontalMagState = MagneticState.END;
                magHorizontalStrength = 0;
                isHorEnded = true;
                if(touchDelegate != null) {
                    touchDelegate.onTransformViewTranslateMagneticState(this, horizontalMagState, MagneticType.HORIZONTAL);
                }
            }
        }


        // The clamped center is applied before the snap checks, so a new snap starts from the
        // center actually shown.
        refreshCenter();

        // A lock that released on this move is not allowed to snap again in the same move.
        checkVerticalMagneticBegin(isVertEnded);
        checkHorizontalMagneticBegin(isHorEnded);
    }


    /*
     * Touch moved 시점 기준, 세로 중앙 자기장 조건 호출
     */
    protected void checkVerticalMagneticBegin(boolean isEnded) {
        // Skipped if the lock just released or is already active. The center must also have moved
        // at least GlobalResource.getPx(0.4f) sideways from the last cache, which keeps a view
        // resting on the center line from locking again at once.
        if ( isEnded != true && verticalMagState != MagneticState.BEGIN ) {
            PointF difference = new PointF(Math.abs(viewCenter.x - magCacheCenter.x), Math.abs(viewCenter.y - magCacheCenter.y));
            if ( difference.x < GlobalResource.getPx(0.4f) ) {
                return;
            }

            View view = (View)this.getParent();

            if ( view == null ) {
                return;
            }

            // The snap target is the middle of the parent view's current size, not of the screen.
            PointF screenCenter = new PointF(view.getWidth() / 2.0f, view.getHeight() / 2.0f);
            PointF point = new PointF(Math.abs(viewCenter.x - screenCenter.x), Math.abs(viewCenter.y - screenCenter.y));

            /** 스크린 사이즈에서 가운데, 가로 이동중이거나 한쪽으로 붙어있지 않은 상태에서 특정 거리(px) 안에 들어왔을때 일 경우 **/
            if (point.x == 0  || point.x < GlobalResource.getPx(0.6f) ) {
                verticalMagState = MagneticState.BEGIN;
                viewCenter = new PointF(screenCenter.x, viewCenter.y);
                // Re-caching here makes the locked x the reference that later drift is measured
                // from.
                cacheViewValuesForMagnetic();
                refreshCenter();

                if(touchDelegate != null) {
                    touchDelegate.onTransformViewTranslateMagneticState(this, verticalMagState, MagneticType.VERTICAL);
                }
            }
        }
    }

    /*
     * Touch moved 시점 기준, 세로 중앙 자기장 분리 호출
     */
    protected boolean checkVerticalMagneticEnd() {
        return checkVerticalMagneticEnd(false);
    }

    /**
     * Releases the x lock when the center has moved more than GlobalResource.getPxInt(20.0f) from
     * the cached x, or when forced. The center goes back to the cached x and that becomes the new
     * reference.
     */
    protected boolean checkVerticalMagneticEnd(boolean force) {
        if (Math.abs(viewCenter.x - magCacheCenter.x) > GlobalResource.getPxInt(20.0f) || force) {
            verticalMagState = MagneticState.END;
            viewCenter = new PointF( magCacheCenter.x, viewCenter.y );
            cacheViewValuesForMagnetic();

            if(touchDelegate != null) {
                touchDelegate.onTransformViewTranslateMagneticState(this, verticalMagState, MagneticType.VERTICAL);
            }

            return true;
        }
        return false;
    }

    /*
     * Touch moved 시점 기준, 가로 중앙 자기장 조건 호출
     */
    protected void checkHorizontalMagneticBegin(boolean isEnded) {
        // The same as the vertical check with the axes swapped: movement in y and the parent's
        // vertical middle.
        if ( isEnded != true && horizontalMagState != MagneticState.BEGIN) {
            PointF difference = new PointF(Math.abs(viewCenter.x - magCacheCenter.x), Math.abs(viewCenter.y - magCacheCenter.y));
            if (difference.y < GlobalResource.getPx(0.4f)) {
                return;
            }

            View view = (View) this.getParent();

            if (view == null) {
                return;
            }

            PointF screenCenter = new PointF(view.getWidth() / 2.0f, view.getHeight() / 2.0f);
            PointF point = new PointF(Math.abs(viewCenter.x - screenCenter.x), Math.abs(viewCenter.y - screenCenter.y));

            /** 스크린 사이즈에서 가운데, 세로 이동중이거나 한쪽으로 붙어있지 않은 상태에서 특정 거리(px) 안에 들어왔을때 일 경우 **/
            if (point.y == 0 || point.y < GlobalResource.getPx(0.6f)) {
                // Locks the center y to the parent's middle and caches it as the reference for the
                // drift that can release it.
                horizontalMagState = MagneticState.BEGIN;
                viewCenter = new PointF(viewCenter.x, screenCenter.y);
                cacheViewValuesForMagnetic();
                refreshCenter();

                if(touchDelegate != null) {
                    touchDelegate.onTransformViewTranslateMagneticState(this, horizontalMagState, MagneticType.HORIZONTAL);
                }
            }
        }
    }

    /*
     * Touch moved 시점 기준, 가로 중앙 자기장 분리 호출
     */
    protected boolean checkHorizontalMagneticEnd() {
        return checkHorizontalMagneticEnd(false);
    }

    /**
     * The y version of checkVerticalMagneticEnd: same threshold, same forced path, and the same
     * reset of the center to the cached coordinate.
     */
    protected boolean checkHorizontalMagneticEnd(boolean force) {
        if (Math.abs(viewCenter.y - magCacheCenter.y) > GlobalResource.getPxInt(20.0f) || force) {
            horizontalMagState = MagneticState.END;
            viewCenter = new PointF( viewCenter.x, magCacheCenter.y );
            cacheViewValuesForMagnetic();
            if(touchDelegate != null) {
                touchDelegate.onTransformViewTranslateMagneticState(this, horizontalMagState, MagneticType.HORIZONTAL);
            }
            return true;
        }
        return false;
    }

    /*
     * Touch moved 시점 기준, 각도 자기장 조건 호출
     */
    protected void checkAngleMagneticBegin(boolean isEnded) {
        // No angle snap is tried on the move that just released one, or while a snap is active.
        if ( isEnded == true || angleMagState == MagneticState.BEGIN) {
            return;
        }

        // After a release the state is END. The angle must move more than
        // GlobalResource.getPx(0.45f) from the release angle before a snap is checked. Past
        // GlobalResource.getPx(0.65f) the state goes back to NONE, and in between it stays END but
        // the check still runs.
        float moveDif = Math.abs(magCacheAngle - viewAngle);

        if ( moveDif < GlobalResource.getPx(0.45f) && angleMagState == MagneticState.END ) {
            return;
        }
        else if ( moveDif > GlobalResource.getPx(0.65f) && angleMagState == MagneticState.END ) {
            angleMagState = MagneticState.NONE;
        }

        double t = viewAngle;
        // IEEEremainder gives the signed distance to the nearest multiple of MAGNETIC_ANGLE. 47
        // degrees gives 2, so the target is 45. 88 degrees gives -2, so the target is 90.
        double dif = Math.IEEEremainder(t, MAGNETIC_ANGLE);

        /** MAGNETIC_ANGLE 의 배수에 가까우면 해당 각도로 붙입니다. **/
        if (Math.abs(dif) < GlobalResource.getPx(0.32f)) {
            // viewAngle is not changed here. checkAngleMagneticEnd pins it to magCacheFirstAngle
            // on the moves that follow.
            angleMagState = MagneticState.BEGIN;
            magCacheFirstAngle = (float)(t - dif);
            cacheViewValuesForMagnetic();
            if(touchDelegate != null) {
                touchDelegate.onTransformViewAngleMagneticState(this, angleMagState);
            }
        }
    }

    /*
    * Touch moved 시점 기준, 각도 자기장 분리 호출
    */
    protected boolean checkAngleMagneticEnd() {
        return checkAngleMagneticEnd(false);
    }

    protected boolean checkAngleMagneticEnd(boolean force) {
        // Adds the absolute change since the previous call to the strength total. magCacheAngle is
        // updated before the threshold test, so each call counts only its own step.
        float touchAngle = Math.abs(viewAngle - magCacheAngle);
        magCacheAngle = viewAngle;
        magAngleStrength = magAngleStrength + touchAngle;
        // On release, the angle rests on the snapped value and magCacheAngle matches it. So the
        // escape distance in checkAngleMagneticBegin is measured from the snapped angle.
        if ( magAngleStrength >= GlobalResource.getPx(1.0f) || force ) {
            angleMagState = MagneticState.END;
            magAngleStrength = 0;
            viewAngle = magCacheFirstAngle;
            magCacheAngle = viewAngle;

            refreshViewTransform();
            if(touchDelegate != null) {
                touchDelegate.onTransformViewAngleMagneticState(this, angleMagState);
            }

            return true;
        }

        // Still locked: the angle the finger asked for is replaced by the snapped angle before the
        // refresh.
        viewAngle = magCacheFirstAngle;

        refreshViewTransform();
        return false;

    }

    /**********************************************************************************************/
    /** Add control buttons. **/

    protected void onAttachedToWindow() {
        // Buttons are repositioned on attach and removed from any other parent on detach.
        super.onAttachedToWindow();
        // The reposition happens after the superclass attach.
        arrangeControlViews(true);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        arrangeControlViews(false);
    }


    /**
     * On attach, the buttons are placed against the new parent. On detach, only buttons held by a
     * parent other than this view are removed. Buttons that are still this view's own children
     * stay.
     */
    public void arrangeControlViews(boolean isAttached) {
        if ( isAttached ) {
            ViewParent parent = getParent();
            if ( parent != null & parent instanceof ViewGroup ) {
                ViewGroup view = (ViewGroup)parent;

                for (TransformControlButton button : controlButtons) {
                    button.moveCenterOnView(this);
                }

            }
        }
        else {

            for (TransformControlButton button : controlButtons) {
                ViewParent parent = button.getParent();
                if ( parent != null && parent != this && parent instanceof ViewGroup ) {
                    ((ViewGroup)parent).removeView(button);
                }
            }
        }
    }

    /**
     * The button is a square whose side comes from the "action_deco_sub_button_size" dimension.
     * Its tag is set to position, which getControlButton and checkTouchObject match on. Adding the
     * same position twice makes two buttons, and getControlButton returns the first.
     */
    public void addControlViewAtPosition(TransformControlButton.TransformControlPosition position, Drawable drawable) {
        int controlButtonLengthPx = (int)GlobalResource.getDimension("action_deco_sub_button_size");
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(controlButtonLengthPx, controlButtonLengthPx);
        TransformControlButton button = new TransformControlButton(context);
        button.setDelegate(TransformView.this);
        button.setLayoutParams(params);
        button.initWithImage(drawable);
        button.setTag(position);
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.moveCenterOnView(this);
        button.setTargetView(this);
        button.bringToFront();

        // Added as the last child, so it draws above the sticker and the border.
        addView(button);
        controlButtons.add(button);
    }

    public void addControlViewAtPosition(TransformControlButton.TransformControlPosition position, String drawableName) {
        addControlViewAtPosition(position, GlobalResource.getDrawable(drawableName));
    }

    /**
     * Points every existing button at another view. Buttons added later still target this one.
     */
    public void setControlViewTarget(View view) {
        for ( TransformControlButton button : controlButtons ) {
            button.setTargetView(view);
        }
    }

    /*
     * 터치한 좌표가 컨트롤 버튼 또는 뷰 내부인지 판별함
     */
    public boolean checkTouchObject(float touchX, float touchY) {
        float centerX = viewRect.width() / 2;
        float centerY = viewRect.height() / 2;

        RectF baseRect = new RectF(viewRect);

        Matrix originTransform = new Matrix();
        Matrix finalTransform = new Matrix();

        // The matrix maps a point of the untransformed rect onto the screen: it rotates and scales
        // about the rect's center, then moves that center to viewCenter. Inverting it takes the
        // touch back into rect coordinates.
        finalTransform.setTranslate(-centerX, -centerY);
        finalTransform.postRotate(viewAngle, 0, 0);
        finalTransform.postScale(viewScale, viewScale);
        finalTransform.postTranslate(centerX + viewCenter.x - viewRect.width() / 2.0f, centerY + viewCenter.y - viewRect.height() / 2.0f);
        finalTransform.invert(originTransform);

        // For a 200x100 rect at the origin with viewCenter (300, 300), angle 0 and scale 2, a
        // touch at (350, 300) maps back to (125, 50), which is inside the rect.
        float[] touchPoint = new float[] { touchX, touchY };
        originTransform.mapPoints(touchPoint);

        // Buttons are tested in raw touch coordinates, with a margin of
        // GlobalResource.getPxInt(5.0f) on every side. The first matching button in list order
        // wins, and a hit on a button with any other tag lets the loop go on.
        for (TransformControlButton button : controlButtons) {
            if ( button.isShown() && button.containsPoint(new AGPoint((int)touchX, (int)touchY),
                    new Rect(GlobalResource.getPxInt(-5.0f), GlobalResource.getPxInt(-5.0f), GlobalResource.getPxInt(5.0f), GlobalResource.getPxInt(5.0f)))) {
                if ( button.getTag() == scalePosition) {
                    setTransformViewTouchState(TransformViewTouchState.CONTROL_BUTTON);
                    return true;
                }
                else if ( button.getTag() == TransformControlButton.TransformControlPosition.TOP_LEFT ||
                          button.getTag() == TransformControlButton.TransformControlPosition.TOP_RIGHT ||
                          button.getTag() == TransformControlButton.TransformControlPosition.BOTTOM_RIGHT ||
                          button.getTag() == TransformControlButton.TransformControlPosition.BOTTOM_LEFT ) {
                    mTouchedControlButton = button;
                    return true;
                }
            }
        }

        if (baseRect.contains(touchPoint[0], touchPoint[1])) {
            return true;
        }

        return false;
    }
    /**
     * Stores the new control flag, then stops any fade in progress. Its listeners are removed
     * first, so ending it fires no callbacks.
     */
    public void doControl(boolean control, boolean animated) {
        this.control = control;

        if ( cacheAnimator != null ) {
            cacheAnimator.removeAllListeners();
            cacheAnimator.end();
            cacheAnimator.cancel();
            cacheAnimator = null;
        }

        /** Control view 를 show **/
        if ( control ) {

            /** 애니메이션 **/
            if ( animated ) {
                // An animated show runs only while the border is not fully opaque. It fades the
                // border from 0 to 1 and fades in the current buttons, which in edit mode are just
                // the editing ones.
                if (borderView.getAlpha() < 1.0f) {
                    cacheAnimator = GlobalAnimator.animateViews(0.13f, new GlobalAnimator.AnimatorsCallback() {
                        public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolder, List<Animator> withContainsAnimators) {
                            viewValuesHolder.add(GlobalAnimator.ViewValuesHolder.get(borderView, GlobalAnimator.getPropertyHolder(GlobalAnimator.Property.ALPHA, 0.0f, 1.0f)));
                            for (TransformControlButton controlButton : getCurrentControlButtons()) {
                                viewValuesHolder.add(GlobalAnimator.ViewValuesHolder.get(controlButton, GlobalAnimator.getAlphaHolder(1.0f)));
                            }
                        }
                    });
                }
            }
            /** 애니메이션 없음 **/
            else {
                // The instant show goes through controlButtonsShown, so edit-mode function buttons
                // keep their own alpha.
                controlButtonsShown(true);
                borderView.setAlpha(1.0f);
            }


        }
        /** Control view 를 hide **/
        else {

            /** 애니메이션 **/
            if ( animated ) {
                // An animated hide runs only while the border is still visible, and it fades every
                // button in controlButtons, not just the current ones.
                if( borderView.getAlpha() > 0.0f ) {
                    cacheAnimator = GlobalAnimator.animateViews(0.13f, new GlobalAnimator.AnimatorsCallback() {
                        public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolder, List<Animator> withContainsAnimators) {
                            viewValuesHolder.add(GlobalAnimator.ViewValuesHolder.get(borderView, GlobalAnimator.getPropertyHolder(GlobalAnimator.Property.ALPHA, 1.0f, 0.0f)));
                            for (TransformControlButton controlButton : controlButtons) {
                                viewValuesHolder.add(GlobalAnimator.ViewValuesHolder.get(controlButton, GlobalAnimator.getAlphaHolder(0.0f)));
                            }
                        }
                    });
                }
            }
            /** 애니메이션 없음 **/
            else {
                controlButtonsShown(false);
                borderView.setAlpha(0.0f);
            }
        }
    }

    /**
     * Applies the visibility to each control button as well, including buttons held by another
     * parent.
     */
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        for (TransformControlButton button : controlButtons) {
            button.setVisibility(visibility);
        }
    }

    /**
     * Stores the caller's Rect without copying it, unlike the constructor, then asks for a new
     * layout so onMeasure uses the new size.
     */
    public void setViewRect(Rect rect) {
        viewRect = rect;
        requestLayout();
    }

    /**********************************************************************************************/
    /** Timer **/

    public void invalidateAllTimer() {
        // Iterates over a copy of the keys, because invalidateTimer removes entries from timers
        // while the loop runs.
        for (String timerKey : new ArrayList<>(timers.keySet())) {
            invalidateTimer(timerKey);
        }
    }

    public void launchHideTimer() {
        // No selector: when the timer fires, only the hide branch in completeTimer runs.
        launchTimerWithKey(JBTransformViewHideTimerKey, CONTROL_HIDE_TIME, null, null);
    }

    public void launchTimerWithKey(String key, float time )
    {
        launchTimerWithKey(key, time, null, null);
    }

    /**
     * Replaces any timer already under key. time is in seconds and scheduled in milliseconds, so
     * 1.25 becomes 1250. Each call makes a new java.util.Timer with its own thread, named after
     * key.
     */
    public void launchTimerWithKey(String key, final float time, final Runnable selector, Object object)
    {
        if ( timers.get( key ) != null ) {
            invalidateTimer(key);
        }

        float calcTime = time * 1000;

        TimerTask timerTask = completeTimer(key);
        Timer timer = new Timer(key);
        timer.schedule(timerTask, (long)calcTime);

        timers.put( key, timer );

        // The selector and its object are stored only for a non-null selector. The object is kept
        // next to the selector but is not passed to it.
        if ( selector != null ) {
            timerSelectors.put(key, selector);
            timerObjects.put(key, object);
        }
    }

    /**
     * The returned task runs on the timer's thread and moves its work onto the main thread through
     * GlobalThread.runAsyncOnMain. There it sends the selector to executor, hides the controls for
     * the hide key, and clears all three maps for the key.
     */
    public TimerTask completeTimer( final String key)
    {
        return new TimerTask() {
            public void run()
            {
                GlobalThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if(timerSelectors.get(key) != null) {
                            Runnable selector = timerSelectors.get(key);
                            executor.execute(selector);
                        }

                        if(key.equals(JBTransformViewHideTimerKey) ) {
                            setControl(false, true, false);
                        }

                        timers.remove(key);
                        timerSelectors.remove(key);
                        timerObjects.remove(key);
                    }
                });
            }
        };
    }

    /**
     * Cancels the timer under key and drops its selector and object. The synchronized block uses
     * the Timer object as the lock.
     */
    public void invalidateTimer(String key)
    {
        Timer timer = timers.get(key);

        if (timer != null) {
            synchronized(timer) {
                timer.cancel();
                timers.remove(key);
                timerSelectors.remove(key);
                timerObjects.remove(key);
            }
        }
    }

    /**********************************************************************************************/
    /** Overriding View method **/

    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        refreshControlButtons();
    }

    public void setRotation(float rotation) {
        super.setRotation(rotation);
        refreshControlButtons();
    }

    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        refreshControlButtons();
    }

    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
        refreshControlButtons();
    }

    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX);
        refreshControlButtons();
    }

    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        refreshControlButtons();
    }

    /**********************************************************************************************/
    /** Animation method **/

    public void animateWithType(TransformViewAnimationType animationType, Runnable completeSelector) {
        // The overloads fill in null parameters or a null half-complete callback.
        animateWithType(animationType, null, null, completeSelector);
    }

    public void animateWithType(TransformViewAnimationType animationType, ArrayList parameters, Runnable completeSelector) {
        animateWithType(animationType, parameters, null, completeSelector);
    }

    public void animateWithType(TransformViewAnimationType animationType, ArrayList parameters, Runnable halfCompleteSelector, final Runnable completeSelector) {
        // Scales the view's scale properties to 1.15 times viewScale and back over two 0.18
        // stages, with halfCompleteSelector in between. With viewScale 2 that is 2.3 and then 2.
        // viewScale itself never changes.
        if ( animationType == TransformViewAnimationType.ZOOM_IN_OUT) {
            Animator animator = GlobalAnimator.animateView(this, 0.18f, new GlobalAnimator.AnimatorCallback() {
                public void animatorAnimateView(View view, List<PropertyValuesHolder> withContainsProperties) {
                    /** Set view to animate. **/
                    List<PropertyValuesHolder> scaleHolders = GlobalAnimator.getScaleXYHolder(getViewScale() * 1.15f,  getViewScale() * 1.15f);
                    withContainsProperties.add(scaleHolders.get(0));
                    withContainsProperties.add(scaleHolders.get(1));
                }});
            animator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator endedAnimator) {
                    if ( halfCompleteSelector != null ) {
                        halfCompleteSelector.run();
                    }
                    Animator animation = GlobalAnimator.animateView(TransformView.this, 0.18f, new GlobalAnimator.AnimatorCallback() {
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> withContainsProperties) {
                            /** Set view to animate. **/
                            List<PropertyValuesHolder> scaleHolders = GlobalAnimator.getScaleXYHolder(getViewScale(),  getViewScale());
                            withContainsProperties.add(scaleHolders.get(0));
                            withContainsProperties.add(scaleHolders.get(1));
                        }});
                    animation.addListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator endedAnimation) {

                            if ( completeSelector != null ) {
                                completeSelector.run();
                            }
                        }
                    });
                    animation.start();

                }
            });
            animator.start();
        }
        else if ( animationType == TransformViewAnimationType.ZOOM_IN_OUT_WITHOUT_VIEWS) {

            /** 겹치는 주변 뷰들을 밀어냈다가 되돌리면서 줌인 & 줌아웃 **/
            final ArrayList<TransformView> jbTransformViews = (ArrayList<TransformView>)((ArrayList<TransformView>)parameters).clone();
            final ArrayList<TransformView> targetViews = new ArrayList<TransformView>();
            final ArrayList<RectF> rectPositions = new ArrayList<RectF>();
            final ArrayList<PointF> centerPoints = new ArrayList<PointF>();

            RectF ownPositionRect = getRectPosition(this);
            for (TransformView transformView : jbTransformViews) {
                RectF positionRect = getRectPosition( transformView );

                if ( ownPositionRect.intersect(positionRect) ) {
                    targetViews.add(transformView);
                    rectPositions.add(positionRect);
                    centerPoints.add( new PointF(positionRect.centerX(), positionRect.centerY()) );
                }
            }

            for ( int idx = 0; idx < targetViews.size(); idx++ ) {
                final TransformView targetView = targetViews.get(idx);
                final PointF centerPoint = centerPoints.get(idx);
                final RectF positionRect = new RectF(rectPositions.get(idx));

                /** 내 가로 세로 길이에 대한 상대 길이의 기울기구하기 **/
                float slopeValue = Math.abs((positionRect.centerY() - ownPositionRect.centerY()) / (positionRect.centerX() - ownPositionRect.centerX()));
                Random random = new Random();

                /** 기울기가 60 을 넘거나 NaN 인 경우 랜덤 값을 사용합니다. **/
                if ( slopeValue > 60.0f || Float.isNaN(slopeValue) ) {
                    int randomNumber = random.nextInt(600) % 600;
                    slopeValue = randomNumber * 0.01f;
                }

                // Takes half this view's diagonal minus half the distance between the centers,
                // divides by sqrt(slope² + 1), then scales by 1.15. With a 300x400 own rect
                // (half-diagonal 250), centers 100 apart and slope 0.75: (250 - 50) / 1.25 * 1.15
                // = 184 for x and 138 for y, a push of 230 along the line.
                float paddingSize = (float) Math.sqrt(Math.pow((((float) Math.sqrt( ownPositionRect.width() * ownPositionRect.width() + ownPositionRect.height() * ownPositionRect.height())) / 2) - (((float) Math.sqrt( Math.pow(positionRect.centerY() - ownPositionRect.centerY(), 2) + Math.pow(positionRect.centerX() - ownPositionRect.centerX(), 2))) / 2 ), 2) / (Math.pow(slopeValue, 2) + 1));
                paddingSize = paddingSize * 1.15f;
                float nextX = paddingSize * 1.0f;
                float nextY = paddingSize * slopeValue * 1.0f;

                /** 가로 방향을 판단합니다. 같은 세로줄에 있을경우엔 50:50 **/
                if ( Math.abs(positionRect.centerX() - ownPositionRect.centerX()) <= 2.0f ) {
                    nextX = ((random.nextInt(2) % 2) == 1 ? -1 : 1) * nextX;
                }
                else if ( positionRect.centerX() < ownPositionRect.centerX() ) {
                    nextX = -nextX;
                }

                /** 세로 방향을 판단합니다. 같은 가로줄에 있을경우엔 50:50 **/
                if ( Math.abs(positionRect.centerY() - ownPositionRect.centerY()) <= 2.0f ) {
                    nextY = ((random.nextInt(2) % 2) == 1 ? -1 : 1) * nextY;
                }
                else if ( positionRect.centerY() <= ownPositionRect.centerY() ) {
                    nextY = -nextY;
                }

                // The neighbour's current translation is remembered, so after sliding out by the
                // offset for 0.35 it slides back to exactly where it started.
                float translationX = targetView.getTranslationX();
                float translationY = targetView.getTranslationY();
                final float nextTranslationX = nextX;
                final float nextTranslationY = nextY;
                final Animator slideBackAnimation = GlobalAnimator.animateView(targetView, 0.35f, new GlobalAnimator.AnimatorCallback() {
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> withContainsProperties) {
                        /** Set view to animate. **/
                        List<PropertyValuesHolder> translationHolders = GlobalAnimator.getTranslationXYHolder(nextTranslationX + translationX, nextTranslationY + translationY);
                        withContainsProperties.add(translationHolders.get(0));
                        withContainsProperties.add(translationHolders.get(1));
                    }});

                slideBackAnimation.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator endedAnimator) {
                        Animator animator = GlobalAnimator.animateView(targetView, 0.35f, new GlobalAnimator.AnimatorCallback() {
                            public void animatorAnimateView(View view, List<PropertyValuesHolder> withContainsProperties) {
                                /** Set view to animate. **/
                                List<PropertyValuesHolder> translationHolders = GlobalAnimator.getTranslationXYHolder(translationX, translationY);
                                withContainsProperties.add(translationHolders.get(0));
                                withContainsProperties.add(translationHolders.get(1));
                            }});
                        animator.start();
                    }
                });

                slideBackAnimation.start();
            }

            final TransformView self = this;
            // This view shrinks to half its scale and grows back in two 0.35 stages. That matches
            // the neighbours' out-and-back timing, and halfCompleteSelector runs when the view is
            // smallest.
            final Animator animation = GlobalAnimator.animateView(this, 0.35f, new GlobalAnimator.AnimatorCallback() {
                public void animatorAnimateView(View view, List<PropertyValuesHolder> withContainsProperties) {
                    /** Set view to animate. **/
                    withContainsProperties.add(GlobalAnimator.getScaleXHolder(getViewScale() / 2));
                    withContainsProperties.add(GlobalAnimator.getScaleYHolder(getViewScale() / 2));
                }});

            animation.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator endedAnimator) {
                    if ( halfCompleteSelector != null ) {
                        halfCompleteSelector.run();
                    }

                    final Animator animation = GlobalAnimator.animateView(self, 0.35f, new GlobalAnimator.AnimatorCallback() {
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> withContainsProperties) {
                            /** Set view to animate. **/
                            withContainsProperties.add(GlobalAnimator.getScaleXHolder(getViewScale()));
                            withContainsProperties.add(GlobalAnimator.getScaleYHolder(getViewScale()));
                        }});
                    animation.addListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator endedAnimation) {

                            if ( completeSelector != null ) {
                                completeSelector.run();
                            }
                        }
                    });
                    animation.start();

                }
            });

            animation.start();

        }
        else if ( animationType == TransformViewAnimationType.MOVE_CENTER ) {
            /*
             * 가운데로 이동 애니메이션
             */

            final PointF centerPoint = (PointF) parameters.get(0);
            final Animator animation = GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {
                public void animatorAnimateView(View view, List<PropertyValuesHolder> withContainsProperties) {
                    List<PropertyValuesHolder> translationHolders = GlobalAnimator.getTranslationXYHolder(centerPoint.x, centerPoint.y);
                    withContainsProperties.add(translationHolders.get(0));
                    withContainsProperties.add(translationHolders.get(1));
                }});

            animation.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator endedAnimator) {
                    if ( completeSelector != null ) {
                        completeSelector.run();
                    }
                }
            });
            animation.start();
        }
    }

    /**********************************************************************************************/
    /** TransformControlButtonTouchDelegate **/
    @Override
    public void onControlButtonSingleTap(TransformControlButton controlButton) {
        // Forwards a button's own single-tap report to touchDelegate, if one is set.
        if(touchDelegate != null) {
            touchDelegate.onTransformViewClickControlButton(this, controlButton);
        }
    }

    /**********************************************************************************************/
    /** Getter / Setter **/

    public Map<Object, Object> getStore() {
        return store;
    }

    public View getView() {
        return view;
    }

    public PointF getCacheCenter() {
        return cacheCenter;
    }

    public float getCacheViewAngle() {
        return cacheViewAngle;
    }

    public float getCacheViewScale() {
        return cacheViewScale;
    }

    public float getViewAngle() {
        return viewAngle;
    }

    public float getViewScale() {
        return viewScale;
    }

    public float getMaximumViewScale() {
        return maximumViewScale;
    }

    public float getMinimumViewScale() {
        return minimumViewScale;
    }

    public boolean getFlip() {
        return flip;
    }

    public boolean getControl() {
        return control;
    }

    public boolean getResized() {
        return resized;
    }

    /**
     * Returns the live list, so adding to or removing from it changes which buttons this view
     * moves and hit-tests.
     */
    public ArrayList getControlButtons() {
        return controlButtons;
    }

    public TransformViewTouchState getTouchState() {
        return touchState;
    }

    public int getTouchMovedCount() {
        return touchMovedCount;
    }

    public int getTouchCount() {
        return touchCount;
    }

    public TransformViewTouchDelegate getJbTransformViewTouchDelegate() {
        return touchDelegate;
    }

    public boolean getTouchEventEnabled() {
        return touchEventEnabled;
    }

    /**
     * Returns the internal Rect itself, so changing it changes the layout size and the translation
     * math without a new layout being requested.
     */
    public Rect getViewRect() {
        return viewRect;
    }

    /**
     * The live center object. setViewCenter copies values into it, but the snap paths replace it,
     * so an earlier reference can go stale.
     */
    public PointF getViewCenter() {
        return viewCenter;
    }

    public boolean getIsMultiTouch() {
        return isMultiTouch;
    }

    public float getDoubleTouchDistance() {
        return doubleTouchDistance;
    }

    public float getNewDistance() {
        return newDistance;
    }

    public float getDistanceRatio() {
        return distanceRatio;
    }

    public float getDegreeRatio() {
        return degreeRatio;
    }

    public float getBeforeDegree() {
        return beforeDegree;
    }

    public boolean getResetDragStartPosition() {
        return resetDragStartPosition;
    }

    public DecoStickerItemView getStickerItemView() {
        return stickerItemView;
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public PointF getPreviousPoint() {
        return previousPoint;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public int getStickerIndex() {
        return stickerIndex;
    }

    /*
     * 인터페이스 변화에 따라 버튼이 보이고 안보이고 하므로 알맞는 버튼을 반환함
     */
    public ArrayList<TransformControlButton> getCurrentControlButtons() {
        if ( isEditMode && editingFunctionPositions != null ) {

            /*
             * 편집 버튼
             */
            ArrayList<TransformControlButton> buttons = new ArrayList<TransformControlButton>();

            /*
             * 편집 버튼만 추출해서 배열로 반환함
             */
            for ( TransformControlButton.TransformControlPosition position : editingFunctionPositions ) {
                for ( TransformControlButton button : controlButtons ) {
                    if ( button.getTag() == position ) {
                        buttons.add(button);
                        break;
                    }
                }
            }
            return buttons;
        }

        return controlButtons;
    }

    public boolean isTouchScrollConfirmed() {
        return touchScrollConfirmed;
    }

    public boolean isSingleTapAnimationWorking() {
        return isSingleTapAnimationWorking;
    }

    public boolean isDoubleTapAnimationWorking() {
        return isDoubleTapAnimationWorking;
    }

    public boolean isDoubleTapped() {
        return isDoubleTapped;
    }

    public void setSingleTapAnimationState(boolean animating) {
        isSingleTapAnimationWorking = animating;
    }

    public void setDoubleTapAnimationState(boolean animating) {
        isDoubleTapAnimationWorking = animating;
    }

    public void setDoubleTapFlag(boolean isDoubleTapped) {
        this.isDoubleTapped = isDoubleTapped;
    }

    public void setStickerIndex(int categoryIndex, int stickerIndex) {
        this.categoryIndex = categoryIndex;
        this.stickerIndex = stickerIndex;
    }

    public void setStore(Map<Object, Object> store) {
        this.store = store;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setCacheValues() {
        // Unlike cacheViewValues, this caches the laid-out center from getCenter rather than
        // viewCenter, and stores a new PointF.
        setCacheCenter(getCenter());
        setCacheViewAngle(getViewAngle());
        setCacheViewScale(getViewScale());
    }

    public void setCacheCenter(PointF cacheCenter) {
        // Stores the given object itself, so later changes to it by the caller change the cache.
        this.cacheCenter = cacheCenter;
    }

    public void setCacheViewAngle(float cacheViewAngle) {
        this.cacheViewAngle = cacheViewAngle;
    }

    public void setCacheViewScale(float cacheViewScale) {
        this.cacheViewScale = cacheViewScale;
    }

    public void setViewAngle(float viewAngle) {
        // setViewAngle and setViewScale neither clamp nor apply. Call refreshViewTransform to show
        // the new value.
        this.viewAngle = viewAngle;
    }

    public void setViewScale(float viewScale) {
        this.viewScale = viewScale;
    }

    public void setMaximumViewScale(float maximumViewScale) {
        this.maximumViewScale = maximumViewScale;
    }

    public void setMinimumViewScale(float minimumViewScale) {
        this.minimumViewScale = minimumViewScale;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public void setResized(boolean resized) {
        this.resized = resized;
    }

    public float getBorderLineSize() {
        return getBorderLineSize(viewScale);
    }

    public float getBorderLineSize(float scale) {
        // A scale of exactly 0 is treated as 1 to avoid dividing by zero. borderWidth 4 at scale
        // 0.5 gives 8.
        return borderWidth / (scale == 0.0 ? 1.0f : scale);
    }

    public void setControl(boolean control) {
        setControl(control, false, false);
    }

    public void setControl(boolean control, boolean animated) {
        setControl(control, animated, false);
    }

    public void setControl(boolean control, boolean animated, boolean fadeout) {
        // A pending hide is cancelled before the new state is applied. With fadeout set, a new
        // hide timer fires after CONTROL_HIDE_TIME and then calls setControl(false, true, false).
        invalidateTimer(JBTransformViewHideTimerKey);

        doControl(control, animated);

        if (fadeout) {
            launchHideTimer();
        }
    }

    /**
     * Only direct children of the same parent that are TransformViews are affected, and they
     * change instantly without animation.
     */
    public void setOtherTransformViewsControl(boolean control) {
        ViewParent parent = getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup target = (ViewGroup)parent;

            for ( int idx = 0; idx < target.getChildCount(); idx++ ) {
                if ( target.getChildAt(idx) instanceof TransformView) {
                    TransformView v = (TransformView)target.getChildAt(idx);
                    if (v != this) {
                        v.setControl(control);
                    }
                }
            }

        }
    }

    /**
     * Replaces the list reference only. Buttons already added as children stay in the view
     * hierarchy.
     */
    public void setControlButtons(ArrayList controlButtons) {
        this.controlButtons = controlButtons;
    }

    public void setTransformViewTouchState(TransformViewTouchState touchState) {
        this.touchState = touchState;
    }

    public void setTouchMovedCount(int touchMovedCount) {
        this.touchMovedCount = touchMovedCount;
    }

    public void setTouchCount(int touchCount) {
        this.touchCount = touchCount;
    }

    public void setTransformViewTouchDelegate(TransformViewTouchDelegate touchDelegate) {
        this.touchDelegate = touchDelegate;
    }

    public void setTouchEventEnabled(boolean touchEventEnabled) {
        this.touchEventEnabled = touchEventEnabled;
    }

    public void setViewCenter(PointF viewCenter) {
        // Copies into the existing PointF without refreshing, so call refreshViewTransform or
        // refreshCenter to apply it.
        this.viewCenter.set(viewCenter);
    }

    public void setDoubleTouchDistance(float doubleTouchDistance) {
        this.doubleTouchDistance = doubleTouchDistance;
    }

    public void setNewDistance(float newDistance) {
        this.newDistance = newDistance;
    }

    public void setIsMultiTouch(boolean isMultiTouch) {
        this.isMultiTouch = isMultiTouch;
    }

    public void setDistanceRatio(float distanceRatio) {
        this.distanceRatio = distanceRatio;
    }

    public void setDegreeRatio(float degreeRatio) {
        this.degreeRatio = degreeRatio;
    }

    public void setBeforeDegree(float beforeDegree) {
        this.beforeDegree = beforeDegree;
    }

    public void setResetDragStartPosition(boolean resetDragStartPosition) {
        this.resetDragStartPosition = resetDragStartPosition;
    }

    public void setPreviousPoint(PointF previousPoint) {
        // Replaces the reference, so the given PointF will be moved forward by later touch moves.
        this.previousPoint = previousPoint;
    }

    /**
     * Returns the axis-aligned box around baseView's rect after its angle, scale and center are
     * applied. A 200x100 rect turned 90 degrees at scale 1 and centered on (300, 300) gives (250,
     * 200, 350, 400).
     */
    public RectF getRectPosition(TransformView baseView) {
        float centerX = baseView.getViewRect().width() / 2;
        float centerY = baseView.getViewRect().height() / 2;
        RectF baseRect = new RectF(baseView.getViewRect());
        Matrix originTransform = baseView.getMatrix();
        originTransform.setTranslate(-centerX, -centerY);
        originTransform.postRotate(baseView.getViewAngle(), 0, 0);
        originTransform.postScale(baseView.getViewScale(), baseView.getViewScale());
        originTransform.postTranslate(centerX + baseView.getViewCenter().x - baseView.getViewRect().width() / 2.0f, centerY + baseView.getViewCenter().y - baseView.getViewRect().height() / 2.0f);

        RectF drawRect = new RectF();
        originTransform.mapRect(drawRect ,baseRect);
        return drawRect;
    }

    public boolean containsPoint(AGPoint point) {
        // Point containment uses the same test as touch down, so it can also set touchState or
        // mTouchedControlButton.
        return checkTouchObject(point.x, point.y);
    }

    private int getTouchScrollTolerance() {
        // The vertical travel, in pixels from GlobalResource.getPxInt(7.0f), that marks a drag as
        // a scroll. A drag that starts on a corner button uses half of it.
        return GlobalResource.getPxInt(7.0f);
    }

    public void setIdentifier(int identifier) {
        this.mIdentifier = identifier;
    }

    public int getIdentifier() {
        return mIdentifier;
    }

    public void setMagneticEnabled(boolean magneticEnabled) {
        this.magneticEnabled = magneticEnabled;
    }

    public TransformControlButton.TransformControlPosition getScalePosition() {
        return scalePosition;
    }

    /*
     * Position 값에 맞는 컨트롤 버튼을 반환함
     */
    public TransformControlButton getControlButton( TransformControlButton.TransformControlPosition position ) {
        // Tags are compared by identity, which matches enum constants. With more than one button
        // at a position, the first one added is returned.
        for ( final TransformControlButton controlButton : controlButtons ) {
            if ( controlButton.getTag() == position ) {
                return controlButton;
            }
        }
        return null;
    }

    /*
    * Position 의 버튼에 대해 Show 여부를 지정함
    */
    public void controlButtonShown( TransformControlButton.TransformControlPosition position, boolean shown ) {
        // Changes only the alpha of the button at that position. A position with no button is
        // ignored.
        TransformControlButton controlButton = getControlButton(position);
        if ( controlButton != null ) {
            controlButton.setAlpha(shown ? 1.0f : 0.0f);
        }
    }

    /*
     * 컨트롤 버튼들의 상태 변화에 따라 Show/Hide 시킴
     */
    public void controlButtonsShown( boolean shown ) {
        // In edit mode with function positions set, buttons at those positions keep the alpha
        // functionButtonShown gave them, and all the others take the new alpha.
        float alpha = shown ? 1.0f : 0.0f;

        if ( functionPositions != null && isEditMode ) {

            for ( TransformControlButton controlButton : controlButtons ) {
                if ( ! containsFunctionButton(controlButton) ) {
                    controlButton.setAlpha(alpha);
                }
            }
        }
        else {
            for ( TransformControlButton controlButton : controlButtons ) {
                controlButton.setAlpha(alpha);
            }
        }

    }

    public void functionButtonShown( TransformControlButton.TransformControlPosition[] positions, boolean shown ) {
        // Remembers the positions, so later calls to controlButtonsShown in edit mode leave those
        // buttons alone.
        functionPositions = positions;
        for ( TransformControlButton.TransformControlPosition position : positions ) {
            controlButtonShown( position, shown );
        }
    }

    public boolean containsFunctionButton(TransformControlButton controlButton) {
        // Needs functionPositions to be non-null. controlButtonsShown checks that before calling.
        TransformControlButton.TransformControlPosition position = (TransformControlButton.TransformControlPosition)controlButton.getTag();
        for ( TransformControlButton.TransformControlPosition p : functionPositions ) {
            if ( position == p ) {
                return true;
            }
        }

        return false;
    }

    /*
     * 편집 모드 여부를 지정함
     */
    public void setEditMode(boolean isEditMode) {
        // Only stores the flag. Button visibility changes at the next controlButtonsShown,
        // doControl or getCurrentControlButtons call.
        this.isEditMode = isEditMode;
    }

    /*
     * 컨트롤 버튼 중 보여지는 위치를 분류하는 배열임
     */
    public void setEditingFunctionPositions(TransformControlButton.TransformControlPosition[] positions) {
        this.editingFunctionPositions = positions;
    }

    public MagneticState getAngleMagState() {
        return angleMagState;
    }

    public PointF getTranslate() {
        // The translation that matches the current viewCenter, found the same way
        // refreshViewTransform does it.
        return convertCenterToLeftTopPosition(viewCenter.x, viewCenter.y);
    }

    public float getMagCacheFirstAngle() {
        return magCacheFirstAngle;
    }

    public boolean getShown() {
        // Needs an alpha of exactly 1, so a view in the middle of a fade counts as not shown, and
        // touch down then skips the button hit test.
        return getVisibility() == View.VISIBLE && getAlpha() == 1;
    }


    /**********************************************************************************************/

}
