/*
 * Builds a filtered image by running a theme's function list over a source image on the legacy
 * engine. processedImage walks the functions in order and hands each step to processFunction.
 * processFunction either blends a texture or applies a vignette or a colour matrix from
 * colorMatrix, and returns null when a step changes nothing. Texture steps only draw if
 * refreshTextureWithFilter has first loaded a BitmapInfo into the function;
 * clearCacheWithFunctions or a later refresh releases it.
 */
package com.privodex.rookie.filter;

import android.graphics.Bitmap;

import com.privodex.aimg.engine.BitmapInfo;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.aimg.engine.model.TextureMode;
import com.privodex.lang.Log;
import com.privodex.util.AssetUtil;
import com.privodex.util.TransformUtil;

import java.util.ArrayList;

/**
 * Runs a theme's functions over an image with one filter's values on the legacy engine. Colour
 * functions are 4x5 colour matrices; texture functions blend the texture loaded into them
 * (refreshTextureWithFilter) with their blend mode at the filter's opacity.
 */
public class FilterProcessManager {

    private static final String TAG = "FilterProcessManager";

    //----------------------------------------------------------------------------------------------
    // MARK: - Textures
    //----------------------------------------------------------------------------------------------

    public static Bitmap NeoTextureImage(Bitmap bitmap, ImageLegacyEngine.JBLegacyImageTextureTransform transform, int width, int height) {
        // A missing bitmap passes through as null, which the caller treats as texture not found.
        if (bitmap == null) {
            return null;
        }
        return TransformUtil.getTextureImage(bitmap, transform.asTextureTransform(), width, height);
    }

    /**
     * Loads into the texture function the texture the filter names for it, at the given asset
     * size; a filter that names none leaves the function without texture (it is then skipped).
     */
    public static void refreshTextureWithFilter(FilterObject filter, FunctionObject function, AssetUtil.BitmapType bitmapType, ImageLegacyEngine.JBLegacyImageTextureTransform transform) {
        // Drop the previous texture first, so a filter that names no texture does not inherit the
        // last filter's one.
        if (function.textureInfo != null) {
            ImageLegacyEngine.releaseBitmapInfo(function.textureInfo);
            function.textureInfo = null;
        }
        String textureName = filter.getTextureName(function.functionType);
        if (textureName == null) {
            return;
        }
        Bitmap bitmap = AssetUtil.getTextureBitmap(textureName, bitmapType);
        if (bitmap == null) {
            Log.logInfo(TAG + " texture not found " + textureName);
            return;
        }
        // The transformed copy is made at the texture's own size, then wrapped in engine
        // BitmapInfo.
        Bitmap transformed = NeoTextureImage(bitmap, transform, bitmap.getWidth(), bitmap.getHeight());
        function.textureInfo = ImageLegacyEngine.createBitmapInfoWithBitmap(transformed);
        // The check avoids recycling the same bitmap twice when the transform hands back its
        // input.
        if (transformed != bitmap) {
            transformed.recycle();
        }
        bitmap.recycle();
    }

    /**
     * Thin pass-through to TransformUtil.
     */
    public BitmapInfo textureTransform(Bitmap bitmap, TextureMode textureMode, int width, int height) {
        return TransformUtil.textureTransform(bitmap, textureMode, width, height);
    }

    public TextureMode textureTransformWithModeName(String modeName) {
        return TransformUtil.textureTransformWithModeName(modeName);
    }

