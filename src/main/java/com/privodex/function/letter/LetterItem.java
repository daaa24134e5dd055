/*
 * Holds the geometry of one letter of a text: its pixel position and size, inner offsets, and
 * frames and quad coordinates normalized against a canvas, word and line. Callers set position,
 * size and offsets first; setFrameValues then derives the ratio, item and pattern frames, and the
 * coordinate setters fill the primary and optional secondary quads. Each quad is eight floats
 * giving the corners top-left, top-right, bottom-left, bottom-right as x,y pairs. clone copies the
 * coordinate arrays element by element.
 */
package com.privodex.function.letter;

import android.graphics.RectF;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;

public class LetterItem implements Cloneable {

	/** Informations */
	private String mValue;

	/** Frame */
	private AGPointF mPosition;
	private AGSizeF mSize;
	
	/** Offset Size */
	private float mOffsetWidth;
	/**
	 * Inset applied on both sides of the letter box by the Inside getters and by the item frame.
	 */
	private float mOffsetHeight;
	
	/** Ratio Frame in Word */
	private AGPointF mRelativePosition;
	private AGRectF mRatioFrame;
	private AGRectF mPatternFrame;

	private AGRectF mItemFrame;
	
	/** Shadow Size */
	private float mShadowDistance;
	
	/** Outline Size */
	private float mOutlineLength;
	
	private float mBaseline;
	
	private float mTop;
	private float mBottom;
	
	/** Primary Coordinate */
	private AGRectF mPrimaryCoordinateFrame;
	private float[] mPrimaryCoordinates;
	
	/** Secondary Coordinate */
	private AGRectF mSecondaryCoordinateFrame;
	private float[] mSecondaryCoordinates;
	/**
	 * Becomes true on the first setSecondaryCoordinateFrame call and nothing here resets it.
	 */
	private boolean mSecondaryCoordinatesEnabled;
	
	private float[] mPatternCoordinates;
	
	private boolean mSpacing;

	/**
	 * A space anywhere in the value marks the item as spacing; position and size start at zero and
	 * all three coordinate arrays hold eight zeros.
	 */
	public LetterItem(String v) {
		this.mValue = v;
		
		if (v.contains(" ")) {
			this.mSpacing = true;
		}

		this.mPosition = AGPointF.zero();
		this.mSize = AGSizeF.zero();
		
		mRelativePosition = AGPointF.zero();
		mRatioFrame = AGRectF.zero();
		mPatternFrame = AGRectF.zero();

		mItemFrame = AGRectF.zero();
		
		mPrimaryCoordinates = new float[8];

		mSecondaryCoordinates = new float[8];
		mSecondaryCoordinatesEnabled = false;

		mPatternCoordinates = new float[8];
	}

	/**
	 * The coordinate arrays are copied into the fresh arrays made by this(...), so the copy never
	 * shares them with the source; mSpacing is recomputed from the value.
	 */
	public LetterItem(LetterItem item) {

		this(item.mValue);

		this.mPosition = item.mPosition.clone();
		this.mSize = item.mSize.clone();
		
		this.mRelativePosition = item.mRelativePosition.clone();
		this.mRatioFrame = item.mRatioFrame.clone();
		this.mPatternFrame = item.mPatternFrame.clone();

		this.mItemFrame = item.mItemFrame.clone();

		mBaseline = item.mBaseline;

		mTop = item.mTop;
		mBottom = item.mBottom;

		mOffsetWidth = item.mOffsetWidth;
		mOffsetHeight = item.mOffsetHeight;

		mShadowDistance = item.mShadowDistance;
		mOutlineLength = item.mOutlineLength;
		
		System.arraycopy(item.mPrimaryCoordinates, 0, mPrimaryCoordinates, 0, item.mPrimaryCoordinates.length);

		System.arraycopy(item.mSecondaryCoordinates, 0, mSecondaryCoordinates, 0, item.mSecondaryCoordinates.length);
		mSecondaryCoordinatesEnabled = item.mSecondaryCoordinatesEnabled;
		
		System.arraycopy(item.mPatternCoordinates, 0, mPatternCoordinates, 0, item.mPatternCoordinates.length);
	}

