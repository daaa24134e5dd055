/*
 * Draws a texture through a GLSL program that uses bicubic filtering when the source size differs
 * from the target size, and a single texture2D lookup otherwise. updateData takes the source size
 * from the option map and compares it with the inherited mTargetSize to set the resizable flag. It
 * then writes the flag and the size to the uniforms whose locations initProgramBack looked up. The
 * vertex stage also passes coordinates transformed by secondaryMatrix on to a clip test, and the
 * color can be un-premultiplied before output.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLTexture;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;

/**
 * Swaps in its own shader sources through fragmentText and vertexText. It keeps mTextureSize and
 * mResizable between updateData calls, so an update without a size key reuses the last size and
 * flag.
 */
public class GLRenderBufferAdditionalBicubic extends GLRenderBufferAdditional {

    /* Fragment */
    public static final String FRAGMENT =
            "varying highp vec2 varTextureCoordinate;\n" +
                    "varying highp vec2 varTextureCoordinateBicubic;\n" +
                    "varying highp vec2 varTextureScale;\n" +
                    "\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "uniform bool resizable;\n" +
                    "uniform bool premultipliedAlphaEnabled;\n" +
                    "\n" +
                    "uniform bool clipEnabled;\n" +
                    "\n" +
                    "highp vec4 cubicValue(highp float x){\n" +
                    "    highp float x2 = x * x;\n" +
                    "    highp float x3 = x2 * x;\n" +
                    "    highp vec4 w;\n" +
                    "\n" +
                    "    w.x =        -x3 + 3.0 * x2 - 3.0 * x + 1.0;\n" +
                    "    w.y =  3.0 *  x3 - 6.0 * x2           + 4.0;\n" +
                    "    w.z = -3.0 *  x3 + 3.0 * x2 + 3.0 * x + 1.0;\n" +
                    "    w.w =  x3;\n" +
                    "    \n" +
                    "    return w / 6.0;\n" +
                    "}\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    lowp vec4 resultColor;\n" +
                    "\n" +
                    "    if(resizable){\n" +
                    "        highp float fx = fract(varTextureCoordinateBicubic.x);\n" +
                    "        highp float fy = fract(varTextureCoordinateBicubic.y);\n" +
                    "        highp vec2 textureCoordinate = vec2(varTextureCoordinateBicubic.x - fx,\n" +
                    "                                            varTextureCoordinateBicubic.y - fy);\n" +
                    "        highp vec4 xcubic = cubicValue(fx);\n" +
                    "        highp vec4 ycubic = cubicValue(fy);\n" +
                    "\n" +
                    "        highp vec4 c = vec4(textureCoordinate.x - 0.5,\n" +
                    "                            textureCoordinate.x + 1.5, \n" +
                    "                            textureCoordinate.y - 0.5,\n" +
                    "                            textureCoordinate.y + 1.5);\n" +
                    "\n" +
                    "        highp vec4 s = vec4(xcubic.x + xcubic.y,\n" +
                    "                            xcubic.z + xcubic.w,\n" +
                    "                            ycubic.x + ycubic.y,\n" +
                    "                            ycubic.z + ycubic.w);\n" +
                    "\n" +
                    "        highp vec4 offset = c + vec4(xcubic.y,\n" +
                    "                                     xcubic.w,\n" +
                    "                                     ycubic.y,\n" +
                    "                                     ycubic.w) / s;\n" +
                    "\n" +
                    "        lowp vec4 sample0 = texture2D(inputTexture, vec2(offset.x, offset.z) * varTextureScale);\n" +
                    "        lowp vec4 sample1 = texture2D(inputTexture, vec2(offset.y, offset.z) * varTextureScale);\n" +
                    "        lowp vec4 sample2 = texture2D(inputTexture, vec2(offset.x, offset.w) * varTextureScale);\n" +
                    "        lowp vec4 sample3 = texture2D(inputTexture, vec2(offset.y, offset.w) * varTextureScale);\n" +
                    "\n" +
                    "        highp float sx = s.x / (s.x + s.y);\n" +
                    "        highp float sy = s.z / (s.z + s.w);\n" +
                    "\n" +
                    "        resultColor = mix(mix(sample3, sample2, sx),\n" +
                    "                          mix(sample1, sample0, sx), sy);\n" +
                    "    }   \n" +
                    "    else {\n" +
                    "        resultColor = texture2D(inputTexture, varTextureCoordinate);\n" +
                    "    } \n" +
                    "\n" +
                    "    if(!clipEnabled ||\n" +
                    "       (varTextureCoordinate.x <= 1.0 && varTextureCoordinate.x >= 0.0 &&\n" +
                    "        varTextureCoordinate.y <= 1.0 && varTextureCoordinate.y >= 0.0)) \n" +
                    "    {\n" +
                    "        if(premultipliedAlphaEnabled){\n" +
                    "            if(resultColor.a > 0.001)\n" +
                    "                gl_FragColor = vec4(resultColor.rgb / resultColor.a, resultColor.a);\n" +
                    "            else\n" +
                    "                gl_FragColor = vec4(0.0);\n" +
                    "        }\n" +
                    "        else {\n" +
                    "            gl_FragColor = resultColor;\n" +
                    "        }\n" +
                    "    }\n" +
                    "    else {\n" +
                    "        gl_FragColor = vec4(0.0, 0.0, 0.0, resultColor.a);\n" +
                    "    }\n" +
                    "}";

