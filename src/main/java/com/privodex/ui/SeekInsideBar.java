/*
 * Seek bar variant whose only change is returning INSIDE from defaultDrawType, which SeekBar's
 * init reads during construction. onDraw therefore keeps the thumb inside the track, with its
 * travel shortened by the thumb's size, instead of centring it on the value. Every constructor
 * passes straight through to the matching SeekBar constructor.
 */
package com.privodex.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SeekInsideBar extends SeekBar {

	@Override
	public DrawType defaultDrawType() {
		return DrawType.INSIDE;
	}

	public SeekInsideBar(Context context) {
		super(context);
	}

	public SeekInsideBar(Context context, String styleName) {
		super(context, styleName);
	}
	
	public SeekInsideBar(Context context, float minValue, float maxValue, float defaultValue) {
		super(context, minValue, maxValue, defaultValue);
	}

	public SeekInsideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SeekInsideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SeekInsideBar(Context context, String styleName, float minValue, float maxValue, float defaultValue) {
		super(context, styleName, minValue, maxValue, defaultValue);
	}

	public SeekInsideBar(Context context, AttributeSet attrs, int defStyle, String styleName, float minValue, float maxValue, float defaultValue) {
		super(context, attrs, defStyle, styleName, minValue, maxValue, defaultValue);
	}
}
