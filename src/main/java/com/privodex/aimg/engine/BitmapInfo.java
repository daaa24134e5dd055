package com.privodex.aimg.engine;

import android.graphics.Bitmap;

/**
 * An image held by the legacy engine: an ARGB_8888 bitmap the engine owns, with the index it is
 * registered under while alive (the index the native texture upload takes). Made and released
 * only through ImageLegacyEngine.
 */
public class BitmapInfo {

    private final long bitmapIndex;
    private Bitmap bitmap;

    BitmapInfo(long bitmapIndex, Bitmap bitmap) {
        this.bitmapIndex = bitmapIndex;
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    /**
     * The engine's own bitmap: callers copy it before releasing this info.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public long getBitmapIndex() {
        return bitmapIndex;
    }

    public boolean isReleased() {
        return bitmap == null;
    }

    void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
