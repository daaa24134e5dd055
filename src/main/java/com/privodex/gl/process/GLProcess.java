package com.privodex.gl.process;

import com.privodex.GlobalThread;
import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.GLInterfaceObject;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * GL process is base class for GL process and has data.
 * purpose of this class is GL data adjusting and transforming process for subclass.
 */
public class GLProcess extends GLInterfaceObject implements Cloneable {

    private static final String TAG = GLProcess.class.getSimpleName();

    /**
     * Key under which setDataString stores its value in mData.
     */
    public static final String DATA_STRING = "data_string";

    // GL context
    protected GLContext mGLContext;

    // name
    protected String mName;

    // data
    protected OptionMap mData;

    // opacity
    protected float mOpacity;

    // skip
    protected boolean mSkip;

    /**
     * Force custom size of output buffer.
     */
    protected AGSize mOutputSizeForced;

    /**
     * Prepared frame buffer. 'Prepared' for use by next process.
     */
    protected GLBuffer mPreparedBuffer;

    /**
     * Using frame buffer. This frame buffer is result of next process.
     */
    protected GLBuffer mRenderingBuffer;

    // + + constructor

    /**
     * Constructor for sub-class
     */
    protected GLProcess() {
    }

    // + there are two types of constructor by inheritance and self cloning
    public GLProcess(GLContext glContext) {
        this.initContext(glContext);
    }

    public GLProcess(GLProcess process) {
        this.initProcess(process);
    }

    protected void initContext(GLContext glContext) {
        // Resets all per-process state. initProcess also runs this before its copied fields
        // overwrite it.
        this.mGLContext = glContext;

        // alloc
        mData = new OptionMap();

        // opacity
        mOpacity = 1f;

        mSkip = false;

        // SET: output size

        mOutputSizeForced = new AGSize();
    }


    protected void initProcess(GLProcess process) {
        // Copies only the name, data and opacity. Skip is forced false and the forced output size
        // starts over. The prepared and rendering buffers stay null, so a copy never shares
        // buffers with its source.
        this.initContext(process.mGLContext);

        // clone
        mName = process.mName != null ? new String(process.mName) : null;

        // clone
        mData = new OptionMap(process.mData);

        // assign
        mOpacity = process.mOpacity;

        // Force disable
        mSkip = false;

        // SET: output size

        mOutputSizeForced = new AGSize();
    }

    @Override
    public GLProcess clone() {
        // Uses the copy constructor instead of super.clone(), so the result is a plain GLProcess
        // unless a subclass overrides this.
        return new GLProcess(this);
    }

    @Override
    public void destroy() {

        // Drops the reference taken by prepareBuffer. Nulling it keeps a repeated destroy from
        // releasing twice.
        if (mRenderingBuffer != null) {
            mRenderingBuffer.release();
        }
        mRenderingBuffer = null;

        super.destroy();
    }

    // + + getter, setter

    public GLContext getGLContext() {
        return mGLContext;
    }

    public float getOpacity() {
        return mOpacity;
    }

    public void setOpacity(float opacity) {
        mOpacity = opacity;
    }

    public String getName() {

        // Never returns null.
        if (mName != null) {
            return mName;
        } else {
            return "";
        }
    }

    public void setName(String name) {
        mName = name;
    }

    public Map<String, Object> getData() {
        return mData;
    }

    public String getDataString() {

        if (mData != null && mData.containsKey(DATA_STRING)) {
            // A non-String value stored under this key throws ClassCastException.
            return (String) mData.get(DATA_STRING);
        } else {
            return "";
        }
    }

    public void setDataString(String string) {

        // check & allocate
        if (mData == null) {
            mData = new OptionMap();
        }

        if (mData != null) {
            mData.put(DATA_STRING, string);
        }
    }

    public void setData(OptionMap data) {
        mData = new OptionMap(data);
    }

    public void setDataObject(Object object) {

        // Only OptionMap and String are taken. Null and other types are ignored.
        if (object instanceof OptionMap) {
            setData((OptionMap) object);
        } else if (object instanceof String) {
            setDataString((String) object);
        }
    }

    public boolean isSkip() {
        return mSkip;
    }

    public void setSkip(boolean skip) {
        mSkip = skip;
    }

    public AGSize getOutputSizeForced() {
        return mOutputSizeForced;
    }

    public void setOutputSizeForced(AGSize size) {

        // Copies into the existing instance, so getOutputSizeForced keeps returning the same
        // object.
        mOutputSizeForced.set(size);
    }

    public AGSize getOutputSize(GLBuffer primaryBuffer, Option option) {

        // Priority: a non-empty forced size, then the primary buffer size, then zero. option is
        // not read here.
        if (mOutputSizeForced != null && !mOutputSizeForced.isEmpty()) {
            return mOutputSizeForced.clone();

        } else if (primaryBuffer != null) {
            return primaryBuffer.getSize();

        } else {
            return AGSize.zero();
        }
    }

    // + + buffer stuff

