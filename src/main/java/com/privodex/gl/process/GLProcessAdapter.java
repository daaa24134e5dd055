/*
 * Runs an ordered list of GLProcess objects as one stage, feeding each process the buffer returned
 * by the one before it. The base class supplies no processes, so processBuffer returns its input
 * untouched; getProcesses is the hook that defines the chain. The name and enabled flag are set
 * from defaultName and defaultEnabled at construction.
 */
package com.privodex.gl.process;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GLProcessAdapter {

    private static final String TAG = GLProcessAdapter.class.getSimpleName();

    public static boolean DEFAULT_ENABLED;

    public static String DEFAULT_NAME = "Adapter";

    protected GLContext mGLContext;

    protected String mName;
    protected boolean mEnabled;
    protected boolean mProcessing;

    // + getters, setters

    public String defaultName() {
        // Class.getName gives the fully qualified name of the runtime class, so each subclass gets
        // its own name by default.
        return this.getClass().getName();
    }

    public GLContext getGLContext() {
        return mGLContext;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isProcessing() {
        return mProcessing;
    }

    public void setProcessing(boolean processing) {
        mProcessing = processing;
    }

    // + + process
    public List<GLProcess> getProcesses() {
        // Returns a new empty list on each call. processBuffer calls this twice, once through
        // hasProcess and once to iterate.
        return new ArrayList<GLProcess>();
    }

    public boolean hasProcess() {
        return getProcesses().size() > 0;
    }

    public GLBuffer processBuffer(GLBuffer primaryBuffer, GLProcess.Option option) {

        GLBuffer inputBuffer = primaryBuffer;

        // NOTE: you should process buffer in here even if enabled false.
        if (hasProcess()) {

            List<GLProcess> processingList = getProcesses();

            for (GLProcess process : processingList) {
                // Each process's result, null included, becomes the next input, and the last
                // process's result is what the method returns.
                inputBuffer = process.processBuffer(inputBuffer, option);
            }
        }

        return inputBuffer;
    }

    // + + init
    public GLProcessAdapter() {
        this(GLContext.defaultContext());
    }

    public GLProcessAdapter(GLContext glContext) {
        this.initGLContext(glContext);
    }

    /**
     * defaultName and defaultEnabled are called from the constructor, so a subclass override runs
     * before that subclass's own fields are initialised.
     */
    protected void initGLContext(GLContext glContext) {

        mGLContext = glContext;
        mName = defaultName();
        mEnabled = defaultEnabled();
    }

    public boolean defaultEnabled() {
        return true;
    }

    public void sendEvent(String eventName) {
        // NOTE: you should implement this method in subclass
    }

    public void setOptions(Map<String, Object> options) {
        // NOTE: you should implement this method in subclass
    }
}
