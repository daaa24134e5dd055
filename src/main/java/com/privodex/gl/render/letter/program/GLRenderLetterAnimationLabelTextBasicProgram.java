/*
 * Base program for labels drawn over the whole letter text rather than per line. renderLabelBuffer
 * keeps a texture from the label bitmap and rebuilds it only when the label's key changes.
 * processOptionMap reads the target size and line height, refreshes the buffer and prepares
 * mAffineMatrix and mRatioThickness. It then calls render twice for a double line and once, with
 * the whole text rectangle, for any other type. render is an empty hook here, so subclasses do the
 * drawing.
 */
package com.privodex.gl.render.letter.program;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterTextValueLabel;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;

public class GLRenderLetterAnimationLabelTextBasicProgram extends GLRenderLetterAnimationLabelBasicProgram {

    public final static float TEXT_OUTLINE_RATIO_BASIC_RATIO = 0.45F;
    public final static float TEXT_OUTLINE_RATIO_MIN_RATIO = 0.05F;
    /**
     * processOptionMap uses this pair for every text label type: thickness = lineHeight * (0.03 +
     * thickness * 0.19), the same formula as the line labels.
     */
    public final static float TEXT_DOUBLELINE_RATIO_BASIC_RATIO = 0.19F;
    public final static float TEXT_DOUBLELINE_RATIO_MIN_RATIO = 0.03F;

    // 라인 오프셋.
    public final static float LINE_OFFSET_WIDTH = 0.020F;

    /**
     * Label thickness relative to half the text height, set before each render: e.g. 0.0125 / 0.5
     * * 2 = 0.05.
     */
    protected float mRatioThickness;

    public GLRenderLetterAnimationLabelTextBasicProgram(GLContext glContext) {
        super(glContext);
    }

    @Override
    public void renderLabelBuffer() {
        if (mLetterText == null) {
            return;
        }

        LetterTextValueLabel valueLabel = mLetterText.getValue().getLabel();

        // Types that are not text drawings need no texture from this program, so any existing one
        // is released.
        if (!valueLabel.getType().isTextDrawing()) {
            if (mLabelBuffer != null) {
                mLabelBuffer.release();
                mLabelBuffer = null;
            }
            return;
        }

        // 라벨 키가 바뀐 경우에만 라벨 버퍼를 새로 생성합니다.
        if (mLetterText != null && (mLabelKey == null || !mLabelKey.equals(valueLabel.getKey()))) {

            if (mLabelBuffer != null) {
                mLabelBuffer.release();
                mLabelBuffer = null;
            }

            if (valueLabel.has()) {
                mLabelBuffer = new GLBuffer(valueLabel.getBitmap(), false, false);
            }

            mLabelKey = valueLabel.getKey();
        }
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

        // LineHeight 설정합니다.
        float lineHeight = 0;

        // A missing line height stays 0, making both the label thickness and mRatioThickness 0.
        Object lineHeightObj = options.get("line_height");
        if (lineHeightObj != null && lineHeightObj instanceof Float) {
            lineHeight = (float) lineHeightObj;
        }

        AGSizeF targetBufferBounds = targetBuffer.getSize().toFloatSize();

        // 라벨 버퍼를 갱신합니다.
        renderLabelBuffer();

        // 라벨링을 렌더링합니다.
        if (valueLabel != null && targetSize != null) {
            if (valueLabel.getType() != LetterTextValueLabel.Type.NONE) {
                mAffineMatrix = mTransform3D.getMatrix4f(new AGSizeF(1F, targetBufferBounds.height / targetBufferBounds.width));

                // Text 타입들은 전체 Letter Text 에 대하여 렌더링 됩니다.
                AGRectF textDefaultRect = mLetterText.getRatioFrameDefault();
                AGRectF textRect = new AGRectF(textDefaultRect, 1F, 0.95F);

                float labelThickness;

                labelThickness = lineHeight * (TEXT_DOUBLELINE_RATIO_MIN_RATIO + valueLabel.getThickness() * TEXT_DOUBLELINE_RATIO_BASIC_RATIO);
                mRatioThickness = (labelThickness / textRect.size.height) * 2F;

                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

                // A double line gets two thin rectangles inside textRect; every other type is
                // drawn over textRect itself.
                if (valueLabel.getType() == LetterTextValueLabel.Type.DOUBLELINE) {

                    AGRectF firstLineRect = null;
                    AGRectF secondLineRect = null;

                    float labelLength = textRect.size.width - LINE_OFFSET_WIDTH;
                    // Half of one line's height minus 0.015 and 0.11 line heights. E.g. text
                    // height 0.4, 2 lines and line height 0.2 give 0.1 - 0.003 - 0.022 = 0.075,
                    // which is then scaled by position.
                    float lineOffsetHeight = (textRect.size.height / mLetterText.getLineCount() / 2F - lineHeight * 0.03F / 2F - 0.22F * lineHeight / 2F);

                    // Double Line 의 경우 상하단에 대하여 각각 Render 합니다.
                    lineOffsetHeight = lineOffsetHeight * valueLabel.getPosition();
                    // The two rectangles are centred at top() + offset and bottom() - offset, so
                    // position 0 centres both on the text edges.
                    firstLineRect = new AGRectF(textRect.origin.x + LINE_OFFSET_WIDTH * 0.5f, textRect.top() + lineOffsetHeight - labelThickness / 2F, labelLength, labelThickness);
                    secondLineRect = new AGRectF(textRect.origin.x + LINE_OFFSET_WIDTH * 0.5f, textRect.bottom() - lineOffsetHeight - labelThickness / 2F, labelLength, labelThickness);

                    // Both draws share the blend state enabled above and disabled after the
                    // branch.
                    render(firstLineRect, valueLabel, targetBuffer);
                    render(secondLineRect, valueLabel, targetBuffer);

                }
                else {
                    render(textRect, valueLabel, targetBuffer);
                }

                GLES20.glDisable(GLES20.GL_BLEND);
            }
        }

    }

    /**
     * Draw hook for one rectangle in ratio coordinates; empty here.
     */
    public void render(AGRectF targetFrame, LetterTextValueLabel valueLabel, GLBuffer targetBuffer) {

    }

}
