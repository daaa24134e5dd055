/*
 * Holds a left and a right handle ImageView and draws a stroked white box between them, on top of
 * its children. init stores the drawables and builds the paint, the box rect and both handle
 * views. refreshLayout then places the handles from the start/end padding and the measured width,
 * recomputes the box rect and invalidates; dispatchDraw paints the box after the children. The
 * default* hooks are called from init during construction, so a subclass override of them takes
 * effect in the super constructor.
 */
package com.privodex.ui.timeline.trimmer.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGRect;

public class TrimmerEdgeLayout extends FrameLayout {

    public enum Position {
        LEFT,
        RIGHT,
    }

    /**
     * HANDLE is what makes isEnableEdgeHandle return true; the handle views are added whichever
     * type is set.
     */
    public enum HandleType {
        HANDLE,
        NO_HANDLE,
    }

    /**
     * Stays null until init applies defaultHandleType; it is read only by isEnableEdgeHandle.
     */
    protected TrimmerEdgeLayout.HandleType mHandleType;

    protected ImageView mLeftHandle;
    protected ImageView mRightHandle;
    protected Drawable mLeftHandleDrawable;
    protected Drawable mRightHandleDrawable;
    /**
     * Last scale applied to each handle; on the animated path these are written only in
     * animateViews' second callback, so until then they hold the previous values.
     */
    protected float mLeftHandleScale;
    protected float mRightHandleScale;

    /**
     * Pixel width of each handle, which is also how far the box is inset from each padded edge.
     */
    protected int mHandleWidth;
    /**
     * Horizontal insets before the left handle and after the right handle; both start at 0 until
     * the setters change them.
     */
    protected int mStartPadding = 0;
    protected int mEndPadding = 0;

    protected Paint mBoxPaint;
    protected int mBoxLineWidth;
    /**
     * Written only by refreshLayout, so it stays all zero until that method first runs.
     */
    protected Rect mBoxRect;

    //////////////////////////////////////////////
    //
    // Create
    //
    //////////////////////////////////////////////

    public TrimmerEdgeLayout(Context context, int handleWidth) {
        super(context);
        init(handleWidth, defaultLeftHandleDrawable(), defaultRightHandleDrawable());
    }

    public TrimmerEdgeLayout(Context context, int handleWidth, Drawable leftDrawable, Drawable rightDrawable) {
        super(context);
        init(handleWidth, leftDrawable, rightDrawable);
    }

    protected void init(int handleWidth, Drawable leftHandleDrawable, Drawable rightHandleDrawable) {

        // Keeps an id that is already set and generates one only when the view has none.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        mLeftHandleDrawable = leftHandleDrawable;
        mRightHandleDrawable = rightHandleDrawable;

        mHandleWidth = handleWidth;
        mBoxLineWidth = defaultBoxLineWidth();

        // 박스 paint.
        mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBoxPaint.setColor(0xFFFFFFFF);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        // The stroke width comes from the getter, so a subclass that overrides getBoxLineWidth
        // controls it even though mBoxLineWidth holds the hook's value.
        mBoxPaint.setStrokeWidth(getBoxLineWidth());

        mBoxRect = new Rect();

        mLeftHandleScale = 1;
        mRightHandleScale = 1;

        // Must follow the drawable assignments above, because initHandle reads them through the
        // getters.
        initHandle();

        setHandleType(defaultHandleType());
    }

    /**
     * Both handles start as WRAP_CONTENT with no margins; their real size and position are set
     * only when refreshLayout runs.
     */
    protected void initHandle() {

        // 핸들.
        FrameLayout.LayoutParams leftHandleLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mLeftHandle = new ImageView(getContext());
        mLeftHandle.setId(View.generateViewId());
        mLeftHandle.setImageDrawable(getLeftHandleDrawable());
        mLeftHandle.setLayoutParams(leftHandleLayoutParams);
        addView(mLeftHandle);



        // 핸들.
        FrameLayout.LayoutParams rightHandleLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mRightHandle = new ImageView(getContext());
        mRightHandle.setId(View.generateViewId());
        mRightHandle.setImageDrawable(getRightHandleDrawable());
        mRightHandle.setLayoutParams(rightHandleLayoutParams);
        addView(mRightHandle);
    }

    //////////////////////////////////////////////
    //
    // Setter / Getter
    //
    //////////////////////////////////////////////

    public void setHandleType(TrimmerEdgeLayout.HandleType edgeHandleType) {
        // The check only avoids a redundant assignment; no redraw or layout is requested in either
        // case.
        if (mHandleType != edgeHandleType) {
            mHandleType = edgeHandleType;
        }
    }

    public void setHandleDrawable(Drawable leftDrawable, Drawable rightDrawable) {
        mLeftHandleDrawable = leftDrawable;
        mRightHandleDrawable = rightDrawable;
    }

    /**
     * Updates the paint and reruns refreshLayout; a width of 0 makes dispatchDraw skip the box.
     */
    public void setBoxLineWidth(int lineWidth) {
        mBoxLineWidth = lineWidth;
        mBoxPaint.setStrokeWidth(mBoxLineWidth);
        refreshLayout();
    }

    public void setStartPadding(int padding) {
        mStartPadding = padding;
        refreshLayout();
    }

    public void setEndPadding(int padding) {
        mEndPadding = padding;
        refreshLayout();
    }

    /**
     * Keeps the right handle at its stored scale and animates only the left one.
     */
    public void setLeftHandleScale(float scale) {
        setHandleScale(scale, mRightHandleScale, true);
    }

    public void setRightHandleScale(float scale) {
        setHandleScale(mLeftHandleScale, scale, true);
    }

