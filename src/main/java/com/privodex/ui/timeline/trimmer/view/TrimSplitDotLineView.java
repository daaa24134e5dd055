/*
 * Draws a vertical dashed white line through the middle of the view, with a stroke as wide as the
 * view, and is used as the split marker. On API 28 and above, onDraw draws a single line and the
 * dashing comes from a DashPathEffect set during layout. Below that, onDraw draws each dash as a
 * separate segment.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalResource;

public class TrimSplitDotLineView extends View {

    public TrimSplitDotLineView(Context context) {
        super(context);
        init();
    }

    public TrimSplitDotLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrimSplitDotLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TrimSplitDotLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    protected Paint mPaint;

    protected void init() {
        // An id already set, for example from XML, is kept; a new id is generated only when none
        // is set.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getDotColor());
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (mPaint != null && changed) {
            // The stroke follows the measured width, so the line fills the view horizontally. The
            // dashes alternate 6.5 and 2.0, each turned into whole pixels by getPxInt.
            mPaint.setStrokeWidth(getMeasuredWidth());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                float dashLength = getDotLength();
                mPaint.setPathEffect(new DashPathEffect(getDashPathEffectInvert(), 0));
            }
        }
    }

    protected int getDotLength() {
        return (int) (getMeasuredHeight() / getDotCount());
    }

    protected float[] getDashPathEffectInvert() {
        return new float[] {
                GlobalResource.getPxInt(6.5f),
                GlobalResource.getPxInt(2.0f)
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mPaint != null) {
            float startX = getMeasuredWidth() * .5f;

            // SDK 28 (Pie) or Above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                canvas.drawLine(startX, 0.f, startX, getHeight(), mPaint);
            }
            else {
                // Each step is the height divided by 6.5 and truncated, and ceil(6.5) gives seven
                // steps, each drawn for 80 percent of its length. At height 130 the steps are 20
                // px and the segments 16 px, so the last segment starts at 120 and reaches 136,
                // past the height.
                int startY = 0;

                for (int i=0; i< Math.ceil(getDotCount()); i++) {
                    float ly = (float) startY;
                    float my = ly + getDotLength() * getDotPortion();

                    canvas.drawLine(startX, ly, startX, my, mPaint);

                    startY += getDotLength();
                }
            }
        }
    }

    protected float getDotCount() {
        return 6.5f;
    }

    protected float getDotPortion() {
        return .8f;
    }

    protected int getDotColor() {
        return Color.WHITE;
    }

}
