/*
 * Builds StateListDrawables for pressed, selected, disabled and normal states, either from named
 * drawables fetched through GlobalResource with a per-state alpha or from plain colors. The
 * default alphas are static and shared; changing them affects only drawables built afterwards with
 * forTap set. The named-drawable builders all end in createStateListDrawable, where entry order
 * decides which drawable shows.
 */
package com.privodex.zlegacy;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.privodex.GlobalResource;

public class GlobalStateList {

	private static final String TAG = GlobalStateList.class.getSimpleName();

	/**
	 * Alpha runs from 0 (transparent) to 255 (opaque); 127 draws the pressed and selected states
	 * at about half opacity.
	 */
	private static int defaultNormalAlpha = 255;
	private static int defaultPressedAlpha = 127;
	private static int defaultSelectedAlpha = 127;

	public static void setDefaultNormalAlpha(int alpha) {
		defaultNormalAlpha = alpha;
	}

	public static void setDefaultPressedAlpha(int alpha) {
		defaultPressedAlpha = alpha;
	}

	public static void setDefaultSelectedAlpha(int alpha) {
		defaultSelectedAlpha = alpha;
	}

	public static int getDefaultNormalAlpha() {
		return defaultNormalAlpha;
	}

	public static int getDefaultPressedAlpha() {
		return defaultPressedAlpha;
	}

	public static int getDefaultSelectedAlpha() {
		return defaultSelectedAlpha;
	}

	/**
	 * One name serves all three states with the tap alphas, so the same image only fades when
	 * pressed or selected.
	 */
	public static StateListDrawable getStateListDrawable(String drawableName) {
		return getStateListDrawable(drawableName, drawableName, drawableName, true);
	}

	public static StateListDrawable getStateListDrawable(String normalDrawableName, String pressedDrawableName, String selectedDrawableName) {
		return getStateListDrawable(normalDrawableName, pressedDrawableName, selectedDrawableName, false);
	}

	public static StateListDrawable getStateListDrawable(String normalDrawableName, String pressedDrawableName, String selectedDrawableName, boolean forTap) {

		// Without forTap every state is fully opaque, so only the choice of image marks the state.
		if (forTap == false) {
			return getStateListDrawable(normalDrawableName, pressedDrawableName, selectedDrawableName, 255, 255, 255);
		} else {
			return getStateListDrawable(normalDrawableName, pressedDrawableName, selectedDrawableName, defaultNormalAlpha, defaultPressedAlpha, defaultSelectedAlpha);
		}
	}

	public static StateListDrawable getStateListDrawable(String normalDrawableName, String pressedDrawableName, String selectedDrawableName, int normal, int pressed, int selected) {

		return createStateListDrawable(normalDrawableName, pressedDrawableName, selectedDrawableName, normal, pressed, selected);
	}

	private static StateListDrawable createStateListDrawable(String normalDrawableName, String pressedDrawableName, String selectedDrawableName, int normal, int pressed, int selected) {

		Drawable normalDrawable = null;
		Drawable pressedDrawable = null;
		Drawable selectedDrawable = null;

		// A null or empty name leaves that state out of the list entirely.
		if (normalDrawableName != null && !normalDrawableName.equals("")) {
			normalDrawable = getDrawableWithAlpha(normal, normalDrawableName);
		}

		if (pressedDrawableName != null && !pressedDrawableName.equals("")) {
			pressedDrawable = getDrawableWithAlpha(pressed, pressedDrawableName);
		}

		if (selectedDrawableName != null && !selectedDrawableName.equals("")) {
			selectedDrawable = getDrawableWithAlpha(selected, selectedDrawableName);
		}

		return createStateListDrawable(normalDrawable, pressedDrawable, selectedDrawable);
	}

	/**
	 * StateListDrawable shows the first entry whose state set matches, so order matters: pressed
	 * wins over selected, and the empty set, which matches every state, must come last or it would
	 * hide the others. The selected image also serves disabled views.
	 */
	private static StateListDrawable createStateListDrawable(Drawable normalDrawable, Drawable pressedDrawable, Drawable selectedDrawable) {

		StateListDrawable stateListDrawable = new StateListDrawable();

		if (pressedDrawable != null) {
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		}

		if (selectedDrawable != null) {

			stateListDrawable.addState(new int[] { android.R.attr.state_selected }, selectedDrawable);
			stateListDrawable.addState(new int[] { -android.R.attr.state_enabled }, selectedDrawable);
		}

		if (normalDrawable != null) {
			stateListDrawable.addState(new int[] {}, normalDrawable);
		}

		return stateListDrawable;
	}

	private static Drawable getDrawableWithAlpha(int alpha, String imageName) {

		Drawable drawable = GlobalResource.getDrawable(imageName);
		if (drawable != null) {

			// mutate gives this drawable its own state, so the alpha does not change other
			// drawables loaded from the same resource.
			drawable.mutate().setAlpha(alpha);
			return drawable;
		}

		return null;
	}

	/**
	 * A value of -1 leaves that state out; as an int color -1 is opaque white, which therefore
	 * cannot be used. Disabled comes first, so a disabled view shows disabledColor even when
	 * selected or pressed.
	 */
	public static Drawable getColorStateList(int disabledColor, int normalColor, int selectedColor, int pressedColor) {

		StateListDrawable drawable = new StateListDrawable();

		if (disabledColor != -1) { 
			drawable.addState(new int [] { -android.R.attr.state_enabled } , new ColorDrawable(disabledColor));
		}
		if (selectedColor != -1) { 
			drawable.addState(new int [] { android.R.attr.state_selected}, new ColorDrawable(selectedColor));
		}
		if (pressedColor != -1) { 
			drawable.addState(new int [] { android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
		}
		// Added after pressed and selected, which an enabled view would never reach otherwise.
		if (normalColor != -1) { 
			drawable.addState(new int [] {android.R.attr.state_enabled } , new ColorDrawable(normalColor));
		}

		return drawable;
	}

}
