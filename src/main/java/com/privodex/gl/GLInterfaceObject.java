/*
 * Holds the parameters of one drawable or effect object: up to four GL buffers, three transform
 * modes, geometry such as frame, spacing and coordinate point and size, mask and colour settings,
 * and a timing model made of offset, duration and speed. The buffer setters keep one retained
 * reference per slot and release the old one when it is replaced. destroy sets all four slots to
 * null, which drops every reference held. performDestroy runs destroy only while mDestroyed is
 * unset, and finalize also calls it. Subclasses hook refreshAnimation, which setTimeValues calls
 * after changing the timing.
 */
package com.privodex.gl;

import com.privodex.ag.geometry.AGBezierInterface;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLFrameMode;
import com.privodex.gl.model.GLMaskPosition;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3D;
import com.privodex.lang.transform.Transform3DMotion;

public class GLInterfaceObject {

    protected Transform3DMotion mMotion;
    protected Transform3D mMotionTransform3D;

    /**
     * Four independently owned buffer slots. Each non-null slot holds a reference taken with
     * retain, which the object gives back with release.
     */
    protected GLBuffer mPrimaryBuffer;
    protected GLBuffer mSecondaryBuffer;
    protected GLBuffer mTertiaryBuffer;
    protected GLBuffer mQuaternaryBuffer;

    protected GLTransformMode mTextureTransformMode = GLTransformMode.NONE;
    protected GLTransformMode mResultTransformMode = GLTransformMode.NONE;
    protected GLTransformMode mTransformMode = GLTransformMode.NONE;

    /**
     * Setters copy into these existing holders with set. Getters return the same instances, so
     * changing a returned object changes this object's state.
     */
    protected AGSizeF mSpacing = new AGSizeF();

    protected GLBlendMode mBlendMode = GLBlendMode.NORMAL;

    protected GLFillMode mFillMode = GLFillMode.FILL;
    protected GLFrameMode mFrameMode = GLFrameMode.FILL;

    protected AGRectF mFrame = new AGRectF();

    protected AGPointF mCoordPoint = new AGPointF();
    protected AGSizeF mCoordSize = new AGSizeF();

    protected AGBezierInterface mCurve;

    protected boolean mSquareFitEnabled;

    protected OptionMap mInformation = new OptionMap();
    protected double mStandardLength;

    protected GLFillMode mMaskFillMode = GLFillMode.FILL;
    protected GLMaskPosition mMaskPosition = GLMaskPosition.NONE;

    protected GLColorComponents mColorComponents = GLColorComponents.color();
    /**
     * setColorComponents turns this on whenever it gets a non-null argument.
     */
    protected boolean mColorComponentsEnabled = false;

    /**
     * setOffset, setDuration and setTimeRange replace these references, while setTimeValues writes
     * into the existing objects.
     */
    protected Time mDuration = Time.zero();
    protected Time mOffset = Time.zero();

    protected Transform3D mTransform = Transform3D.identity();
    protected float mStrength = 1.0f;

    protected int mProcessTimes = 1;
    protected float mHueValue = 0;

    protected double mSpeed = 1.0;

    /**
     * Volatile, so a flag set on one thread, such as the finalizer thread, is seen by other
     * threads.
     */
    protected volatile boolean mDestroyed;


