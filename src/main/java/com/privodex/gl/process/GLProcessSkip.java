package com.privodex.gl.process;

import com.privodex.gl.GLContext;

/**
 * Holds a slot in a GLProcessGroup for an entry that draws nothing. The group neither counts it
 * (getProcessesCountIgnoringSkip) nor runs it.
 */
public class GLProcessSkip extends GLProcess {

    public GLProcessSkip(GLContext context) {
        super(context);
    }
}
