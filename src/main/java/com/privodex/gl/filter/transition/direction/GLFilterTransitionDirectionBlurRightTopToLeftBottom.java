/*
 * Overrides three defaults of GLFilterTransitionDirectionBlur for a diagonal setup;
 * GLFilterTransitionDirectionBlurLeftBottomToRightTop keeps this adder and angle and flips the
 * sign of both multiplier entries.
 */
package com.privodex.gl.filter.transition.direction;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.transition.GLFilterTransitionDirectionBlur;

public class GLFilterTransitionDirectionBlurRightTopToLeftBottom extends GLFilterTransitionDirectionBlur {

    /**
     * Constructor
     *
     */
    public GLFilterTransitionDirectionBlurRightTopToLeftBottom (GLContext glContext) {
        super(glContext);
    }

    // MARK: - Override Method

    // Ratio Scale.
    @Override
    protected float[] defaultRatioMultiplier() {
        return new float[] {1, -1};
    }

    // Start Position.
    @Override
    protected float[] defaultPositionAdder() {
        return new float[] {1, 1};
    }

    // Direction Angle.
    @Override
    protected float defaultDirectionAngle() {
        // -0.7853982f is -π/4 rounded to float, shared with the left-bottom-to-right-top class.
        return -0.7853982f;
    }

}
