/*
 * Extends ImageView so the image can be clipped to a rounded rectangle and can fade when
 * unselected. Bounds and radius are kept in fields and only applied in onDraw, which is why each
 * setter invalidates. Alpha is recomputed from useAlphaValue and the selected state whenever
 * either one changes.
 */
package com.privodex.zlegacy.glio.capture.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * ImageView drawn inside rounded border bounds. With useAlphaValue, an unselected view is drawn
 * half transparent.
 */
public class GLIOBorderedImageView extends ImageView {

    private final RectF borderBounds = new RectF();
    private final Path clipPath = new Path();
    private float cornerRadius = 0.f;
    /**
     * Defaults to true, but the constructor does not apply it: alpha stays 1 until setSelected or
     * setUseAlphaValue is first called.
     */
    private boolean useAlphaValue = true;

    public GLIOBorderedImageView(Context context) {
        super(context);
    }

    public void setUseAlphaValue(boolean useAlphaValue) {
        this.useAlphaValue = useAlphaValue;
        refreshAlpha();
    }

    public void setBorderBounds(float left, float top, float right, float bottom) {
        borderBounds.set(left, top, right, bottom);
        invalidate();
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refreshAlpha();
    }

    private void refreshAlpha() {
        // With useAlphaValue on, an unselected view gets 0.5 and a selected one gets 1; with it
        // off, alpha is always 1.
        setAlpha((!useAlphaValue || isSelected()) ? 1.f : 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Empty bounds mean the whole view.
        RectF bounds = borderBounds.isEmpty() ? new RectF(0, 0, getWidth(), getHeight()) : borderBounds;

        // A radius of 0 or less skips the path and draws unclipped, so a fresh view draws like a
        // plain ImageView.
        if (cornerRadius > 0.f) {
            clipPath.reset();
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            // save and restore keep the round clip from applying to anything drawn on this canvas
            // after the image.
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
