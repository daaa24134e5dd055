/*
 * Uses the same multiplier, adder and angle as GLFilterTransitionDirectionBlurUpToDown, but also
 * overrides the blur length and Gaussian blur strength defaults and sets both to 0.
 */
package com.privodex.gl.filter.transition.direction;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.transition.GLFilterTransitionDirectionBlur;

public class GLFilterTransitionDirectionUpToDown extends GLFilterTransitionDirectionBlur {

    /**
     * Constructor
     *
     */
    public GLFilterTransitionDirectionUpToDown(GLContext glContext) {
        super(glContext);
    }

    // MARK: - Override Method

    // Ratio Scale.
    @Override
    protected float[] defaultRatioMultiplier() {
        return new float[] {0, -1};
    }

    // Start Position.
    @Override
    protected float[] defaultPositionAdder() {
        return new float[] {0, 1};
    }

    /**
     * The Blur-named direction classes leave this default to the base class; here it is fixed at
     * zero.
     */
    @Override
    protected float defaultBlurLength() {
        return 0.0f;
    }

    // Direction Angle.
    @Override
    protected float defaultDirectionAngle() {
        // 1.5707964f is π/2 rounded to float.
        return 1.5707964f;
    }

    /**
     * Zero as well, so both blur-related defaults are zero in this class.
     */
    @Override
    protected float defaultGaussianBlurStrength() {
        return 0.0f;
    }

}
