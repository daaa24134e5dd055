/*
 * Overrides three defaults of GLFilterTransitionDirectionBlur for a horizontal setup at angle π;
 * GLFilterTransitionDirectionBlurRightToLeft keeps the same adder and angle and changes only the x
 * multiplier from -1 to 1.
 */
package com.privodex.gl.filter.transition.direction;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.transition.GLFilterTransitionDirectionBlur;

public class GLFilterTransitionDirectionBlurLeftToRight extends GLFilterTransitionDirectionBlur {

    /**
     * Constructor
     *
     */
    public GLFilterTransitionDirectionBlurLeftToRight (GLContext glContext) {
        super(glContext);
    }

    // MARK: - Override Method

    // Ratio Scale.
    @Override
    protected float[] defaultRatioMultiplier() {
        return new float[] {-1, 0};
    }

    // Start Position.
    @Override
    protected float[] defaultPositionAdder() {
        // Here the adder equals the multiplier, both {-1, 0}, which the right-to-left class does
        // not share.
        return new float[] {-1, 0};
    }

    // Direction Angle.
    @Override
    protected float defaultDirectionAngle() {
        // π rounded to float, 3.1415927f.
        return (float) Math.PI;
    }

}
