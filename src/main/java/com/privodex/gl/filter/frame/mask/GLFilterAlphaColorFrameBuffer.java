package com.privodex.gl.filter.frame.mask;

import com.privodex.gl.GLContext;

/**
 * Colour frame whose colour image is a coverage (alpha) image: it is always tinted, by the
 * frame's colour or white when the frame names none.
 */
public class GLFilterAlphaColorFrameBuffer extends GLFilterColorFrameBuffer {

    public static final String DEFAULT_COLOR = "#FFFFFF";

    public GLFilterAlphaColorFrameBuffer(GLContext context) {
        super(context);

        setColorString(null);
    }

    @Override
    public void setColorString(String colorString) {
        super.setColorString(colorString != null ? colorString : DEFAULT_COLOR);
    }
}