	@Override
	public LetterItem clone() {
		return new LetterItem(this);
	}

	/**
	 * flag for a space character
	 * 
	 * @return
	 */
	public boolean isSpacing() {
		return this.mSpacing;
	}

	public boolean hasSecondaryCoordinates() {
		return this.mSecondaryCoordinatesEnabled;
	}

	public String getValue() {
		return this.mValue;
	}
	
	public void setValue(String v) {
		this.mValue = v;
	}

	/**
	 * Returns the stored size object itself, so changes through it resize the letter.
	 */
	public AGSizeF getSize() {
		return this.mSize;
	}
	
	public void setSize(float width, float height) {
		this.mSize.set(width, height);
	}

    public float getOffsetWidth() {
		return this.mOffsetWidth;
	}

    public void setOffsetWidth(float offset) {
    	this.mOffsetWidth = offset;
    }

    public float getOffsetHeight() {
		return this.mOffsetHeight;
	}

    public void setOffsetHeight(float offset) {
    	this.mOffsetHeight = offset;
    }

    public float getOutlineLength() {
		return this.mOutlineLength;
	}

    public void setOutlineLength(float length) {
    	this.mOutlineLength = length;
    }

    public float getShadowDistance() {
		return this.mShadowDistance;
	}

    public void setShadowDistance(float distance) {
    	this.mShadowDistance = distance;
    }

	public AGPointF getPosition() {
		return this.mPosition;
	}

	public void setPosition(float x, float y) {
		this.mPosition.set(x, y);
	}
	
	public AGRectF getFrame() {
		return new AGRectF(this.mPosition, this.mSize);
	}
	
	public RectF getGraphicsRectF() {
		return new RectF(getLeft(), getTop(), getRight(), getBottom());
	}
	
	public float getLeft() {
		return this.mPosition.x;
	}
	
	public float getLeftInside() {
		return getLeft() + getOffsetWidth();
	}
	
	public float getRight() {
		return this.mPosition.x + this.mSize.width;
	}
	
	public float getRightInside() {
		return getRight() - getOffsetWidth();
	}
	
	public float getTop() {
		return this.mPosition.y;
	}
	
	public float getTopInside() {
		return getTop() + getOffsetHeight();
	}
	
	public float getBottom() {
		return this.mPosition.y + this.mSize.height;
	}
	
	public float getBottomInside() {
		return getBottom() - getOffsetHeight();
	}
	
	public float getWidth() {
		return this.mSize.width;
	}
	
	/**
	 * Offsets shrink both sides: width 40 and offsetWidth 5 give getLeftInside x+5, getRightInside
	 * x+35 and getWidthInside 30.
	 */
	public float getWidthInside() {
		return getWidth() - getOffsetWidth() * 2;
	}
	
	public float getHeight() {
		return this.mSize.height;
	}
	
	public float getHeightInside() {
		return getHeight() - getOffsetHeight() * 2;
	}
	
