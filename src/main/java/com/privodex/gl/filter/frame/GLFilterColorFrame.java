/*
 * Paints a solid color over the frame rectangle and passes the input texture through everywhere
 * else, reusing the frame geometry of GLFilterFrame. It only adds the color uniform. Its location
 * is read after the base program setup. On each render the color is uploaded before the base class
 * binds the frame vertices and sizes that produce varFrameTextureCoordinate. A fragment whose
 * frame coordinate lies in [0, 1] on both axes gets the color at alpha 1.0; any other fragment
 * samples inputTexture at its own texture coordinate.
 */
package com.privodex.gl.filter.frame;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.process.GLProcess;

public class GLFilterColorFrame extends GLFilterFrame implements GLInterface.ColorComponents {

    /** ------------------------------------------------------------------------------------------
     *  Static.
     *  ------------------------------------------------------------------------------------------ */
    
    public static final String FRAGMENT =

            "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varRelativeCoordinate;\n" +
            "varying highp vec2 varFrameTextureCoordinate;\n" +
            "varying highp vec2 varFrameFillTextureCoordinate;\n" +
            "varying highp vec2 varAspectFitTextureCoordinate;\n" +
            "varying highp vec2 varAspectFillTextureCoordinate;\n" +
                    "\n" +
            "uniform sampler2D inputTexture;\n" +
                    "\n" +
            "uniform highp float opacity;\n" +
            "uniform highp vec2 fitMultiplier;\n" +
            "uniform highp vec3 color;\n" +
                    "\n" +
            "void main()\n" +
            "{\n" +
            "    if(varFrameTextureCoordinate.x >= 0.0 && varFrameTextureCoordinate.x <= 1.0 &&\n" +
            "       varFrameTextureCoordinate.y >= 0.0 && varFrameTextureCoordinate.y <= 1.0) {\n" +
            "        gl_FragColor = vec4(color, 1.0);\n" +
            "    }\n" +
            "    else {\n" +
            "        gl_FragColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "    }\n" +
            "}\n";

    /** ------------------------------------------------------------------------------------------
     *  # Shader varying, uniform.
     *  ------------------------------------------------------------------------------------------ */

    protected int mColorUniformId;

    /** ------------------------------------------------------------------------------------------
     *  # Initialization
     *  ------------------------------------------------------------------------------------------ */

    public GLFilterColorFrame(GLContext aContext) {
        super(aContext);
    }

    /** ------------------------------------------------------------------------------------------
     *  # Override : Initialization
     *  ------------------------------------------------------------------------------------------ */

    @Override
    protected void initProgramBack() {
        // The base lookups run first. The color location is then read from the same mProgramId, so
        // it belongs to the program built from this class's fragment shader.
        super.initProgramBack();

        mColorUniformId = GLES20.glGetUniformLocation(mProgramId, "color");
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option renderingSizeOption) {
        // The three components go up as a vec3 with no alpha, because the shader writes alpha 1.0
        // itself inside the frame. The upload comes before the base call, which sets the frame
        // attributes and sizes but never this uniform.
        GLES20.glUniform3f(mColorUniformId, mColorComponents.red, mColorComponents.green, mColorComponents.blue);

        super.renderAdditional(inputBuffer, outputBuffer, renderingSizeOption);
    }

    /** ------------------------------------------------------------------------------------------
     *  # Datasource : shader.
     *  ------------------------------------------------------------------------------------------ */

    @Override
    protected String fragmentText() { return FRAGMENT; }

}
