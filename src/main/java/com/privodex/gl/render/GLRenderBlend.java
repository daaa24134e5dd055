/*
 * Blends one input texture with a second blend texture into an output buffer by drawing a single
 * quad through a GLSL program whose fragment stage picks a blend formula from an integer mode.
 * vertexText and fragmentText hand the two shader sources to the superclass. initValuesFront
 * prepares the coordinate buffers and their atomic references, and initProgramBack looks up this
 * program's attribute and uniform locations. Each renderInputOptionMap call reads buffers and
 * framing options from an OptionMap, binds the textures to units 1 to 3, sets the uniforms,
 * reshapes the coordinates through changeValues and draws. The opacity kept here mixes the blended
 * color back toward the input color.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.OptionMap;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Adds a second texture-coordinate attribute and three texture uniforms to the coordinate handling
 * inherited from GLRenderCoord, so the blend image can be framed independently of the input image.
 */
public class GLRenderBlend extends GLRenderCoord {

    public static final String TAG = "GLRenderBlend";

    /**
     * Passes each position through unchanged and forwards only the xy of both texture coordinates
     * to the fragment stage. The input and blend images may therefore be sampled at different
     * places for the same fragment.
     */
    public static final String VERTEX =
            "attribute vec4 positionVertex;\n" +
                    "attribute vec4 textureCoordinate;\n" +
                    "attribute vec4 blendTextureCoordinate;\n" +
                    "\n" +

                    "varying vec2 varTextureCoordinate;\n" +
                    "varying vec2 varBlendTextureCoordinate;\n" +
                    "\n" +

                    "void main()\n" +
                    "{\n" +
                    "   gl_Position = positionVertex;\n" +
                    "   \n" +
                    "   varTextureCoordinate = textureCoordinate.xy;\n" +
                    "   varBlendTextureCoordinate = blendTextureCoordinate.xy;\n" +
                    "}";

