/*
 * Moves each letter item into place through a series of timed vertical bounces, and each item
 * starts after its own random delay. change() measures the tallest item frame and picks up stored
 * delays. animateChangeReady() parks items at a starting offset with no opacity, animateChangeTo()
 * rebuilds each item's model matrix and opacity from its time ratio, and animateChangeEnd() resets
 * the items. Vertical offsets follow per-section Bezier curves scaled by the tallest height, while
 * X and Y scale blend linearly between section targets. All per-item lists share one line, word,
 * item order.
 */
package com.privodex.gl.render.letter.animation.item;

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

/**
 * Frame-based constants are divided by mDefaultInAnimationDurationFrame, so every section
 * boundary, delay and alpha length becomes a fraction of the item's time ratio range.
 */
public class GLRenderLetterItemDanglingAnimation extends GLRenderLetterItemAnimation {

    /**
     * Frame count that turns the frame-based timings below into ratios; with 60, frame 5 becomes
     * 5/60 ≈ 0.083.
     */
    protected float mDefaultInAnimationDurationFrame;
    protected float[] mSectionTargetYPositionRatioList;
    /**
     * Six ascending section boundaries as time ratios. Section i runs from entry i to entry i+1,
     * and time past the last entry falls into a final resting section.
     */
    protected List<Float> mSectionAnimationDurationList;
    /**
     * One easing curve per translation section, indexed by the section number chosen in
     * getSectionTargetTransform.
     */
    protected AGBezierRatio[] mSectionTransformCurveList;
    protected int mHorizontalItemMaxCount;
    /**
     * Height of the tallest item frame found by change(), and vertical offsets are multiples of
     * it. A 40-unit tall item with ratio -2.5 gives an offset of -100 on Y.
     */
    protected float mMaxHeight;
    /**
     * Scale targets at section boundaries; getSectionTargetXScale reads only indices 0 through 4.
     */
    protected float[] mSectionTargetXScaleRatioList;
    /**
     * Scale targets at section boundaries; getSectionTargetYScale reads only indices 0 through 4.
     */
    protected float[] mSectionTargetYScaleRatioList;
    /**
     * Time ratio over which an item fades from transparent to opaque, 8/60 ≈ 0.133 after init().
     */
    protected float mAlphaDuration;
    /**
     * Per-item start delay in frames, converted to a ratio by dividing by
     * mDefaultInAnimationDurationFrame.
     */
    protected List<Float> mStartRandomList;
    protected List<List> mItemSectionVerticalMoveList;
    /**
     * Seven offset ratios for even-indexed items. The offset for section i comes from entries i
     * and i+1, so this list needs one more entry than there are sections.
     */
    protected List<Float> mATypeTargetYPositionRatioList;
    /**
     * Offset ratios for odd-indexed items, laid out like the A list and differing only in entry 1.
     */
    protected List<Float> mBTypeTargetYPositionRatioList;

    /**
     * Set by animateChangeReady() and cleared by animateChangeEnd(). It lets animateChangeTo() run
     * the ready step by itself near the start of playback.
     */
    protected boolean isAlreadyReady = false;

    /**
     * Copies the given delays into a fresh list, so later resizing leaves the caller's list alone;
     * a null list fails in the ArrayList constructor. It then builds the timing, curve and scale
     * tables.
     */
    public GLRenderLetterItemDanglingAnimation(GLContext context, double durationSec, List<Float> startRandomList) {
        super(context, durationSec);

        mStartRandomList = new ArrayList<Float>(startRandomList);

        init();
    }

