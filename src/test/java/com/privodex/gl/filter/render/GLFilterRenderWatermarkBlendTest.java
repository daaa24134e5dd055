/*
 * Checks two things about GLFilterRenderWatermarkBlend: that the watermark overload taking two
 * flags and an orientation returns a bitmap the size of its input, and that destroy drops exactly
 * one retain on the watermark texture buffer it built.
 */
package com.privodex.gl.filter.render;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.util.GLUtilWatermark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLFilterRenderWatermarkBlendTest {

    @Test
    public void watermarkedBitmapWithOptionsKeepsTheImageSize() {
        GLFilterRenderWatermarkBlend filter = new GLFilterRenderWatermarkBlend(GLContext.defaultContext());

        // A 100x80 input must come back as 100x80; width and height are checked on their own, so a
        // swapped result also fails.
        Bitmap result = filter.createWatermarkedBitmap(Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888), false, false, GLUtilWatermark.GLOrientation.PORTRAIT);

        assertEquals(100, result.getWidth());
        assertEquals(80, result.getHeight());
    }

    @Test
    public void destroyReleasesTheWatermarkTexture() {
        GLFilterRenderWatermarkBlend filter = new GLFilterRenderWatermarkBlend(GLContext.defaultContext());
        // Making a watermarked bitmap first fills mWatermarkTextureBuffer, which destroy is
        // expected to release.
        filter.createWatermarkedBitmap(Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888));
        GLBuffer watermark = filter.mWatermarkTextureBuffer;
        // The count is taken after creation, so retains held by others don't matter: only the one
        // destroy gives up is measured.
        int retained = watermark.getRetainCount();

        filter.destroy();

        assertEquals(retained - 1, watermark.getRetainCount());
    }
}
