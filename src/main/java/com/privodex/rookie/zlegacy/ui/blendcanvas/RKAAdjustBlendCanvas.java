/*
 * Lays out three stacked image views: the under bitmap at the bottom, a half-transparent
 * TouchImageView that draws the blend bitmap through a matrix, and a hidden view for a finished
 * blended result. After the bitmap-taking constructor, init must run before anything else, because
 * it creates the matrices and views that the touch and position code write to. init centres the
 * blend bitmap in the displayed rect and then plays a bounce that ends by calling the delegate. A
 * host then passes touch events to onTouchAction, where one finger drags and two fingers scale and
 * rotate about the bitmap's centre, and reads the result back through the getters. Each change
 * rebuilds actionMatrix, which TouchImageView draws with, and imageMatrix, the same transform made
 * relative to the displayed rect's top-left corner.
 */
package com.privodex.rookie.zlegacy.ui.blendcanvas;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class RKAAdjustBlendCanvas extends RelativeLayout {

    /**
     * Called once the bounce started in init reaches its STOP step; it is used without a null
     * check, so it must be non-null by then.
     */
    private BounceAnimationDelegate delegate;

    private Context context;

    private Bitmap blendBitmap;
    private Bitmap underBitmap;

    /**
     * Copy of the rect passed to init; upperImageView keeps its own copy for clipping.
     */
    private RectF displayRect;
    /**
     * Bounds of the blend bitmap at the origin; half its width and height move the bitmap's centre
     * to the origin before each scale and rotation.
     */
    private RectF blendBitmapRect;

    private TouchImageView upperImageView;
    private ImageView underImageView;
    private ImageView blendImageView;

    /**
     * Snapshot of actionMatrix taken when the posted runnable in init runs, handed to
     * upperImageView as its image matrix.
     */
    private Matrix animationMatrix;
    /**
     * actionMatrix is the full transform upperImageView draws the blend bitmap with, in this
     * layout's coordinates; actionSaveMatrix holds its value from the last down, up or pointer
     * change, so every move starts again from it.
     */
    private Matrix actionMatrix;
    private Matrix actionSaveMatrix;

    /**
     * Same transform as actionMatrix but without the displayLeft and displayTop offset, so it is
     * relative to the displayed rect; imageSaveMatrix saves it the way actionSaveMatrix saves
     * actionMatrix.
     */
    private Matrix imageMatrix;
    private Matrix imageSaveMatrix;

    private ValueAnimator bounceAnimator;
    private final int DOWN = 1;
    private final int UP = 2;
    private final int STOP = 3;
    /**
     * Step of the bounce: DOWN shrinks to 0.8 of scale, UP grows back, STOP calls the delegate;
     * onAnimationEnd moves DOWN to UP and anything else to STOP.
     */
    private int turn = DOWN;

    /**
     * Finger spacing when the second finger went down; each pinch move divides the new spacing by
     * it.
     */
    private float doubleTouchDistance;
    private float newDistance;
    /**
     * Offset of the gesture in progress; saveDistance folds it into totalX and moveX and sets it
     * back to 0.
     */
    private float transX = 0.0f;
    private float transY = 0.0f;
    /**
     * Difference between transX and the touch point where a drag started, so dragImage can turn a
     * later touch point into an offset.
     */
    private float transDistanceX = 0;
    private float transDistanceY = 0;
    private float doubleTransX = 0;
    private float doubleTransY = 0;
    private float doubleDistanceX = 0;
    private float doubleDistanceY = 0;

    /**
     * Angle in degrees of the line between the two fingers when the pinch began.
     */
    private float beforeDegree = 0.0f;

    /**
     * Current zoom and rotation in degrees of the blend bitmap, returned by the getters.
     */
    private float scale = 1.0f;
    private float angle = 0.0f;

    /**
     * Scale and angle captured at pinch start, so a new pinch continues from the earlier result
     * instead of from 1 and 0.
     */
    private float distanceRatio = 1.0f;
    private float degreeRatio = 1.0f;

    /**
     * Where the bitmap's centre sits in layout coordinates, not counting the gesture in progress;
     * it starts at half the bitmap size because blendcanvasPositionSet adds the rest.
     */
    private float totalX = 0.0f;
    private float totalY = 0.0f;
    /**
     * Sum of all saved drags, leaving out the initial centring; returned by getCurrentPosition.
     */
    private float moveX = 0.0f;
    private float moveY = 0.0f;
    /**
     * Top-left corner of the displayed rect, subtracted when a pinch rebuilds imageMatrix.
     */
    private float displayLeft = 0.0f;
    private float displayTop = 0.0f;

    /**
     * Set when one finger of a pinch lifts, so the next single-finger move re-anchors on the
     * finger that stays instead of the old focus point.
     */
    private boolean resetDragStartPosition = false;
    protected boolean isMultiTouch = false;

    /**
     * These constructors leave blendBitmap, the delegate and the context field unset, and init
     * reads blendBitmap, so init needs the bitmap-taking constructor.
     */
    public RKAAdjustBlendCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RKAAdjustBlendCanvas(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps both bitmaps and the delegate and sizes itself width by height, centred in a
     * RelativeLayout parent; init must follow before use.
     */
    public RKAAdjustBlendCanvas(Context context, BounceAnimationDelegate delegate, int width, int height, Bitmap blendBimtap, Bitmap underBitmap) {
        super(context);

        this.context = context;

        this.delegate = delegate;

        this.blendBitmap = blendBimtap;
        this.underBitmap = underBitmap;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.setLayoutParams(layoutParams);
    }

    /**
     * layoutParams and inset are shared by all three child views, and initScale becomes the
     * starting scale.
     */
    public void init(RelativeLayout.LayoutParams layoutParams, int inset, RectF displayedRect, float initScale) {

        //init actionMatrix
        this.actionSaveMatrix = new Matrix();
        this.actionMatrix = new Matrix();

        //init imageMatrix
        this.imageSaveMatrix = new Matrix();
        this.imageMatrix = new Matrix();

        this.scale = initScale;

        this.displayRect = new RectF(0, 0, 0, 0);
        this.displayRect.set(displayedRect);

        //init blendBitmapRect
        this.blendBitmapRect = new RectF(0, 0, blendBitmap.getWidth(), blendBitmap.getHeight());
        totalX = blendBitmapRect.right / 2;
        totalY = blendBitmapRect.bottom / 2;

        this.underImageView = new ImageView(context);
        this.underImageView.setLayoutParams(layoutParams);
        this.underImageView.setPadding(inset, inset, inset, inset);

        this.upperImageView = new TouchImageView(context, displayRect, blendBitmap);
        this.upperImageView.setLayoutParams(layoutParams);
        this.upperImageView.setPadding(inset, inset, inset, inset);

        this.blendImageView = new ImageView(context);
        this.blendImageView.setLayoutParams(layoutParams);
        this.blendImageView.setPadding(inset, inset, inset, inset);
        this.blendImageView.setVisibility(View.INVISIBLE);

        // The order of adding sets the stacking: underImageView at the bottom, blendImageView on
        // top.
        this.addView(underImageView);
        this.addView(upperImageView);
        this.addView(blendImageView);

        underImageView.setImageBitmap(underBitmap);

        // Offset that centres the bitmap in the displayed rect; a 500-wide rect and a 200-wide
        // bitmap give (500 - 200) / 2 = 150.
        int centerOfBlendBitmapX = ((int)displayedRect.width() - blendBitmap.getWidth()) / 2;
        int centerOfBlendBitmapY = ((int)displayedRect.height() - blendBitmap.getHeight()) / 2;
        // Must come after the matrices and upperImageView exist, because blendcanvasPositionSet
        // resets the matrices and pushes them to that view.
        blendcanvasPositionSet((int)displayedRect.left, (int)displayedRect.top, centerOfBlendBitmapX, centerOfBlendBitmapY);

        // Posting runs the bounce later from upperImageView's message queue, after init has
        // returned.
        upperImageView.post(new Runnable() {
            @Override
            public void run() {
                animationMatrix = new Matrix(actionMatrix);

                upperImageView.setImageMatrix(animationMatrix);
                bounceAnimation();
            }
        });
    }

    // Shrinks, then grows back, then notifies the delegate.
    private void bounceAnimation() {
        if (turn == DOWN) {
            startBounceAnimation(scale, (float) (scale * 0.8));
        } else if (turn == UP) {
            startBounceAnimation((float) (scale * 0.8), scale);
        } else {
            delegate.bounceAnimationEnd();
        }
    }

    /**
     * Animates the scale from start to end over 300 ms; the end listener advances turn and calls
     * bounceAnimation again, chaining DOWN, UP and STOP.
     */
    private void startBounceAnimation(float start, float end) {
        bounceAnimator = ValueAnimator.ofFloat(start, end);
        bounceAnimator.setDuration(300);
        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                actionMatrix.reset();
                // Moves the bitmap centre to the origin so the scale happens about the centre,
                // then back to totalX plus transX; no rotation is applied here.
                actionMatrix.setTranslate(-blendBitmapRect.width() / 2.f, -blendBitmapRect.height() / 2.f);
                actionMatrix.postScale(value, value, 0, 0);
                actionMatrix.postTranslate(transX + totalX, transY + totalY);
                // Passing null leaves upperImageView's display matrix unchanged during the bounce.
                upperImageView.updateCanvasMatrix(actionMatrix, null);
            }
        });
        bounceAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (turn == DOWN) {
                    turn = UP;
                } else {
                    turn = STOP;
                }
                bounceAnimation();
            }
        });
        bounceAnimator.start();
    }

    /**
     * Each event saves or restores the matrices and updates the gesture state, then both matrices
     * are pushed to upperImageView, even for actions not handled below.
     */
    public void onTouchAction(MotionEvent event) {
        float evX = event.getX();
        float evY = event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Anchors a drag: with transX at 0, a finger down at (100,100) that moves to
                // (130,90) later gives transX 30 and transY -10.
                actionSaveMatrix.set(actionMatrix);
                imageSaveMatrix.set(imageMatrix);
                setTransDistance(evX, evY);
                break;
            case MotionEvent.ACTION_UP:
                actionSaveMatrix.set(actionMatrix);
                imageSaveMatrix.set(imageMatrix);
                isMultiTouch = false;
                // Folds the finished drag into totalX and moveX so the next gesture starts from
                // the new position.
                saveDistance();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                actionSaveMatrix.set(actionMatrix);
                imageSaveMatrix.set(imageMatrix);
                isMultiTouch = false;
                saveDistance();
                resetDragStartPosition = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The pinch starts from the current scale and angle; saveDistance first banks any
                // one-finger drag, so setDoubleTransDistance measures the focus point from a zero
                // offset.
                if (event.getPointerCount() >= 2) {
                    actionSaveMatrix.set(actionMatrix);
                    imageSaveMatrix.set(imageMatrix);
                    isMultiTouch = true;
                    distanceRatio = scale;
                    degreeRatio = angle;

                    PointF center = getFocusPoint(event);
                    saveDistance();
                    setDoubleTransDistance(center.x, center.y);
                    doubleTouchDistance = touchDistance(event);
                    beforeDegree = rotation(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Every move starts again from the saved matrices, so translations don't pile up
                // frame by frame.
                actionMatrix.set(actionSaveMatrix);
                imageMatrix.set(imageSaveMatrix);

                if (isMultiTouch) {
                    if (event.getPointerCount() >= 2) {

                        newDistance = touchDistance(event);

                        // Fingers 200 apart at pinch start with scale 1.0, now 300 apart, give
                        // scale 1.5; an angle that went from 10 to 40 degrees with a prior angle
                        // of 5 gives 35.
                        scale = (newDistance / doubleTouchDistance) * distanceRatio;
                        angle = rotation(event) - beforeDegree + degreeRatio;

                        PointF center = getFocusPoint(event);
                        // The focus point's movement since pinch start becomes transX and transY.
                        dragImage(center.x, center.y);

                        // Rebuilt from scratch rather than from the saved matrix: bitmap centre to
                        // origin, scale, rotate, then out to totalX plus the focus movement.
                        actionMatrix.reset();
                        actionMatrix.setTranslate(-blendBitmapRect.width() / 2.f, -blendBitmapRect.height() / 2.f);
                        actionMatrix.postScale(scale, scale, 0, 0);
                        actionMatrix.postRotate(angle, 0, 0);
                        actionMatrix.postTranslate(transX + totalX, transY + totalY);

                        imageMatrix.reset();
                        imageMatrix.setTranslate(-blendBitmapRect.width() / 2.f, -blendBitmapRect.height() / 2.f);
                        imageMatrix.postScale(scale, scale, 0, 0);
                        imageMatrix.postRotate(angle, 0, 0);
                        imageMatrix.postTranslate(transX + totalX - displayLeft, transY + totalY - displayTop);
                    }
                } else {
                    // transX is already 0 after saveDistance, so setTransDistance anchors on this
                    // remaining finger's position.
                    if (resetDragStartPosition) {
                        resetDistance();
                        setTransDistance(evX, evY);
                        resetDragStartPosition = false;
                    }

                    dragImage(evX, evY);
                    // Both matrices move by the same drag offset on top of the saved state, which
                    // keeps any earlier scale and rotation.
                    actionMatrix.postTranslate(transX, transY);

                    imageMatrix.postTranslate(transX, transY);
                }
                break;
        }

        upperImageView.updateCanvasMatrix(actionMatrix, imageMatrix);
    }

    /**
     * Straight-line distance between the first two pointers.
     */
    private float touchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    /**
     * Midpoint of the first two pointers: the smaller coordinate plus half the gap, so x values
     * 100 and 300 give 200.
     */
    private PointF getFocusPoint(MotionEvent event) {
        float offsetX = Math.min(event.getX(0), event.getX(1));
        float offsetY = Math.min(event.getY(0), event.getY(1));

        float x = Math.max(event.getX(0), event.getX(1)) - offsetX;
        float y = Math.max(event.getY(0), event.getY(1)) - offsetY;

        return new PointF(x / 2 + offsetX, y / 2 + offsetY);
    }

    /**
     * Angle in degrees, from atan2, of the vector from pointer 1 to pointer 0, between -180 and
     * 180.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (double) (event.getX(0) - event.getX(1));
        double delta_y = (double) (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Turns a touch point into an offset from the anchor set by setTransDistance or
     * setDoubleTransDistance.
     */
    private void dragImage(float evX, float evY) {
        transX = evX + transDistanceX;
        transY = evY + transDistanceY;

        doubleTransX = evX + doubleDistanceX;
        doubleTransY = evY + doubleDistanceY;
    }

    private void setTransDistance(float evX, float evY) {
        transDistanceX = transX - evX;
        transDistanceY = transY - evY;

        doubleDistanceX = doubleTransX - evX;
        doubleDistanceY = doubleTransY - evY;
    }

    private void resetDistance() {
        transX = 0;
        transY = 0;
    }

    /**
     * Zeroing transX and transY afterwards keeps the same movement from being counted twice.
     */
    private void saveDistance() {
        totalX += transX;
        totalY += transY;

        moveX += transX;
        moveY += transY;

        transX = 0;
        transY = 0;
    }

    /**
     * Anchors transX and transY on the pinch focus point.
     */
    private void setDoubleTransDistance(float evX, float evY) {
        transDistanceX = transX - evX;
        transDistanceY = transY - evY;
    }

    /**
     * Records posX and posY as the displayed rect's corner and places the bitmap centre at posX
     * plus centerX plus half the bitmap width; with left 10, centerX 150 and width 200, totalX
     * ends at 100 + 150 + 10 = 260, the rect's centre.
     */
    public void blendcanvasPositionSet(int posX, int posY, int centerX, int centerY) {
        displayLeft = posX;
        displayTop = posY;
        transX += centerX;
        transY += centerY;
        actionMatrix.reset();
        actionMatrix.setTranslate(-blendBitmapRect.width() / 2.f, -blendBitmapRect.height() / 2.f);
        actionMatrix.postScale(scale, scale, 0, 0);
        actionMatrix.postTranslate(blendBitmapRect.width() / 2, blendBitmapRect.height() / 2);
        actionMatrix.postTranslate(transX + posX, transY + posY);

        imageMatrix.reset();
        imageMatrix.setTranslate(-blendBitmapRect.width() / 2.f, -blendBitmapRect.height() / 2.f);
        imageMatrix.postScale(scale, scale, 0, 0);
        imageMatrix.postTranslate(blendBitmapRect.width() / 2, blendBitmapRect.height() / 2);
        // imageMatrix leaves out posX and posY, which keeps it relative to the displayed rect.
        imageMatrix.postTranslate(transX, transY);

        upperImageView.updateCanvasMatrix(actionMatrix, imageMatrix);
        totalX += transX + posX;
        totalY += transY + posY;
        transX = 0;
        transY = 0;
    }

    /**
     * Swaps the two working layers for the result view; hideBlendImageView reverses it.
     */
    public void showBlendImageView() {
        underImageView.setVisibility(View.INVISIBLE);
        upperImageView.setVisibility(View.INVISIBLE);
        blendImageView.setVisibility(View.VISIBLE);
    }

    public void hideBlendImageView() {
        underImageView.setVisibility(View.VISIBLE);
        upperImageView.setVisibility(View.VISIBLE);
        blendImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns a copy made by TouchImageView, not the bitmap it draws.
     */
    public Bitmap getCanvasBitmap() {
        return upperImageView.getBitmap();
    }

    public void setCanvasBitmap(Bitmap bitmap) {
        blendImageView.setImageBitmap(bitmap);
    }

    /**
     * Alpha applies to the result view only; upperImageView keeps the 0.5 set in its own init.
     */
    public void setBlendImageAlpha(float alpha) {
        blendImageView.setAlpha(alpha);
    }

    /**
     * Sum of saved drags only, leaving out the initial centring and any drag still in progress.
     */
    public PointF getCurrentPosition() {
        return new PointF(moveX, moveY);
    }

    public float getCurrentRotation() {
        return angle;
    }

    public float getCurrentScale() {
        return scale;
    }

    /**
     * upperImageView holds the same bitmap object passed to the constructor, so this recycles the
     * caller's blend bitmap; getCanvasBitmap and drawing need it, so use them before dismiss.
     */
    public void dismiss() {
        this.removeAllViews();

        blendBitmap = null;
        upperImageView.dismiss();
        context = null;
    }
}
