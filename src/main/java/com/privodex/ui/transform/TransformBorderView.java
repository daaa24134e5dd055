/*
 * Draws a rectangular border as a faint dark shadow stroke with a white stroke over it, both inset
 * from the view's edges by the border size. layout() sizes both rectangles and then refreshes the
 * paints. onDraw strokes the shadow first so the white line sits on top of it.
 */
package com.privodex.ui.transform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.privodex.GlobalResource;

public class TransformBorderView extends View {
	
	private static final String TAG = "JBTransformBorderView";
	
	public static final int DEFAULT_BORDER_SIZE = GlobalResource.getPxInt(2.0f);

	private Rect mShadowRect;
	private Rect mLineRect;
	
	private float mBorderLineSize;
	
    /** Paints */
    private Paint mShadowPaint;
    private Paint mLinePaint;
    
	public TransformBorderView(Context context) {
		super(context);
		
        // Set up layout.
        init();
	}
	
	private void init() {
		setBackgroundColor(Color.TRANSPARENT);
		
		mShadowRect = new Rect();
		mLineRect = new Rect();
		
		mBorderLineSize = DEFAULT_BORDER_SIZE;
		initPaints();
	}
	
    private void initPaints() {
    	mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	mShadowPaint.setStyle(Paint.Style.STROKE);
    	
    	mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	mLinePaint.setStyle(Paint.Style.STROKE);
	}
	
    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        
        // Rects use the view's own coordinates, so they start at 0,0 wherever the view sits in its
        // parent. Insetting by the border size keeps the centred stroke inside the view: a 100x50
        // view with size 2 gives 2,2,98,48.
        mShadowRect.set(0, 0, right - left, bottom - top);
        mLineRect.set(0, 0, right - left, bottom - top);
        
        mShadowRect.inset((int)mBorderLineSize, (int)mBorderLineSize);
        mLineRect.inset((int)mBorderLineSize, (int)mBorderLineSize);
    	
    	refreshPaints();
    }
    
	public void refreshPaints() {
		// The shadow is one pixel wider than the line and 30/255 opaque black, so it shows as a
		// thin dark halo around the white stroke.
		mShadowPaint.setStrokeWidth(mBorderLineSize + 1f);
        mShadowPaint.setColor(Color.argb(30, 0, 0, 0));
		
		mLinePaint.setStrokeWidth(mBorderLineSize);
		mLinePaint.setColor(Color.WHITE);
	}
	
	/**
	 * Updates the stroke widths at once, but the inset rects keep the old size until the next
	 * layout().
	 */
	public void setBorderLineSize(float borderLineSize) {
    	mBorderLineSize = borderLineSize;
        refreshPaints();
	}
	
	public int getBorderLineSize() {
		return (int)mBorderLineSize;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawRect(mShadowRect, mShadowPaint);
		canvas.drawRect(mLineRect, mLinePaint);
	}

	/**
	 * Stores the size only; the paints and rects pick it up at the next layout(), which calls
	 * refreshPaints.
	 */
	public void setBorderLineSize(int borderLineSize) {
    	mBorderLineSize = borderLineSize;
	}
}
