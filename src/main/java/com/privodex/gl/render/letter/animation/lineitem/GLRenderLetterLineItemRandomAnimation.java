/*
 * Fades each letter item in (IN) or out (OUT), each starting after its own random delay and fading
 * over its own random length. Both per-item lists come from the constructor arguments as copies,
 * from the source animation, or from the text value in change(). changeRandomArray() sizes them to
 * the item count and writes them back to the animated object's value. animateChangeTo() sets up
 * the start state through animateChangeReady() on an early time, then sets each item's opacity
 * through setItemAlpha and calls animateChangeEnd() when the last item passes 0.99.
 */
package com.privodex.gl.render.letter.animation.lineitem;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterLineItemRandomAnimation extends GLRenderLetterLineItemAnimation {

    public enum Type {
        IN(0),
        OUT(1),
        ;

        private final int value;

        private Type(int value) {
            this.value = value;
        }
    }

    protected List<Float> mStartFrameList;
    protected boolean isAlreadyReady = false;
    protected Type mType;

    /**
     * Per-item start delays and fade lengths, both in units of 1/60 of the item's progress ratio;
     * index i belongs to item i.
     */
    protected List<Float> mStartRandomList;
    protected List<Float> mFadeRandomList;

    public GLRenderLetterLineItemRandomAnimation(GLContext glContext, double offset, Type type, List<Float> startRand, List<Float> fadeRand) {
        super(glContext, offset, 0);

        mType = type;
        // Copies, so resizing here never changes the caller's lists.
        mStartRandomList = new ArrayList<>(startRand);
        mFadeRandomList = new ArrayList<>(fadeRand);

        init();

    }

    public GLRenderLetterLineItemRandomAnimation(GLRenderLetterAnimation animation) {
        super(animation);

        if(animation instanceof GLRenderLetterLineItemRandomAnimation) {
            GLRenderLetterLineItemRandomAnimation randomAml = (GLRenderLetterLineItemRandomAnimation)animation;

            mType = randomAml.mType;

            // Unlike the main constructor, these lists are shared with the source animation, so
            // resizing one resizes the other.
            mStartRandomList = randomAml.mStartRandomList;
            mFadeRandomList = randomAml.mFadeRandomList;
        }

        // init runs after mType is set, since initCurve reads it.
        init();
    }

    protected void init() {
        initCurve();
    }

    protected void initCurve() {
        AGBezierRatio bezier = new AGBezierRatio();
        // Both branches use the same control points; the OUT direction comes from setItemAlpha
        // inverting the value.
        if(mType == Type.IN) {
            bezier.setStartForce(new AGPointD(0.0, 0.0));
            bezier.setEndForce(new AGPointD(1.0, 1.0));
        } else {
            bezier.setStartForce(new AGPointD(0.0, 0.0));
            bezier.setEndForce(new AGPointD(1.0, 1.0));
        }

        bezier.calculate();
        mCurve = bezier;
    }

    @Override
    public void refreshAnimation() {
        super.refreshAnimation();

        // Resyncs both lists with the item count once the base refresh has run.
        changeRandomArray();
    }

    @Override
    public void change(LetterText text, Time duration, Time offset, double speed) {
        super.change(text, duration, offset, speed);

        if (null != text) {

            // The lists are taken from the text value and replace the current ones.
            mStartRandomList = text.getValue().getStartRandomList();
            mFadeRandomList = text.getValue().getFadeRandomList();

        }
    }

    @Override
    public void animateChangeReady() {
        isAlreadyReady = true;

        // IN items are only hidden and keep their current transform, while OUT items are reset to
        // rest and the whole text is shown.
        for (int i = 0; i < mTotalItemCount; i++) {
            if(mType == Type.IN) {
                mItemValues.get(i).opacity = 0;
            } else {
                mItemValues.get(i).reset();
            }
        }
        if(mType == Type.IN) {
            mTextValue.opacity = 0;
        } else {
            mTextValue.opacity = 1f;
        }


        if(mStartRandomList.isEmpty())
            changeRandomArray();
    }

    @Override
    public void animateChangeTo(Time time) {
        if (!isAlreadyReady && time.value < 33333L) {
            animateChangeReady();
            return;
        }

        // When the start list is not empty, both lists must hold at least mTotalItemCount entries.
        if(mStartRandomList.isEmpty())
            changeRandomArray();

        for (int i = 0; i < mTotalItemCount; i++) {

            float percent = mTimeRanges.get(i).getRatioF(time);
            float startRand = mStartRandomList.get(i);
            float fadeRand = mFadeRandomList.get(i);
            setItemAlpha(percent, startRand, fadeRand, i);

            // Only the last item's progress triggers the end state, which also clears the ready
            // flag so the next early time re-runs the setup.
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

        // Items end at rest, hidden for OUT; the text opacity follows the type.
        for (int i = 0; i < mTotalItemCount; i++) {
            mItemValues.get(i).reset();
            if(mType == Type.OUT) {
                mItemValues.get(i).opacity = 0;
            }
        }

        if(mType == Type.IN) {
            mTextValue.opacity = 1f;
        } else {
            mTextValue.opacity = 0;
        }

    }

    protected void changeRandomArray() {

        // Matching sizes return at once, skipping the zero check and the write-back below.
        if (mStartRandomList.size() == mTotalItemCount) {

            //랜덤 리스트가 변경이 필요 없는 경우
            return;

        } else {
            //랜덤 리스트 변경이 필요한 경우 재정비!! 이때 무조건 랜덤리스트는 뒤에 계산부터 세팅됨!!

            if (mStartRandomList.size() < mTotalItemCount) {
                // The fade list is resized by the same count as the start list, so the two stay
                // equal in length only if they started equal.
                int changeRand = mTotalItemCount - mStartRandomList.size();

                for (int i = 0; i < changeRand; i++) {
                    mStartRandomList.add(startAnimationFrameRandomValue());
                    mFadeRandomList.add(animationDurationRandomValue());
                }

            } else {
                int changeRand = mStartRandomList.size() - mTotalItemCount;
                for (int i = 0; i < changeRand; i++) {
                    mStartRandomList.remove(mStartRandomList.size()-1);
                    mFadeRandomList.remove(mFadeRandomList.size()-1);
                }

            }

            // Guarantees one item with zero delay by zeroing a random index when none exists; the
            // fade list is left as is. clear() empties the old list object before the field moves
            // to the new one.
            boolean hasZero = false;
            for (int i = 0; i < mStartRandomList.size(); i++) {
                if(0.0f == mStartRandomList.get(i)) {
                    hasZero = true;
                    break;
                }
            }

            // 랜덤값이 하나도 0초인게 없는 경우!!
            // 무조건 하나 0초를 만들어 줘야함!!
            if(!hasZero){
                // 임의로 하나 0초가 될 랜덤값 픽!!
                int pick = (int)(Math.random() * mStartRandomList.size());

                List<Float> list = new ArrayList<Float>();
                for (int i = 0; i < mStartRandomList.size(); i++) {
                    if(i == pick) {
                        list.add(0.0f);
                    } else {
                        list.add(mStartRandomList.get(i));
                    }
                }
                mStartRandomList.clear();
                mStartRandomList = list;

            }

        }

        // 새로 생성된 랜덤 리스트를 update 해준다.
        mAnimateObject.getValue().setStartRandomList(mStartRandomList);
        mAnimateObject.getValue().setFadeRandomList(mFadeRandomList);
    }

    protected float startAnimationFrameRandomValue() {
        // Uniform in [6.0, 42.001), a delay ratio of 0.1 to about 0.7 after the later /60.
        return (float)(((Math.random() * (int)(36001.0)) + (int)(6000.0)) / 1000.0);
    }

    protected float animationDurationRandomValue() {
        // Uniform in [12.0, 18.001), a fade length of 0.2 to about 0.3 of the progress ratio after
        // the later /60.
        return (float)(((Math.random() * (int)(6001.0)) + (int)(12000.0)) / 1000.0);
    }

    protected void setItemAlpha(float percent, float startRand, float fadeRand, int index) {
        // Example: startRand 12 and fadeRand 15 give ratioF 0.2 and a span of 0.25; at percent 0.3
        // the fade input is 0.1 / 0.25 = 0.4. Below ratioF the input is 0.
        float ratioF = 1.0f * startRand / 60f;
        if(percent < ratioF) {
            percent = 0;
        } else {
            percent = percent - ratioF;
            percent = percent / (fadeRand / 60f);
        }

        float value = 1.0f;
        // The curve value is capped at 1 because the fade input passes 1 once the fade span has
        // elapsed; OUT then turns it into 1 minus the value.
        if(mCurve.getRatioValue(percent) > 1) {
            value = 1.0f;
        } else {
            value = (float)mCurve.getRatioValue(percent);
        }
        if(mType == Type.OUT) {
            value = 1f - value;
        }

        mItemValues.get(index).opacity = value;
    }

    public List<Float> getStartRandomList() {
        // Returns copies, so callers cannot resize the lists held here; the setters below store
        // the reference they are given.
        return new ArrayList<Float>(mStartRandomList);
    }

    public List<Float> getFadeRandomList() {
        return new ArrayList<Float>(mFadeRandomList);
    }

    public void setStartRandomList(List<Float> startRandomList) {
        mStartRandomList = startRandomList;
    }

    public void setFadeRandomList(List<Float> fadeRandomList) {
        mFadeRandomList = fadeRandomList;
    }

}
