/*
 * Draws a canvas layer into the rendering buffer and returns it. The background is either a color
 * preset render or a Gaussian glass blur of the input. The input is then drawn over it,
 * letterboxed to keep its aspect ratio. changeOptionMap turns a parameter map into preset, hue,
 * angle, zoom, transform and motion settings. The buffer render's transform is always rebuilt from
 * the static transform combined with the motion transform for the current time. setBlurStrength
 * chooses which of two glass filters is current, and processing needs that choice, so the context
 * constructor sets a default strength.
 */
package com.privodex.gl.filter.render;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.blur.GLFilterBlurGaussianGlass;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.render.GLRenderBuffer;
import com.privodex.gl.render.GLRenderColorPreset;
import com.privodex.gl.render.GLRenderTransformBuffer;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3D;
import com.privodex.lang.transform.Transform3DMotion;
import com.privodex.lang.transform.Transform3DMotionCreator;
import com.privodex.lang.transform.Transform3DTranslateAndScaleMotion;
import com.privodex.preset.animation.AnimationPresetValue;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetItem;

public class GLFilterRenderCanvas extends GLProcess implements GLInterface.Transform,
                                                                GLInterface.Hue,
                                                                GLInterface.SecondaryBuffer {

    /**
     * Default transform3D data object, identity.
     * */
    public Transform3D defaultTransform3D() {
        return Transform3D.identity();
    }

    /**
     * Creates default transform motion.
     * */
    public Transform3DMotion defaultTransform3DMotion(AGSizeF canvasSize) {
        return new Transform3DMotion(canvasSize);
    }

    /**
     * Canvas buffer fills blurred buffer that glass processed.
     * */
    protected GLRenderBuffer mGlassRender;

    /**
     * Renders the color preset on the canvas.
     * */
    protected GLRenderColorPreset mColorPresetRender;

    /**
     * This has role to transform and animate for canvas buffer, by drawing the buffer on rendering buffer in GLRenderBuffer.
     * */
    protected GLRenderTransformBuffer mBufferRender;

    // Glass filter
    protected ColorPresetItem mPresetItem;
    /**
     * Last strength given to setBlurStrength; it decides which glass filter is current.
     */
    protected float mBlurStrength;

    // Filter
    GLFilterBlurGaussianGlass mGlassFilter;
    GLFilterBlurGaussianGlass mGlassLowStrengthFilter;
    /**
     * Points at either mGlassFilter or mGlassLowStrengthFilter; it is null until setBlurStrength
     * runs.
     */
    GLFilterBlurGaussianGlass mCurrentGlassFilter;

    // Time
    protected Time mPresetTime;

    // MARK: - Constructor

    public GLFilterRenderCanvas() {
        // Do nothing here
    }

    public GLFilterRenderCanvas(GLContext context) {
        super(context);

        // Initialize texture render
        mGlassFilter = new GLFilterBlurGaussianGlass(257.0, 14.0, context);
        mGlassLowStrengthFilter = new GLFilterBlurGaussianGlass(768.0, 10.0, context);
        mGlassRender = new GLRenderBuffer(context, false);
        mGlassRender.setFillMode(GLFillMode.ASPECT_FILL);
        mColorPresetRender = new GLRenderColorPreset(context, false);
        mBufferRender = new GLRenderTransformBuffer(context, false, true);

        // Transform
        mTransform = Transform3D.identity();
        // Starts with a unit-size motion; changeOptionMap replaces it with one built for the real
        // canvas size.
        mMotion = defaultTransform3DMotion(new AGSizeF(1.0f, 1.0f));
        // With an invalid time the motion transform becomes identity, so the buffer render starts
        // out with the identity transform.
        updateMotionTransform3D(Time.invalid());

        // Set blur strength with default value
        setBlurStrength(ColorPresetItem.defaultBlurStrength());

    }

    @Override
    public void destroy() {

        // Filter
        mGlassFilter.destroy();
        // Both glass filters are released, not just the current one.
        mGlassLowStrengthFilter.destroy();

        // Render
        mGlassRender.destroy();
        mColorPresetRender.destroy();
        mBufferRender.destroy();

        super.destroy();
    }


    // MARK: - Set parameter

    public void changeOptionMap(OptionMap parameters, AGSizeF canvasSize, Time time) {

        // Make parameters
        OptionMap parameters_ = new OptionMap(parameters);
        // "save" is a flag for the preset rather than a canvas setting, so it is dropped before
        // checking whether any settings remain.
        parameters_.remove("save");

        // True when the map is empty or holds only "save"; every canvas setting is then reset to
        // its default.
        boolean allParametersNotContainedInput = parameters_.values().size() == 0;
        // Counted on the original map, "save" included. With five or more keys, any canvas key
        // that is missing is reset to its default. For example, preset, hue, angle, scale and save
        // make five, so the transform and motion are reset. With fewer keys, missing settings keep
        // their previous values.
        boolean allParameterInsertMode = parameters.size() >= 5;

        if (allParametersNotContainedInput) {
            // Resetting always passes true as the picked flag with the default none preset.
            setColorPreset(ColorPresetData.defaultNoneItem(), time, true);
            setHueValue(0);
            setTransform(new Transform3D());
            setMotion(defaultTransform3DMotion(canvasSize));
            setZoomScale(1);
            setAngleType(GLRenderColorPreset.AngleType.DEG_0);
        } else {

            // Color preset
            if (parameters.containsKey("canvas-preset")) {
                boolean isPresetPicked = parameters.getBoolean("save");
                ColorPresetItem presetItem = (ColorPresetItem) parameters.get("canvas-preset");
                setColorPreset(presetItem, time, isPresetPicked);
            }

            // Transform3D
            if (parameters.containsKey("canvas-transform")) {
                setTransform((Transform3D) parameters.get("canvas-transform"));
            } else if (allParameterInsertMode) {
                setTransform(new Transform3D());
            }

            // Hue value (color)
            if (parameters.containsKey("canvas-hue")) {
                float hueValue = parameters.getFloat("canvas-hue");
                setHueValue(hueValue);
            } else if (allParameterInsertMode) {
                setHueValue(0);
            }

            // Angle
            if (parameters.containsKey("canvas-angle")) {
                Object angleParameter = parameters.get("canvas-angle");

                // Check angle parameter class and set it
                if (angleParameter instanceof Integer) {
                    // An Integer is mapped through fromValue; values of any type other than
                    // Integer or AngleType are ignored.
                    setAngleType(GLRenderColorPreset.AngleType.fromValue((Integer) angleParameter));
                }

                if (angleParameter instanceof GLRenderColorPreset.AngleType) {
                    setAngleType((GLRenderColorPreset.AngleType) angleParameter);
                }

            } else if (allParameterInsertMode) {
                setAngleType(GLRenderColorPreset.AngleType.DEG_0);
            }

            // Scale, applied as its inverse
            if (parameters.containsKey("canvas-scale")) {
                // Applied as a reciprocal, so a scale of 2 sets zoom 0.5 and a scale of 0.5 sets
                // zoom 2.
                setZoomScale(1.f / parameters.getFloat("canvas-scale"));
            } else if (allParameterInsertMode) {
                setZoomScale(1);
            }

            // Animation
            if (parameters.containsKey("canvas-animation")) {

                Object motionParameter = parameters.get("canvas-animation");

                // Direct motion parameter
                if (motionParameter instanceof AnimationPresetValue) {
                    // The motion is rebuilt for the current canvas size; a value that is not an
                    // AnimationPresetValue leaves the motion unchanged.
                    setMotion(Transform3DMotionCreator.transform3DMotion((AnimationPresetValue) motionParameter, canvasSize));
                }

            } else if (allParameterInsertMode) {
                setMotion(defaultTransform3DMotion(canvasSize));
            }

        }

        // Runs on every path, so a new motion gets the filter's time range before its transform is
        // evaluated at this time.
        updateMotionTimeRange();
        updateMotionTransform3D(time);

    }

    /** Update time range of motion. */
    private void updateMotionTimeRange() {
        if (mMotion != null) {
            mMotion.setTimeRange(getTimeRange());
        }
    }

    private void updateMotionTransform3D(Time time) {

        // Release Transform 3D
        if (mMotionTransform3D != null) {
            // Cleared first, so a motion that is not a translate-and-scale motion leaves it null,
            // and only the static transform is applied.
            mMotionTransform3D = null;
        }

        // Create Transform 3D
        if (mMotion != null && !time.isInvalid()) {
            if (mMotion instanceof Transform3DTranslateAndScaleMotion) {
                mMotionTransform3D = ((Transform3DTranslateAndScaleMotion) mMotion).getTransform3D(time);
            }
        } else {
            // Used when there is no motion or the time is invalid.
            mMotionTransform3D = Transform3D.identity();
        }

        updateRenderTransform3D();
    }

    /** Update transform3D of buffer render. */
    private void updateRenderTransform3D() {

        Transform3D transform3D = null;

        if (mTransform == null) {
            // A null static transform yields identity even if a motion transform exists.
            transform3D = Transform3D.identity();
        } else {
            if (mMotionTransform3D == null) {
                transform3D = mTransform.clone();
            } else {
                // When both exist, the static transform is combined with the motion transform.
                transform3D = mTransform.combine(mMotionTransform3D);
            }
        }

        mBufferRender.setTransform3D(transform3D);
    }

    /** Sets time range. */
    @Override
    public void setTimeRange(TimeRange timeRange) {
        super.setTimeRange(timeRange);
        // A motion created earlier would otherwise keep its old range.
        updateMotionTimeRange();
    }

    /** Sets transform value. */
    @Override
    public void setTransform(Transform3D transform3D) {

        if (mTransform != null) {
            mTransform = null;
        }

        mTransform = transform3D.clone();
        // The buffer render is updated at once, using the motion transform last computed.
        updateRenderTransform3D();
    }

    /** Sets color preset. */
    public void setColorPreset(ColorPresetItem itemValue, Time time, boolean isPresetPicked) {

        // The time is stored even when the item is null, and in that case nothing else changes.
        mPresetTime = time.clone();

        if (itemValue != null) {

            mPresetItem = itemValue.clone();

            mColorPresetRender.setColorPreset(mPresetItem, isPresetPicked);
            // Non-glass presets animate by render time, while glass presets carry a blur strength
            // that selects the glass filter.
            if (mPresetItem.getType() != ColorPresetItem.Type.GLASS) {
                mColorPresetRender.setRenderTime(mPresetTime);
            } else {
                setBlurStrength(mPresetItem.getBlurStrength());
            }
        }
    }

    /** Sets blur strength, (0 ~ 1.f) */
    public void setBlurStrength(float value) {

        mBlurStrength = value;

        // Set spacing ratio
        float spacingRatio = value > 0.025f ? (value < 1.0f ? value : 1.0f + (value - 1.0f) * 0.25f) : 0.025f;

        // Low blur strength
        if (mBlurStrength <= 0.45f) {

            // The filter is switched only on a change, so the glass color is copied only at the
            // moment of switching.
            if (mCurrentGlassFilter != mGlassLowStrengthFilter) {

                mCurrentGlassFilter = mGlassLowStrengthFilter;
                // The new filter takes the glass color of the other filter, so the tint survives
                // the switch.
                mCurrentGlassFilter.getGlassColor().setColorComponents(mGlassFilter.getGlassColor().getColorComponents());

            }

            // Scaled up for the low-strength filter. For example, 0.3 gives (0.3 + 0.1) × 3.4 =
            // 1.36, and 0.01 gives (0.025 + 0.1) × 3.4 = 0.425. A strength of 0 or below gives 0.
            float spacingRatioLowStrength = mBlurStrength > 0.0f ? Math.min((spacingRatio + 0.1f) * 3.4f, 2.3f) : 0;
            mCurrentGlassFilter.setSpacingRatio(spacingRatioLowStrength);

        }

        // Normal blur strength
        else {
            if (mCurrentGlassFilter != mGlassFilter) {

                mCurrentGlassFilter = mGlassFilter;
                mCurrentGlassFilter.getGlassColor().setColorComponents(mGlassLowStrengthFilter.getGlassColor().getColorComponents());

            }

            mCurrentGlassFilter.setSpacingRatio(spacingRatio);

        }

    }

    /** Sets hue(color) value. */
    @Override
    public void setHueValue(float value) {
        mColorPresetRender.setHueValue(value);
    }

    /** Sets angle value. */
    public void setAngleType(GLRenderColorPreset.AngleType angleType) {
        mColorPresetRender.setAngleType(angleType);
    }

    /** Sets zoom scale value. */
    public void setZoomScale(float value) {
        mColorPresetRender.setZoomScale(value);
    }

    // MARK: - Get parameter

    /** Gets color preset value. */
    public ColorPresetItem getColorPreset() {
        return mPresetItem;
    }

    /** Gets blur strength. */
    public float getBlurStrength() {
        return mBlurStrength;
    }

    /** Gets hue value. */
    @Override
    public float getHueValue() {
        return mColorPresetRender.getHueValue();
    }

    /** Gets angle type. */
    public GLRenderColorPreset.AngleType getAngleType() {
        return mColorPresetRender.getAngleType();
    }

    /** Gets zoom scale value. */
    public void getZoomScale() {
        mColorPresetRender.getZoomScale();
    }

    // MARK: - Render

    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, Option options) {

        // Update all the parameters
        if (options.time != null && options.data != null) {
            changeOptionMap(options.data, new AGSizeF(inputBuffer.getSize()), options.time);
        }

        prepareBuffer(inputBuffer, options);

        // The blur output is forced to the input size, whatever the canvas size is.
        mCurrentGlassFilter.setOutputSizeForced(inputBuffer.getSize());
        GLBuffer glassBuffer = mCurrentGlassFilter.processBuffer(inputBuffer, options);

        // Color preset
        ColorPresetItem colorPresetItem = getColorPreset();

        // Known non-glass presets fill the background with the color render. A null, GLASS or
        // UNKNOWN preset falls back to the blurred glass buffer, drawn aspect-fill over the full
        // frame.
        if (colorPresetItem != null &&
                colorPresetItem.getType() != ColorPresetItem.Type.GLASS &&
                colorPresetItem.getType() != ColorPresetItem.Type.UNKNOWN) {

            mColorPresetRender.processInputOptionMap(OptionMap.getMap(), mRenderingBuffer);

        }

        // None preset
        else {
            mGlassRender.processInputOptionMap(OptionMap.getMap(
                    "normalized_frame",
                    new AGRectF(0, 0, 1.0f, 1.0f),
                    "buffer",
                    glassBuffer,
                    "clear",
                    false), mRenderingBuffer);
        }

        AGSizeF bufferSize = inputBuffer.getSize().toFloatSize();
        AGSizeF renderSize = this.mRenderingBuffer.getSize().toFloatSize();

        AGRectF bufferNormalizedRect;

        double bufferRatio = bufferSize.width / bufferSize.height;
        double renderRatio = renderSize.width / renderSize.height;

        // The input is fitted inside the canvas and centered. For example, a 1920x1080 input
        // (ratio about 1.78) on a 1080x1080 canvas gives a height factor of 1 / 1.78 ≈ 0.5625 and
        // y = 0.21875. Otherwise the width shrinks instead and the input is centered horizontally.
        if (bufferRatio > renderRatio) {

            float factorHeight = (float) (renderRatio / bufferRatio);
            float y = (1 - factorHeight) * 0.5f;

            bufferNormalizedRect = new AGRectF(0, y, 1.0f, factorHeight);

        } else {

            float factorWidth = (float) (bufferRatio / renderRatio);
            float x = (1 - factorWidth) * 0.5f;

            bufferNormalizedRect = new AGRectF(x, 0, factorWidth, 1.0f);

        }

        // Clear is false, so the input is drawn over the background already rendered.
        this.mBufferRender.processInputOptionMap(OptionMap.getMap(
                "buffer",
                inputBuffer,
                "normalized_frame",
                bufferNormalizedRect,
                "clear",
                false), mRenderingBuffer);

        return mRenderingBuffer;
    }

    private Time getStart() {
        return getTimeRange().getStart();
    }

    /**
     * Writes back through super.setTimeRange, which skips this class's override, so the motion's
     * range is not refreshed here.
     */
    private void setStart(Time time) {
        TimeRange timeRange = getTimeRange();
        timeRange.setStart(time);
        super.setTimeRange(timeRange);
    }

    @Override
    public Time getDuration() {
        // The duration is read from the current time range.
        return getTimeRange().getDuration();
    }

    @Override
    public void setDuration(Time time) {
        super.setDuration(time);
    }

}
