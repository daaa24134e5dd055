package com.privodex.gl.render.letter.animator;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterTestAnimator;
import com.privodex.lang.time.Time;

/**
 * Static text: the front and back animations keep every letter in place at full opacity
 * (GLRenderLetterTestAnimation), 2 / 3 s each. Presets without an animator fall back to it.
 */
public class GLRenderLetterNoneAnimator extends GLRenderLetterTestAnimator {

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {

            @Override
            public Time getNaturalFrontDuration(LetterText letterText) {
                return Time.valueOf(2 / 3.0);
            }

            @Override
            public Time getNaturalBackDuration(LetterText letterText) {
                return Time.valueOf(2 / 3.0);
            }
        };
    }

    public GLRenderLetterNoneAnimator(GLContext context) {
        super(context);
    }
}
