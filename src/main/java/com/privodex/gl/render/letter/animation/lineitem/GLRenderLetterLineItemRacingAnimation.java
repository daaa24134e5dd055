/*
 * Slides letter items horizontally into or out of place, one by one, on the staggered time ranges
 * from the parent class. change records the widest non-spacing item, and the slide distance is
 * that width times the offset passed in. On each frame, makeStartMoveList gives every item a small
 * start delay based on its position in its line. IN items wait for their delay, then fade in and
 * glide to rest; OUT items fade and slide the other way from the start of their range.
 */
package com.privodex.gl.render.letter.animation.lineitem;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierInterface;
import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.function.letter.LetterItem;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterLineItemRacingAnimation extends GLRenderLetterLineItemAnimation {

	public static enum Type {
		IN (0),
		OUT (1);
		private final int value;
		Type(int value) { this.value = value; }
	}

    protected Type mType;
    /**
     * Multiplier on the widest item width that gives the slide distance; its sign decides which
     * side items move on.
     */
    protected float mItemOffset;

    protected AGBezierRatio mItemMoveCurve;
    /**
     * Per-item start delays, as fractions of each item's range, rebuilt on every frame.
     */
    protected List mStartList;
    /**
     * Widest item frame width seen by change; it is only ever raised, never cleared.
     */
    protected float mItemWidth;

    protected boolean isAlreadyReady = false;

    ////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////

    public GLRenderLetterLineItemRacingAnimation(GLContext context,
                                                 double defaultLineInterval, double defaultItemInterval,
                                                 Type type,
                                                 float offset) {
        super(context, defaultLineInterval, defaultItemInterval);

        mType = type;

        mItemOffset = offset;

        init();
    }

    public GLRenderLetterLineItemRacingAnimation(GLRenderLetterAnimation animation) {
        super(animation);

        if(animation instanceof GLRenderLetterLineItemRacingAnimation) {
            GLRenderLetterLineItemRacingAnimation animationCast = (GLRenderLetterLineItemRacingAnimation) animation;

            mType = animationCast.mType;

            mItemOffset = animationCast.mItemOffset;
        }

        // init runs after mType is copied because the curve depends on it; for other source types
        // mType stays null, so the OUT curve is chosen.
        init();
    }

    protected void init() {
        initCurve();
    }

    protected void initCurve() {
        AGBezierRatio curve = new AGBezierRatio();
        if(mType == Type.IN) {
            curve.setStartForce(new AGPointD(0.f, 0.f));
            curve.setEndForce(new AGPointD(1.f, 1.f));
        } else {
            curve.setStartForce(new AGPointD(0.93F, 0.09F));
            curve.setEndForce(new AGPointD(0.87F, 0.36F));
        }
        curve.calculate();

        mCurve = curve;

        // This curve drives position only; mCurve drives IN opacity and all of OUT.
        mItemMoveCurve = new AGBezierRatio();
        mItemMoveCurve.setStartForce(new AGPointD(0.27F, 0.97F));
        mItemMoveCurve.setEndForce(new AGPointD(0.27F, 1.f));
        mItemMoveCurve.calculate();
    }

    @Override
    public void change(LetterText animateObject, Time duration, Time offset, double speed) {
        super.change(animateObject, duration, offset, speed);

		// 각 아이템의 너비 중 가장 큰 너비를 구함 (최대치를 기준으로 향후 계산에 사용)
        if(animateObject != null) {
            for (int l = 0; l < animateObject.getLineCount(); l++) {
                LetterLine itemLine = animateObject.getLine(l);

                for (int w = 0; w < itemLine.size(); w++) {
                    LetterWord itemWord = itemLine.getWord(w);

                    for (int i = 0; i < itemWord.size(); i++) {
                        LetterItem item = itemWord.getItem(i);
                        // Spacing items are skipped so that spaces do not set the slide width.
                        if (!item.isSpacing()) {
                            if (item.getItemFrame(0.f, 2.f).width() > mItemWidth) {
                                mItemWidth = item.getItemFrame(0.f, 2.f).width();
                            }
                        }
                    }
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    // Animation
    ////////////////////////////////////////////////////////////////

    @Override
    public void animateChangeReady() {
        // Ready 상태로 변경
        isAlreadyReady = true;


        mTextValue.opacity = 1.f;

        for(int i=0; i<mTotalItemCount; i++) {
            // Value Reset
            mItemValues.get(i).reset();

            // IN Animation 일 때만 처리
            if(mType == Type.IN) {
                mItemValues.get(i).opacity = 0;
            }
        }

        if(mType == Type.IN) {
            // For IN the text is hidden as well, so nothing shows before the items begin; OUT
            // keeps it at 1.
            mTextValue.opacity = 0.f;
        }

    }

    @Override
    public void animateChangeTo(Time time) {
        // Until the ready step has run, a time below 33333 only applies the start state for this
        // frame.
        if(!isAlreadyReady && time.value < 33333) {
            animateChangeReady();
            return;
        }

        // StartMoveList를 새로 만들어서 사용 (매 프레임 호출될 필요가 없음 => 성능 개선 필요)
        makeStartMoveList();

        for (int i = 0; i < mTotalItemCount; i++) {
            float ratio = (float) mTimeRanges.get(i).getRatio(time);
            // Example: a widest item of 40 and an offset of 2 give a slide of 80 units.
            float moveValue = mItemWidth * mItemOffset;
            float startMove = (float) mStartList.get(i);
            float ratioAnimation = 0.f;

            // Value Reset
            mItemValues.get(i).reset();

            if(mType == Type.IN) {
                // Before its delay passes, an IN item is hidden and parked a full slide away;
                // after that, timing runs on the ratio minus the delay.
                if (ratio > startMove) {
                    ratioAnimation = (float) mCurve.getRatioValue(ratio - startMove);
                    // Opacity is 2.5 times the eased progress, capped at 1, so an item is fully
                    // shown once its progress reaches 0.4.
                    mItemValues.get(i).opacity = (ratioAnimation * 2.5F) > 1.f ? 1.f : (ratioAnimation * 2.5F) ;

                    // Position eases from the full slide to 0: progress 0 leaves the item 80 units
                    // out in the example, and progress 1 puts it at rest.
                    ratioAnimation = 1 - ((float) mItemMoveCurve.getRatioValue(ratio - startMove));
                    Matrix.translateM(mItemValues.get(i).model, 0, moveValue * ratioAnimation, 0, 0);
                } else {
                    mItemValues.get(i).opacity = 0.f;
                    Matrix.translateM(mItemValues.get(i).model, 0, moveValue, 0, 0);
                }
            } else {
                // OUT ignores the start delays and moves toward minus the slide distance as it
                // fades out.
                ratioAnimation = (float) mCurve.getRatioValue(ratio);
                mItemValues.get(i).opacity = 1 - ratioAnimation;
                Matrix.translateM(mItemValues.get(i).model, 0, -moveValue * ratioAnimation, 0, 0);
            }

            // 임시로 모든 아이템 순회를 끝낸 뒤 애니메이션이 모두 되었을 때를 가정 => 애니메이션이 중지되었을 때로 Time을 제공해줘야 할 듯
            if(i == mTotalItemCount - 1){
                if(ratio > 0.99){
                    animateChangeEnd();
                }
            }
        }
        // 임시로 텍스트 opacity 가져옴
        mTextValue.opacity = 1.f;
    }

    @Override
    public void animateChangeEnd() {
        // Ready 상태 해제
        isAlreadyReady = false;

        for(int i=0; i<mTotalItemCount; i++) {

            // Value Reset
            if(mType == Type.IN) {
                mItemValues.get(i).reset();
            } else {
                mItemValues.get(i).reset();
                mItemValues.get(i).opacity = 0.f;
            }
        }

        mTextValue.opacity = 1.f;
    }

    protected void makeStartMoveList() {
        List startList = new ArrayList();
        // Delays restart at 0 for each line, so the k-th item of any line waits 0.016666668 × k of
        // its range; the third item (k = 2) waits about 0.0333.
        for(int l = 0; l < mAnimateObject.getLineCount(); l++){
            LetterLine line = mAnimateObject.getLine(l);
            // start offsets restart at every line
            int itemIndex = 0;
            for(int w=0; w < line.size(); w++){
                LetterWord word = line.getWord(w);
                for(int i=0; i < word.size(); i++){
                    startList.add(0.016666668F * itemIndex);
                    itemIndex++;
                }
            }
        }

        if(mStartList != null){
            mStartList = null;
        }
        mStartList = startList;
    }
}
