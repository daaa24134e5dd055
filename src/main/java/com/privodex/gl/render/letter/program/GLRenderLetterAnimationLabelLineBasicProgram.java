/*
 * Base program for labels drawn line by line. processOptionMap reads the target size, the line and
 * the line height from the option map, then refreshes the label buffer. It computes a thin
 * rectangle across that line's frame and passes it to render, which is empty here and which
 * subclasses override to draw. Nothing is drawn unless there is a label, a target size and a line,
 * and the label type is not NONE.
 */
package com.privodex.gl.render.letter.program;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterTextValueLabel;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;

public class GLRenderLetterAnimationLabelLineBasicProgram extends GLRenderLetterAnimationLabelBasicProgram {

    /**
     * Thickness is lineHeight * (0.03 + thickness * 0.19); e.g. thickness 0.5 and line height 0.1
     * give 0.1 * (0.03 + 0.095) = 0.0125.
     */
    public final static float LINE_RATIO_BASIC_RATIO = 0.19F;
    public final static float LINE_RATIO_MIN_RATIO = 0.03F;

    /**
     * The label is 0.02 shorter than the line and is shifted right by half of that, which leaves
     * 0.01 on each side.
     */
    public final static float LINE_OFFSET_WIDTH = 0.020F;

    public GLRenderLetterAnimationLabelLineBasicProgram(GLContext glContext) {
        super(glContext);
    }

    @Override
    public void processOptionMap(OptionMap options, GLBuffer targetBuffer) {
        LetterTextValueLabel valueLabel = null;

        if (mLetterText != null) {
            valueLabel = mLetterText.getValue().getLabel();
        }

        // 타겟 사이즈를 설정합니다.
        Object targetSizeObj = options.get("target_size");
        AGSize targetSize = null;
        if (targetSizeObj != null && targetSizeObj instanceof AGSize) {
            targetSize = (AGSize)targetSizeObj;
        }

        // Line을 설정합니다.
        LetterLine line = null;

        Object lineObj = options.get("line");
        if (lineObj != null && lineObj instanceof LetterLine) {
            line = (LetterLine)lineObj;
        }

        // LineHeight 설정합니다.
        float lineHeight = 0;

        Object lineHeightObj = options.get("line_height");
        if (lineHeightObj != null && lineHeightObj instanceof Float) {
            lineHeight = (float) lineHeightObj;
        }

        AGSizeF targetBufferBounds = targetBuffer.getSize().toFloatSize();

        // 라벨 버퍼를 갱신합니다.
        renderLabelBuffer();

        // 라벨링을 렌더링합니다.
        if (valueLabel != null && targetSize != null && line != null) {
            if (valueLabel.getType() != LetterTextValueLabel.Type.NONE) {
                // The matrix size is 1 by the buffer's height / width, e.g. 1920x1080 gives 1 by
                // 0.5625. Below, the label's centre y is origin.y + (1 - position) * height, so
                // position 1 puts it at origin.y and position 0 at origin.y + height.
                mAffineMatrix = mTransform3D.getMatrix4f(new AGSizeF(1F, targetBufferBounds.height / targetBufferBounds.width));

                // Line의 Frame을 불러옵니다.
                AGRectF lineRect = line.getAbsoluteRatioFrameDefault();

                // 라벨링은 전체 LetterTextLayer 가 아닌 Line 별로 자신의 Line Frame 을 기준으로 라벨 타입에 맞게 렌더링 합니다.
                // 라벨 두께를 계산합니다.
                float labelThickness = lineHeight * (LINE_RATIO_MIN_RATIO + valueLabel.getThickness() * LINE_RATIO_BASIC_RATIO);
                // 라벨 길이를 계산합니다.
                float labelLength = lineRect.size.width - LINE_OFFSET_WIDTH;

                // 라인에 대하여 라벨 라인을 렌더링 할 Frame 을 계산합니다.
                AGRectF labelRect = new AGRectF(lineRect.origin.x + LINE_OFFSET_WIDTH * 0.5F,
                        lineRect.origin.y + (1F - valueLabel.getPosition()) * lineRect.size.height - labelThickness / 2F,
                        labelLength, labelThickness);

                // Colour blends by source alpha, while destination alpha gains source alpha times
                // itself, so label coverage builds up in the target's alpha channel.
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                render(labelRect, valueLabel, targetBuffer);
                GLES20.glDisable(GLES20.GL_BLEND);
            }
        }

    }

    @Override
    public void renderLabelBuffer() {

    }

    /**
     * Draw hook for one label rectangle in ratio coordinates; empty here.
     */
    public void render(AGRectF targetFrame, LetterTextValueLabel valueLabel, GLBuffer targetBuffer) {

    }

}
