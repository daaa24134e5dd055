package com.privodex.gl.filter.transition.spin;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.transition.GLFilterTransitionSpin;

/**
 * Spin transition turning clockwise: it keeps the base values of GLFilterTransitionSpin, with the
 * rotation running through -2π and the primary frame starting at 2π.
 */
public class GLFilterTransitionSpinClockwise extends GLFilterTransitionSpin {

    public GLFilterTransitionSpinClockwise(GLContext glContext) {
        super(glContext);
    }

}
