/*
 * Pops the whole text in by scaling its model matrix from zero to past full size, then slightly
 * under it, then back to full size. The init steps must run in order, because each segment's ratio
 * is computed from the durations and target scales set just before it. animateChangeReady
 * collapses the text to zero scale. animateChangeTo rebuilds the matrix each frame from the time
 * ratio, over three segments. animateChangeEnd clears the ready flag and resets to the identity
 * transform.
 */
package com.privodex.gl.render.letter.animation.total;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterTotalBounceAnimation extends GLRenderLetterAnimation {

    /**
     * Set by the ready call and cleared by the end call, so the first frame of a run sets up the
     * zero-scale pose only once.
     */
    protected boolean isAlreadyReady = false;

    /**
     * Segment lengths as fractions of the time range; they add up to 1.0, so the middle segment
     * starts at 0.625 and the end segment at 0.8.
     */
    protected float mFrontAnimationDuration;
    protected float mMiddleAnimationDuration;
    protected float mEndAnimationDuration;

    protected float mFrontAnimationTargetScale;
    protected float mMiddleAnimationTargetScale;
    protected float mEndAnimationTargetScale;

    protected float mFrontAnimationRatio;
    protected float mMiddleAnimationRatio;
    protected float mEndAnimationRatio;

    public GLRenderLetterTotalBounceAnimation(GLContext context) {
        super(context);
        this.init();
    }

    public GLRenderLetterTotalBounceAnimation(GLRenderLetterAnimation animation) {
        super(animation);
        this.init();
    }

    ////////////////////
    // Initializing
    ////////////////////

    protected void init() {
        this.initCurve();
        this.initBounceDuration();
        this.initBounceTargetScale();
        this.initBounceRatio();
    }

    protected void initCurve() {

        AGBezierRatio ratio = new AGBezierRatio();
        ratio.setStartForce(new AGPointD(0.33, 0.0));
        ratio.setEndForce(new AGPointD(0.67, 1.0));
        ratio.calculate();

        mCurve = ratio;
    }

    protected void initBounceDuration() {
        mFrontAnimationDuration = 0.625f;
        mMiddleAnimationDuration = 0.175f;
        mEndAnimationDuration = 0.2f;
    }

    protected void initBounceTargetScale() {
        mFrontAnimationTargetScale = 1.25f;
        mMiddleAnimationTargetScale = 0.97f;
        mEndAnimationTargetScale = 1.0f;
    }

    protected void initBounceRatio() {
        // Each ratio turns a segment's elapsed time into curve input: 1.25 / 0.625 = 2.0 for the
        // front, 0.97 / 0.175 ≈ 5.54 for the middle and 1.0 / 0.2 = 5.0 for the end.
        mFrontAnimationRatio = mFrontAnimationTargetScale / mFrontAnimationDuration;
        mMiddleAnimationRatio = mMiddleAnimationTargetScale / mMiddleAnimationDuration;
        mEndAnimationRatio = mEndAnimationTargetScale / mEndAnimationDuration;
    }

    /////////////////////////////////////////////
    // Override - animation total change event
    /////////////////////////////////////////////

    @Override
    public void animateChangeReady() {
        isAlreadyReady = true;

        // 미리 형태를 초기화시킴
        mTextValue.reset();
        Matrix.scaleM(mTextValue.model, 0, 0.0f, 0.0f, 0.0f);

    }

    @Override
    public void animateChangeTo(Time time) {

        // 애니메이션 시작 - 애니메이션이 이미 준비가 되있지 않을 때
        // 조금의 텀을 줘서 끊어짐을 방지한다.
        if (!isAlreadyReady && time.value < 33333) {
            // Before ready has run and while the time value is under 33333, the frame only applies
            // the zero-scale pose and returns, which gives a short lead-in.
            animateChangeReady();
            return;
        }

        float timeRatio;

        // 최초의 시간은 0.0을 계산할 수 없음
        if (time.getSeconds() == 0.0) {
            timeRatio = 0.0f;

        } else {
            timeRatio = (float) getTimeRange().getRatio(time);

        }

        float remappedRatio = 1.0f;

        // Example: at time ratio 0.9 the end segment gets curve input (0.9 - 0.8) × 5.0 = 0.5,
        // giving scale 0.97 + 0.03 × curve(0.5). The middle segment runs its curve input backwards
        // from 1.0, so the scale falls from 1.25 toward 0.97.
        if (timeRatio < mFrontAnimationDuration) {

            // 맨앞 애니메이션 구간
            remappedRatio = (float) mCurve.getRatioValue(timeRatio * mFrontAnimationRatio) * mFrontAnimationTargetScale;

        } else if (timeRatio < (mFrontAnimationDuration + mMiddleAnimationDuration)) {

            // 가운데 구간 애니, 최고값에서 애니가 끝난다고 했으니 뒤에서 앞으로 계산
            remappedRatio = (float) mCurve.getRatioValue(1.0f - (timeRatio - mFrontAnimationDuration) * mMiddleAnimationRatio) * (mFrontAnimationTargetScale - mMiddleAnimationTargetScale) + mMiddleAnimationTargetScale;

        } else {

            // 마지막 애니
            remappedRatio = (float) mCurve.getRatioValue((timeRatio - mFrontAnimationDuration - mMiddleAnimationDuration) * mEndAnimationRatio) * (mEndAnimationTargetScale - mMiddleAnimationTargetScale) + mMiddleAnimationTargetScale;

        }

        // Reset first, so each frame's scale replaces the previous one instead of compounding with
        // it.
        mTextValue.reset();
        Matrix.scaleM(mTextValue.model, 0, remappedRatio, remappedRatio, 0.0f);

    }

    @Override
    public void animateChangeEnd() {
        // 기본값
        isAlreadyReady = false;
        mTextValue.reset();
    }

}
