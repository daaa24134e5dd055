/*
 * Reuses the lookup shader text and the strength upload of GLFilterLookup and adds one overlay
 * uniform. That uniform defaults to 1 in initValuesFront and is sent after the parent's uniforms
 * on every render.
 */
package com.privodex.gl.filter.color;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.process.GLProcess;

/**
 * GLFilterLookup whose looked-up colour is laid over the input with the overlay blend: the
 * overlay value (0 to 1) moves the result from the plain lookup to the overlay-blended one.
 */
public class GLFilterLookupOverlay extends GLFilterLookup {

    /**
     * The input is the base and the lookup is the blend. Below 0.5 the base is multiplied (base
     * 0.25 with lookup 0.6 gives 0.3); from 0.5 up it is screened (base 0.75 with lookup 0.6 gives
     * 0.8). Strength and then opacity mix the result as in the parent.
     */
    public static final String FRAGMENT = ""
            + "varying highp vec2 varTextureCoordinate;\n"
            + "\n"
            + "uniform sampler2D inputTexture;\n"
            + "uniform sampler2D primaryTexture;\n"
            + "uniform highp float opacity;\n"
            + "uniform highp float strength;\n"
            + "uniform highp float overlay;\n"
            + "\n"
            + LOOKUP_FUNCTION
            + "\n"
            + "highp vec3 overlayColor(highp vec3 base, highp vec3 blend)\n"
            + "{\n"
            + "    highp vec3 low = 2.0 * base * blend;\n"
            + "    highp vec3 high = 1.0 - 2.0 * (1.0 - base) * (1.0 - blend);\n"
            + "    return mix(low, high, step(0.5, base));\n"
            + "}\n"
            + "\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n"
            + "    highp vec3 lookup = lookupColor(clamp(inputColor.rgb, 0.0, 1.0));\n"
            + "    highp vec3 blended = mix(lookup, overlayColor(inputColor.rgb, lookup), overlay);\n"
            + "    highp vec3 outputColor = mix(inputColor.rgb, blended, strength);\n"
            + "\n"
            + "    gl_FragColor = vec4(mix(inputColor.rgb, outputColor, opacity), inputColor.a);\n"
            + "}\n";

    protected float mOverlay;
    protected int mOverlayUniformId;

    public GLFilterLookupOverlay(GLContext context) {
        super(context);
    }

    public void setOverlay(float overlay) { mOverlay = overlay; }

    @Override
    protected void initValuesFront() {
        super.initValuesFront();

        // With overlay at 1 the output is fully overlay-blended, while setOverlay(0) gives the
        // parent's plain lookup result.
        mOverlay = 1.0f;
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        // This location is looked up after the parent has found the strength location in the same
        // program.
        mOverlayUniformId = GLES20.glGetUniformLocation(mProgramId, "overlay");
    }

    @Override
    public void renderAdditional(GLBuffer input, GLBuffer output, GLProcess.Option option) {
        super.renderAdditional(input, output, option);

        GLES20.glUniform1f(mOverlayUniformId, mOverlay);
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }
}
