/*
 * Prepares texture bitmaps in two ways: reorienting a region with a flip and rotation matrix, and
 * resizing or tiling a bitmap by TextureMode into a BitmapInfo built by ImageLegacyEngine. Every
 * method is synchronized static, so calls are serialized on the class. textureTransform recycles
 * every intermediate bitmap it creates, including the final one right after
 * createBitmapInfoWithBitmap returns, and never recycles the bitmap it was given.
 */
package com.privodex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.privodex.aimg.engine.BitmapInfo;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.aimg.engine.model.TextureMode;
import com.privodex.aimg.engine.model.TextureTransform;

public class TransformUtil {

    /**
     * width and height pick the region from the top-left of originalImage and must fit inside it.
     * LEFT and RIGHT add a horizontal flip, FLIP and FLIP_DOWN a vertical one, and the rotation is
     * 90 degrees for RIGHT, 180 for LEFT and 270 for DOWN, each also applied by its FLIP_ variant.
     */
    public synchronized static Bitmap getTextureImage(Bitmap originalImage, TextureTransform textureTransform, int width, int height) {

        Matrix tempMatrix = new Matrix();
        Matrix tempDirection = new Matrix();
        Matrix tempRotate = new Matrix();

        if (textureTransform == TextureTransform.FLIP_LEFT || textureTransform == TextureTransform.FLIP_RIGHT) {

            tempDirection.setScale(-1, 1, width / 2, height / 2);

        } else if (textureTransform == TextureTransform.FLIP || textureTransform == TextureTransform.FLIP_DOWN) {

            tempDirection.setScale(1, -1, width / 2, height / 2);
        }

        if (textureTransform == TextureTransform.RIGHT || textureTransform == TextureTransform.FLIP_RIGHT) {

            tempRotate.postRotate(90, width / 2, height / 2);

        } else if (textureTransform == TextureTransform.LEFT || textureTransform == TextureTransform.FLIP_LEFT) {

            tempRotate.postRotate(180, width / 2, height / 2);

        } else if (textureTransform == TextureTransform.DOWN || textureTransform == TextureTransform.FLIP_DOWN) {

            tempRotate.postRotate(270, width / 2, height / 2);
        }

        // setConcat(direction, rotate) maps each point through the rotation first and the flip
        // second.
        tempMatrix.setConcat(tempDirection, tempRotate);

        // With a 90 or 270 degree rotation the output has width and height swapped; filter false
        // samples pixels without smoothing.
        return Bitmap.createBitmap(originalImage, 0, 0, width, height, tempMatrix, false);
    }

    /**
     * A null name gives ASPECT_FIT, and every other value is handed to TextureMode.fromString.
     */
    public synchronized static TextureMode textureTransformWithModeName(String value) {

        if (value != null) {
            return TextureMode.fromString(value);
        }

        return TextureMode.ASPECT_FIT;
    }

    public synchronized static BitmapInfo textureTransform(Bitmap bitmap, TextureMode textureMode, int width, int height) {

        if (bitmap == null) {
            return null;
        }

        if (bitmap.isRecycled()) {
            return null;
        }

        Bitmap resizedBitmap = null;

        if (textureMode == TextureMode.ASPECT_FILL) {

            // The source is stretched to a square of the larger side, ignoring its aspect ratio,
            // then center-cropped: for 200 by 100 it becomes 200 by 200 and is cropped from x 0, y
            // 50.
            int resizeMin = Math.max(width, height);
            Bitmap temp1 = Bitmap.createScaledBitmap(bitmap, resizeMin, resizeMin, true);

            int x = resizeMin > width ? (resizeMin - width) / 2 : 0;
            int y = resizeMin > height ? (resizeMin - height) / 2 : 0;

            resizedBitmap = Bitmap.createBitmap(temp1, x, y, width, height);

            // createBitmap or createScaledBitmap may return their input unchanged, so temp1 is
            // recycled only when it is neither the crop result nor the caller's bitmap.
            if (resizedBitmap != temp1 && bitmap != temp1) {
                temp1.recycle();
            }

        } else if (textureMode == TextureMode.ASPECT_FIT) {

            // Output is a square of the smaller side, not width by height: 200 by 100 gives 100 by
            // 100.
            int resizeMin = Math.min(width, height);

            resizedBitmap = Bitmap.createScaledBitmap(bitmap, resizeMin, resizeMin, true);

        } else if (textureMode == TextureMode.PATTERN) {

            // Tiles the source at its own size from the top-left corner across the whole target.
            resizedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(resizedBitmap);
            Shader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Paint paint = new Paint();

            paint.setShader(shader);
            canvas.drawPaint(paint);
            canvas.setBitmap(null);

        } else if (textureMode == TextureMode.RESIZED_PATTERN) {

            double widthScale = (float) width / bitmap.getWidth();
            double heightScale = (float) height / bitmap.getHeight();

            // The smaller ratio makes one tile fit the target: a 50 by 50 source into 200 by 100
            // gives scales 4 and 2, so a 100 by 100 tile repeated twice across.
            double scale = widthScale < heightScale ? widthScale : heightScale;

            int resizedWidth = (int) (bitmap.getWidth() * scale);
            int resizedHeight = (int) (bitmap.getHeight() * scale);

            Bitmap tempBitmap = Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, true);
            resizedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(resizedBitmap);
            Shader shader = new BitmapShader(tempBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Paint paint = new Paint();

            paint.setShader(shader);
            canvas.drawPaint(paint);
            canvas.setBitmap(null);

            if (tempBitmap != bitmap) {
                tempBitmap.recycle();
            }

        } else if (textureMode == TextureMode.FILL) {

            // Stretches to exactly width by height, ignoring the source aspect ratio.
            resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }

        // A null mode or any other mode leaves resizedBitmap null, and the method returns null.
        if (resizedBitmap != null) {

            BitmapInfo bitmapInfo = ImageLegacyEngine.createBitmapInfoWithBitmap(resizedBitmap);

            if (resizedBitmap != bitmap) {
                resizedBitmap.recycle();
            }

            return bitmapInfo;
        }

        return null;
    }

}