    /**
     * Shares the source's tables and delay list by reference rather than rebuilding them, so both
     * objects see the same lists. mMaxHeight and isAlreadyReady are not carried over and keep
     * their defaults until change() and animateChangeReady() run. Any other animation type gets an
     * empty delay list and fresh tables.
     */
    public GLRenderLetterItemDanglingAnimation(GLRenderLetterAnimation copyObject) {
        super(copyObject);

        if (copyObject instanceof GLRenderLetterItemDanglingAnimation) {
            GLRenderLetterItemDanglingAnimation animation = (GLRenderLetterItemDanglingAnimation) copyObject;

            mDefaultInAnimationDurationFrame = animation.mDefaultInAnimationDurationFrame;
            mSectionTargetYPositionRatioList = animation.mSectionTargetYPositionRatioList;
            mSectionAnimationDurationList = animation.mSectionAnimationDurationList;
            mSectionTransformCurveList = animation.mSectionTransformCurveList;
            mHorizontalItemMaxCount = animation.mHorizontalItemMaxCount;
            mSectionTargetXScaleRatioList = animation.mSectionTargetXScaleRatioList;
            mSectionTargetYScaleRatioList = animation.mSectionTargetYScaleRatioList;
            mAlphaDuration = animation.mAlphaDuration;
            mStartRandomList = animation.mStartRandomList;
            mItemSectionVerticalMoveList = animation.mItemSectionVerticalMoveList;
            mATypeTargetYPositionRatioList = animation.mATypeTargetYPositionRatioList;
            mBTypeTargetYPositionRatioList = animation.mBTypeTargetYPositionRatioList;
        } else {
            mStartRandomList = new ArrayList<Float>();

            init();
        }
    }


    /**
     * Order matters here. The alpha length and section boundaries are divided by
     * mDefaultInAnimationDurationFrame, so initDefaultDurationFrame() must run first.
     */
    protected void init() {
        initDefaultDurationFrame();
        initDefaultAlphaDurationFrame();
        initSectionAnimationDuration();
        initTargetYPositionList();
        initTransformCurveList();
        initTargetXScaleList();
        initTargetYScaleList();
    }

    protected void initDefaultDurationFrame() {
        mDefaultInAnimationDurationFrame = 60f;
    }

    protected void initDefaultAlphaDurationFrame() {
        // 8 frames out of 60 is about 0.133 of the item's time ratio.
        mAlphaDuration = 8f / mDefaultInAnimationDurationFrame;
    }

