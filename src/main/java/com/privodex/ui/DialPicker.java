/*
 * A horizontal tick-ruler picker in which dragging or flinging slides a row of evenly spaced ticks
 * under a fixed centre marker, and the tick under the marker gives the value. All motion changes
 * the single field offset, and value is always recomputed from it. Touch moves feed onTouchEvent,
 * flings run through the Scroller and computeScroll, and a double tap starts ResetRunnable, which
 * animates offset back to defaultOffset. onDraw places every tick from offset, fades ticks near
 * the edges and labels every lineScaleCount-th tick. Every styling setter that calls refreshValues
 * also calls setValue, which moves the picker back to its default value.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.privodex.GR;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;

import java.util.Locale;

public class DialPicker extends View {

	public static interface OnDialPickerChangeListener {
		/**
		 * isReset is true when the callback comes from the reset animation rather than from the
		 * user's finger or a fling.
		 */
		public void onStartTrackingTouch(DialPicker dialPicker, boolean isReset);
		public void onValueChanged(DialPicker dialPicker, float value, boolean isReset);
		public void onStopTrackingTouch(DialPicker dialPicker, float value, boolean isReset);
	}
	
	/**
	 * Animates offset from startX to startX + distanceX over getResetAnimateDuration()
	 * milliseconds, reposting itself once per animation frame until done or cancelled.
	 */
	private class ResetRunnable implements Runnable {

        private long startTime;

        private float distanceX;
        private float startX;

        /**
         * Checked on every frame so that a run already queued by post or postOnAnimation becomes a
         * no-op after cancel().
         */
        private boolean forceCancel;
        private boolean processWorking;
        private boolean updateValue;
        
        public boolean isProcessWorking() {
            return processWorking;
        }

		/**
		 * Starting the animation fires the start callback at once, from inside the constructor, so
		 * construct this only when the reset really begins.
		 */
		public ResetRunnable(float startFrom, float endTo, boolean updateValue) {
			this.updateValue = updateValue;
			init(startFrom, endTo);
		}
		
		private void init(float startX, float endX) {
            processWorking = false;
            forceCancel = false;
            
            this.startX = startX;
            this.distanceX = endX - startX;
            
            // Clearing these keeps a stale drag or fling delta from being applied on the first
            // animated frame.
            lastTouchedX = 0;
            scrollDistanceX = 0;

            startTime = System.currentTimeMillis();
            
            performOnStartTrackingTouch(true, updateValue);
		}
		
        public void cancel() {
            forceCancel = true;
            processWorking = false;
        }

        @Override
        public void run() {
            if( forceCancel ) {
                return;
            }
            
            processWorking = true;
            
            float duration = interpolate();

            if( duration < 1.0f && !forceCancel ) {
            	
            	// scrolling subtracts scrollDistanceX from offset, so this delta lands offset
            	// exactly on the interpolated target. For example, going from -700 to -630 at half
            	// time gives a target of -665.
            	scrollDistanceX = offset - (startX + (duration * distanceX));
        		scrolling(true, updateValue);
        		
                // Runs again on the next animation frame; ticks stop once the progress reaches 1
                // or cancel() sets forceCancel.
                postOnAnimation(this);
        		
            } else if( duration >= 1.0f && !forceCancel ) {

            	// On the last frame the delta puts offset exactly on defaultOffset, so the
            	// animation ends on the recorded default even if the interpolator is slightly off.
            	scrollDistanceX = offset - defaultOffset;
            	scrollEnd();
            	performOnStopTrackingTouch(true, updateValue);
            }
        }
        
        /**
         * Elapsed time over the duration, capped at 1, then shaped by the accelerate-decelerate
         * curve; 150 ms into 300 gives 0.5.
         */
        private float interpolate() {
            float interpolated = (System.currentTimeMillis() - startTime) * 1.0f / getResetAnimateDuration();
            return interpolator.getInterpolation(Math.min(1f, interpolated));
        }
	}
	
	static public enum TextPositionType {
		TOP,
		BOTTOM
	}
	
	/**
	 * Sentinel meaning that no gradient range was set, so the getters fall back to their built-in
	 * ranges.
	 */
	private final float DEFAULT_NONE_VALUE = -1111f;
	/**
	 * A finger must move more than this many pixels from the first touch point before a drag
	 * begins; smaller moves still count as a tap.
	 */
	private final float TOUCH_TOLERANCE = 10f;

	public final int ORANGE_COLOR = Color.rgb(255, 133, 0);
	
	private Scroller scroller;
	private float scrollerFriction;
	/**
	 * Pending horizontal delta to subtract from offset, taken from a drag, a fling step or an
	 * animation frame; it is reset to 0 once it has been applied.
	 */
	private float scrollDistanceX;
	private int minVelocity;
	/**
	 * True from ACTION_DOWN until the finger passes TOUCH_TOLERANCE, so only a touch that has not
	 * become a drag may trigger a double-tap reset.
	 */
	private boolean touchBegin;
	/**
	 * Set when the gesture detector consumes an event; later DOWN and MOVE events are ignored
	 * until UP or CANCEL clears it.
	 */
	private boolean doubleTapBegin;
	private boolean alphaEnabled = true;
	
	private boolean limitEnabled;
	private float limitMaxValue;
	private float limitMinValue;
	/**
	 * Offsets are zero or negative: 0 shows minValue under the marker, and more negative offsets
	 * show larger values. limitMaxOffset is therefore the lower clamp bound and limitMinOffset the
	 * upper one.
	 */
	private int limitMaxOffset;
	private int limitMinOffset;

	private int lastTouchedX;
	private int firstTouchedX;
	private int maxOffset;
	private int minOffset;

	private ResetRunnable resetRunnable;
	
	private Interpolator interpolator = new AccelerateDecelerateInterpolator();
	
	private VelocityTracker velocityTracker;
	
	private Paint textPaint;
	private Paint linePaint;
	private Paint centerLinePaint;
	
	private Paint limitLinePaint;
	private Paint limitTextPaint;

	private TextPositionType textPositionType;
	
	private float textHeight;
	private float textMarginTop;
	private float lineMarginTop;
	/**
	 * Horizontal shift of tick 0 from the centre. Tick i is drawn at offset + width/2 + i *
	 * lineSpaceLength, so value = minValue + |offset| / lineSpaceLength * intervalValue.
	 */
	private float offset;
	private float defaultOffset;
	private float value;
	private float defaultValue;

	private int totalLineCount;

	private float minValue;
	private float maxValue;
	private float intervalValue;
	
	private float lineSpaceLength;
	private float lineMaxHeight;
	private float lineMinHeight;
	private float lineStrokeWidth;
	/**
	 * Every tick whose index is a multiple of this count is drawn at full height and labelled.
	 */
	private float lineScaleCount;
	
	private float centerLineHeight;
	private float centerLineStrokeWidth;
	
	private float lineGradientScaleRange = DEFAULT_NONE_VALUE;
	private float textGradientScaleRange = DEFAULT_NONE_VALUE;
	
	private int lineColor = Color.WHITE;
	private int textColor = Color.WHITE;
	private int limitAreaColor = Color.GRAY;
	private String textFormat;
	private float textSize;
	private float textGradientMaxScale;
	private float textGradientMinScale;

	private float lineGradientMaxScale;
	private float lineGradientMinScale;
	private int centerLineStrokeColor;

	private OnDialPickerChangeListener listener;
	
	private int width, height;

    private GestureDetector.OnGestureListener doubleTapListener = new GestureDetector.SimpleOnGestureListener() {
        // event when double tap occurs
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Resets only when the tap did not become a drag.
            if( touchBegin ) {
            	resetValues();
            	return true;
            }

            return false;
        }

    };
    private GestureDetector gestureDetector;
    
	public DialPicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr, 0);
		init(context);
	}

	public DialPicker(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context);
	}

	public DialPicker(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Ascent is negative, so descent minus ascent gives the full height of a text line for this
	 * paint.
	 */
	private float getFontHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return fm.descent-fm.ascent;
	}

	protected float getLineGradientScaleRange() {
		// Fraction of half the width, measured in from each edge, over which ticks fade; 0.4 is
		// used unless a range has been set.
		return lineGradientScaleRange == DEFAULT_NONE_VALUE ? 0.4f : lineGradientScaleRange;
	}
	
	protected float getTextGradientScaleRange() {
		return textGradientScaleRange == DEFAULT_NONE_VALUE ? 0.35f : textGradientScaleRange;
	}
	
	/**
	 * Clamps percent into [min, max].
	 */
	private float getAdjustedAlphaScale(float percent, float max, float min) {
		return Math.min(Math.max(percent, min), max);
	}
	
	private void init(Context context) {
		
		scroller = new Scroller(context);
		scrollerFriction = 0.045f;
		
		minVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
		
		lineMarginTop = GlobalResource.getPx(9f);
		lineSpaceLength = GlobalResource.getPx(14f);
		lineMaxHeight = GlobalResource.getPx(20f);
		lineMinHeight = GlobalResource.getPx(15f);
		lineStrokeWidth = 1;
		lineScaleCount = 5;
		
		centerLineHeight = lineMaxHeight; 
		centerLineStrokeColor = ORANGE_COLOR;
		centerLineStrokeWidth = 4;
		
		textFormat = null;
		textMarginTop = 11;
		textSize = GlobalResource.getPx(10f);

		value = 0;
		defaultValue = 0;
		maxValue = 45;
		minValue = -45;
		intervalValue = 1;
		minOffset = 0;
		
    	lineGradientMaxScale = 0.9f;
    	lineGradientMinScale = 0.3f;
        
    	textGradientMaxScale = 1f;
    	textGradientMinScale = 0.3f;
    	
    	textPositionType = TextPositionType.BOTTOM;
    	
    	gestureDetector = new GestureDetector(context, doubleTapListener);
    	
    	limitEnabled = true;
		// Called last so that the defaults above are turned into offsets and paints.
		refreshValues();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Ignores zero-sized layouts, so the last non-empty size stays in use.
		if( w > 0 && h > 0 ) {
			width = w;
			height = h;
		}
	}
	
	/**
	 * Truncates the steps from minValue to an integer tick before turning it into a negative
	 * offset. With min -45, interval 1 and spacing 14, the value 10.7 gives 55 steps and an offset
	 * of -770. The +1 and -1 cancel each other.
	 */
	protected int calculateOffset(float value) {
		int offset = ((int) ((value - minValue) / intervalValue)) + 1;
		return (int) (-((offset) - 1) * lineSpaceLength);
	}

	/**
	 * Sets both the current and the default value, and computes the offset that centres the value.
	 * With min -45, max 45, interval 1 and spacing 14, there are 91 ticks, maxOffset is -1260, and
	 * the value 0 gives an offset of -630. It also resets the clamp bounds to the full range.
	 */
	public void setValue(float value, float min, float max, float interval) {

		this.value = value;
		defaultValue = value;
		minValue = min;
		maxValue = max;
		intervalValue = interval;
		totalLineCount = ((int) ((maxValue - minValue) / intervalValue)) + 1;
		maxOffset = (int) (-((totalLineCount) - 1) * lineSpaceLength);
		
		this.offset = (min - value) / interval * lineSpaceLength;
		this.defaultOffset = this.offset;
		this.limitMaxOffset = maxOffset;
		this.limitMinOffset = 0;
		
	}
	
	public void setTextFormat(String textFormat) {
		this.textFormat = textFormat;
		refreshValues();
	}
	
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		refreshValues();
	}
	
	public void setTextSize(float textSize) {
		this.textSize = textSize;
		refreshValues();
	}
	
	public void setTextPositionType(TextPositionType type) {
		this.textPositionType = type;
		refreshValues();
	}
	
	public void setTextMarginTop(float marginTop) {
		this.textMarginTop = marginTop;
		refreshValues();
	}
	
	public void setLineColor(int color) {
		this.lineColor = color;
		refreshValues();
	}
	
	public void setLineWidth(float width) {
		this.lineStrokeWidth = width;
		refreshValues();
	}
	
	/**
	 * Unlike the other setters, this does not call refreshValues, so the picker keeps its position
	 * and the new margin appears on the next redraw.
	 */
	public void setLineMarginTop(float marginTop) {
		this.lineMarginTop = marginTop;
	}
	
	public void setLineSpaceLength(float length) {
		this.lineSpaceLength = length;
		refreshValues();

	}
	
	public void setLineMinHeight(float height) {
		this.lineMinHeight = height;
		refreshValues();
	}
	
	public void setLineMaxHeight(float height) {
		this.lineMaxHeight = height;
		refreshValues();
	}
	
	public void setLineScaleCont(float count) {
		this.lineScaleCount = count;
		refreshValues();
	}
	
	public void setCenterLineHeight(float height) {
		this.centerLineHeight = height;
		refreshValues();
	}
	
	public void setCenterLineStrokeWidth(float width) {
		this.centerLineStrokeWidth = width;
		refreshValues();
	}

	public void setCenterLineStrokeColor(int color) {
		this.centerLineStrokeColor = color;
		refreshValues();
	}
	
	/**
	 * The friction is also stored because refreshValues applies it to the scroller again.
	 */
	public void setScrollerFriction(float friction) {
		this.scrollerFriction = friction;
		this.scroller.setFriction(friction);
	}
	
	public void setLineGradientMaxScale(float scale) {
		this.lineGradientMaxScale = scale;
		refreshValues();
	}
	
	public void setLineGradientMinScale(float scale) {
		this.lineGradientMinScale = scale;
		refreshValues();
	}
	
	public void setLineGradientScaleRange(float range) {
		this.lineGradientScaleRange = range;
		refreshValues();
	}

	public void setTextGradientMaxScale(float scale) {
		this.textGradientMaxScale = scale;
		refreshValues();
	}
	
	public void setTextGradientMinScale(float scale) {
		this.textGradientMinScale = scale;
		refreshValues();
	}
	
	public void setTextGradientScaleRange(float range) {
		this.textGradientScaleRange = range;
		refreshValues();
	}
	
	public void setAlphaEnabled(boolean enabled) {
		this.alphaEnabled = enabled;
		refreshValues();
	}
	
	/**
	 * Only the clamp offset is derived here. Any later call that reaches refreshValues runs
	 * setValue, which sets the clamp offsets back to the full range, while the drawn limit
	 * colouring still uses the stored value.
	 */
	public void setLimitMinValue(float value) {
		this.limitMinValue = value;
		limitMinOffset = calculateOffset(value);
	}
	
	public void setLimitMaxValue(float value) {
		this.limitMaxValue = value;
		limitMaxOffset = calculateOffset(value);
	}
	
	public void setLimitEnabled(boolean isEnabled) {
		this.limitEnabled = isEnabled;
	}
	
	public void setLimitAreaColor(int color) {
		this.limitAreaColor = color;
	}
	
	public void setOnValueChangeListener(OnDialPickerChangeListener listener) {
		this.listener = listener;
	}

	protected float getResetAnimateDuration() {
		return 300;
	}
	
	public void resetValues() {
		resetValues(true);
	}

	/**
	 * Stops any fling first so computeScroll does not move offset against the animation. A
	 * previous reset is then cancelled before a new one is queued from the current offset toward
	 * defaultOffset.
	 */
	public void resetValues(boolean updateValue) {

		scroller.forceFinished(true);
		
    	cancelResetRunnable();
        resetRunnable = new ResetRunnable(offset, defaultOffset, updateValue);
        post(resetRunnable);
	}
	
	private void cancelResetRunnable() {
		if( resetRunnable != null ) {
			resetRunnable.cancel();
			resetRunnable = null;
		}
	}
	
	/**
	 * Moves the picker back to defaultValue through setValue, then brings the paints up to date
	 * with the current style fields, creating them on first use. centerLinePaint is rebuilt on
	 * every call.
	 */
	public void refreshValues() {

		setValue(defaultValue, minValue, maxValue, intervalValue);

		scroller.setFriction(scrollerFriction);

		if( textPaint == null ) {
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		textHeight = getFontHeight(textPaint);
 
		if( linePaint == null ) {
			linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		
		linePaint.setStrokeWidth(lineStrokeWidth);
		linePaint.setColor(lineColor);

		centerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerLinePaint.setStrokeWidth(centerLineStrokeWidth);
		centerLinePaint.setColor(centerLineStrokeColor);

		if( limitLinePaint == null ) {
			limitLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		this.limitLinePaint.setStrokeWidth(lineStrokeWidth);
		this.limitLinePaint.setColor(limitAreaColor);

		if( limitTextPaint == null ) {
			limitTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		this.limitTextPaint.setTextSize(textSize);
		this.limitTextPaint.setColor(limitAreaColor);
		
		invalidate();
	}

	private void computeVelocityTracker() {
		
		// The argument 1000 gives the velocity in pixels per second, the unit compared with
		// minVelocity and passed to fling.
		velocityTracker.computeCurrentVelocity(1000);
		
		float scrollVelocity = velocityTracker.getXVelocity();
		
		if ( Math.abs(scrollVelocity) > minVelocity ) {
			int maxX;
			int minX;
			
			maxX = Integer.MAX_VALUE;
			minX = Integer.MIN_VALUE;

			// The fling starts at 0 with no bounds. computeScroll turns each change in the
			// scroller's x into a delta, and scrolling does the clamping. scrollEnd has just set
			// lastTouchedX to 0, so the first delta matches this start point.
			scroller.fling(0, 0, (int) scrollVelocity,
					0, minX, maxX, 0, 0);
		} else {
			// A release too slow to fling ends tracking here; otherwise the stop callback comes
			// from computeScroll.
			performOnStopTrackingTouch(false);
		}
	}
	
	private void scrolling(boolean isReset) {
		scrolling(isReset, true);
	}
	
	/**
	 * Applies scrollDistanceX to offset and clamps it to the limit offsets. Hitting either bound
	 * clears the delta and stops any fling. Then value is recomputed, with -630 at spacing 14
	 * giving -45 + 45 = 0, and the listener is told unless isNoti is false.
	 */
	private void scrolling(boolean isReset, boolean isNoti) {

		offset = offset - scrollDistanceX;
		
		if( offset <= limitMaxOffset ) {
			offset = limitMaxOffset;
			scrollDistanceX = 0;
			
			scroller.forceFinished(true);
		} else if( offset >= limitMinOffset ) {
			offset = limitMinOffset;
			scrollDistanceX = 0;
			
			scroller.forceFinished(true);
		}
		
		value = minValue + (1f * Math.abs(offset) / lineSpaceLength * intervalValue);
		performOnValueChanged(isReset, isNoti);
		
		postInvalidate();
	}

	/**
	 * Same delta application and clamping as scrolling, but it also clears the touch bookkeeping
	 * and sends no value callback.
	 */
	private void scrollEnd() {
		
		offset = offset - scrollDistanceX;
		
		if( offset <= limitMaxOffset ) {
			offset = limitMaxOffset;
		} else if( offset >= limitMinOffset ) {
			offset = limitMinOffset;
		}
		
		lastTouchedX = 0;
		scrollDistanceX = 0;

		value = minValue + (1f * Math.abs(offset) / lineSpaceLength * intervalValue);

		postInvalidate();
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		
		// Returns true only while a fling is running. forceFinished in scrolling or resetValues
		// ends this path.
		if( scroller.computeScrollOffset() ) {
			if( scroller.getCurrX() == scroller.getFinalX()) { // over
				scrollEnd();
				performOnStopTrackingTouch(false);
			} else {
				int currentX = scroller.getCurrX();
				// The fling x grows in the direction of the finger, so last minus current is
				// negative for a rightward fling. Offset then increases, exactly as it does in a
				// drag.
				int distance = lastTouchedX - currentX;
				
				scrollDistanceX = distance;
				scrolling(false);
				
				lastTouchedX = currentX;
				
				// Reaching a bound has already stopped the scroller, so stop is reported here
				// because the final-position branch may never run.
				if( offset == limitMinOffset || offset == limitMaxOffset) {
					performOnStopTrackingTouch(false);
				}
			}
		}
	}
	
	private void performOnStartTrackingTouch(boolean isReset) {
		performOnStartTrackingTouch(isReset, true);
	}
	
	private void performOnStartTrackingTouch(boolean isReset, boolean isNoti) {
		if( listener != null && isNoti ) {
			listener.onStartTrackingTouch(this, isReset);
		}
	}

	private void performOnValueChanged(boolean isReset) {
		performOnValueChanged(isReset, true);
	}
	
	private void performOnValueChanged(boolean isReset, boolean isNoti) {
		if( listener != null && isNoti ) {
			listener.onValueChanged(this, value, isReset);
		}
	}
	
	private void performOnStopTrackingTouch(boolean isReset) {
		performOnStopTrackingTouch(isReset, true);
	}
	
	private void performOnStopTrackingTouch(boolean isReset, boolean isNoti) {
		if( listener != null && isNoti ) {
			listener.onStopTrackingTouch(this, value, isReset);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int centerWidth = width / 2;
		
		// With width 1080 and range 0.4, the left threshold is 216 and the right is 864; ticks
		// between them get full alpha.
		int lineGradientThresholdLeft = (int) (getLineGradientScaleRange() * centerWidth);
		int lineGradientThresholdRight = centerWidth - lineGradientThresholdLeft + centerWidth;
		int textGradientThresholdLeft = (int) (getTextGradientScaleRange() * centerWidth);
		int textGradientThresholdRight = centerWidth + (centerWidth - textGradientThresholdLeft);
		
		for( int i = 0; i < totalLineCount; i++ ) {
			
			float lineValue = minValue + (i * intervalValue);
			// With min -45, spacing 14 and offset -630, tick 45 (the value 0) falls exactly at
			// centerWidth.
			float offsetX = offset + centerWidth + ((i * lineSpaceLength));

			// Skips off-screen ticks, though their index still decides label placement.
			if( offsetX < 0 || offsetX > width ) {
				continue;
			}

			Paint currentLinePaint = linePaint;
			
			// Ticks outside the limit value range use the limit colour.
			if( limitEnabled && (lineValue < limitMinValue || lineValue > limitMaxValue) ) {
				currentLinePaint = limitLinePaint;
			}
			
			float lineHeight;
			
			// lineScaleCount is a float, so this is a float remainder; with 5, ticks 0, 5 and 10
			// are the long ones.
			if( i % lineScaleCount == 0 ) {
				lineHeight = lineMaxHeight;
			} else {
				lineHeight = lineMinHeight;
			}
			
			if( alphaEnabled ) {
				float lineGradientScale = lineGradientMaxScale;
				
				if( offsetX > lineGradientThresholdRight ) {
					// Alpha falls linearly past the threshold and is clamped to [min, max]. At
					// offsetX 950 it is 1 - 86/216 = 0.602, squared to 0.362, giving an alpha of
					// 92.
					lineGradientScale = getAdjustedAlphaScale((1f - (Math.abs(offsetX - lineGradientThresholdRight) / lineGradientThresholdLeft)),
							lineGradientMaxScale, lineGradientMinScale);
				} else if( offsetX < lineGradientThresholdLeft ) {
					lineGradientScale = getAdjustedAlphaScale((1f - (Math.abs(offsetX - lineGradientThresholdLeft) / lineGradientThresholdLeft)),
							lineGradientMaxScale, lineGradientMinScale);
				}
				
				// Squaring deepens the fade, so inside the band 0.9 becomes 0.81, an alpha of 206.
				lineGradientScale *= lineGradientScale;
				// Paints are shared across ticks, so every drawn tick sets its own alpha.
				currentLinePaint.setAlpha(Math.min((int) (255 * lineGradientScale), 255));
			}
			
			float lineBottomY = lineMaxHeight + lineMarginTop;
			
			canvas.drawLine(offsetX, lineBottomY  - lineHeight,
					offsetX, lineBottomY, currentLinePaint);

			if( i % lineScaleCount == 0 ) {

				String currentLineValueString = null;
				
				if( textFormat == null ) {
					
					// The default label is the value truncated to an integer with a degree sign;
					// non-negative values get a leading space to balance the minus sign.
					if( lineValue >= 0 ) {
						currentLineValueString = " " + String.valueOf((int)lineValue) + "°";
					} else {
						currentLineValueString = String.valueOf((int)lineValue) + "°";
					}
				} else {
					// Locale.US fixes the decimal separator; the format string receives lineValue
					// as a float.
					currentLineValueString = String.format(Locale.US, textFormat, lineValue);
				}

				if( alphaEnabled ) {
					float textGradientScale = textGradientMaxScale;
					
					if( offsetX > textGradientThresholdRight ) {
						textGradientScale = getAdjustedAlphaScale((1f - (Math.abs(offsetX - textGradientThresholdRight) / textGradientThresholdLeft)),
								textGradientMaxScale, textGradientMinScale);
					} else if( offsetX < textGradientThresholdLeft ) {
						textGradientScale = getAdjustedAlphaScale((1f - (Math.abs(offsetX - textGradientThresholdLeft) / textGradientThresholdLeft)),
								textGradientMaxScale, textGradientMinScale);
					}
					
					textGradientScale *= textGradientScale;				
					int textColorAlpha = Math.min((int) (255 * textGradientScale), 255);
					this.textPaint.setAlpha(textColorAlpha);
				}

				float textWidth = this.textPaint.measureText(currentLineValueString);
				// Centres the label horizontally on its tick.
				float textOffsetX = offsetX - (textWidth / 2);
				float textOffsetY;
				
				if( textPositionType == TextPositionType.BOTTOM ) {
					textOffsetY = lineMaxHeight + lineMarginTop + textMarginTop + textHeight;
				} else {
					// Labels at the top use a fixed baseline that does not depend on the line
					// geometry.
					textOffsetY = GR.pxInt(10f);
				}
				
				Paint currentTextPaint = textPaint;

				if( limitEnabled && (lineValue < limitMinValue || lineValue > limitMaxValue) ) {
					currentTextPaint = limitTextPaint;
				}
				
				currentTextPaint.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
				
				canvas.drawText(currentLineValueString, textOffsetX, textOffsetY, currentTextPaint);
			}

			// center indicator, drawn for every visible line
			canvas.drawLine(width / 2f, (lineMaxHeight + lineMarginTop) - centerLineHeight,
					width / 2f, (lineMaxHeight + lineMarginTop), centerLinePaint);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		int currentX = (int) event.getX();
		
		// A consumed double tap marks the gesture so that the rest of its events do nothing until
		// UP or CANCEL.
		if( gestureDetector != null && gestureDetector.onTouchEvent(event) ) {
			doubleTapBegin = true;
			return true;
		}
		
		if( velocityTracker == null ) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		
		switch( action ) {
		case MotionEvent.ACTION_DOWN:
		{

			if( doubleTapBegin ) {
				return true;
			}
			
			// A new touch cancels any running reset animation and stops a fling, so the finger
			// takes over from the current offset.
			cancelResetRunnable();
			touchBegin = true;
			
			scroller.forceFinished(true);
			
			firstTouchedX = currentX;
			lastTouchedX = currentX;
		}
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			
			if( doubleTapBegin ) {
				doubleTapBegin = false;
				return true;
			}
			
			// touchBegin is false only after a real drag. A plain tap skips this, so it causes no
			// fling and no stop callback.
			if( !touchBegin ) {
				
				// scrollEnd applies any pending delta and sets lastTouchedX to 0, which the fling
				// started next relies on.
				scrollEnd();
				computeVelocityTracker();
				
			}
			
			break;
		
		case MotionEvent.ACTION_MOVE:
		{
			
			if( doubleTapBegin ) {
				return true;
			}
			
			if( touchBegin ) {
				// Uses the distance from the first touch, not from the last event, so slow
				// creeping still starts a drag once it passes 10 pixels in total.
				float scrollDistanceX = Math.abs(firstTouchedX - currentX);
				
				if( scrollDistanceX > TOUCH_TOLERANCE ) {
					performOnStartTrackingTouch(false);
					touchBegin = false;
					// Resets the reference point so the first drag step does not jump by the
					// tolerance already covered.
					lastTouchedX = currentX;
					this.scrollDistanceX = 0;
				}
				
				postInvalidate();
				
			} else {
				// A finger moving right by 20 gives -20, which raises offset by 20 and slides the
				// ticks right, toward smaller values.
				scrollDistanceX = lastTouchedX - currentX;
				scrolling(false);
			}
			
			lastTouchedX = currentX;
		}
			break;

		default:
			lastTouchedX = currentX;
			break;

		}
		
		return true;
	}
	
	public float getValue() {
		return value;
	}
}
