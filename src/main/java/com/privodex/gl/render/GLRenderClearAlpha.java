package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;

/**
 * Makes the target fully opaque: only the alpha channel is cleared, to 1, and the colours stay.
 * A null target is the window (framebuffer 0).
 */
public class GLRenderClearAlpha extends GLRender {

    public GLRenderClearAlpha(GLContext glContext, boolean oesEnabled) {
        super(glContext, oesEnabled);
    }

    @Override
    public void processInputOptionMapOnContext(OptionMap optionMap, GLBuffer targetBuffer) {

        if (targetBuffer != null) {
            targetBuffer.active();
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        GLES20.glColorMask(false, false, false, true);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glColorMask(true, true, true, true);
    }
}
