/*
 * Fades the whole text in or out, optionally sliding it along one axis. change measures the
 * tallest line of the new text and builds mMultiplier from the direction, the default multiplier
 * and the type, so it has to run before a directional frame is drawn. animateChangeReady sets the
 * start opacity and pose. Each animateChangeTo frame resets the model, sets opacity from the eased
 * time ratio, and translates by the remaining (IN) or elapsed (OUT) fraction of the offset.
 * animateChangeEnd leaves the final opacity with an identity transform.
 */
package com.privodex.gl.render.letter.animation.total;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterTotalFadeAnimation extends GLRenderLetterAnimation {

    protected Type mType;
    protected Direction mDirection;

    /**
     * Scale factors for the slide distance: width multiplies the line rendering width, and height
     * multiplies the tallest line height.
     */
    protected AGSizeF mDefaultMultiplier;

    /**
     * Set on ready and cleared on end, including the automatic end once the ratio passes 0.99.
     */
    protected boolean isAlreadyReady = false;

    protected float mTextOffset;

    protected AGSizeF mMultiplier;

    public enum Type {
        NONE(0),
        IN(1),
        OUT(2);

        private final int value;

        private Type(int value) {
            this.value = value;
        }
    }

    public enum Direction {
        NONE(0),
        DOWN(1),
        UP(2),
        RIGHT(3),
        LEFT(4);

        private final int value;

        private Direction(int value) {
            this.value = value;
        }
    }

    ////////////////////
    // Initializing
    ////////////////////

    public GLRenderLetterTotalFadeAnimation(GLContext context, Direction direction, Type type, AGSizeF multiplier) {
        super(context);

        // 방향과 타입 결정하기
        mDirection = direction;
        mType = type;
        mDefaultMultiplier = multiplier;

        init();

    }

    public GLRenderLetterTotalFadeAnimation(GLContext context, Type type) {
        super(context);

        // 방향과 타입 결정하기
        mType = type;
        // With no direction, the multiplier that follows only fills the field, because translation
        // is skipped for NONE.
        mDirection = Direction.NONE;

        // 움직이질 않음
        mDefaultMultiplier = new AGSizeF(1.0f, 1.0f);

        init();
    }

    public GLRenderLetterTotalFadeAnimation(GLRenderLetterAnimation animation) {
        super(animation);

        // When the source is a fade animation, its type, direction and default multiplier are
        // shared; the multiplier is the same object reference, not a copy.
        if (animation instanceof GLRenderLetterTotalFadeAnimation) {
            GLRenderLetterTotalFadeAnimation a = (GLRenderLetterTotalFadeAnimation) animation;

            mType = a.mType;
            mDirection = a.mDirection;
            mDefaultMultiplier = a.mDefaultMultiplier;
        }
    }

    protected void init() {
        initCurve();
    }

    protected void initCurve() {

        AGBezierRatio ratio = new AGBezierRatio();

        // 아래 방향의 페이드일 경우
        if (mDirection == Direction.DOWN) {
            ratio.setStartForce(new AGPointD(0.25, 0.1));
            ratio.setEndForce(new AGPointD(0.0, 1.0));

        } else if (mDirection == Direction.NONE) {
            ratio.setStartForce(new AGPointD(0.0, 0.0));
            ratio.setEndForce(new AGPointD(1.0, 1.0));

        } else {
            ratio.setStartForce(new AGPointD(0.33, 0.0));
            ratio.setEndForce(new AGPointD(1.0, 1.0));

        }

        ratio.calculate();

        mCurve = ratio;

    }

    /**
     * Example: UP with default height 0.5 and a tallest line of 0.4 gives (0, 0.2), and OUT flips
     * it to (0, -0.2). LEFT and RIGHT keep only the width factor, which animateChangeTo later
     * multiplies by the line rendering width.
     */
    protected void refreshDirectionMultiplier(float maxLineHeight) {

        if (mDirection == Direction.LEFT) {
            mMultiplier = new AGSizeF(mDefaultMultiplier.width, 0.0f);

        } else if (mDirection == Direction.RIGHT) {
            mMultiplier = new AGSizeF(-mDefaultMultiplier.width, 0.0f);

        } else if (mDirection == Direction.UP) {
            mMultiplier = new AGSizeF(0.0f, mDefaultMultiplier.height * maxLineHeight);

        } else if (mDirection == Direction.DOWN) {
            mMultiplier = new AGSizeF(0.0f, -mDefaultMultiplier.height * maxLineHeight);

        } else {
            mMultiplier = new AGSizeF(0.0f, 0.0f);

        }

        if (mType == Type.OUT) {
            mMultiplier = new AGSizeF(-mMultiplier.width, -mMultiplier.height);

        }

    }

    @Override
    public void change(LetterText text, Time duration, Time offset, double speed) {
        super.change(text, duration, offset, speed);

        // The multiplier is rebuilt only when the parent's change left an animated object. With
        // zero lines the tallest height stays 0, so vertical offsets are 0.
        if (mAnimateObject != null) {

            float lineMaxHeight = 0.0f;

            // 최대 라인의 높이를 가져옴
            for (int i = 0; i < text.getLineCount(); i++) {
                AGRectF frame = text.getLine(i).getAbsoluteLineFrame(0.0f, 2.0f);

                if (frame.height() > lineMaxHeight) {
                    lineMaxHeight = frame.height();
                }

            }

            refreshDirectionMultiplier(lineMaxHeight);

        }

    }

    /////////////////////////////////////////////
    // Override - animation total change event
    /////////////////////////////////////////////

    @Override
    public void animateChangeReady() {
        isAlreadyReady = true;

        // 준비 상태로 변경
        setReadyTransform();

        // Any type other than IN, NONE included, starts fully visible.
        if (mType == Type.IN) {
            // in 애니메이션이라면 기본은 보여지지 않음
            mTextValue.opacity = 0.0f;

        } else {
            // out 애니메이션이라면 기본은 보여짐
            mTextValue.opacity = 1.0f;

        }

    }

    @Override
    public void animateChangeTo(Time time) {

        // 애니메이션 시작 - 애니메이션이 이미 준비가 되있지 않을 때
        // 조금의 텀을 줘서 끊어짐을 방지한다.
        if (!isAlreadyReady && time.value < 33333) {
            // Until ready has run, frames whose time value is under 33333 only apply the start
            // pose and return.
            animateChangeReady();
            return;
        }

        double ratio = getTimeRange().getRatio(time);
        float animate_value = (float) mCurve.getRatioValue(ratio);
        float reverse_value = 1.0f - animate_value;

        // 변형 초기화
        mTextValue.reset();

        if (mType == Type.IN) {
            // Fade In
            mTextValue.opacity = animate_value;

        } else {
            // Fade Out
            mTextValue.opacity = reverse_value;

        }

        // 방향이 있다면 움직임
        if (mDirection != Direction.NONE) {
            // Example with IN and a multiplier height of 0.2: at eased value 0.25 the y offset is
            // 0.75 × 0.2 = 0.15, reaching 0 at the end. OUT instead grows from 0 toward the full
            // offset.
            if (mType == Type.IN) {
                Matrix.translateM(mTextValue.model, 0, reverse_value * mAnimateObject.getLineRenderingSize().width * mMultiplier.width, reverse_value * mMultiplier.height, 0.0f);

            } else {
                Matrix.translateM(mTextValue.model, 0, animate_value * mAnimateObject.getLineRenderingSize().width * mMultiplier.width, animate_value * mMultiplier.height, 0.0f);

            }
        }

        // 애니메이션 끝나기전에 끝날 수 있음
        // 마지막에 애니메이션 초기화 한번 시켜줄 수 있는 용도
        if (ratio > 0.99) {
            // Past ratio 0.99, the end state overwrites this frame's opacity and transform and
            // clears the ready flag.
            animateChangeEnd();
        }

    }

    @Override
    public void animateChangeEnd() {

        // 기본값
        isAlreadyReady = false;
        mTextValue.reset();

        // Any type other than IN ends fully hidden.
        if (mType == Type.IN) {
            // Fade In
            mTextValue.opacity = 1.0f;

        } else {
            // Fade Out
            mTextValue.opacity = 0.0f;

        }
    }

    protected void setReadyTransform() {

        float oflineMaxHeight = mAnimateObject.getRenderingSizePx().height;

        mTextOffset = 0.2f;

        // DOWN translates the current model by the rendering width in pixels and by the vertical
        // offset, without resetting it first. Other directions start from identity.
        if (mDirection == Direction.DOWN) {
            Matrix.translateM(mTextValue.model, 0, mAnimateObject.getRenderingSizePx().width, mMultiplier.height, 0.0f);

        } else {
            mTextValue.reset();

        }

    }

}
