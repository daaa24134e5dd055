/*
 * Draws the fill or outline quad behind animated letter text with a GL ES 2.0 program. The
 * subclass supplies its own vertex and fragment sources to the inherited basic label program, and
 * its render method fills that program's uniforms from a LetterTextValueLabel. The fragment shader
 * measures each fragment against the nearest corner in height-normalized units to cut rounded
 * corners and, for types 1 and 2, a hollow border band. The render call uses the uniform and
 * attribute ids, vertex arrays, matrix and label buffer held by the parent class, so the parent's
 * setup must run first.
 */
package com.privodex.gl.render.letter.program;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterTextValueLabel;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.util.GLUtilFrame;

/**
 * Only the shader sources and the per-draw uniform values are defined here; compiling, linking and
 * id lookup come from the parent program.
 */
public class GLRenderLetterAnimationLabelTextFillProgram extends GLRenderLetterAnimationLabelTextBasicProgram {

    /**
     * Keeps only xyz of the position and forces w to 1 before the affine transform. The texture
     * coordinate goes through unchanged. The Java side feeds two components per attribute, so by
     * the GL default z reads as 0 and w as 1.
     */
    public static final String VERTEX =
            "attribute vec4 positionVertex;\n" +
                    "attribute vec4 textureCoordinate;\n" +
                    "\n" +
                    "varying vec2 varTextureCoordinate;\n" +
                    "\n" +
                    "uniform mat4 affineMatrix;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    highp vec4 targetVertex = vec4(positionVertex.xyz, 1.0);\n" +
                    "\n" +
                    "    varTextureCoordinate = textureCoordinate.xy;\n" +
                    "    targetVertex = affineMatrix * targetVertex;\n" +
                    "\n" +
                    "    gl_Position = vec4(targetVertex.xyz, 1.0);\n" +
                    "}\n";

