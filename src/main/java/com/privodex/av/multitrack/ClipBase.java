/*
 * Holds a timeline clip's timing, geometry and transform state, and derives "natural" values from
 * the raw fields. Setters for size, transform, leading rect and rotation recompute the transformed
 * and natural size and degree. Setters for duration, delays, speed and, in some cases, start all
 * end in refreshNaturalDuration, which moves any attached transition so it ends at the clip's
 * pass-ranged end. Natural times scale raw times by mSpeedRate (1/speed) and add the durations of
 * active front and last delays. Clips sort by start, then by natural duration.
 */
package com.privodex.av.multitrack;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.ag.geometry.AGTransformF;
import com.privodex.av.multitrack.layer.LayerGroup;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.lang.time.PassRange;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

/**
 * Ordered by start time, then by natural duration; clone copies most mutable value fields so the
 * copy can be edited on its own.
 */
public class ClipBase extends LayerGroup implements Comparable<ClipBase>, Cloneable {

    // 긴 클립 기준 길이 (4.0초)
    protected static final long LONG_DURATION = Time.valueFrom(4.0);

    // 트랜지션 길이 조정 기준 길이 (0.4초)
    protected static final long TRANSITION_ADJUSTABLE_DURATION = Time.valueFrom(0.4);

    // 클립 식별자 생성용 카운터
    private static long staticClipIdentifier = -1;

    // 클립 이름
    protected String mName = new String();

    /**
     * 클립이 시작하는 시간
     * */
    protected Time mStart = Time.invalid();

    // 클립의 길이
    protected Time mDuration = Time.zero();

    // 비디오 클립이 시작, 끝나는 시간
    protected Time mVideoFront = Time.zero();
    protected Time mVideoBack = Time.zero();

    // 비디오 클립의 길이
    protected Time mVideoDuration = Time.invalid();

    // 오디오 클립의 길이
    protected Time mAudioDuration = Time.invalid();

    // 클립의 선행 구간
    protected TimeRange mLeadingRange = TimeRange.zero();

    // 클립의 우선 구간
    protected TimeRange mPriorityRange = TimeRange.zero();

    // 클립의 사이즈
    protected AGSizeF mSize = AGSizeF.zero();

    // 회전 후 사이즈
    protected AGSizeF mTransformedSize = AGSizeF.zero();

    // 클립의 트랜스폼
    protected AGTransformF mTransform = AGTransformF.identity();

    // 클립의 선행 구간 테두리
    protected AGRect mLeadingRect = AGRect.zero();

    /**
     * Set to true by refreshRecoordination when rotation, scale or translation ratio leaves its
     * neutral value; nothing in this class sets it back to false.
     */
    protected boolean mRecoordination = false;

    // 회전이 반영된 사이즈와 각도
    protected AGSizeF mNaturalSize = AGSizeF.zero();
    /**
     * Transform angle plus mRotation, normalised to 0..359 by refreshNaturalValues.
     */
    protected double mNaturalDegree = 0.0;

    protected double mRotation = 0.0f;
    protected double mScale = 1.0f;

    protected double mFrameRate = 0.0f;

    protected double mSpeed = 1.0;
    /**
     * Kept equal to 1/mSpeed by refreshSpeedRate; durations are multiplied by it, so speed 2.0
     * gives rate 0.5.
     */
    protected double mSpeedRate = 1.0;

    protected TimeRange mLastDelayRange = TimeRange.zero();
    protected Time mLastDelayEnd = Time.zero();
    /**
     * True only after a valid, non-zero-length last delay range was set; mLastDelayEnd then holds
     * that range's end, otherwise zero.
     */
    protected boolean mHasLastDelay = false;

    protected TimeRange mFrontDelayRange = TimeRange.zero();
    protected Time mFrontDelayEnd = Time.zero();
    /**
     * Same rule as the last delay: true only after a valid, non-zero-length front delay range was
     * set.
     */
    protected boolean mHasFrontDelay = false;

