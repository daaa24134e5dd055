/*
 * Keeps an optional 3D transform and, just before each front render, turns it into a 4x4 matrix
 * stored in the inherited mPrimaryMatrix, which the vertex shader multiplies every vertex by. When
 * the size-fixed flag is on, the matrix is built from the target buffer's float size instead of
 * from the transform alone. With no transform set, the primary matrix stays as the superclass
 * holds it. The premultiplied alpha and opacity setters write straight into inherited fields.
 */
package com.privodex.gl.render;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.transform.Transform3D;

public class GLRenderTransformBuffer extends GLRenderBuffer {

    /**
     * Stays null until setTransform3D is called, and while null, renders do not touch
     * mPrimaryMatrix.
     */
    protected Transform3D mTransform3D;

    /**
     * Chooses getMatrix4f(size) over getMatrix() when the matrix is built.
     */
    protected boolean mSizeFixedEnabled;

    public GLRenderTransformBuffer() {
        super();
    }

    public GLRenderTransformBuffer(GLContext glContext, boolean isFrameBufferEnabled) {
        this(glContext, isFrameBufferEnabled, false);
    }

    public GLRenderTransformBuffer(GLContext glContext, boolean isFrameBufferEnabled, boolean sizeFixedEnabled) {
        super(glContext, isFrameBufferEnabled);

        mSizeFixedEnabled = sizeFixedEnabled;
    }

    // getter

    protected float[] getTransformMatrix(Time time, AGSizeF size) {
        float[] matrix;

        // A null transform falls back to the inherited identity matrix, so callers always get a
        // matrix back.
        if (mTransform3D != null) {
            if (isSizeFixedEnabled() == false) {
                matrix = mTransform3D.getMatrix();
            } else {
                matrix = mTransform3D.getMatrix4f(size);
            }
        } else {
            matrix = mIdentityMatrix;
        }

        return matrix;
    }

    protected void updateTransformMatrix(Time time, AGSizeF size) {
        if (mTransform3D != null) {
            // Assigned only when a transform exists, so setting the transform back to null does
            // not reset mPrimaryMatrix to identity.
            mPrimaryMatrix = getTransformMatrix(time, size);
        }
    }

    // setter

    protected void setSizeFixedEnabled(boolean enable) {
        mSizeFixedEnabled = enable;
    }

    // getter

    public boolean isSizeFixedEnabled() {
        return mSizeFixedEnabled;
    }

    // render

    @Override
    public void renderInputOptionMapFront(OptionMap optionMap, GLBuffer targetBuffer) {
        GLBuffer mask = (GLBuffer) optionMap.get("buffer");

        // The frame time is read from the option map and passed along to the matrix update.
        Time time = getTime(optionMap);

        // The matrix must be refreshed before the super render so this frame uses the current
        // transform and the target buffer's size.
        updateTransformMatrix(time, targetBuffer.getSizeFloat());

        // super
        super.renderInputOptionMapFront(optionMap, targetBuffer);
    }

    // setter

    public void setTransform3D(Transform3D transform3D) {
        mTransform3D = transform3D;
    }

    public void setPremultipliedAlphaEnable(boolean enable) {
        mPremultipliedAlphaEnabled = enable;
    }

    public boolean isPremultipliedAlphaEnable() {
        return mPremultipliedAlphaEnabled;
    }

    @Override
    public void setOpacity(float opacity) {
        mOpacity = opacity;
    }

    // shaders

    @Override
    protected String vertexText() {
        // The vertex w is set to 1 both before and after the multiply, so any w the matrix
        // produces is dropped and no perspective divide comes from it. Texture coordinates pass
        // through unchanged.
        return "" +
                "attribute vec4 positionVertex;\n" +
                "attribute vec4 textureCoordinate;\n" +
                "\n" +
                "varying vec2 varTextureCoordinate;\n" +
                "\n" +
                "uniform mat4 primaryMatrix;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    highp vec4 vertex = vec4(positionVertex.xyz, 1.0);\n" +
                "    vertex = primaryMatrix * vertex;\n" +
                "    gl_Position = vec4(vertex.xyz, 1.0);\n" +
                "    varTextureCoordinate = textureCoordinate.xy;\n" +
                "}\n";
    }
}