    /**
     * NOTE: do not keep returned original buffer object
     * @param option
     * @return
     */
    public GLBuffer getTargetPrimaryBuffer(Option option) {

        GLBuffer primaryBuffer = null;

        // The process's own buffer, when it implements the interface and returns one, wins over
        // the option's.
        if (this instanceof GLInterface.PrimaryBuffer) {
            primaryBuffer = ((GLInterface.PrimaryBuffer) this).getPrimaryBuffer();
        }

        if (primaryBuffer == null && option != null) {
            primaryBuffer = option.getPrimaryBuffer();
        }

        return primaryBuffer;
    }

    /**
     * NOTE: do not keep returned original buffer object
     * @param option
     * @return
     */
    public GLBuffer getTargetSecondaryBuffer(Option option) {

        GLBuffer secondaryBuffer = null;

        if (this instanceof GLInterface.SecondaryBuffer) {
            secondaryBuffer = ((GLInterface.SecondaryBuffer) this).getSecondaryBuffer();
        }

        if (secondaryBuffer == null && option != null) {
            secondaryBuffer = option.getSecondaryBuffer();
        }

        return secondaryBuffer;
    }

    /**
     * NOTE: do not keep returned original buffer object
     * @param option
     * @return
     */
    public GLBuffer getTargetTertiaryBuffer(Option option) {

        GLBuffer tertiaryBuffer = null;

        if (this instanceof GLInterface.TertiaryBuffer) {
            tertiaryBuffer = ((GLInterface.TertiaryBuffer) this).getTertiaryBuffer();
        }

        if (tertiaryBuffer == null && option != null) {
            tertiaryBuffer = option.getTertiaryBuffer();
        }

        return tertiaryBuffer;
    }

    /**
     * NOTE: do not keep returned original buffer object
     * @param option
     * @return
     */
    public GLBuffer getTargetQuaternaryBuffer(Option option) {

        GLBuffer quaternaryBuffer = null;

        if (this instanceof GLInterface.QuaternaryBuffer) {
            quaternaryBuffer = ((GLInterface.QuaternaryBuffer) this).getQuaternaryBuffer();
        }

        if (quaternaryBuffer == null && option != null) {
            quaternaryBuffer = option.getQuaternaryBuffer();
        }

        return quaternaryBuffer;
    }

    /**
     * This method used in subclass for create buffer.
     * The buffer pool in the option variable is used if it exists.
     * If option variable does not exist, the default buffer pool is used.
     */
    public GLBuffer prepareBuffer(GLBuffer primaryBuffer, Option option) {

        // buffer
        if (mRenderingBuffer != null) {
            // The previous pass's reference is released before a new buffer is taken. With no
            // option, or an option that has no render buffer but has a primary buffer, drawing
            // goes into a pooled buffer. An option with a render buffer draws into that buffer. An
            // option with neither yields null.
            mRenderingBuffer.release();
        }

        // needed output size
        AGSize outputSize = getOutputSize(primaryBuffer, option);

        // Render buffer in option variable
        if (option == null || (option.getRenderBuffer() == null && option.getRenderBuffer() != primaryBuffer)) {

            // prepare & pool buffer
            if (mPreparedBuffer == null || !mPreparedBuffer.getSize().equals(outputSize)) {

                // option에 buffer pool이 들어있는경우는 이 buffer pool이 가장 먼저 buffer 생성을 할당으로 받았습니다.
                if (option != null && option.getRenderBufferPool() != null) {
                    // The pool is consulted only when there is no prepared buffer or its size
                    // differs from outputSize.
                    mPreparedBuffer = option.getRenderBufferPool().poolBuffer(outputSize);
                    // The tag reads, for example, "process-GLProcess|pool-default" and names the
                    // pool that served the buffer.
                    mPreparedBuffer.setTag("process-" + this.getClass().getSimpleName() + "|pool-" + option.getRenderBufferPool().getClass().getSimpleName());

                } else {
                    mPreparedBuffer = GLBufferPool.defaultPool().poolBuffer(outputSize);
                    mPreparedBuffer.setTag("process-" + this.getClass().getSimpleName() + "|pool-default");
                }
            }

            // Retained separately from mPreparedBuffer, which processBufferOnContextBack hands
            // back to its pool.
            mRenderingBuffer = mPreparedBuffer.retain();

            // get buffer & retain automatically
        } else if (option.getRenderBuffer() != null) {
            // Caller-supplied target. It is retained so that the release on the next pass or in
            // destroy balances it.
            mRenderingBuffer = option.getRenderBuffer().retain();

        } else {
            mRenderingBuffer = null;
        }

        return mRenderingBuffer;
    }

    /**
     * You must implement in subclass.
     * @param primaryBuffer
     * @param option
     * @return
     */
    public GLBuffer processBufferOnContext(GLBuffer primaryBuffer, Option option) {

        // NOTE: you do not make texture here. make it process or data object method.
        // draw texture object on render buffer

        return mRenderingBuffer;
    }