    /**
     * Input comes from varTextureCoordinate; blend color and the optional alpha texture come from
     * varBlendTextureCoordinate. The alpha texture's red channel becomes the blend alpha, which is
     * 1.0 without it. Blend coordinates outside 0 to 1 keep the input color. Mode 7 and mode 13
     * run the overlay math with operands swapped, and unmatched modes use the normal mix. For
     * example, input (1,0,0,1), blend (0,0,1) without alpha, mode 0 and opacity 0.5 give
     * (0.5,0,0.5,1). Modes 12 and 13 keep the input when the blend color is within 0.05 of mid
     * grey; at distance 0.06 the weight is (0.06-0.05)/0.02 = 0.5.
     */
    public static final String FRAGMENT =
            "varying highp vec2 varTextureCoordinate;\n" +
                    "varying highp vec2 varBlendTextureCoordinate;\n" +
                    "\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "uniform sampler2D blendColorTexture;\n" +
                    "uniform sampler2D blendAlphaTexture;\n" +
                    "\n" +
                    "uniform lowp int blendMode;\n" +
                    "uniform lowp int blendAlphaTextureEnabled;\n" +
                    "uniform lowp float opacity;\n" +
                    "\n" +
                    "highp vec4 blendColors(highp vec4 alphaColor, highp vec4 betaColor, int blendMode)\n" +
                    "{\n" +
                    "    lowp vec4 newColor;\n" +
                    "    \n" +
                    "    highp vec4 inputAlphaColor = alphaColor;\n" +
                    "    highp vec4 inputBetaColor = betaColor;\n" +
                    "    \n" +
                    "    // BlendModeMultiply = 1\n" +
                    "    if(blendMode == 1) {\n" +
                    "        newColor = betaColor * alphaColor + betaColor * (1.0 - alphaColor.a) + alphaColor * (1.0 - betaColor.a);\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeScreen = 2\n" +
                    "    else if(blendMode == 2) {\n" +
                    "        highp vec4 whiteColor = vec4(1.0);\n" +
                    "        newColor = whiteColor - ((whiteColor - alphaColor) * (whiteColor - betaColor));\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeColorDodge = 3\n" +
                    "    else if(blendMode == 3) {\n" +
                    "        highp vec3 alpha = vec3(alphaColor.a * betaColor.a);\n" +
                    "        highp vec3 color = betaColor.rgb * (1.0 - alphaColor.a) + alphaColor.rgb * (1.0 - betaColor.a);\n" +
                    "        \n" +
                    "        highp vec3 blendColor = alpha + color;\n" +
                    "        highp vec3 overlayColor = clamp((betaColor.rgb / clamp(betaColor.a, 0.01, 1.0)) * step(0.0, betaColor.a), 0.0, 0.99);\n" +
                    "        \n" +
                    "        highp vec3 blendColor2 = (alphaColor.rgb * betaColor.a) / (1.0 - overlayColor) + color;\n" +
                    "        highp vec3 colorChoice = step((betaColor.rgb * alphaColor.a + alphaColor.rgb * betaColor.a), alpha);\n" +
                    "        \n" +
                    "        newColor = vec4(mix(blendColor, blendColor2, colorChoice), 1.0);\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeOverlay = 4\n" +
                    "    // BlendModeHardLight = 7\n" +
                    "    else if(blendMode == 4 || blendMode == 7) {\n" +
                    "        if(blendMode == 7){\n" +
                    "            alphaColor = inputBetaColor;\n" +
                    "            betaColor = inputAlphaColor;\n" +
                    "        }\n" +
                    "        \n" +
                    "        highp float r;\n" +
                    "        if (2.0 * alphaColor.r < alphaColor.a)\n" +
                    "            r = 2.0 * betaColor.r * alphaColor.r + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n" +
                    "        else\n" +
                    "            r = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.r) * (betaColor.a - betaColor.r) + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n" +
                    "        \n" +
                    "        highp float g;\n" +
                    "        if (2.0 * alphaColor.g < alphaColor.a)\n" +
                    "            g = 2.0 * betaColor.g * alphaColor.g + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n" +
                    "        else\n" +
                    "            g = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.g) * (betaColor.a - betaColor.g) + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n" +
                    "        \n" +
                    "        highp float b;\n" +
                    "        if (2.0 * alphaColor.b < alphaColor.a)\n" +
                    "            b = 2.0 * betaColor.b * alphaColor.b + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n" +
                    "        else\n" +
                    "            b = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.b) * (betaColor.a - betaColor.b) + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n" +
                    "        \n" +
                    "        newColor = vec4(r, g, b, 1.0);\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeSoftLight = 5\n" +
                    "    else if(blendMode == 5) {\n" +
                    "        newColor = alphaColor * (betaColor.a * (alphaColor / alphaColor.a) + (2.0 * betaColor * (1.0 - (alphaColor / alphaColor.a))))\n" +
                    "        + betaColor * (1.0 - alphaColor.a) + alphaColor * (1.0 - betaColor.a);\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeExclusion = 6\n" +
                    "    else if(blendMode == 6) {\n" +
                    "        newColor = vec4((betaColor.rgb * alphaColor.a + alphaColor.rgb * betaColor.a - 2.0 * betaColor.rgb * alphaColor.rgb) + betaColor.rgb * (1.0 - alphaColor.a) + alphaColor.rgb * (1.0 - betaColor.a), alphaColor.a);\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeLighten = 8\n" +
                    "    else if(blendMode == 8){\n" +
                    "        newColor = vec4(max(alphaColor.rgb, betaColor.rgb), 1.0);\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeDarken = 9\n" +
                    "    else if(blendMode == 9){\n" +
                    "        newColor = vec4(min(alphaColor.rgb, betaColor.rgb), 1.0);\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeAdd = 10\n" +
                    "    else if(blendMode == 10){\n" +
                    "        newColor = vec4(alphaColor.rgb + betaColor.rgb * betaColor.a, 1.0);\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeSubstract = 11\n" +
                    "    else if(blendMode == 11){\n" +
                    "        newColor = vec4(alphaColor.rgb - betaColor.rgb * betaColor.a, 1.0);\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeOverlayFixed = 12\n" +
                    "    // BlendModeHardLightFixed = 13\n" +
                    "    else if(blendMode == 12 || blendMode == 13) {\n" +
                    "        if(blendMode == 13){\n" +
                    "            alphaColor = inputBetaColor;\n" +
                    "            betaColor = inputAlphaColor;\n" +
                    "        }\n" +
                    "        \n" +
                    "        highp float dist = distance(inputBetaColor.rgb, vec3(0.5));\n" +
                    "        \n" +
                    "        if(dist > 0.05){\n" +
                    "            highp float r;\n" +
                    "            if (2.0 * alphaColor.r < alphaColor.a)\n" +
                    "                r = 2.0 * betaColor.r * alphaColor.r + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n" +
                    "            else\n" +
                    "                r = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.r) * (betaColor.a - betaColor.r) + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n" +
                    "            \n" +
                    "            highp float g;\n" +
                    "            if (2.0 * alphaColor.g < alphaColor.a)\n" +
                    "                g = 2.0 * betaColor.g * alphaColor.g + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n" +
                    "            else\n" +
                    "                g = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.g) * (betaColor.a - betaColor.g) + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n" +
                    "            \n" +
                    "            highp float b;\n" +
                    "            if (2.0 * alphaColor.b < alphaColor.a)\n" +
                    "                b = 2.0 * betaColor.b * alphaColor.b + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n" +
                    "            else\n" +
                    "                b = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.b) * (betaColor.a - betaColor.b) + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n" +
                    "            \n" +
                    "            if(dist > 0.07)\n" +
                    "                newColor = vec4(r, g, b, 1.0);\n" +
                    "            else\n" +
                    "                newColor = mix(inputAlphaColor, vec4(r, g, b, 1.0), (dist - 0.05) / 0.02);\n" +
                    "        }\n" +
                    "        else{\n" +
                    "            newColor = inputAlphaColor;\n" +
                    "        }\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeColorBurn = 14\n" +
                    "    else if(blendMode == 14) {\n" +
                    "        highp vec4 whiteColor = vec4(1.0);\n" +
                    "        newColor = whiteColor - (whiteColor - inputAlphaColor) / betaColor;\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeDifference = 15\n" +
                    "    else if(blendMode == 15) {\n" +
                    "        newColor = vec4(abs(alphaColor.rgb - betaColor.rgb), 1.0);\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeNormal = 0\n" +
                    "    else {\n" +
                    "        newColor = vec4(mix(alphaColor.rgb, betaColor.rgb, betaColor.a), 1.0);\n" +
                    "    }\n" +
                    "\n" +
                    "    return newColor;\n" +
                    "}\n" +
                    "void main()\n" +
                    "{\n" +
                    "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
                    "   lowp vec4 imageColor = texture2D(blendColorTexture, varBlendTextureCoordinate);\n" +
                    "   lowp vec4 imageAlpha = vec4(1.0);\n" +
                    "   \n" +
                    "   if(blendAlphaTextureEnabled == 1)\n" +
                    "       imageAlpha = texture2D(blendAlphaTexture, varBlendTextureCoordinate);\n" +
                    "   \n" +
                    "   lowp vec4 alphaColor = inputColor;\n" +
                    "   lowp vec4 betaColor = vec4(imageColor.rgb, imageAlpha.r);\n" +
                    "   lowp vec4 newColor;\n" +
                    "   \n" +
                    "   if(varBlendTextureCoordinate.x >= 0.0 && varBlendTextureCoordinate.x <= 1.0 &&\n" +
                    "      varBlendTextureCoordinate.y >= 0.0 && varBlendTextureCoordinate.y <= 1.0)\n" +
                    "   {\n" +
                    "       newColor = blendColors(alphaColor, betaColor, blendMode);\n" +
                    "       gl_FragColor = mix(inputColor, newColor, opacity);\n" +
                    "   }\n" +
                    "   else\n" +
                    "       gl_FragColor = inputColor;\n" +
                    "}";

