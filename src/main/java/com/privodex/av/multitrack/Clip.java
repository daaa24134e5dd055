/*
 * Holds one clip of a multitrack timeline on top of ClipBase: geometry (flip, scale, translation),
 * pass range and delays, fades, canvas animation and XML output. A clip can be built from an
 * option map, which gets a fresh identifier and reads only the video front and back times. It can
 * also be built as a copy of another clip, which keeps that clip's identifier. Duration and
 * pass-range setters call refreshAnimation so a stored animation never outlasts the pass-ranged
 * duration. A delay refresh recomputes the cache type from the two delay flags. The appendBeginTo,
 * appendBasicTo and appendEndTo methods write a clip element in that order.
 */
package com.privodex.av.multitrack;

import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.av.multitrack.data.Data;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableInitMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.PassRange;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.animation.AnimationPresetValue;

import java.util.Objects;

public class Clip extends ClipBase implements Cloneable, ParsableInitMap {

    // MARK: - Enumerator

    public enum Status {

        /**
         * Only NORMAL and CHANGED count as loaded, as isLoaded below checks.
         */
        NORMAL,                     // 정상
        CHANGED,                    // 값 변경
        FILE_NOT_LOADED,            // 파일 Load 안됨
        LIBRARY_NOT_LOADED;         // 라이브러리 Load 안됨

        public boolean isLoaded() {
            return this == NORMAL || this == CHANGED;
        }

    }

    /**
     * Derived from the front and last delay flags in refreshNeedCacheType.
     */
    public enum CacheType {

        NONE,               // 캐쉬 필요 없음.
        BACK,               // 뒷부분 캐쉬 필요
        FRONT,              // 앞부분 캐쉬 필요
        FRONT_BACK          // 앞뒷부분 캐쉬 필요

    }

    // MARK: - Constructor

    public Clip(Clip inputClip) {

        init(inputClip);

    }

    public Clip() {

    }

    public Clip(OptionMap initialOptionMap) {

        init(initialOptionMap);
    }

    public Clip(ParsableMap parsableMap) {
        initParsable(parsableMap);
    }

    /**
     * Needed after clone, because the copy keeps the source identifier.
     */
    public void refreshIdentifier() {

        mIdentifier = ClipBase.generateClipIdentifier();
    }

    /**
     * Each call generates a new identifier, so two clips built from the same map never share one.
     */
    public void init(OptionMap initialOptionMap) {

        // Record initial type.
        mInitialType = InitialType.DEFAULT_OPTIONS;

        // Generate new identifier.
        mIdentifier = ClipBase.generateClipIdentifier();

        // Initialize
        changeValues(initialOptionMap);

    }

    /**
     * Runs the setters first, then changeValues, which overwrites speed, geometry, delay and range
     * fields again with fresh copies from the source.
     */
    public void init(Clip inputClip) {

        mInitialType = InitialType.CLIP;

        setIdentifier(inputClip.getIdentifier());
        setName(inputClip.getName());
        setSize(inputClip.getSize());

        setTransform(inputClip.getTransform());
        setStart(inputClip.getStart());
        setDuration(inputClip.getDuration());
        setVideoDuration(inputClip.getVideoDuration());
        setAudioDuration(inputClip.getAudioDuration());
        setVideoFront(inputClip.getVideoFront());
        setVideoBack(inputClip.getVideoBack());
        setFrontDelayRange(inputClip.getFrontDelayRange());
        setLastDelayRange(inputClip.getLastDelayRange());
        setFlip(inputClip.getFlip());
        setLeadingRect(inputClip.getLeadingRect());

        // The delay end times are copied into this clip's existing objects with set, so the copy
        // does not share them with the source.
        mFrontDelayEnd.set(inputClip.mFrontDelayEnd);
        mLastDelayEnd.set(inputClip.mLastDelayEnd);

        mHasFrontDelay = inputClip.mHasFrontDelay;
        mHasLastDelay = inputClip.mHasLastDelay;

        mStatusChecked = inputClip.mStatusChecked;
        mCacheType = inputClip.mCacheType;

        // The transition is cloned and the pass range is rebuilt, so changing them on the copy
        // leaves the source untouched.
        if (inputClip.getTransition() != null) {
            setTransition(inputClip.getTransition().clone());
        } else {
            setTransition(null);
        }

        if (inputClip.mPassRange != null)
            mPassRange = new PassRange(inputClip.mPassRange);

        // Initialize
        changeValues(inputClip);
    }

