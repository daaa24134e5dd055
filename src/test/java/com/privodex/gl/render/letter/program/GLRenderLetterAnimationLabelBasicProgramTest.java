/*
 * Checks that destroying GLRenderLetterAnimationLabelBasicProgram also destroys the label buffer
 * stored in its mLabelBuffer field.
 */
package com.privodex.gl.render.letter.program;

import static org.junit.Assert.assertTrue;

import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLRenderLetterAnimationLabelBasicProgramTest {

    @Test
    public void destroyReleasesTheLabelBuffer() {
        GLRenderLetterAnimationLabelBasicProgram program = new GLRenderLetterAnimationLabelBasicProgram(GLContext.defaultContext());
        GLBuffer labelBuffer = new GLBuffer(new AGSize(16, 16), false);
        // The field is set directly, so the test does not depend on how the program would create a
        // label buffer.
        program.mLabelBuffer = labelBuffer;

        program.destroy();

        // The buffer must end up destroyed outright, not just have its retain count lowered.
        assertTrue(labelBuffer.isDestroyed());
    }
}
