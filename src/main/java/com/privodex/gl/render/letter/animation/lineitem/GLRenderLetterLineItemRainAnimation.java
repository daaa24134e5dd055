/*
 * Animates each letter item of a text dropping in (IN) or dropping away (OUT) while fading, with
 * each item held back by its own random start delay. change() measures the tallest item frame and
 * uses that height as the travel distance, and takes the per-item delay list from the text value.
 * animateChangeTo() first calls animateChangeReady() on an early time to place items in their
 * start state. After that, each call resets every item and applies itemUpToCenter or
 * itemCenterToDown, and the last item passing 0.99 triggers animateChangeEnd(). setRandomArray()
 * keeps the delay list at one entry per item and writes it back to the animated object's value.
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

public class GLRenderLetterLineItemRainAnimation extends GLRenderLetterLineItemAnimation {

    public enum Type {
        IN(0),
        OUT(1),
        ;

        private final int value;

        private Type(int value) {
            this.value = value;
        }
    }

    /**
     * Set by animateChangeReady and cleared by animateChangeEnd, so the start-state setup runs
     * once per pass through the animation.
     */
    protected boolean isAlreadyReady = false;
    protected Type mType;
    protected AGBezierRatio mAlphaCurve;

    /**
     * Length of an item's move and fade as a fraction of its time-range ratio; 40/60 is about
     * 0.667, set in initFadeDuration.
     */
    protected float mAnimationDuration;

    /**
     * Vertical travel distance: 1.0 until change() replaces it with the tallest item frame height.
     */
    protected float mTextOffset;
    /**
     * Per-item start delays in units of 1/60 of the item's progress ratio; entry i belongs to item
     * i, and animateChangeTo reads one entry per item.
     */
    protected List<Float> mStartRandomList;

    public GLRenderLetterLineItemRainAnimation(GLContext glContext, double startTime, double duration, Type type, List<Float> randomList) {
        super(glContext, startTime, duration);

        mType = type;
        mStartRandomList = randomList;

        // init runs after mType is set because initCurve picks its control points from it.
        init();

    }

    public GLRenderLetterLineItemRainAnimation(GLRenderLetterAnimation animation) {
        super(animation);

        if(animation instanceof GLRenderLetterLineItemRainAnimation) {
            GLRenderLetterLineItemRainAnimation rainAml = (GLRenderLetterLineItemRainAnimation)animation;

            mType = rainAml.mType;

            mTextOffset = rainAml.mTextOffset;
            mAlphaCurve = rainAml.mAlphaCurve;

            mAnimationDuration = rainAml.mAnimationDuration;
            mStartRandomList = rainAml.mStartRandomList;
        }

        // init runs after the copy, so mTextOffset returns to 1.0 and the duration and both curves
        // are rebuilt; in effect only the type and the delay list carry over from the source.
        init();
    }

    protected void init() {
        mTextOffset = 1.0f;

        initCurve();
        initFadeDuration();
        initAlphaCurve();
    }

    protected void initCurve() {
        AGBezierRatio bezier = new AGBezierRatio();
        // IN and OUT get different control points, so dropping in and dropping away follow
        // different easing.
        if(mType == Type.IN) {
            bezier.setStartForce(new AGPointD(0.24, 0.89));
            bezier.setEndForce(new AGPointD(0.75, 1.00));
        } else {
            bezier.setStartForce(new AGPointD(0.86, 0.40));
            bezier.setEndForce(new AGPointD(0.87, 1.00));
        }

        bezier.calculate();
        mCurve = bezier;
    }

    protected void initFadeDuration() {
        mAnimationDuration = 40f / 60f;
    }

    protected void initAlphaCurve() {
        AGBezierRatio bezier = new AGBezierRatio();
        bezier.setStartForce(new AGPointD(0, 0));
        bezier.setEndForce(new AGPointD(1, 1));

        bezier.calculate();
        mAlphaCurve = bezier;
    }

    @Override
    public void refreshAnimation() {
        super.refreshAnimation();

        // Resyncs the delay list with the item count once the base refresh has run.
        setRandomArray();
    }

    @Override
    public void change(LetterText text, Time duration, Time offset, double speed) {
        super.change(text, duration, offset, speed);

        if (null != text) {
            // With no items the maximum stays 0, so items only fade and do not move.
            float maxItemHeight = 0f;

            for (int i = 0; i < text.getLineCount(); i++) {
                LetterLine line = text.getLine(i);
                for (int k = 0; k < line.size(); k++) {
                    LetterWord word = line.getWord(k);
                    for (int n = 0; n < word.size(); n++) {
                        AGRectF itemFrame = word.getItem(n).getItemFrame(0.0f, 2.0f);
                        if (itemFrame.height() > maxItemHeight) {
                            maxItemHeight = itemFrame.height();
                        }
                    }
                }
            }
            mTextOffset = maxItemHeight;

            mStartRandomList = text.getValue().getStartRandomList();
        }
    }

    @Override
    public void animateChangeReady() {
        isAlreadyReady = true;

        float offset = -mTextOffset;

        // Every item is reset first; IN items are then shifted by -mTextOffset and hidden, while
        // OUT items start at rest.
        mTextValue.reset();
        for (int i = 0; i < mTotalItemCount; i++) {
            mItemValues.get(i).reset();
            if(mType == Type.IN) {
                Matrix.translateM(mItemValues.get(i).model, 0, 0, offset, 0);
                mItemValues.get(i).opacity = 0;
            }
        }
        if(mType == Type.IN) {
            mTextValue.opacity = 0;
        }

        // An empty list is filled with one random delay per item before animateChangeTo indexes
        // it.
        if(mStartRandomList.isEmpty())
            setRandomArray();
    }

    @Override
    public void animateChangeTo(Time time) {
        // While not ready, an early time only sets up the start state and returns without applying
        // motion on this call.
        if (!isAlreadyReady && time.value < 33333L) {
            animateChangeReady();
            return;
        }

        if(mStartRandomList.isEmpty())
            setRandomArray();

        // Each item's model is reset every call, so the translation applied below is absolute
        // rather than added to the previous frame's. The delay list must hold at least
        // mTotalItemCount entries.
        for (int i = 0; i < mTotalItemCount; i++) {
            mItemValues.get(i).reset();

            float percent = mTimeRanges.get(i).getRatioF(time);
            float startRand = mStartRandomList.get(i);
            if(mType == Type.IN) {
                itemUpToCenter(percent, startRand, i);
            } else {
                itemCenterToDown(percent, startRand, i);
            }

            // Only the last item's progress decides the end; once it passes 0.99, animateChangeEnd
            // runs and clears the ready flag.
            if(i == mTotalItemCount - 1) {
                if(percent > 0.99) {
                    animateChangeEnd();
                }
            }
        }

        mTextValue.opacity = 1f;

    }

    @Override
    public void animateChangeEnd() {
        isAlreadyReady = false;

        float offset = -mTextOffset;

        // IN items are reset to rest; OUT items get -mTextOffset added on top of their current
        // model translation and are hidden.
        for (int i = 0; i < mTotalItemCount; i++) {
            if(mType == Type.IN) {
                mItemValues.get(i).reset();
            } else {
                Matrix.translateM(mItemValues.get(i).model, 0, 0, offset, 0);
                mItemValues.get(i).opacity = 0;
            }
        }
        mTextValue.opacity = 1f;
    }

    protected void setRandomArray() {
        // Matching sizes return at once, which also skips the write-back at the end, so the zero
        // check and the sync only happen after a resize.
        if (mStartRandomList.size() == mTotalItemCount) {
            return;
        } else {
            // Missing entries get fresh random delays at the end; extra entries are dropped from
            // the end, so existing delays keep their item index.
            if (mStartRandomList.size() < mTotalItemCount) {
                int changeRand = mTotalItemCount - mStartRandomList.size();

                for (int i = 0; i < changeRand; i++) {
                    mStartRandomList.add(startAnimationFrameRandomValue());
                }
            }
            else {
                int changeRand = mStartRandomList.size() - mTotalItemCount;
                for (int i = 0; i < changeRand; i++) {
                    mStartRandomList.remove(mStartRandomList.size()-1);
                }

            }

            // At least one item must start with zero delay; otherwise a random index is set to 0.
            // Example: delays [6.2, 9.0, 14.5] with pick 1 become [6.2, 0, 14.5].
            boolean hasZero = false;
            for (int i = 0; i < mStartRandomList.size(); i++) {
                if(0f == mStartRandomList.get(i)) {
                    hasZero = true;
                    break;
                }
            }

            // 시작점이 0 인 텍스트가 없는경우.
            if (!hasZero) {
                // 시작점이 0 인 텍스트가 없는경우, 임의로 하나를 골라 시작점을 0으로 만들어 줌!!
                int pick = (int)(Math.random() * mStartRandomList.size());
                List<Float> list = new ArrayList<>();
                for (int i = 0; i < mStartRandomList.size(); i++) {
                    if(i == pick) {
                        list.add(0f);
                    } else {
                        list.add(mStartRandomList.get(i));
                    }
                }
                // clear() empties the old list object before the field moves to the new one, so
                // any other holder of the old list sees it empty.
                mStartRandomList.clear();
                mStartRandomList = list;
            }
        }

        // 새로 생성된 랜덤 리스트를 update 해준다.
        mAnimateObject.getValue().setStartRandomList(mStartRandomList);
    }

    protected float startAnimationFrameRandomValue() {
        // Uniform in [6.0, 24.001): 18001 spans the range above the 6000 base, then /1000. After
        // the later /60 this is a delay ratio from 0.1 to about 0.4.
        return (float)(((Math.random() * (int)(18001.0))+(int)(6000.0))/1000.0);
    }

    protected void itemUpToCenter(float percent, float startRand, int index) {
        float offset = -mTextOffset;

        // Delay and duration are fractions of the item's own progress. Example: startRand 12 gives
        // ratioF 0.2; at percent 0.5, per = 0.3 / 0.667 = 0.45; at or below 0.2 the item stays at
        // its start.
        float ratioF = 1.0f * startRand / 60f;
        if(percent > ratioF) {
            float per = (percent - ratioF) / mAnimationDuration;
            if(per > 1.0f) {
                per = 1.0f;
            }
            percent = per;
        } else {
            percent = 0;
        }

        // Maps the curve value onto a shift starting at -mTextOffset: with mTextOffset 40 and a
        // curve value of 0.5 the item sits at -20.
        float value = offset + (float)mCurve.getRatioValue(percent) * mTextOffset;
        Matrix.translateM(mItemValues.get(index).model, 0, 0, value, 0);

        float alpha = (float)mAlphaCurve.getRatioValue(percent);

        mItemValues.get(index).opacity = alpha;
    }

    protected void itemCenterToDown(float percent, float startRand, int index) {
        float offset = 0.f;

        float ratioF = 1.0f * startRand / 60f;
        if(percent > ratioF) {
            float per = (percent - ratioF) / mAnimationDuration;
            if(per > 1.0f) {
                per = 1.0f;
            }
            percent = per;
        } else {
            percent = 0;
        }

        // Starts at rest and moves by the curve value times +mTextOffset, while opacity becomes 1
        // minus the alpha curve value.
        float value = offset + (float)mCurve.getRatioValue(percent) * mTextOffset;
        Matrix.translateM(mItemValues.get(index).model, 0, 0, value, 0);

        float alpha = (float)mAlphaCurve.getRatioValue(percent);

        mItemValues.get(index).opacity = 1f - alpha;
    }

    /**
     * Stores the reference as given; setRandomArray may later append to, trim or clear it.
     */
    public void setStartRandomList(List<Float> startRandomList) {
        mStartRandomList = startRandomList;
    }

    public List<Float> getStartRandomList() {
        return mStartRandomList;
    }

}
