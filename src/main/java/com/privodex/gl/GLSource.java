/*
 * Holds a list of source callbacks and three buffer references, with a nestable counter that mutes
 * callback dispatch.
 */
package com.privodex.gl;

import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferInputOutput;

import java.util.ArrayList;

public class GLSource {

    public interface JBGLSourceCallback {
        void sourceSelfReceived(GLSource source);
    }

    /**
     * Depth of nested begin calls; any value above zero suppresses sendEventCallbacks.
     */
    private int ignoringSourceEventCount;

    private final int MAX_CALLBACK_COUNT = 100;

    private ArrayList<JBGLSourceCallback> callbacks = new ArrayList<>();

    private GLBuffer buffer;
    private GLBuffer swapBuffer;
    private GLBufferInputOutput inputOutputBuffer;

    public boolean isIgnoringSourceEvent() {
        return ignoringSourceEventCount > 0;
    }

    public void beginIgnoringSourceEvent() {
        ignoringSourceEventCount++;
    }

    public void endIgnoringSourceEvent() {
        ignoringSourceEventCount--;
        // Clamps at zero: after begin, end, end the count is 0, not -1, so a single begin mutes
        // events again.
        if (ignoringSourceEventCount < 0) ignoringSourceEventCount = 0;
    }

    public void clearIgnoringSourceEvent() {
        // Drops all nesting at once, however many begins are outstanding.
        ignoringSourceEventCount = 0;
    }

    public void sendEventCallbacks() {

        if (isIgnoringSourceEvent()) return;

        // The size is re-read on each pass, so a callback added during dispatch is also called in
        // the same round.
        for (int i = 0; i < callbacks.size(); i++) {

            JBGLSourceCallback callback = callbacks.get(i);
            callback.sourceSelfReceived(this);

        }

    }

    public void addCallback(JBGLSourceCallback callback) {
        // Duplicates are allowed and each registration is called; remove takes out only the first
        // match.
        callbacks.add(callback);
    }

    public void removeCallback(JBGLSourceCallback callback) {
        callbacks.remove(callback);
    }

    public GLBuffer buffer() {
        return buffer;
    }

    public GLBuffer swapBuffer() {
        return swapBuffer;
    }

    public GLBufferInputOutput inputOutputBuffer() {
        return inputOutputBuffer;
    }

}