    /**
     * For the fragment's quadrant, builds offsets from the nearest corner inset by half the
     * thickness and by half the roundness, with coordinates scaled by normalizingSize. Negative
     * components are clamped to zero before the length is taken. A nonzero thickness length means
     * the fragment lies within the band along the nearest edge. A roundness length above the half
     * roundness means it lies outside the rounded corner. Example: size (3,1), half roundness 0.1,
     * half thickness 0.2. Texcoord (0.01,0.02) gives roundness offset (0.07,0.08) with length
     * about 0.106, so alpha is 0. Texcoord (0.1,0.05) clamps to (0,0.05) with length 0.05, so it
     * gets full opacity. Types other than 1 and 2 skip all tests and fill the whole quad.
     */
    public static final String FRAGMENT =
            "varying highp vec2 varTextureCoordinate;\n" +
                    "\n" +
                    "uniform highp float opacity;\n" +
                    "uniform highp float strength;\n" +
                    "uniform highp float roundness;\n" +
                    "uniform highp float thickness;\n" +
                    "\n" +
                    "uniform lowp int type;\n" +
                    "\n" +
                    "uniform highp vec2 normalizingSize;\n" +
                    "\n" +
                    "uniform sampler2D labelTexture;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    mediump float inputOpacity = opacity * strength; \n" +
                    "\n" +
                    "    mediump vec4 labelColor = texture2D(labelTexture, varTextureCoordinate);\n" +
                    "    mediump vec2 normalizingCoordinate = varTextureCoordinate.xy * normalizingSize;\n" +
                    "\n" +
                    "    mediump vec2 thicknessDistance;\n" +
                    "    mediump vec2 thicknessAbsDistance;\n" +
                    "    mediump float thicknessLength;\n" +
                    "    mediump float thicknessAbsLength;\n" +
                    "\n" +
                    "    mediump vec2 roundnessDistance;\n" +
                    "    mediump vec2 roundnessAbsDistance;\n" +
                    "    mediump float roundnessLength;\n" +
                    "    mediump float roundnessAbsLength;\n" +
                    "\n" +
                    "    mediump float naturalThickness;\n" +
                    "    mediump float naturalRoundness = roundness / 2.0;\n" +
                    "\n" +
                    "    // 타입 1의 경우 Thickness 무시\n" +
                    "    if(type == 1)\n" +
                    "        naturalThickness = 0.6;\n" +
                    "    else \n" +
                    "        naturalThickness = thickness / 2.0;\n" +
                    "\n" +
                    "    // 모서리 마다의 필요한 위치 파악\n" +
                    "    if(varTextureCoordinate.x < 0.5){\n" +
                    "        if(varTextureCoordinate.y < 0.5){\n" +
                    "            thicknessDistance = vec2((naturalThickness                    ) - normalizingCoordinate.x, +\n" +
                    "                                     (naturalThickness                    ) - normalizingCoordinate.y);\n" +
                    "            roundnessDistance = vec2((naturalRoundness                    ) - normalizingCoordinate.x, +\n" +
                    "                                     (naturalRoundness                    ) - normalizingCoordinate.y);\n" +
                    "        }\n" +
                    "        else {\n" +
                    "            thicknessDistance = vec2((naturalThickness                    ) - normalizingCoordinate.x, +\n" +
                    "                                     (naturalThickness - normalizingSize.y) + normalizingCoordinate.y);\n" +
                    "            roundnessDistance = vec2((naturalRoundness                    ) - normalizingCoordinate.x, +\n" +
                    "                                     (naturalRoundness - normalizingSize.y) + normalizingCoordinate.y);\n" +
                    "        }\n" +
                    "    }\n" +
                    "    else {\n" +
                    "        if(varTextureCoordinate.y < 0.5){\n" +
                    "            thicknessDistance = vec2((naturalThickness - normalizingSize.x) + normalizingCoordinate.x, +\n" +
                    "                                     (naturalThickness                    ) - normalizingCoordinate.y);\n" +
                    "            roundnessDistance = vec2((naturalRoundness - normalizingSize.x) + normalizingCoordinate.x, +\n" +
                    "                                     (naturalRoundness                    ) - normalizingCoordinate.y);\n" +
                    "        }\n" +
                    "        else {\n" +
                    "            thicknessDistance = vec2((naturalThickness - normalizingSize.x) + normalizingCoordinate.x, +\n" +
                    "                                     (naturalThickness - normalizingSize.y) + normalizingCoordinate.y);\n" +
                    "            roundnessDistance = vec2((naturalRoundness - normalizingSize.x) + normalizingCoordinate.x, +\n" +
                    "                                     (naturalRoundness - normalizingSize.y) + normalizingCoordinate.y);\n" +
                    "        }\n" +
                    "    }\n" +
                    "\n" +
                    "    // 전체 사용하는 길이 측정\n" +
                    "    // 마이너스 처리 안된 길이, 된 길이 모두 이후 사용할 수 있도록 남겨 둠\n" +
                    "    thicknessAbsDistance = thicknessDistance;\n" +
                    "    roundnessAbsDistance = roundnessDistance;\n" +
                    "\n" +
                    "    thicknessLength = length(thicknessDistance);\n" +
                    "    roundnessLength = length(roundnessDistance);\n" +
                    "\n" +
                    "    if(thicknessAbsDistance.x <= 0.0)\n" +
                    "       thicknessAbsDistance.x = 0.0;\n" +
                    "\n" +
                    "    if(thicknessAbsDistance.y <= 0.0)\n" +
                    "       thicknessAbsDistance.y = 0.0;\n" +
                    "\n" +
                    "    if(roundnessAbsDistance.x <= 0.0)\n" +
                    "       roundnessAbsDistance.x = 0.0;\n" +
                    "\n" +
                    "    if(roundnessAbsDistance.y <= 0.0)\n" +
                    "       roundnessAbsDistance.y = 0.0;\n" +
                    "\n" +
                    "    thicknessAbsLength = length(thicknessAbsDistance);\n" +
                    "    roundnessAbsLength = length(roundnessAbsDistance);\n" +
                    "\n" +
                    "    // 타입 1과 2는 한 번에 처리\n" +
                    "    if(type == 1 || type == 2)\n" +
                    "    {\n" +
                    "        // Thickness가 Roundness보다 클 때\n" +
                    "        if(naturalThickness > naturalRoundness){\n" +
                    "            // thickness가 0보다 크면 영역 안에 있는 상태\n" +
                    "            if(thicknessAbsLength > 0.0) {\n" +
                    "                if(roundnessAbsLength <= naturalRoundness)\n" +
                    "                    gl_FragColor = vec4(labelColor.rgb, inputOpacity);\n" +
                    "                else \n" +
                    "                    gl_FragColor = vec4(labelColor.rgb, 0.0);\n" +
                    "            }\n" +
                    "            // 기타 영역\n" +
                    "            else {\n" +
                    "                gl_FragColor = vec4(labelColor.rgb, 0.0);\n" +
                    "            }\n" +
                    "        }\n" +
                    "        \n" +
                    "        // Thickness가 Roundness보다 작을 때\n" +
                    "        else {\n" +
                    "            // thickness가 0보다 크면 영역 안에 있는 상태\n" +
                    "            if(thicknessAbsLength > 0.0) {\n" +
                    "                if(roundnessAbsLength <= naturalRoundness)\n" +
                    "                    gl_FragColor = vec4(labelColor.rgb, inputOpacity);\n" +
                    "                else \n" +
                    "                    gl_FragColor = vec4(labelColor.rgb, 0.0);\n" +
                    "            }\n" +
                    "            // thickness와 roundness를 빼서 겹쳐지는 영역\n" +
                    "            else if(roundnessAbsLength - thicknessAbsLength > naturalRoundness - naturalThickness) {\n" +
                    "                if(roundnessAbsLength - thicknessAbsLength <= naturalRoundness)\n" +
                    "                    gl_FragColor = vec4(labelColor.rgb, inputOpacity);\n" +
                    "                else \n" +
                    "                    gl_FragColor = vec4(labelColor.rgb, 0.0);\n" +
                    "            }\n" +
                    "            // 기타 영역\n" +
                    "            else {\n" +
                    "                gl_FragColor = vec4(labelColor.rgb, 0.0);\n" +
                    "            }\n" +
                    "        }\n" +
                    "    }\n" +
                    "\n" +
                    "    else {\n" +
                    "        gl_FragColor = vec4(labelColor.rgb, inputOpacity);\n" +
                    "    }\n" +
                    "}\n";

