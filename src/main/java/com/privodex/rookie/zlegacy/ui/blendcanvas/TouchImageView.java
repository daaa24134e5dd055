/*
 * Draws one bitmap through a matrix that its owner pushes in, at half opacity and clipped to a
 * given rect. The owner calls updateCanvasMatrix, which copies the given matrices and invalidates,
 * so onDraw redraws the bitmap with blendMatrix; the second argument is kept in displayMatrix.
 * dismiss recycles the bitmap it holds, after which onDraw draws no bitmap.
 */
package com.privodex.rookie.zlegacy.ui.blendcanvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
	
	/**
	 * 이미지 매트릭스
	 */
	protected Matrix blendMatrix;
	protected Matrix displayMatrix;
	
	/**
	 * 사이즈 사각형
	 */
	private RectF displayedImageRect;

	protected Bitmap blendBitmap;
	
	/**
	 * Returns an immutable ARGB_8888 copy, so callers can't change or recycle the bitmap being
	 * drawn; a bitmap must be present.
	 */
	public Bitmap getBitmap() {
		return blendBitmap.copy(Bitmap.Config.ARGB_8888, false);
	}
	
	public void setBitmap(Bitmap bitmap) {
		blendBitmap = bitmap;
	}
	
	/**
	 * 그리기 페인트
	 */
	protected Paint drawBitmapPaint;
	
	/**
	 * Keeps its own copy of the clip rect but the same bitmap object it was given.
	 */
	public TouchImageView(Context context, RectF displayedImageRect, Bitmap blendBitmap) {
        super(context);
        this.displayedImageRect = new RectF(displayedImageRect);
        this.blendBitmap = blendBitmap;
        init();
    }

    /**
     * These constructors leave the bitmap and clip rect null, so onDraw draws only what ImageView
     * itself draws.
     */
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    private void init() {
    	blendMatrix = new Matrix();
    	displayMatrix = new Matrix();
    	drawBitmapPaint = new Paint();
    	// With anti-aliasing and bitmap filtering off, scaled pixels are sampled without
    	// smoothing.
    	drawBitmapPaint.setAntiAlias(false);
    	drawBitmapPaint.setFilterBitmap(false);

        // Half opacity lets the view beneath show through.
        setAlpha(0.5f);
    }

    /**
     * A null argument leaves that matrix unchanged; invalidate schedules onDraw with the copied
     * values.
     */
    public synchronized void updateCanvasMatrix(Matrix blendMatrix, Matrix imageMatrix) {

		if (blendMatrix != null) {
			this.blendMatrix.set(blendMatrix);
		}
		if (imageMatrix != null) {
			this.displayMatrix.set(imageMatrix);
		}

    	invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blendBitmap != null) {
			if (displayedImageRect != null) {
				// Clipping keeps the transformed bitmap inside the displayed rect even when it is
				// scaled or dragged past it.
				canvas.clipRect(displayedImageRect);
			}
			canvas.drawBitmap(blendBitmap, blendMatrix, drawBitmapPaint);
        }
    }

	/**
	 * The null check makes a second call do nothing.
	 */
	public void dismiss() {
		if(blendBitmap != null) {
			blendBitmap.recycle();
			blendBitmap = null;
		}
	}
}
