/*
 * Every operation reads pixels from one or two BitmapInfo, builds a new ARGB_8888 bitmap and wraps
 * it through register, which takes the next index from a shared atomic counter starting at 1; the
 * inputs are left unmodified. Results are released with releaseBitmapInfo. A null or released
 * source gives null, and a missing top layer in a blend gives a copy of the base.
 * registerDefaultValues sets the preview size limit from device features, and both blend paths
 * share blendPixel, blendChannel, mix and clamp for the per-channel arithmetic.
 */
package com.privodex.aimg.engine;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.privodex.GlobalFeature;
import com.privodex.aimg.engine.model.BlendMode;
import com.privodex.aimg.engine.model.TextureTransform;
import com.privodex.lang.Log;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The legacy image engine of the photo editor, on its Java path: images are BitmapInfo (engine
 * owned ARGB_8888 bitmaps), resized, blended and colour-processed pixel by pixel.
 */
public class ImageLegacyEngine {

    private static final String TAG = "ImageLegacyEngine";

    /**
     * Texture orientation of the legacy filter data, in the order of TextureTransform.
     */
    public enum JBLegacyImageTextureTransform {
        JBLegacyImageTextureTransformNone,
        JBLegacyImageTextureTransformLeft,
        JBLegacyImageTextureTransformDown,
        JBLegacyImageTextureTransformRight,
        JBLegacyImageTextureTransformFlip,
        JBLegacyImageTextureTransformFlipLeft,
        JBLegacyImageTextureTransformFlipDown,
        JBLegacyImageTextureTransformFlipRight;

        /**
         * Depends on both enums declaring their constants in the same order: ordinal 2 (Down) maps
         * to the third TextureTransform constant. Reordering either enum changes the mapping, and
         * a shorter TextureTransform throws ArrayIndexOutOfBoundsException.
         */
        public TextureTransform asTextureTransform() {
            return TextureTransform.values()[ordinal()];
        }
    }

    /**
     * getAndIncrement gives each registered info a distinct index even when threads register at
     * once.
     */
    private static final AtomicLong nextIndex = new AtomicLong(1);

    /**
     * Longest side of the editor's working (preview) image.
     */
    private static int previewMaxLength = 1280;

    //----------------------------------------------------------------------------------------------
    // MARK: - Register
    //----------------------------------------------------------------------------------------------

    /**
     * Sets the working image size from the device: the GL texture limit and the memory class
     * bound it, so a preview and its blend layers fit.
     */
    public static void registerDefaultValues() {
        int maxTexture = GlobalFeature.getGlMaximumTextureLength();
        int length = 1280;
        // Starts at 1280 and only shrinks: a 4096 texture limit leaves 1280, a 1024 limit gives
        // 1024, and a device not over 128 MB of JVM memory is capped again at 960. A texture limit
        // of 0 or less counts as unknown and is ignored.
        if (maxTexture > 0) {
            length = Math.min(length, maxTexture);
        }
        if (!GlobalFeature.isOverJVMMemorySizeMB(128)) {
            length = Math.min(length, 960);
        }
        previewMaxLength = length;
        Log.logInfo(TAG + " previewMaxLength " + previewMaxLength);
    }

