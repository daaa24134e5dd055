package com.privodex.gl.buffer;

/**
 * Callbacks that hand rendered buffers on.
 */
public interface GLBufferRunnable {

    /**
     * finalBuffer is the composed frame, addonBuffer the frame with addons, processingBuffer the
     * frame before them (null when not asked for).
     */
    interface Triple {
        void run(GLBuffer finalBuffer, GLBuffer addonBuffer, GLBuffer processingBuffer);
    }
}
