/*
 * Animates each letter item of a text either by tipping it up from a backward tilt and rocking it
 * to rest (IN) or by fading it out at its own random rate (OUT). IN items rotate about the X axis
 * through a pivot near their bottom centre. The angle follows keyframes at fixed fractions of each
 * item's progress, and each section between keyframes is eased by its own Bézier curve. OUT items
 * use a list of per-item fade fractions that is resized to the item count and stored back on the
 * animated object's value, so the fractions are reused. animateChangeReady sets the starting pose,
 * animateChangeTo computes each frame, and animateChangeEnd leaves items at rest or hidden.
 */
package com.privodex.gl.render.letter.animation.lineitem;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.function.letter.LetterItem;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.gl.render.letter.GLRenderLetterValue;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterLineItemRolyPolyAnimation extends GLRenderLetterLineItemAnimation {

    public enum Type {
        IN(0), OUT(1);

        private final int value;

        private Type(int value) {
            this.value = value;
        }
    }

    protected Type mType;
    /**
     * Per-item fraction of the progress over which an OUT item fades, from about 0.28 to 1.0;
     * setRandomArray keeps one entry at exactly 1.0 so at least one item fades over its whole
     * range.
     */
    protected List<Float> mFadeRandomList;

    /**
     * Frame count that the keyframe frame numbers are divided by to turn them into fractions of
     * progress.
     */
    protected float mDefaultInAnimationDurationFrame;
    /**
     * Seven increasing boundaries in 0..1; each consecutive pair bounds one of six sections.
     */
    protected List<Float> mSectionAnimationDurationList;
    /**
     * X rotation in degrees at each boundary: entry i is the angle at the start of section i, and
     * entry i+1 is the angle at its end.
     */
    protected List<Float> mSectionTargetXDegreeList;
    protected List<AGBezierRatio> mSectionAngleCurveList;

    protected float mPerspectiveTargetValue;

    /**
     * Set by animateChangeReady and cleared by animateChangeEnd, so animateChangeTo prepares the
     * starting pose only once per run.
     */
    protected boolean isAlreadyReady = false;

    public GLRenderLetterLineItemRolyPolyAnimation(GLContext glContext, double fps, double autoEndTime, Type type, List<Float> fadeRandomList) {
        super(glContext, fps, autoEndTime);
        mType = type;
        mFadeRandomList = fadeRandomList;

        init();
    }

    /**
     * List fields are assigned by reference, so the copy shares them with the source; for any
     * other animation type init is not run and these fields keep their defaults.
     */
    public GLRenderLetterLineItemRolyPolyAnimation(GLRenderLetterAnimation animation) {
        super(animation);

        if(animation instanceof GLRenderLetterLineItemRolyPolyAnimation){
            GLRenderLetterLineItemRolyPolyAnimation animationObj = (GLRenderLetterLineItemRolyPolyAnimation) animation;
            mType = animationObj.mType;
            mFadeRandomList = animationObj.mFadeRandomList;
            mPerspectiveTargetValue = animationObj.mPerspectiveTargetValue;
            mCurve = animationObj.mCurve;
            mProjectionMode = animationObj.mProjectionMode;

            mDefaultInAnimationDurationFrame = animationObj.mDefaultInAnimationDurationFrame;
            mSectionAnimationDurationList = animationObj.mSectionAnimationDurationList;
            mSectionTargetXDegreeList = animationObj.mSectionTargetXDegreeList;
            mSectionAngleCurveList = animationObj.mSectionAngleCurveList;
        }
    }

    /**
     * initDefaultDurationFrame must come before initSectionAnimationDuration, which divides by the
     * frame count; with the count still 0 the boundaries would become NaN and infinity.
     */
    protected void init() {
        initCurve();
        initDefaultDurationFrame();
        initSectionAnimationDuration();
        initSectionTargetXAngle();
        initAngleCurveList();
        initPerspectiveValue();

        mProjectionMode = GLRenderLetterAnimation.ProjectionMode.ITEM;
    }

    protected void initCurve() {

        AGBezierRatio curve = new AGBezierRatio();
        curve.setStartForce(new AGPointD(0.0, 0.0));
        curve.setEndForce(new AGPointD(1.0, 1.0));
        curve.calculate();

        mCurve = curve;
    }

    protected void initDefaultDurationFrame() {
        mDefaultInAnimationDurationFrame = 20.0f;
    }

    protected void initSectionAnimationDuration() {
        mSectionAnimationDurationList = new ArrayList<>();
        // Frames 0, 4, 7, 11, 14, 17 and 20 of 20 give the boundaries 0, 0.2, 0.35, 0.55, 0.7,
        // 0.85 and 1.0.
        mSectionAnimationDurationList.add(0.0f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(4.0f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(7.0f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(11.0f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(14.0f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(17.0f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(20.0f / mDefaultInAnimationDurationFrame);
    }

    protected void initSectionTargetXAngle() {
        mSectionTargetXDegreeList = new ArrayList<>();
        // Starts tilted at -65 degrees, swings to 0, overshoots to 15, comes back to -10, then 0,
        // a small 2.5, and settles at 0; getSectionTarget reads entries up to index 6.
        mSectionTargetXDegreeList.add(-65.0f);
        mSectionTargetXDegreeList.add(0.0f);
        mSectionTargetXDegreeList.add(15.0f);
        mSectionTargetXDegreeList.add(-10.0f);
        mSectionTargetXDegreeList.add(0.0f);
        mSectionTargetXDegreeList.add(2.5f);
        mSectionTargetXDegreeList.add(0.0f);
        mSectionTargetXDegreeList.add(0.0f);
    }

    protected void initAngleCurveList() {

        mSectionAngleCurveList = new ArrayList<>();

        AGBezierRatio sectionA01 = new AGBezierRatio();
        sectionA01.setStartForce(new AGPointD(0.43, 0.0));
        sectionA01.setEndForce(new AGPointD(0.64, 1.0));
        sectionA01.calculate();

        AGBezierRatio sectionA12 = new AGBezierRatio();
        sectionA12.setStartForce(new AGPointD(0.33, 0.0));
        sectionA12.setEndForce(new AGPointD(0.74, 1.0));
        sectionA12.calculate();

        AGBezierRatio sectionA23 = new AGBezierRatio();
        sectionA23.setStartForce(new AGPointD(0.33, 0.0));
        sectionA23.setEndForce(new AGPointD(0.64, 1.0));
        sectionA23.calculate();

        AGBezierRatio sectionA34 = new AGBezierRatio();
        sectionA34.setStartForce(new AGPointD(0.33, 0.06));
        sectionA34.setEndForce(new AGPointD(0.64, 1.0));
        sectionA34.calculate();

        AGBezierRatio sectionA45 = new AGBezierRatio();
        sectionA45.setStartForce(new AGPointD(0.33, 0.06));
        sectionA45.setEndForce(new AGPointD(0.64, 1.0));
        sectionA45.calculate();

        AGBezierRatio sectionA56 = new AGBezierRatio();
        sectionA56.setStartForce(new AGPointD(0.33, 0.06));
        sectionA56.setEndForce(new AGPointD(0.64, 1.0));
        sectionA56.calculate();

        // Added in section order so getSectionTarget can index this list by sectionIndex.
        mSectionAngleCurveList.add(sectionA01);
        mSectionAngleCurveList.add(sectionA12);
        mSectionAngleCurveList.add(sectionA23);
        mSectionAngleCurveList.add(sectionA34);
        mSectionAngleCurveList.add(sectionA45);
        mSectionAngleCurveList.add(sectionA56);
    }

    protected void initPerspectiveValue() {
        mPerspectiveTargetValue = 100.0f;
    }

    @Override
    public void refreshAnimation() {
        super.refreshAnimation();

        // Runs after the superclass refresh so the fade list is matched to the item count as it
        // stands at that point.
        setRandomArray();
    }

    @Override
    public void change(LetterText letterText, Time duration, Time offset, double speed) {
        super.change(letterText, duration, offset, speed);

        // A null text keeps the current list; otherwise the fractions stored with the text are
        // adopted.
        if (letterText != null) {
            mFadeRandomList = letterText.getValue().getFadeRandomList();
        }
    }

    protected void setRandomArray() {
        int fadeRandomCount = mFadeRandomList.size();
        // Equal sizes return early, before the 1.0 check and before the list is written back; this
        // includes an empty list when there are no items.
        if (fadeRandomCount == mTotalItemCount) {
            return;
        }

        // Missing entries get fresh random fractions and surplus entries are dropped from the end,
        // so existing items keep their values.
        if (fadeRandomCount < mTotalItemCount) {                // add random value
            int addFadeDataCount = mTotalItemCount - fadeRandomCount;
            for (int i = 0; i < addFadeDataCount; i++) {
                mFadeRandomList.add(fadeOutDurationRandomValue());
            }
        } else {                                                // remove random value
            int removeFadeDataCount = fadeRandomCount - mTotalItemCount;
            for (int i = 0; i < removeFadeDataCount; i++) {
                mFadeRandomList.remove(mFadeRandomList.size() - 1);
            }
        }

        // make sure one item has the full duration
        boolean isOneFocus = false;
        for (int i = 0; i < mFadeRandomList.size(); i++) {
            if (1.0f == mFadeRandomList.get(i)) {
                isOneFocus = true;
                break;
            }
        }

        if (!isOneFocus) {
            // Math.random() is below 1, so the cast gives an index from 0 to size-1; for example,
            // size 5 with 0.93 gives index 4, whose value becomes 1.0.
            int focusIndex = (int) (Math.random() * mFadeRandomList.size());
            List<Float> reRandomList = new ArrayList<>();
            for (int i = 0; i < mFadeRandomList.size(); i++) {
                if (i == focusIndex) {
                    reRandomList.add(1.0f);
                } else {
                    reRandomList.add(mFadeRandomList.get(i));
                }
            }
            mFadeRandomList = reRandomList;
        }

        // Stores the adjusted list on the animated object's value.
        mAnimateObject.getValue().setFadeRandomList(mFadeRandomList);
    }

    protected float fadeOutDurationRandomValue() {
        // Math.random() * 72001 + 28000 spans 28000 up to just under 100001; dividing by 1000 and
        // then by 100 gives roughly 0.28 to 1.0.
        return (float) ((Math.random() * 72001 + 28000) / 1000.0) / 100.0f;
    }

    @Override
    public void animateChangeReady() {
        isAlreadyReady = true;

        mTextValue.reset();

        int itemOrder = 0;
        for (int lineIndex = 0; lineIndex < mTotalLineCount; lineIndex++) {
            LetterLine line = mAnimateObject.getLine(lineIndex);

            for (int wordIndex = 0; wordIndex < line.size(); wordIndex++) {
                LetterWord word = line.getWord(wordIndex);

                for (int itemIndex = 0; itemIndex < word.size(); itemIndex++) {
                    // itemOrder counts items across all words and lines, matching the flat order
                    // of mItemValues and mTimeRanges.
                    mItemValues.get(itemOrder).reset();

                    if (mType == Type.IN) {
                        // IN items start hidden and already tilted to the first keyframe angle, so
                        // the first frame does not jump.
                        mItemValues.get(itemOrder).opacity = 0.0f;

                        LetterItem item = word.getItem(itemIndex);
                        AGRectF boxFrame = item.getItemFrame(0.0f, 2.0f);

                        // Translate to the pivot, rotate, translate back: the tilt is about a
                        // horizontal axis through the item's centre X, offset from its bottom edge
                        // by 14% of its height.
                        Matrix.translateM(mItemValues.get(itemOrder).model, 0, boxFrame.centerX(), boxFrame.bottom() + boxFrame.height() * 0.14f, -0.0f);
                        Matrix.rotateM(mItemValues.get(itemOrder).model, 0, mSectionTargetXDegreeList.get(0), 1.0f, 0.0f, 0.0f);
                        Matrix.translateM(mItemValues.get(itemOrder).model, 0, -boxFrame.centerX(), -boxFrame.bottom() - boxFrame.height() * 0.14f, 0);

                    }

                    itemOrder++;
                }

            }

        }

        // Fills the fade list when nothing has supplied it yet.
        if (mFadeRandomList.isEmpty()) {
            setRandomArray();
        }
    }

    @Override
    public void animateChangeTo(Time time) {

        // Before a run has been prepared, a time below 33333 only sets the starting pose and
        // returns; later times compute the frame directly.
        if(!isAlreadyReady && time.value < 33333L){
            animateChangeReady();
            return;
        }

        if (mFadeRandomList.isEmpty()) {
            setRandomArray();
        }

        mTextValue.reset();

        int itemOrder = 0;
        for (int lineIndex = 0; lineIndex < mTotalLineCount; lineIndex++) {
            LetterLine line = mAnimateObject.getLine(lineIndex);

            for (int wordIndex = 0; wordIndex < line.size(); wordIndex++) {
                LetterWord word = line.getWord(wordIndex);

                for (int itemIndex = 0; itemIndex < word.size(); itemIndex++) {
                    mItemValues.get(itemOrder).reset();

                    LetterItem item = word.getItem(itemIndex);

                    AGRectF boxFrame = item.getItemFrame(0.0f, 2.0f);

                    float progress01 = mTimeRanges.get(itemOrder).getRatioF(time);
                    if (mType == Type.IN) {
                        // position animation
                        mItemValues.get(itemOrder).opacity = (99.0f * progress01) > 1.0f ? 1.0f : (99.0f * progress01);

                        Matrix.translateM(mItemValues.get(itemOrder).model, 0, boxFrame.centerX(), boxFrame.bottom() + boxFrame.height() * 0.14f, -0.0f);

                        float moveXAngle = getSectionTarget(progress01);
                        Matrix.rotateM(mItemValues.get(itemOrder).model, 0, moveXAngle, 1.0f, 0.0f, 0.0f);

                        Matrix.translateM(mItemValues.get(itemOrder).model, 0, -boxFrame.centerX(), -boxFrame.bottom() - boxFrame.height() * 0.14f, 0);
                    } else {
                        float randomDuration = mFadeRandomList.get(itemOrder);
                        // Simplifies to 1 - progress / randomDuration; with a fraction of 0.5,
                        // progress 0.25 gives opacity 0.5, and opacity reaches 0 at progress 0.5
                        // and stays clamped at 0 after that.
                        float value01 = (1.0f - progress01 - 1.0f + randomDuration) / randomDuration;
                        mItemValues.get(itemOrder).opacity = value01 < 0.0f ? 0.0f : value01;
                    }

                    itemOrder++;
                }

            }
        }
    }

    @Override
    public void animateChangeEnd() {
        // Clearing the flag makes the next run prepare its starting pose again.
        isAlreadyReady = false;

        mTextValue.reset();

        for (int itemOrder = 0; itemOrder < mTotalItemCount; itemOrder++) {
            mItemValues.get(itemOrder).reset();

            // After the reset, OUT items are left hidden, while IN items keep the reset values.
            if (mType == Type.OUT) {
                mItemValues.get(itemOrder).opacity = 0.0f;
            }
        }
    }

    // Rotation angle around the X axis for the section that contains the given progress
    protected float getSectionTarget(float progress01) {

        // The strict comparisons pick the section whose open interval holds the progress, so 0.4
        // gives section 2. A value exactly on a boundary, including 0 and 1, matches no range and
        // falls to section 5.
        int sectionIndex = 0;
        if (progress01 > mSectionAnimationDurationList.get(0) && progress01 < mSectionAnimationDurationList.get(1)) {
            sectionIndex = 0;
        } else if (progress01 > mSectionAnimationDurationList.get(1) && progress01 < mSectionAnimationDurationList.get(2)) {
            sectionIndex = 1;
        } else if (progress01 > mSectionAnimationDurationList.get(2) && progress01 < mSectionAnimationDurationList.get(3)) {
            sectionIndex = 2;
        } else if (progress01 > mSectionAnimationDurationList.get(3) && progress01 < mSectionAnimationDurationList.get(4)) {
            sectionIndex = 3;
        } else if (progress01 > mSectionAnimationDurationList.get(4) && progress01 < mSectionAnimationDurationList.get(5)) {
            sectionIndex = 4;
        } else {
            sectionIndex = 5;
        }

        // restTime01 is how far through the section the progress is; because the boundaries set
        // here increase, value01 runs from 1 at the section start to 0 at its end.
        float restTime = progress01 - mSectionAnimationDurationList.get(sectionIndex);
        float timeDistance = mSectionAnimationDurationList.get(sectionIndex + 1) - mSectionAnimationDurationList.get(sectionIndex);
        float restTime01 = restTime / timeDistance;

        float value01;
        if (timeDistance > 0.0f) {
            value01 = 1.0f - restTime01;
        } else {
            value01 = restTime01;
        }

        float sectionTargetDegree = mSectionTargetXDegreeList.get(sectionIndex);
        // sectionDiff ends up as the size of the angle change without its sign; changeDirection
        // supplies the sign.
        float sectionDiff = mSectionTargetXDegreeList.get(sectionIndex + 1) - sectionTargetDegree;
        if (!(sectionDiff > 0)) {
            sectionDiff = sectionTargetDegree - mSectionTargetXDegreeList.get(sectionIndex + 1);
        }

        // Example: progress 0.1 lies in section 0 (0 to 0.2), so restTime01 and value01 are both
        // 0.5; if the curve gives r there, the angle is 0 - 65r, which equals the end angle 0 when
        // r is 0.
        float value = (float) mSectionAngleCurveList.get(sectionIndex).getRatioValue(value01) * sectionDiff * changeDirection(sectionIndex);
        return value + mSectionTargetXDegreeList.get(sectionIndex + 1);
    }

    protected float changeDirection(int sectionNum) {
        // Returns +1 for sections 2 and 5, where the angle falls (15 to -10 and 2.5 to 0), and -1
        // for the others, where it rises; either way the result equals the section's start angle
        // when the curve gives 1.
        if (2 == sectionNum || 5 == sectionNum) {
            return 1.0f;
        } else {
            return -1.0f;
        }
    }

    @Override
    protected float defaultFov() {
        // Returns 132 as this animation's default field of view.
        return 132.0f;
    }

}