    public static int getPreviewMaxLength() {
        return previewMaxLength;
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - BitmapInfo
    //----------------------------------------------------------------------------------------------

    /**
     * A new BitmapInfo holding an ARGB_8888 copy of the bitmap; the caller keeps its bitmap.
     */
    public static BitmapInfo createBitmapInfoWithBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // The copy is mutable ARGB_8888 even when the source uses another config, so every info
        // holds the same pixel layout.
        return register(bitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    /**
     * A new bitmap of the image, which the caller owns: it stays valid after the info is
     * released.
     */
    public static Bitmap getBitmap(BitmapInfo bitmapInfo) {
        if (bitmapInfo == null || bitmapInfo.isReleased()) {
            return null;
        }
        // Returns a copy because release recycles the held bitmap, which would break any caller
        // still using it.
        return bitmapInfo.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
    }

    public static void releaseBitmapInfo(BitmapInfo bitmapInfo) {
        if (bitmapInfo == null) {
            return;
        }
        // Releasing twice is harmless, since release skips a bitmap that is already cleared or
        // recycled.
        bitmapInfo.release();
    }

    private static BitmapInfo register(Bitmap bitmap) {
        return new BitmapInfo(nextIndex.getAndIncrement(), bitmap);
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Resize
    //----------------------------------------------------------------------------------------------

    public static BitmapInfo ResizeBitmap(int width, int height, BitmapInfo source) {
        if (source == null || source.isReleased() || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source.getBitmap(), width, height, true);
        // createScaledBitmap can return the source itself when the size already matches. The copy
        // keeps the new info from sharing the source's bitmap and later recycling it.
        if (scaled == source.getBitmap()) {
            scaled = scaled.copy(Bitmap.Config.ARGB_8888, true);
        }
        return register(scaled);
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Blend
    //----------------------------------------------------------------------------------------------

    /**
     * Blends top, stretched to the base size, over base with the mode at the opacity (0..1).
     */
    public static BitmapInfo BlendImage(BitmapInfo base, BitmapInfo top, BlendMode blendMode, float opacity) {
        if (base == null || base.isReleased()) {
            return null;
        }
        if (top == null || top.isReleased()) {
            // Even with no top layer the result is a new info, so the caller releases it like any
            // other blend result.
            return createBitmapInfoWithBitmap(base.getBitmap());
        }
        int w = base.getWidth();
        int h = base.getHeight();
        Bitmap topBitmap = top.getBitmap();
        // A top of another size is stretched, not cropped: a 500x500 top on a 1000x750 base
        // becomes 1000x750 and loses its aspect.
        if (topBitmap.getWidth() != w || topBitmap.getHeight() != h) {
            topBitmap = Bitmap.createScaledBitmap(topBitmap, w, h, true);
        }
        int[] basePixels = new int[w * h];
        int[] topPixels = new int[w * h];
        base.getBitmap().getPixels(basePixels, 0, w, 0, 0, w, h);
        topBitmap.getPixels(topPixels, 0, w, 0, 0, w, h);
        // The stretched copy is temporary and is recycled once its pixels are read. The top's own
        // bitmap is left alone.
        if (topBitmap != top.getBitmap()) {
            topBitmap.recycle();
        }
        for (int i = 0; i < basePixels.length; i++) {
            basePixels[i] = blendPixel(basePixels[i], topPixels[i], blendMode, opacity);
        }
        return register(createPixels(basePixels, w, h));
    }

    /**
     * Blends top at its own size, centred, over base; the rest of base stays as it is.
     */
    public static BitmapInfo BlendImageSub(BitmapInfo base, BitmapInfo top, BlendMode blendMode, float opacity) {
        if (base == null || base.isReleased()) {
            return null;
        }
        if (top == null || top.isReleased()) {
            return createBitmapInfoWithBitmap(base.getBitmap());
        }
        int w = base.getWidth();
        int h = base.getHeight();
        int tw = top.getWidth();
        int th = top.getHeight();
        int[] basePixels = new int[w * h];
        int[] topPixels = new int[tw * th];
        base.getBitmap().getPixels(basePixels, 0, w, 0, 0, w, h);
        top.getBitmap().getPixels(topPixels, 0, tw, 0, 0, tw, th);
        // Integer division centres the top: a 1000 px base and a 600 px top give offset 200. A top
        // larger than the base gets a negative offset, and the bounds checks below skip the pixels
        // that fall outside, cropping it evenly.
        int offsetX = (w - tw) / 2;
        int offsetY = (h - th) / 2;
        for (int y = 0; y < th; y++) {
            int by = y + offsetY;
            if (by < 0 || by >= h) continue;
            for (int x = 0; x < tw; x++) {
                int bx = x + offsetX;
                if (bx < 0 || bx >= w) continue;
                // Index into the base's row-major array, while the top is read with its own stride
                // tw.
                int i = by * w + bx;
                basePixels[i] = blendPixel(basePixels[i], topPixels[y * tw + x], blendMode, opacity);
            }
        }
        return register(createPixels(basePixels, w, h));
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Colour
    //----------------------------------------------------------------------------------------------

    /**
     * Applies a 4x5 colour matrix (the android.graphics.ColorMatrix layout, offsets in 0..255) to
     * every pixel; alpha is kept.
     */
    public static BitmapInfo ColorMatrixImage(BitmapInfo source, float[] matrix) {
        if (source == null || source.isReleased()) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getBitmap().getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            // Only entries 0 to 2, 5 to 7 and 10 to 12 and offsets 4, 9 and 14 are read, so the
            // matrix needs at least 15 entries. Entries 3, 8, 13 and 15 to 19 are never used. With
            // the identity and 20 in entry 4, red 100 becomes 120.
            int nr = clamp(matrix[0] * r + matrix[1] * g + matrix[2] * b + matrix[4]);
            int ng = clamp(matrix[5] * r + matrix[6] * g + matrix[7] * b + matrix[9]);
            int nb = clamp(matrix[10] * r + matrix[11] * g + matrix[12] * b + matrix[14]);
            pixels[i] = Color.argb(Color.alpha(c), nr, ng, nb);
        }
        return register(createPixels(pixels, w, h));
    }

    /**
     * Darkens the corners by amount (0..1), falling off with the distance from the centre.
     */
    public static BitmapInfo VignetteImage(BitmapInfo source, float amount) {
        if (source == null || source.isReleased()) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getBitmap().getPixels(pixels, 0, w, 0, 0, w, h);
        float cx = w / 2f, cy = h / 2f;
        // The centre-to-corner distance, so d runs from 0 at the centre to 1 at the top-left
        // corner.
        float maxDistance = (float) Math.sqrt(cx * cx + cy * cy);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = x - cx, dy = y - cy;
                float d = (float) Math.sqrt(dx * dx + dy * dy) / maxDistance;
                // The falloff is quadratic: with amount 0.5 a pixel halfway out (d = 0.5) keeps
                // 0.875 of each channel and the corner keeps 0.5. With an amount above 1, factor
                // goes negative near the corners and clamp turns those pixels black.
                float factor = 1f - amount * d * d;
                int i = y * w + x;
                int c = pixels[i];
                pixels[i] = Color.argb(Color.alpha(c), clamp(Color.red(c) * factor), clamp(Color.green(c) * factor), clamp(Color.blue(c) * factor));
            }
        }
        return register(createPixels(pixels, w, h));
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Private
    //----------------------------------------------------------------------------------------------

    private static Bitmap createPixels(int[] pixels, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static int clamp(float value) {
        // Rounds half up and saturates: 127.5 gives 128, -3 gives 0 and 300 gives 255.
        return value < 0 ? 0 : (value > 255 ? 255 : (int) (value + 0.5f));
    }

    /**
     * The top's own alpha times opacity mixes the blended colour over the base colour.
     */
    static int blendPixel(int base, int top, BlendMode mode, float opacity) {
        // A top alpha of 0 or an opacity of 0 returns the base untouched. Top alpha 128 at opacity
        // 0.5 gives about 0.25, so each channel moves a quarter of the way from the base toward
        // the blended value.
        float alpha = Color.alpha(top) / 255f * opacity;
        if (alpha <= 0) {
            return base;
        }
        int r = mix(Color.red(base), blendChannel(Color.red(base), Color.red(top), mode), alpha);
        int g = mix(Color.green(base), blendChannel(Color.green(base), Color.green(top), mode), alpha);
        int b = mix(Color.blue(base), blendChannel(Color.blue(base), Color.blue(top), mode), alpha);
        // The output keeps the base's alpha; the top's alpha only weights the mix.
        return Color.argb(Color.alpha(base), r, g, b);
    }

    private static int mix(int from, float to, float alpha) {
        // Linear interpolation, then rounding: going from 200 toward 100 at alpha 0.25 gives 175.
        return clamp(from + (to - from) * alpha);
    }

    private static float blendChannel(int base, int top, BlendMode mode) {
        // Channels are worked in 0..1 and scaled back to 0..255 on return; mix clamps the value
        // afterwards.
        float a = base / 255f;
        float b = top / 255f;
        float result;
        // A null mode and any mode without a case here, NORMAL included, fall to the default,
        // which takes the top channel as it is.
        switch (mode == null ? BlendMode.NORMAL : mode) {
            case MULTIPLY: result = a * b; break;
            case SCREEN: result = 1 - (1 - a) * (1 - b); break;
            // Overlay picks its branch by the base channel and hard light by the top channel. With
            // base 0.4 and top 0.6, overlay gives 2*0.4*0.6 = 0.48, while hard light takes the
            // screen branch, 1 - 2*0.6*0.4 = 0.52.
            case OVERLAY:
            case OVERLAY_FIXED: result = a < 0.5f ? 2 * a * b : 1 - 2 * (1 - a) * (1 - b); break;
            case HARD_LIGHT:
            case HARD_LIGHT_FIXED: result = b < 0.5f ? 2 * a * b : 1 - 2 * (1 - a) * (1 - b); break;
            case SOFT_LIGHT: result = (1 - 2 * b) * a * a + 2 * b * a; break;
            // The b >= 1 guard here and b <= 0 in the burn below keep these formulas from dividing
            // by zero.
            case COLOR_DODGE: result = b >= 1 ? 1 : Math.min(1, a / (1 - b)); break;
            case COLOR_BURN: result = b <= 0 ? 0 : 1 - Math.min(1, (1 - a) / b); break;
            case LIGHTEN: result = Math.max(a, b); break;
            case DARKEN: result = Math.min(a, b); break;
            case ADD:
            case LINEAR_DODGE: result = Math.min(1, a + b); break;
            case SUBTRACT: result = Math.max(0, a - b); break;
            case LINEAR_BURN: result = Math.max(0, a + b - 1); break;
            case DIFFERENCE: result = Math.abs(a - b); break;
            case EXCLUSION: result = a + b - 2 * a * b; break;
            case AVERAGE: result = (a + b) / 2; break;
            case NEGATION: result = 1 - Math.abs(1 - a - b); break;
            default: result = b; break;
        }
        return result * 255f;
    }
}