    @Override
    public Clip clone() {

        return new Clip(this);

    }

    @Override
    public void initParsable(ParsableMap parsableMap) {

    }

    // MARK: - Init

    public enum InitialType {
        DEFAULT_OPTIONS,
        PARSABLE_OPTIONS,
        CLIP;
    }

    protected boolean mInitializing = false;
    protected InitialType mInitialType = InitialType.DEFAULT_OPTIONS;

    protected Status mStatus = Status.NORMAL;
    protected boolean mStatusChecked = false;

    protected CacheType mCacheType = CacheType.NONE;

    public boolean isLoaded() {
        return true;
    }

    public Exception getException() {

        return null;
    }

    /**
     * The translation point, front and back times and the delay and leading ranges are new
     * instances, so later edits on either clip stay separate; refreshNaturalValues then recomputes
     * the derived values from the copied fields.
     */
    public void changeValues(Clip inputClip) {

        super.changeValues(inputClip);

        mSpeed = inputClip.mSpeed;
        mSpeedRate = inputClip.mSpeedRate;
        mFrameRate = inputClip.mFrameRate;

        mRotation = inputClip.mRotation;
        mScale = inputClip.mScale;
        mTranslationRatio = new AGPointF(inputClip.mTranslationRatio);
        mFlip = inputClip.mFlip;

        Objects.nonNull(inputClip.mTransition);

        mVideoBack = new Time(inputClip.mVideoBack);
        mVideoFront = new Time(inputClip.mVideoFront);

        mFrontDelayRange = new TimeRange(inputClip.mFrontDelayRange);
        mLastDelayRange = new TimeRange(inputClip.mLastDelayRange);

        mCacheType = inputClip.mCacheType;
        mHasFrontDelay = inputClip.mHasFrontDelay;
        mHasLastDelay = inputClip.mHasLastDelay;

        mLeadingRange = new TimeRange(inputClip.mLeadingRange);

        refreshNaturalValues();

    }

    public void runAfterInitializing(Runnable runnable) {

    }

    /**
     * Only the video-front and video-back keys are read; the value stored under each must be a
     * Time or the cast throws.
     */
    public void changeValues(OptionMap inputOptionMap) {

        Log.logInfo("optionMap:" + inputOptionMap);

        if (inputOptionMap.containsKey("video-front")) {
            setVideoFront((Time) inputOptionMap.get("video-front"));
        }

        if (inputOptionMap.containsKey("video-back")) {
            setVideoBack((Time) inputOptionMap.get("video-back"));
        }

    }

    // 특정 정보 변경하기 기능

    public void changeBasicValues(Object value) {

        // Does nothing unless the value is a Clip; after the raw copy, the basic values are
        // assigned again through their setters.
        if (value instanceof Clip) {

            Clip inputClip = (Clip) value;

            changeValues(inputClip);

            setSpeed(inputClip.mSpeed);
            setFrameRate(inputClip.mFrameRate);
            setRotation(inputClip.mRotation);
            setScale(inputClip.mScale);
            setTranslationRatio(inputClip.mTranslationRatio);
            setFlip(inputClip.mFlip);

        }

    }

    /**
     * Copies values, then takes the other clip's operation layer object itself rather than a copy.
     */
    public void changeLayers(Object value) {

        if (value instanceof Clip) {

            Clip inputClip = (Clip) value;

            changeValues(inputClip);

            setOperationLayer(inputClip.mOperationLayer);

        }

    }

    // MARK: - Accessor

    protected AGFlip mFlip = AGFlip.NONE;

    @Override
    public void setDuration(Time duration) {

        // The animation refresh runs after the new duration is stored, because it clamps against
        // the pass-ranged duration.
        super.setDuration(duration);

        // 애니메이션 Duration 재계산
        refreshAnimation();

    }

    public void setFlip(AGFlip flipVectors) {
        mFlip = flipVectors;
    }

    public AGFlip getFlip() {
        return mFlip;
    }

