/*
 * Supplies a GLSL program pair that draws a texture with bicubic filtering when the resizable
 * uniform is true, and with one texture2D lookup otherwise. The output alpha is then scaled by an
 * opacity uniform. The class swaps these sources in through fragmentText and vertexText. After the
 * superclass program setup it records the locations of the textureSize and resizable uniforms, but
 * writes no values to them itself. Texture coordinates pass through without a secondary matrix,
 * and the output has no clip test.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;

/**
 * Both uniform location fields hold -1 if the linked program lacks the name, and glUniform calls
 * made with -1 then have no effect.
 */
public class GLRenderBufferBicubic extends GLRenderBuffer {

    /* Fragment */
    public static final String FRAGMENT =
            "varying highp vec2 varTextureCoordinate;\n" +
                    "varying highp vec2 varTextureCoordinateBicubic;\n" +
                    "varying highp vec2 varTextureScale;\n" +
                    "\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "uniform bool resizable;\n" +
                    "uniform highp float opacity;\n" +
                    "uniform bool premultipliedAlphaEnabled;\n" +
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
                    "    if(premultipliedAlphaEnabled){\n" +
                    "        if(resultColor.a > 0.001)\n" +
                    "            gl_FragColor = vec4(resultColor.rgb / resultColor.a, resultColor.a * opacity);\n" +
                    "        else\n" +
                    "            gl_FragColor = vec4(0.0);\n" +
                    "    }\n" +
                    "    else {\n" +
                    "        gl_FragColor = vec4(resultColor.rgb, resultColor.a * opacity);\n" +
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
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    highp vec2 targetSize = textureSize;\n" +
                    " \n" +
                    "    highp vec4 affineVertex = vec4((positionVertex.xyz / 2.0) + 0.5, 1.0);\n" +
                    "    affineVertex = primaryMatrix * affineVertex;\n" +
                    "    gl_Position = vec4((affineVertex.xyz - 0.5) * 2.0, 1.0);\n" +
                    " \n" +
                    "    varTextureCoordinate = textureCoordinate.xy;\n" +
                    "    varTextureScale = 1.0 / targetSize;\n" +
                    "    varTextureCoordinateBicubic = textureCoordinate.xy * targetSize - 0.5;\n" +
                    "}\n";

    /**
     * Variable for resizable texture size.
     */
    protected int mResizableUniformId;

    /**
     * For blending texture size and image size.
     */
    protected int mTextureSizeUniformId;
    
    // Protected Initialize
    
    /**
     * Instantiates a new GLRenderBufferBicubic.
     */
    protected GLRenderBufferBicubic() { super(); }

    /**
     * Instantiates a new GLRenderBufferBicubic.
     *
     * @param context the {@link GLContext} that will draw result.
     */
    public GLRenderBufferBicubic(GLContext context, boolean handlerEnabled) {
        this();
        initContext(context, handlerEnabled);
    }

    @Override
    protected void initProgramBack() {
        // The superclass step runs first. mProgramId must refer to the program linked from these
        // shader sources for the lookups below to find textureSize and resizable.
        super.initProgramBack();

        mTextureSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "textureSize");
        // resizable is a bool uniform, which GLES sets through glUniform1i with 0 or 1.
        mResizableUniformId = GLES20.glGetUniformLocation(mProgramId, "resizable");
    }

    // Protected Methods

    @Override
    protected String fragmentText() {
        // The fragment shader splits the texel-space coordinate into a base and a fraction and
        // computes cubic B-spline weights per axis; for fraction 0.5 these are 1/48, 23/48, 23/48
        // and 1/48. It merges each neighbour pair into one tap, so four samples are blended with
        // mix by sx and sy, here 0.5 each. Output alpha is multiplied by opacity. With
        // premultipliedAlphaEnabled the color is first divided by alpha, and alpha at or below
        // 0.001 yields transparent black.
        return FRAGMENT;
    }

    @Override
    protected String vertexText() {
        // Positions go from [-1,1] into [0,1], through primaryMatrix and back, so primaryMatrix
        // acts on a unit square whose origin is the bottom-left corner of clip space.
        // varTextureCoordinate is the raw input coordinate. The bicubic coordinate is the
        // coordinate times textureSize minus 0.5, e.g. 0.25 on a 64-texel axis gives 15.5, and
        // varTextureScale = 1/textureSize converts the tap offsets back.
        return VERTEX;
    }

}
