/*
 * Flips each letter item about a vertical axis through its own center, one item after another on
 * the staggered time ranges from the parent class. Type IN spins items in over several turns and
 * keeps them hidden until their range starts. Type OUT turns them 90 degrees and fades them over
 * the last tenth of their range. init must run after mType is set because the curve depends on it,
 * and animateChangeTo walks lines, words and items in the same order the ranges were built, so the
 * running index lines up.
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

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterLineItemFlipVerticalAnimation extends GLRenderLetterLineItemAnimation {

    public static enum Type {
        IN (0),
        OUT (1);
        private final int value;
        Type(int value) { this.value = value; }
    }

	protected Type mType;
	protected float mPerspectiveAngle;

    /**
     * The section fractions below are divided by this frame count.
     */
    protected float mDefaultInAnimationDurationFrame;
    protected List<Float> mSectionAnimationDurationList;

    /**
     * Holds two eased curves built in initAngleCurveList; a copy made from this animation shares
     * the same list object.
     */
    protected List<AGBezierRatio>  mSectionAngleCurveList;

    protected int mMaxItems;

	protected boolean isAlreadyReady = false;


    ////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////

    public GLRenderLetterLineItemFlipVerticalAnimation(GLContext context,
                                                       double defaultLineInterval, double defaultItemInterval,
                                                       Type type) {
        super(context, defaultLineInterval, defaultItemInterval);

        mType = type;
        init();
    }

    public GLRenderLetterLineItemFlipVerticalAnimation(GLRenderLetterAnimation animation) {
        super(animation);

        if(animation instanceof GLRenderLetterLineItemFlipVerticalAnimation) {
            // Copies skip init and take the source's curve and lists by reference, so both
            // animations share those objects; for any other source type these fields stay at their
            // defaults.
            GLRenderLetterLineItemFlipVerticalAnimation animationCast = (GLRenderLetterLineItemFlipVerticalAnimation)animation;

            mType = animationCast.mType;
            mPerspectiveAngle = animationCast.mPerspectiveAngle;
            mCurve = animationCast.mCurve;
            mProjectionMode = animationCast.mProjectionMode;

            mDefaultInAnimationDurationFrame = animationCast.mDefaultInAnimationDurationFrame;
            mSectionAnimationDurationList = animationCast.mSectionAnimationDurationList;
            mSectionAngleCurveList = animationCast.mSectionAngleCurveList;
            mMaxItems = animationCast.mMaxItems;
        }
    }

    @Override
    public void initValuesBack() {
        super.initValuesBack();
    }

    ////////////////////////////////////////////////////////////////
    // Init
    ////////////////////////////////////////////////////////////////

	protected void init() {
        // Order matters: initCurve reads mType, and initSectionAnimationDuration divides by the
        // frame count set just before it.
        initCurve();
        initDefaultDurationFrame();
        initSectionAnimationDuration();
        initAngleCurveList();

        initPerspectiveValue();

        mProjectionMode = ProjectionMode.ITEM;
	}
	
	protected void initCurve() {
		AGBezierRatio curve = new AGBezierRatio();
        if(mType == Type.IN) {
            curve.setStartForce(new AGPointD(0.17, 0.f));
            curve.setEndForce(new AGPointD(0.4, 1.f));
        } else {
            curve.setStartForce(new AGPointD(0.f, 0.f));
            curve.setEndForce(new AGPointD(1.f, 1.f));
        }
        curve.calculate();
        mCurve = curve;
	}


    protected void initDefaultDurationFrame() {
        mDefaultInAnimationDurationFrame = 20.f;
    }

    protected void initSectionAnimationDuration() {
        mSectionAnimationDurationList = new ArrayList<>();
        // Section boundaries as fractions of the 20 frames: 0, 0.2, 0.35, 0.55, 0.7, 0.85 and 1.
        mSectionAnimationDurationList.add(0.f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(4.f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(7.f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(11.f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(14.f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(17.f / mDefaultInAnimationDurationFrame);
        mSectionAnimationDurationList.add(20.f / mDefaultInAnimationDurationFrame);
    }

    protected void initAngleCurveList() {
        mSectionAngleCurveList = new ArrayList<>();

        AGBezierRatio angleCurve = new AGBezierRatio();
        angleCurve.setStartForce(new AGPointD(0.43, 0.f));
        angleCurve.setEndForce(new AGPointD(0.64, 1.f));
        angleCurve.calculate();

        AGBezierRatio angleCurve2 = new AGBezierRatio();
        angleCurve2.setStartForce(new AGPointD(0.33, 0.f));
        angleCurve2.setEndForce(new AGPointD(0.74, 1.f));
        angleCurve2.calculate();

        mSectionAngleCurveList.add(angleCurve);
        mSectionAngleCurveList.add(angleCurve2);
    }

	protected void initPerspectiveValue() {
		// Base angle in degrees for Matrix.rotateM; IN scales it by 2.5 to 8, OUT by 0 to 1.
		mPerspectiveAngle = 90.f;
	}

	////////////////////////////////////////////////////////////////
	// Animation
	////////////////////////////////////////////////////////////////
	
	@Override
	public void animateChangeReady() {
        // Ready 상태로 변경
        isAlreadyReady = true;

        // IN items start hidden so none shows before its range begins; OUT items keep the values
        // reset() leaves.
        for(int i=0; i<mTotalItemCount; i++) {

            // Value Reset
            mItemValues.get(i).reset();

            // IN Animation 일 때만 처리
            if(mType == Type.IN) {
                mItemValues.get(i).opacity = 0.f;
            }
        }

        mTextValue.reset();
	}

	@Override
    public void animateChangeTo(Time time) {
        // Until the ready step has run, a time below 33333 only applies the start state for this
        // frame.
        if(!isAlreadyReady && time.value < 33333) {
            animateChangeReady();
            return;
        }

        int itemIndex = 0;
        for (int l = 0; l < mAnimateObject.getLineCount(); l++) {

            LetterLine line = mAnimateObject.getLine(l);
            for (int w = 0; w < line.size(); w++) {
                LetterWord word = line.getWord(w);

                for (int i = 0; i < word.size(); i++) {

                    // TimeRange 위치를 가져옴
                    float ratio = mTimeRanges.get(itemIndex).getRatioF(time);
                    // The curve maps the item's raw range ratio to the eased value that drives the
                    // angle, while the opacity checks use the raw ratio.
                    float ratioAnimation = (float) mCurve.getRatioValue(ratio);

                    // Value Reset
                    mItemValues.get(itemIndex).reset();
                    
                    float angle;
                    AGRectF itemFrame = word.getItem(i).getItemFrame(0.f, 2.f);
                    // Translating to the item center, rotating about Y, then translating back
                    // makes the rotation pivot on the item's center rather than the origin, since
                    // Matrix post-multiplies each step onto the model.
                    Matrix.translateM(
                            mItemValues.get(itemIndex).model, 0, itemFrame.centerX(), itemFrame.centerY(), 0);

                    if(mType == Type.IN) {
                        // The IN angle runs from 90 × 2.5 = 225 degrees at eased 0 to 90 × 8 = 720
                        // degrees at eased 1, so the item ends two full turns round, facing front.
                        angle = mPerspectiveAngle * (
                                2.5f + 5.5f * ratioAnimation );
                    // opacity
                        if(ratio <= 0) {
                            mItemValues.get(itemIndex).opacity = 0.f;
                        }
                    } else {
                        // OUT turns from 0 to 90 degrees, leaving the item edge-on at the end.
                        angle = mPerspectiveAngle * (ratioAnimation);
                        
                        //일정 시간 이후부터는 opacity 줄여주기
                        if(ratio < 0.9F){
                            mItemValues.get(itemIndex).opacity = 1.f;
                        } else {
                            // Fades linearly over the last tenth of the range: ratio 0.95 gives
                            // 0.5, and ratio 1 gives 0.
                            mItemValues.get(itemIndex).opacity = (1 - ratio) * 10.f;
                        }    
                    }
                    
                    Matrix.rotateM(mItemValues.get(itemIndex).model, 0, angle, 0, 1, 0);
                    Matrix.translateM(mItemValues.get(itemIndex).model, 0, -itemFrame.centerX(), -itemFrame.centerY(), -0);

                    itemIndex++;
                }
            }
        }
	}
	
	@Override
	public void animateChangeEnd() {
        // Ready 상태 해제
        isAlreadyReady = false;

        for(int i=0; i<mTotalItemCount; i++) {

            // Value Reset
            mItemValues.get(i).reset();

            // OUT Animation 일 때만 처리
            if(mType == Type.OUT) {
                // OUT items stay hidden after the end; IN items keep their reset values.
                mItemValues.get(i).opacity = 0.f;
            }
        }
        mTextValue.reset();
	}

}
