/*
 * Builds the spin variant of a 3D transform animation: the constructor maps SPIN_LEFT to
 * SpinType.LEFT and SPIN_RIGHT to RIGHT, and getAnimationTransform derives a copy of a given
 * transform at half its x and y scale, turned two full turns one way or the other. The spin type
 * is kept when copying and is written out as animation-detail-type, as its int code in the string
 * form and as the enum in the option map.
 */
package com.privodex.lang.transform.animation;

import com.privodex.lang.OptionMap;
import com.privodex.lang.transform.Transform3D;
import com.privodex.lang.transform.Transform3DAnimation;

/**
 * Transform 3D Spin Animation.
 */
public class Transform3DSpinAnimation extends Transform3DAnimation implements Cloneable {
	
	/** Spin type. */
	protected SpinType mSpinType;

	/**
	 * Constructor.
	 * 
	 * @param optionMap
	 */
	public Transform3DSpinAnimation(OptionMap optionMap) {
		super(optionMap);
		
		// Any other animation type leaves the spin type unassigned, and parsableDescription calls
		// toInt on it, so it must be set through a setter first.
		if (mType != AnimationType.SPIN_LEFT && mType != AnimationType.SPIN_RIGHT)
			return;
		
		if (mType == AnimationType.SPIN_LEFT)
			mSpinType = SpinType.fromInt(0);
		else
			mSpinType = SpinType.fromInt(1);
	}

	public Transform3DSpinAnimation(Transform3DSpinAnimation animation) throws CloneNotSupportedException {
		super(animation);
		
		this.mSpinType = SpinType.fromInt(animation.mSpinType.toInt());
	}
	
	@Override
	public Transform3DSpinAnimation clone() throws CloneNotSupportedException {
		return new Transform3DSpinAnimation(this);
	}
	
	/**
	 * Set spin type.
	 * 
	 * @param spinType   Spin type.
	 */
	public void setSpinType(SpinType spinType) {
		this.mSpinType = spinType;
	}
	
	public void setAnimationDetailType(int type) {
		mSpinType = SpinType.fromInt(type);
	}
	
	@Override
	public Transform3D getAnimationTransform(Transform3D transform, InOutType inOutType) {
		
		Transform3D animTransform = new Transform3D(transform);
		
		// Scale, Translate 설정.
		animTransform.translate = transform.translate;
		// Unlike the angle, halving applies for every in/out pairing; z scale is reset to 1.0.
		animTransform.scale = new Transform3D.Scale(transform.scale.sx * 0.5, transform.scale.sy * 0.5, 1.0);
		
		// Degree 설정.
		if ((inOutType == InOutType.IN && mSpinType == SpinType.LEFT) || (inOutType == InOutType.OUT && mSpinType == SpinType.RIGHT)) {
			// IN with LEFT or OUT with RIGHT adds 720 degrees, so 30 becomes 750; the opposite
			// pairs subtract 720, so 30 becomes -690; any other pairing keeps the angle.
			animTransform.setDegree(animTransform.getDegree() + 720.0); // + 720
		} else if ((inOutType == InOutType.IN && mSpinType == SpinType.RIGHT) || (inOutType == InOutType.OUT && mSpinType == SpinType.LEFT)) {
			animTransform.setDegree(animTransform.getDegree() - 720.0); // - 720
		}
			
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
		
		return description + "animation-detail-type='" + mSpinType.toInt() + "' ";
	}
	
	@Override
	public OptionMap descriptionOptionMap() {
		OptionMap description = new OptionMap();
		description.put("animation-type", mType);
        description.put("inout-type", mInOutType);
        description.put("timeRange", mTimeRange);
        description.put("identifier", mIdentifier);
        description.put("origin-opacity", mOriginOpacity);
		description.put("animation-detail-type", mSpinType);
		
		return description;
	}
	
	public enum SpinType {
		
		LEFT,
		RIGHT;
		
		/**
		 * Code 0 gives LEFT, and every other int, including negatives, gives RIGHT; this inverts
		 * toInt, so setAnimationDetailType accepts the values that parsableDescription writes.
		 */
		public static SpinType fromInt(int spinType) {
			switch (spinType) {
			case 0:
				return SpinType.LEFT;
			default:
				return SpinType.RIGHT;
			}
		}
		
		public int toInt() {
			switch (this) {
			case LEFT:
			default:
				return 0;
			case RIGHT:
				return 1;
			}
		}
		
	}
	
}