    /**
     * Boundaries sit at frames 0, 5, 9.5, 18.5, 23 and 32, which are ratios 0, 0.083, 0.158,
     * 0.308, 0.383 and 0.533. Each item's motion therefore ends at about 0.533 plus its own delay.
     */
    protected void initSectionAnimationDuration() {
        mSectionAnimationDurationList = new ArrayList<Float>();
        mSectionAnimationDurationList.add(0f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(5f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(9.5f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(18.5f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(23f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(32f / mDefaultInAnimationDurationFrame);
    }

    /**
     * Offsets are ratios of mMaxHeight, and entry 0 is also the start offset used by
     * animateChangeReady(). For the A list, section 1 uses entries 1 and 2: -0.31 minus -1.25 is
     * 0.94, which gives an offset of -0.94 heights.
     */
    protected void initTargetYPositionList() {
        mATypeTargetYPositionRatioList = new ArrayList<Float>();
        mATypeTargetYPositionRatioList.add(-2.5f);
        mATypeTargetYPositionRatioList.add(-0.31f);
        mATypeTargetYPositionRatioList.add(-1.25f);
        mATypeTargetYPositionRatioList.add(0f);
        mATypeTargetYPositionRatioList.add(-0.32f);
        mATypeTargetYPositionRatioList.add(0f);
        mATypeTargetYPositionRatioList.add(0f);

        mBTypeTargetYPositionRatioList = new ArrayList<Float>();
        mBTypeTargetYPositionRatioList.add(-2.5f);
        mBTypeTargetYPositionRatioList.add(0f);
        mBTypeTargetYPositionRatioList.add(-1.25f);
        mBTypeTargetYPositionRatioList.add(0f);
        mBTypeTargetYPositionRatioList.add(-0.32f);
        mBTypeTargetYPositionRatioList.add(0f);
        mBTypeTargetYPositionRatioList.add(0f);
    }

    /**
     * Each curve gets both control points before calculate() and is then stored at the index of
     * the section it eases.
     */
    protected void initTransformCurveList() {
        mSectionTransformCurveList = new AGBezierRatio[6];

        AGBezierRatio sectionTransformCurve0 = new AGBezierRatio();
        sectionTransformCurve0.setStartForce(new AGPointD(0.19, 0f));
        sectionTransformCurve0.setEndForce(new AGPointD(0.51, 1.f));
        sectionTransformCurve0.calculate();

        AGBezierRatio sectionTransformCurve1 = new AGBezierRatio();
        sectionTransformCurve1.setStartForce(new AGPointD(0.f, 1f));
        sectionTransformCurve1.setEndForce(new AGPointD(1f, 1f));
        sectionTransformCurve1.calculate();

        AGBezierRatio sectionTransformCurve2 = new AGBezierRatio();
        sectionTransformCurve2.setStartForce(new AGPointD(0.1, 0f));
        sectionTransformCurve2.setEndForce(new AGPointD(1f, 1f));
        sectionTransformCurve2.calculate();

        AGBezierRatio sectionTransformCurve3 = new AGBezierRatio();
        sectionTransformCurve3.setStartForce(new AGPointD(0.f, 1f));
        sectionTransformCurve3.setEndForce(new AGPointD(1f, 1f));
        sectionTransformCurve3.calculate();

        AGBezierRatio sectionTransformCurve4 = new AGBezierRatio();
        sectionTransformCurve4.setStartForce(new AGPointD(0.1, 0f));
        sectionTransformCurve4.setEndForce(new AGPointD(1f, 1f));
        sectionTransformCurve4.calculate();

        AGBezierRatio sectionTransformCurve5 = new AGBezierRatio();
        sectionTransformCurve5.setStartForce(new AGPointD(0.f, 0f));
        sectionTransformCurve5.setEndForce(new AGPointD(1f, 1f));
        sectionTransformCurve5.calculate();

        mSectionTransformCurveList[0] = sectionTransformCurve0;
        mSectionTransformCurveList[1] = sectionTransformCurve1;
        mSectionTransformCurveList[2] = sectionTransformCurve2;
        mSectionTransformCurveList[3] = sectionTransformCurve3;
        mSectionTransformCurveList[4] = sectionTransformCurve4;
        mSectionTransformCurveList[5] = sectionTransformCurve5;
    }

    /**
     * Index i is the target at the start of section i. X widens to 1.09 at the boundary between
     * sections 1 and 2, then returns to 1.0.
     */
    protected void initTargetXScaleList() {
        mSectionTargetXScaleRatioList = new float[6];
        mSectionTargetXScaleRatioList[0] = 1.0f;
        mSectionTargetXScaleRatioList[1] = 1.0f;
        mSectionTargetXScaleRatioList[2] = 1.09f;
        mSectionTargetXScaleRatioList[3] = 1.0f;
        mSectionTargetXScaleRatioList[4] = 1.0f;
        mSectionTargetXScaleRatioList[5] = 1.0f;
    }

    /**
     * Y squashes to 0.7 at the end of section 0, stretches to 1.2 at the end of section 1, and
     * returns to 1.0 at the end of section 2.
     */
    protected void initTargetYScaleList() {
        mSectionTargetYScaleRatioList = new float[6];
        mSectionTargetYScaleRatioList[0] = 1.0f;
        mSectionTargetYScaleRatioList[1] = 0.7f;
        mSectionTargetYScaleRatioList[2] = 1.2f;
        mSectionTargetYScaleRatioList[3] = 1.0f;
        mSectionTargetYScaleRatioList[4] = 1.0f;
        mSectionTargetYScaleRatioList[5] = 1.0f;
    }

    /**
     * Runs setRandomStartList() after the base refresh, so the delay list is matched to
     * mTotalItemCount as it stands after that refresh.
     */
    @Override
    public void refreshAnimation() {
        super.refreshAnimation();

        setRandomStartList();
    }

    /**
     * Measures the tallest item frame with the same getItemFrame(0f, 2f) call that
     * animateChangeTo() uses, then takes the delays kept on the animated value. With a null
     * object, mMaxHeight and the delays keep their previous values.
     */
    @Override
    public void change(LetterText animateObject, Time duration, Time offset, double speed) {
        super.change(animateObject, duration, offset, speed);

        // Stays 0 for a text with no items, which makes every vertical offset 0.
        float maxHeight = 0;

        if (animateObject != null) {
            for (int lineIndex = 0; lineIndex < animateObject.getLineCount(); lineIndex++) {
                LetterLine line = animateObject.getLine(lineIndex);

                for (int wordIndex = 0; wordIndex < line.size(); wordIndex++) {
                    LetterWord word = line.getWord(wordIndex);

                    for (int valueIndex = 0; valueIndex < word.size(); valueIndex++) {
                        AGRectF targetFrameRect = word.getItem(valueIndex).getItemFrame(0f, 2f);

                        if (targetFrameRect.height() > maxHeight) {
                            maxHeight = targetFrameRect.height();
                        }
                    }
                }
            }

            mMaxHeight = maxHeight;

            // Uses the value's own list rather than a copy, so resizing in setRandomStartList()
            // acts on that list directly.
            mStartRandomList = animateObject.getValue().getStartRandomList();
        }
    }

    /**
     * Puts every item at the starting offset, mMaxHeight times the first B entry (-2.5), with
     * opacity 0, and sets text opacity to 0. Delays are generated only if none exist yet.
     */
    @Override
    public void animateChangeReady() {
        isAlreadyReady = true;

        // Move items to their start position.
        for (int i = 0; i < mTotalItemCount; i++) {
            mItemValues.get(i).reset();

            // Uses the B table for all items here. Entry 0 is -2.5 in both tables, so even and odd
            // items start at the same offset.
            Matrix.translateM(mItemValues.get(i).model, 0, 0, mMaxHeight * mBTypeTargetYPositionRatioList.get(0), 0f);

            mItemValues.get(i).opacity = 0f;
        }

        if (mStartRandomList.isEmpty()) {
            setRandomStartList();
        }

        mTextValue.opacity = 0f;
    }

    /**
     * Before the ready step has run and while time.value is below 33333, only the ready step runs
     * for this frame. Otherwise each item's model is rebuilt from reset() using its own time ratio
     * and delay.
     */
    @Override
    public void animateChangeTo(Time time) {
        // Once time.value reaches 33333, the rebuild runs even if the ready step never ran.
        if (!isAlreadyReady && time.value < 33333L) {
            animateChangeReady();
        } else {
            if (mStartRandomList.isEmpty()) {
                setRandomStartList();
            }

            // Shared index into mTimeRanges, mItemValues and mStartRandomList; each of these lists
            // is read in this line, word, item order.
            int index = 0;
            for (int lineIndex = 0; lineIndex < mAnimateObject.getLineCount(); lineIndex++) {
                LetterLine line = mAnimateObject.getLine(lineIndex);
                for (int wordIndex = 0; wordIndex < line.size(); wordIndex++) {
                    LetterWord word = line.getWord(wordIndex);
                    for (int valueIndex = 0; valueIndex < word.size(); valueIndex++) {
                        float timeRatio = mTimeRanges.get(index).getRatioF(time);
                        mItemValues.get(index).reset();

                        AGRectF targetFrameRect = word.getItem(valueIndex).getItemFrame(0f, 2f);

                        // Converts the delay from frames to a time ratio: 12 frames becomes 12/60
                        // = 0.2. Until the item's time ratio passes 0.2, it sits at its rest
                        // position with opacity 0.
                        float startRandom = mStartRandomList.get(index) / mDefaultInAnimationDurationFrame;
                        float sectionTargetTransform = getSectionTargetTransform(timeRatio, startRandom, index);
                        float sectionTargetXScale = getSectionTargetXScale(timeRatio, startRandom);
                        float sectionTargetYScale = getSectionTargetYScale(timeRatio, startRandom);

                        // Translating, scaling and translating back scales the item about its own
                        // frame center, so it stays centred while squashed or stretched.
                        Matrix.translateM(mItemValues.get(index).model, 0, targetFrameRect.centerX(), targetFrameRect.centerY(), 0f);
                        Matrix.scaleM(mItemValues.get(index).model, 0, sectionTargetXScale, sectionTargetYScale, 0f);
                        Matrix.translateM(mItemValues.get(index).model, 0, -targetFrameRect.centerX(), -targetFrameRect.centerY(), -0f);
                        // Matrix.translateM multiplies on the right, so this offset reaches
                        // vertices before the scale and is scaled along with them.
                        Matrix.translateM(mItemValues.get(index).model, 0, 0, sectionTargetTransform, 0f);
                        float alphaRatio = getAlphaRatio(timeRatio, startRandom);
                        mItemValues.get(index).opacity = alphaRatio;
                        index += 1;
                    }
                }
            }

            // Text opacity stays 1 during playback; each item's visibility comes from its own
            // opacity.
            mTextValue.opacity = 1.0f;
        }
    }

    /**
     * Clears the ready flag so the next playback parks items again, and leaves every item at its
     * reset model.
     */
    @Override
    public void animateChangeEnd() {
        isAlreadyReady = false;

        for (int i = 0; i < mTotalItemCount; i++) {
            mItemValues.get(i).reset();
        }

        mTextValue.opacity = 1.0f;
    }

    /**
     * Picks the section from the time elapsed after the delay and returns mMaxHeight times that
     * section's offset times its curve value. It returns 0 until the delay has passed.
     */
    protected float getSectionTargetTransform(final float timeRatio, final float startRandom, final int index) {
        float sectionTargetTransform = 0f;

        if (timeRatio > startRandom) {
            float startRandomRatio = timeRatio - startRandom;
            int sectionIndex = 0;

            float sectionTimeRatio = 0f;
            // Sections 0, 2 and 4 run their ratio backward from 1 to 0, while sections 1 and 3 run
            // it forward. For example, elapsed 0.05 in section 0 gives 1 - 0.05/0.083 = 0.4.
            if (startRandomRatio >= mSectionAnimationDurationList.get(0) && startRandomRatio < mSectionAnimationDurationList.get(1)) {
                sectionIndex = 0;
                sectionTimeRatio = 1.0f - ((startRandomRatio - mSectionAnimationDurationList.get(sectionIndex)) / (mSectionAnimationDurationList.get(sectionIndex + 1) - mSectionAnimationDurationList.get(sectionIndex)));
            } else if (startRandomRatio < mSectionAnimationDurationList.get(2)) {
                sectionIndex = 1;
                sectionTimeRatio = (startRandomRatio - mSectionAnimationDurationList.get(sectionIndex)) / (mSectionAnimationDurationList.get(sectionIndex + 1) - mSectionAnimationDurationList.get(sectionIndex));
            } else if (startRandomRatio < mSectionAnimationDurationList.get(3)) {
                sectionIndex = 2;
                sectionTimeRatio = 1.0f - ((startRandomRatio - mSectionAnimationDurationList.get(sectionIndex)) / (mSectionAnimationDurationList.get(sectionIndex + 1) - mSectionAnimationDurationList.get(sectionIndex)));
            } else if (startRandomRatio < mSectionAnimationDurationList.get(4)) {
                sectionIndex = 3;
                sectionTimeRatio = (startRandomRatio - mSectionAnimationDurationList.get(sectionIndex)) / (mSectionAnimationDurationList.get(sectionIndex + 1) - mSectionAnimationDurationList.get(sectionIndex));
            } else if (startRandomRatio < mSectionAnimationDurationList.get(5)) {
                sectionIndex = 4;
                sectionTimeRatio = 1.0f - ((startRandomRatio - mSectionAnimationDurationList.get(sectionIndex)) / (mSectionAnimationDurationList.get(sectionIndex + 1) - mSectionAnimationDurationList.get(sectionIndex)));
            } else {
                sectionIndex = 5;
                sectionTimeRatio = 0f;
            }

            List<Float> verticalMoveList = getRandomVerticalMoveList(index);
            // Rounds the offset to two decimals. For an odd item in section 0, -2.5 minus 0 is
            // -2.5; for an even item, -2.5 minus -0.31 is -2.19.
            float target = Math.round((verticalMoveList.get(sectionIndex)- verticalMoveList.get(sectionIndex + 1)) * 100f) / 100f;
            // Takes the negative of the absolute value, so every section offset is 0 or negative
            // whichever entry is larger; 0.94 becomes -0.94.
            float yPos = (target >= 0) ? -target : target;

            // With mMaxHeight 40 and offset -2.19, the result is -87.6 times the curve value.
            sectionTargetTransform = (mMaxHeight * yPos) * (float) mSectionTransformCurveList[sectionIndex].getRatioValue(sectionTimeRatio);
        }

        return sectionTargetTransform;
    }

    /**
     * Blends linearly from the X target at the start of the section to the target at its end. It
     * returns 1.0 before the delay has passed.
     */
    protected float getSectionTargetXScale(final float timeRatio, final float startRandom) {
        float animationTimeRatio = 0f;
        float sectionTargetXScaleRatio = 1.0f;

        if (timeRatio > startRandom) {
            float startRandomRatio = timeRatio - startRandom;
            int sectionIndex = 0;

            float sectionTimeRatio = 0f;
            if (startRandomRatio >= mSectionAnimationDurationList.get(0) && startRandomRatio < mSectionAnimationDurationList.get(1)) {
                sectionIndex = 0;
                sectionTimeRatio = (startRandomRatio - mSectionAnimationDurationList.get(sectionIndex)) / (mSectionAnimationDurationList.get(sectionIndex + 1) - mSectionAnimationDurationList.get(sectionIndex));
            } else if (startRandomRatio >= mSectionAnimationDurationList.get(1) && startRandomRatio < mSectionAnimationDurationList.get(2)) {
                sectionIndex = 1;
                sectionTimeRatio = (startRandomRatio - mSectionAnimationDurationList.get(sectionIndex)) / (mSectionAnimationDurationList.get(sectionIndex + 1) - mSectionAnimationDurationList.get(sectionIndex));
            } else if (startRandomRatio >= mSectionAnimationDurationList.get(2) && startRandomRatio < mSectionAnimationDurationList.get(3)) {
                sectionIndex = 2;
                sectionTimeRatio = (startRandomRatio - mSectionAnimationDurationList.get(sectionIndex)) / (mSectionAnimationDurationList.get(sectionIndex + 1) - mSectionAnimationDurationList.get(sectionIndex));
            } else if (startRandomRatio >= mSectionAnimationDurationList.get(3) && startRandomRatio < mSectionAnimationDurationList.get(4)) {
                sectionIndex = 3;
                sectionTimeRatio = (startRandomRatio - mSectionAnimationDurationList.get(sectionIndex)) / (mSectionAnimationDurationList.get(sectionIndex + 1) - mSectionAnimationDurationList.get(sectionIndex));
            } else {
                // Every elapsed ratio from 0.383 on uses section 3 with ratio 0, which is exactly
                // target entry 3, 1.0.
                sectionIndex = 3;
                sectionTimeRatio = 0f;
            }

            animationTimeRatio = 1.0f - sectionTimeRatio;

            // Equals list[s] at section ratio 0 and list[s+1] at 1. Halfway through section 1:
            // (1.0 - 1.09) * 0.5 + 1.09 = 1.045.
            sectionTargetXScaleRatio = (mSectionTargetXScaleRatioList[sectionIndex] - (mSectionTargetXScaleRatioList[sectionIndex + 1])) * animationTimeRatio + (mSectionTargetXScaleRatioList[sectionIndex + 1]);
        }

        return sectionTargetXScaleRatio;
    }

    /**
     * Uses the same section split and blend as getSectionTargetXScale, over the Y targets.
     */
    protected float getSectionTargetYScale(final float timeRatio, final float startRandom) {
        float animationTimeRatio = 0f;
        float sectionTargetYScaleRatio = 1.0f;

        if (timeRatio > startRandom) {
            float startRandomRatio = timeRatio - startRandom;
            int sectionIndex = 0;

            float sectionTimeRatio = 0f;
            if (startRandomRatio >= mSectionAnimationDurationList.get(0) && startRandomRatio < mSectionAnimationDurationList.get(1)) {
                sectionIndex = 0;
                sectionTimeRatio = (startRandomRatio - mSectionAnimationDurationList.get(sectionIndex)) / (mSectionAnimationDurationList.get(sectionIndex + 1) - mSectionAnimationDurationList.get(sectionIndex));
            } else if (startRandomRatio >= mSectionAnimationDurationList.get(1) && startRandomRatio < mSectionAnimationDurationList.get(2)) {
                sectionIndex = 1;
                sectionTimeRatio = (startRandomRatio - mSectionAnimationDurationList.get(sectionIndex)) / (mSectionAnimationDurationList.get(sectionIndex + 1) - mSectionAnimationDurationList.get(sectionIndex));
            } else if (startRandomRatio >= mSectionAnimationDurationList.get(2) && startRandomRatio < mSectionAnimationDurationList.get(3)) {
                sectionIndex = 2;
                sectionTimeRatio = (startRandomRatio - mSectionAnimationDurationList.get(sectionIndex)) / (mSectionAnimationDurationList.get(sectionIndex + 1) - mSectionAnimationDurationList.get(sectionIndex));
            } else if (startRandomRatio >= mSectionAnimationDurationList.get(3) && startRandomRatio < mSectionAnimationDurationList.get(4)) {
                sectionIndex = 3;
                sectionTimeRatio = (startRandomRatio - mSectionAnimationDurationList.get(sectionIndex)) / (mSectionAnimationDurationList.get(sectionIndex + 1) - mSectionAnimationDurationList.get(sectionIndex));
            } else {
                sectionIndex = 3;
                sectionTimeRatio = 0f;
            }

            animationTimeRatio = 1.0f - sectionTimeRatio;

            // Halfway through section 0: (1.0 - 0.7) * 0.5 + 0.7 = 0.85.
            sectionTargetYScaleRatio = (mSectionTargetYScaleRatioList[sectionIndex] - (mSectionTargetYScaleRatioList[sectionIndex + 1])) * animationTimeRatio + (mSectionTargetYScaleRatioList[sectionIndex + 1]);
        }

        return sectionTargetYScaleRatio;
    }

    /**
     * Matches the delay list to mTotalItemCount by appending random delays or dropping entries
     * from the end, then stores the list on the animated value. When the sizes already match, it
     * returns at once and leaves both the list and the value untouched.
     */
    protected void setRandomStartList() {
        int listSize = mStartRandomList.size();
        if (listSize == mTotalItemCount) {
            return;
        } else if (listSize < mTotalItemCount) {
            int countMax = mTotalItemCount - listSize;
            for (int i = 0; i < countMax; i++) {
                mStartRandomList.add(startAnimationFrameRandomValue());
            }
        } else {
            int deleteCount = listSize - mTotalItemCount;
            for (int i = 0; i < deleteCount; i++) {
                mStartRandomList.remove(mStartRandomList.size() - 1);
            }
        }

        // A list that already holds a 0 delay is kept as it is.
        boolean hasZero = false;
        for (int i = 0; i < mStartRandomList.size(); i++) {
            if (0.f == mStartRandomList.get(i)) {
                hasZero = true;
                break;
            }
        }

        // Make sure at least one item starts without delay.
        if (!hasZero) {
            // Math.random() is below 1, so the index stays within the list. With an empty list the
            // index is 0 and the rebuilt list stays empty.
            int randomIndex = (int) (Math.random() * mStartRandomList.size());

            // Builds a new list instead of setting the entry in place. mStartRandomList then no
            // longer refers to the list taken from the value, which is why it is written back
            // below.
            List<Float> list = new ArrayList<Float>();
            for (int i = 0; i < mStartRandomList.size(); i++) {
                if (i == randomIndex) {
                    list.add(0f);
                } else {
                    list.add(mStartRandomList.get(i));
                }
            }

            mStartRandomList = list;
        }

        // Reads mAnimateObject, so an animated object must be set before this runs.
        mAnimateObject.getValue().setStartRandomList(mStartRandomList);
    }

    /**
     * Returns a delay in frames, uniform in [0, 24.001). Divided by 60, that is up to about 0.4 of
     * the item's time ratio.
     */
    protected float startAnimationFrameRandomValue() {
        return (float) (Math.random() * 24001.0 / 1000.0);
    }

    /**
     * Fades in linearly: 0.0667 elapsed after the delay, over mAlphaDuration 0.133, gives 0.5. The
     * value is capped at 1.0 from 0.133 on.
     */
    protected float getAlphaRatio(final float timeRatio, final float startRandom) {
        float alpha = 0f;

        if (timeRatio > startRandom) {
            float startRandomRatio = timeRatio - startRandom;
            alpha = ((startRandomRatio / mAlphaDuration) > 1.0f) ? 1.0f : (startRandomRatio / mAlphaDuration);
        }

        return alpha;
    }

    /**
     * Resizes mItemSectionVerticalMoveList to mTotalItemCount the same way setRandomStartList()
     * resizes delays, so the list must already exist. Appended entries are picked by the loop
     * counter starting at 0, so the first one appended is the A table.
     */
    protected void setMoveList() {
        int listSize = mItemSectionVerticalMoveList.size();

        if (listSize == mTotalItemCount) {
            return;
        } else if (listSize < mTotalItemCount) {
            int countMax = mTotalItemCount - listSize;
            for (int i = 0; i < countMax; i++) {
                mItemSectionVerticalMoveList.add(getRandomVerticalMoveList(i));
            }
        } else {
            int deleteCount = listSize - mTotalItemCount;
            for (int i = 0; i < deleteCount; i++) {
                mItemSectionVerticalMoveList.remove(mItemSectionVerticalMoveList.size() - 1);
            }
        }
    }

    /**
     * The choice is not random: even indices get the A table and odd ones the B table. The same
     * shared list objects are returned each time, so changing a returned list changes every item
     * of that parity.
     */
    protected List<Float> getRandomVerticalMoveList(int index) {
        if (index % 2 == 0) {
            return mATypeTargetYPositionRatioList;
        } else {
            return mBTypeTargetYPositionRatioList;
        }
    }
}
