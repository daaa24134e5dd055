/*
 * Holds the input, output and optional swap buffer of one rendering step and rotates them between
 * steps, so one pass's output becomes the next pass's input. Buffers marked managed are never
 * destroyed here: destroyBuffers and swapBuffers destroy only unmanaged ones, while releaseBuffers
 * and finalize just drop the references.
 */
package com.privodex.gl.buffer;

public class GLBufferInputOutput {

    private static String TAG = "JBGLFBInputOutput";

    public GLBuffer swapBuffer = null;
    public GLBuffer inputBuffer = null;
    public GLBuffer outputBuffer = null;

    @Override
    protected void finalize() throws Throwable {
        this.releaseBuffers();
    }

    /**
     * Without a pending swap buffer, an input that is distinct from the output and has a
     * framebuffer trades places with the output for reuse as the next render target. Otherwise the
     * input takes the output and the output becomes null. With a swap buffer, an unmanaged input
     * is destroyed, output moves to input and swap moves to output.
     */
    public void swapBuffers() {
        if (swapBuffer == null) {
            if (inputBuffer != null && inputBuffer != outputBuffer && inputBuffer.isFrameBufferEnabled()) {
                GLBuffer temp = inputBuffer;
                inputBuffer = outputBuffer;
                outputBuffer = temp;
            } else {
                inputBuffer = outputBuffer;
                outputBuffer = null;
            }
        } else {
            if (inputBuffer != null && !inputBuffer.isManaged()) {
                inputBuffer.destroy();
            }

            inputBuffer = outputBuffer;
            outputBuffer = swapBuffer;
            swapBuffer = null;
        }
    }

    public void destroyBuffers() {

        if (inputBuffer != null && !inputBuffer.isManaged()) {
            inputBuffer.destroy();
        }

        if (outputBuffer != null && !outputBuffer.isManaged()) {
            outputBuffer.destroy();
        }

        if (swapBuffer != null && !swapBuffer.isManaged()) {
            swapBuffer.destroy();
        }
    }

    public void releaseBuffers() {
        inputBuffer = null;
        outputBuffer = null;
        swapBuffer = null;
    }

    public boolean containBuffers(GLBuffer drawBuffer) {

        if (inputBuffer == drawBuffer) {
            return true;
        }

        if (outputBuffer == drawBuffer) {
            return true;
        }

        if (swapBuffer == drawBuffer) {
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        String input = inputBuffer != null ? inputBuffer.getTag() : "NULL";
        String output = outputBuffer != null ? outputBuffer.getTag() : "NULL";
        String swap = swapBuffer != null ? swapBuffer.getTag() : "NULL";

        return "input:" + input + " output:" + output + " swap:" + swap;
    }
}