    //----------------------------------------------------------------------------------------------
    // MARK: - Create/Destroy
    //----------------------------------------------------------------------------------------------

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // The finalizer goes through performDestroy, so buffers already released by an explicit
        // call aren't released again.
        performDestroy();
    }

    /**
     * Releases the four buffers through their setters. A subclass override that doesn't call super
     * leaves the buffers retained.
     */
    public void destroy() {
        setPrimaryBuffer(null);
        setSecondaryBuffer(null);
        setTertiaryBuffer(null);
        setQuaternaryBuffer(null);
    }

    public void performDestroy() {
        if (!mDestroyed) {
            // The flag is set before destroy runs, so a second call, for example from finalize
            // after an explicit performDestroy, skips destroy.
            mDestroyed = true;
            destroy();
        }
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Transform
    //----------------------------------------------------------------------------------------------

    public GLTransformMode getTransformMode() {
        return mTransformMode;
    }

    public void setTransformMode(GLTransformMode transformMode) {
        mTransformMode = transformMode;
    }

    public GLTransformMode getTextureTransformMode() {
        return mTextureTransformMode;
    }

    public void setTextureTransformMode(GLTransformMode textureTransformMode) {
        mTextureTransformMode = textureTransformMode;
    }

    public GLTransformMode getResultTransformMode() {
        return mResultTransformMode;
    }

    public void setResultTransformMode(GLTransformMode resultTransformMode) {
        mResultTransformMode = resultTransformMode;
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Animator
    //----------------------------------------------------------------------------------------------

    public void refreshAnimation() {
        // for child override
    }


    //----------------------------------------------------------------------------------------------
    // MARK: - Accessor
    //----------------------------------------------------------------------------------------------

    public void setStrength(float value) {
        mStrength = value;
    }

    public float getStrength() {
        return mStrength;
    }

    public int getProcessTimes() {
        return mProcessTimes;
    }

    public void setProcessTimes(int times) {
        mProcessTimes = times;
    }

    public void setSpacing(AGSizeF size) {
        mSpacing.set(size);
    }

    public void setSpacingWidth(double value) {
        // The value arrives as a double and is narrowed to float; the height is kept.
        mSpacing.set((float)value, mSpacing.height);
    }

    public void setSpacingHeight(double value) {
        mSpacing.set(mSpacing.width, (float)value);
    }

    public AGSizeF getSpacing() {
        return mSpacing;
    }

    public double getSpacingWidth() {
        return mSpacing.width;
    }

    public double getSpacingHeight() {
        return mSpacing.height;
    }


    public GLBuffer getPrimaryBuffer() {
        return mPrimaryBuffer;
    }

    public boolean hasPrimaryBuffer() {
        return mPrimaryBuffer != null;
    }

    /**
     * Passing the same buffer again does nothing, so a slot never retains one buffer twice. The
     * old buffer is released before the new one is retained, and the slot stores what retain
     * returns. For example, setting A, then B, then null retains and releases A, then retains and
     * releases B, and leaves the slot empty.
     */
    public void setPrimaryBuffer(GLBuffer buffer) {
        if (mPrimaryBuffer != buffer) {
            if (mPrimaryBuffer != null) {
                mPrimaryBuffer.release();
            }

            if (buffer != null) {
                mPrimaryBuffer = buffer.retain();
            }
            else {
                mPrimaryBuffer = null;
            }
        }
    }

    public GLBuffer getSecondaryBuffer() {
        return mSecondaryBuffer;
    }

    /**
     * Follows the same retain and release rules as setPrimaryBuffer.
     */
    public void setSecondaryBuffer(GLBuffer buffer) {
        if (mSecondaryBuffer != buffer) {
            if (mSecondaryBuffer != null) {
                mSecondaryBuffer.release();
            }

            if (buffer != null) {
                mSecondaryBuffer = buffer.retain();
            }
            else {
                mSecondaryBuffer = null;
            }
        }
    }

    public GLBuffer getTertiaryBuffer() {
        return mTertiaryBuffer;
    }

    public void setTertiaryBuffer(GLBuffer buffer) {
        if (mTertiaryBuffer != buffer) {
            if (mTertiaryBuffer != null) {
                mTertiaryBuffer.release();
            }

            if (buffer != null) {
                mTertiaryBuffer = buffer.retain();
            }
            else {
                mTertiaryBuffer = null;
            }
        }
    }

    public GLBuffer getQuaternaryBuffer() {
        return mQuaternaryBuffer;
    }

    public void setQuaternaryBuffer(GLBuffer buffer) {
        if (mQuaternaryBuffer != buffer) {
            if (mQuaternaryBuffer != null) {
                mQuaternaryBuffer.release();
            }

            if (buffer != null) {
                mQuaternaryBuffer = buffer.retain();
            }
            else {
                mQuaternaryBuffer = null;
            }
        }
    }

    public void setHueValue(float hueValue) {
        mHueValue = hueValue;
    }

    public float getHueValue() {
        return mHueValue;
    }

    public void setBlendMode(GLBlendMode blendMode) {
        mBlendMode = blendMode;
    }

    public GLBlendMode getBlendMode() {
        return mBlendMode;
    }

    public void setFillMode(GLFillMode fillMode) {
        mFillMode = fillMode;
    }

    public GLFillMode getFillMode() {
        return mFillMode;
    }

    public void setSquareFitEnabled(boolean squareFitEnabled) {
        mSquareFitEnabled = squareFitEnabled;
    }

    public boolean isSquareFitEnabled() {
        return mSquareFitEnabled;
    }

    public void setFrame(AGRectF frame) {
        mFrame.set(frame);
    }

    public AGRectF getFrame() {
        return mFrame;
    }

    public void setCoordPoint(AGPointF point) {
        mCoordPoint.set(point);
    }

    public AGPointF getCoordPoint() {
        return mCoordPoint;
    }

    public void setCoordSize(AGSizeF size) {
        mCoordSize.set(size);
    }

    public AGSizeF getCoordSize() {
        return mCoordSize;
    }

    public OptionMap getInformation() {
        return mInformation;
    }

    public void setInformation(OptionMap information) {
        setInformationObject(information);
    }

    /**
     * Replaces the contents of the existing map rather than the reference. Anything that isn't an
     * OptionMap, including null, is ignored, and the old contents stay.
     */
    public void setInformationObject(Object object) {
        if (object instanceof OptionMap) {
            OptionMap information = (OptionMap)object;
            mInformation.clear();
            mInformation.putAll(information);
        }
    }

    public void setStandardLength(double length) {
        mStandardLength = length;
    }

    public GLMaskPosition getMaskPosition() {
        return mMaskPosition;
    }

    public void setMaskPosition(GLMaskPosition maskPosition) {
        mMaskPosition = maskPosition;
    }

    public GLFillMode getMaskFillMode() {
        return mMaskFillMode;
    }

    public void setMaskFillMode(GLFillMode maskFillMode) {
        mMaskFillMode = maskFillMode;
    }

    public void setFrameMode(GLFrameMode frameMode) {
        mFrameMode = frameMode;
    }

    public GLFrameMode getFrameMode() {
        return mFrameMode;
    }

    /**
     * Only a non-null argument turns the flag on. A null argument never turns it off; only
     * setColorComponentsEnabled does that.
     */
    public void setColorComponents(GLColorComponents colorComponents) {
        mColorComponents.set(colorComponents);
        if (colorComponents != null) {
            mColorComponentsEnabled = true;
        }
    }

    public GLColorComponents getColorComponents() {
        return mColorComponents;
    }

    public void setColorComponentsEnabled(boolean enabled) {
        mColorComponentsEnabled = enabled;
    }

    public boolean isColorComponentsEnabled() {
        return mColorComponentsEnabled;
    }

    public Time getDuration() {
        return mDuration;
    }

    public Time getNaturalDuration() {
        // Scales the stored duration by 1/speed. For example, a duration of 10 s at speed 2 gives
        // a multiplier of 0.5 and a natural duration of 5 s.
        return mDuration.multiply(getSpeedMultiplier());
    }

    public Time getOffset() {
        return mOffset;
    }

    public double getSpeed() { return mSpeed; }
    /**
     * With speed 0, the double division gives positive infinity rather than throwing.
     */
    public double getSpeedMultiplier() { return 1.0 / (mSpeed); }

    public TimeRange getTimeRange() {
        // The range uses the natural duration, so it only round-trips with setTimeRange at speed
        // 1. setTimeRange with a duration of 10 s at speed 2 gives back a range of 5 s.
        return new TimeRange(getOffset(), getNaturalDuration());
    }

    public void setOffset(Time offset) {
        mOffset = offset;
    }

    public void setDuration(Time duration) {
        mDuration = duration;
    }

    public void setTimeRange(TimeRange timeRange) {
        // Stores the range's start and duration as given, treating the duration as the raw,
        // unscaled value.
        mOffset = timeRange.getStart();
        mDuration = timeRange.getDuration();
    }

    /**
     * Unlike the separate setters, this writes into the existing mDuration and mOffset through set
     * instead of replacing them, then calls refreshAnimation. setSpeed on its own does not call
     * refreshAnimation.
     */
    public void setTimeValues(Time duration, Time offset, double speed) {

        // set time values
        mDuration.set(duration);
        mOffset.set(offset);
        mSpeed = speed;

        // refresh
        refreshAnimation();
    }

    public void setSpeed(double speed) {
        mSpeed = speed;
    }

    public AGBezierInterface getCurve() {
        return mCurve;
    }

    public void setCurve(AGBezierInterface curve) {
        mCurve = curve;
    }

    public Transform3D getTransform() {
        return mTransform;
    }

    public void setTransform(Transform3D transform) {
        // Keeps a new Transform3D built from the argument rather than the caller's reference.
        mTransform = new Transform3D(transform);
    }

    public Transform3DMotion getMotion() {
        return mMotion;
    }

    public void setMotion(Transform3DMotion motion) {
        mMotion = motion;
    }

}
