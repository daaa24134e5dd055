/*
 * Draws a rectangular outline over its child views, and on request a second highlight outline that
 * appears at full opacity, holds for one second and then fades out. Both rectangles span the whole
 * view and are refreshed in onSizeChanged. The fade is driven by a Handler that reposts itself
 * until the highlight paint's alpha reaches zero.
 */
package com.privodex.rookie.zlegacy.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.privodex.rookie.R;
import com.privodex.rookie.util.old.Utils;

public class JBBorderedLinearLayout extends LinearLayout {

    // 테두리 설정
    private Paint borderPaint;

    // 테두리 사각형
    private RectF borderRect = new RectF();
    private RectF borderColorRect = new RectF();

    // 테두리 굵기
    private int borderHeight;
    /**
     * Twice the dimension value, because a stroke is centred on the rectangle edge and half of it
     * falls outside the 0..w, 0..h bounds.
     */
    private int DEFAULT_STROKE_LINE;

    // 테두리 색상 강조용 Paint 설정
    private Paint borderColorPaint;

    // 강조 테두리 페이드 아웃 핸들러
    private Handler fadeOutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each step lowers alpha by 13 every 20 ms; from 255 it takes 19 steps to reach 8, and
            // the 20th step would give -5, so it is clamped to 0 and the loop stops.
            int alpha = borderColorPaint.getAlpha() - 13;
            if (alpha > 0) {
                borderColorPaint.setAlpha(alpha);
                invalidate();
                fadeOutHandler.sendEmptyMessageDelayed(0, 20);

            } else {
                borderColorPaint.setAlpha(0);
                invalidate();
            }
        }
    };

    public JBBorderedLinearLayout(Context context) {
        super(context);

        // 테두리 굵기
        DEFAULT_STROKE_LINE = (int) context.getResources().getDimension(R.dimen.filter_bot_category_title_border_stroke_width) * 2;

        // 테두리 높이
        borderHeight = (int) context.getResources().getDimension(R.dimen.filter_bot_category_title_border_height);

        // 테두리 페인트 설정
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Utils.getColor(context, R.color.bottom_action_title_border));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DEFAULT_STROKE_LINE);

        // 테두리 색상 Paint 설정
        borderColorPaint = new Paint(borderPaint);
        // Copies the stroke width, style and antialiasing of borderPaint as they are now, then
        // starts invisible so dispatchDraw skips it.
        borderColorPaint.setAlpha(0);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 위치 설정
        borderRect.set(0, 0, w, h);
        borderColorRect.set(0, 0, w, h);
    }

    /**
     * 테두리 외곽선 설정
     */
    public void setBorderStrokeWidth(int borderStrokeWidth) {
        // 굵기 설정
        borderPaint.setStrokeWidth(borderStrokeWidth);
    }

    /**
     * 테두리 색상 설정
     */
    public void setBorderColor(int borderColor) {
        // 색상 설정
        borderPaint.setColor(borderColor);
    }

    /**
     * 테두리 강조 색상 표시 후 페이드 아웃
     */
    public void toggleBorderColor(int color) {

        // setAlpha after setColor replaces the alpha of the passed colour with full opacity.
        borderColorPaint.setColor(color);
        borderColorPaint.setAlpha(255);
        invalidate();

        // Dropping any pending step restarts the one-second hold, so repeated calls keep the
        // highlight fully visible.
        if (fadeOutHandler.hasMessages(0)) {
            fadeOutHandler.removeMessages(0);
        }
        fadeOutHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the outlines on top of them.
        super.dispatchDraw(canvas);

        // 캔버스 테두리 그리기
        canvas.drawRect(borderRect, borderPaint);

        if (borderColorPaint.getAlpha() > 0) {
            canvas.drawRect(borderColorRect, borderColorPaint);
        }

    }

}
