/*
 * Clips the image drawing to a rounded rectangle the size of the view; setRadius redraws, and a
 * radius of zero or less draws the image unclipped.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image clipped to a rectangle with rounded corners of the given radius (px).
 */
public class RoundedImageView extends AppCompatImageView {

    protected float mRadius;

    private final Path mClipPath = new Path();
    private final RectF mClipRect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRadius <= 0) {
            super.onDraw(canvas);
            return;
        }

        // Rebuilt on every draw, so the clip follows size changes.
        mClipRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mClipRect, mRadius, mRadius, Path.Direction.CW);

        // save and restore keep the clip from reaching any drawing done after this method.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
