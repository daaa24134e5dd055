/*
 * Animates each letter item of a text either in or out. For IN, each item starts invisible and
 * tipped -85 degrees about the X axis. It then swings through a damped series of angles back to
 * flat, while its opacity rises over the first fifth of its own time range. For OUT, each item
 * fades linearly to zero by a per-item fraction of its range, taken from a random list kept at one
 * entry per item. animateChangeReady sets the start pose, animateChangeTo sets each frame and
 * animateChangeEnd leaves the final state. All three walk lines, words and items in the same
 * order, so the flat item index lines up with mItemValues, mTimeRanges and the fade list.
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

public class GLRenderLetterLineItemRolyPolyReverseAnimation extends GLRenderLetterLineItemAnimation {

    public enum Type {
        IN(0),
        OUT(1);
        private final int value;
        Type(int value) { this.value = value; };
    }

    /**
     * Set at construction; picks the rotate-in path or the fade-out path in every per-frame
     * method.
     */
    protected Type mType;

    protected float mPerspectiveTargetValue;

    /**
     * Length of the IN motion in frames. The section boundaries are frame numbers divided by it,
     * so it must be set before initSectionAnimationDuration runs.
     */
    protected float mDefaultInAnimationDurationFrame;
    /**
     * Section boundaries as fractions of an item's progress; each pair of adjacent entries bounds
     * one section.
     */
    protected List<Float> mSectionAnimationDurationList;

    /**
     * X rotation in degrees at each section boundary; section s moves from entry s toward entry
     * s+1.
     */
    protected List<Float> mSectionTargetXDegreeList;
    /**
     * Easing curve per section, indexed like the sections.
     */
    protected List<AGBezierRatio> mSectionAngleCurveList;

    // Random values for fade-out.
    protected List<Float> mFadeRandomList;

    // Set once the items have been put into their starting state.
    protected boolean isAlreadyReady = false;

    /**
     * Overrides the base class's field-of-view value for this animation.
     */
    @Override
    protected float defaultFov() {
        return 140.0f;
    }

    /**
     * Stores the given fade list itself, not a copy, so the resizing done in setRandomArray is
     * seen by any other holder of that list.
     */
    public GLRenderLetterLineItemRolyPolyReverseAnimation(GLContext glContext, double timeBegin, double timeEnd, Type type, List<Float> fadeRandomList) {
        super(glContext, timeBegin, timeEnd);

        mType = type;
        mFadeRandomList = fadeRandomList;

        // init runs after the field assignments; it fills the section tables and sets item
        // projection.
        init();
    }

    /**
     * When the source is this class, the type, curves, projection mode and section tables are
     * taken from it by reference, so both instances share the same lists; init is not run here.
     */
    public GLRenderLetterLineItemRolyPolyReverseAnimation(GLRenderLetterAnimation glLetterAnimation) {
        super(glLetterAnimation);

        if (glLetterAnimation instanceof GLRenderLetterLineItemRolyPolyReverseAnimation) {
            GLRenderLetterLineItemRolyPolyReverseAnimation glLetterAnimationLineItemRolyPoly = (GLRenderLetterLineItemRolyPolyReverseAnimation) glLetterAnimation;

            mType = glLetterAnimationLineItemRolyPoly.mType;
            mFadeRandomList = glLetterAnimationLineItemRolyPoly.mFadeRandomList;
            mPerspectiveTargetValue = glLetterAnimationLineItemRolyPoly.mPerspectiveTargetValue;
            mCurve = glLetterAnimationLineItemRolyPoly.mCurve;
            mProjectionMode = glLetterAnimationLineItemRolyPoly.mProjectionMode;
            mDefaultInAnimationDurationFrame = glLetterAnimationLineItemRolyPoly.mDefaultInAnimationDurationFrame;
            mSectionAnimationDurationList = glLetterAnimationLineItemRolyPoly.mSectionAnimationDurationList;
            mSectionTargetXDegreeList = glLetterAnimationLineItemRolyPoly.mSectionTargetXDegreeList;
            mSectionAngleCurveList = glLetterAnimationLineItemRolyPoly.mSectionAngleCurveList;
        }
    }

    protected void init() {
        // Order matters: initDefaultDurationFrame must run before initSectionAnimationDuration,
        // whose entries divide by the frame count.
        initCurve();
        initDefaultDurationFrame();
        initSectionAnimationDuration();
        initSectionTargetXAngle();
        initAngleCurveList();
        initPerspectiveValue();

        mProjectionMode = ProjectionMode.ITEM;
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
        // Frames 0, 4, 7, 11, 14, 17 and 20 out of 20 give boundaries 0, 0.2, 0.35, 0.55, 0.7,
        // 0.85 and 1.0, that is six sections, one per entry of mSectionAngleCurveList.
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
        // Starts at -85 (the pose set in animateChangeReady), swings to 30, back to -20, then to
        // 5, and settles at 0; getSectionTarget reads entries s and s+1 for s from 0 to 5.
        mSectionTargetXDegreeList.add(-85.0f);
        mSectionTargetXDegreeList.add(0.0f);
        mSectionTargetXDegreeList.add(30.0f);
        mSectionTargetXDegreeList.add(-20.0f);
        mSectionTargetXDegreeList.add(0.0f);
        mSectionTargetXDegreeList.add(5.0f);
        mSectionTargetXDegreeList.add(0.0f);
        mSectionTargetXDegreeList.add(0.0f);
    }

    protected void initAngleCurveList() {
        mSectionAngleCurveList = new ArrayList<>();
        // Six curves, one per section; section 0 uses a different start control point from the
        // rest.
        AGBezierRatio angleCurve0 = new AGBezierRatio();
        angleCurve0.setStartForce(new AGPointD(0.43, 0.0));
        angleCurve0.setEndForce(new AGPointD(0.64, 1.0));
        angleCurve0.calculate();

        AGBezierRatio angleCurve1 = new AGBezierRatio();
        angleCurve1.setStartForce(new AGPointD(0.33, 0.0));
        angleCurve1.setEndForce(new AGPointD(0.74, 1.0));
        angleCurve1.calculate();

        AGBezierRatio angleCurve2 = new AGBezierRatio();
        angleCurve2.setStartForce(new AGPointD(0.33, 0.0));
        angleCurve2.setEndForce(new AGPointD(0.64, 1.0));
        angleCurve2.calculate();

        AGBezierRatio angleCurve3 = new AGBezierRatio();
        angleCurve3.setStartForce(new AGPointD(0.33, 0.0));
        angleCurve3.setEndForce(new AGPointD(0.64, 1.0));
        angleCurve3.calculate();

        AGBezierRatio angleCurve4 = new AGBezierRatio();
        angleCurve4.setStartForce(new AGPointD(0.33, 0.0));
        angleCurve4.setEndForce(new AGPointD(0.64, 1.0));
        angleCurve4.calculate();

        AGBezierRatio angleCurve5 = new AGBezierRatio();
        angleCurve5.setStartForce(new AGPointD(0.33, 0.0));
        angleCurve5.setEndForce(new AGPointD(0.64, 1.0));
        angleCurve5.calculate();

        mSectionAngleCurveList.add(angleCurve0);
        mSectionAngleCurveList.add(angleCurve1);
        mSectionAngleCurveList.add(angleCurve2);
        mSectionAngleCurveList.add(angleCurve3);
        mSectionAngleCurveList.add(angleCurve4);
        mSectionAngleCurveList.add(angleCurve5);
    }

    protected void initPerspectiveValue() {
        mPerspectiveTargetValue = 100.0f;
    }

    @Override
    public void refreshAnimation() {
        // After the base refresh, the fade list is resized to the current item count.
        super.refreshAnimation();
        setRandomArray();
    }

    @Override
    public void change(LetterText letterText, Time duration, Time offset, double speed) {
        super.change(letterText, duration, offset, speed);

        // A null text keeps the current fade list.
        if (letterText != null) {
            mFadeRandomList = letterText.getValue().getFadeRandomList();
        }
    }

    // Make randomly.
    protected void setRandomArray() {
        // Keeps the list at exactly mTotalItemCount entries. When the size already matches, the
        // method returns at once, skipping both the 1.0 check and the hand-off to mAnimateObject.
        int renewFadeRandomListSize = mFadeRandomList.size();
        if (renewFadeRandomListSize == mTotalItemCount) return;

        // Randomize the values to fade-out.
        if (renewFadeRandomListSize < mTotalItemCount) {

            // Add values as much as increased.
            int width = mTotalItemCount - renewFadeRandomListSize;
            // New entries come from fadeOutDurationRandomValue; the existing entries are left
            // unchanged.
            for (int index = 0; index < width; index++) {
                mFadeRandomList.add(fadeOutDurationRandomValue());
            }

        } else {

            // Delete values as much as decreased.
            int width = renewFadeRandomListSize - mTotalItemCount;
            // Trims from the end, so the first mTotalItemCount items keep their values.
            for (int index = 0; index < width; index++) {
                mFadeRandomList.remove(mFadeRandomList.size() - 1);
            }
        }

        // To decide whether the last fade-out value.
        boolean isLastFadeOutFound = false;
        // Looks for an entry exactly equal to 1.0. Such an item fades over its whole range and
        // reaches zero only at the end.
        for (int index = 0; index < mFadeRandomList.size(); index++) {
            if (1.0f == mFadeRandomList.get(index)) {
                isLastFadeOutFound = true;
                break;
            }
        }

        // Re-decide the last fade-out value.
        if (!isLastFadeOutFound) {
            // Picks an index in [0, size) and rebuilds the list with 1.0 there; for an empty list
            // the index is 0 and the rebuilt list stays empty.
            int lastFadeOutIndex = (int) (Math.random() * mFadeRandomList.size());

            List<Float> fadeRandomListReforming = new ArrayList<>();
            for (int index = 0; index < mFadeRandomList.size(); index++) {

                if (index == lastFadeOutIndex) {
                    fadeRandomListReforming.add(1.0f);
                } else {
                    fadeRandomListReforming.add(mFadeRandomList.get(index));
                }
            }

            // The rebuilt list replaces the field, so the list passed in to the constructor is no
            // longer the one in use.
            mFadeRandomList = fadeRandomListReforming;
        }

        // Stores the final list on the animated object's value.
        mAnimateObject.getValue().setFadeRandomList(mFadeRandomList);
    }

    protected float fadeOutDurationRandomValue() {
        int durationValueRangeMax = 72000;
        int durationValueRangeMin = 28000;
        // Math.random() in [0,1) times 72001 plus 28000 gives [28000, 100001). Dividing by 1000
        // and then by 100 yields a fraction in [0.28, 1.00001); for example, 0.5 gives 64000.5,
        // which becomes 0.640005.
        double durationValue = Math.random() * ((double) durationValueRangeMax + 1) + durationValueRangeMin;

        return (float) (durationValue / 1000) / 100.0f;
    }

    @Override
    public void animateChangeReady() {
        // Set first, so later animateChangeTo calls compute frames instead of coming back here.
        isAlreadyReady = true;

        mTextValue.reset();

        int itemCount = 0;
        for (int index = 0; index < mTotalLineCount; index++) {
            LetterLine letterLine = mAnimateObject.getLine(index);

            for (int jndex = 0; jndex < letterLine.size(); jndex++) {
                LetterWord letterWord = letterLine.getWord(jndex);

                for (int kndex = 0; kndex < letterWord.size(); kndex++) {
                    mItemValues.get(itemCount).reset();

                    // OUT items are left at their reset values.
                    if (mType == Type.IN) {
                        mItemValues.get(itemCount).opacity = 0.0f;

                        final float uvDivider = 2.0f;
                        AGRectF targetItemFrame = letterWord.getItem(kndex).getItemFrame(0.0f, uvDivider);

                        // Translating, rotating and translating back rotates the item about the X
                        // axis through a pivot at its horizontal centre and at top + 0.35 *
                        // height, instead of about the origin.
                        Matrix.translateM(mItemValues.get(itemCount).model, 0, targetItemFrame.centerX(), targetItemFrame.top() + (targetItemFrame.height() * 0.35f), 0.0f);
                        // Entry 0 is -85 degrees, the angle getSectionTarget gives just after
                        // progress 0.
                        Matrix.rotateM(mItemValues.get(itemCount).model, 0, mSectionTargetXDegreeList.get(0), 1.0f, 0.0f, 0.0f);
                        Matrix.translateM(mItemValues.get(itemCount).model, 0, -targetItemFrame.centerX(), -targetItemFrame.top() - (targetItemFrame.height() * 0.35f), 0.0f);
                    }

                    itemCount++;
                }
            }
        }

        // Fills the fade list when it has no entries.
        if (mFadeRandomList.isEmpty()) setRandomArray();
    }

    @Override
    public void animateChangeTo(Time timeTo) {
        // If not yet ready and timeTo.value is below 33333, this call only sets the start pose.
        // Once ready, or at larger values, every call computes a frame.
        if (!isAlreadyReady && timeTo.value < 33333L) animateChangeReady();
        else {

            if (mFadeRandomList.isEmpty()) setRandomArray();

            mTextValue.reset();

            int itemCount = 0;
            for (int index = 0; index < mTotalLineCount; index++) {
                LetterLine letterLine = mAnimateObject.getLine(index);

                for (int jndex = 0; jndex < letterLine.size(); jndex++) {
                    LetterWord letterWord = letterLine.getWord(jndex);

                    for (int kndex = 0; kndex < letterWord.size(); kndex++) {
                        mItemValues.get(itemCount).reset();

                        // Progress of this item within its own time range; itemCount must follow
                        // the same order as mTimeRanges.
                        float currentTime = mTimeRanges.get(itemCount).getRatioF(timeTo);
                        if (mType == Type.IN) {

                            // Opacity is 5 * progress, capped at 1: progress 0.1 gives 0.5, and
                            // 0.2 or more gives full opacity, matching the end of section 0.
                            mItemValues.get(itemCount).opacity = (currentTime * 5.0f) > 1.0f ? 1.0f : (currentTime * 5.0f);
                            final float uvDivider = 2.0f;
                            AGRectF targetItemFrame = letterWord.getItem(kndex).getItemFrame(0.0f, uvDivider);

                            Matrix.translateM(mItemValues.get(itemCount).model, 0, targetItemFrame.centerX(), targetItemFrame.top() + (targetItemFrame.height() * 0.35f), 0.0f);

                            float targetTargetXAngle = getSectionTarget(currentTime);
                            Matrix.rotateM(mItemValues.get(itemCount).model, 0, targetTargetXAngle, 1.0f, 0.0f, 0.0f);

                            Matrix.translateM(mItemValues.get(itemCount).model, 0, -targetItemFrame.centerX(), -targetItemFrame.top() - (targetItemFrame.height() * 0.35f), 0.0f);
                        } else {
                            float outAnimationStartTime = mFadeRandomList.get(itemCount);
                            // Simplifies to 1 - progress / fadeValue, so opacity falls linearly
                            // and hits 0 when progress reaches the item's fade value. With 0.5,
                            // progress 0.25 gives 0.5 and progress 0.5 gives 0; negative results
                            // are clamped to 0.
                            float targetOpacity = ((1.0f - currentTime) - 1.0f + outAnimationStartTime) / outAnimationStartTime;
                            mItemValues.get(itemCount).opacity = targetOpacity < 0 ? 0 : targetOpacity;
                        }

                        itemCount++;
                    }
                }
            }
        }
    }

    @Override
    public void animateChangeEnd() {
        // Cleared so the next run prepares its start pose again.
        isAlreadyReady = false;

        mTextValue.reset();

        for (int index = 0; index < mTotalItemCount; index++) {
            mItemValues.get(index).reset();

            // OUT items end hidden; IN items keep their reset values.
            if (mType == Type.OUT) {
                mItemValues.get(index).opacity = 0.0f;
            }
        }
    }

    /**
     * Returns the X angle in degrees for an item's progress, from 0 to 1, in the IN motion.
     */
    protected float getSectionTarget(float currentTime) {
        int sectionIndex = 0;

        // Picks the section whose boundaries enclose the progress; progress at or past 0.85 falls
        // into section 5.
        if (currentTime > mSectionAnimationDurationList.get(0) && currentTime < mSectionAnimationDurationList.get(1)) sectionIndex = 0;
        else if (currentTime < mSectionAnimationDurationList.get(2)) sectionIndex = 1;
        else if (currentTime < mSectionAnimationDurationList.get(3)) sectionIndex = 2;
        else if (currentTime < mSectionAnimationDurationList.get(4)) sectionIndex = 3;
        else if (currentTime < mSectionAnimationDurationList.get(5)) sectionIndex = 4;
        else sectionIndex = 5;

        float curTime = currentTime;
        float minTime = mSectionAnimationDurationList.get(sectionIndex);
        float sectionDuration = mSectionAnimationDurationList.get(sectionIndex + 1) - minTime;

        // Within the section, curTime runs from 1 at its start to 0 at its end: progress 0.1 in
        // section 0 (0 to 0.2) gives 1 - 0.1 / 0.2 = 0.5.
        curTime = curTime - minTime;
        curTime = curTime / sectionDuration;
        curTime = sectionDuration > 0 ? 1.0f - curTime : curTime;

        // Size of the angle change across the section, for example |0 - (-85)| = 85 for section 0.
        float diffDegree = mSectionTargetXDegreeList.get(sectionIndex + 1) - mSectionTargetXDegreeList.get(sectionIndex);
        diffDegree = diffDegree > 0 ? diffDegree : mSectionTargetXDegreeList.get(sectionIndex) - mSectionTargetXDegreeList.get(sectionIndex + 1);
        // The angle is the section's end angle plus the eased curTime times that size, signed by
        // changeDirection so the offset points back toward the start angle. Section 0 at progress
        // 0.1 yields 0 - r(0.5) * 85, where r is the curve value.
        diffDegree = (float) mSectionAngleCurveList.get(sectionIndex).getRatioValue(curTime) * diffDegree * changeDirection(sectionIndex);
        diffDegree = mSectionTargetXDegreeList.get(sectionIndex + 1) + diffDegree;

        return diffDegree;
    }

    /**
     * Sign of the offset in getSectionTarget: +1 for sections 2 and 5, whose start angles (30, 5)
     * lie above their end angles (-20, 0), and -1 for the rest, whose start angles lie below their
     * end angles.
     */
    protected float changeDirection(int sectionIndex) {
        float targetDirection = -1.0f;
        if (sectionIndex == 2 || sectionIndex == 5) targetDirection = 1.0f;

        return targetDirection;
    }
}