    protected AGPointF mTranslationRatio = AGPointF.zero();

    // 클립 식별자
    protected long mIdentifier;

    // pass range 정보
    protected PassRange mPassRange;

    // 클립이 붙은 transition
    protected Transition mTransition;


    /**
     * The shared static counter starts at -1 and is pre-incremented, so the first call returns 0,
     * the next 1, and so on.
     */
    public static long generateClipIdentifier() {
        return ++staticClipIdentifier;
    }

    @Override
    public ClipBase clone() throws CloneNotSupportedException {
        // super.clone copies field values as-is, so fields not reassigned below, such as
        // mPriorityRange, mPassRange and mTransition, remain shared with the original.
        ClipBase clip = (ClipBase) super.clone();

        clip.mName = mName;
        clip.mOperationLayer = mOperationLayer.clone();

        clip.mStart = mStart.clone();
        clip.mDuration = mDuration.clone();

        clip.mVideoBack = mVideoBack.clone();
        clip.mVideoFront = mVideoFront.clone();

        clip.mVideoDuration = mVideoDuration.clone();
        clip.mAudioDuration = mAudioDuration.clone();

        clip.mSize = mSize.clone();
        clip.mTransformedSize = mTransformedSize.clone();
        clip.mTransform = mTransform.clone();
        clip.mLeadingRect = mLeadingRect.clone();

        clip.mRecoordination = mRecoordination;

        clip.mNaturalSize = mNaturalSize.clone();
        clip.mNaturalDegree = mNaturalDegree;

        clip.mRotation = mRotation;
        clip.mScale = mScale;

        clip.mFrameRate = mFrameRate;

        clip.mSpeed = mSpeed;
        clip.mSpeedRate = mSpeedRate;

        clip.mLastDelayRange = mLastDelayRange.clone();
        clip.mLastDelayEnd = mLastDelayEnd.clone();
        clip.mFrontDelayRange = mFrontDelayRange.clone();
        clip.mFrontDelayEnd = mFrontDelayEnd.clone();
        clip.mLeadingRange = mLeadingRange.clone();
        // Copied into a fresh zero point through set, so the copy does not hold the original's
        // point object.
        clip.mTranslationRatio = AGPointF.zero();
        clip.mTranslationRatio.set(mTranslationRatio);

        return clip;
    }

    ///////////////
    // Getter & Setter
    ///////////////

    /* Name */
    public String getName() {
        return mName;
    }
    public void setName(String mName) {
        this.mName = mName;
    }

    /* Transition */
    public Transition getTransition() {
        return mTransition;
    }
    public void setTransition(Transition mTransition) {
        this.mTransition = mTransition;
    }

    /* Size */
    public AGSizeF getSize() {
        return mSize;
    }
    public void setSize(AGSizeF size) {
        // Copies the values into the existing mSize instead of keeping the caller's object, then
        // recomputes the transformed and natural sizes.
        mSize.set(size);
        refreshNaturalValues();
    }

    public AGSizeF getTransformedSize() {
        return mTransformedSize;
    }

    public AGRect getTransformedRect() {
        AGSizeF size = getTransformedSize();
        // Float width and height are truncated to int.
        return new AGRect(0, 0, (int) size.width, (int) size.height);
    }

    // Transform
    public AGTransformF getTransform() {
        return mTransform;
    }
    public void setTransform(AGTransformF transform) {
        mTransform.set(transform);
        refreshNaturalValues();
    }

    // Leading 테두리 (없으면 클립 사이즈 전체)
    public AGRect getLeadingRect() {
        // A zero rect means no leading rect was set, so the whole clip size is used.
        if (!mLeadingRect.isZero()) return mLeadingRect;
        return new AGRect(0, 0, mSize.widthInt(), mSize.heightInt());
    }
    public void setLeadingRect(AGRect rect) {
        // Unlike setSize, this keeps the caller's rect object itself.
        mLeadingRect = rect;
        refreshNaturalValues();
    }

