package com.privodex.gl.filter.frame.mask;

import com.privodex.gl.GLContext;

/**
 * Colour frame (mask plus colour image) for frames whose blend mode is not NORMAL: the base class
 * composites through its hue-blend render in that mode, which the creator sets from the frame's
 * "blend_mode".
 */
public class GLFilterColorBlendFrameBuffer extends GLFilterColorFrameBuffer {

    public GLFilterColorBlendFrameBuffer(GLContext context) {
        super(context);
    }
}