    /**
     * Nulling the field makes repeat calls harmless and makes processFunction skip this texture
     * step afterwards.
     */
    public void clearCacheWithFunctions(FunctionObject function) {
        if (function.textureInfo != null) {
            ImageLegacyEngine.releaseBitmapInfo(function.textureInfo);
            function.textureInfo = null;
        }
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Process
    //----------------------------------------------------------------------------------------------

    /**
     * A new image: source run through the functions in order. A function marked skip takes the
     * filter's value, otherwise its own. releaseSource releases source once done.
     */
    public BitmapInfo processedImage(BitmapInfo source, ThemeObject theme, FilterObject filter, ArrayList<FunctionObject> functions, boolean releaseSource) {

        // The walk starts from a new BitmapInfo wrapping the source bitmap, so the loop's releases
        // never touch source itself.
        BitmapInfo current = ImageLegacyEngine.createBitmapInfoWithBitmap(source.getBitmap());

        for (int i = 0; i < functions.size(); i++) {
            FunctionObject function = functions.get(i);
            // Skip means the user has no own value, so the filter supplies it, falling back to the
            // function default when the filter has none for this type.
            float value = function.skip ? filter.getValue(function.functionType, function.defaultValue) : function.value;

            BitmapInfo next = processFunction(current, function, value);
            // A null or unchanged result keeps current; only a real new image replaces it, and the
            // old intermediate is released at once so one image at a time is held.
            if (next != null && next != current) {
                ImageLegacyEngine.releaseBitmapInfo(current);
                current = next;
            }
        }

        // Source is released only at the end, after every step has read from the chain.
        if (releaseSource) {
            ImageLegacyEngine.releaseBitmapInfo(source);
        }
        return current;
    }

    /**
     * Null when the function leaves the image as it is.
     */
    private BitmapInfo processFunction(BitmapInfo image, FunctionObject function, float value) {

        String type = function.functionType;

        if (FunctionObject.FunctionType.isTexture(type)) {
            // Texture steps are tested before the zero check: no loaded texture or a value of 0 or
            // less means no blend.
            if (function.textureInfo == null || value <= 0) {
                return null;
            }
            // Opacity is capped at 1, so a filter value of 1.5 blends at 1.
            return ImageLegacyEngine.BlendImage(image, function.textureInfo, function.blendMode, Math.min(1f, value));
        }

        // For every non-texture type 0 is the identity, so the engine call is skipped.
        if (value == 0) {
            return null;
        }

        // Vignette takes the raw value and has no matrix.
        if (FunctionObject.FunctionType.kRKFunctionVignette.equalsIgnoreCase(type)) {
            return ImageLegacyEngine.VignetteImage(image, value);
        }

        float[] matrix = colorMatrix(type, value);
        // Unknown types are logged and left as no change rather than failing the whole run.
        if (matrix == null) {
            Log.logInfo(TAG + " unknown function " + type);
            return null;
        }
        return ImageLegacyEngine.ColorMatrixImage(image, matrix);
    }

    /**
     * Values run from -1 to 1 (fade 0 to 1); 0 is no change.
     */
    static float[] colorMatrix(String type, float value) {
        // Each array is four rows of five; the fifth entry of a row is added to that channel.
        // Brightness 0.5 gives an offset of 63.75 on red, green and blue.
        if (FunctionObject.FunctionType.kRKFunctionBrightness.equalsIgnoreCase(type)) {
            float offset = value * 127.5f;
            return new float[]{1, 0, 0, 0, offset, 0, 1, 0, 0, offset, 0, 0, 1, 0, offset, 0, 0, 0, 1, 0};
        }
        if (FunctionObject.FunctionType.kRKFunctionContrast.equalsIgnoreCase(type)) {
            // Contrast 0.5 gives scale 1.5 and offset -63.75, so 127.5 maps to 127.5 and values
            // spread away from it.
            float scale = 1 + value;
            float offset = 127.5f * (1 - scale);
            return new float[]{scale, 0, 0, 0, offset, 0, scale, 0, 0, offset, 0, 0, scale, 0, offset, 0, 0, 0, 1, 0};
        }
        if (FunctionObject.FunctionType.kRKFunctionSaturation.equalsIgnoreCase(type)) {
            // Saturation -1 gives s 0, so every row becomes the same weights 0.213, 0.715, 0.072:
            // a grey image.
            float s = 1 + value;
            float lr = 0.213f * (1 - s), lg = 0.715f * (1 - s), lb = 0.072f * (1 - s);
            return new float[]{lr + s, lg, lb, 0, 0, lr, lg + s, lb, 0, 0, lr, lg, lb + s, 0, 0, 0, 0, 0, 1, 0};
        }
        if (FunctionObject.FunctionType.kRKFunctionTemperature.equalsIgnoreCase(type)) {
            // Temperature 0.5 adds 20 to red and takes 20 from blue.
            float shift = value * 40f;
            return new float[]{1, 0, 0, 0, shift, 0, 1, 0, 0, 0, 0, 0, 1, 0, -shift, 0, 0, 0, 1, 0};
        }
        if (FunctionObject.FunctionType.kRKFunctionFade.equalsIgnoreCase(type)) {
            // Fade 1 gives scale 0.7 and offset 38.25, lifting dark values and lowering bright
            // ones.
            float scale = 1 - value * 0.3f;
            float offset = value * 0.3f * 127.5f;
            return new float[]{scale, 0, 0, 0, offset, 0, scale, 0, 0, offset, 0, 0, scale, 0, offset, 0, 0, 0, 1, 0};
        }
        return null;
    }
}
