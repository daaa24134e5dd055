/*
 * Scales each letter item about its own centre, growing it from nearly nothing (UP) or shrinking
 * it toward nearly nothing (DOWN). animateChangeReady sets the starting state, and animateChangeTo
 * builds each item's model matrix from its progress through mCurve. animateChangeEnd leaves DOWN
 * items hidden. Items are walked line by line, word by word and item by item, so the flat index
 * matches mItemValues and mTimeRanges.
 */
package com.privodex.gl.render.letter.animation.lineitem;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterLineItemScaleAnimation extends GLRenderLetterLineItemAnimation {

    public enum Type {
        UP(0),
        DOWN(1);
        private final int value;
        Type(int value) { this.value = value; };
    }

    protected Type mType;
    protected AGRectF mLineFrame;

    protected boolean isAlreadyReady = false;

    public GLRenderLetterLineItemScaleAnimation(GLContext glContext, double timeBegin, double timeEnd, Type type) {
        super(glContext, timeBegin, timeEnd);

        mType = type;

        init();
    }

    /**
     * Takes the type from a source of this class, then runs init so the curve matches that type.
     */
    public GLRenderLetterLineItemScaleAnimation(GLRenderLetterAnimation glLetterAnimation) {
        super(glLetterAnimation);

        if (glLetterAnimation instanceof GLRenderLetterLineItemScaleAnimation) {
            GLRenderLetterLineItemScaleAnimation glLetterAnimationLineItemScale = (GLRenderLetterLineItemScaleAnimation) glLetterAnimation;
            mType = glLetterAnimationLineItemScale.mType;
        }

        init();
    }

    protected void init() {

        // UP eases with control points (0.3,0) and (0,1). DOWN uses (1,0) and (0.7,1) and is
        // subtracted from 1 in animateChangeTo, so its scale runs opposite to UP's.
        AGBezierRatio curve = new AGBezierRatio();
        if (mType == Type.UP) {
            curve.setStartForce(new AGPointD(0.3, 0.0));
            curve.setEndForce(new AGPointD(0.0, 1.0));
        }
        else {
            curve.setStartForce(new AGPointD(1.0, 0.0));
            curve.setEndForce(new AGPointD(0.7, 1.0));
        }
        curve.calculate();
        mCurve = curve;

    }

    @Override
    public void animateChangeReady() {
        isAlreadyReady = true;

        mTextValue.opacity = 1.0f;
        for (int index = 0; index < mTotalItemCount; index++) {
            mItemValues.get(index).reset();

            // UP items and the text start hidden; DOWN items keep their reset state.
            if (mType == Type.UP) mItemValues.get(index).opacity = 0.0f;
        }
        if (mType == Type.UP) mTextValue.opacity = 0.0f;
    }

    @Override
    public void animateChangeTo(Time timeTo) {
        // Only the first call before readiness with timeTo.value below 33333 sets the start state;
        // every other call computes a frame.
        if (!isAlreadyReady && timeTo.value < 33333L) animateChangeReady();
        else {

            int letterItemIndex = 0;
            for (int lineIndex = 0; lineIndex < mAnimateObject.getLineCount(); lineIndex++) {
                LetterLine letterLine = mAnimateObject.getLine(lineIndex);

                for (int wordIndex = 0; wordIndex < letterLine.size(); wordIndex++) {
                    LetterWord letterWord = letterLine.getWord(wordIndex);

                    for (int itemIndex = 0; itemIndex < letterWord.size(); itemIndex++) {
                        float currentTime = mTimeRanges.get(letterItemIndex).getRatioF(timeTo);
                        float targetScale = mType == Type.UP ? (float) mCurve.getRatioValue(currentTime) : (float) (1.0f - mCurve.getRatioValue(currentTime));

                        mItemValues.get(letterItemIndex).reset();

                        final float uvDivider = 2.0f;
                        AGRectF targetItemFrame = letterWord.getItem(itemIndex).getItemFrame(0.0f, uvDivider);

                        final float targetCenterX = targetItemFrame.centerX();
                        final float targetCenterY = targetItemFrame.centerY();

                        Matrix.translateM(mItemValues.get(letterItemIndex).model, 0, targetCenterX, targetCenterY, 0.0f);
                        // Scale is mapped to 0.999 * s + 0.001, so it never drops below 0.001: s =
                        // 0 gives 0.001 and s = 0.5 gives 0.5005. Z is scaled by 0, and the
                        // surrounding translations keep the item's frame centre fixed.
                        Matrix.scaleM(mItemValues.get(letterItemIndex).model, 0, (0.999f * targetScale) + 0.001f, (0.999f * targetScale) + 0.001f, 0.0f);
                        Matrix.translateM(mItemValues.get(letterItemIndex).model, 0, -targetCenterX, -targetCenterY, 0.0f);

                        letterItemIndex++;
                    }
                }
            }

            // Set on every frame, so text hidden in the UP ready state shows from the first
            // computed frame.
            mTextValue.opacity = 1.0f;
        }
    }

    @Override
    public void animateChangeEnd() {
        isAlreadyReady = false;

        for (int index = 0; index < mTotalItemCount; index++) {
            mItemValues.get(index).reset();

            // DOWN items end hidden; UP items keep their reset state.
            if (mType == Type.DOWN) mItemValues.get(index).opacity = 0.0f;
        }

        mTextValue.opacity = 1.0f;
    }
}