    // 클립의 전체 구간 길이 Getter
    public Time getDuration() {
        return mDuration;
    }
    public void setDuration(Time duration) {

        // Copies the value, then realigns the attached transition to the new end.
        mDuration.set(duration);

        // 타임 관련 캐시 refresh 수행
        refreshNaturalDuration();
    }
    public double getDurationSeconds() {
        return mDuration.getSeconds();
    }

    // 비디오 구간 Getter & Setter
    public Time getVideoFront() {
        return mVideoFront;
    }
    public void setVideoFront(Time videoStart) {
        mVideoFront.set(videoStart);
    }
    public Time getVideoBack() {
        return mVideoBack;
    }
    public void setVideoBack(Time videoEnd) {
        // A zero end means the whole clip: the current mDuration value is copied, so a later
        // setDuration does not move the back point.
        if (!videoEnd.isZero()) {
            mVideoBack.set(videoEnd);
        }
        else {
            mVideoBack.set(mDuration);

        }
    }
    public Time getVideoStart() {
        return mStart.add(mVideoFront);
    }
    public Time getVideoEnd() {
        // Start offset by the raw video duration, with no speed rate applied; getNaturalVideoEnd
        // is the speed-scaled form.
        return mStart.add(mVideoDuration);
    }

    // 비디오 길이 Getter & Setter
    public Time getVideoDuration() {
        return mVideoDuration;
    }
    public void setVideoDuration(Time videoDuration) {
        mVideoDuration.set(videoDuration);
    }

    // 오디오 길이 Getter & Setter
    public Time getAudioDuration() {
        return mAudioDuration;
    }
    public void setAudioDuration(Time audioDuration) {
        mAudioDuration.set(audioDuration);
    }

    // 클립 시간 구간 Getter
    public TimeRange getTimeRange() {
        // Uses the natural duration, so speed and delays change the range length.
        return new TimeRange(mStart, getNaturalDuration());
    }

    // 클립 시작시간 Getter
    public Time getStart() {
        return mStart;
    }
    public void setStart(Time start) {

        mStart.set(start);

        // While either delay is active, moving the start does not realign the transition.
        if (!mHasLastDelay && !mHasFrontDelay) {

            // 타임 관련 캐시 refresh 수행
            refreshNaturalDuration();
        }
    }
    public double getStartSeconds() {
        return mStart.getSeconds();
    }

    // 클립 마지막 delay 구간 Getter
    public TimeRange getLastDelayRange() {
        return mLastDelayRange;
    }
    public Time getLastDelayEnd() {
        return mLastDelayEnd;
    }
    public void setLastDelayRange(TimeRange lastDelayRange) {
        // Invalid ranges are ignored completely. A zero-length range clears the delay; for
        // example, 9s–10s sets the flag and an end of 10s.
        if (lastDelayRange.isValid()) {

            mLastDelayRange.set(lastDelayRange);

            if (lastDelayRange.getDuration().isZero()) {
                mHasLastDelay = false;
                mLastDelayEnd.setZero();
            }
            else {
                mHasLastDelay = true;
                mLastDelayEnd.set(lastDelayRange.getEnd());
            }

            // delay 값이 변경되는 경우 관련 캐시 refresh 수행
            refreshDelayValues();
        }
    }

    // 클립 시작 delay 구간 Getter
    public TimeRange getFrontDelayRange() {
        return mFrontDelayRange;
    }
    public Time getFrontDelayEnd() {
        return mFrontDelayEnd;
    }
    public void setFrontDelayRange(TimeRange frontDelayRange) {
        // Same rules as setLastDelayRange, applied to the front delay.
        if (frontDelayRange.isValid()) {

            mFrontDelayRange.set(frontDelayRange);

            if (frontDelayRange.getDuration().isZero()) {
                mHasFrontDelay = false;
                mFrontDelayEnd.setZero();
            }
            else {
                mHasFrontDelay = true;
                mFrontDelayEnd.set(frontDelayRange.getEnd());
            }

            // delay 값이 변경되는 경우 관련 캐시 refresh 수행
            refreshDelayValues();
        }
    }

