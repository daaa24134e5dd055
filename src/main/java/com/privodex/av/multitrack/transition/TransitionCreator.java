/*
 * Builds transitions from preset items found by category and name: the preset item creates the
 * instance for a track size and time range, and the result is then adjusted by its type. Asset and
 * complex transitions get the GLFilterTransitionMask class name, set on the asset part for complex
 * ones. Only complex transitions take a hue from the transition_hue option.
 */
package com.privodex.av.multitrack.transition;

import com.privodex.ag.geometry.AGSize;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.transition.TransitionPresetData;
import com.privodex.preset.transition.TransitionPresetItem;

/**
 * Creates Transition instances from transition preset data.
 */
public class TransitionCreator {

	/**
	 * Create transition instance with options from transition preset data.
	 */
	public static Transition createTransition(String name, String categoryName, TimeRange timeRange, AGSize trackSize, OptionMap options) {

		TransitionPresetItem transitionPresetItem = TransitionPresetData.data().getItem(categoryName, name);
		if (transitionPresetItem != null) {
			return createTransition(transitionPresetItem, timeRange, trackSize, options);
		}
		
		return null;
	}

	public static Transition createTransition(TransitionPresetItem transitionPresetItem, TimeRange timeRange, AGSize trackSize, OptionMap options) {

		if (transitionPresetItem == null) {
			return null;
		}

		Transition transition = transitionPresetItem.createTransitionWithTrackSize(trackSize, timeRange);

		// The casts need the runtime class to match the reported type; a mismatch throws
		// ClassCastException.
		if (transition.getTransitionType() == Transition.TransitionType.ASSET) {
			transition.setClassName("GLFilterTransitionMask");
			return (AssetTransition) transition;

		} else if (transition.getTransitionType() == Transition.TransitionType.COMPLEX) {
			ComplexTransition complexTransition = (ComplexTransition) transition;
			complexTransition.getAssetTransition().setClassName("GLFilterTransitionMask");

			if (options != null && options.containsKey("transition_hue")) {
				// The option value must be a Float, or the cast throws; a null value keeps the
				// preset's hue.
				Float hue = (Float) options.get("transition_hue");
				if (hue != null) {
					complexTransition.setHue(hue.floatValue());
				}
			}

			return complexTransition;

		} else if (transition.getTransitionType() == Transition.TransitionType.PROCESS) {
			return (ProcessTransition) transition;
		}

		// Reached only when the type is unset, so such a transition is dropped.
		return null;
	}
}
