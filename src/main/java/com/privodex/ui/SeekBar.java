/*
 * Float-valued seek bar that maps a value in minValue..maxValue onto integer progress 0..valueStep
 * and keeps the exact float in value. It registers itself as its own change listener, so touches
 * pass through onStartTrackingTouch, onProgressChanged and onStopTrackingTouch. Those callbacks
 * share the touch times, dragged and enabledFirstTap to tell drags, single taps and quick double
 * taps apart; a double tap is reported as a reset. onDraw then paints the background, progress,
 * optional dot and thumb from value before the superclass draws. init, which every constructor
 * reaches, must run first because it sets the range, tolerance and listener.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.ui.ref.RefSeekBar;

public class SeekBar extends RefSeekBar
	implements android.widget.SeekBar.OnSeekBarChangeListener {

	private final String TAG = SeekBar.class.getSimpleName();

	/**
	 * Milliseconds allowed both for how long a tap is held and for the gap between two taps; it is
	 * also passed as 0.3 seconds to delay the single-tap report.
	 */
	private final long TAP_TIME_TOLERANCE = 300L;

	public interface OnEventListener {
		void onStartTrackingTouch(SeekBar seekBar);
		void onProgressChanged(SeekBar seekBar, float value, int intValue, boolean fromUser);
		void onStopTrackingTouch(SeekBar seekBar, boolean isDoubleTap);
		void onSeekBarReset(SeekBar seekBar);
	}

	public enum Type {
		DEFAULT,
		FILL,
		FROM_CENTER,
	}

	public enum DrawType {
		DEFAULT,
		INSIDE,
	}

	public enum TouchEventType {
		IDLE,
		TOUCH_DOWN,
		TOUCH_UP,
		CHANGED,
		RESET,
	}

	protected OnEventListener eventListener;
	protected TouchEventType touchEventType;
	private long touchDownTime;
	private long touchUpTime;

	protected Type type;
	protected DrawType drawType;

	protected float minValue = 0.0f;
	protected float maxValue = 1.0f;
	private float defaultValue = 0.0f;
	private boolean verticalEnabled = false;

	//custom Dot
	private float mDotValue = 0;


	protected Drawable progressDrawable;
	protected Drawable backgroundDrawable;
	protected Drawable thumbDrawable;
	protected Drawable dotDrawable;

	/**
	 * Temporary variables.
	 */

	private int standardValue = 100;
	
	private float value = 0;
	private float valueSection = 0;
	
	/**
	 * Progress resolution handed to setMax: 65536 integer steps across the whole range.
	 */
	private int valueStep = 64 * 1024;

	/**
	 * Movement needed before a touch counts as a drag: 3% of the range, for example 0.03 for the
	 * range 0..1.
	 */
	private float touchDragTolerance;

	/**
	 * Set after a quick tap without a drag; a second quick tap while it is set becomes a reset.
	 */
	public boolean enabledFirstTap = false;
	/**
	 * True once the first user change of the current touch has been handled.
	 */
	private boolean dragStart = false;
	/**
	 * True once the current touch has moved more than touchDragTolerance from where it started.
	 */
	private boolean dragged = false;
	
	protected int thumbWidth = 0;
	protected int thumbHeight = 0;


	protected boolean showDot = false;
	protected int dotWidth = 0;
	protected int dotHeight = 0;


	/**
	 * Initiation.
	 */

	public void destroy() {
		// With no listener, every callback is skipped, including a delayed single-tap report that
		// has not yet run.
		eventListener = null;
	}

	public void changeLimits(float minValue, float maxValue, float defaultValue) {
		// Moves the current value back to the new default.
		updateSeekBarValue(minValue, maxValue, defaultValue, defaultValue);
	}

	public void changeLimits(float minValue, float maxValue, float defaultValue, float value) {
	}

	public float getMinValue() {
		return minValue;
	}

	public float getMaxValue() {
		return maxValue;
	}

	public float getDefaultValue() {
		return defaultValue;
	}

	public boolean defaultVerticalEnabled() {
		return verticalEnabled;
	}

	public DrawType defaultDrawType() {
		return DrawType.DEFAULT;
	}

	public void setStandardValue(int standardValue) {
		this.standardValue = standardValue;
	}

	protected void init(float minValue, float maxValue, float defaultValue) {
		this.setIndeterminate(false);

		this.setMinimumHeight(4);
		
		this.setMax(valueStep);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setSplitTrack(false);
        }

		type = Type.DEFAULT;
		touchEventType = TouchEventType.IDLE;

		// defaultDrawType and defaultVerticalEnabled are overridable, so subclasses choose the
		// thumb layout and orientation during construction.
		drawType = defaultDrawType();

		this.minValue = minValue;
		this.maxValue = maxValue;
		this.defaultValue = defaultValue;

		verticalEnabled = defaultVerticalEnabled();

		// Only the float value is set here; onDraw positions everything from value, not from the
		// integer progress.
		this.value = this.defaultValue;

		valueSection = this.maxValue - this.minValue;

		// Must follow valueSection, which it is derived from.
		touchDragTolerance = valueSection * 0.03f;

		// Routes the platform tracking callbacks into the handlers below.
		setOnSeekBarChangeListener(this);
	}

	/**
	 * Setters & Getters.
	 */

	public void setProgressDrawable(Drawable progressDrawable, Drawable backgroundDrawable) {
		this.progressDrawable = progressDrawable;
		this.backgroundDrawable = backgroundDrawable;
		invalidate();
	}
	
	/**
	 * Bypasses the setProgress override, so value is not recomputed from the truncated integer.
	 */
	private void superSetProgress(int progress) {
		super.setProgress(progress);
		invalidate();
	}

	public void setValue(float value) {
		this.value = value;
		superSetProgress(getProgress(value));
	}

	@Override
	public void setProgress(int progress) {
		value = getProgressValue(progress);
		superSetProgress(progress);
	}

	@Override
	public void setThumb(Drawable thumb) {
		// The thumb is kept and sized here, not passed to super; onDraw draws it.
		this.thumbDrawable = thumb;
		if (thumb != null) {
			this.thumbWidth = this.thumbDrawable.getIntrinsicWidth();
			this.thumbHeight = this.thumbDrawable.getIntrinsicHeight();
		}
	}

	public void setDotDrawable(Drawable dot) {
		this.dotDrawable = dot;
		if (dot != null) {
			this.dotWidth = this.dotDrawable.getIntrinsicWidth();
			this.dotHeight = this.dotDrawable.getIntrinsicHeight();
		}
	}

	public void setShowDot(boolean show) {
		this.showDot = show;
	}

	public void setDotValue(float dotValue) {
		this.mDotValue = dotValue;
	}

	public void setOnEventListener(SeekBar.OnEventListener onEventListener) {
		eventListener = onEventListener;
	}
	
	public void setType(Type type) {
		this.type = type;
	}

	public void setDoubleTapEnabled(boolean enabled) {
		doubleTapEnabled = enabled;
	}
	
	// Value getter & setter.

	private int getProgress(float value) {
		// Example: range -1..1 and value 0.25 give (1.25 / 2) * 65536 = 40960, with the fraction
		// truncated.
		return (int) (((value - minValue) / valueSection) * valueStep);
	}

	public float getValue() {
		return value;
	}

	public int getIntValue() {
		// Scales value by standardValue, 100 unless changed, and truncates: 0.456 gives 45.
		return (int) (value * standardValue);
	}

	protected float getProgressValue(int progress) {
		// Inverse of getProgress: with range -1..1, progress 16384 gives 0.25 * 2 - 1 = -0.5.
		return (((float) progress) / ((float) valueStep) * valueSection) + minValue;
	}

	protected int getDrawWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	protected int getDrawHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	public TouchEventType getTouchEventType() {
		return touchEventType;
	}

	/*
	 * On SeekBar change Implementations.
	*/
	protected boolean doubleTapEnabled = true;

	@Override
	public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
		touchUpTime = System.currentTimeMillis();

		// Time the finger was held, from down to up.
		final float tapTimeDifference = Math.abs(touchUpTime - touchDownTime);

		touchEventType = TouchEventType.TOUCH_UP;

		// A short press without a drag arms the first tap. A second short press while armed
		// disarms it and becomes a reset; the reset returns early only when a listener exists.
		// Example: down 0 ms, up 120 ms arms it; down 250 ms keeps it, because the 130 ms gap is
		// within 300; up 330 ms, 80 ms held, resets.
		if (!dragged && !enabledFirstTap && tapTimeDifference < TAP_TIME_TOLERANCE) {
			enabledFirstTap = true;
		} else if (enabledFirstTap) {

			enabledFirstTap = false;

			if (tapTimeDifference < TAP_TIME_TOLERANCE) {
				touchEventType = TouchEventType.RESET;

				if (eventListener != null) {
					eventListener.onSeekBarReset(this);
					invalidate();
					return;
				}
			}

		}

		if (eventListener != null) {
			// A single tap is reported only after the double tap window has passed.
			if (!dragged && enabledFirstTap && doubleTapEnabled) {
				final float finalValue = value;
				final int finalIntValue = getIntValue();
				final SeekBar finalSeekBar = this;

				GlobalThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        if (enabledFirstTap && eventListener != null) {
                            eventListener.onProgressChanged(finalSeekBar, finalValue, finalIntValue, true);
                        }
                    }
                }, GlobalThread.Type.MAIN, TAP_TIME_TOLERANCE / 1000f);
			} else {
				eventListener.onProgressChanged(this, value, getIntValue(), true);
			}

			// Passes whether a first tap is currently armed.
			eventListener.onStopTrackingTouch(this, enabledFirstTap);
		}
	}

	@Override
	public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
		// Per-touch state starts fresh on every press.
		dragStart = false;
		dragged = false;

		touchEventType = TouchEventType.TOUCH_DOWN;
		touchDownTime = System.currentTimeMillis();

		// Gap since the previous lift; an armed tap older than the window is dropped, so this
		// press counts as a new first tap.
		final float tapTimeDifference = Math.abs(touchUpTime - touchDownTime);

		if (enabledFirstTap && tapTimeDifference > TAP_TIME_TOLERANCE) {
			enabledFirstTap = false;
		}

		if (eventListener != null) {
			eventListener.onStartTrackingTouch(this);
		}

	}

	@Override
	public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
		// Without a listener, this returns before touchEventType or value change.
		if (eventListener == null) {
			return;
		}

		touchEventType = TouchEventType.CHANGED;

		float curValue = getProgressValue(progress);

		// The first user change of a touch jumps value straight to the touched point and reports
		// it with fromUser false; the only report with fromUser true comes from
		// onStopTrackingTouch.
		if (fromUser && !dragStart) {
			dragStart = true;
			value = curValue;
			eventListener.onProgressChanged(this, value, getIntValue(), false);
			return;
		}

		// Measured from the value set at the start of the touch. With range 0..1, a press at 0.40
		// that moves to 0.42 is ignored; a move to 0.44 differs by 0.04, more than 0.03, so it
		// becomes a drag and the tap is disarmed.
		float difference = Math.abs(curValue - value);

		if (!dragged && difference > touchDragTolerance) {
			dragged = true;
			enabledFirstTap = false;
		}

		// Changes made by setValue arrive with fromUser false, so value is not overwritten here.
		if (fromUser && dragged) {
			value = curValue;
			eventListener.onProgressChanged(this, value, getIntValue(), false);
		}
	}
	public void updateSeekBarValue(float minValue, float maxValue, float defaultValue) {
		updateSeekBarValue(minValue, maxValue, defaultValue, defaultValue);
	}

	public void updateSeekBarValue(float minValue, float maxValue, float defaultValue, float value) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.defaultValue = defaultValue;

		// 커스텀 밸류 세팅
		valueSection = this.maxValue - this.minValue;

		// Range and tolerance are recomputed before setValue, because getProgress divides by
		// valueSection.
		touchDragTolerance = valueSection * 0.03f;

		setValue(value);

		invalidate();
	}

	public void resetSeekBarValue() {
		updateSeekBarValue(minValue, maxValue, defaultValue);
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		int width = getDrawWidth();
		int height = getDrawHeight();

		int paddingX = getPaddingLeft() + width / 2;
		int paddingY = getPaddingTop() + height / 2;

		// Pixel offsets from the left padding. Example: width 200, range -1..1, value 0.5 gives
		// progressPos 150; default 0 gives defaultPos 100.
		int progressPos = (int) ((getValue() - minValue) * width / (maxValue - minValue));
		int defaultPos = (int) ((defaultValue - minValue) * width / (maxValue - minValue));

		int progressPosVertical = (int) ((getValue() - minValue) * height / (maxValue - minValue));

		// Travel left once the thumb's own size is removed, so the INSIDE thumb stays within the
		// track: with thumbWidth 20, value 0.5 gives 180 * 0.75 = 135.
		int curThumbWidth = width - thumbWidth;
		int curThumbHeight = height - thumbHeight;

		int thumbPos = (int) (curThumbWidth * (getValue() - minValue) / (maxValue - minValue));
		int thumbPosVertical = (int) (curThumbHeight * (getValue() - minValue) / (maxValue - minValue));

		// Centred fill applies for FROM_CENTER, or for DEFAULT when either limit is negative.
		// Progress is drawn from the horizontal middle to progressPos on whichever side value
		// lies, and nothing is drawn when value equals the range midpoint.
		if ((type == Type.DEFAULT && (getMaxValue() < 0 || getMinValue() < 0)) || type == Type.FROM_CENTER) {
			float curValue = (getMaxValue() + getMinValue()) / 2f;
			
			if (backgroundDrawable != null) {
				backgroundDrawable.setBounds(getPaddingLeft(),
						paddingY - backgroundDrawable.getIntrinsicHeight() / 2,
						getPaddingLeft() + width,
						paddingY + backgroundDrawable.getIntrinsicHeight() / 2);
	
				backgroundDrawable.draw(canvas);
			}
			if (progressDrawable != null) {
				if (getValue() > curValue) {
					progressDrawable.setBounds(width / 2 + getPaddingLeft(),
							paddingY - progressDrawable.getIntrinsicHeight() / 2,
							getPaddingLeft() + progressPos,
							paddingY + progressDrawable.getIntrinsicHeight() / 2);

					progressDrawable.draw(canvas);
				}
				else if (getValue() < curValue) {
					progressDrawable.setBounds(getPaddingLeft() + progressPos,
							paddingY - progressDrawable.getIntrinsicHeight() / 2,
							width / 2 + getPaddingLeft(),
							paddingY + progressDrawable.getIntrinsicHeight() / 2);

					progressDrawable.draw(canvas);
				}
			}
		} else {
	        if (backgroundDrawable != null) {
	        	backgroundDrawable.setBounds(getPaddingLeft(),
						paddingY - backgroundDrawable.getIntrinsicHeight() / 2,
						getPaddingLeft() + width,
						paddingY + backgroundDrawable.getIntrinsicHeight() / 2);

	            backgroundDrawable.draw(canvas);
	        }
			if(progressDrawable != null) {
				// FILL spans the whole track whatever the value; DEFAULT stops at progressPos.
				int rightPos = type == Type.FILL ? width + getPaddingLeft() : progressPos + getPaddingLeft();
				progressDrawable.setBounds(getPaddingLeft(),
						paddingY - progressDrawable.getIntrinsicHeight() / 2,
						rightPos,
						paddingY + progressDrawable.getIntrinsicHeight() / 2);
				progressDrawable.draw(canvas);
			}
		}

		if(dotDrawable != null && showDot) {
			int dotPos = defaultPos;
			// A non-zero mDotValue overrides the default position. Example: width 200, range
			// -1..1, dot 0.5 gives 200 * 1.5 / 2 = 150.
			if(mDotValue != 0) {
				dotPos = (int) ((width * (mDotValue + Math.abs(minValue)) / (maxValue + Math.abs(minValue))));
			}

			int dotStart = getPaddingLeft() + dotPos - (dotWidth / 2);
			int dotEnd = getPaddingLeft() + dotPos + (dotWidth / 2);

			//dot이 seekBar의 넓이를 넘어갈 경우
			if(dotEnd > width){
				// Moves the dot left by 7/27 of how far its right edge passes width; an overshoot
				// of 27 px shifts it 7 px.
				int dotShift = (int)(((dotEnd - width) * 7) / 27.0);
				dotStart = dotStart-dotShift;
				dotEnd = dotEnd -dotShift;
			}

			dotDrawable.setBounds(dotStart,
					paddingY - (dotHeight / 2) ,
					dotEnd,
					paddingY + (dotHeight / 2));
			dotDrawable.draw(canvas);
		}

		if (thumbDrawable != null) {
			int left;
			int right;
			int top;
			int bottom;

			if (drawType == DrawType.DEFAULT) {
				if (verticalEnabled) {
					// Screen Y grows downward, so the offset is flipped to put maxValue at the
					// top.
					progressPosVertical = height - progressPosVertical;
					
					left = paddingX - thumbWidth / 2;
					right = paddingX + thumbWidth / 2;
					top = progressPosVertical - thumbHeight / 2 + getPaddingTop();
					bottom = progressPosVertical + thumbHeight / 2 + getPaddingTop();
					
				} else {
					left = progressPos - thumbWidth / 2 + getPaddingLeft();
					right = progressPos + thumbWidth / 2 + getPaddingLeft();
					top = paddingY - thumbHeight / 2;
					bottom = paddingY + thumbHeight / 2;
				}
			} else { // INSIDE
				if (verticalEnabled) {
					left = paddingX - thumbWidth / 2;
					right = paddingX + thumbWidth / 2;
					top = getPaddingTop() + height - thumbPosVertical - thumbHeight;
					bottom = getPaddingTop() + height - thumbPosVertical;
				} else {
					// INSIDE aligns the thumb's left edge to thumbPos, so it never extends past
					// the track ends; DEFAULT centres it on the value and can overhang.
					left = thumbPos + getPaddingLeft();
					right = thumbPos + getPaddingLeft() + thumbWidth;
					top = paddingY - thumbHeight / 2;
					bottom = paddingY + thumbHeight / 2;
				}
			}

			thumbDrawable.setBounds(left, top, right, bottom);
			thumbDrawable.draw(canvas);
		}

		// The superclass draws last, on top of the layers above.
		super.onDraw(canvas);
	}




	public SeekBar(Context context, AttributeSet attrs, int defStyle, String styleName, float minValue, float maxValue, float defaultValue) {
		// A non-null styleName is looked up as an attr resource and used as the default style
		// instead of defStyle. The other constructors chain here, using range 0..1 with default 0
		// unless limits are given.
		super(context, attrs, styleName != null ? GlobalResource.getId("attr", styleName) : defStyle);
		init(minValue, maxValue, defaultValue);
	}

	public SeekBar(Context context) {
		this(context, null, 0, null, 0.0f, 1.0f, 0.0f);
	}

	public SeekBar(Context context, String styleName) {
		this(context, null, 0, styleName, 0.0f, 1.0f, 0.0f);
	}
	
	public SeekBar(Context context, float minValue, float maxValue, float defaultValue) {
		this(context, null, 0, null, minValue, maxValue, defaultValue);
	}
	
	public SeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0, null, 0.0f, 1.0f, 0.0f);
	}

	public SeekBar(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, null, 0.0f, 1.0f, 0.0f);
	}

	public SeekBar(Context context, String styleName, float minValue, float maxValue, float defaultValue) {
		this(context, null, 0, styleName, minValue, maxValue, defaultValue);
	}
}
