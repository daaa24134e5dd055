/*
 * Models a transition placed between timeline clips: its type, name and category, its start, end
 * and duration kept in step with a TimeRange, and rendering options such as transform, fill, mask,
 * blend, hue and time animation. initWithOptions fills an instance from an OptionMap by routing
 * string entries to setValue and nested maps to setData, then rebuilds the range from start and
 * duration and may remap the category. appendBasicTo writes the same fields back as XML-style tags
 * into a Data buffer. The static validate methods cap a transition's length at half a clip and
 * place it so that it ends where the clip ends.
 */
package com.privodex.av.multitrack.transition;

import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.data.Data;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLMaskPosition;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.timeline.layout.ClipLayout;

import java.util.Locale;

public class Transition extends TransitionBase implements Cloneable {
	
	public static final int FLAG_NORMAL = 0x00;
	public static final int FLAG_TOOSHORT = 0x01;
	
	public enum TransitionType {
		ASSET, // 에셋 전환
		PROCESS, // 프로세스 전환
		COMPLEX; // 복합 전환
		
		/**
		 * 인덱스 반환
		 */
		public int asInt() {
			// Indices are fixed at 0 to 2 in declaration order; with only three constants the
			// default branch is never taken.
			switch (this) {
			case ASSET:
				return 0;
			case PROCESS:
				return 1;
			case COMPLEX:
				return 2;
			default:
				return -1;
			}
		}
	}
	
	public enum TimeAnimation {
		NONE,
		OVERLAP,
		BASIC,
		FRONTDELAY,
		BACKDELAY,
		FADE;
		
		/**
		 * Only these exact lowercase strings match; any other text, including a different case
		 * such as "Fade", becomes NONE, and a null argument throws at the first equals call.
		 */
		public static TimeAnimation fromString(String animationTypeString) {
			
			if (animationTypeString.equals("overlap")) {
				return OVERLAP;
			}
			if (animationTypeString.equals("basic")) {
				return BASIC;
			}
			if (animationTypeString.equals("front-delay")) {
				return FRONTDELAY;
			}
			if (animationTypeString.equals("back-delay")) {
				return BACKDELAY;
			}
			if (animationTypeString.equals("fade")) {
				return FADE;
			}
			
			return NONE;
		}
		
		/**
		 * Gives the same strings that fromString accepts, so a round trip keeps the value; "none"
		 * is not matched by fromString but still falls back to NONE.
		 */
		public String asString() {
			
			if (this == OVERLAP) {
				return "overlap";
			}
			if (this == BASIC) {
				return "basic";
			}
			if (this == FRONTDELAY) {
				return "front-delay";
			}
			if (this == BACKDELAY) {
				return "back-delay";
			}
			if (this == FADE) {
				return "fade";
			}
			
			return "none";
		}
		
		/**
		 * These indices are not the ordinals: OVERLAP gives 0 although its ordinal is 1, and NONE
		 * gives -1.
		 */
		public int asInt() {
			
			switch (this) {
			case OVERLAP:
				return 0;
			case BASIC:
				return 1;
			case FRONTDELAY:
				return 2;
			case BACKDELAY:
				return 3;
			case FADE:
				return 4;
			default:
				return -1;
			}
		}
	}

	/**
	 * MIN_DURATION is the smallest half-clip length the validate methods accept, in the same units
	 * as Time.getValue().
	 */
	public static final long MIN_DURATION = 200000;
	public static final long MAX_DURATION = 3000000;
	public static final long GAP_DURATION = 100000;
	
    /**
     * setValue and setData match these keys ignoring case, and several of them are also the
     * element names that appendBasicTo writes.
     */
    public static final String TAG_TYPE = "type";
    public static final String TAG_NAME = "name";
    public static final String TAG_CATEGORY_NAME = "category-name";
    public static final String TAG_DURATION = "duration";
    public static final String TAG_APPLY_DURATION = "apply-duration";
    public static final String TAG_START = "start";
    public static final String TAG_START_OFFSET = "start-offset";
    public static final String TAG_END = "end";
    public static final String TAG_PROCESS_CLASS_NAME = "process-class-name";
    public static final String TAG_PROCESS_START = "process-start";
    public static final String TAG_PROCESS_DURATION = "process-duration";
    public static final String TAG_CLASS_NAME = "class-name";
    public static final String TAG_HUE = "hue";
    public static final String TAG_ASSET = "asset";
    public static final String TAG_FILE_NAME = "filename";
    public static final String TAG_TRANSFORM_MODE = "transform-mode";
    public static final String TAG_FILL_MODE = "fill-mode";
    public static final String TAG_MASK_POSITION = "mask-position";
    public static final String TAG_DATA = "data";
    public static final String TAG_ANIMATION_TYPE = "animation-type";
    public static final String TAG_BLEND_MODE = "blend-mode";
    public static final String TAG_EXTRA = "extra";
    public static final String TAG_TIME = "time";
    public static final String TAG_VALUE = "value";


