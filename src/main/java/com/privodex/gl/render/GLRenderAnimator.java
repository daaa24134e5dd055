/*
 * Splits an animation into a front part and a back part, both GLRenderAnimation instances, and
 * draws with whichever one the current time selects. refreshAnimatorAnimations pushes the object
 * and speed into both parts. It also works out, from the total duration, when the front part ends
 * and when the back part begins. animatePerformTo maps a time onto the ready, progress or end
 * state of one part and records that part as the target. processInputOptionMap draws only through
 * that target, so an animatePerform call must come before anything is drawn.
 */
package com.privodex.gl.render;

import com.privodex.function.letter.LetterTextValueAnimation;
import com.privodex.gl.GLAnimate;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

/**
 * Render animator
 */

public class GLRenderAnimator<T> extends GLRender
        implements GLInterface.Duration, GLInterface.Speed,
                   GLAnimate.Perform, Cloneable {

    protected String mTag;
    protected T mAnimateObject;

    /**
     * End of the front part and start of the back part on the shared clock; set by
     * refreshAnimatorAnimations and compared against in animatePerformTo.
     */
    protected Time mFrontAnimationEnd;
    protected Time mBackAnimationStart;

    /**
     * Part chosen by the latest animatePerform call; null until then, and while null nothing is
     * drawn.
     */
    protected GLRenderAnimation<T> mTargetAnimation;
    protected GLRenderAnimation<T> mFrontAnimation;
    protected GLRenderAnimation<T> mBackAnimation;

    /**
     * Resolved from the runtime class in each constructor, so each subclass gets its own speed and
     * duration values.
     */
    protected GLRenderAnimatorDuration.Calculator<T> mDefaultCalculator;

    public static GLRenderAnimatorDuration.Calculator createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<>();

    }

    public GLRenderAnimation<T> getFrontAnimation() {
        return mFrontAnimation;

    }

    public GLRenderAnimation<T> getBackAnimation() {
        return mBackAnimation;

    }

    public GLRenderAnimatorDuration.Calculator<T> defaultCalculator() {
        return GLRenderAnimatorDuration.createCalculator(getClass());

    }

    public double defaultNaturalSpeedMagnification() {
        return mDefaultCalculator.getNaturalSpeedMagnification();
    }

    public double defaultNaturalSpeed(double speed) {
        return mDefaultCalculator.getNaturalSpeed(speed);
    }

    public Time defaultNaturalFrontDuration(T animateObject, double speed) {
        return mDefaultCalculator.getNaturalFrontDuration(animateObject, speed);
    }

    public Time defaultNaturalFrontDuration(T animateObject) {
        return mDefaultCalculator.getNaturalFrontDuration(animateObject);
    }

    public Time defaultNaturalBackDuration(T animateObject, double speed) {
        return mDefaultCalculator.getNaturalBackDuration(animateObject, speed);
    }

    public Time defaultNaturalBackDuration(T animateObject) {
        return mDefaultCalculator.getNaturalBackDuration(animateObject);
    }

    public Time defaultEndOffsetTime() {
        return mDefaultCalculator.getEndOffsetTime();
    }

    protected GLRenderAnimator() {
        super();
    }

    public GLRenderAnimator(GLContext glContext) {

        this();

        if (mDefaultCalculator == null) {
            mDefaultCalculator = defaultCalculator();
        }

        // OES is on for the animator itself, while its GLRenderAnimation parts keep it off.
        initContext(glContext, true);
        // init() has already run initDetails(null); this call runs the hook chain a second time.
        init();

        initDetails(null);

    }

    public GLRenderAnimator(GLRenderAnimator<T> otherAnimator) {

        this();

        if (mDefaultCalculator == null) {
            mDefaultCalculator = defaultCalculator();
        }

        initContext(otherAnimator.mGLContext, true);
        // init(otherAnimator) already cloned the parts; the next initDetails destroys those clones
        // before cloning again, through the existing-part checks in initAnimatorAnimations.
        init(otherAnimator);

        initDetails(otherAnimator);

    }

    @Override
    protected GLRenderAnimator clone() {
        return new GLRenderAnimator<>(this);

    }

    private void init() {

        mSpeed = 1d;
        mDuration = Time.zero();
        mTag = "";

        initDetails(null);

    }

    private void init(GLRenderAnimator<T> otherAnimator) {

        mSpeed = otherAnimator.mSpeed;
        // The duration is cloned; the tag string is shared.
        mDuration = otherAnimator.mDuration.clone();
        mTag = otherAnimator.getTag();

        initDetails(otherAnimator);

    }

    /**
     * Hook order: front, then the parts (cloned from a source when one is given), then back.
     */
    protected void initDetails(GLRenderAnimator<T> otherAnimator) {

        initAnimatorFront();

        if (otherAnimator != null) {
            initAnimatorAnimations(otherAnimator);

        } else {
            initAnimatorAnimations();
        }

        initAnimatorBack();

    }

    protected void initAnimatorFront() {
    }

    protected void initAnimatorAnimations(GLRenderAnimator<T> otherAnimator) {

        // Each part the source has is cloned; a part already held is destroyed first rather than
        // dropped.
        if (otherAnimator != null && otherAnimator.mFrontAnimation != null) {
            if (mFrontAnimation != null) {
                mFrontAnimation.destroy();
            }
            mFrontAnimation = otherAnimator.mFrontAnimation.clone();

        }

        if (otherAnimator != null && otherAnimator.mBackAnimation != null) {
            if (mBackAnimation != null) {
                mBackAnimation.destroy();
            }
            mBackAnimation = otherAnimator.mBackAnimation.clone();

        }

    }

    /**
     * Empty here, so without a source a subclass must assign both parts; refreshAnimatorAnimations
     * and the animatePerform methods use them without null checks.
     */
    protected void initAnimatorAnimations() {
    }

    protected void initAnimatorBack() {
    }

    @Override
    public void destroy() {

        // Tears down this render, then each part that exists.
        super.destroy();

        if (mFrontAnimation != null) {
            mFrontAnimation.destroy();

        }

        if (mBackAnimation != null) {
            mBackAnimation.destroy();

        }

    }

    public void setAnimateObject(T animateObject) {
        // Keeps speed and duration and recomputes the timings.
        change(animateObject);

    }

    public T getAnimateObject() {
        return mAnimateObject;

    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void change(T animateObject, double speed, Time duration) {

        mSpeed = speed;
        mDuration = new Time(duration);

        if (mAnimateObject != animateObject) {
            mAnimateObject = animateObject;
        }

        // Timings are recomputed on every call, even when nothing changed.
        refreshAnimatorAnimations();

    }

    public void change(T animateObject) {
        change(animateObject, mSpeed, mDuration);
    }

    public void change(double speed, Time duration) {
        change(mAnimateObject, speed, duration);
    }

    public void change(double speed) {
        change(mAnimateObject, speed, mDuration);
    }

    public void change(Time duration) {
        change(mAnimateObject, mSpeed, duration);
    }

    public void refreshAnimatorAnimations() {

        // Without an object the previous timings are left as they were.
        if (mAnimateObject == null) {
            return;
        }

        ////////////////////////////////////////////////////////////
        // Speed
        ////////////////////////////////////////////////////////////

        double naturalSpeed = defaultNaturalSpeed(mSpeed);

        ////////////////////////////////////////////////////////////
        // Animation
        ////////////////////////////////////////////////////////////

        mFrontAnimation.change(mAnimateObject, mFrontAnimation.getDuration(), naturalSpeed);
        // Both parts keep their own durations and get the calculator's speed for the requested
        // speed; this three-argument change keeps their current offsets.
        mBackAnimation.change(mAnimateObject, mBackAnimation.getDuration(), naturalSpeed);

        // The front part starts at zero, so its natural duration is its end time.
        mFrontAnimationEnd = mFrontAnimation.getNaturalDuration();

        // In case of zero.
        if (mDuration.isZero() || mDuration.isInvalid()) {
            // A zero or invalid total duration makes the back part start as soon as the front
            // ends.
            mBackAnimationStart = mFrontAnimationEnd;
        }
        else {

            if (mDuration.isMax()) {
                // The maximum duration inserts a fixed middle gap from LetterTextValueAnimation
                // after the front part.
                mBackAnimationStart = mFrontAnimationEnd.add(LetterTextValueAnimation.defaultMiddleDuration());

            } else {
                // Once shorten back start time from offset and duration time.
                mBackAnimationStart = mDuration.subtract(mBackAnimation.getNaturalDuration());

                // Shorten back start time from end offset time.
                mBackAnimationStart = mBackAnimationStart.subtract(defaultEndOffsetTime());

                // Limit back start time.
                if (mBackAnimationStart.getValue() < mFrontAnimationEnd.getValue()) {
                    // The back part is placed to finish the end offset before the total duration,
                    // but never before the front ends; e.g. duration 10s, back 2s, end offset 1s
                    // gives 7s, and a front ending at 8s pushes it to 8s.
                    mBackAnimationStart.setValue(mFrontAnimationEnd.getValue());
                }

            }

        }

        // The start time is passed as the back part's offset; animatePerformTo later hands that
        // part absolute times from this point on.
        mBackAnimation.change(mAnimateObject, mBackAnimation.getDuration(), mBackAnimationStart, naturalSpeed);

    }

    @Override
    public void animatePerformFrontReady() {

        mFrontAnimation.animateChangeReady();
        mTargetAnimation = mFrontAnimation;

    }

    @Override
    public void animatePerformFrontEnd() {

        mFrontAnimation.animateChangeEnd();
        mTargetAnimation = mFrontAnimation;

    }

    public void animatePerformDefault() {
        // The default state is the front part's end state.
        animatePerformFrontEnd();
    }

    @Override
    public void animatePerformBackReady() {

        mBackAnimation.animateChangeReady();
        mTargetAnimation = mBackAnimation;

    }

    @Override
    public void animatePerformBackEnd() {

        mBackAnimation.animateChangeEnd();
        mTargetAnimation = mBackAnimation;

    }

    @Override
    public void animatePerformTo(Time time) {

        // An invalid time shows the default state; a valid time does nothing until an object is
        // set.
        if (time.isInvalid()) {
            // Default result time.
            animatePerformDefault();

        } else if (mAnimateObject != null) {

            // With front end 2s, back start 7s and back length 2s: t=0 front ready, t=1 front in
            // progress, t=5 front held at end, t=7 back ready, t=8 back in progress, t=9.5 back
            // held at end.
            if (time.getValue() <= 0) {

                // Zero result time.
                mFrontAnimation.animateChangeReady();
                mTargetAnimation = mFrontAnimation;

            } else if (time.getValue() < mFrontAnimationEnd.getValue()) {

                // While front animation result time.
                mFrontAnimation.animateChangeTo(time);
                mTargetAnimation = mFrontAnimation;

            } else if (time.getValue() < mBackAnimationStart.getValue()) {

                // In front animation, but ignore front animation result.
                mFrontAnimation.animateChangeEnd();
                mTargetAnimation = mFrontAnimation;

            } else if (time.getValue() == mBackAnimationStart.getValue()) {

                // Exact equality only; a time just past the start falls into the progress branch
                // below.
                mBackAnimation.animateChangeReady();
                mTargetAnimation = mBackAnimation;

            }
            // While back animation progress time.
            else if (time.getValue() < mBackAnimationStart.add(mBackAnimation.getNaturalDuration()).getValue()) {

                // The absolute time is passed on, and the back part has mBackAnimationStart as its
                // offset.
                mBackAnimation.animateChangeTo(time);
                mTargetAnimation = mBackAnimation;

            }
            // In back animation, but ignore back animation result.
            else {

                mBackAnimation.animateChangeEnd();
                mTargetAnimation = mBackAnimation;

            }

        }

    }

    @Override
    public void processInputOptionMap(OptionMap optionMap, GLBuffer targetBuffer) {

        // Replaces the base path entirely, so this render's own program never draws; the target
        // part draws through its own processInputOptionMap on its own context.
        if (mTargetAnimation != null) {
            mTargetAnimation.processInputOptionMap(optionMap, targetBuffer);
        }

    }

}