    /**
     * When animated, only a handle whose stored scale differs from its target is added to the
     * animation. When not animated, both stored scales and all four view scales are set at once,
     * even if they are unchanged.
     */
    public void setHandleScale(float leftScale, float rightScale, boolean animated) {

        if (animated) {

            GlobalAnimator.animateViews(0.12f, (viewValuesHolders, animators) -> {

                if (mLeftHandleScale != leftScale) {
                    viewValuesHolders.add(GlobalAnimator.getVVH(mLeftHandle, GlobalAnimator.getScaleXYHolder(leftScale, leftScale)));
                }

                if (mRightHandleScale != rightScale) {
                    viewValuesHolders.add(GlobalAnimator.getVVH(mRightHandle, GlobalAnimator.getScaleXYHolder(rightScale, rightScale)));
                }

            }, () -> {
                mLeftHandleScale = leftScale;
                mRightHandleScale = rightScale;
            });

        } else {
            mLeftHandleScale = leftScale;
            mRightHandleScale = rightScale;

            mLeftHandle.setScaleX(leftScale);
            mLeftHandle.setScaleY(leftScale);

            mRightHandle.setScaleX(rightScale);
            mRightHandle.setScaleY(rightScale);
        }
    }

    /**
     * False when the type is NO_HANDLE, or when this view or any ancestor is not visible.
     */
    public boolean isEnableEdgeHandle() {
        return mHandleType == HandleType.HANDLE && isShown();
    }

    //////////////////////////////////////////////
    //
    // Default
    //
    //////////////////////////////////////////////

    protected Drawable defaultLeftHandleDrawable() {
        return GlobalResource.getDrawable("trimmer_arrow_1");
    }

    protected Drawable defaultRightHandleDrawable() {
        return GlobalResource.getDrawable("trimmer_arrow_2");
    }

    protected int defaultBoxLineWidth() {
        return GlobalResource.getPxInt(1);
    }

    protected TrimmerEdgeLayout.HandleType defaultHandleType() {
        return HandleType.HANDLE;
    }

    //////////////////////////////////////////////
    //
    // Getter
    //
    //////////////////////////////////////////////

    protected Drawable getLeftHandleDrawable() {
        return mLeftHandleDrawable;
    }

    protected Drawable getRightHandleDrawable() {
        return mRightHandleDrawable;
    }

    public int getHandleWidth() {
        return mHandleWidth;
    }

    /**
     * Fixed height from getPxInt(28), independent of mHandleWidth.
     */
    public int getHandleHeight() {
        return GlobalResource.getPxInt(28);
    }

    public int getBoxLineWidth() {
        return mBoxLineWidth;
    }

    public int getStartPadding() {
        return mStartPadding;
    }

    public int getEndPadding() {
        return mEndPadding;
    }

    /**
     * Returns the field itself, so a caller that changes it changes what dispatchDraw paints.
     */
    public Rect getBoxRect() {
        return mBoxRect;
    }

    //////////////////////////////////////////////
    //
    // Rect
    //
    //////////////////////////////////////////////

    public AGRect getLeftEdgeLocalRect() {
        // Uses the current height, so before layout the rect has zero height.
        return new AGRect(mStartPadding, 0, getHandleWidth(), getHeight());
    }

    /**
     * Example: with width 300, handle width 20 and end padding 10, the right edge rect starts at x
     * = 270.
     */
    public AGRect getRightEdgeLocalRect() {
        return new AGRect(getWidth() - getHandleWidth() - mEndPadding, 0, getHandleWidth(), getHeight());
    }

    //////////////////////////////////////////////
    //
    // Layout
    //
    //////////////////////////////////////////////

    public void refreshLayout() {

        // Uses measured sizes, so call it after measurement. Example: with measured width 400,
        // handle 24 and both paddings 8, the left handle sits at 8, the right handle at 368 and
        // the box spans x 32 to 368.
        FrameLayout.LayoutParams leftHandleLayoutParams = (FrameLayout.LayoutParams) mLeftHandle.getLayoutParams();
        leftHandleLayoutParams.leftMargin = mStartPadding;
        leftHandleLayoutParams.width = getHandleWidth();
        leftHandleLayoutParams.height = getHandleHeight();

        mLeftHandle.setLayoutParams(leftHandleLayoutParams);

        FrameLayout.LayoutParams rightHandleLayoutParams = (FrameLayout.LayoutParams) mRightHandle.getLayoutParams();
        // Before measurement getMeasuredWidth is 0, so this margin comes out negative.
        rightHandleLayoutParams.leftMargin = getMeasuredWidth() - getHandleWidth() - mEndPadding;
        rightHandleLayoutParams.width = getHandleWidth();
        rightHandleLayoutParams.height = getHandleHeight();

        mRightHandle.setLayoutParams(rightHandleLayoutParams);

        // The box runs between the inner sides of the two handles and covers the full measured
        // height.
        mBoxRect.set(mStartPadding + getHandleWidth(), 0, getMeasuredWidth() - getHandleWidth() - mEndPadding, getMeasuredHeight());

        // setLayoutParams requests layout for the handles, and invalidate repaints the box, which
        // is drawn in dispatchDraw and not by a child.
        invalidate();
    }

    //////////////////////////////////////////////
    //
    // Draw
    //
    //////////////////////////////////////////////

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Children are drawn first so that the box stroke is painted over the handles and content.
        super.dispatchDraw(canvas);

        canvas.save();

        // 박스 라인.
        if (mBoxLineWidth > 0) {
            // A line width of 0 skips drawing entirely; the music edge subclass relies on this.
            canvas.drawRect(mBoxRect, mBoxPaint);
        }

        canvas.restore();
    }
}
