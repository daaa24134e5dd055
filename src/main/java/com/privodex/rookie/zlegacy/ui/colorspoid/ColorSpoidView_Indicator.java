/*
 * Draws a picker marker that follows the touch point of a ColorSpoidView and shows the color
 * picked there. The constructor chooses one of two looks: in shape mode the picker drawable is
 * tinted with the color, otherwise the color fills an inner rectangle and the picker drawable is
 * drawn over it. setIndicatorPosition reads the spoid position, selected color and clamping
 * rectangle from the spoid view, so that view's onTouchEventAction must run first. Drawing happens
 * only after init has run and while the touch flag is on.
 */
package com.privodex.rookie.zlegacy.ui.colorspoid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalResource;

public class ColorSpoidView_Indicator extends ImageView {

    private boolean isViewSet = false;
    private boolean isTouchDown = false;
    private boolean isShape = false;

    private Bitmap indicator;
    private BitmapDrawable indicatorDrawable;

    private int indicatorWidth, indicatorHeight;

    /** Palette Indicator. */
    private Paint paint;
    private Path path;
    private Drawable picker;
    private RectF selectedColorRect;

    public ColorSpoidView_Indicator(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        paint = new Paint();
        isShape = false;
        init();
    }

    public ColorSpoidView_Indicator(Context context, boolean isShape) {
        super(context);
        paint = new Paint();
        this.isShape = isShape;
        init();
    }

    public int getIndicatorWidth(){
        return indicatorWidth;
    }

    private void init() {
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        if (isShape) {
            indicatorWidth  = (int) GlobalResource.getDimension("shape_color_picker_width");
            indicatorHeight = (int) GlobalResource.getDimension("shape_color_picker_height");

            picker = GlobalResource.getDrawable("shape_colorpicker");
            picker.setBounds(0, 0, indicatorWidth, indicatorHeight);

            setLayoutParams(new RelativeLayout.LayoutParams(indicatorWidth, indicatorHeight));
        }
        else {
            indicatorWidth  = (int) GlobalResource.getDimension("text_tab_color_palette_picker_width");
            indicatorHeight = (int) GlobalResource.getDimension("text_tab_color_palette_picker_height");

            picker = GlobalResource.getDrawable("text_color_palette_picker");
            picker.setBounds(0, 0, indicatorWidth, indicatorHeight);

            selectedColorRect = new RectF();
            // The swatch spans 15% to 80% of the width and 15% to 70% of the height; for a 100 by
            // 80 indicator that is the rectangle (15,12) to (80,56).
            selectedColorRect.set(indicatorWidth * 0.15f, indicatorHeight * 0.15f, indicatorWidth * 0.8f, indicatorHeight * 0.7f);

            setLayoutParams(new RelativeLayout.LayoutParams(indicatorWidth, indicatorHeight));
        }

        // onDraw checks this flag, so nothing is drawn until the sizes and picker drawable are set
        // above.
        isViewSet = true;
    }

    public void setCurrentColor(int color) {
        paint.setColor(color);
    }

    public void toggleTouchFlag(boolean flag) {
        // Redraws at once, because onDraw draws nothing while the flag is off, so the marker shows
        // or hides with the touch.
        isTouchDown = flag; invalidate();
    }

    /**
     * 색상 Indicator 위치 조정
     * 1️⃣ Indicator의 중심 X 값을 계산한다.
     * 2️⃣ - 0.5f 가 정중앙을 의미한다.
     * 3️⃣ Indicator의 아래쪽 끝이 spoidY에 오도록 Y값을 조정한다.
     * 4️⃣ Palette Gird UI의 경우는 겹치는 경우가 발생할 수 있기 때문에 Clamping을 해준다.
     */
    public void setIndicatorPosition(final ColorSpoidView spoidView) {
        // getWidth is the laid-out width, so centering on spoidX depends on layout having run;
        // before that it is zero.
        float posX = spoidView.getSpoidX() - getWidth() * 0.5f;
        float posY = spoidView.getSpoidY();

        if (spoidView.isSeekBarUI()) {
            posY = posY - getHeight();
        } else {
            // Moves the marker up by its own height so its bottom edge sits on the touched point.
            posY = posY - getHeight();
            RectF clampingRectF = spoidView.getClampingRectF();
            // Stops the marker from sitting higher than one marker height above the top of the
            // image area.
            if (posY < clampingRectF.top - getHeight()) {
                posY = clampingRectF.top - getHeight();
            }
        }

        setIndecatorPosition(posX, posY, spoidView.getSelectedColor());
    }

    public void setIndecatorPosition(final float posX, final float posY, final int color) {
        setX(posX);
        setY(posY);
        setCurrentColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isViewSet && isTouchDown) {
            if (isShape) {
                // MULTIPLY keeps the drawable's shading and tints it with the picked color; the
                // filter stays on the drawable until it is set again.
                picker.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
            }
            else {
                // Zero corner radii draw a plain rectangle, which the picker drawable then covers
                // as a frame.
                canvas.drawRoundRect(selectedColorRect, 0, 0, paint);
            }

            picker.draw(canvas);
        }
    }

    public void removeAllBitmap() {
        if (null != indicator) {
            indicator.recycle(); indicator = null;
        }

        if (null != indicatorDrawable) {
            Bitmap bitmap = indicatorDrawable.getBitmap();
            bitmap.recycle();
            indicatorDrawable = null;
        }

        // Turns drawing off, so onDraw stops showing the marker after the bitmaps are released.
        isViewSet = false;
    }
}
