/*
 * Keeps one GradientDrawable as the background and rebuilds it from the radius, fill colour,
 * stroke colour and stroke width whenever a setter changes one of them; children are clipped to
 * that drawable's outline, so the clip follows the radius.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

/**
 * Frame with a rounded background (solid colour and stroke) whose children are clipped to the
 * same rounded outline.
 */
public class RoundedFrameLayout extends FrameLayout {

    protected int mRoundRadius;
    protected int mSolidColor = Color.TRANSPARENT;
    protected int mStrokeColor = Color.TRANSPARENT;
    protected int mStrokeWidth;

    /**
     * Changed in place by refreshBackground, so the setters never have to set the background
     * again.
     */
    private final GradientDrawable mBackgroundDrawable = new GradientDrawable();

    public RoundedFrameLayout(Context context) {
        super(context);

        setBackground(mBackgroundDrawable);
        // The background's outline (rounded) becomes the clip.
        setClipToOutline(true);
        refreshBackground();
    }

    public void setRoundRadius(int radius) {
        mRoundRadius = radius;
        refreshBackground();
    }

    public void setSolidColor(int color) {
        mSolidColor = color;
        refreshBackground();
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
        refreshBackground();
    }

    public void setStrokeWidth(int width) {
        mStrokeWidth = width;
        refreshBackground();
    }

    /**
     * invalidateOutline makes the clip take the new radius, or children would stay clipped to the
     * old shape. With the defaults (radius 0, transparent fill, stroke width 0) nothing is drawn
     * and corners are square.
     */
    protected void refreshBackground() {
        mBackgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        mBackgroundDrawable.setCornerRadius(mRoundRadius);
        mBackgroundDrawable.setColor(mSolidColor);
        mBackgroundDrawable.setStroke(mStrokeWidth, mStrokeColor);
        invalidateOutline();
        invalidate();
    }
}