    public AGFlip getLeadingFlip() {

        // Adding 720 keeps the remainder non-negative for angles down to -720: -90 gives 630 % 360
        // = 270, and 450 gives 90.
        int orientationDegrees = (int)mTransform.getAngleDegree();
        orientationDegrees = (orientationDegrees + 720) % 360;

        // 90, 270도 회전시 flip 반전
        if (orientationDegrees == 90 || orientationDegrees == 270) {
            // A quarter turn swaps the horizontal and vertical axes, so the flip is reversed to
            // match.
            return mFlip.reverse();
        }

        return mFlip;
    }

    // MARK: - Method

    // Fade

    protected Time mFadeInDuration = new Time();
    protected Time mFadeOutDuration = new Time();

    public Time getFadeInDuration() {
        return mFadeInDuration;
    }

    public void setFadeInDuration(Time fadeInDuration) {
        mFadeInDuration = fadeInDuration;
    }

    public Time getFadeOutDuration() {
        return mFadeOutDuration;
    }

    public void setFadeOutDuration(Time fadeOutDuration) {
        mFadeOutDuration = fadeOutDuration;
    }

    // Pass Range

    public void setPassRange(PassRange passRange) {

        // Stores a copy, so later changes to the argument do not affect this clip, and the
        // animation is re-clamped to the new range.
        mPassRange = new PassRange(passRange);

        // 애니메이션 Duration 재계산
        refreshAnimation();
    }

    /**
     * Returns the end of the primary range, or zero when there is no valid one; for a primary
     * range of 0–1 s this is 1 s.
     */
    public Time getPassStart() {

        if (mPassRange != null) {

            if (mPassRange.isPrimaryRangeValid()) {
                return new Time(mPassRange.getPrimaryRange().getEnd());
            }

        }

        return Time.zero();
    }

    /**
     * Returns the start of the secondary range, or the full duration when there is no valid one;
     * with a secondary range of 4–5 s, the pass runs from 1 s to 4 s.
     */
    public Time getPassEnd() {

        if (mPassRange != null) {

            if (mPassRange.isSecondaryRangeValid()) {
                return new Time(mPassRange.getSecondaryRange().getStart());
            }

        }

        return getTimeRange().getDuration();
    }

    /**
     * A ranged time is measured from the pass start, any other time from the clip start on the
     * timeline.
     */
    public Time getTargetTime(Time inputTime, boolean isRanged) {

        if (isRanged) {
            return inputTime.add(getPassStart());
        }

        return inputTime.add(getStart());
    }

    /**
     * Never returns null; a clip without a range gets a new empty PassRange, which is not stored.
     */
    public PassRange getPassRange() {

        if (mPassRange == null) {
            return new PassRange();
        }

        return mPassRange;
    }

    public Time getNaturalPassRangedStart() {

        Time videoStart = getVideoStart();

        // Start in First.
        if (mPassRange != null && mPassRange.getPrimaryRange().contains(videoStart)) {

            return new Time(mPassRange.getPrimaryRange().getEnd());

        }

        return getNaturalVideoStart();
    }

    // Animation

    public AnimationPresetValue getAnimationValue() {

        if (hasAnimation()) {
            return (AnimationPresetValue) mOperationLayer.getOptionMap().get("canvas-animation");
        }

        return null;
    }

    public void setAnimationValue(AnimationPresetValue animationValue) {

        // The change goes into a new OptionMap that is set back on the layer. There is no null
        // check here, so an operation layer must already exist.
        OptionMap newOptionMap = new OptionMap(mOperationLayer.getOptionMap());

        // Change animation.
        newOptionMap.put("canvas-animation", animationValue);

        // Set new option map.
        mOperationLayer.setOptionMap(newOptionMap);
    }

    // Check bools.

    public boolean hasAnimation() {

        // Returns false both when there is no operation layer and when its option map is null.
        OptionMap optionMap = null;

        if (mOperationLayer != null) {
            optionMap = mOperationLayer.getOptionMap();
        }

        if (optionMap != null) {
            return optionMap.containsKey("canvas-animation");
        }

        return false;
    }

    public boolean hasTransition() {

        return getTransition() != null;
    }

    public boolean hasFrontDelay() {
        return mHasFrontDelay;
    }

    public boolean hasLastDelay() {
        return mHasLastDelay;
    }

    public boolean hasDelay() {
        return hasFrontDelay() || hasLastDelay();
    }

    public boolean hasPassRange() {
        // Both ranges are required. A clip without a pass range has none.
        return mPassRange != null && mPassRange.hasPrimaryRange() && mPassRange.hasSecondaryRange();
    }

