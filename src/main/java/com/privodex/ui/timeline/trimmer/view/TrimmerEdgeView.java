/*
 * A view that draws a trimming frame: a thin outlined box inset between a left and a right edge
 * handle. The handles are either the supplied drawables or white rounded rectangles. init sets the
 * paint, widths and handle drawables, and the setters change them. onDraw reads all of these each
 * time it draws. The getters give the handle and box areas in view-local coordinates, using only
 * the handle width.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGRect;

import java.util.Objects;

public class TrimmerEdgeView extends View {

    /**
     * Computed once, when the class loads, from GlobalResource.getPxInt(17.0f); defaultHandleWidth
     * returns this shared value and not any instance's mHandleWidth.
     */
    private static int HANDLE_WIDTH = GlobalResource.getPxInt(17.0f);

    public static Integer defaultHandleWidth() {return HANDLE_WIDTH;};

    public enum HandleType {
        HANDLE,
        NO_HANDLE
    }

    public enum Position {
        LEFT,
        RIGHT,
        NONE
    }

    protected Paint mPaint;

    protected RectF mHandleRect;

    protected int mFrontSpacingLength;
    protected int mBackSpacingLength;
    protected int mHandleWidth;
    protected int mBoxLineWidth;
    protected float mRadius;

    protected HandleType mHandleType;

    protected Drawable mDrawableLeft;
    protected Drawable mDrawableRight;

    public TrimmerEdgeView(Context context, int handleWidth) {
        super(context);
        init(null, handleWidth);
    }

    public TrimmerEdgeView(Context context, int handleWidth, Drawable drawableLeft, Drawable drawableRight) {
        super(context);
        init(null, handleWidth, drawableLeft, drawableRight);
    }

    /**
     * Falls back to the two arrow drawables from GlobalResource, so a view built without drawables
     * still shows arrow handles.
     */
    protected void init(AttributeSet attrs, int handleWidth) {
        init(attrs, handleWidth, defaultDrawableLeft(), defaultDrawableRight());
    }

    protected void init(AttributeSet attrs, int handleWidth, Drawable drawableLeft, Drawable drawableRight) {

        mDrawableLeft = drawableLeft;
        mDrawableRight = drawableRight;

        mFrontSpacingLength = 0;
        mBackSpacingLength = 0;

        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);

        mHandleRect = new RectF();

        mHandleType = HandleType.HANDLE;

        mRadius = GlobalResource.getPxInt(2.0f);

        // Stored as given; the box inset, handle rectangles and edge getters all derive from it.
        mHandleWidth = handleWidth;
        mBoxLineWidth = GlobalResource.getPxInt(1.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int handleWidth = getHandleWidth();
        int boxLineWidth = getBoxLineWidth();

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Box position.
        int boxLeft = 0 + handleWidth + mFrontSpacingLength;
        int boxRight = width - handleWidth - getBoxLineWidth() - mBackSpacingLength;

        int drawableLeftWidth = 0;
        int drawableLeftHeight = 0;

        if (Objects.nonNull(mDrawableLeft)) {
            drawableLeftWidth = mDrawableLeft.getIntrinsicWidth();
            drawableLeftHeight = mDrawableLeft.getIntrinsicHeight();
        }

        canvas.save();

        // The calls draw the left bar, the right bar, the top bar and the bottom bar, each one box
        // line width thick; the bottom bar reaches past the view's height.
        canvas.drawRect(boxLeft, 0, boxLeft + boxLineWidth, height, mPaint);
        canvas.drawRect(boxRight, 0, boxRight + boxLineWidth, height, mPaint);
        canvas.drawRect(boxLeft, 0, boxRight, boxLineWidth, mPaint);
        canvas.drawRect(boxLeft, height - boxLineWidth, boxRight, height + boxLineWidth, mPaint);

        canvas.restore();

        // With NO_HANDLE only the box outline is drawn.
        if (mHandleType == HandleType.HANDLE) {
            // Draw left handle
            mHandleRect.set(0,0, 0 + handleWidth, height);
            if (Objects.nonNull(mDrawableLeft)) {
                // Aligns the drawable's right edge to boxLeft so it sits just outside the box and
                // moves with the front spacing; a 17-wide drawable with boxLeft 17 covers 0–17.
                int edgeLeft = boxLeft - drawableLeftWidth;
                // Integer division centers it vertically, rounding down when the spare height is
                // odd.
                int edgeTop = (height - drawableLeftHeight) / 2;

                mDrawableLeft.setBounds(edgeLeft, edgeTop, edgeLeft + drawableLeftWidth, edgeTop + drawableLeftHeight);
                mDrawableLeft.draw(canvas);
            } else {
                // The fallback fills the fixed handle column, which ignores the front spacing.
                canvas.drawRoundRect(mHandleRect, mRadius, mRadius, mPaint);
            }

            // Draw right handle
            mHandleRect.set(width - handleWidth,0, width, height);
            if (Objects.nonNull(mDrawableRight)) {
                int edgeWidth = mDrawableRight.getIntrinsicWidth();
                int edgeHeight = mDrawableRight.getIntrinsicHeight();
                // Unlike the left side, this is placed from the view width and not from boxRight,
                // shifted left by the back spacing.
                int edgeLeft = (width - handleWidth) - mBackSpacingLength;
                int edgeTop = (height - mDrawableRight.getIntrinsicHeight()) / 2;

                mDrawableRight.setBounds(edgeLeft, edgeTop, edgeWidth + edgeLeft, edgeTop + edgeHeight);
                mDrawableRight.draw(canvas);
            } else {
                canvas.drawRoundRect(mHandleRect, mRadius, mRadius, mPaint);
            }
        }
    }

    protected void setDrawable(){
        mDrawableLeft = getDrawableLeft();
        mDrawableRight = getDrawableRight();
    }

    /**
     * Redraws only when the type actually changes.
     */
    public void setHandleType(HandleType type) {
        if (mHandleType != type) {
            mHandleType = type;
            invalidate();
        }
    }

    public void setHandleDrawable(Drawable drawableLeft, Drawable drawableRight) {
        mDrawableLeft = drawableLeft;
        mDrawableRight = drawableRight;
        invalidate();
    }

    /**
     * These setters do not call invalidate, so a new value shows on the next redraw.
     */
    public void setBoxLineWidth(int boxLineWidth) {
        mBoxLineWidth = boxLineWidth;
    }

    public void setFrontSpacingLength(int frontSpacingLength) {
        mFrontSpacingLength = frontSpacingLength;
    }

    public void setBackSpacingLength(int backSpacingLength) {
        this.mBackSpacingLength = backSpacingLength;
    }


    public Drawable getDrawableLeft() {
        return mDrawableLeft;
    }

    public Drawable getDrawableRight() {
        return mDrawableRight;
    }

    public  Drawable defaultDrawableLeft() {
        return GlobalResource.getDrawable("trimmer_arrow_1");
    }

    public  Drawable defaultDrawableRight() {
        return GlobalResource.getDrawable("trimmer_arrow_2");
    }

    public boolean isEnableEdgeHandle() {
        // Handles count as enabled only when the type is HANDLE and the view and its ancestors are
        // visible.
        return (mHandleType == HandleType.HANDLE && isShown());
    }

    public int getHandleWidth() {
        return mHandleWidth;
    }

    public int getBoxLineWidth() {
        return mBoxLineWidth;
    }

    public AGRect getLeftEdgeLocalRect() {
        return new AGRect(0, 0, getHandleWidth(), getHeight());
    }

    public AGRect getRightEdgeLocalRect() {
        return new AGRect(getWidth() - getHandleWidth(), 0, getWidth(), getHeight());
    }

    public AGRect getBoxRect() {
        // Built from the handle width alone, so it ignores the spacing and box line width that
        // onDraw applies.
        return new AGRect(getHandleWidth(), 0, getWidth() - getHandleWidth() * 2, getHeight());
    }
}
