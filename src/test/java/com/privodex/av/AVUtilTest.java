package com.privodex.av;

import static org.junit.Assert.assertEquals;

import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The crop of a decoded video frame: the texture rect read from the frame's transform matrix.
 */
@RunWith(RobolectricTestRunner.class)
public class AVUtilTest {

    @Test
    public void cropValueOfRightHalfMatrixIsRightHalfTexture() {
        // A frame transform that shows the right half of the texture, flipped as a decoder's
        // SurfaceTexture hands it: x' = 0.5 x + 0.5, y' = 1 - y.
        float[] matrix = {
                0.5f, 0f, 0f, 0f,
                0f, -1f, 0f, 0f,
                0f, 0f, 1f, 0f,
                0.5f, 1f, 0f, 1f,
        };
        AGSize size = new AGSize(1920, 1080);

        AVCodec.CropValue cropValue = AVUtil.getCropValue(AVCodec.Type.OMX_GOOGLE, size, size, size, new AGRect(0, 0, 1920, 1080), matrix);

        AGRectF frame = cropValue.getResultFrame();
        assertEquals(0.5f, frame.origin.x, 0.001f);
        assertEquals(0f, frame.origin.y, 0.001f);
        assertEquals(0.5f, frame.size.width, 0.001f);
        assertEquals(1f, frame.size.height, 0.001f);
    }
}