    /**
     * Shader locations are reset to -1 in initValuesFront and filled in initProgramBack.
     * glGetAttribLocation and glGetUniformLocation also return -1 for a name the linked program
     * lacks.
     */
    private int mBlendCoordinateAttributeId;
    private int mInputTextureUniformId;
    private int mOpacityUniformId;
    private int mBlendColorTextureUniformId;
    private int mBlendAlphaTextureUniformId;
    private int mBlendAlphaTextureEnabledUniformId;
    private int mBlendModeUniformId;

    /**
     * Passed as the opacity uniform on every render. The value 0 leaves the input unchanged, and
     * the value 1 shows the full blend result.
     */
    private float mOpacity;

    /**
     * The protected references are what changeValues hands to the superclass change methods. The
     * private field is the buffer that glVertexAttribPointer reads for the input image.
     */
    protected AtomicReference<FloatBuffer> mRefInputTextureCoordinates;
    private FloatBuffer mInputTextureCoordinates;

    /**
     * Holds the quad corners used as the vertex positions. They are drawn instead of the
     * superclass's own position buffer, so the framed blend area sets where the quad lands.
     */
    protected AtomicReference<FloatBuffer> mRefBlendPositionVertices;
    private FloatBuffer mBlendPositionVertices;

    /**
     * Holds the texture coordinates of the blend image. Values outside 0 to 1 make the fragment
     * stage pass the input color through for those fragments.
     */
    protected AtomicReference<FloatBuffer> mRefBlendTextureCoordinates;
    private FloatBuffer mBlendTextureCoordinates;



    public GLRenderBlend() {
        super();
    }

