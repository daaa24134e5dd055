/*
 * Uses the same multiplier, adder and angle as GLFilterTransitionDirectionBlurRightToLeft, but
 * also overrides the blur length and Gaussian blur strength defaults and sets both to 0;
 * GLFilterTransitionDirectionLeftToRight differs only in the x multiplier's sign.
 */
package com.privodex.gl.filter.transition.direction;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.transition.GLFilterTransitionDirectionBlur;

public class GLFilterTransitionDirectionRightToLeft extends GLFilterTransitionDirectionBlur {

    /**
     * Constructor
     *
     */
    public GLFilterTransitionDirectionRightToLeft(GLContext glContext) {
        super(glContext);
    }

    // MARK: - Override Method

    // Ratio Scale.
    @Override
    protected float[] defaultRatioMultiplier() {
        return new float[] {1, 0};
    }

    // Start Position.
    @Override
    protected float[] defaultPositionAdder() {
        return new float[] {-1, 0};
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
        // π rounded to float, 3.1415927f.
        return (float) Math.PI;
    }

    /**
     * Zero as well, so both blur-related defaults are zero in this class.
     */
    @Override
    protected float defaultGaussianBlurStrength() {
        return 0.0f;
    }


}
