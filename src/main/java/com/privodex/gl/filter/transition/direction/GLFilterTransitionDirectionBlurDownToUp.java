/*
 * Overrides three defaults of GLFilterTransitionDirectionBlur for a vertical setup that differs
 * from GLFilterTransitionDirectionBlurUpToDown only in the sign of the y multiplier.
 */
package com.privodex.gl.filter.transition.direction;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.transition.GLFilterTransitionDirectionBlur;

public class GLFilterTransitionDirectionBlurDownToUp extends GLFilterTransitionDirectionBlur {

    /**
     * Constructor
     *
     */
    public GLFilterTransitionDirectionBlurDownToUp (GLContext glContext) {
        super(glContext);
    }

    // MARK: - Override Method

    // Ratio Scale.
    @Override
    protected float[] defaultRatioMultiplier() {
        return new float[] {0, 1};
    }

    // Start Position.
    @Override
    protected float[] defaultPositionAdder() {
        return new float[] {0, 1};
    }

    // Direction Angle.
    @Override
    protected float defaultDirectionAngle() {
        // 1.5707964f is π/2 rounded to float, the same angle the up-to-down classes use.
        return 1.5707964f;
    }

}