    ///////////////////////////////////////////////////////////////////////////////////////
    // Initializing
    ///////////////////////////////////////////////////////////////////////////////////////

    public GLRenderLetterAnimationLabelTextFillProgram(GLContext context) {
        // All GL state and the ids used by render come from the parent constructor for this
        // context.
        super(context);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Program Text
    ///////////////////////////////////////////////////////////////////////////////////////

    // 버텍스 텍스트
    @Override
    protected String vertexText() { return VERTEX; }

    // 프래그먼트 텍스트
    @Override
    protected String fragmentText() { return FRAGMENT; }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Rendering
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void render(AGRectF refRenderingPositionRect, LetterTextValueLabel valueLabel, GLBuffer labelBuffer) {
        // Returns early with no GL calls when the inherited label buffer field is null, so nothing
        // is drawn.
        if (mLabelBuffer == null) return;

        // 사이즈 정의
        AGSizeF renderingSize = mLetterText.getRenderingSizePx();

        // 포지션 버텍스 설정
        GLUtilFrame.renderVertices(mRefRenderingPositionVertices, refRenderingPositionRect);

        // 매트릭스 설정
        GLES20.glUniformMatrix4fv(mAffineMatrixUniformId, 1, false, mAffineMatrix, 0);

        // 레이블 렌더 텍스처 설정
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        // The bound texture unit and the sampler value on the next line must agree. Changing one
        // without the other samples the wrong texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mLabelBuffer.getTextureId());
        // This sampler value is the unit index, not the texture id.
        GLES20.glUniform1i(mLabelTextureUniformId, 4);

        // The shader compares this int against 1 and 2 to decide whether corners and borders are
        // cut.
        GLES20.glUniform1i(mTypeUniformId, valueLabel.getType().asInt());

        // The shader multiplies opacity by strength. Strength is fixed at 1.0 below, so the label
        // opacity alone sets the drawn alpha.
        GLES20.glUniform1f(mOpacityUniformId, valueLabel.getOpacity());
        // Holds inputOpacity equal to the label opacity for this program.
        GLES20.glUniform1f(mStrengthUniformId, 1.0f);

        // Scales texture coordinates so the height spans 1 and the width spans the aspect ratio,
        // which keeps corners circular. For example, 300x100 px gives (3,1), so texcoord x 0.5
        // maps to 1.5 units.
        GLES20.glUniform2f(mNormalizingSizeUniformId, (renderingSize.width / renderingSize.height), 1.0f);

        // Only the FILL type takes its thickness from the label. Other types use the parent's
        // ratio thickness. The shader halves whichever value it receives, and for type 1 replaces
        // it with its own constant.
        if (valueLabel.getType() == LetterTextValueLabel.Type.FILL)
            GLES20.glUniform1f(mThicknessUniformId, valueLabel.getThickness());
        else
            GLES20.glUniform1f(mThicknessUniformId, mRatioThickness);

        // Roundness is divided by the line count before upload, and the shader halves it again.
        // Roundness 0.4 on 2 lines uploads 0.2 and gives a 0.1 corner radius in height units.
        GLES20.glUniform1f(mRoundnessUniformId, (valueLabel.getRoundness() / mLetterText.getLineCount()));

        // 최종 버텍스 설정
        GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingPositionVertices);
        // Both attributes read tightly packed float pairs, four vertices each, to match the
        // four-vertex strip drawn below.
        GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingTextureCoordinates);

        // Blending is needed because fragments outside the border or corners are written with
        // alpha 0 and must leave the destination color unchanged.
        GLES20.glEnable(GLES20.GL_BLEND);
        // Color uses standard source-over. Alpha is combined as src alpha times src alpha plus the
        // full destination alpha, so destination alpha never decreases with this draw.
        GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        // Four vertices as a triangle strip form the single label quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Blending is turned off again so later draws in the same context don't inherit this blend
        // state.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

}
