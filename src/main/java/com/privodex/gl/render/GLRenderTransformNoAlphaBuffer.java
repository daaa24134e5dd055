/*
 * Wraps the parent's draw in a colour mask that blocks alpha writes.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;

/**
 * GLRenderTransformBuffer that writes colours only: the target keeps its own alpha.
 */
public class GLRenderTransformNoAlphaBuffer extends GLRenderTransformBuffer {

    public GLRenderTransformNoAlphaBuffer(GLContext glContext, boolean isFrameBufferEnabled) {
        super(glContext, isFrameBufferEnabled);
    }

    @Override
    public void processInputOptionMapOnContext(OptionMap optionMap, GLBuffer targetBuffer) {

        GLES20.glColorMask(true, true, true, false);
        super.processInputOptionMapOnContext(optionMap, targetBuffer);
        // The mask is global GL state, so it is restored to all channels; otherwise later draws
        // and clears would also leave alpha untouched.
        GLES20.glColorMask(true, true, true, true);
    }
}
