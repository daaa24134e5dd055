/*
 * Splits a rect into thirds with two vertical and two horizontal half-transparent white lines;
 * setRect replaces the rect and redraws, and release stops the drawing.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Guide lines drawn over a canvas while its content is moved: the rect cut in thirds.
 */
public class GridGuideView extends View {

    protected Rect mRect;
    protected Paint mPaint;

    public GridGuideView(Context context, Rect rect) {
        super(context);

        // A copy, so later changes to the caller's Rect do not move the lines.
        mRect = new Rect(rect);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.argb(128, 255, 255, 255));
        mPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setRect(Rect rect) {
        mRect = new Rect(rect);
        invalidate();
    }

    public void release() {
        mRect = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mRect == null) {
            return;
        }

        // Only the rect's size is used and the lines start at this view's origin: a 300 by 600
        // rect gives lines at x = 100 and 200 and at y = 200 and 400.
        float width = mRect.width();
        float height = mRect.height();

        for (int i = 1; i < 3; i++) {
            canvas.drawLine(width * i / 3f, 0, width * i / 3f, height, mPaint);
            canvas.drawLine(0, height * i / 3f, width, height * i / 3f, mPaint);
        }
    }
}
