package com.privodex.gl.filter.transition.spin;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.transition.GLFilterTransitionSpin;

/**
 * Spin transition turning counterclockwise: the rotation runs through +2π and the primary frame
 * starts at -2π.
 */
public class GLFilterTransitionSpinCounterClockwise extends GLFilterTransitionSpin {

    public GLFilterTransitionSpinCounterClockwise(GLContext glContext) {
        super(glContext);
    }

    // MARK: - Override Method

    @Override
    protected float defaultRotationRange() {
        return (float) Math.PI * 2.0f;
    }

    @Override
    protected float defaultStandardRotationPrimary() {
        return (float) -Math.PI * 2.0f;
    }

}