    /**
     * Runs the no-argument constructor first, then hands the context and the auto-delete flag to
     * initContext.
     */
    public GLRenderBlend(GLContext glContext, boolean autoDeleteEnabled) {
        this();
        initContext(glContext, autoDeleteEnabled);
    }



    // ******************************************************* //
    // region - Accessor
    // ******************************************************* //

    public void setOpacity(float opacity) { mOpacity = opacity; }
    /**
     * initProgramBack resets opacity to 1.0, so a value set before the program is set up is
     * overwritten.
     */
    public float getOpacity() { return mOpacity; }

    // endregion
    // ******************************************************* //



    // ******************************************************* //
    // region - Initialize
    // ******************************************************* //

    @Override
    public void initValuesFront() {
        // Marks every location as unresolved until initProgramBack queries the linked program.
        mInputTextureUniformId = -1;
        mOpacityUniformId = -1;
        mBlendColorTextureUniformId = -1;
        mBlendAlphaTextureUniformId = -1;
        mBlendAlphaTextureEnabledUniformId = -1;
        mBlendModeUniformId = -1;
        mBlendCoordinateAttributeId = -1;

        // The input coordinates are the same object as the superclass's rendering coordinates, so
        // changes through mRefInputTextureCoordinates reach the object the superclass holds.
        mInputTextureCoordinates = mRenderingTextureCoordinates;
        // The blend coordinates and positions start from GLUtil.duplicateFloatBuffer results
        // rather than the rendering buffers themselves.
        mBlendTextureCoordinates = GLUtil.duplicateFloatBuffer(mRenderingTextureCoordinates);
        mBlendPositionVertices = GLUtil.duplicateFloatBuffer(mRenderingPositionVertices);

        // Each reference wraps the buffer chosen above, which is the initial value the change
        // methods receive.
        mRefInputTextureCoordinates = new AtomicReference<>(mInputTextureCoordinates);
        mRefBlendPositionVertices = new AtomicReference<>(mBlendPositionVertices);
        mRefBlendTextureCoordinates = new AtomicReference<>(mBlendTextureCoordinates);
    }