    public boolean isShort() {

        // isShort and isLong split at the same threshold, so exactly one of them is true.
        return getNaturalDuration().getValue() < ClipBase.LONG_DURATION;
    }

    public boolean isLong() {

        return getNaturalDuration().getValue() >= ClipBase.LONG_DURATION;
    }

    public boolean isTransitionAdjustable() {

        return getNaturalDuration().getValue() >= ClipBase.TRANSITION_ADJUSTABLE_DURATION;
    }

    // MARK: - Delay

    @Override
    protected void refreshDelayValues() {

        // The cache type depends on the delay flags, so it is recomputed after the superclass has
        // refreshed them.
        super.refreshDelayValues();

        refreshNeedCacheType();
    }

    protected void refreshNeedCacheType() {

        if (mHasLastDelay && mHasFrontDelay) {

            mCacheType = CacheType.FRONT_BACK;

        } else if (mHasLastDelay && !mHasFrontDelay) {

            mCacheType = CacheType.BACK;

        } else if (!mHasLastDelay && mHasFrontDelay) {

            mCacheType = CacheType.FRONT;

        } else {

            mCacheType = CacheType.NONE;

        }

    }

    public void refreshAnimation() {

        // Each check leaves the option map unchanged when the layer, the key or a value of the
        // right type is missing.
        if (mOperationLayer != null) {

            if (hasAnimation()) {

                Object optionObject = mOperationLayer.getOptionMap().get("canvas-animation");

                if (optionObject != null) {

                    if (optionObject instanceof AnimationPresetValue) {

                        AnimationPresetValue originalAnimation = (AnimationPresetValue) optionObject;

                        OptionMap originalOptionMap = new OptionMap(mOperationLayer.getOptionMap());

                        AnimationPresetValue newAnimationValue = AnimationPresetValue.value(originalAnimation);

                        // Clamps only downward: a 3 s animation on a 2 s pass-ranged clip becomes
                        // 2 s, while a 1 s animation stays 1 s.
                        if (newAnimationValue.getDuration().getValue() >= getDurationPassRanged().getValue()) {
                            newAnimationValue.setDuration(getDurationPassRanged());
                        }

                        // Change option map.
                        originalOptionMap.put("canvas-animation", newAnimationValue);

                        // Set new option map.
                        mOperationLayer.setOptionMap(originalOptionMap);

                    }

                }

            }
        }

    }

    /**
     * Only the ranges whose delay flag is set are zeroed.
     */
    public void resetDelay() {

        if (mHasFrontDelay) {
            setFrontDelayRange(TimeRange.zero());
        }

        if (mHasLastDelay) {
            setLastDelayRange(TimeRange.zero());
        }

    }

    /**
     * Without the layer, hasAnimation returns false; translation and scale go back to no offset
     * and 1.0.
     */
    public void resetOperationLayer() {

        // Remove operation layer.
        mOperationLayer = null;

        resetPosition();
    }

    public void resetPosition() {

        mTranslationRatio.setZero();
        mScale = 1.0f;
    }

    // MARK: - Geometry

    public AGRectF getFrame(AGSizeF boundsSize) {

        return getFrame(boundsSize, getScale(), getTranslationRatio());
    }

    public AGRectF getFrame(AGSizeF boundsSize, double scale, AGPointF translationRatio) {

        // Screen ratio.
        AGSizeF naturalSize = getNaturalSize();

        double resultHeight;
        double resultWidth;

        // Fits the natural size inside the bounds, keeping its aspect ratio. For 1920x1080 bounds
        // and a 1080x1920 clip, the bounds are wider, so the frame is 607.5x1080 centred at x
        // 656.25.
        if ((double)(boundsSize.width / boundsSize.height) > (double)(naturalSize.width / naturalSize.height)) {
            resultWidth = (double)(boundsSize.height * naturalSize.width / naturalSize.height);
            resultHeight = boundsSize.height;
        } else {
            resultWidth = boundsSize.width;
            resultHeight = (double)(boundsSize.width * naturalSize.height / naturalSize.width);
        }

        AGRectF resultRect = new AGRectF(
                (float)((boundsSize.width - resultWidth)/2),
                (float)((boundsSize.height - resultHeight)/2),
                (float)resultWidth,
                (float)resultHeight);

        AGSizeF resultSize = resultRect.size;
        AGPointF center = resultRect.center();

        // The translation ratio is a fraction of the bounds: 0.1 on 1920 moves the centre from 960
        // to 1152.
        AGPointF translation = new AGPointF(
                (float)(center.x + translationRatio.x * boundsSize.width),
                (float)(center.y + translationRatio.y * boundsSize.height));

        // Scaled size.
        resultSize = new AGSizeF((float)(resultSize.width * scale), (float)(resultSize.height * scale));

        // Make rect.
        resultRect.size = resultSize;

        // Translated origin.
        resultRect.origin =
                new AGPointF(
                        (float)(translation.x - resultRect.size.width/2),
                        (float)(translation.y - resultRect.size.height/2));

        return resultRect;
    }