    public Time getTotalDelayDuration() {
        // Sums only active delays; for example, a 0.5s front delay and a 1.0s last delay give
        // 1.5s.
        Time delay = Time.zero();

        if (mHasFrontDelay) delay = delay.add(mFrontDelayRange.getDuration());
        if (mHasLastDelay) delay = delay.add(mLastDelayRange.getDuration());

        return delay;
    }
    public double getTotalDelayDurationSeconds() {
        return getTotalDelayDuration().getSeconds();
    }

    // 클립 Speed Getter
    public double getSpeed() {
        return mSpeed;
    }
    public void setSpeed(double speed) {
        mSpeed = speed;

        // speed 값이 변경되는 경우 관련 캐시 refresh 수행
        refreshSpeedRate();
    }

    // 클립 Speed Rate Getter
    public double getSpeedRate() {
        return mSpeedRate;
    }

    // Frame Rate
    public double getFrameRate() {
        return mFrameRate;
    }
    public void setFrameRate(double frameRate) {
        mFrameRate = frameRate;
    }

    /* 클립 사이즈 */
    public AGSizeF getNaturalSize() {
        return mNaturalSize;
    }

    /* 클립 degree */
    public double getNaturalDegree() {
        return mNaturalDegree;
    }

    /**
     * 주어진 시간에 유효한 front, last delay 길이를 더한 시간
     * */
    public Time getNaturalDelayed(Time time) {
        // Works on a copy of the argument. Each delay is added only if its flag is set and its
        // stored range is still valid.
        time = new Time(time);

        if (mHasFrontDelay && mFrontDelayRange.isValid()) {
            time = time.add(mFrontDelayRange.getDuration());
        }

        if (mHasLastDelay && mLastDelayRange.isValid()) {
            time = time.add(mLastDelayRange.getDuration());
        }

        return time;
    }

    public TimeRange getNaturalTimeRange() {
        return new TimeRange(getStart(), getNaturalDuration());
    }

    /**
     * speed와 delay가 반영된 길이
     */
    public Time getNaturalDuration() {
        // For example, 8s at speed 2 gives rate 0.5 and 4s; adding a 1s front delay gives 5s.
        return getNaturalDelayed(mDuration.multiply(mSpeedRate));
    }

    /**
     * speed만 반영된 길이
     */
    public Time getNaturalOriginDuration() {
        return mDuration.multiply(mSpeedRate);
    }

    /**
     * 선행 구간의 길이
     */
    public Time getNaturalTotalDuration() {
        // Returns the leading range length, which is independent of speed and delays.
        return getLeadingDuration();
    }
    public double getNaturalTotalDurationSeconds() {
        return getNaturalTotalDuration().getSeconds();
    }

    public double getNaturalOriginDurationSeconds() {
        return getNaturalOriginDuration().getSeconds();
    }

    public double getNaturalDurationSeconds() {
        return getNaturalDuration().getSeconds();
    }

    public Time getNaturalEnd() {
        return mStart.add(getNaturalDuration());
    }

    public double getNaturalEndSeconds() {
        return getNaturalEnd().getSeconds();
    }

    public Time getNaturalTransitionStart() {
        // The transition start is taken to be the natural end itself.
        return getNaturalEnd();
    }

    public double getNaturalTransitionStartSeconds() {
        return getNaturalTransitionStart().getSeconds();
    }

    public Time getNaturalOriginEnd() {
        return mStart.add(getNaturalOriginDuration());
    }

    public Time getNaturalVideoFront() {
        // Video offsets scale with the speed rate just as durations do.
        return mVideoFront.multiply(mSpeedRate);
    }

    public Time getNaturalVideoBack() {
        return mVideoBack.multiply(mSpeedRate);
    }

