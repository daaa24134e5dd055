package com.privodex.gl.render.letter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextAnimator;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.animation.item.GLRenderLetterItemAnimation;
import com.privodex.gl.render.letter.animation.item.GLRenderLetterItemTypeAnimation;
import com.privodex.gl.render.letter.animation.line.GLRenderLetterLineAnimation;
import com.privodex.gl.render.letter.animation.line.GLRenderLetterLineMaskAnimation;
import com.privodex.gl.render.letter.animation.line.GLRenderLetterLineMoveAnimation;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalNoneAnimation;
import com.privodex.gl.render.letter.animator.GLRenderLetterNoneAnimator;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.font.FontPresetItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GLRenderLetterAnimatorTest {

    private static final String PACKAGE = "com.privodex.gl.render.letter.animator.";

    private LetterText mText;

    @Before
    public void setUp() throws InterruptedException {
        // Text is laid out only once the default context has a surface to draw on, which the
        // editor gives it through the rendering layout; the GL thread installs it.
        GLContext.defaultContext().getRenderingLayout();
        for (int i = 0; i < 500 && !GLContext.defaultContext().hasTargetSurface(); i++) Thread.sleep(10);
        mText = new LetterText("ab cd\nefg", (FontPresetItem) null, new AGSizeF(1080, 1920));
    }

    private GLRenderLetterAnimator animator(String className) {
        GLRenderLetterAnimator animator = LetterTextAnimator.getAnimator(PACKAGE + className, GLContext.defaultContext());
        animator.change(mText, 1.0, Time.valueOf(5.0));
        return animator;
    }

    private static void assertTime(double seconds, Time time) {
        assertEquals(seconds, time.getSeconds(), 1e-4);
    }

    @Test
    public void presetAnimatorNamesBuildTheirAnimations() {
        // Full names, as the letter animation presets resolve them.
        GLRenderLetterAnimator moveUp = animator("basic.GLRenderLetterMoveUpAnimator");
        assertEquals(GLRenderLetterLineMoveAnimation.class, moveUp.getFrontAnimation().getClass());
        assertEquals(GLRenderLetterLineMoveAnimation.class, moveUp.getBackAnimation().getClass());

        GLRenderLetterAnimator maskUp = animator("pro.GLRenderLetterMaskUpAnimator");
        assertEquals(GLRenderLetterLineMaskAnimation.class, maskUp.getFrontAnimation().getClass());
        assertEquals(GLRenderLetterLineMaskAnimation.class, maskUp.getBackAnimation().getClass());

        GLRenderLetterAnimator type = animator("basic.GLRenderLetterTypeAnimator");
        assertEquals(GLRenderLetterItemTypeAnimation.class, type.getFrontAnimation().getClass());
        assertEquals(GLRenderLetterTotalNoneAnimation.class, type.getBackAnimation().getClass());

        // The presets' fallback.
        assertEquals(GLRenderLetterNoneAnimator.class, animator("GLRenderLetterNoneAnimator").getClass());
        assertEquals(null, LetterTextAnimator.getAnimator(PACKAGE + "GLRenderLetterMissingAnimator", GLContext.defaultContext()));
    }

    @Test
    public void lineRangesStaggerByTheIntervalAndMatchTheCalculators() {
        assertEquals(2, mText.getLineCount());

        GLRenderLetterAnimator maskUp = animator("pro.GLRenderLetterMaskUpAnimator");
        List<TimeRange> ranges = ((GLRenderLetterLineAnimation) maskUp.getFrontAnimation()).getTimeRanges();
        assertEquals(2, ranges.size());
        assertTime(0.0, ranges.get(0).getStart());
        assertTime(0.15, ranges.get(1).getStart());
        assertTime(8.0 / 7.5, ranges.get(1).getDuration());

        // Reversed, the last line leads.
        maskUp.getFrontAnimation().setTimeRangeMode(GLRenderLetterAnimation.TimeRangeMode.REVERSE);
        assertTime(0.15, ranges.get(0).getStart());
        assertTime(0.0, ranges.get(1).getStart());

        // The animators' calculators count duration + interval per line, as the ranges do.
        for (String name : new String[] {"basic.GLRenderLetterMoveUpAnimator", "pro.GLRenderLetterMaskUpAnimator",
                "special.GLRenderLetterFlipHorizontalAnimator"}) {
            GLRenderLetterAnimator animator = animator(name);
            GLRenderAnimatorDuration.Calculator<LetterText> calculator = GLRenderAnimatorDuration.createCalculator(animator.getClass());
            assertTime(calculator.getNaturalFrontDuration(mText).getSeconds(), animator.getFrontAnimation().getNaturalDuration());
            assertTime(calculator.getNaturalBackDuration(mText).getSeconds(), animator.getBackAnimation().getNaturalDuration());
        }
    }

    @Test
    public void itemRangesRunAcrossLinesAndSpeedShortensThem() {
        GLRenderLetterAnimator type = animator("basic.GLRenderLetterTypeAnimator");
        GLRenderLetterItemAnimation front = (GLRenderLetterItemAnimation) type.getFrontAnimation();
        int items = mText.getItemCount();
        List<TimeRange> ranges = front.getTimeRanges();

        assertEquals(items, ranges.size());
        for (int i = 0; i < items; i++) {
            assertTime(0.15 * i, ranges.get(i).getStart());
            assertTime(40.0 / 60.0, ranges.get(i).getDuration());
        }
        assertTime(GLRenderAnimatorDuration.createCalculator(type.getClass()).getNaturalFrontDuration(mText).getSeconds(),
                front.getNaturalDuration());

        // Twice the speed halves the steps and the whole.
        type.change(mText, 2.0, Time.valueOf(5.0));
        assertTime(0.15 / 2 * (items - 1), front.getTimeRanges().get(items - 1).getStart());
        assertTime((40.0 / 60.0 + 0.15 * (items - 1)) / 2, front.getNaturalDuration());
    }

    @Test
    public void noneAnimatorLastsTwoThirdsAndCopiesCloneTheSourceAnimations() {
        GLRenderLetterAnimator none = animator("GLRenderLetterNoneAnimator");
        assertTime(2 / 3.0, GLRenderAnimatorDuration.createCalculator(none.getClass()).getNaturalFrontDuration(mText));
        assertTime(2 / 3.0, none.getFrontAnimation().getNaturalDuration());

        // A copy clones the source's animations, not its own still empty fields.
        GLRenderLetterAnimator copy = new GLRenderLetterNoneAnimator(none);
        assertNotNull(copy.getFrontAnimation());
        assertNotSame(none.getFrontAnimation(), copy.getFrontAnimation());
        assertSame(mText, copy.getFrontAnimation().getAnimateObject());
    }
}
