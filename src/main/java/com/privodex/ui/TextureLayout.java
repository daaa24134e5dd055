/*
 * Keeps its own inner listener registered on the TextureView and forwards every surface callback
 * to one caller listener held in mListener, so the caller can replace or clear that listener
 * without unhooking the still-image draw. When the surface appears, the bitmap is drawn and posted
 * first, and only then is the caller told, so a caller that starts rendering on that callback does
 * so after the still image is up.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * A TextureView for a video that first shows a still image: when its surface becomes available
 * the default bitmap is drawn on it, then the caller's listener is told. The listener set with
 * setSurfaceTextureListener gets every callback after that.
 */
public class TextureLayout extends TextureView {

    protected Bitmap mDefaultBitmap;
    protected SurfaceTextureListener mListener;

    public TextureLayout(Context context, Bitmap defaultBitmap) {
        super(context);

        mDefaultBitmap = defaultBitmap;
        // Goes to super directly because the override below only stores a listener; calling the
        // override here would register nothing on the view.
        super.setSurfaceTextureListener(mInnerListener);
    }

    @Override
    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        // Only stored; the inner listener stays registered, and null is allowed.
        mListener = listener;
    }

    protected void drawDefaultBitmap() {
        if (mDefaultBitmap == null || mDefaultBitmap.isRecycled()) {
            return;
        }
        // lockCanvas gives null when the surface can't be drawn on yet, and then nothing is drawn.
        // A null source rect and a full-canvas destination stretch the whole bitmap to fill it, so
        // a 640x360 bitmap on a 1080x1920 canvas ignores its aspect ratio.
        Canvas canvas = lockCanvas();
        if (canvas != null) {
            canvas.drawBitmap(mDefaultBitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            unlockCanvasAndPost(canvas);
        }
    }

    protected final SurfaceTextureListener mInnerListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            drawDefaultBitmap();
            if (mListener != null) {
                mListener.onSurfaceTextureAvailable(surface, width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (mListener != null) {
                mListener.onSurfaceTextureSizeChanged(surface, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // With no caller listener it returns true, telling TextureView it may release the
            // SurfaceTexture itself; otherwise the caller's answer decides.
            return mListener == null || mListener.onSurfaceTextureDestroyed(surface);
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (mListener != null) {
                mListener.onSurfaceTextureUpdated(surface);
            }
        }
    };
}
