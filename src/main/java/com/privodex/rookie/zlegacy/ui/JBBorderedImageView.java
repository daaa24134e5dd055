package com.privodex.rookie.zlegacy.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

/**
 * Image view that can paint a translucent fill and a stroked border over its whole area, on top of
 * the image. Both are off until enabled.
 */
public class JBBorderedImageView extends ImageView {
    private static String TAG = "JBBorderedImageView";

    // 전체 영역
    private Rect viewRect = new Rect();

    // 테두리 그리기 설정 여부
    private boolean isBorderOn = false;
    private boolean isBgColorOn = false;

    // 테두리 설정
    private Paint borderPaint = new Paint();
    /**
     * -1 means no width was set, and while it stays -1 onSizeChanged sizes the stroke from the
     * view. setBorderWidth always stores an even value, so it can never become -1 again.
     */
    private int strokeWidth = -1;
    private int borderAlpha = 255;

    private Paint bgPaint = new Paint();
    private int bgAlpha = 120;

    public JBBorderedImageView(Context context) {
        super(context);

        // Hardware Layer로 스왑
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // 테두리 설정
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(Color.CYAN);
        borderPaint.setAlpha(borderAlpha);

        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.BLACK);
        bgPaint.setAlpha(bgAlpha);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 테두리 두께 동적 변경 (두께가 지정되지 않은 경우)
        if(strokeWidth == -1) {
            // The stroke is 2% of the shorter side. Only the minimum is cast to int, so the
            // product keeps its fraction: a 300x199 view gives 199 * 0.02 = 3.98.
            borderPaint.setStrokeWidth((int) Math.min((float) w, (float) h) * (2.0f / 100.0f));
        }

        // 전체 영역 설정
        viewRect.set(0, 0, w, h);
    }

    /**
     * Sets border and background to the same state and invalidates at most once.
     */
    public void setTotalEnable(boolean isTextControlOn) {
        // 동작에 대한 기본 갱신 설정
        boolean isRedrawNeeded = false;

        // 상태가 달라질 경우
        if (this.isBorderOn != isTextControlOn) {
            // 테두리 설정
            this.isBorderOn = isTextControlOn;

            // 갱신 설정
            isRedrawNeeded = true;
        }

        // 상태가 달라질 경우
        if (this.isBgColorOn != isTextControlOn) {
            // 배경색 설정
            this.isBgColorOn = isTextControlOn;

            // 갱신 설정
            isRedrawNeeded = true;
        }

        // 새로 그리기
        if (isRedrawNeeded) {
            // 새로 그리기
            invalidate();
        }
    }

    public void setBorderEnable(boolean isEnable) {
        // 상태가 달라질 경우
        if (this.isBorderOn != isEnable) {
            // 테두리 설정
            this.isBorderOn = isEnable;

            // 새로 그리기
            invalidate();
        }
    }

    public void setBgColorEnable(boolean isEnable) {
        // 상태가 달라질 경우
        if (this.isBgColorOn != isEnable) {
            // 배경색 설정
            this.isBgColorOn = isEnable;

            // 새로 그리기
            invalidate();
        }
    }

    public void setBorderColor(int borderColor) {
        // 테두리 색상 설정
        borderPaint.setColor(borderColor);

        // 새로 그리기
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {

        // The stroke is centred on the view edge, so its outer half is clipped. Doubling leaves
        // borderWidth visible inside the view, e.g. 3 is stored as 6.
        strokeWidth = borderWidth*2;
        // 테두리 두께 설정
        borderPaint.setStrokeWidth(strokeWidth);

        // 새로 그리기
        invalidate();
    }

    /**
     * Both alphas range from 0 to 255. A later setBorderColor or setBgColor replaces them with the
     * color's own alpha, because Paint.setColor sets alpha too.
     */
    public void setBorderAndBgAlpha(int borderAlpha, int bgAlpha) {
        this.borderAlpha = borderAlpha;
        this.bgAlpha = bgAlpha;
        borderPaint.setAlpha(borderAlpha);
        bgPaint.setAlpha(bgAlpha);

        // 새로 그리기
        invalidate();
    }


    public void setBgColor(int bgColor) {
        // 배경 색상 설정
        bgPaint.setColor(bgColor);

        // 새로 그리기
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The fill and border are drawn after the image, so they cover it rather than sit behind
        // it. The border is drawn last.
        super.onDraw(canvas);

        if (isBgColorOn) {
            // 캔버스 저장
            canvas.save();

            // 배경 그리기
           canvas.drawRect(viewRect, bgPaint);
            // 캔버스 복원
            canvas.restore();
        }

        if (isBorderOn) {
            // 캔버스 저장
            canvas.save();

            // 테두리 그리기
            canvas.drawRect(viewRect, borderPaint);
            // 캔버스 복원
            canvas.restore();
        }

    }

}
