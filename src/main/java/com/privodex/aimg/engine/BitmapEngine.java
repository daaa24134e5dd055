package com.privodex.aimg.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;

/**
 * Bitmap toolkit: resize, crop, solid colour and view snapshots. Every call returns a new bitmap.
 */
public class BitmapEngine {

    public static Bitmap createResize(Bitmap bitmap, AGSize size) {
        // At the bitmap's own size createScaledBitmap hands back the bitmap itself: a copy is made.
        if (bitmap.getWidth() == Math.max(1, size.width) && bitmap.getHeight() == Math.max(1, size.height)) {
            return bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, size.width), Math.max(1, size.height), true);
    }

    // Scales the bitmap to cover size (aspect kept) and crops the centre.
    public static Bitmap createResizeAndCrop(Bitmap bitmap, AGSize size) {
        float scale = Math.max((float) size.width / bitmap.getWidth(), (float) size.height / bitmap.getHeight());
        int srcWidth = Math.min(bitmap.getWidth(), Math.round(size.width / scale));
        int srcHeight = Math.min(bitmap.getHeight(), Math.round(size.height / scale));
        int left = (bitmap.getWidth() - srcWidth) / 2;
        int top = (bitmap.getHeight() - srcHeight) / 2;
        Bitmap result = Bitmap.createBitmap(Math.max(1, size.width), Math.max(1, size.height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, new Rect(left, top, left + srcWidth, top + srcHeight), new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        return result;
    }

    public static Bitmap createCrop(Bitmap bitmap, AGRectF rectF) {
        int left = Math.max(0, Math.round(rectF.left()));
        int top = Math.max(0, Math.round(rectF.top()));
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(rectF.size.width)));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(rectF.size.height)));
        // Over the whole of an immutable bitmap createBitmap hands back the bitmap itself: a copy is made.
        if (left == 0 && top == 0 && width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
        }
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    public static Bitmap createColorBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    // Draws the view as it stands into a bitmap of its size.
    public static Bitmap createViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

}
