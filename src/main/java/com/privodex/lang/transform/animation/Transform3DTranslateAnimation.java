/*
 * Builds the slide variant of a 3D transform animation: the constructor maps TO_RIGHT, TO_LEFT,
 * TO_BOTTOM and TO_TOP to the four TranslateType constants, and getAnimationTransform derives a
 * copy of a given transform shifted by one unit along x or y according to that type and the in/out
 * direction. Scale is carried over except for z, which is reset to 1.0. The translate type is kept
 * when copying and is written out as animation-detail-type, as its int code in the string form and
 * as the enum in the option map.
 */
package com.privodex.lang.transform.animation;

import com.privodex.lang.OptionMap;
import com.privodex.lang.transform.Transform3D;
import com.privodex.lang.transform.Transform3DAnimation;

/**
 * Transform 3D Translate Animation.
 */
public class Transform3DTranslateAnimation extends Transform3DAnimation implements Cloneable {

	/** Translate type. */
	protected TranslateType mTranslateType;

	/**
	 * Constructor.
	 * 
	 * @param optionMap
	 */
	public Transform3DTranslateAnimation(OptionMap optionMap) {
		super(optionMap);
		
		// Any other animation type leaves the translate type unassigned, and parsableDescription
		// calls toInt on it, so it must be set through a setter first.
		if (mType != AnimationType.TO_RIGHT && mType != AnimationType.TO_LEFT
				&& mType != AnimationType.TO_BOTTOM && mType != AnimationType.TO_TOP)
			return;
		
		// Codes 0 to 3 give LEFT_TO_RIGHT, RIGHT_TO_LEFT, TOP_TO_BOTTOM and BOTTOM_TO_TOP, in that
		// order.
		if (mType == AnimationType.TO_RIGHT)
			mTranslateType = TranslateType.fromInt(0);
		else if (mType == AnimationType.TO_LEFT)
			mTranslateType = TranslateType.fromInt(1);
		else if (mType == AnimationType.TO_BOTTOM)
			mTranslateType = TranslateType.fromInt(2);
		else
			mTranslateType = TranslateType.fromInt(3);
	}

	public Transform3DTranslateAnimation(Transform3DTranslateAnimation animation) throws CloneNotSupportedException {
		super(animation);
		
		// The source's translate type must be non-null; the int round trip yields the same enum
		// constant.
		this.mTranslateType = TranslateType.fromInt(animation.mTranslateType.toInt());
	}
	
	@Override
	public Transform3DTranslateAnimation clone() throws CloneNotSupportedException {
		return new Transform3DTranslateAnimation(this);
	}
	
	/**
	 * Set translate type.
	 * 
	 * @param translateType	Translate type.
	 */
	public void setTranslateType(TranslateType translateType) {
		this.mTranslateType = translateType;
	}
	
	public void setAnimationDetailType(int type) {
		mTranslateType = TranslateType.fromInt(type);
	}
	
	@Override
	public Transform3D getAnimationTransform(Transform3D transform, InOutType inOutType) {
		
		Transform3D animTransform = new Transform3D(transform);
		Transform3D.Scale scale = new Transform3D.Scale(transform.scale.sx, transform.scale.sy, 1.0);
		// Starts as a copy of the input translate, which is used unchanged when none of the
		// pairings below matches.
		Transform3D.Translate translate = new Transform3D.Translate(transform.translate);
		
		// Each direction's IN case shares a branch with the opposite direction's OUT case, so IN
		// with LEFT_TO_RIGHT at x 0.25 gives x -0.75; every shifted branch also sets z translate
		// to 0.0.
		if ((inOutType == InOutType.IN && mTranslateType == TranslateType.LEFT_TO_RIGHT) || (inOutType == InOutType.OUT && mTranslateType == TranslateType.RIGHT_TO_LEFT)) {
			translate = new Transform3D.Translate(transform.translate.x - 1.0, transform.translate.y, 0.0);
		} else if ((inOutType == InOutType.IN && mTranslateType == TranslateType.RIGHT_TO_LEFT) || (inOutType == InOutType.OUT && mTranslateType == TranslateType.LEFT_TO_RIGHT)) {
			translate = new Transform3D.Translate(transform.translate.x + 1.0, transform.translate.y, 0.0);
		} else if ((inOutType == InOutType.IN && mTranslateType == TranslateType.TOP_TO_BOTTOM) || (inOutType == InOutType.OUT && mTranslateType == TranslateType.BOTTOM_TO_TOP)) {
			translate = new Transform3D.Translate(transform.translate.x, transform.translate.y - 1.0, 0.0);
		} else if ((inOutType == InOutType.IN && mTranslateType == TranslateType.BOTTOM_TO_TOP) || (inOutType == InOutType.OUT && mTranslateType == TranslateType.TOP_TO_BOTTOM)) {
			translate = new Transform3D.Translate(transform.translate.x, transform.translate.y + 1.0, 0.0);
		}
		
		animTransform.scale = scale;
		animTransform.translate = translate;
		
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
		
		return description + "animation-detail-type='" + mTranslateType.toInt() + "' ";
	}
	
	@Override
	public OptionMap descriptionOptionMap() {
		OptionMap description = new OptionMap();
		description.put("animation-type", mType);
        description.put("inout-type", mInOutType);
        description.put("timeRange", mTimeRange);
        description.put("identifier", mIdentifier);
        description.put("origin-opacity", mOriginOpacity);
		description.put("animation-detail-type", mTranslateType);
		
		return description;
	}
	
	/**
	 * Translate type.
	 */
	public enum TranslateType {
		
		LEFT_TO_RIGHT,
		RIGHT_TO_LEFT,
		TOP_TO_BOTTOM,
		BOTTOM_TO_TOP;
	
		public static TranslateType fromInt(int translateType) {
			// Any int other than 0, 1 or 2 gives BOTTOM_TO_TOP, so out-of-range detail codes are
			// not rejected.
			switch (translateType) {
			case 0:
				return LEFT_TO_RIGHT;
			case 1:
				return RIGHT_TO_LEFT;
			case 2:
				return TOP_TO_BOTTOM;
			default:
				return BOTTOM_TO_TOP;
			}
		}
	
		public int toInt() {
			if (this == LEFT_TO_RIGHT)
				return 0;
			else if (this == RIGHT_TO_LEFT)
				return 1;
			else if (this == TOP_TO_BOTTOM)
				return 2;
			else
				return 3;
		}
	}
	
}
