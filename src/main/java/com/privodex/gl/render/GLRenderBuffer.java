/*
 * Draws a texture as a quad, scaling its alpha by an opacity and optionally turning premultiplied
 * color back into straight color in the fragment shader. renderInputOptionMap first lets
 * subclasses run updateData. It then takes the texture from the option map ("buffer", else
 * "texture", else "id" plus "size"), optionally enables blending, binds the texture to unit 2 and
 * sets the uniforms. It recomputes coordinates through changeValues for zero, one or many
 * normalized frames, drawing a four-vertex triangle strip each time. Uniform locations are reset
 * in initValuesFront and queried from the program in initValuesBack.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.GLTexture;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.OptionMap;

import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class GLRenderBuffer extends GLRenderCoord
        implements GLInterface.TransformMode, GLInterface.FillMode {

    /**
     * Multiplies the alpha of every output fragment; initValuesFront sets it to 1.0, which leaves
     * the texture alpha as is.
     */
    protected float mOpacity;
    /**
     * When true, the shader divides rgb by alpha; fragments with alpha at or below 0.001 become
     * fully transparent black.
     */
    protected boolean mPremultipliedAlphaEnabled;

    // Uniform variable ID for back program.
    protected int mInputTextureUniformId,
                  mPremultipliedAlphaEnabledUniformId,
                  mOpacityUniformId;

    /** Constructor */
    protected GLRenderBuffer() {}

    /** Constructor */
    public GLRenderBuffer(GLContext context, boolean frontEnabled) {
        this();

        // Initializes basic OpenGL variables.
        initContext(context, frontEnabled);
    }

    @Override
    public void initValuesFront() {
        super.initValuesFront();

        mOpacity = 1.0f;
        mPremultipliedAlphaEnabled = false;

        // -1 marks a location not yet looked up; GL ignores glUniform calls made at location -1.
        mInputTextureUniformId = -1;
        mPremultipliedAlphaEnabledUniformId = -1;
    }

    @Override
    public void initValuesBack() {
        super.initValuesBack();

        // Fragment uniform variables.
        mInputTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "inputTexture");
        // Locations must be read from mProgramId once the program exists, and the names must match
        // the uniforms declared in FRAGMENT.
        mPremultipliedAlphaEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "premultipliedAlphaEnabled");
        mOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "opacity");
    }

    /** Set value */
    public void setOpacity(float opacity) { this.mOpacity = opacity; }

    /** Set value */
    public void setPremultipliedAlphaEnabled(Boolean enabled) { this.mPremultipliedAlphaEnabled = enabled; }

    /** Gets transform mode
     * If subclasses override this property,
     * this is a fundamental factor of a change of texture coordinates. */
    public GLTransformMode getNaturalTransformMode() { return mTransformMode; }

    /**
     * GLUtil.setFloatBuffer is run on the ref/rendering buffer pairs first. Then the ref position
     * vertices are rebuilt from the frame, and the ref texture coordinates from the sizes, fill
     * mode and getNaturalTransformMode(). A subclass that overrides getNaturalTransformMode
     * therefore changes the texture mapping here.
     */
    public void changeValues(AGRectF frame, AGSizeF coordSize, AGSizeF textureSize, AGSizeF coordinateSize, AGSizeF coordinateEffectScaleSize) {
        GLUtil.setFloatBuffer(mRefPositionVertices, mRenderingPositionVertices);
        GLUtil.setFloatBuffer(mRefTextureCoordinates, mRenderingTextureCoordinates);

        changePositionVertices(mRefPositionVertices, frame);
        changeTextureCoordinates(mRefTextureCoordinates, frame.size, coordSize, coordinateSize, coordinateEffectScaleSize,
                mFillMode, getNaturalTransformMode(), mPrimaryMatrix, mIdentityMatrix);
    }

    /**
     * updateData runs before the source check, so a subclass's uniforms are set even when no
     * texture source is given; the buffer argument goes only to updateData, and the drawn texture
     * always comes from the option map.
     */
    @Override
    public void renderInputOptionMap(OptionMap optionMap, GLBuffer buffer) {

        // Updates sub-classes's data.
        updateData(optionMap, buffer);

        // The buffer option must exist.
        if (optionMap.containsKey("buffer")
                || optionMap.containsKey("texture")
                || (optionMap.containsKey("id")
                && optionMap.containsKey("size"))) {

            AGSize size;
            int textureId;
            // Set only when this call turns blending on, so the call turns off only blending it
            // enabled itself.
            boolean selfBlendEnabled = false;

            // Common calculation.
            if (optionMap.containsKey("buffer")) {
                // "buffer" takes priority over "texture", which takes priority over "id" with
                // "size"; a value of another type fails the cast.
                GLBuffer buf = (GLBuffer) optionMap.get("buffer");
                size = buf.getSize();
                textureId = buf.getTextureId();
            } else if (optionMap.containsKey("texture")) {
                GLTexture texture = (GLTexture) optionMap.get("texture");
                size = texture.size;
                textureId = texture.getId();
            } else {
                size = (AGSize) optionMap.get("size");
                textureId = (Integer) optionMap.get("id");
            }

            // Sets blending mode
            if (optionMap.containsKey("blend")) {
                // A false "blend" leaves the current blend state untouched. When true, color
                // blends source-over, while alpha adds srcA*srcA to the destination: a source
                // alpha of 0.5 over a destination alpha of 0.5 gives 0.25 + 0.5 = 0.75.
                boolean blendEnabled = (Boolean) optionMap.get("blend");
                selfBlendEnabled = blendEnabled;
                if (blendEnabled) {
                    GLES20.glEnable(GLES20.GL_BLEND);
                    GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA,
                            GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                }
            }

            // Enables a texture
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            // Bound on unit 2, and the sampler is pointed at the same unit on the next line;
            // getBindingInputTarget lets a subclass choose the binding target.
            GLES20.glBindTexture(getBindingInputTarget(), textureId);
            GLES20.glUniform1i(mInputTextureUniformId, 2);
            GLES20.glUniform1i(mPremultipliedAlphaEnabledUniformId, mPremultipliedAlphaEnabled ? 1 : 0);
            // The opacity is applied only to alpha, inside the shader.
            GLES20.glUniform1f(mOpacityUniformId, mOpacity);

            // Bind coordinates.
            if (optionMap.containsKey("normalized_frames")) {
                // "normalized_frames" takes priority over "normalized_frame". Each frame gets its
                // own changeValues, attribute pointers, hook call and draw; an empty list draws
                // nothing.
                List<AGRectF> frames = (List<AGRectF>) optionMap.get("normalized_frames");
                List<AGSizeF> coordinateSizes = (List<AGSizeF>) optionMap.get("normalized_coord_sizes");

                for (int n=0; n<frames.size(); n++) {
                    AGRectF frame = frames.get(n);

                    // Frames past the end of normalized_coord_sizes, or all frames when it is
                    // absent, use a unit coordinate size.
                    AGSizeF _coordinateSize = new AGSizeF(1.0f, 1.0f);
                    if (coordinateSizes != null && n < coordinateSizes.size()) {
                        _coordinateSize = coordinateSizes.get(n);
                    }

                    // Updates standard coordinates.
                    changeValues(frame, _coordinateSize, size.toFloatSize(), mTargetSize.toFloatSize(), size.toFloatSize());

                    // To be updated on every draw call, the coordinates should be included in the draw method.
                    // (in case of using a single coordinate, only a single call is sufficient)
                    GLES20.glVertexAttribPointer(mInputVertexAttributeId,
                            2, GLES20.GL_FLOAT, false, 0, mPositionVertices);
                    GLES20.glVertexAttribPointer(mInputCoordinateAttributeId,
                            2, GLES20.GL_FLOAT, false, 0, mTextureCoordinates);

                    // 추가로 더 업데이트할 내용이 없으면 구현할필요없다
                    AtomicReference<FloatBuffer> positionReference = new AtomicReference<>(mPositionVertices);
                    AtomicReference<FloatBuffer> textureReference = new AtomicReference<>(mTextureCoordinates);
                    // Nothing reads the references back afterwards, and the attribute pointers are
                    // already set. A subclass must therefore change the buffers' contents in place
                    // for its change to reach this draw.
                    updateDataForDraw(positionReference, textureReference);

                    // Draw normalized coordinates
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                }
            } else {
                if (optionMap.containsKey("normalized_frame")) {
                    // A unit coordinate size is used unless "normalized_coord_size" is given.
                    AGSizeF _coordinateSize = new AGSizeF(1.0f, 1.0f);
                    if (optionMap.containsKey("normalized_coord_size")) {
                        _coordinateSize = (AGSizeF) optionMap.get("normalized_coord_size");
                    }

                    AGRectF frame = (AGRectF) optionMap.get("normalized_frame");

                    // Updates standard coordinates.
                    changeValues(frame, _coordinateSize, size.toFloatSize(), mTargetSize.toFloatSize(), size.toFloatSize());
                    GLES20.glVertexAttribPointer(mInputVertexAttributeId,
                            2, GLES20.GL_FLOAT, false, 0, mPositionVertices);
                    GLES20.glVertexAttribPointer(mInputCoordinateAttributeId,
                            2, GLES20.GL_FLOAT, false, 0, mTextureCoordinates);

                    // 추가로 더 업데이트할 내용이 없으면 구현할필요없다
                    AtomicReference<FloatBuffer> positionReference = new AtomicReference<>(mPositionVertices);
                    AtomicReference<FloatBuffer> textureReference = new AtomicReference<>(mTextureCoordinates);
                    updateDataForDraw(positionReference, textureReference);
                } else {
                    // Without any frame option, changeValues is skipped, and the quad is drawn
                    // from the rendering buffers as they stand.
                    GLES20.glVertexAttribPointer(mInputVertexAttributeId,
                            2, GLES20.GL_FLOAT, false, 0, mRenderingPositionVertices);
                    GLES20.glVertexAttribPointer(mInputCoordinateAttributeId,
                            2, GLES20.GL_FLOAT, false, 0, mRenderingTextureCoordinates);

                    // 추가로 더 업데이트할 내용이 없으면 구현할필요없다
                    AtomicReference<FloatBuffer> positionReference = new AtomicReference<>(mRenderingPositionVertices);
                    AtomicReference<FloatBuffer> textureReference = new AtomicReference<>(mRenderingTextureCoordinates);
                    updateDataForDraw(positionReference, textureReference);
                }

                // A single draw covers both the single-frame and the no-frame case: four vertices
                // in a strip make one quad of two triangles.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }

            if (selfBlendEnabled) {
                GLES20.glDisable(GLES20.GL_BLEND);
            }

            // Unbinds GL_TEXTURE_2D on unit 2, which is still the active unit.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    /** Update additional data */
    public void updateData(OptionMap optionMap, GLBuffer buffer) { }

    // 상속받는 클래스에서 이 메소드를 override 해서 positionVertex, textureCoordinate을 새로 업데이트 해야한다
    public void updateDataForDraw(AtomicReference<FloatBuffer> positionReference, AtomicReference<FloatBuffer> textureReference) { }

    @Override
    protected String fragmentText() {
        // Only the fragment shader is replaced here; the vertex shader comes from the parent
        // class.
        return FRAGMENT;
    }

    /**
     * A premultiplied texel (0.25, 0.25, 0.25, 0.5) becomes (0.5, 0.5, 0.5, 0.5 * opacity). The
     * 0.001 threshold avoids dividing by a near-zero alpha. Non-premultiplied input keeps its rgb
     * and has only its alpha scaled.
     */
    private static final String FRAGMENT =
            "varying highp vec2 varTextureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform highp float opacity;\n" +
            "uniform bool premultipliedAlphaEnabled;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "\n" +
            "    if(premultipliedAlphaEnabled){\n" +
            "        if(inputColor.a > 0.001)\n" +
            "            gl_FragColor = vec4(inputColor.rgb / inputColor.a, inputColor.a * opacity);\n" +
            "        else\n" +
            "            gl_FragColor = vec4(0.0);\n" +
            "    }\n" +
            "    else {\n" +
            "          gl_FragColor = vec4(inputColor.r, inputColor.g, inputColor.b, inputColor.a * opacity);\n" +
            "    }\n" +
            "}";


}
