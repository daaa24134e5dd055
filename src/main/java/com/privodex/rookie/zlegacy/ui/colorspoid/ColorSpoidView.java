package com.privodex.rookie.zlegacy.ui.colorspoid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.privodex.util.PositionUtil;

/**
 * ColorSpoidView
 * 1️⃣ Spoid View의 Drawable을 받아온다.
 * 2️⃣ 색상을 피킹하고 그 결과를 선택한다.
 */
public class ColorSpoidView extends ImageView {

    private boolean isSeekBarUI = false;

    private RectF clampingRect = new RectF();

    private final int PALETTE_TOUCH_GAP = 50;

    private int selectedColor;
    private float spoidX, spoidY;

    public ColorSpoidView(Context context, boolean isSeekBarUI) {
        super(context);

        // 1️⃣ SeekBarUI인지 아닌지 체크.
        this.isSeekBarUI = isSeekBarUI;
    }

    public boolean isSeekBarUI() {
        return isSeekBarUI;
    }

    /**
     * Maps a touch to a bitmap pixel through the inverse of the image matrix. It needs a drawable
     * to be set, and it must be a BitmapDrawable (see setPixelColor).
     */
    public void onTouchEventAction(MotionEvent event) {
        // 1️⃣ 이미지의 좌표, Size를 계산
        Matrix matrix = new Matrix(getImageMatrix());
        RectF srcRectF = new RectF(getDrawable().getBounds());
        RectF dstRectF = new RectF();

        // 이미지가 뷰 내에서 매핑될 영역.
        // transform source rectangle into destinaton rectangle.
        // 매핑될 영역이기 대문에 이 영역 내에 이미지가 있는 것이다.
        matrix.mapRect(dstRectF, srcRectF);

        // 2️⃣ Inverse Matrix
        Matrix inverseMatrix = new Matrix();
        matrix.invert(inverseMatrix);

        // 3️⃣ Palette 터치 시 직관적으로 위로 이동시킨다.
        float x = event.getX() - getPaddingLeft();
        // The image matrix maps into the content area, so padding is removed before inverting.
        float y = event.getY() - getPaddingTop();
        if (!isSeekBarUI) {
            // In palette mode the sample point sits 50px above the finger, so the finger does not
            // cover it. A touch at y=200 samples y=150.
            y = y - PALETTE_TOUCH_GAP;
        }

        // 4️⃣ Inverse Matrix를 적용해 실제 이미지가 매핑된 영역의 위치 계산.
        float[] pts = new float[]{x, y};
        float[] dst = new float[]{0f, 0f};
        inverseMatrix.mapPoints(dst, pts);

        // 5️⃣ 피킹한 컬러 세팅
        setPixelColor((int) dst[0], (int) dst[1]);

        // 6️⃣ 현재의 SpoidView의 Matrix 위치가 맞는 것이 아니기대문에 정상적인 방법으로 바꿔준다.
        setSpoidPosition(dstRectF, (int) x, (int) y);
    }

    private void setPixelColor(final int x, final int y) {
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        Bitmap bitmap = drawable.getBitmap();

        // Clamped so getPixel never reads outside the bitmap, even when the touch lands outside
        // the image.
        int viewX = clampingPoint(x, 0, bitmap.getWidth());
        int viewY = clampingPoint(y, 0, bitmap.getHeight());

        selectedColor = bitmap.getPixel(viewX, viewY);
    }

    private void setSpoidPosition(final RectF drawableRectF, final int x, final int y) {
        // 1️⃣ 알파되지않은 영역임을 계산하기위해 Window에서 현재 PaletteView의 위치 계산
        Rect viewRect = PositionUtil.getRectInWindow(ColorSpoidView.this);
        // Moves the mapped image rect into window coordinates: view origin plus padding. This
        // changes the rect passed in.
        drawableRectF.offset(viewRect.left + getPaddingLeft(), viewRect.top + getPaddingTop());

        // 2️⃣ - Window의 Point 계산
        // 구해진 Color의 지점을 구해 그 위치로 SpoidView를 정확히 옮겨준다.
        int targetX = clampingPoint(x + viewRect.left, (int) drawableRectF.left, (int) drawableRectF.right);
        int targetY = clampingPoint(y + viewRect.top, (int) drawableRectF.top, (int) drawableRectF.bottom);

        // Callers get this same instance from getClampingRectF.
        clampingRect.set(drawableRectF);

        if (isSeekBarUI) {
            spoidX = targetX;
            // In seek bar mode only X follows the touch, and Y stays on the image top.
            spoidY = drawableRectF.top;
        }
        else {
            spoidX = targetX;
            spoidY = targetY;
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public float getSpoidX() {
        return spoidX;
    }

    public float getSpoidY() {
        return spoidY;
    }

    public RectF getClampingRectF() {
        return clampingRect;
    }

    /**
     * The result is always in [min, max-1]. With min 0 and max 100, 120 gives 99 and -5 gives 0.
     */
    private int clampingPoint (int value, int min, int max) {
        if (value < min) { value = min;}
        else if (value >= max){ value = max-1;}
        return value;
    }
}