    public Time getNaturalVideoStart() {
        return mStart.add(getNaturalVideoFront());
    }

    public Time getNaturalVideoEnd() {
        return mStart.add(mVideoDuration.multiply(mSpeedRate));
    }

    public Time getNaturalVideoDuration() {
        return getNaturalDelayed(mVideoDuration.multiply(mSpeedRate));
    }
    public double getVideoDurationSeconds() {
        return mVideoDuration.getSeconds();
    }

    public void setLeadingRange(TimeRange leadingRange) {
        // Stores the caller's range, so the start and end setters below also change that caller
        // object in place.
        mLeadingRange = leadingRange;
    }
    public void setLeadingRangeStart(Time startTime) {
        mLeadingRange.setStart(startTime);
    }
    public void setLeadingRangeEnd(Time endTime) {
        mLeadingRange.setEnd(endTime);
    }
    public TimeRange getLeadingRange() {
        return mLeadingRange;
    }
    public Time getLeadingStart() {
        return mLeadingRange.getStart();
    }
    public Time getLeadingEnd() {
        return mLeadingRange.getEnd();
    }
    public Time getLeadingDuration() {
        return mLeadingRange.getDuration();
    }
    public double getLeadingDurationSeconds() {
        return mLeadingRange.getDuration().getSeconds();
    }

    public void setPriorityRange(TimeRange priorityRange) {
        mPriorityRange = priorityRange;
    }
    public TimeRange getPriorityRange() {
        // Returns a copy, although setPriorityRange keeps the caller's object.
        return mPriorityRange.clone();
    }

    public boolean isRecoordination() {
        return mRecoordination;
    }

    public double getRotation() {
        return mRotation;
    }
    public void setRotation(double rotation) {
        // Rotation affects both the recoordination flag and the natural size and degree; scale and
        // translation update only the flag.
        mRotation = rotation;

        refreshRecoordination();
        refreshNaturalValues();
    }

    public double getScale() {
        return mScale;
    }
    public void setScale(double scale) {
        mScale = scale;
        refreshRecoordination();
    }

    public AGPointF getTranslationRatio() {
        return mTranslationRatio;
    }

    public void setTranslationRatio(AGPointF translationRatio) {
        mTranslationRatio.set(translationRatio);
        refreshRecoordination();
    }

    public TimeRange getTimeRangePassRanged() {
        return new TimeRange(mStart, getDurationPassRanged());
    }

    public Time getDurationPassRanged() {
        // Subtracts the parts of the primary and secondary pass ranges that fall inside [0,
        // natural duration]. For example, a 10s clip with primary 2–4s leaves 8s; a secondary
        // 9–12s is clipped to 9–10s, leaving 7s.
        Time duration = getNaturalDuration();
        TimeRange durationRange = new TimeRange(Time.zero(), duration);

        if (durationRange.isValid()) {
            if (mPassRange != null) {
                if (mPassRange.isPrimaryRangeValid()) {
                    TimeRange passRange = TimeRange.intersectRanges(mPassRange.getPrimaryRange(), durationRange);
                    if (passRange.isValid()) {
                        duration = duration.subtract(passRange.getDuration());
                    }
                }

                if (mPassRange.isSecondaryRangeValid()) {
                    TimeRange passRange = TimeRange.intersectRanges(mPassRange.getSecondaryRange(), durationRange);
                    if (passRange.isValid()) {
                        duration = duration.subtract(passRange.getDuration());
                    }
                }
            }
        }
        else {
            // A duration that cannot form a valid range yields zero.
            return Time.zero();
        }

        return duration;
    }

    public void setIdentifier(Long identifier) {
        // Auto-unboxing means a null argument throws NullPointerException.
        mIdentifier = identifier;
    }
    public Long getIdentifier() {
        return mIdentifier;
    }


    ///////////////////
    // DEBUG
    ///////////////////

    public String hashString() {
        // Decimal text of hashCode().
        return String.format("%d", hashCode());
    }