    /**
     * Divides the pixel frame by the bounds size, giving a frame relative to the bounds instead of
     * in pixels.
     */
    public AGRectF getRatioFrame(AGSizeF boundsSize) {
        AGRectF rect = getFrame(boundsSize);
        rect.divide(boundsSize);
        return rect;
    }

    // MARK: - Make XML

    @Override
    public void appendBeginTo(Data data) {

        if (getName() != null) {
            data.appendTabFormat("<clip name='%s'>", getName());
        } else {
            data.appendTabFormat("<clip>");
        }

    }

    /**
     * Writes the sections in a fixed order: basic, time, pass range, front and back, volume,
     * coordination and layers. The transition comes last and only when present.
     */
    @Override
    public void appendBasicTo(Data data) {

        data.appendTabString("<!-- BASIC -->");

        data.appendTabFormat("<size width='%d' height='%d' />", (int) getSize().width, (int) getSize().height);
        data.appendTabFormat("<transform value='%s' />", getTransform().toXmlString());
        data.appendTabFormat("<speed value='%f' />", getSpeed());
        data.appendTabFormat("<frame-rate value='%f' />", getFrameRate());
        data.appendTabFormat("<leading-frame value='%s' />", getLeadingRect().toString());

        data.appendString("\n");

        data.appendTabString("<!-- TIME -->");

        data.appendTabFormat("<start time='%s' />", getStart().toXmlString());
        data.appendTabFormat("<duration time='%s' />", getDuration().toXmlString());
        data.appendTabFormat("<video-duration time='%s' />", getVideoDuration().toXmlString());
        data.appendTabFormat("<audio-duration time='%s' />", getAudioDuration().toXmlString());

        if (getPassRange() != null) {
            data.appendTabFormat("<pass-range value='%s' />", getPassRange().toParsableString());
        }

        data.appendString("\n");

        data.appendTabFormat("<video-front time='%s' />", getVideoFront().toXmlString());
        data.appendTabFormat("<video-back time='%s' />", getVideoBack().toXmlString());

        data.appendString("\n");

        data.appendTabString("<!-- VOLUME -->");

        data.appendTabFormat("<volume foreground='%f' background='%f' />", getVolume(), getBackgroundVolume());

        data.appendString("\n");

        data.appendTabString("<!-- COORDINATION -->");

        data.appendTabFormat("<rotation value='%f' />", getRotation());
        data.appendTabFormat("<scale value='%f' />", getScale());
        data.appendTabFormat("<translation-ratio point='%s' />", mTranslationRatio.toString());
        data.appendTabFormat("<flip-type value='%d' />", getFlip().asInt());

        data.appendString("\n");

        data.appendTabString("<!-- LAYER -->");

        if (getOperationLayer() != null) {

            data.appendTabString("<operation-layer>");

            // The tab shift indents the nested layer output by one level and is undone right
            // after, so the elements that follow keep their indentation.
            data.appendTabCountShift(1);
            getOperationLayer().appendTo(data);
            data.appendTabCountShift(-1);

            data.appendTabString("</operation-layer>");
        }

        appendLayersTo(data);

        if (getTransition() != null) {

            data.appendString("\n");

            getTransition().appendTo(data);
        }

    }

    @Override
    public void appendEndTo(Data data) {

        // Closes the element opened in appendBeginTo, whichever of its two forms was written.
        data.appendTabFormat("</clip>");
    }

    // System Method

    public boolean hasAudio() {

        return false;
    }

    public boolean hasVideo() {

        return false;
    }

    public String getThumbnailFrontFilePath() {
        return "";
    }

    public String getThumbnailBackFilePath() {
        return "";
    }

}