    public void processBufferOnContextFront(GLBuffer primaryBuffer, Option option) {

        if (primaryBuffer != null) {
            // Holds the input in its pool for the duration of the draw. A null input is skipped.
            primaryBuffer.getUsingPool().holdObject(primaryBuffer);
        }
    }

    public void processBufferOnContextBack(GLBuffer primaryBuffer, Option option) {

        // release prepared buffer
        if (mPreparedBuffer != null) {
            // Delayed push back to the pool. Nulling the field makes the next prepareBuffer pool a
            // buffer again. Like the front step, the unhold below skips a null primaryBuffer.
            mPreparedBuffer.getUsingPool().pushObjectDelayDefault(mPreparedBuffer);
            mPreparedBuffer = null;
        }

        // unhold
        if (primaryBuffer != null) {
            primaryBuffer.getUsingPool().unholdObject(primaryBuffer);
        }
    }

    public GLBuffer processBuffer(final GLBuffer primaryBuffer, final Option option) {

        // Carries the result out of the Runnable, which may run on the GL thread while this thread
        // waits.
        final AtomicReference<GLBuffer> returningBuffer = new AtomicReference<>();

        Runnable processing = new Runnable() {
            @Override
            public void run() {

                // prepare/finish - hold
                processBufferOnContextFront(primaryBuffer, option);

                // The order is hold, draw, then return the prepared buffer and unhold.
                returningBuffer.set(processBufferOnContext(primaryBuffer, option));

                // prepare/finish - unhold
                processBufferOnContextBack(primaryBuffer, option);
            }
        };

        // process & wait - if already running on GL thread, process immediately
        if (mGLContext.isGLThread()) {
            // Already on the GL thread, so it binds and runs inline instead of dispatching.
            mGLContext.bind();
            processing.run();
        } else {
            mGLContext.bindingSync(processing);
        }

        return returningBuffer.get();
    }

    /**
     * Override this method for clear all variables.
     */
    public void clear() {
    }

    /**
     * NOTE: do not call this method directly. Override this for finishing work; it is called by finish.
     */
    public void performFinish() {
    }

    /**
     * This method is thread blocked method and must not be called on the main thread.
     * This is convenient if you want to wait for other work.
     */
    public void finish() {

        // check if main thread
        if (!GlobalThread.isMainThread()) {
            // On the main thread performFinish is skipped and only an error is logged.
            performFinish();

        } else {
            Log.e(TAG, "WAIT ERROR: MAIN THREAD");
        }
    }

    public static class Option extends GLInterfaceObject {

        public static Option newOption() {
            return new Option();
        }

        public static Option newOption(long timeAsMilliSeconds) {

            Option option = new Option();
            option.time = new Time(timeAsMilliSeconds, Time.Type.M_MILLI);
            return option;
        }

        public static Option newOption(Time time) {

            Option option = new Option();
            option.time = time.clone();
            return option;
        }

        public static Option newOption(Time time, TimeRange timeRange) {

            Option option = new Option();
            option.time = time.clone();
            // timeForAnimation is the time relative to timeRange, as given by getRelativeTime.
            option.timeForAnimation = timeRange.getRelativeTime(time);
            return option;
        }

        public static Option newOption(GLBufferPool bufferPool) {

            Option option = new Option();
            option.setRenderBufferPool(bufferPool);
            return option;
        }

        public static Option newOption(GLBuffer renderBuffer) {

            Option option = new Option();
            option.setRenderBuffer(renderBuffer);
            return option;
        }

        private GLBufferPool mRenderBufferPool;
        private GLBuffer mRenderBuffer;

        public Time time;
        public Time timeForAnimation;
        public Time timeForPerformance;

        public OptionMap data;

        public boolean destroy;

        public boolean waitUntilCompleted;

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            // Clears the primary, secondary, tertiary and render buffers when the option is collected.
            releaseBuffers();
        }

        public Option() {

            // All three times start at zero, so they are never null on a new option.
            time = Time.zero();
            timeForAnimation = Time.zero();
            timeForPerformance = Time.zero();
        }

        public GLBufferPool getRenderBufferPool() {
            return mRenderBufferPool;
        }

        public void setRenderBufferPool(GLBufferPool bufferPool) {
            mRenderBufferPool = bufferPool;
        }

        public GLBuffer getRenderBuffer() {
            return mRenderBuffer;
        }

        public void setRenderBuffer(GLBuffer renderBuffer) {

            // release old
            if (mRenderBuffer != null) {
                // The previous buffer is released and the new one retained, so the option holds
                // one reference at a time.
                mRenderBuffer.release();
            }

            // retain new
            if (renderBuffer != null) {
                mRenderBuffer = renderBuffer.retain();
            } else {
                mRenderBuffer = null;
            }
        }

        public void releaseBuffers() {

            setPrimaryBuffer(null);
            setSecondaryBuffer(null);
            setTertiaryBuffer(null);
            setRenderBuffer(null);
        }
    }
}