    /* Vertex */
    public static final String VERTEX =
            "attribute vec4 positionVertex;\n" +
                    "attribute vec4 textureCoordinate;\n" +
                    "\n" +
                    "uniform highp vec2 textureSize;\n" +
                    "\n" +
                    "varying vec2 varTextureCoordinate;\n" +
                    "varying vec2 varTextureCoordinateBicubic;\n" +
                    "varying vec2 varTextureScale;\n" +
                    "\n" +
                    "uniform mat4 primaryMatrix;\n" +
                    "uniform mat4 secondaryMatrix;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    highp vec2 targetSize = textureSize;\n" +
                    " \n" +
                    "    highp vec4 affineVertex = vec4((positionVertex.xyz / 2.0) + 0.5, 1.0);\n" +
                    "    affineVertex = primaryMatrix * affineVertex;\n" +
                    "    gl_Position = vec4((affineVertex.xyz - 0.5) * 2.0, 1.0);\n" +
                    " \n" +
                    "    varTextureCoordinate = (secondaryMatrix * textureCoordinate).xy;\n" +
                    "    varTextureScale = 1.0 / targetSize;\n" +
                    "    varTextureCoordinateBicubic = textureCoordinate.xy * targetSize - 0.5;\n" +
                    "}\n";

    /**
     * Information for texture size.
     */
    protected AGSizeF mTextureSize;

    /**
     * Variable for resizable texture size.
     */
    protected boolean mResizable;

    /**
     * For blending texture size and image size.
     */
    protected int mTextureSizeUniformId;
    /**
     * Location of the bool uniform that chooses the bicubic branch in the fragment shader;
     * updateData writes it from mResizable on every call.
     */
    protected int mResizableUniformId;

    // Protected Initialize

    /**
     * Instantiates a new GLRenderBufferAdditionalBicubic.
     */
    protected GLRenderBufferAdditionalBicubic() { super(); }

    /**
     * Instantiates a new GLRenderBufferAdditionalBicubic.
     *
     * @param context the {@link GLContext} that will draw result.
     */
    public GLRenderBufferAdditionalBicubic(GLContext context, boolean handlerEnabled) {
        this();
        initContext(context, handlerEnabled);
    }

    @Override
    protected void initProgramBack() {
        // The superclass step runs first, then the locations are read from mProgramId.
        // glGetUniformLocation gives -1 for a name the program lacks, and later glUniform calls
        // made with -1 have no effect.
        super.initProgramBack();

        mTextureSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "textureSize");
        mResizableUniformId = GLES20.glGetUniformLocation(mProgramId, "resizable");
    }

    // Public Methods

    @Override
    public void updateData(OptionMap optionMap, GLBuffer previousBuffer) {
        // The superclass handles the options first. The uniform writes below go to whatever
        // program is current in GL, so this must run while this buffer's program is in use.
        super.updateData(optionMap, previousBuffer);

        // Set bicubic size.
        if (optionMap.containsKey("buffer") || optionMap.containsKey("texture") ||
                (optionMap.containsKey("id") && optionMap.containsKey("size"))) {

            // Get texture size.
            AGSize textureSize;
            // Size sources are tried in a fixed order: a buffer wins over a texture, which wins
            // over an explicit size. The size key is only reached when id is also present, as the
            // guard above requires, and the id value itself is not read here.
            if (optionMap.containsKey("buffer")) {
                textureSize = ((GLBuffer) optionMap.get("buffer")).getSize();
            } else if (optionMap.containsKey("texture")) {
                textureSize = ((GLTexture) optionMap.get("texture")).size;
            } else {
                textureSize = (AGSize) optionMap.get("size");
            }

            // Check whether it's resizable.
            mResizable = !textureSize.equals(mTargetSize);

            // mResizable was just set true when the sizes differ, e.g. a 100x100 texture drawn to
            // a 200x200 target, which switches the shader to bicubic; equal sizes keep the single
            // lookup. A call without any size key leaves both fields as they were, so an earlier
            // call must have set mTextureSize before glUniform2f below reads it.
            mTextureSize = textureSize.toFloatSize();
        }

        // The resizable uniform follows the stored resizable flag.
        GLES20.glUniform1i(mResizableUniformId, mResizable ? 1 : 0);

        // Setting texture size
        GLES20.glUniform2f(mTextureSizeUniformId, mTextureSize.width, mTextureSize.height);
    }

    @Override
    protected String fragmentText() {
        // In the resizable branch the fragment shader splits the texel-space coordinate into a
        // base texel and a fraction. It weights the four neighbours on each axis with cubic
        // B-spline weights that sum to one, and merges each pair into one tap placed between them,
        // so four texture2D calls cover the footprint. For fraction 0 the weights are (1,4,1,0)/6,
        // giving s.x = 5/6 and s.y = 1/6, offsets of base+0.3 and base+1.5, and sx = 5/6. Outside
        // [0,1] with clipping on, the output is black with the sampled alpha. Alpha at or below
        // 0.001 gives transparent black instead of a division.
        return FRAGMENT;
    }

    @Override
    protected String vertexText() {
        // The vertex shader maps positions from [-1,1] to [0,1], applies primaryMatrix there and
        // maps back, so with an identity matrix x = -1 goes to 0 and returns to -1. The bicubic
        // coordinate is textureCoordinate times textureSize minus 0.5, which puts texel centers on
        // whole numbers. On a 100-texel axis, 0.5 becomes 49.5, which is base 49 and fraction 0.5.
        // varTextureScale = 1/size turns the tap offsets back into normalized coordinates.
        return VERTEX;
    }

}
