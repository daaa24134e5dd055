package com.privodex.gl.process;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;

/**
 * Holds a slot in a GLProcessGroup for an entry that draws nothing. The group neither counts it
 * (getProcessesCountIgnoringSkip) nor runs it; run directly, it hands its input on unchanged.
 */
public class GLProcessSkip extends GLProcess {

    public GLProcessSkip(GLContext context) {
        super(context);
    }

    public GLProcessSkip(GLProcessSkip process) {
        super(process);
    }

    @Override
    public GLProcessSkip clone() {
        return new GLProcessSkip(this);
    }

    @Override
    public GLBuffer processBuffer(GLBuffer primaryBuffer, Option option) {
        return primaryBuffer;
    }
}
