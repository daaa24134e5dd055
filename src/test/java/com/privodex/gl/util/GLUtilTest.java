package com.privodex.gl.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLMaskPosition;
import com.privodex.gl.model.GLTransformMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GLUtilTest {

    private static float[] values(FloatBuffer buffer) {
        float[] values = new float[8];
        for (int i = 0; i < 8; i++) values[i] = buffer.get(i);
        return values;
    }

    @Test
    public void transformModesPermuteTheCorners() {
        // Corners: top-left, top-right, bottom-left, bottom-right.
        assertArrayEquals(new float[] {0, 0, 1, 0, 0, 1, 1, 1},
                values(GLUtil.getTextureCoordinatesForTransformMode(GLTransformMode.NONE)), 0f);
        // Turned right: the image's bottom-left corner comes to the top-left.
        assertArrayEquals(new float[] {0, 1, 0, 0, 1, 1, 1, 0},
                values(GLUtil.getTextureCoordinatesForTransformMode(GLTransformMode.ROTATE_RIGHT)), 0f);
        assertArrayEquals(new float[] {1, 1, 0, 1, 1, 0, 0, 0},
                values(GLUtil.getTextureCoordinatesForTransformMode(GLTransformMode.ROTATE_UP_DOWN)), 0f);
        assertArrayEquals(new float[] {0, 1, 1, 1, 0, 0, 1, 0},
                values(GLUtil.getTextureCoordinatesForTransformMode(GLTransformMode.FLIP_VERTICAL)), 0f);
        assertArrayEquals(new float[] {1, 0, 0, 0, 1, 1, 0, 1},
                values(GLUtil.getTextureCoordinatesForTransformMode(GLTransformMode.FLIP_HORIZONTAL)), 0f);

        // The vertex table turns the other way for the quarter turns.
        assertArrayEquals(new float[] {1, -1, 1, 1, -1, -1, -1, 1},
                values(GLUtil.getPositionVerticesForTransformMode(GLTransformMode.ROTATE_RIGHT)), 0f);

        // Every mode agrees with the normalizer at a unit texture size.
        for (GLTransformMode mode : GLTransformMode.values()) {
            AtomicReference<FloatBuffer> normalized = new AtomicReference<>(GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES));
            GLUtilNormalize.normalizeCoordinates(mode, normalized, new AGSizeF(1, 1));
            assertArrayEquals(mode.name(), values(normalized.get()),
                    values(GLUtil.getTextureCoordinatesForTransformMode(mode)), 0f);
        }
    }

    @Test
    public void quarterTurnedFramesSwapTheirSides() {
        // Turned right, a 0.25 x 0.5 frame at (0.1, 0.2) is 0.5 x 0.25 at (1 - 0.5, 0.1).
        AGRectF turned = GLUtilNormalize.normalizedFrame(GLTransformMode.ROTATE_RIGHT, new AGRectF(0.1f, 0.2f, 0.25f, 0.5f));
        assertEquals(0.5f, turned.origin.x, 1e-5f);
        assertEquals(0.1f, turned.origin.y, 1e-5f);
        assertEquals(0.5f, turned.size.width, 1e-5f);
        assertEquals(0.25f, turned.size.height, 1e-5f);
    }

    @Test
    public void maskCoordinatesFillFitAndAnchor() {
        FloatBuffer plain = GLUtil.getTextureCoordinatesForTransformMode(GLTransformMode.NONE);

        // A 200x100 mask filling a square input shows its middle half across.
        FloatBuffer fill = GLUtil.getTextureCoordinatesForFill(GLFillMode.ASPECT_FILL, 200, 100, plain, 100, 100);
        assertArrayEquals(new float[] {0.25f, 0, 0.75f, 0, 0.25f, 1, 0.75f, 1}, values(fill), 1e-5f);

        // Anchored left and right.
        assertArrayEquals(new float[] {0, 0, 0.5f, 0, 0, 1, 0.5f, 1},
                values(GLUtil.getTextureCoordinatesForFill(GLFillMode.ASPECT_FILL, GLMaskPosition.LEFT, fill)), 1e-5f);
        assertArrayEquals(new float[] {0.5f, 0, 1, 0, 0.5f, 1, 1, 1},
                values(GLUtil.getTextureCoordinatesForFill(GLFillMode.ASPECT_FILL, GLMaskPosition.RIGHT, fill)), 1e-5f);

        // Fitted, it covers half the height, so the coordinates run past 0..1 on y.
        FloatBuffer fit = GLUtil.getTextureCoordinatesForFill(GLFillMode.ASPECT_FIT, 200, 100, plain, 100, 100);
        assertArrayEquals(new float[] {0, -0.5f, 1, -0.5f, 0, 1.5f, 1, 1.5f}, values(fit), 1e-5f);

        // After a quarter turn the mask's axes are the texture's other axes.
        FloatBuffer turned = GLUtil.getTextureCoordinatesForFill(GLFillMode.ASPECT_FILL, 200, 100,
                GLUtil.getTextureCoordinatesForTransformMode(GLTransformMode.ROTATE_RIGHT), 100, 100);
        assertArrayEquals(new float[] {0, 0.75f, 0, 0.25f, 1, 0.75f, 1, 0.25f}, values(turned), 1e-5f);

        // Stretch leaves them alone.
        assertArrayEquals(values(plain),
                values(GLUtil.getTextureCoordinatesForFill(GLFillMode.FILL, 200, 100, plain, 100, 100)), 0f);
    }

    @Test
    public void bufferCoordinatesCentreTheBufferByFillMode() {
        AtomicReference<FloatBuffer> out = new AtomicReference<>(GLUtil.getNativeFloatBuffer(8));
        AtomicReference<AGSizeF> ratio = new AtomicReference<>(new AGSizeF());
        AtomicReference<FloatBuffer> texture = new AtomicReference<>(GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES));

        GLUtil.changeCoordinates(GLFillMode.FILL, out, new AGSizeF(50, 80), texture, new AGSizeF(100, 100), ratio, 3000f);
        assertArrayEquals(values(texture.get()), values(out.get()), 0f);
        assertEquals(1f, ratio.get().width, 0f);

        // A 200x100 buffer fitted into 100x100 covers half the height: the shader's t / ratio
        // runs from -0.5 at the top to 1.5 at the bottom, so 0..1 falls on the band 0.25..0.75.
        GLUtil.changeCoordinates(GLFillMode.ASPECT_FIT, out, new AGSizeF(200, 100), texture, new AGSizeF(100, 100), ratio, 3000f);
        float ratioY = ratio.get().width;   // given across: (height, width)
        assertEquals(0.5f, ratioY, 1e-5f);
        assertEquals(1f, ratio.get().height, 1e-5f);
        assertEquals(-0.5f, out.get().get(1) / ratioY, 1e-5f);
        assertEquals(1.5f, out.get().get(5) / ratioY, 1e-5f);
        assertEquals(0f, out.get().get(0), 1e-5f);
    }

    @Test
    public void transposeMatrixSizeSwapsForAQuarterTurn() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        AGSize same = GLUtil.getTransposeMatrixSize(new AGSize(1920, 1080), matrix);
        assertEquals(1920, same.width);
        assertEquals(1080, same.height);

        Matrix.setRotateM(matrix, 0, 90, 0, 0, 1);
        AGSize turned = GLUtil.getTransposeMatrixSize(new AGSize(1920, 1080), matrix);
        assertEquals(1080, turned.width);
        assertEquals(1920, turned.height);
    }
}
