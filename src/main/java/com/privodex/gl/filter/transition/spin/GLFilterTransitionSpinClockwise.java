package com.privodex.gl.filter.transition.spin;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.transition.GLFilterTransitionSpin;

/**
 * Spin transition turning clockwise: the base rotation range, -2π.
 */
public class GLFilterTransitionSpinClockwise extends GLFilterTransitionSpin {

    public GLFilterTransitionSpinClockwise(GLContext glContext) {
        super(glContext);
    }

    // MARK: - Override Method

    @Override
    protected float defaultRotationRange() {
        return (float) -Math.PI * 2.0f;
    }

    @Override
    protected float defaultStandardRotationPrimary() {
        return (float) Math.PI * 2.0f;
    }

}