    @Override
    protected void initProgramBack() {
        // Queries the names declared in VERTEX and FRAGMENT. Each literal must match the shader
        // text exactly, or the location is -1 and the value set for it is dropped.
        mBlendCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "blendTextureCoordinate");
        mInputTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "inputTexture");
        mOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "opacity");
        mBlendColorTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "blendColorTexture");
        mBlendAlphaTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "blendAlphaTexture");
        mBlendAlphaTextureEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "blendAlphaTextureEnabled");
        mBlendModeUniformId = GLES20.glGetUniformLocation(mProgramId, "blendMode");

        // Fill and transform modes are forced here. changeValues passes them on when fitting the
        // blend coordinates to the output.
        mFillMode = GLFillMode.FILL;
        mTransformMode = GLTransformMode.NONE;

        // Starts fully opaque, so the blended color replaces the input unless setOpacity is called
        // after this point.
        mOpacity = 1.0f;

        // Turns on the blend-coordinate attribute array once. renderInputOptionMap then only
        // points it at mBlendTextureCoordinates before each draw.
        GLES20.glEnableVertexAttribArray(mBlendCoordinateAttributeId);
    }

    // endregion
    // ******************************************************* //



    // ******************************************************* //
    // region - Set Values To Rendering
    // ******************************************************* //

    protected void changeValues(AGRectF normalizedFrame, AGSizeF normalizedCoordinateSize, AGSizeF inputSize, AGSizeF outputSize, AGSizeF blendSize) {
        // The input coordinates depend only on the normalized frame, while the blend coordinates
        // also weigh the frame size, the coordinate size, the output and blend sizes and the fill
        // and transform modes. The inputSize argument takes no part in these three calls.
        changeTextureCoordinates(mRefInputTextureCoordinates, normalizedFrame);
        // Places the quad's corners according to the normalized frame, which sets where the blend
        // is drawn.
        changePositionVertices(mRefBlendPositionVertices, normalizedFrame);
        // Fits the blend coordinates to the frame using the output and blend sizes and the fill
        // and transform modes.
        changeTextureCoordinates(mRefBlendTextureCoordinates, normalizedFrame.size, normalizedCoordinateSize, outputSize, blendSize, mFillMode, mTransformMode);
    }

    // endregion
    // ******************************************************* //



    // ******************************************************* //
    // region - Render
    // ******************************************************* //

    @Override
    public void renderInputOptionMap(OptionMap optionMap, GLBuffer outputBuffer) {

        // Without both an input and a blend buffer nothing is drawn and outputBuffer is left
        // untouched. "blend_alpha" is optional.
        if (optionMap.get("buffer") == null || optionMap.get("blend") == null)
            return;

        // The casts throw ClassCastException if an entry holds another type.
        GLBuffer inputBuffer = (GLBuffer) optionMap.get("buffer");
        GLBuffer blendBuffer = (GLBuffer) optionMap.get("blend");
        // Absent or null "blend_alpha" turns off the alpha texture, so the blend color counts as
        // fully opaque in every mode.
        GLBuffer blendAlphaBuffer = (GLBuffer) optionMap.get("blend_alpha");

        // Blend Alpha Enabled
        boolean blendAlphaEnabled = blendAlphaBuffer != null;
        // The shader tests for exactly 1, so the -1 sent otherwise leaves the alpha texture
        // unsampled and the blend alpha at 1.0.
        if (blendAlphaEnabled)
            GLES20.glUniform1i(mBlendAlphaTextureEnabledUniformId, 1);
        else
            GLES20.glUniform1i(mBlendAlphaTextureEnabledUniformId, -1);

        // Blend Mode / Opacity / Texture at Loc(1)
        GLES20.glUniform1i(mBlendModeUniformId, mBlendMode.asInt());
        // mBlendMode comes from the superclass, and its asInt value selects the branch in
        // blendColors.
        GLES20.glUniform1f(mOpacityUniformId, mOpacity);
        // Each texture gets its own unit, and the sampler uniform is set to that unit number. The
        // input uses unit 1, the blend color unit 2 and the blend alpha unit 3; texture unit 0 is
        // left alone.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputBuffer.getTextureId());
        // Sampler uniforms take the unit index, not the texture id. Sending 1 here ties
        // inputTexture to GL_TEXTURE1.
        GLES20.glUniform1i(mInputTextureUniformId, 1);

        // Blend Texture at Loc(2)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        // Binds while unit 2 is active, so blendColorTexture, set to 2, samples this buffer.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendBuffer.getTextureId());
        GLES20.glUniform1i(mBlendColorTextureUniformId, 2);

        // Blend Alpha Texture at Loc(3)
        if (blendAlphaEnabled) {
            // Only bound when the flag above was 1. Otherwise the shader never samples
            // blendAlphaTexture, and unit 3 keeps whatever was bound before.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendAlphaBuffer.getTextureId());
            GLES20.glUniform1i(mBlendAlphaTextureUniformId, 3);
        }



        //
        // Set Positions and Coords
        //

        AGRectF normalizedFrame = new AGRectF(0.0f, 0.0f, 1.0f, 1.0f);
        // Defaults built from 0,0,1,1 and 1,1 apply when the option map gives no frame or
        // coordinate size. The changeValues call below always sees non-null values.
        AGSizeF normalizedCoordinateSize = new AGSizeF(1.0f, 1.0f);

        // Normalized Frame
        if (optionMap.get("normalized_frame") != null)
            normalizedFrame = (AGRectF) optionMap.get("normalized_frame");

        // Normalized Coordinate Size
        if (optionMap.get("normalized_coord_size") != null)
            normalizedCoordinateSize = (AGSizeF) optionMap.get("normalized_coord_size");

        // Change Values with Buffer
        changeValues(normalizedFrame, normalizedCoordinateSize, inputBuffer.getSizeFloat(), outputBuffer.getSizeFloat(), blendBuffer.getSizeFloat());

        // Each attribute reads two floats per vertex from client-side buffers with stride 0. The
        // four vertices drawn below therefore need four coordinate pairs in each buffer.
        GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mBlendPositionVertices);
        GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mInputTextureCoordinates);
        // The blend coordinates get their own attribute, so one fragment samples the input at one
        // place and the blend image at another.
        GLES20.glVertexAttribPointer(mBlendCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mBlendTextureCoordinates);

        // Render
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Unbinds the 2D texture only on the unit selected last: unit 3 when an alpha buffer was
        // given, otherwise unit 2.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    // endregion
    // ******************************************************* //



    // ******************************************************* //
    // region - Default / Optional
    // ******************************************************* //

    @Override
    public boolean defaultClearOptionEnabled() { return true; }

    /**
     * Supplies VERTEX as the vertex shader source, whose attribute names the location lookups in
     * initProgramBack depend on.
     */
    @Override
    protected String vertexText() { return VERTEX; }

    /**
     * Supplies FRAGMENT as the fragment shader source, whose uniform names must match the strings
     * queried in initProgramBack.
     */
    @Override
    protected String fragmentText() { return FRAGMENT; }

    // endregion
    // ******************************************************* //

}
