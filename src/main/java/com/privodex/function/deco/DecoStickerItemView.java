package com.privodex.function.deco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.view.View;

import com.privodex.aimg.engine.BitmapInfo;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.util.SVGUtil;

/**
 * Draws one deco sticker inside its transform view: the blurred copy as a shadow under the
 * sticker, then the sticker, both stretched to the view. SVG and GRAY_PNG stickers are tinted
 * with a color; the other types are hue-rotated. The bitmaps are held as engine BitmapInfos.
 */
public class DecoStickerItemView extends View {
    private static final String TAG = "DecoStickerItemView";

    protected Rect viewRect;
    protected BitmapInfo bitmapInfo;
    protected BitmapInfo blurBitmapInfo;
    protected SVGUtil.DecoItemType itemType;

    protected int color = Color.WHITE;
    protected float hue = 0.0f; // 색상 회전 각도 (degree)
    protected float hueProgressValue = 0.0f; // hue 가 설정된 seek bar 값
    protected float shadowAlpha = 0.0f;

    protected Paint paint;
    protected Paint shadowPaint;

    public DecoStickerItemView(Context context, Rect viewRect) {
        super(context);

        this.viewRect = new Rect(viewRect);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        shadowPaint.setAlpha(0);
    }

    /** Keeps engine copies of both bitmaps; the caller keeps its own. **/
    public void setBitmapAndBlurBitmap(Bitmap bitmap, Bitmap blurBitmap) {
        setBitmapInfo(ImageLegacyEngine.createBitmapInfoWithBitmap(bitmap));
        setBlurBitmapInfo(ImageLegacyEngine.createBitmapInfoWithBitmap(blurBitmap));
    }

    public void setBitmapInfo(BitmapInfo bitmapInfo) {
        this.bitmapInfo = bitmapInfo;
        invalidate();
    }

    public BitmapInfo getBitmapInfo() {
        return bitmapInfo;
    }

    public void setBlurBitmapInfo(BitmapInfo blurBitmapInfo) {
        this.blurBitmapInfo = blurBitmapInfo;
        invalidate();
    }

    public BitmapInfo getBlurBitmapInfo() {
        return blurBitmapInfo;
    }

    /** Releases the sticker's bitmap from the engine. A copy sharing it loses it too. **/
    public void removeBitmapInfo() {
        ImageLegacyEngine.releaseBitmapInfo(bitmapInfo);
        bitmapInfo = null;
        invalidate();
    }

    public void removeBlurBitmapInfo() {
        ImageLegacyEngine.releaseBitmapInfo(blurBitmapInfo);
        blurBitmapInfo = null;
        invalidate();
    }

    public void setItemType(SVGUtil.DecoItemType itemType) {
        this.itemType = itemType;
        refreshColorFilter();
    }

    public SVGUtil.DecoItemType getItemType() {
        return itemType;
    }

    /** Tint for SVG and GRAY_PNG stickers, multiplied into their (white or gray) pixels. **/
    public void setColor(int color) {
        this.color = color;
        refreshColorFilter();
    }

    public int getColor() {
        return color;
    }

    /** Hue rotation in degrees for the other types, with the seek bar value it came from. **/
    public void setHue(float hue, float hueProgressValue) {
        this.hue = hue;
        this.hueProgressValue = hueProgressValue;
        refreshColorFilter();
    }

    public float getHue() {
        return hue;
    }

    public float getHueProgressValue() {
        return hueProgressValue;
    }

    /** Sets the view alpha, fading to it when animated. **/
    public void setAlpha(float alpha, boolean animated) {
        if (animated) {
            animate().alpha(alpha).start();
        } else {
            animate().cancel();
            setAlpha(alpha);
        }
    }

    public void setShadowAlpha(float shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
        shadowPaint.setAlpha(Math.round(shadowAlpha * 255));
        invalidate();
    }

    public float getShadowAlpha() {
        return shadowAlpha;
    }

    protected void refreshColorFilter() {
        if (itemType == SVGUtil.DecoItemType.SVG || itemType == SVGUtil.DecoItemType.GRAY_PNG) {
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        } else if (hue != 0.0f) {
            paint.setColorFilter(new ColorMatrixColorFilter(hueMatrix(hue)));
        } else {
            paint.setColorFilter(null);
        }
        invalidate();
    }

    /** Rotation of the hue by degrees that keeps the luminance (the SVG hueRotate matrix). **/
    private static ColorMatrix hueMatrix(float degrees) {
        float cos = (float) Math.cos(Math.toRadians(degrees));
        float sin = (float) Math.sin(Math.toRadians(degrees));
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return new ColorMatrix(new float[] {
                lr + cos * (1 - lr) + sin * (-lr), lg + cos * (-lg) + sin * (-lg), lb + cos * (-lb) + sin * (1 - lb), 0, 0,
                lr + cos * (-lr) + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb + cos * (-lb) + sin * (-0.283f), 0, 0,
                lr + cos * (-lr) + sin * (-(1 - lr)), lg + cos * (-lg) + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                0, 0, 0, 1, 0});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect bounds = new Rect(0, 0, getWidth(), getHeight());

        if (blurBitmapInfo != null && !blurBitmapInfo.isReleased() && shadowAlpha > 0) {
            canvas.drawBitmap(blurBitmapInfo.getBitmap(), null, bounds, shadowPaint);
        }
        if (bitmapInfo != null && !bitmapInfo.isReleased()) {
            canvas.drawBitmap(bitmapInfo.getBitmap(), null, bounds, paint);
        }
    }
}