	/**
	 * Stores the rect as coordinates normalized to the canvas size.
	 * 
	 * @param rect
	 * @param canvasSize
	 */
	public void setPrimaryCoordinateFrame(RectF rect, AGSize canvasSize) {
		
		this.mPrimaryCoordinateFrame = new AGRectF(rect);
		
		AGSizeF floatCanvasSize = canvasSize.toFloatSize();
		
		// Rect (100,50)-(300,150) on a 400 by 200 canvas gives x0 0.25, x1 0.75, y0 0.25, y1 0.75;
		// a zero canvas dimension gives Infinity or NaN because float division does not throw.
		float x0 = this.mPrimaryCoordinateFrame.left() / floatCanvasSize.width;		// lowX
		float x1 = this.mPrimaryCoordinateFrame.right() / floatCanvasSize.width;	// highX
		
		float y0 = this.mPrimaryCoordinateFrame.top() / floatCanvasSize.height;		// lowY
		float y1 = this.mPrimaryCoordinateFrame.bottom() / floatCanvasSize.height;	// highY
		
		// rect, rect, rect, rect
		this.mPrimaryCoordinates[0] = x0;
		this.mPrimaryCoordinates[1] = y0;
		
		this.mPrimaryCoordinates[2] = x1;
		this.mPrimaryCoordinates[3] = y0;
		
		this.mPrimaryCoordinates[4] = x0;
		this.mPrimaryCoordinates[5] = y1;
		
		this.mPrimaryCoordinates[6] = x1;
		this.mPrimaryCoordinates[7] = y1;
	}
	
	/**
	 * Same normalization and corner order as the primary quad, and it enables the secondary quad.
	 */
	public void setSecondaryCoordinateFrame(RectF rect, AGSize canvasSize) {

		this.mSecondaryCoordinateFrame = new AGRectF(rect);
		
		this.mSecondaryCoordinatesEnabled = true;

		AGSizeF floatCanvasSize = canvasSize.toFloatSize();

		float x0 = this.mSecondaryCoordinateFrame.left() / floatCanvasSize.width;    // lowX
		float x1 = this.mSecondaryCoordinateFrame.right() / floatCanvasSize.width;   // highX

		float y0 = this.mSecondaryCoordinateFrame.top() / floatCanvasSize.height;    // lowY
		float y1 = this.mSecondaryCoordinateFrame.bottom() / floatCanvasSize.height; // highY

		// rect, rect, rect, rect
		this.mSecondaryCoordinates[0] = x0;
		this.mSecondaryCoordinates[1] = y0;

		this.mSecondaryCoordinates[2] = x1;
		this.mSecondaryCoordinates[3] = y0;

		this.mSecondaryCoordinates[4] = x0;
		this.mSecondaryCoordinates[5] = y1;

		this.mSecondaryCoordinates[6] = x1;
		this.mSecondaryCoordinates[7] = y1;
	}

    /**
     *
     * @param x1
     * @param y1
     * @param outlineSize
     * @param highPassSize
     * @param scale
     * @param canvasSize
     * @param line
     * @param word
     */
	public void setFrameValues(float x1, float y1, float outlineSize, float highPassSize, float scale, AGSizeF canvasSize, LetterLine line, LetterWord word) {
		
		// RelativeFrame for Word
        this.mRelativePosition.set(
            getLeft() - word.getLeft(),
            this.mPosition.y - line.getTop()
        );

		// Ratio for Word
        this.mRatioFrame.set(
            x1 + (this.mPosition.x + outlineSize) / canvasSize.width,
            y1 + this.mPosition.y / canvasSize.height,
            this.mSize.width / canvasSize.width,
            this.mSize.height / canvasSize.height
        );

		// renderSize is the margin added around the letter, the larger of highPassSize and a fifth
		// of the scaled height: height 50, scale 1, highPassSize 4 give max(4, 10) = 10.
		float renderSize = Math.max(highPassSize, Math.abs(scale * (this.mSize.height * 0.2f)));

		// The inner box (offsets removed) grows by renderSize on every side, is divided by the
		// canvas and shifted by x1, y1: position (20,10), size 50 by 50, zero offsets and outline,
		// x1 = y1 = 0, canvas 200 by 100 and renderSize 10 give origin (0.05, 0) and size (0.35,
		// 0.7).
		this.mItemFrame.set(
            x1 + (this.mPosition.x + getOffsetWidth() + outlineSize - renderSize) / canvasSize.width,
            y1 + (this.mPosition.y + getOffsetHeight() - renderSize) / canvasSize.height,
            (this.mSize.width - getOffsetWidth() * 2 + renderSize * 2) / canvasSize.width,
            (this.mSize.height - getOffsetHeight() * 2 + renderSize * 2) / canvasSize.height
        );

        // Pattern
		this.mPatternFrame.set(
			0,
			this.mRelativePosition.y / line.getHeight(),
			1,
			this.mSize.height / line.getHeight()
		);
		
		// Pattern Coordinate
		float x0 = this.mPatternFrame.left();    // lowX
		// The pattern frame spans the full width 0..1 and places the letter vertically inside its
		// line: a letter 20 high starting 10 below the top of a 40-high line gets y0 0.25 and y2
		// 0.75.
		float x2 = this.mPatternFrame.right();   // highX

		float y0 = this.mPatternFrame.top();    // lowY
		float y2 = this.mPatternFrame.bottom(); // highY

		// rect, rect, rect, rect
		this.mPatternCoordinates[0] = x0;
		this.mPatternCoordinates[1] = y0;
		
		this.mPatternCoordinates[2] = x2;
		this.mPatternCoordinates[3] = y0;
		
		this.mPatternCoordinates[4] = x0;
		this.mPatternCoordinates[5] = y2;
		
		this.mPatternCoordinates[6] = x2;
		this.mPatternCoordinates[7] = y2;
	}

