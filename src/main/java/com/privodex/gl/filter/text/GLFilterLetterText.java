/*
 * Draws animated letter text over an incoming frame through a swappable letter animator and a
 * render buffer. setLetterText picks the animator by the text's animator class name, replacing it
 * only when the name changes and carrying its 3D transform over, then hands it the text, speed and
 * duration. The process offset holds the start time and the animator holds the duration;
 * getTimeRange joins the two. Each frame, the input is passed through the render buffer into
 * mRenderingBuffer, then the animator is advanced to the frame time and processes the same buffer.
 */
package com.privodex.gl.filter.text;

import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextAnimator;
import com.privodex.function.letter.LetterTextValueAnimation;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.render.GLRenderBuffer;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animator.GLRenderLetterNoneAnimator;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3D;

public class GLFilterLetterText extends GLProcess {

    /**
     * Stays null until the first setLetterText, so that first call always replaces the placeholder
     * animator made in initContext.
     */
    protected String mRenderAnimatorClassName;
    protected GLRenderLetterAnimator mRenderAnimator;

    protected GLRenderBuffer mRenderBuffer;

    protected GLFilterLetterText() {
    }

    public GLFilterLetterText(GLContext glContext) {
        this();
        initContext(glContext);
    }

    public GLFilterLetterText(GLProcess glProcess) {
        this();
        initProcess(glProcess);
    }

    @Override
    protected void initContext(GLContext glContext) {
        super.initContext(glContext);

        mRenderAnimator = new GLRenderLetterNoneAnimator(glContext);
        mRenderAnimator.setTransform3D(new Transform3D());
        mRenderBuffer = new GLRenderBuffer(glContext, false);
    }

    @Override
    public void destroy() {
        if (mRenderAnimator != null) {
            mRenderAnimator.destroy();
            mRenderAnimator = null;
        }
        if (mRenderBuffer != null) {
            mRenderBuffer.destroy();
            mRenderBuffer = null;
        }
        super.destroy();
    }

    // MARK: - Set

    public void setLetterText(LetterText letterText) {
        setLetterText(letterText, LetterTextValueAnimation.DurationType.CHANGEABLE);
    }

    public void setLetterText(LetterText letterText, LetterTextValueAnimation.DurationType durationType) {
        // The new range keeps the current offset as its start and takes its length from the text
        // for the given duration type.
        setLetterText(letterText, new TimeRange(getOffset(), letterText.getDuration(durationType)));
    }

    public void setLetterText(LetterText letterText, TimeRange timeRange) {
        String animatorClassName = letterText.getValue().getAnimationItem().getAnimatorClassName();
        // The comparison ignores case, so names differing only in case keep the current animator
        // and its state.
        if (mRenderAnimatorClassName == null || !mRenderAnimatorClassName.equalsIgnoreCase(animatorClassName)) {
            mRenderAnimatorClassName = animatorClassName;

            // The old animator's transform is reused so a change of animation style keeps the 3D
            // transform; identity is used only when no animator exists.
            Transform3D transform = Transform3D.identity();
            if (mRenderAnimator != null) {
                transform = mRenderAnimator.getTransform3D();
                mRenderAnimator.destroy();
            }

            mRenderAnimator = createLetterAnimator(animatorClassName);
            if (mRenderAnimator != null) {
                mRenderAnimator.setTransform3D(transform);
            }
        }

        // The offset is set before change, so getTimeRange, which reads the offset, matches the
        // new range.
        setOffset(timeRange.getStart());
        mRenderAnimator.change(letterText, letterText.getSpeed(), timeRange.getDuration());
    }

    protected GLRenderLetterAnimator createLetterAnimator(String animatorClassName) {
        // An unknown name falls back to the none animator, so this default never returns null.
        GLRenderLetterAnimator renderAnimator = LetterTextAnimator.getAnimator(animatorClassName, getGLContext());
        if (renderAnimator != null) {
            return renderAnimator;
        }
        else {
            return new GLRenderLetterNoneAnimator(getGLContext());
        }
    }

    // MARK: - Override

    @Override
    public void setTimeRange(TimeRange timeRange) {
        super.setTimeRange(timeRange);
        // The animator's own duration is what getTimeRange reports, so it must follow the base
        // range here.
        mRenderAnimator.change(timeRange.getDuration());
    }

    @Override
    public TimeRange getTimeRange() {
        return new TimeRange(getOffset(), mRenderAnimator.getDuration());
    }

    @Override
    public Time getNaturalDuration() {
        return mRenderAnimator.getNaturalDuration();
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, Option option) {
        prepareBuffer(inputBuffer, option);

        mRenderBuffer.processInputOptionMap(OptionMap.getMap("buffer", inputBuffer), mRenderingBuffer);
        // The animator is moved to the frame time before it processes the buffer.
        mRenderAnimator.animatePerformTo(option.timeForAnimation);
        mRenderAnimator.processInputOptionMap(OptionMap.getMap("time", option.timeForAnimation), mRenderingBuffer);

        return mRenderingBuffer;
    }

    // MARK: - Render

    public void setTransform3D(Transform3D transform3D) {
        mRenderAnimator.setTransform3D(transform3D);
    }
}
