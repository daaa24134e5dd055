/*
 * Draws line labels as one textured quad. renderLabelBuffer keeps a texture made from the label
 * bitmap and rebuilds it only when the label colour's RGB string changes. render fits the quad to
 * the label rectangle, uploads the affine matrix, the texture and the uniforms, and draws with
 * alpha blending. The vertex shader transforms positions by affineMatrix and passes texture
 * coordinates through. The fragment shader keeps the texel's colour but replaces its alpha with
 * opacity * strength.
 */
package com.privodex.gl.render.letter.program;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterTextValueLabel;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.util.GLUtilFrame;

public class GLRenderLetterAnimationLabelLineFillProgram extends GLRenderLetterAnimationLabelLineBasicProgram {

    /**
     * The position gets w = 1 before the matrix, and the result's w is set back to 1, so the
     * matrix causes no perspective divide.
     */
    public static final String VERTEX = "" +

            // MARK: Vertices.
            "attribute vec4 positionVertex;\n" +

            // MARK: Texture Coordinate.
            "attribute vec4 textureCoordinate;\n\n" +

            // MARK: Varying.
            "varying vec2 varTextureCoordinate;\n\n" +

            // MARK: Uniform.
            "uniform mat4 affineMatrix;\n\n" +

            "void main()\n" +
            "{\n" +
            "    highp vec4 targetVertex = vec4(positionVertex.xyz, 1.0);\n\n" +

            "    varTextureCoordinate = textureCoordinate.xy;\n" +

            "    targetVertex = affineMatrix * targetVertex;\n\n" +

            "    gl_Position = vec4(targetVertex.xyz, 1.0);\n" +
            "}\n";

    @Override
    protected String vertexText() {
        return VERTEX;
    }

    /**
     * Output alpha ignores the texture's alpha: with opacity 0.8 and strength 1, every fragment of
     * the quad gets alpha 0.8 and the texel's rgb.
     */
    public static final String FRAGMENT = "" +

            "varying highp vec2 varTextureCoordinate;\n\n" +

            "uniform lowp int type;\n" +
            "uniform highp vec2 normalizingSize;\n" +

            "uniform sampler2D labelTexture;\n\n" +

            "uniform highp float opacity;\n" +
            "uniform highp float strength;\n\n" +

            "void main()\n" +
            "{\n" +
            "    mediump float inputOpacity = opacity * strength; \n" +

            "    mediump vec4 labelColor = texture2D(labelTexture, varTextureCoordinate);\n\n" +

            "    gl_FragColor = vec4(labelColor.rgb, inputOpacity);\n" +
            "}\n";

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    public GLRenderLetterAnimationLabelLineFillProgram(GLContext glContext) {
        super(glContext);
    }

    @Override
    public void renderLabelBuffer() {
        // With no text there is nothing to key on, so the current buffer is kept as it is.
        if (mLetterText == null) {
            return;
        }

        LetterTextValueLabel valueLabel = mLetterText.getValue().getLabel();
        GLColorComponents color = mLetterText.getValue().getLabel().getColor();
        String colorString = null;
        if (color != null) {
            colorString = color.getRgbString();
        }

        // Types that are not line drawings need no texture from this program, so any existing one
        // is released.
        if (!valueLabel.getType().isLineDrawing()) {
            if (mLabelBuffer != null) {
                mLabelBuffer.release();
                mLabelBuffer = null;
            }
            return;
        }

        // 색상이 바뀐 경우에만 라벨 버퍼를 새로 생성합니다.
        if (mLetterText != null && (mLabelKey == null || !mLabelKey.equals(colorString))) {

            if (mLabelBuffer != null) {
                mLabelBuffer.release();
                mLabelBuffer = null;
            }

            // When has() is false the buffer stays null, and render then draws nothing.
            if (valueLabel.has()) {
                mLabelBuffer = new GLBuffer(valueLabel.getBitmap(), false);
            }

            mLabelKey = colorString;
        }
    }

    @Override
    public void render(AGRectF targetFrame, LetterTextValueLabel valueLabel, GLBuffer targetBuffer) {
        // Skips the draw when there is no texture or the rectangle is empty, as happens when a
        // zero line height gives zero thickness.
        if (mLabelBuffer != null && targetFrame.width() > 0 && targetFrame.height() > 0) {
            // Later sent as normalizingSize = (width / height, 1), e.g. 800x400 px gives (2, 1).
            AGSizeF renderingSize = mLetterText.getRenderingSizePx();

            // Coordinate를 변형합니다.
            GLUtilFrame.renderVertices(mRefRenderingPositionVertices, targetFrame);

            // 변환 행렬을 전달합니다.
            GLES20.glUniformMatrix4fv(mAffineMatrixUniformId, 1, false, mAffineMatrix, 0);

            // 텍스쳐와 각종 uniform을 전달합니다.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            // Texture unit 4 is bound here, and the sampler uniform below is given the same number
            // 4.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mLabelBuffer.getTextureId());
            GLES20.glUniform1i(mLabelTextureUniformId, 4);

            // type
            GLES20.glUniform1i(mTypeUniformId, valueLabel.getType().asInt());

            // opacity
            GLES20.glUniform1f(mOpacityUniformId, valueLabel.getOpacity());

            // strength
            GLES20.glUniform1f(mStrengthUniformId, 1);

            // thickness
            GLES20.glUniform1f(mThicknessUniformId, valueLabel.getThickness());

            // normalizing size
            GLES20.glUniform2f(mNormalizingSizeUniformId, renderingSize.width / renderingSize.height, 1f);

            // 버퍼 데이터를 설정한다.
            GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingPositionVertices);
            // Two floats per vertex. Four vertices are drawn below as a triangle strip, which
            // forms the quad.
            GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingTextureCoordinates);

            // BLEND 구성 및 Render.
            GLES20.glEnable(GLES20.GL_BLEND);
            // Blending is set here as well as in processOptionMap, so this draw is blended even
            // when render is called alone. Disabling it afterwards also leaves blending off for
            // the caller.
            GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

}
