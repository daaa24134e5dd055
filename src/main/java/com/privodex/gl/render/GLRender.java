/*
 * Draws one quad through an OpenGL ES 2.0 shader program, either into a GLBuffer target or into
 * the context's default framebuffer. initContext runs a fixed chain of init hooks on the context:
 * default values, front values, program load, attribute and uniform lookup, back program, back
 * values. Subclasses override these hooks to add their own shader inputs. Each frame enters
 * through one of the processInputOptionMap variants, which differ only in threading, finishing and
 * buffer swap. Every variant then runs the front hook, the shared viewport, clear and draw step,
 * and the back hook, in that order. Program handles are written once during init; the matrix and
 * target size are rewritten on every frame.
 */
package com.privodex.gl.render;

import android.graphics.Color;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.privodex.GlobalThread;
import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterfaceObject;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilShader;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLRender extends GLInterfaceObject {

    public final static String TAG = GLRender.class.getSimpleName();

    /**
     * String keys looked up in an OptionMap; GLRender itself reads only CLEAR, CLEAR_COLOR and
     * TIME, and the rest are keys for subclasses and callers.
     */
    public static class Option {

        public final static String BLEND = "blend";
        public final static String EDGE = "edge";
        public final static String RATIO = "ratio";
        public final static String TIME = "time";
        public final static String SIZE = "size";

        public final static String CLEAR = "clear";
        public final static String CLEAR_COLOR = "clear_color";

        public final static String ID = "id";

        public final static String WAIT_UNTIL_COMPLETED = "wait_until_completed";

        public final static String MATRIX = "matrix";
        public final static String NORMALIZED_FRAME = "normalized_frame";
        public final static String NORMALIZED_FRAMES = "normalized_frames";
        public final static String NORMALIZED_COORD_SIZE = "normalized_coord_size";
        public final static String NORMALIZED_COORD_SIZES = "normalized_coord_sizes";

        public final static String RESULT_SIZE = "result_size";
        public final static String TARGET_SIZE = "target_size";
        public final static String INPUT_SIZE = "input_size";
        public final static String INPUT_BUFFER = "buffer";
        public final static String INPUT_TEXTURE = "texture";
        public final static String TEXTURE_FRAME = "texture_frame";
        public final static String Y_BUFFER = "y_buffer";
        public final static String UV_BUFFER = "uv_buffer";

    }

    /**
     * When true, fragmentTextOES rewrites the fragment shader for an external OES input texture
     * and getBindingInputTarget reports GL_TEXTURE_EXTERNAL_OES.
     */
    protected boolean mOesEnabled;
    /**
     * Set once from defaultClearOptionEnabled(); when true the frame is cleared only if the CLEAR
     * option is true, otherwise every frame is cleared.
     */
    protected boolean mClearOptionEnabled;

    /**
     * GL handles found after the program is linked; -1 until initProgramFront and initProgram have
     * run.
     */
    protected int mProgramId;
    protected int mPrimaryMatrixUniformId;
    protected int mInputVertexAttributeId;
    protected int mInputCoordinateAttributeId;

    /**
     * Column-major 4x4 matrix applied in the shader's unit space; reset to identity at the start
     * of every frame and flipped on Y when drawing to the default framebuffer.
     */
    protected float[] mPrimaryMatrix;
    protected float[] mIdentityMatrix;

    /**
     * Client-side arrays read by the two attributes on every draw; each draw reads four x,y pairs
     * from each, so both must hold at least eight floats.
     */
    protected FloatBuffer mRenderingPositionVertices;
    protected FloatBuffer mRenderingTextureCoordinates;
    /**
     * After initValuesDefault these hold the same buffers as the two fields above; this class
     * never reads them.
     */
    protected AtomicReference<FloatBuffer> mRefRenderingPositionVertices;
    protected AtomicReference<FloatBuffer> mRefRenderingTextureCoordinates;

    protected GLContext mGLContext;

    /**
     * Size of the surface drawn on the latest frame: the target buffer's size, or the context
     * binding size when there is no target.
     */
    protected AGSize mTargetSize;

    public GLContext getGLContext() {
        return mGLContext;
    }

    ////////////////////////////////////////////////////////////
    // Shader text
    ////////////////////////////////////////////////////////////

    protected String vertexText() {
        // Positions arrive in clip space [-1,1] and are mapped to [0,1] so the primary matrix
        // scales and translates in unit space, then mapped back; e.g. x = -1 becomes 0, stays 0
        // under identity and returns to -1. Texture coordinates pass through unchanged.
        return "attribute vec4 positionVertex;\n" +
                "attribute vec4 textureCoordinate;\n" +
                "\n" +
                "varying vec2 varTextureCoordinate;\n" +
                "\n" +
                "uniform mat4 primaryMatrix;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    highp vec4 affineVertex = vec4((positionVertex.xyz / 2.0) + 0.5, 1.0);\n" +
                "    affineVertex = primaryMatrix * affineVertex;\n" +
                "    gl_Position = vec4((affineVertex.xyz - 0.5) * 2.0, 1.0);\n" +
                "    varTextureCoordinate = textureCoordinate.xy;\n" +
                "}\n";

    }

    protected String fragmentText() {
        // Writes the interpolated texture coordinate as red and green, so the base render draws a
        // colour gradient instead of sampling a texture.
        return "varying highp vec2 varTextureCoordinate;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    gl_FragColor = vec4(varTextureCoordinate.x, varTextureCoordinate.y, 0.0, 1.0);\n" +
                "}";
    }

    protected String fragmentTextOES() {

        // With OES off the plain shader is used as is; otherwise GLUtilShader rewrites it for an
        // external texture input.
        if (!mOesEnabled) {
            return fragmentText();
        }

        return GLUtilShader.ExtUtil.fragmentTextOESInputTexture(fragmentText());

    }

    ////////////////////////////////////////////////////////////
    // Initialize
    ////////////////////////////////////////////////////////////

    protected GLRender() {
        // Leaves every field unset; a subclass using this constructor must call initContext
        // itself, as GLRenderAnimation does.
        super();
    }

    public GLRender(GLContext glContext, boolean oesEnabled) {
        super();

        initContext(glContext, oesEnabled);

    }

    protected void initContext(final GLContext glContext, final boolean oesEnabled) {

        // Both fields are set before the init chain because initProgramFront reads mOesEnabled
        // through fragmentTextOES.
        mOesEnabled = oesEnabled;
        mGLContext = glContext;

        // Initialization related to OpenGL.
        mGLContext.bindingSync(new Runnable() {
            // The order matters: defaults are reset before subclass values are set, and the
            // program is loaded before initProgram looks up its locations.
            @Override
            public void run() {

                // Initialize the values.
                initValuesDefault();

                // Initialize the key values.
                initValuesFront();

                // Initiallize the front program and values.
                initProgramFront();

                // Iniiallize program and values.
                initProgram();

                // Initiallize the back program and values.
                initProgramBack();

                // Initialize the late values.
                initValuesBack();

            }
        });

    }

    /**
     * Puts every id at -1, allocates a zeroed matrix and per-instance quad buffers; every later
     * init step and draw reads these.
     */
    protected void initValuesDefault() {

        mClearOptionEnabled = defaultClearOptionEnabled();

        mProgramId = -1;
        mPrimaryMatrixUniformId = -1;
        mInputVertexAttributeId = -1;
        mInputCoordinateAttributeId = -1;

        // 4x4 matrix.
        mPrimaryMatrix = new float[16];

        // 4x4 identity matrix.
        mIdentityMatrix = new float[16];
        Matrix.setIdentityM(mIdentityMatrix, 0);

        mRenderingPositionVertices = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_POSITION_VERTICES);
        mRenderingTextureCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);

        mRefRenderingPositionVertices = new AtomicReference<>(mRenderingPositionVertices);
        mRefRenderingTextureCoordinates = new AtomicReference<>(mRenderingTextureCoordinates);

    }

    protected void initValuesFront() {
    }

    protected void initValuesBack() {
    }

    protected void initProgramFront() {

        // Compiles and links both shader texts; the fragment text already depends on mOesEnabled
        // here.
        mProgramId = GLUtilShader.loadProgram(vertexText(), fragmentTextOES());

    }

    protected void initProgramBack() {
    }

    protected void initProgram() {

        GLES20.glUseProgram(mProgramId);

        // Names must match those in vertexText(); a name the linked program lacks gives -1.
        mInputVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "positionVertex");
        mInputCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "textureCoordinate");
        mPrimaryMatrixUniformId = GLES20.glGetUniformLocation(mProgramId, "primaryMatrix");

        // The arrays are enabled once here; each draw only repoints them with
        // glVertexAttribPointer.
        GLES20.glEnableVertexAttribArray(mInputVertexAttributeId);
        GLES20.glEnableVertexAttribArray(mInputCoordinateAttributeId);

    }

    /**
     * Texture target callers should bind input to, matching the shader that mOesEnabled selected.
     */
    public int getBindingInputTarget() {

        if (!mOesEnabled) {
            return GLES20.GL_TEXTURE_2D;
        }

        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;

    }

    public float[] getNaturalMatrix() {
        // Returns the live array, not a copy, so it holds the latest frame's matrix and changes on
        // the next frame.
        return mPrimaryMatrix;
    }

    protected boolean defaultClearOptionEnabled() {
        // Subclasses return true to make clearing depend on the CLEAR option.
        return false;
    }

    /**
     * Empty here; a hook for subclasses.
     */
    public void setOptionMap(OptionMap optionMap) {
    }

    public void clearColor(OptionMap optionMap) {

        // A missing key or a null value falls through to opaque black below.
        if (optionMap.containsKey(Option.CLEAR_COLOR)) {

            String colorString = optionMap.getString(Option.CLEAR_COLOR);

            if (colorString != null) {

                // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
                // IllegalArgumentException on text it cannot parse; each 0-255 channel is scaled
                // to 0-1, e.g. #80FF0000 gives red 1.0 and alpha 128/255, about 0.502.
                int colorInteger = Color.parseColor(colorString);

                GLColorComponents components = GLColorComponents.color(
                        Color.red(colorInteger) / 255f,
                        Color.green(colorInteger) / 255f,
                        Color.blue(colorInteger) / 255f,
                        Color.alpha(colorInteger) / 255f
                );

                // Alpha is recomputed from the integer, which gives the same value as
                // components.alpha.
                GLES20.glClearColor(components.red, components.green, components.blue, Color.alpha(colorInteger) / 255f);
                return;

            }

        }

        GLES20.glClearColor(0f, 0f, 0f, 1f);

    }

    public boolean isOesEnabled() {
        return mOesEnabled;
    }

    ////////////////////////////////////////////////////////////
    // Render
    ////////////////////////////////////////////////////////////

    private void performProcessInputOptionMap(OptionMap optionMap, GLBuffer targetBuffer) {

        // Subclasses rely on this order; e.g. GLRenderAnimation updates its state in the front
        // hook before the shared step draws.
        processInputOptionMapOnContextFront(optionMap, targetBuffer);
        processInputOptionMapOnContext(optionMap, targetBuffer);
        processInputOptionMapOnContextBack(optionMap, targetBuffer);

    }

    /**
     * Same work on any thread: runs inline if the caller is already on the default GL thread,
     * otherwise hands it to the context.
     */
    public void processInputOptionMap(final OptionMap optionMap, final GLBuffer targetBuffer) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                performProcessInputOptionMap(optionMap, targetBuffer);
            }
        };

        // In case of the GL thread, process render as synchronization.
        if (GLContext.runIsDefaultThread()) {
            // Binding first makes this context current before the inline draw.
            mGLContext.bind();
            runnable.run();

        } else {
            mGLContext.bindingSync(runnable);

        }

    }

    /**
     * Always goes through bindingSync, even on the GL thread, and swaps buffers inside the same
     * runnable so the swap follows the draw.
     */
    public void processInputOptionMapSync(final OptionMap optionMap, final GLBuffer targetBuffer) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                performProcessInputOptionMap(optionMap, targetBuffer);
                mGLContext.swapBuffers();
            }
        };

        mGLContext.bindingSync(runnable);

    }

    /**
     * Runs on the calling thread with no binding, so this context must already be current there;
     * it then finishes through the context and swaps.
     */
    public void processInputOptionMapDirect(OptionMap optionMap, GLBuffer targetBuffer) {

        performProcessInputOptionMap(optionMap, targetBuffer);
        mGLContext.finish();
        mGLContext.swapBuffers();

    }

    public void processInputOptionMapOnContextFront(OptionMap optionMap, GLBuffer targetBuffer) {
    }

    public void processInputOptionMapOnContextBack(OptionMap optionMap, GLBuffer targetBuffer) {
    }

    /**
     * Per frame: reset the matrix and choose the surface, clear as configured, make the program
     * current, then upload uniforms and draw.
     */
    public void processInputOptionMapOnContext(OptionMap optionMap, GLBuffer targetBuffer) {

        ////////////////////////////////////////////////////////////
        // Viewport
        ////////////////////////////////////////////////////////////

        Matrix.setIdentityM(mPrimaryMatrix, 0);

        // An offscreen target is prepared by its own active() and drawn without a flip; the screen
        // path below flips Y.
        if (targetBuffer != null) {
            mTargetSize = targetBuffer.getSize();
            targetBuffer.active();

        } else {
            // GL coordinate exchange Y axis.
            mPrimaryMatrix[5] = -1f;
            // Column-major indices: [5] is the Y scale and [13] the Y translation, so in unit
            // space y' = 1 - y; e.g. y = 0 maps to 1 and y = 0.25 to 0.75, turning the image
            // upside down for the default framebuffer.
            mPrimaryMatrix[13] = 1f;

            mTargetSize = mGLContext.getBindingSize();
            // Framebuffer 0 is the default surface, and the viewport covers its full binding size.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, mTargetSize.width, mTargetSize.height);

        }

        ////////////////////////////////////////////////////////////
        // Clear
        ////////////////////////////////////////////////////////////

        boolean clearOption = false;

        if (mClearOptionEnabled) {

            // If not, clear partially at specific time.
            if (optionMap.containsKey(Option.CLEAR)) {

                // The stored value must be a Boolean, since a null throws on unboxing; false or a
                // missing key keeps the previous contents.
                clearOption = (boolean) optionMap.get(Option.CLEAR);

                if (clearOption) {
                    clearColor(optionMap);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                }

            }

        } else {

            // Clear every rendering loop.
            clearColor(optionMap);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        }

        ////////////////////////////////////////////////////////////
        // Use Program
        ////////////////////////////////////////////////////////////

        GLES20.glUseProgram(mProgramId);

        ////////////////////////////////////////////////////////////
        // Render
        ////////////////////////////////////////////////////////////

        renderInputOptionMapFront(optionMap, targetBuffer);
        // The front step uploads the matrix uniform, which needs the program made current just
        // above; the draw follows.
        renderInputOptionMap(optionMap, targetBuffer);

    }

    /**
     * Uploads the matrix this frame's viewport step just set; subclasses override to add their own
     * uniforms.
     */
    public void renderInputOptionMapFront(OptionMap optionMap, GLBuffer targetBuffer) {

        ////////////////////////////////////////////////////////////
        // In case of front.
        ////////////////////////////////////////////////////////////

        GLES20.glUniformMatrix4fv(mPrimaryMatrixUniformId, 1, false, mPrimaryMatrix, 0);

    }

    public void renderInputOptionMap(OptionMap optionMap, GLBuffer targetBuffer) {

        ////////////////////////////////////////////////////////////
        // In case of back.
        ////////////////////////////////////////////////////////////

        // Update attribute values to OpenGL.
        GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingPositionVertices);
        // Two floats per vertex for each attribute, tightly packed (stride 0).
        GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingTextureCoordinates);

        // Four strip vertices make two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

    }

    protected Time getTime(OptionMap optionMap) {

        Time time = Time.zero();

        ////////////////////////////////////////////////////////////
        // Time
        ////////////////////////////////////////////////////////////

        if (optionMap.containsKey(Option.TIME)) {
            // The stored value must be a Time; without the key the time is zero.
            time = (Time) optionMap.get(Option.TIME);

        }

        return time;

    }

    ////////////////////////////////////////////////////////////
    // Wait until completed available.
    ////////////////////////////////////////////////////////////

    public void waitUntilCompleted() {

        // glFinish blocks until all queued GL commands complete; on the main thread this only logs
        // an error and returns without waiting.
        if (!GlobalThread.isMainThread()) {
            performWaitUntilCompleted();

        } else {
          Log.e(TAG, "WAIT ERROR: MAIN THREAD");
        }

    }

    public void performWaitUntilCompleted() {
        // Calls glFinish with no thread check, so a context must be current on the calling thread.
        GLES20.glFinish();
    }

}