    ///////////////////
    // REFRESH
    ///////////////////

    protected void refreshNaturalValues() {
        // 트랜스폼으로 전체 사이즈 계산
        int totalDegree = ((int) mTransform.getAngleDegree());
        // Adding 720 before the modulo keeps angles down to -720 non-negative, so -90 becomes 630
        // % 360 = 270. The int cast truncates, so 89.9 becomes 89 and does not swap.
        totalDegree = (totalDegree + 720) % 360;

        AGSize leadingRectSize = getLeadingRect().size;
        // The transformed size swaps width and height only for a quarter or three-quarter turn of
        // the transform alone.
        if (totalDegree == 90 || totalDegree == 270)
            mTransformedSize = new AGSizeF(leadingRectSize.height, leadingRectSize.width);
        else mTransformedSize = new AGSizeF(leadingRectSize.width, leadingRectSize.height);

        // Compound assignment narrows the double sum to int. For example, a transform of 90 plus a
        // rotation of 90 gives 180, so the natural size stays unswapped while the transformed size
        // is swapped.
        totalDegree += mRotation;
        totalDegree = (totalDegree + 720) % 360;

        mNaturalDegree = (double) totalDegree;

        if (mNaturalDegree == 90 || mNaturalDegree == 270)
            mNaturalSize = new AGSizeF(leadingRectSize.height, leadingRectSize.width);
        else mNaturalSize = new AGSizeF(leadingRectSize.width, leadingRectSize.height);
    }

    /**
     * 클립의 총 길이가 결정되는 상황에 대한 refresh
     */
    protected void refreshDelayValues() {

        // total duration 변경
        refreshNaturalDuration();
    }


    /**
     * 변형 관련 refresh
     */
    protected void refreshRecoordination() {
        // Each check can only raise the flag, so returning to neutral values leaves it true.
        if (mRotation != 0) {
            mRecoordination = true;
        }
        if (mScale != 1) {
            mRecoordination = true;
        }
        if (mTranslationRatio.x != 0 || mTranslationRatio.y != 0) {
            mRecoordination = true;
        }
    }

    /**
     * (내부 refresh) 트랜지션 구간을 클립 끝에 맞춤
     */
    protected void refreshTransitionEnd() {
        if (mTransition != null) {
            // Places the transition so it ends exactly at the pass-ranged end. For example, start
            // 10s, pass-ranged duration 5s and a 1s transition give a range of 14s–15s.
            mTransition.setTimeRange(
                    new TimeRange(getTimeRangePassRanged().getEnd().subtract(mTransition.getDuration()), mTransition.getDuration()));
        }
    }

    /**
     * (내부 refresh) 클립 길이 refresh
     */
    protected void refreshNaturalDuration() {
        // Only repositions the transition; the natural durations are computed on demand and not
        // cached.
        refreshTransitionEnd();
    }


    /**
     * (내부 refresh) speed 변화 캐시 refresh
     */
    protected void refreshSpeedRate() {
        // Double division, so a speed of 0 yields an infinite rate.
        mSpeedRate = 1.0 / mSpeed;

        // 길이 변화 적용
        refreshNaturalDuration();
    }

    /**
     * 클립 삽입 후 호출되는 메서드
     */
    public void cacheClipInserted() {

    }

    /******************
     * Utilities
     ******************/

    @Override
    public int compareTo(ClipBase clip) {

        // Earlier start sorts first, with ties broken by shorter natural duration. Two different
        // clips equal in both compare as 0.
        if (this.mStart.getValue() > clip.mStart.getValue()) return 1;
        else if (this.mStart.getValue() < clip.mStart.getValue()) return -1;
        else {
            if (this.getNaturalDuration().getValue() > clip.getNaturalDuration().getValue()) return 1;
            else if (this.getNaturalDuration().getValue() < clip.getNaturalDuration().getValue()) return -1;
            else return 0;
        }
    }
}
