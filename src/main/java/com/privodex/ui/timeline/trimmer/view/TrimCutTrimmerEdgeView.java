/*
 * Draws a trimmer's selection box and two handles in one of three layouts, working out every
 * position from the measured size, handle width, line width and the start and end paddings. onDraw
 * also stores the handle rectangles that getLeftEdgeLocalRect and getRightEdgeLocalRect copy out,
 * so those results reflect the most recent draw. The layout type comes from the constructor or
 * setEdgeViewType, which reselects the handle drawables through setDrawable and redraws. The
 * padding setters only store values, which take effect when the view next draws.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.privodex.ag.geometry.AGRect;

import java.util.Objects;

public class TrimCutTrimmerEdgeView extends TrimmerEdgeView {

    /**
     * INVERT draws two boxes at the outer edges with the handles between them; NORMAL and SPLIT
     * share the single inner box in onDraw and differ only in which default drawables setDrawable
     * assigns.
     */
    public enum EdgeViewType {
        NORMAL,
        INVERT,
        SPLIT
    }

    private EdgeViewType mEdgeViewType;

    /**
     * Handle bounds in local coordinates, rewritten on every onDraw; until the first draw they
     * stay all zero.
     */
    private RectF mLeftHandleRect = new RectF();
    private RectF mRightHandleRect = new RectF();

    private int mStartPadding = 0;
    private int mEndPadding = 0;

    public TrimCutTrimmerEdgeView(Context context, int attrResId, EdgeViewType edgeViewType) {
        super(context, attrResId);
        // The type must be stored before setDrawable runs, because setDrawable branches on it.
        initFinalize(edgeViewType);
    }
    public TrimCutTrimmerEdgeView(Context context, int attrResId) {
        this(context, attrResId, EdgeViewType.NORMAL);
    }

    @Override
    protected void init(AttributeSet attrs, int attrResId) {
        super.init(attrs, attrResId);
        mStartPadding = 0;
        mEndPadding = 0;
    }

    protected void initFinalize(EdgeViewType edgeViewType) {
        this.mEdgeViewType = edgeViewType;
        setDrawable();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int handleW = getHandleWidth();
        int lineW = getBoxLineWidth();

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        int sp = getStartPadding();
        // ep is an x coordinate, not a width: with w 300 and end padding 20, ep is 280.
        int ep = w - getEndPadding();

        canvas.save();

        /// Draw box.
        if (mEdgeViewType == EdgeViewType.INVERT) {
            // Draw left component.
            canvas.drawRect(handleW, 0, handleW + lineW, h, mPaint);            // Left bar.
            // The left box spans handleW to sp + handleW; with handleW 24, sp 100 and lineW 2, its
            // bars cover x 24 to 26 and 124 to 126.
            canvas.drawRect(sp + handleW, 0, sp + handleW + lineW, h, mPaint);    // Right bar.
            canvas.drawRect(handleW, 0, sp + handleW, lineW, mPaint);              // Top bar.
            canvas.drawRect(handleW, h - lineW, sp + handleW, h + lineW, mPaint);  // Bottom bar.

            // Draw right component.
            canvas.drawRect(ep - handleW, 0, ep - handleW - lineW, h, mPaint);                  // Left bar.
            canvas.drawRect(w - handleW, 0, w - handleW + lineW, h, mPaint);                    // Right bar.
            canvas.drawRect(ep - handleW, 0, w - handleW, lineW, mPaint);                   // Top bar.
            canvas.drawRect(ep - handleW, h - lineW, w - handleW, h + lineW, mPaint);   // Bottom bar.

            canvas.restore();

            // Handles sit just inside the gap: with sp 100 and handleW 24, the left handle covers
            // x 124 to 148.
            mLeftHandleRect.set(sp + handleW, 0, sp + handleW + handleW, h);
            mRightHandleRect.set(ep - handleW - handleW, 0, ep - handleW, h);

            if (Objects.nonNull(mDrawableLeft)) {
                // Centres the drawable in the handle rectangle: left 124, width 24 and intrinsic
                // width 16 give x = 124 + 4 = 128.
                int x = (int) ((mLeftHandleRect.left) + (mLeftHandleRect.width() - mDrawableLeft.getIntrinsicWidth()) / 2f);
                int y = (h - mDrawableLeft.getIntrinsicHeight()) / 2;
                mDrawableLeft.setBounds(x, y,
                        x + handleW, y + mDrawableRight.getIntrinsicHeight());
            }

            if (Objects.nonNull(mDrawableRight)) {
                int x = (int) ((mRightHandleRect.left) + (mRightHandleRect.width() - mDrawableRight.getIntrinsicWidth()) / 2f);
                int y = (h - mDrawableRight.getIntrinsicHeight()) / 2;
                mDrawableRight.setBounds(x, y,
                        x + handleW, y + mDrawableLeft.getIntrinsicHeight());
            }
        }
        else {
            canvas.drawRect(sp + handleW, 0, sp + handleW + lineW, h, mPaint);            // Left bar.
            canvas.drawRect(ep - handleW - lineW, 0, ep - handleW, h, mPaint);            // Right bar.
            canvas.drawRect(sp + handleW, 0, ep - handleW - lineW, lineW, mPaint);                // Top bar.
            canvas.drawRect(sp + handleW, h - lineW, ep - handleW - lineW, h + lineW, mPaint);    // Bottom bar.

            canvas.restore();

            // Here the handles occupy the outer strips just inside the paddings, outside the box's
            // bars.
            mLeftHandleRect.set(sp, 0, sp + handleW, h);
            mRightHandleRect.set(ep - handleW, 0, ep, h);

            if (Objects.nonNull(mDrawableLeft)) {
                // The drawable's right edge meets the box's left bar: with sp 0, handleW 24 and
                // intrinsic width 16, x is 8.
                int x = (sp + handleW) - mDrawableLeft.getIntrinsicWidth();
                // Centres vertically: h 60 and intrinsic height 20 give y 20.
                int y = (h - mDrawableLeft.getIntrinsicHeight()) / 2;
                mDrawableLeft.setBounds(x, y,
                        x + handleW, y + mDrawableLeft.getIntrinsicHeight());
            }

            if (Objects.nonNull(mDrawableRight)) {
                int x = (ep - handleW);
                int y = (h - mDrawableRight.getIntrinsicHeight()) / 2;
                mDrawableRight.setBounds(x, y,
                        x + handleW, y + mDrawableRight.getIntrinsicHeight());
            }
        }


        // Without a drawable, the stored handle rectangle is filled as a rounded rectangle with
        // the box paint.
        if (Objects.nonNull(mDrawableLeft)) {
            mDrawableLeft.draw(canvas);
        } else {
            canvas.drawRoundRect(mLeftHandleRect, mRadius, mRadius, mPaint);
        }

        if (Objects.nonNull(mDrawableRight)) {
            mDrawableRight.draw(canvas);
        } else {
            canvas.drawRoundRect(mRightHandleRect, mRadius, mRadius, mPaint);
        }
    }

    @Override
    protected void setDrawable() {
        if (mEdgeViewType == EdgeViewType.NORMAL) {
            mDrawableLeft = defaultDrawableLeft();
            mDrawableRight = defaultDrawableRight();
        }
        else {
            // Non-NORMAL types swap the defaults, so each handle shows the other side's drawable.
            mDrawableRight = defaultDrawableLeft();
            mDrawableLeft = defaultDrawableRight();
        }
    }

    public void setEdgeViewType(EdgeViewType edgeViewType) {
        // Setting the current type again skips the drawable reset and the redraw.
        if (this.mEdgeViewType != edgeViewType) {
            this.mEdgeViewType = edgeViewType;
            setDrawable();
            invalidate();
        }
    }

    public void setStartPadding(int sp) {
        this.mStartPadding = sp;
    }

    public void setEndPadding(int ep) {
        this.mEndPadding = ep;
    }

    public int getStartPadding() {
        return this.mStartPadding;
    }

    public int getEndPadding() {
        return this.mEndPadding;
    }

    @Override
    public AGRect getLeftEdgeLocalRect() {
        // Returns a new AGRect built from the rectangle of the last draw.
        return new AGRect(mLeftHandleRect);
    }

    @Override
    public AGRect getRightEdgeLocalRect() {
        return new AGRect(mRightHandleRect);
    }
}
