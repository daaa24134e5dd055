/*
 * Fills one or more rectangles with a flat color, since the fragment shader writes the color
 * uniform for every fragment. setOptionMap sets the color from per-channel floats or a color
 * string. initValuesBack looks up the uniform and sets up a second position buffer for clipped
 * draws. renderInputOptionMap uploads the color, with an optional alpha override and blending,
 * then draws a four-vertex strip once per normalized clip frame, or once with the default
 * positions.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilColor;
import com.privodex.lang.OptionMap;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class GLRenderColor extends GLRenderCoord implements GLInterface.ColorComponents {
    
    /* Fragment */
    private static final String FRAGMENT =
            "varying highp vec2 varTextureCoordinate;\n" +
                    "\n" +
                    "uniform lowp vec4 color;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "   gl_FragColor = color;\n" +
                    "}";

    /**
     * Variable for drawing material color.
     */
    protected int mColorUniform;

    /**
     * For transforming position in vertex.
     */
    protected FloatBuffer mBufferPositionVertices;
    /**
     * Passed to changePositionVertices together with each clip frame before
     * mBufferPositionVertices is drawn.
     */
    protected AtomicReference<FloatBuffer> mRefPositionVertices;

    /**
     * Instantiates a new GLRenderColor.
     */
    public GLRenderColor() {
        super();
    }
    
    /**
     * Instantiates a new GLRenderColor.
     * @param context the {@link GLContext} that will draw result
     */
    public GLRenderColor(GLContext context, boolean handlerEnabled) {
        this();
        initContext(context, handlerEnabled);
    }

    @Override
    protected void initValuesBack() {
        // Runs the superclass step before mProgramId and mRenderingPositionVertices are read
        // below.
        super.initValuesBack();
        mColorUniform = GLES20.glGetUniformLocation(mProgramId, "color");
        // Default color until setOptionMap changes it.
        mColorComponents = GLColorComponents.color();
        // Clip frames are drawn from this buffer, while mRenderingPositionVertices stays the
        // buffer for draws without clips.
        mBufferPositionVertices = GLUtil.duplicateFloatBuffer(mRenderingPositionVertices);
        mRefPositionVertices = new AtomicReference<FloatBuffer>(mBufferPositionVertices);
    }

    @Override
    public void setOptionMap(OptionMap optionMap) {
        super.setOptionMap(optionMap);

        // Initialize GLColor components.
        if (optionMap.containsKey("colorRed")) {
            mColorComponents.setRed((Float) optionMap.get("colorRed"));
        }

        if (optionMap.containsKey("colorGreen")) {
            mColorComponents.setGreen((Float) optionMap.get("colorGreen"));
        }

        if (optionMap.containsKey("colorBlue")) {
            mColorComponents.setBlue((Float) optionMap.get("colorBlue"));
        }

        // A color string is applied after the channel keys and replaces the whole components
        // object, so it wins over colorRed, colorGreen and colorBlue given in the same map.
        if (optionMap.containsKey("color")) {
            new GLUtilColor();

            this.mColorComponents = GLUtilColor.getGLColorComponentsFromString(optionMap.getString("color"));
        }
    }

    // Public Methods

    // Render

    @Override
    public void renderInputOptionMap(OptionMap optionMap, GLBuffer targetBuffer) {
        List<AGRectF> mRefSourceClips = null;
        
        // Any non-null alpha value turns blending on whatever blend says, and that alpha replaces
        // the color's own alpha in the uniform.
        boolean frameAliased   = optionMap.get("alpha") != null ? true : false;
        boolean blendEnabled   = frameAliased ? true : optionMap.getBoolean("blend");
        
        if (blendEnabled) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // Color blends as source over destination. Alpha uses the factors SRC_ALPHA and ONE,
            // so destination alpha becomes srcA*srcA + dstA; for example 0.5 over 0.5 gives 0.75.
            GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA,
                    GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        }

        /*** Frame draw ***/

        // alpha from options
        if (frameAliased) {
            GLES20.glUniform4f(mColorUniform,
                    mColorComponents.getRed(), mColorComponents.getGreen(),
                    mColorComponents.getBlue(), optionMap.getFloat("alpha"));
        }

        // color alpha
        else {
            GLES20.glUniform4f(mColorUniform,
                    mColorComponents.getRed(), mColorComponents.getGreen(),
                    mColorComponents.getBlue(), mColorComponents.getAlpha());
        }

        // Set source clips.
        if (optionMap.containsKey("normalized_frame")) {
            mRefSourceClips = new ArrayList<>();
            mRefSourceClips.add((AGRectF) optionMap.get("normalized_frame"));
        }

        // Set source clips for multiple frames.
        if (optionMap.containsKey("normalized_frames")) {
            // normalized_frames is checked after normalized_frame and replaces its list, so it
            // wins when both are given.
            mRefSourceClips = new ArrayList<>();
            mRefSourceClips.addAll((List<AGRectF>) optionMap.get("normalized_frames"));
        }

        // Without clips the quad is drawn once; an empty normalized_frames list gives zero draws.
        int renderCount = mRefSourceClips != null ? mRefSourceClips.size() : 1;

        for (int count = 0; count < renderCount; count++) {
            if (mRefSourceClips != null) {
                // The attribute pointer reads mBufferPositionVertices after the clip frame has
                // been applied, at two floats per vertex, tightly packed.
                changePositionVertices(mRefPositionVertices, mRefSourceClips.get(count));
                GLES20.glVertexAttribPointer(
                        mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false,
                        0, mBufferPositionVertices);
            } else {
                GLES20.glVertexAttribPointer(
                        mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false,
                        0, mRenderingPositionVertices);
            }

            GLES20.glVertexAttribPointer(
                    mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false,
                    0, mRenderingTextureCoordinates);
            // Four vertices as a triangle strip form the two triangles of one rectangle.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        if (blendEnabled) {
            // Blending is turned off only if it was turned on here; otherwise GL_BLEND keeps its
            // earlier state.
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    @Override
    protected String fragmentText() {
        // vertexText is not overridden here, so the vertex stage comes from the superclass.
        return FRAGMENT;
    }
    
}
