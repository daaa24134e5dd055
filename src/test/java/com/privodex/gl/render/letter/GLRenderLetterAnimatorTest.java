/*
 * Checks that letter text animators resolve from their full class names and that their animations'
 * natural durations agree with the duration calculators. Setup waits for the default context to
 * get a target surface, then lays out a two-line text. Each test builds an animator by name
 * through LetterTextAnimator and applies the text at speed 1.0 before comparing times.
 */
package com.privodex.gl.render.letter;

import static org.junit.Assert.assertEquals;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextAnimator;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.animation.item.GLRenderLetterItemAnimation;
import com.privodex.gl.render.letter.animation.item.GLRenderLetterItemTypeAnimation;
import com.privodex.gl.render.letter.animation.line.GLRenderLetterLineMaskAnimation;
import com.privodex.gl.render.letter.animation.line.GLRenderLetterLineMoveAnimation;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalNoneAnimation;
import com.privodex.gl.render.letter.animator.GLRenderLetterNoneAnimator;
import com.privodex.lang.time.Time;
import com.privodex.preset.font.FontPresetItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLRenderLetterAnimatorTest {

    /**
     * The package prefix to which each test adds a subpackage and class name to form the full
     * name.
     */
    private static final String PACKAGE = "com.privodex.gl.render.letter.animator.";

    /**
     * Rebuilt before each test, so a speed change made by one test cannot reach another.
     */
    private LetterText mText;

    @Before
    public void setUp() throws InterruptedException {
        // Text is laid out only once the default context has a surface to draw on, which the
        // editor gives it through the rendering layout; the GL thread installs it.
        GLContext.defaultContext().getRenderingLayout();
        // Polls for the surface up to 500 times, 10 ms apart, so about 5 seconds at most; if the
        // surface never comes, setup goes on anyway and the layout checks fail later.
        for (int i = 0; i < 500 && !GLContext.defaultContext().hasTargetSurface(); i++) Thread.sleep(10);
        // The null is cast to FontPresetItem to pick that constructor overload; the newline gives
        // two lines with three words across them.
        mText = new LetterText("ab cd\nefg", (FontPresetItem) null, new AGSizeF(1080, 1920));
    }

    /**
     * Returns the animator already changed with the shared text, speed 1.0 and a 5-second time; an
     * unknown name gives null here, so change would throw.
     */
    private GLRenderLetterAnimator animator(String className) {
        GLRenderLetterAnimator animator = LetterTextAnimator.getAnimator(PACKAGE + className, GLContext.defaultContext());
        animator.change(mText, 1.0, Time.valueOf(5.0));
        return animator;
    }

    private static void assertTime(double seconds, Time time) {
        // Times are compared in seconds with a 1e-4 tolerance.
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
        // A missing class gives null rather than a fallback animator, so callers must handle null
        // themselves.
        assertEquals(null, LetterTextAnimator.getAnimator(PACKAGE + "GLRenderLetterMissingAnimator", GLContext.defaultContext()));
    }

    @Test
    public void lineDurationsMatchTheCalculators() {
        // The line count is checked first so the per-line duration checks below rest on a known
        // two-line layout.
        assertEquals(2, mText.getLineCount());

        // The animators' calculators count duration + interval per line.
        for (String name : new String[] {"basic.GLRenderLetterMoveUpAnimator", "pro.GLRenderLetterMaskUpAnimator",
                "special.GLRenderLetterFlipHorizontalAnimator"}) {
            GLRenderLetterAnimator animator = animator(name);
            // The calculator is built from the animator's class, so each comparison checks that
            // class's calculator against its own animations.
            GLRenderAnimatorDuration.Calculator<LetterText> calculator = GLRenderAnimatorDuration.createCalculator(animator.getClass());
            assertTime(calculator.getNaturalFrontDuration(mText).getSeconds(), animator.getFrontAnimation().getNaturalDuration());
            assertTime(calculator.getNaturalBackDuration(mText).getSeconds(), animator.getBackAnimation().getNaturalDuration());
        }
    }

    @Test
    public void itemDurationsRunAcrossLinesAndSpeedShortensThem() {
        // The type animator's front is an item animation, so its duration runs over every item of
        // the text, not over lines.
        GLRenderLetterAnimator type = animator("basic.GLRenderLetterTypeAnimator");
        GLRenderLetterItemAnimation front = (GLRenderLetterItemAnimation) type.getFrontAnimation();
        int items = mText.getItemCount();
        assertTime(GLRenderAnimatorDuration.createCalculator(type.getClass()).getNaturalFrontDuration(mText).getSeconds(),
                front.getNaturalDuration());

        // Twice the speed halves the whole.
        type.change(mText, 2.0, Time.valueOf(5.0));
        // At speed 2 the whole is (40/60 + 0.15 * (items - 1)) / 2; with 3 items, for example,
        // that is (0.6667 + 0.30) / 2 = 0.4833 s.
        assertTime((40.0 / 60.0 + 0.15 * (items - 1)) / 2, front.getNaturalDuration());
    }

    /**
     * Builds the flip line animation directly rather than through an animator, to show it can be
     * built and take a text.
     */
    @Test
    public void flipLineAnimationBuildsAndTakesItsText() {
        GLLetterTextLineFlipHorizontalAnimation flip = new GLLetterTextLineFlipHorizontalAnimation(GLContext.defaultContext(),
                false, 0.1f, GLLetterTextLineFlipHorizontalAnimation.GLFlipHorizontalAnimationType.GL_FLIP_HORIZONTAL_ANIMATION_IN);
        // With a 2-second time, a zero time and speed 1.0, the natural duration must be exactly
        // the 2 seconds given.
        flip.change(mText, Time.valueOf(2.0), Time.zero(), 1.0);
        assertTime(2.0, flip.getNaturalDuration());
    }
}
