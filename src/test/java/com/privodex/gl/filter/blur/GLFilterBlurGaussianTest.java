/*
 * Checks that the one-direction pass inside GLFilterBlurGaussian runs on the context the filter
 * was built with.
 */
package com.privodex.gl.filter.blur;

import static org.junit.Assert.assertSame;

import com.privodex.gl.GLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLFilterBlurGaussianTest {

    @Test
    public void singleSideBlurUsesTheGivenContext() {
        // A fresh Offscreen context stands in for the filter's context, so the check fails if the
        // inner filter falls back to the default context.
        GLContext context = new GLContext(GLContext.Mode.Offscreen);
        GLFilterBlurGaussian filter = new GLFilterBlurGaussian(4, 2.0f, context);

        assertSame(context, filter.mSingleSideFilter.getGLContext());
    }
}
