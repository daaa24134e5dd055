/*
 * Runs another process on the input first, then draws this filter's shader with that result bound
 * as the primary buffer. The intermediate output is held in its pool across the draw and released
 * afterwards, and destroying this filter also destroys the target process.
 */
package com.privodex.gl.filter;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.process.GLProcess;

public class GLFilterTargetProcess extends GLFilter {

    /* Member variable values */

    protected GLProcess mTargetProcess;

    protected GLBuffer mTargetProcessOutputBuffer;

    /* Accessor methods */

    public GLProcess getTargetProcess() {
        return mTargetProcess;
    }

    public void setTargetProcess(GLProcess targetProcess) {
        this.mTargetProcess = targetProcess;
    }

    /* Constructor */

    protected GLFilterTargetProcess() {
        super();
    }

    public GLFilterTargetProcess(GLProcess targetProcess) {
        // Uses GLContext.defaultContext() when no context is given.
        this(targetProcess, GLContext.defaultContext());
    }

    public GLFilterTargetProcess(GLProcess targetProcess, GLContext context) {
        initContext(context);

        setTargetProcess(targetProcess);
    }

    /* Destroy methods */

    @Override
    public void destroy() {
        // The target is destroyed with this filter.
        if (mTargetProcess != null) {
            mTargetProcess.destroy();
        }
        super.destroy();
    }

    /* Process methods */

    /**
     * Process buffer object. Make output buffer has result image with {@code input} and {@code option}.
     *
     * @param input {@link GLBuffer} object.
     * @param option Option values and objects.
     * @return Output {@link GLBuffer} object.
     */
    @Override
    public GLBuffer processBufferOnContext(GLBuffer input, Option option) {
        // With no target, nothing is drawn and mRenderingBuffer is returned as it stands.
        if (mTargetProcess != null) {

            mTargetProcessOutputBuffer = mTargetProcess.processBuffer(input, option);
            // Held before prepareBuffer and the draw, and paired with the unholdObject call after
            // the draw.
            mTargetProcessOutputBuffer.getUsingPool().holdObject(mTargetProcessOutputBuffer);

            prepareBuffer(input, option);

            mRenderingBuffer.active();

            // Clear screen.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            GLES20.glUseProgram(mProgramId);

            // The caller's option goes only to the target process; this filter renders with a
            // fresh option carrying just the primary buffer.
            Option processTargetOption = Option.newOption();
            processTargetOption.setPrimaryBuffer(mTargetProcessOutputBuffer);

            renderBasic(input, mRenderingBuffer, processTargetOption);
            renderAdditional(input, mRenderingBuffer, processTargetOption);

            // Render triangle strip.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            // Cleared after drawing so the option no longer refers to the intermediate buffer.
            processTargetOption.setPrimaryBuffer(null);

            mTargetProcessOutputBuffer.getUsingPool().unholdObject(mTargetProcessOutputBuffer);
            mTargetProcessOutputBuffer = null;
        }

        return mRenderingBuffer;
    }
}
