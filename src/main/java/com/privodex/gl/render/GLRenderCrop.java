/*
 * Draws a source texture as one quad with the bicubic buffer renderer, with bicubic resizing
 * turned off. The source can be a GLBuffer, a GLTexture, or a raw id plus size from the option
 * map. An optional "texture_frame" rectangle replaces the texture coordinates, which crops the
 * source. An optional "blend" flag wraps the draw in alpha blending.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLTexture;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.OptionMap;

import java.util.concurrent.atomic.AtomicReference;

public class GLRenderCrop extends GLRenderBufferBicubic {
    
    // [ Common ]
    
    protected GLRenderCrop() { super(); }
    public GLRenderCrop(GLContext context, boolean referenceEnabled) {

        super();

        initContext(context, referenceEnabled);

    }


    // [ Render ]
    
    @Override
    public void renderInputOptionMap(OptionMap map, GLBuffer targetBuffer) {

        // updateData runs before the key check, so it happens even when the map names no source.
        updateData(map, targetBuffer);
        
        // && binds tighter than ||, so the test reads buffer OR texture OR (id AND size). An "id"
        // without a "size" draws nothing.
        if (map.containsKey("buffer") || map.containsKey("texture") || map.containsKey("id") && map.containsKey("size")) {

            AGSize size = AGSize.zero();
            int textureId;

            // "buffer" takes priority over "texture", which takes priority over "id". An explicit
            // "size" then overrides the size of whichever source was used.
            if (map.containsKey("buffer")) {
                GLBuffer buffer = (GLBuffer) map.get("buffer");
                size = buffer.getSize();
                textureId = buffer.getTextureId();
            }
            else if (map.containsKey("texture")) {
                GLTexture texture = (GLTexture) map.get("texture");
                size = texture.size;
                textureId = texture.getId();
            }
            else {
                textureId = (int) map.get("id");
            }

            if (map.containsKey("size")) {
                size = (AGSize) map.get("size");
            }

            boolean blend = false;

            if (map.containsKey("blend")) blend = (boolean) map.get("blend");
            if (blend) {
                // blend 처리.
                GLES20.glEnable(GLES20.GL_BLEND);
                // Colour uses standard source-alpha blending, while the destination alpha is kept
                // and the source alpha is added to it.
                GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
            }

            // Texture unit 2 matches the value 2 given to the inputTexture sampler below.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(getBindingInputTarget(), textureId);
            GLES20.glUniform1i(mInputTextureUniformId, 2);
            GLES20.glUniform1i(mPremultipliedAlphaEnabledUniformId, mPremultipliedAlphaEnabled ? 1 : 0);
            GLES20.glUniform1f(mOpacityUniformId, mOpacity);

            GLUtil.setFloatBuffer(mRefPositionVertices, mRenderingPositionVertices);

            // A texture_frame rectangle replaces the full default coordinates, so only that region
            // of the source is sampled.
            if (map.containsKey("texture_frame")) {
                AGRectF frame = (AGRectF) map.get("texture_frame");
                GLUtil.setFloatBuffer(mRefTextureCoordinates, frame);
            }
            else {
                GLUtil.setFloatBuffer(mRefTextureCoordinates, mRenderingTextureCoordinates);
            }

            GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mPositionVertices);
            GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordinates);

            // Fresh references around the working buffers are handed to updateDataForDraw on every
            // draw.
            updateDataForDraw(new AtomicReference<>(mPositionVertices), new AtomicReference<>(mTextureCoordinates));

            // Bicubic data
            GLES20.glUniform1i(mResizableUniformId, 0);
            // The bicubic shader receives the source size, taken from the "size" key when one is
            // given.
            GLES20.glUniform2f(mTextureSizeUniformId, size.width, size.height);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            if (blend) {
                // blend 처리.
                GLES20.glDisable(GLES20.GL_BLEND);
            }

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        }
        
    }
    
}