	/**
	 * Relative Position
	 *  - x from the left of the word, y from the top of the line
	 *
	 * @return
	 */
	public AGRectF getRelativeFrame() {
		return new AGRectF(mRelativePosition, mSize);
	}

	/**
	 * setFrameValues fills this frame as the pixel box divided by the canvas size, with
	 * outlineSize added to x before dividing and x1, y1 added after; the stored object itself is
	 * returned.
	 */
	public AGRectF getRatioFrame() {
		return this.mRatioFrame;
	}
	
	/**
	 * Adds 0.5 to each origin coordinate with scale 1, so origin (0.1,0.2) becomes (0.6,0.7) and
	 * the size is unchanged.
	 */
	public AGRectF getRatioFrameDefault() {
        return getRatioFrame(0.5f, 1.0f);
	}
	
	public AGRectF getRatioFrame(float frameOffset, float coordinateOffset) {
        return getRatioFrame(frameOffset, frameOffset, coordinateOffset, coordinateOffset);
	}

    /**
     * The origin is shifted by (x, y) and then multiplied by (w, h), while the size is only
     * multiplied: origin (0.1,0.2), size (0.3,0.4), x = y = 1 and w = h = 2 give (2.2, 2.4, 0.6,
     * 0.8).
     */
    public AGRectF getRatioFrame(float x, float y, float w, float h) {
        return new AGRectF(
                (mRatioFrame.origin.x + x) * w,
                (mRatioFrame.origin.y + y) * h,
                this.mRatioFrame.size.width * w,
                this.mRatioFrame.size.height * h
        );
    }

	/**
	 * Same shift-then-scale on the item frame, with one offset for both axes and one scale factor.
	 */
	public AGRectF getItemFrame(float frameOffset, float renderSizeInCoordinate) {
		return new AGRectF(
            (mItemFrame.origin.x + frameOffset) * renderSizeInCoordinate,
            (mItemFrame.origin.y + frameOffset) * renderSizeInCoordinate,
            mItemFrame.size.width * renderSizeInCoordinate,
            mItemFrame.size.height * renderSizeInCoordinate
        );
	}

	/**
	 * Returns the internal arrays, not copies, so callers see later updates and their writes
	 * change this item.
	 */
	public float[] getPrimaryCoordinates() {
		return this.mPrimaryCoordinates;
	}

	public float[] getSecondaryCoordinates() {
		return this.mSecondaryCoordinates;
	}

	public float[] getPatternCoordinates() {
		return this.mPatternCoordinates;
	}

	@Override
	public String toString() {
		return this.mValue;
	}
}