	// Type
	protected TransitionType mTransitionType;
	// Name
	protected String mName;
	protected String mGroupName;
	protected String mCategoryName;
	protected String mClassName;

	protected OptionMap mOptions;

	// Time information
	protected Time mDuration;
	protected Time mApplyDuration;
	protected Time mStart;
	protected Time mEnd;

	// Time range information
	protected TimeRange mTimeRange = new TimeRange();

	// Options
	protected TimeAnimation mAnimationType;
	/**
	 * Defaults to 1, and appendBasicTo always writes it, even if no hue was ever set.
	 */
	protected float mHueValue = 1;
	protected GLTransformMode mTransformMode;
	protected GLFillMode mFillMode;
	protected GLMaskPosition mMaskPosition;
	protected GLBlendMode mBlendMode;

	public Transition() {
		super();
	}

	/**
	 * Delegates to initWithTransition; if the source is null, every field keeps its default value.
	 */
	public Transition(Transition transition) {
		initWithTransition(transition);
	}

	/**
	 * Time values and the range are cloned so that later edits do not reach the source, while
	 * strings and mode values are shared. A null time field in the source leaves this instance's
	 * value in place, and mTransitionType and mGroupName are not copied at all. Returns this so it
	 * can be chained, as clone does.
	 */
	public Transition initWithTransition(Transition transition) {

		if (transition != null) {

			// Copy name
			mName = transition.mName;
			mClassName = transition.mClassName;
			mCategoryName = transition.mCategoryName;

			// Copy time information
			if (transition.mDuration != null) {
				mDuration = transition.mDuration.clone();
			}
			if (transition.mApplyDuration != null) {
				mApplyDuration = transition.mApplyDuration.clone();
			}
			if (transition.mStart != null) {
				mStart = transition.mStart.clone();
			}
			if (transition.mEnd != null) {
				mEnd = transition.mEnd.clone();
			}
			if (transition.mTimeRange != null) {
				// The range is cloned on its own, so the copy's range is a separate object from
				// its mStart, mEnd and mDuration clones.
				mTimeRange = transition.mTimeRange.clone();
			}

			// Copy options
			mMaskPosition = transition.mMaskPosition;
			mTransformMode = transition.mTransformMode;
			mFillMode = transition.mFillMode;
			mBlendMode = transition.mBlendMode;
			mHueValue = transition.mHueValue;
			mAnimationType = transition.mAnimationType;

			// Copy extra data
			mOptions = transition.mOptions;
			if (mOptions == null) {
				mOptions = new OptionMap();
			} else {
				mOptions = mOptions.clone();
			}

		}

		return this;
	}

	/**
	 * A null value keeps the current animation type; any unrecognised string sets NONE.
	 */
	public void setAnimateTypeString(String animationTypeString) {

		if (animationTypeString != null) {
			mAnimationType = TimeAnimation.fromString(animationTypeString);
		}
	}

	public TimeAnimation getTimeAnimation() {
		return mAnimationType;
	}

	public void setTransitionType(TransitionType transitionType) {
		this.mTransitionType = transitionType;
	}

