/*
 * Builds the zoom variant of a 3D transform animation: the constructor maps the option map's
 * ZOOM_IN type to ScaleType.UP and ZOOM_OUT to DOWN, and getAnimationTransform derives a copy of a
 * given transform scaled by 0.5 or 1.5 according to that scale type and the in/out direction. The
 * scale type is kept when copying and is written out as animation-detail-type, as its int code in
 * the string form and as the enum in the option map.
 */
package com.privodex.lang.transform.animation;

import com.privodex.lang.OptionMap;
import com.privodex.lang.transform.Transform3D;
import com.privodex.lang.transform.Transform3DAnimation;

/**
 * Transform 3D Scale Animation.
 */
public class Transform3DScaleAnimation extends Transform3DAnimation implements Cloneable {
	
	/** Scale type. */
	protected ScaleType mScaleType;

	/**
	 * Constructor.
	 * 
	 * @param optionMap
	 */
	public Transform3DScaleAnimation(OptionMap optionMap) {
		super(optionMap);
		
		// Any other animation type leaves the scale type unassigned here, so it must be set
		// through a setter before parsableDescription, which calls toInt on it.
		if (mType != AnimationType.ZOOM_IN && mType != AnimationType.ZOOM_OUT)
			return;
		
		if (mType == AnimationType.ZOOM_IN)
			mScaleType = ScaleType.fromInt(0);
		else
			mScaleType = ScaleType.fromInt(1);
	}

	public Transform3DScaleAnimation(Transform3DScaleAnimation animation) throws CloneNotSupportedException {
		super(animation);
		
		// The source's scale type must be non-null; the int round trip yields the same enum
		// constant.
		this.mScaleType = ScaleType.fromInt(animation.mScaleType.toInt());
	}
	
	@Override
	public Transform3DScaleAnimation clone() throws CloneNotSupportedException {
		return new Transform3DScaleAnimation(this);
	}
	
	/**
	 * Set scale type.
	 * 
	 * @param scaleType	Scale type.
	 */
	public void setScaleType(ScaleType scaleType) {
		this.mScaleType = scaleType;
	}
	
	public void setAnimationDetailType(int type) {
		mScaleType = ScaleType.fromInt(type);
	}
	
	@Override
	public Transform3D getAnimationTransform(Transform3D transform, InOutType inOutType) {
		
		Transform3D animTransform = new Transform3D(transform);
		// IN with UP or OUT with DOWN halves x and y (sx 2.0 gives 1.0); the opposite pairs
		// multiply by 1.5 (sx 2.0 gives 3.0); both reset z to 1.0, and any other pairing keeps the
		// copied scale.
		if ((inOutType == InOutType.IN && mScaleType == ScaleType.UP) || (inOutType == InOutType.OUT && mScaleType == ScaleType.DOWN))
			animTransform.scale = new Transform3D.Scale(transform.scale.sx * 0.5, transform.scale.sy * 0.5, 1.0);
		else if ((inOutType == InOutType.IN && mScaleType == ScaleType.DOWN) || (inOutType == InOutType.OUT && mScaleType == ScaleType.UP))
			animTransform.scale = new Transform3D.Scale(transform.scale.sx * 1.5, transform.scale.sy * 1.5, 1.0);
		
		animTransform.translate = transform.translate;
		
		return animTransform;
	}
	
	/** 
	 * Parsable option description.
	 * 
	 * @return option description
	 */
	@Override
	public String parsableDescription() {
		String description = super.parsableDescription();
		
		return description + "animation-detail-type='" + mScaleType.toInt() + "' ";
	}
	
	@Override
	public OptionMap descriptionOptionMap() {
		OptionMap description = new OptionMap();
		description.put("animation-type", mType);
        description.put("inout-type", mInOutType);
        description.put("timeRange", mTimeRange);
        description.put("identifier", mIdentifier);
        description.put("origin-opacity", mOriginOpacity);
		description.put("animation-detail-type", mScaleType);
		
		return description;
	}

	public enum ScaleType {
		
		UP,
		DOWN;
		
		public static ScaleType fromInt(int scaleType) {
			switch (scaleType) {
			case 0:
				return ScaleType.UP;
			default:
				return ScaleType.DOWN;
			}
		}
		
		public int toInt() {
			switch (this) {
			case UP:
			default:
				return 0;
			case DOWN:
				return 1;
			}
		}
		
	}
	
}
