/*
 * Adds time-driven state to a render: an animated object of type T, a duration, offset and speed,
 * and a ratio curve that defaults to pass-through. Before the shared draw step, the front hook
 * reads the TIME option and calls processTo, which subclasses override to update what they draw.
 * change and its overloads replace the timing values and call refreshAnimation only when an object
 * is present.
 */
package com.privodex.gl.render;

import com.privodex.ag.geometry.AGBezierInterface;
import com.privodex.ag.geometry.AGBezierPassThrough;
import com.privodex.gl.GLAnimate;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

public class GLRenderAnimation<T> extends GLRender
        implements GLAnimate.Object<T>, GLAnimate.Change,
                   GLInterface.TimeRange, Cloneable {

    protected T mAnimateObject;

    public enum GLTimeRangeMode {
        TIME_RANGE_NONE(0),
        TIME_RANGE_REVERSE(1);

        private final int value;

        GLTimeRangeMode(int value) {
            this.value = value;
        }

    }

    public AGBezierInterface defaultCurve() {
        return new AGBezierPassThrough();

    }

    /**
     * Sets the curve first; both public constructors start here, so the curve exists before
     * initAnimation and the init chain run.
     */
    protected GLRenderAnimation() {
        super();

        mCurve = defaultCurve();

    }

    public GLRenderAnimation(GLContext glContext) {

        this();

        initAnimation(null);

        // OES stays off, so the plain fragment shader is used.
        initContext(glContext, false);

    }

    public GLRenderAnimation(GLRenderAnimation<T> otherAnimate) {

        this();

        // The object reference is shared with the source.
        mAnimateObject = otherAnimate.mAnimateObject;

        initAnimation(otherAnimate);

        initContext(otherAnimate.mGLContext, false);

    }

    @Override
    protected GLRenderAnimation<T> clone() {

        // Builds through the copy constructor, so the clone loads its own program on the same
        // context.
        return new GLRenderAnimation<>(this);

    }

    public void initAnimation(GLRenderAnimation<T> otherAnimate) {
    }

    @Override
    public void processInputOptionMapOnContextFront(OptionMap optionMap, GLBuffer targetBuffer) {
        processTo(getTime(optionMap));

    }

    public void processTo(Time time) {
    }

    @Override
    public T getAnimateObject() {
        return mAnimateObject;
    }

    @Override
    public void setAnimateObject(T animateObject) {
        mAnimateObject = animateObject;
    }

    public Time getAnimatingTime(Time time) {

        return time.modulo(getNaturalDuration());

    }

    public float getRatio(Time time) {

        Time duration = getNaturalDuration();
        // Fraction of the natural duration elapsed; e.g. 500 of 2000 gives 0.25, and times past
        // the duration give values above 1.
        return (float) time.getValue() / duration.getValue();

    }

    public float getCurvedRatio(Time time) {
        // The linear ratio is reshaped by mCurve.
        return (float)mCurve.getRatioValue(getRatio(time));
    }

    public void setTimeRangeMode(GLRenderLetterAnimation.TimeRangeMode mode) {
    }

    public void change(T animateObject, Time duration, Time offset, double speed) {

        mAnimateObject = animateObject;
        mDuration = new Time(duration);
        mOffset = new Time(offset);
        mSpeed = speed;

        // refreshAnimation is skipped while there is no object, so timing can be stored before the
        // object arrives.
        if (mAnimateObject != null) {
            refreshAnimation();
        }

    }

    public void change(T animateObject, Time duration, double speed) {
        // Keeps the current offset.
        change(animateObject, duration, mOffset, speed);
    }

    public void changeObject(T animateObject) {
        change(animateObject, mDuration, mOffset, mSpeed);
    }

    public void changeSpeed(double speed) {
        change(mAnimateObject, mDuration, mOffset, speed);
    }

    public void changeDuration(Time duration) {
        change(mAnimateObject, duration, mOffset, mSpeed);
    }

    public void changeOffset(Time offset) {
        change(mAnimateObject, mDuration, offset, mSpeed);
    }

    @Override
    public void animateChangeEnd() {
    }

    @Override
    public void animateChangeTo(Time time) {
    }

    @Override
    public void animateChangeReady() {
    }

}
