package com.privodex.gl.filter;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.util.GLUtil;

import java.nio.FloatBuffer;

/**
 * Draws the input rotated or flipped by the result transform mode into the forced output size
 * (the caller gives the size the turned clip takes).
 */
public class GLFilterResultTransform extends GLFilter implements GLInterface.ResultTransformMode {

    /**
     * Kept in a field because GL reads the client array when it draws.
     */
    protected FloatBuffer mTransformTextureCoordinates;

    public GLFilterResultTransform(GLContext context) {
        super(context);
    }

    @Override
    public void setResultTransformMode(GLTransformMode resultTransformMode) {
        super.setResultTransformMode(resultTransformMode);

        mTransformTextureCoordinates = GLUtil.getTextureCoordinatesForTransformMode(resultTransformMode);
    }

    @Override
    protected void initValuesBack() {
        super.initValuesBack();

        mTransformTextureCoordinates = GLUtil.getTextureCoordinatesForTransformMode(mResultTransformMode);
    }

    @Override
    public void renderAdditional(GLBuffer input, GLBuffer output, GLProcess.Option option) {
        super.renderAdditional(input, output, option);

        // Replaces the plain coordinates renderBasic pointed at.
        GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2,
                GLES20.GL_FLOAT, false, 0, mTransformTextureCoordinates);
    }
}
