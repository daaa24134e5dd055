/*
 * Gives each letter item two vertical spring bounces, stretching its height about the bottom
 * centre of its frame. Each item's own time ratio is split into a delay and four phases. The first
 * pair of phases stretches the item to 1.225 and back to 1, and the second pair stretches it to
 * 1.32 and back. animateChangeTo() picks the phase from the boundaries in mAnimationStartList and
 * rebuilds each item's model matrix from that scale. Once the last item passes 0.99 of its ratio,
 * animateChangeEnd() resets every item.
 */
package com.privodex.gl.render.letter.animation.lineitem;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterLineItemSpringAnimation extends GLRenderLetterLineItemAnimation {

    /**
     * Set by animateChangeReady() and cleared by animateChangeEnd(); while set, animateChangeTo()
     * skips its early-time fallback to the hidden ready pose.
     */
    protected boolean isAlreadyReady = false;

    /**
     * Largest item count of any line; change() only ever raises it.
     */
    protected int mMaxItems;

    /**
     * Phase lengths as fractions of an item's time ratio, plus the peak vertical scale of each
     * bounce.
     */
    protected float mStartAnimationRatio;
    protected float mFirstHalfArcUpAnimationDuration;
    protected float mFirstHalfArcDownAnimationDuration;
    protected float mSecondHalfArcUpAnimationDuration;
    protected float mSecondHalfArcDownAnimationDuration;
    protected float mFirstAnimationTargetScale;
    protected float mSecondAnimationTargetScale;

    protected AGBezierRatio mHalfArcUpAnimationCurve;
    protected AGBezierRatio mHalfArcDownAnimationCurve;

    protected AGPointD mLineFrameCenter;

    /**
     * Five ascending ratios: start of each of the four phases, then the end of the last one.
     */
    protected List<Float> mAnimationStartList;

    public GLRenderLetterLineItemSpringAnimation(GLContext context, double startTime, double duration) {
        super(context, startTime, duration);

        init();
    }

    public GLRenderLetterLineItemSpringAnimation(GLRenderLetterAnimation instCopyAnimation) {
        super(instCopyAnimation);

        init();
    }

    protected void init() {
        initDuration();
        initAnimationStartRatios();
        initCurve();
    }

    protected void initDuration() {
        // Gives boundaries of about 0.067, 0.158, 0.25, 0.408 and 0.583; past 0.583 the item rests
        // at scale 1.
        mStartAnimationRatio = 0.2f / 3.0f;
        mFirstHalfArcUpAnimationDuration = 0.55f / 6.0f;
        mFirstHalfArcDownAnimationDuration = 0.55f / 6.0f;
        mSecondHalfArcUpAnimationDuration = 0.95f / 6.0f;
        mSecondHalfArcDownAnimationDuration = 0.35f / 2.0f;
        mFirstAnimationTargetScale = 1.225f;
        mSecondAnimationTargetScale = 1.32f;
    }

    /**
     * Must run after initDuration(), because each boundary is a running sum of those durations.
     */
    protected void initAnimationStartRatios() {
        mAnimationStartList = new ArrayList<>();

        // Start of first arc-up
        mAnimationStartList.add(mStartAnimationRatio);

        // Start of first arc-down
        mAnimationStartList.add(mStartAnimationRatio
                + mFirstHalfArcUpAnimationDuration);

        // Start of second arc-up
        mAnimationStartList.add(mStartAnimationRatio
                + mFirstHalfArcUpAnimationDuration
                + mFirstHalfArcDownAnimationDuration);

        // Start of second arc-down
        mAnimationStartList.add(mStartAnimationRatio
                + mFirstHalfArcUpAnimationDuration
                + mFirstHalfArcDownAnimationDuration
                + mSecondHalfArcUpAnimationDuration);

        // End of second arc-down
        mAnimationStartList.add(mStartAnimationRatio
                + mFirstHalfArcUpAnimationDuration
                + mFirstHalfArcDownAnimationDuration
                + mSecondHalfArcUpAnimationDuration
                + mSecondHalfArcDownAnimationDuration);
    }

    /**
     * Separate easing curves for the rising and falling halves of a bounce; mCurve gets a linear
     * mapping.
     */
    protected void initCurve() {
        mHalfArcUpAnimationCurve = new AGBezierRatio();
        mHalfArcUpAnimationCurve.setStartForce(new AGPointD(0.0, 0.46));
        mHalfArcUpAnimationCurve.setEndForce(new AGPointD(0.46, 1.0));
        mHalfArcUpAnimationCurve.calculate();

        mHalfArcDownAnimationCurve = new AGBezierRatio();
        mHalfArcDownAnimationCurve.setStartForce(new AGPointD(0.83, 0.0));
        mHalfArcDownAnimationCurve.setEndForce(new AGPointD(1.0, 1.0));
        mHalfArcDownAnimationCurve.calculate();

        AGBezierRatio bezierRatio = new AGBezierRatio();
        bezierRatio.setStartForce(new AGPointD(0.0, 0.0));
        bezierRatio.setEndForce(new AGPointD(1.0, 1.0));
        bezierRatio.calculate();
        mCurve = bezierRatio;
    }

    @Override
    public void change(LetterText sceneLetter, Time duration, Time offset, double speed) {
        super.change(sceneLetter, duration, offset, speed);


        if (sceneLetter != null) {
            for (int i = 0; i < sceneLetter.getLineCount(); i++) {
                LetterLine line = sceneLetter.getLine(i);

                int itemCount = 0;
                for (int j = 0; j < line.size(); j++) {
                    LetterWord word = line.getWord(j);
                    itemCount += word.size();
                }

                if (mMaxItems < itemCount) {
                    mMaxItems = itemCount;
                }
            }
        }
    }

    @Override
    public void animateChangeReady() {
        isAlreadyReady = true;

        // All items are hidden and reset before any bounce frame is drawn.
        for (int i = 0; i < mTotalItemCount; i++) {
            mItemValues.get(i).reset();
            mItemValues.get(i).opacity = 0.0f;
        }

        mTextValue.opacity = 1.0f;
    }

    @Override
    public void animateChangeTo(Time localTime) {
        // Before the ready pose has been set, times under 33_333 in Time's unit show the hidden
        // ready pose instead.
        if (isAlreadyReady || localTime.value >= 33_333L) {
            int k = 0;

            for (int i = 0; i < mAnimateObject.getLineCount(); i++) {
                LetterLine line = mAnimateObject.getLine(i);

                for (int j = 0; j < line.size(); j++) {
                    LetterWord word = line.getWord(j);

                    for (int l = 0; l < word.size(); l++) {
                        float progress = mTimeRanges.get(k).getRatioF(localTime);
                        // Default scale 1 covers the delay, the time after the last phase, and a
                        // ratio that lands exactly on a boundary, since every comparison is
                        // strict.
                        float pivotValue = 1.0f;

                        int idx = 0;

                        // idx++ sits in the left operand, which is always evaluated even when &&
                        // short-circuits, so each else-if compares the next pair of adjacent
                        // boundaries: 0-1, 1-2, 2-3, then 3-4.
                        if (progress > mAnimationStartList.get(idx++) && progress < mAnimationStartList.get(idx)) {
                            pivotValue = setupFirstHalfArcUpAnimation(progress);

                        } else if (progress > mAnimationStartList.get(idx++) && progress < mAnimationStartList.get(idx)) {
                            pivotValue = setupFirstHalfArcDownAnimation(progress);

                        } else if (progress > mAnimationStartList.get(idx++) && progress < mAnimationStartList.get(idx)) {
                            pivotValue = setupSecondHalfArcUpAnimation(progress);

                        } else if (progress > mAnimationStartList.get(idx++) && progress < mAnimationStartList.get(idx)) {
                            pivotValue = setupSecondHalfArcDownAnimation(progress);
                        }

                        mItemValues.get(k).reset();
                        AGRectF frame = word.getItem(l).getItemFrame(0.0f, 2.0f);
                        float translateX = frame.centerX();
                        float translateY = frame.bottom();
                        // Move the pivot to the origin, scale Y (Z by 0), and move it back, so the
                        // frame's bottom edge stays fixed while the height changes.
                        Matrix.translateM(mItemValues.get(k).model, 0, translateX, translateY, 0.0f);
                        Matrix.scaleM(mItemValues.get(k).model, 0, 1.0f, pivotValue, 0.0f);
                        Matrix.translateM(mItemValues.get(k).model, 0, -translateX, -translateY, 0.0f);
                        k++;

                        // Checked after the last item has been written, so this reset replaces the
                        // whole frame once that item is nearly done.
                        if (k == mTotalItemCount && progress > 0.99) {
                            animateChangeEnd();
                        }
                    }
                }
            }

            mTextValue.opacity = 1.0f;
        } else {
            animateChangeReady();
        }
    }

    @Override
    public void animateChangeEnd() {
        isAlreadyReady = false;

        for (int i = 0; i < mTotalItemCount; i++) {
            mItemValues.get(i).reset();
        }

        mTextValue.opacity = 1.0f;
    }

    /**
     * Maps the phase to local 0 to 1 and returns 1 + 0.225 times the eased value. For example,
     * ratio 0.1125 gives local (0.1125 - 0.0667) / 0.0917 = 0.5.
     */
    protected float setupFirstHalfArcUpAnimation(float progress) {
        float pivotValue = mFirstAnimationTargetScale - 1.0f;
        float duration = mFirstHalfArcUpAnimationDuration;

        float localProgress = (progress - mAnimationStartList.get(0)) / duration;

        return (float) mHalfArcUpAnimationCurve.getRatioValue(localProgress) * pivotValue + 1.0f;
    }

    /**
     * Returns 1.225 plus the eased value times -0.225, so the scale falls from 1.225 toward 1 as
     * the curve output rises.
     */
    protected float setupFirstHalfArcDownAnimation(float progress) {
        float pivotStartValue = mFirstAnimationTargetScale;
        float duration = mFirstHalfArcDownAnimationDuration;

        float localProgress = (progress - mAnimationStartList.get(1)) / duration;

        return ((float) mHalfArcDownAnimationCurve.getRatioValue(localProgress) * (1.0f - pivotStartValue)) + pivotStartValue;
    }

    /**
     * Same form as the first rise, using the longer 0.158 window and a peak of 1.32.
     */
    protected float setupSecondHalfArcUpAnimation(float progress) {
        float pivotValue = mSecondAnimationTargetScale - 1.0f;
        float duration = mSecondHalfArcUpAnimationDuration;

        float localProgress = (progress - mAnimationStartList.get(2)) / duration;

        return (float) mHalfArcUpAnimationCurve.getRatioValue(localProgress) * pivotValue + 1.0f;
    }

    /**
     * Returns 1.32 minus 0.32 times the eased value over the 0.175 window, so the scale returns to
     * 1 when the curve output reaches 1.
     */
    protected float setupSecondHalfArcDownAnimation(float progress) {
        float pivotStartValue = mSecondAnimationTargetScale;
        float duration = mSecondHalfArcDownAnimationDuration;

        float localProgress = (progress - mAnimationStartList.get(3)) / duration;

        return ((float) mHalfArcUpAnimationCurve.getRatioValue(localProgress) * (1.0f - pivotStartValue)) + pivotStartValue;
    }

}
