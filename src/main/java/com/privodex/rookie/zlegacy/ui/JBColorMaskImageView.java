/*
 * Optionally covers the whole image with a translucent colour layer, drawn after the image itself;
 * setColorMaskingFullArea turns the mask on and sets its colour.
 */
package com.privodex.rookie.zlegacy.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

public class JBColorMaskImageView extends ImageView {

    // 색상 마스크 사용 여부
    private boolean useColorMaskFullArea = false;

    // 색상 마스크 Paint
    private Paint colorMaskPaint;

    public JBColorMaskImageView(Context context) {
        super(context);
    }

    public void setColorMaskingFullArea(boolean isUse, int color) {
        useColorMaskFullArea = isUse;
        colorMaskPaint = new Paint();
        colorMaskPaint.setColor(color);
        // Overrides the colour's own alpha.
        colorMaskPaint.setAlpha(150);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 색상 마스킹 영역 처리
        if (useColorMaskFullArea) {
            // Paint is only created by setColorMaskingFullArea, which is also the only place the
            // flag is set.
            canvas.drawPaint(colorMaskPaint);
        }

    }
}
