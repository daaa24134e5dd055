/*
 * Declares one small interface per filter or render property, nearly all as a getter and setter
 * pair, so a class implements only the capabilities it uses and a caller can hold or cast it by
 * that single type. Among the shown classes, GLFilterLookup declares PrimaryBuffer and Strength,
 * and GLFilterResultTransform declares ResultTransformMode. The interfaces hold no state and need
 * no order of calls of their own.
 */
package com.privodex.gl;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLFrameMode;
import com.privodex.gl.model.GLMaskPosition;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.lang.time.Time;
import com.privodex.lang.transform.Transform3D;

/**
 * Capabilities a filter or render offers to its callers. GLInterfaceObject holds the values of
 * all of them; a class declares the ones it really uses.
 */
public interface GLInterface {

    /**
     * GLFilterLookup declares this one, and its shaders sample the lookup image under the name
     * primaryTexture.
     */
    interface PrimaryBuffer {
        GLBuffer getPrimaryBuffer();
        void setPrimaryBuffer(GLBuffer buffer);
    }

    /**
     * The secondary, tertiary and quaternary buffers are separate interfaces of the same shape, so
     * a class declares exactly as many extra inputs as it takes.
     */
    interface SecondaryBuffer {
        GLBuffer getSecondaryBuffer();
        void setSecondaryBuffer(GLBuffer buffer);
    }

    interface TertiaryBuffer {
        GLBuffer getTertiaryBuffer();
        void setTertiaryBuffer(GLBuffer buffer);
    }

    interface QuaternaryBuffer {
        GLBuffer getQuaternaryBuffer();
        void setQuaternaryBuffer(GLBuffer buffer);
    }

    interface TextureTransformMode {
        GLTransformMode getTextureTransformMode();
        void setTextureTransformMode(GLTransformMode mode);
    }

    /**
     * GLFilterResultTransform overrides this setter so that each new mode also rebuilds its
     * rotated or flipped texture coordinates.
     */
    interface ResultTransformMode {
        GLTransformMode getResultTransformMode();
        void setResultTransformMode(GLTransformMode mode);
    }

    interface TransformMode {
        GLTransformMode getTransformMode();
        void setTransformMode(GLTransformMode mode);
    }

    interface FillMode {
        GLFillMode getFillMode();
        void setFillMode(GLFillMode fillMode);
    }

    interface MaskFillMode {
        GLFillMode getMaskFillMode();
        void setMaskFillMode(GLFillMode fillMode);
    }

    interface BlendMode {
        GLBlendMode getBlendMode();
        void setBlendMode(GLBlendMode blendMode);
    }

    interface MaskPosition {
        GLMaskPosition getMaskPosition();
        void setMaskPosition(GLMaskPosition maskPosition);
    }

    interface FrameMode {
        GLFrameMode getFrameMode();
        void setFrameMode(GLFrameMode frameMode);
    }

    /**
     * In GLFilterLookup the strength mixes the looked-up colour over the input, and opacity is
     * applied after that.
     */
    interface Strength {
        float getStrength();
        void setStrength(float value);
    }

    interface Hue {
        float getHueValue();
        void setHueValue(float hueValue);
    }

    interface ColorComponents {
        GLColorComponents getColorComponents();
        void setColorComponents(GLColorComponents colorComponents);
    }

    interface ColorComponentsEnabled {
        boolean isColorComponentsEnabled();
        void setColorComponentsEnabled(boolean enabled);
    }

    interface Frame {
        AGRectF getFrame();
        void setFrame(AGRectF frame);
    }

    interface Spacing {
        AGSizeF getSpacing();
        void setSpacing(AGSizeF size);
    }

    interface ProcessTimes {
        int getProcessTimes();
        void setProcessTimes(int times);
    }

    interface Transform {
        Transform3D getTransform();
        void setTransform(Transform3D transform);
    }

    /**
     * Inside GLInterface the simple name TimeRange means this nested interface, so the time-range
     * type has to be written with its full package name.
     */
    interface TimeRange {
        com.privodex.lang.time.TimeRange getTimeRange();
        void setTimeRange(com.privodex.lang.time.TimeRange timeRange);
    }

    interface Duration {
        Time getDuration();
        void setDuration(Time duration);
    }

    interface Speed {
        double getSpeed();
        void setSpeed(double speed);
    }

    interface SquareFitEnabled {
        boolean isSquareFitEnabled();
        void setSquareFitEnabled(boolean enabled);
    }

    /**
     * There is only a setter here, so implementers take the length but need not report it back.
     */
    interface StandardLength {
        void setStandardLength(double length);
    }
}