	public TransitionType getTransitionType() {
		return mTransitionType;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getCategoryName() {
		return mCategoryName;
	}

	public void setCategoryName(String mCategoryName) {
		this.mCategoryName = mCategoryName;
	}

	/**
	 * Lowercases with the English locale so the result does not depend on the device locale; a
	 * null argument throws.
	 */
	public void setGroupName(String mGroupName) {
		this.mGroupName = mGroupName.toLowerCase(Locale.ENGLISH);
	}

	public String getGroupName() {
		return mGroupName;
	}

	public String getClassName() {
		return mClassName;
	}

	public void setClassName(String mClassName) {
		this.mClassName = mClassName;
	}

	public OptionMap getOptions() {
		return mOptions;
	}

	public void setOptions(OptionMap options) {
		mOptions = options;
	}

	public OptionMap processInfo() {
		return null;
	}

	public Time getDuration() {
		return mDuration;
	}

	/**
	 * Also pushes the value into mTimeRange; setStart and setEnd do the same, so the field and the
	 * range stay in step.
	 */
	public void setDuration(Time duration) {
		mDuration = duration;
		mTimeRange.setDuration(mDuration);
	}

	public void setApplyDuration(Time duration) {
		mApplyDuration = duration;
	}

	public Time getApplyDuration() {
		return mApplyDuration;
	}

	public Time getEnd() {
		return mEnd;
	}

	public void setEnd(Time mEnd) {
		this.mEnd = mEnd;
		mTimeRange.setEnd(mEnd);
	}

	public Time getStart() {
		return mStart;
	}

	public void setStart(Time mStart) {
		this.mStart = mStart;
		mTimeRange.setStart(mStart);
	}

	public TimeRange getTimeRange() {
		return mTimeRange;
	}

	/**
	 * Replaces the range object and reads start, duration and end back from it, so the three
	 * fields show whatever the range reports. mApplyDuration is left unchanged.
	 */
	public void setTimeRange(TimeRange mTimeRange) {
		this.mTimeRange = mTimeRange;

		mDuration = mTimeRange.getDuration();
		mStart = mTimeRange.getStart();
		mEnd = mTimeRange.getEnd();
	}

	public GLBlendMode getBlendMode() {
		return mBlendMode;
	}

	public void setBlendMode(GLBlendMode blendMode) {
		mBlendMode = blendMode;
	}

	public GLTransformMode getTransformMode() {
		return mTransformMode;
	}

	public void setTransformMode(GLTransformMode transformMode) {
		mTransformMode = transformMode;
	}

	public GLFillMode getFillMode() {
		return mFillMode;
	}

	public void setFillMode(GLFillMode fillMode) {
		mFillMode = fillMode;
	}

	public GLMaskPosition getMaskPosition() {
		return mMaskPosition;
	}

	public void setMaskPosition(GLMaskPosition maskPosition) {
		mMaskPosition = maskPosition;
	}

	public float getHue() {
		return mHueValue;
	}

	public void setHue(float hueValue) {
		mHueValue = hueValue;
	}

	@Override
	public boolean appendExtraEnabled() {
		return true;
	}

	@Override
	public void appendBeginTo(Data parentData) {
		super.appendBeginTo(parentData);

	}

	@Override
	public void appendBasicTo(Data parentData) {
		// Requires the range's start and end, the duration and the apply duration to be non-null,
		// or the toXmlString calls throw. End and start come from the range, while duration comes
		// from the mDuration field.
		super.appendBasicTo(parentData);

		// Time data
		parentData.appendTabString("<!-- TIME -->");
		parentData.appendTabFormat("<end time='%s' />", getTimeRange().getEnd().toXmlString());
		parentData.appendTabFormat("<start time='%s' />", getTimeRange().getStart().toXmlString());
		parentData.appendTabFormat("<duration time='%s' />", getDuration().toXmlString());
		parentData.appendTabFormat("<apply-duration time='%s' />", getApplyDuration().toXmlString());
		parentData.appendString("\n");

		// Transform
		parentData.appendTabString("<!-- TRANSFORM -->");
		// Each option is written only when it is set; the animation type is written as its string
		// name, while the other modes are written as their integer codes.
		if (getTransformMode() != null) {
			parentData.appendTabFormat("<transform-mode value='%d' />", getTransformMode().asInt());
		}
		if (getFillMode() != null) {
			parentData.appendTabFormat("<fill-mode value='%d' />", getFillMode().asInt());
		}
		if (getMaskPosition() != null) {
			parentData.appendTabFormat("<mask-position value='%d' />", getMaskPosition().asInt());
		}
		if (getTimeAnimation() != null) {
			parentData.appendTabFormat("<animation-type value='%s' />", getTimeAnimation().asString());
		}
		if (getBlendMode() != null) {
			parentData.appendTabFormat("<blend-mode value='%d' />", getBlendMode().asInt());
		}
		parentData.appendTabFormat("<hue value='%f' />", getHue());
		
		// Options
		if (getOptions() != null && getOptions().size() > 0) {
			parentData.appendString("\n");
			parentData.appendTabString("<options>");
			// The shift of +1 and the shift of -1 must stay paired, or every line written later is
			// indented wrongly.
			parentData.appendTabCountShift(1);
			getOptions().forEach((key, value) -> parentData.appendTabFormat("<option key='%s'>%s</option>", key, value));
			parentData.appendTabCountShift(-1);
			parentData.appendTabString("</options>");
		}
	}

	@Override
	public void appendExtraTo(Data parentData) {
		super.appendExtraTo(parentData);
	}
	
	@Override
	public void appendEndTo(Data parentData) {
		super.appendEndTo(parentData);
		// Lowers the indent by one before the closing tag, so the tag sits one level out from the
		// body lines.
		parentData.appendTabCountShift(-1);
		parentData.appendTabString("</transition>");
	}

	/**
	 * The order matters. First the fields are set from the entries. Next the range is rebuilt from
	 * start and duration, replacing the end value read from the entries with whatever the new
	 * range reports. Last comes the category migration, which needs mName, so the options must
	 * include a name. A null options map throws.
	 */
	public void initWithOptions(OptionMap options) {

		options.forEach((key, value) -> {
			if (value instanceof String) {
				setValue(key, (String) value);
			} else if (value instanceof OptionMap) {
				setData(key, (OptionMap) value);
			}
		});
		
		// Set time range
		setTimeRange(new TimeRange(getStart(), getDuration()));

		// If category name is changed
		String newCategoryName = migrateCategory(mName, mCategoryName);
		if (newCategoryName != null) {
			mCategoryName = newCategoryName;
		}
	}
	
	/**
	 * Keys are matched ignoring case, and null or empty values are ignored. The category is stored
	 * uppercased with the US locale and the group name lowercased. The type goes through valueOf,
	 * so "asset" becomes ASSET and an unknown name throws IllegalArgumentException.
	 */
	public void setValue(String key, String value) {

		if (key.equalsIgnoreCase(Transition.TAG_NAME)) {
			if (value != null && value.length() > 0) {
				setName(value);
			}
		} else if (key.equalsIgnoreCase(Transition.TAG_CATEGORY_NAME)) {
			if (value != null && value.length() > 0) {
				setCategoryName(value.toUpperCase(Locale.US));
				setGroupName(value.toLowerCase());
			}
		} else if (key.equalsIgnoreCase(Transition.TAG_TYPE)) {
			if (value != null && value.length() > 0) {
				setTransitionType(TransitionType.valueOf(value.toUpperCase()));
			}
		}
	}

	/**
	 * The entries under "extra" are flattened: each one is passed back in recursively as a key and
	 * map, and each value must be an OptionMap or the cast throws. Time tags read their "time"
	 * entry, while other tags read "value"; GL modes are rebuilt from integer codes. Unknown keys
	 * are ignored.
	 */
	public void setData(String key, OptionMap data) {

		if (key.equalsIgnoreCase(TAG_EXTRA)) {
			data.forEach((extraKey, extraData) -> setData(extraKey, (OptionMap) extraData));
		}

		if (key.equalsIgnoreCase(Transition.TAG_END)) {
			setEnd(new Time(data.getString(TAG_TIME)));
		} else if (key.equalsIgnoreCase(Transition.TAG_START)) {
			setStart(new Time(data.getString(TAG_TIME)));
		} else if (key.equalsIgnoreCase(Transition.TAG_DURATION)) {
			setDuration(new Time(data.getString(TAG_TIME)));
		} else if (key.equalsIgnoreCase(Transition.TAG_APPLY_DURATION)) {
			setApplyDuration(new Time(data.getString(TAG_TIME)));
		} else if (key.equalsIgnoreCase(Transition.TAG_ANIMATION_TYPE)) {
			setAnimateTypeString(data.getString(TAG_VALUE));
		} else if (key.equalsIgnoreCase(Transition.TAG_HUE)) {
			setHue(data.getFloat(TAG_VALUE));
		} else if (key.equalsIgnoreCase(Transition.TAG_CLASS_NAME)) {
			setClassName(data.getString(TAG_VALUE));
		} else if (key.equalsIgnoreCase(Transition.TAG_TRANSFORM_MODE)) {
			setTransformMode(GLTransformMode.valueOf(data.getInt(TAG_VALUE)));
		} else if (key.equalsIgnoreCase(Transition.TAG_FILL_MODE)) {
			setFillMode(GLFillMode.valueOf(data.getInt(TAG_VALUE)));
		} else if (key.equalsIgnoreCase(Transition.TAG_MASK_POSITION)) {
			setMaskPosition(GLMaskPosition.valueOf(data.getInt(TAG_VALUE)));
		} else if (key.equalsIgnoreCase(Transition.TAG_BLEND_MODE)) {
			setBlendMode(GLBlendMode.valueOf(data.getInt(TAG_VALUE)));
		}
	}

	/**
	 * Uses the shorter clip's half length as the limit. If that is below MIN_DURATION, it returns
	 * null and leaves the transition unchanged. For example, with clips of 1000000 and 600000 the
	 * limit is 300000; a configured 400000 is cut to 300000, and the start becomes clip start +
	 * 1000000 - 300000, so the transition ends at the end of the first clip.
	 */
	public static Transition validateDuration(Clip clip, Clip nextClip, Transition transition) {

		long clipLength = clip.getDurationPassRanged().getValue();
		long nextClipLength = nextClip.getDurationPassRanged().getValue();
		long clipHalfLength = clipLength / 2;
		long nextClipHalfLength = nextClipLength / 2;

		// 두 클립 중 짧은 쪽의 절반 길이.
		long possibleHalfLength = Math.min(clipHalfLength, nextClipHalfLength); 
		// 트렌지션에 설정이 되어있는 길이.
		long transitionEnbaleLength = transition.getDuration().getValue();

		long validLength = 0;
		if (possibleHalfLength < Transition.MIN_DURATION) {
			// 최소 길이 미만!
			return null;
		} else {
			if (transitionEnbaleLength > possibleHalfLength) {
				// Valid 한 트렌지션의 길이는 possibleHalfLength.
				validLength = possibleHalfLength;
			} else {
				// Valid 한 트렌지션의 길이는 transitionEnbaleLength.
				validLength = transitionEnbaleLength;
			}
		}

		// 트렌지션의 길이는 이제 validLength가 되고, Start 시간이 조금 더 앞당겨짐.
		Time resultStart = Time.valueOf(clip.getStart().getValue() + clip.getDurationPassRanged().getValue() - validLength);
		Time resultDuration = Time.valueOf(validLength);

		transition.setTimeRange(new TimeRange(resultStart, resultDuration));

		return transition;
	}

	/**
	 * Works like the two-clip version but takes the limit from one clip only. For example, a clip
	 * of 300000 has a half of 150000, which is below MIN_DURATION, so the result is null.
	 */
	public static Transition validateDuration(Clip clip, Transition transition) {

		long clipLength = clip.getDurationPassRanged().getValue();
		long clipHalfLength = clipLength / 2;

		// 트렌지션에 설정이 되어있는 길이.
		long transitionEnbaleLength = transition.getDuration().getValue();

		long validLength = 0;
		if (clipHalfLength < Transition.MIN_DURATION) {
			// 최소 길이 미만!
			return null;
		} else {
			if (transitionEnbaleLength > clipHalfLength) {
				// Valid 한 트렌지션의 길이는 clipHalfLength.
				validLength = clipHalfLength;
			} else {
				// Valid 한 트렌지션의 길이는 transitionEnbaleLength.
				validLength = transitionEnbaleLength;
			}
		}

		// 트렌지션의 길이는 이제 validLength가 되고, Start 시간이 조금 더 앞당겨짐.
		Time resultStart = Time.valueOf(clip.getStart().getValue() + clip.getDurationPassRanged().getValue() - validLength);
		Time resultDuration = Time.valueOf(validLength);

		transition.setTimeRange(new TimeRange(resultStart, resultDuration));

		return transition;
	}

	/**
	 * A half length that is too short either removes the transition from the layout's clip, when
	 * the duration changed, or zeroes its range. Otherwise a longer transition is cut to the half
	 * length, a shorter one grows toward the apply duration but never past the half, and an equal
	 * one is kept. For example, with a half of 500000, a configured 300000 and an apply duration
	 * of 800000, the result is 500000; with an apply duration of 400000 it is 400000.
	 */
	public static void validateTimeRange(ClipLayout clipLayout, Transition transition, boolean isDurationChanged) {
		
		long clipLength = clipLayout.getTimeRange().getDurationValue();
		long clipHalfLength = clipLength / 2;
		
		// 트렌지션에 설정이 되어있는 길이.
		long transitionEnbaleLength = transition.getDuration().getValue();
		long transitionApplyEnableLength = transition.getApplyDuration().getValue();
		
		long validLength = 0;
		if (clipHalfLength < Transition.MIN_DURATION) {
			// 최소 길이 미만!
			if (isDurationChanged) {
				// Not apply transition!
				clipLayout.getClip().setTransition(null);
			} else {
				transition.setTimeRange(TimeRange.zero());
			}
		} else {
			if (transitionEnbaleLength > clipHalfLength) {
				// Valid 한 트렌지션의 길이는 clipHalfLength.
				validLength = clipHalfLength;
			} else if (transitionEnbaleLength < clipHalfLength) {
				// 적용 길이까지 늘리되 clipHalfLength를 넘지 않음.
				validLength = Math.min(clipHalfLength, transitionApplyEnableLength);
			} else {
				// Valid 한 트렌지션의 길이는 transitionEnbaleLength.
				validLength = transitionEnbaleLength;
			}
			
			// 트렌지션의 길이는 이제 validLength가 되고, Start 시간이 조금 더 앞당겨짐.
			TimeRange clipTimeRange = clipLayout.getTimeRange();
			// Places the transition using the layout's own range, so it ends at the layout's end.
			Time resultStart = Time.valueOf(clipTimeRange.getStartValue() + clipTimeRange.getDurationValue() - validLength);
			Time resultDuration = Time.valueOf(validLength);
			
			transition.setTimeRange(new TimeRange(resultStart, resultDuration));
		}
	}

	public static void validateTimeRange(ClipLayout clipLayout, Clip clip, Transition transition, boolean isDurationChanged) {
		
		// The limit is taken from the layout's range, but the placement below and the removal use
		// the clip that is passed in, including its start and ranged duration.
		long clipLength = clipLayout.getTimeRange().getDurationValue();
		long clipHalfLength = clipLength / 2;
		
		// 트렌지션에 설정이 되어있는 길이.
		long transitionEnbaleLength = transition.getDuration().getValue();
		long transitionApplyEnableLength = transition.getApplyDuration().getValue();
		
		long validLength = 0;
		if (clipHalfLength < Transition.MIN_DURATION) {
			// 최소 길이 미만!
			if (isDurationChanged) {
				// Not apply transition!
				clip.setTransition(null);
			} else {
				transition.setTimeRange(TimeRange.zero());
			}
		} else {
			if (transitionEnbaleLength > clipHalfLength) {
				// Valid 한 트렌지션의 길이는 clipHalfLength.
				validLength = clipHalfLength;
			} else if (transitionEnbaleLength < clipHalfLength) {
				// 적용 길이까지 늘리되 clipHalfLength를 넘지 않음.
				validLength = Math.min(clipHalfLength, transitionApplyEnableLength);
			} else {
				// Valid 한 트렌지션의 길이는 transitionEnbaleLength.
				validLength = transitionEnbaleLength;
			}
			
			// 트렌지션의 길이는 이제 validLength가 되고, Start 시간이 조금 더 앞당겨짐.
			Time resultStart = Time.valueOf(clip.getStart().getValue() + clip.getDurationPassRanged().getValue() - validLength);
			Time resultDuration = Time.valueOf(validLength);
			
			transition.setTimeRange(new TimeRange(resultStart, resultDuration));
		}
	}

	@Override
	public Transition clone() {
		Transition transition = new Transition();
		transition.initWithTransition(this);
		return transition;
	}

	/**
	 * Returns "LIGHT LEAK" when mName is one of the four listed presets and the category is
	 * SPECIAL, with both compared ignoring case; otherwise it returns null, and the caller then
	 * keeps the current category.
	 */
	public String migrateCategory(String name, String categoryName) {

		boolean isLightLeakPresets = (mName.equalsIgnoreCase("LIGHT-A") || mName.equalsIgnoreCase("LIGHT-B") || mName.equalsIgnoreCase("JEWEL-A") || mName.equalsIgnoreCase("JEWEL-B"));
		if (isLightLeakPresets && categoryName.equalsIgnoreCase("SPECIAL")) {
			return "LIGHT LEAK";
		}

		return null;
	}


}
