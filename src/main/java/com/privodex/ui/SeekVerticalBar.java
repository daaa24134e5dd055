/*
 * Vertical seek bar: returning true from defaultVerticalEnabled makes onDraw place the thumb along
 * the height, with maxValue at the top. It replaces touch handling so the finger's Y maps straight
 * to progress, and it reports to the listener without SeekBar's tap, drag or reset logic.
 */
package com.privodex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SeekVerticalBar extends SeekBar {

	@Override
	public boolean defaultVerticalEnabled() {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// A disabled bar consumes nothing; an enabled one returns true for every event.
		if (!this.isEnabled())
			return false;

		switch (event.getAction()) {

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:

				// Flips Y so the top is max. Example: height 400, touch at y 100, max 65536 gives
				// 65536 - 16384 = 49152, which is value 0.75 on 0..1.
				this.setProgress(this.getMax() - (int) (this.getMax() * event.getY() / this.getHeight()));
				// Re-derives value from the progress the superclass stored.
				this.setValue(getProgressValue(getProgress()));
				if (eventListener != null) {
					eventListener.onProgressChanged(this, getValue(), getIntValue(), true);
				}

				onSizeChanged(getWidth(), getHeight(), 0, 0);

				break;

		}

		if( eventListener != null ) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				eventListener.onStartTrackingTouch(this);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				// Always reports that no first tap is armed, since this class does no tap
				// detection.
				eventListener.onStopTrackingTouch(this, false);
			}
		}

		return true;
	}

	public SeekVerticalBar(Context context) {
		super(context);
	}

	public SeekVerticalBar(Context context, String styleName) {
		super(context, styleName);
	}
	
	public SeekVerticalBar(Context context, float minValue, float maxValue, float defaultValue) {
		super(context, minValue, maxValue, defaultValue);
	}

	public SeekVerticalBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SeekVerticalBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SeekVerticalBar(Context context, String styleName, float minValue, float maxValue, float defaultValue) {
		super(context, styleName, minValue, maxValue, defaultValue);
	}

	public SeekVerticalBar(Context context, AttributeSet attrs, int defStyle, String styleName, float minValue, float maxValue, float defaultValue) {
		super(context, attrs, defStyle, styleName, minValue, maxValue, defaultValue);
	}
}
