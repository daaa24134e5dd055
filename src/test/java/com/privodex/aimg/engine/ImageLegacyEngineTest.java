/*
 * Runs the legacy engine's Java bitmap operations with native graphics. Solid-colour BitmapInfo
 * inputs are blended, sub-blended, released and resized, and single pixels are checked against
 * arithmetic done in the test. Each input is built by solid, which recycles its source bitmap
 * before the engine reads the info.
 */
package com.privodex.aimg.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.privodex.aimg.engine.model.BlendMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The legacy engine's Java path the editor's filters and textures rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLegacyEngineTest {

    /**
     * Wraps a solid ARGB_8888 bitmap in a BitmapInfo. The source is recycled at once and the info
     * is still read afterwards, so the info must keep its own pixels.
     */
    private static BitmapInfo solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        BitmapInfo info = ImageLegacyEngine.createBitmapInfoWithBitmap(bitmap);
        bitmap.recycle();
        return info;
    }

    @Test
    public void blendModesMixAtOpacity() {
        BitmapInfo base = solid(4, 4, Color.rgb(100, 100, 100));
        BitmapInfo top = solid(2, 2, Color.rgb(200, 0, 255));

        // stretched over the whole base
        BitmapInfo multiply = ImageLegacyEngine.BlendImage(base, top, BlendMode.MULTIPLY, 1f);
        int c = multiply.getBitmap().getPixel(3, 3);
        // Multiply per channel: red 100 * 200 / 255 ≈ 78.4, so 78; green 100 * 0 = 0; blue 100 *
        // 255 / 255 = 100.
        assertEquals(Math.round(100 * 200 / 255f), Color.red(c));
        assertEquals(0, Color.green(c));
        assertEquals(100, Color.blue(c));

        // screen at half opacity: halfway between base and screened colour
        BitmapInfo screen = ImageLegacyEngine.BlendImage(base, top, BlendMode.SCREEN, 0.5f);
        c = screen.getBitmap().getPixel(0, 0);
        // Screen of 100 and 200 is 255 * (1 - 0.608 * 0.216) ≈ 221.6. At half opacity that gives
        // 100 + 121.6 * 0.5 ≈ 161, within 1.
        float screened = 255 * (1 - (1 - 100 / 255f) * (1 - 200 / 255f));
        assertEquals(Math.round(100 + (screened - 100) * 0.5f), Color.red(c), 1);
        // Screen of 100 with 0 leaves 100, so green does not change.
        assertEquals(100, Color.green(c));
    }

    @Test
    public void subBlendCoversOnlyTheCentredTop() {
        BitmapInfo base = solid(6, 6, Color.BLACK);
        BitmapInfo top = solid(2, 2, Color.WHITE);

        // Unlike BlendImage, the 2x2 top is not stretched. Centred on the 6x6 base, it covers
        // pixels 2 and 3 on each axis and leaves the border black.
        BitmapInfo result = ImageLegacyEngine.BlendImageSub(base, top, BlendMode.NORMAL, 1f);
        assertEquals(Color.WHITE, result.getBitmap().getPixel(2, 2));
        assertEquals(Color.WHITE, result.getBitmap().getPixel(3, 3));
        assertEquals(Color.BLACK, result.getBitmap().getPixel(1, 1));
        assertEquals(Color.BLACK, result.getBitmap().getPixel(4, 4));
    }

    @Test
    public void getBitmapOutlivesTheReleasedInfo() {
        BitmapInfo info = solid(3, 3, Color.RED);

        // The returned bitmap stays usable after the info is released.
        Bitmap bitmap = ImageLegacyEngine.getBitmap(info);
        ImageLegacyEngine.releaseBitmapInfo(info);

        assertFalse(bitmap.isRecycled());
        assertEquals(Color.RED, bitmap.getPixel(1, 1));
        assertTrue(info.isReleased());

        // Width comes first, then height: 3x3 becomes 6x2, not kept to its aspect ratio.
        BitmapInfo resized = ImageLegacyEngine.ResizeBitmap(6, 2, solid(3, 3, Color.BLUE));
        assertEquals(6, resized.getWidth());
        assertEquals(2, resized.getHeight());
    }
}
