/*
 * Renders PaintPath strokes into bitmaps. PaintDrawPath does the drawing: it derives a stroke
 * width from the image size and the path's width ratio, builds the path's curve at that size, and
 * strokes it onto the given bitmap with round caps and joins. paintPath and paintPaths can first
 * wipe the target and copy a background into it, then draw one path or each path in list order.
 * The paintedBitmap overloads wrap these calls. They either draw into a caller's bitmap or build a
 * new one with the strokes placed over the background.
 */
package com.privodex.function.paint;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.aimg.engine.BitmapEngine;

import java.util.ArrayList;

public class PaintDrawer {
    
    public static String TAG = "PaintDrawer";

    public PaintDrawer() {

    }

    public PaintDrawer(Bitmap bitmap, AGSize size, PaintPath path) {

    }

    public static float PaintStandardLineWidth(AGSizeF imageRatioSize) {
        // Half the geometric mean of width and height. A 400x100 image gives sqrt(40000) / 2 =
        // 100.
        return (float) (Math.sqrt(imageRatioSize.width * imageRatioSize.height) / 2.0);
    }

    /**
     * Draws into drawedImage in place and returns that same bitmap. IMAGE and ERASE both stroke with
     * their "image" option as a tiled shader; other types use the default paint color.
     */
    public static Bitmap PaintDrawPath(Bitmap drawedImage, AGSize imageSize, PaintPath path) {
        AGSizeF imageRatioSize = new AGSizeF(imageSize.width, imageSize.height);

        // The path's ratio scales the standard width. A ratio of 0.1 on a 400x100 image gives a
        // stroke 10 pixels wide.
        float lineWidth = PaintStandardLineWidth(imageRatioSize) * path.lineWidthRatio;

        Path bezierPath = path.bezierPathWithSize(imageRatioSize);
        // The canvas writes straight into drawedImage, which must be a mutable bitmap for Canvas
        // to accept it.
        Canvas canvas = new Canvas(drawedImage);

        Paint paint = new Paint();
        if (path.paint.type == PaintPreset.PaintPresetType.PAINT_TYPE_IMAGE) {
            // For this type the "image" option must hold a non-null Bitmap, or the cast or the
            // width check fails.
            Bitmap image = (Bitmap) path.paint.getOptions().get("image");
            // Only the width is compared. An image of matching width is tiled as is, and any other
            // size is first resized to imageSize.
            if (image.getWidth() == imageSize.width) {
                paint.setShader(new BitmapShader(image, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            } else {
                Bitmap resizeImage = BitmapEngine.createResize(image, imageSize);
                paint.setShader(new BitmapShader(resizeImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }
        } else if (path.paint.type == PaintPreset.PaintPresetType.PAINT_TYPE_ERASE) {
            Bitmap image = (Bitmap) path.paint.getOptions().get("image");
            if (image.getWidth() == imageSize.width) {
                paint.setShader(new BitmapShader(image, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            } else {
                Bitmap resizeImage = BitmapEngine.createResize(image, imageSize);
                paint.setShader(new BitmapShader(resizeImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }
        }

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        canvas.drawPath(bezierPath, paint);

        return drawedImage;
    }

    // Paint and Draw

    public static void paintPath(PaintPath path, AGSize imageSize, Bitmap drawedImage, Bitmap backgroundImage) {

        // Clear and draw background image
        if (backgroundImage != null) {
            // CLEAR mode wipes the whole target to transparent before the background is copied in.
            Canvas canvas = new Canvas(drawedImage);
            canvas.save();

            Paint piantLayerPaint = new Paint();
            piantLayerPaint.setAntiAlias(true);
            piantLayerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(piantLayerPaint);

            Rect destRect = new Rect(0, 0, imageSize.width, imageSize.height);
            // The source rect comes from drawedImage's dimensions, not backgroundImage's, and the
            // destination rect comes from imageSize.
            canvas.drawBitmap(backgroundImage, new Rect(0, 0, drawedImage.getWidth(), drawedImage.getHeight()), destRect, null);

            canvas.restore();
        }

        // The stroke is drawn after the background so it sits on top.
        PaintDrawer.PaintDrawPath(drawedImage, imageSize, path);
    }

    public static void paintPaths(ArrayList<PaintPath> paths, AGSize imageSize, Bitmap drawedImage, Bitmap backgroundImage) {

        // Clear and draw background image
        if (backgroundImage != null) {
            Canvas canvas = new Canvas(drawedImage);
            canvas.save();

            Paint piantLayerPaint = new Paint();
            piantLayerPaint.setAntiAlias(true);
            piantLayerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(piantLayerPaint);

            Rect destRect = new Rect(0, 0, imageSize.width, imageSize.height);
            canvas.drawBitmap(backgroundImage, new Rect(0, 0, drawedImage.getWidth(), drawedImage.getHeight()), destRect, null);

            canvas.restore();
        }

        // Paths are drawn in list order, so later paths cover earlier ones. An empty list leaves
        // only the background, or the untouched bitmap if there is none.
        for (int i = 0; i < paths.size(); i++) {
            PaintPath path = paths.get(i);
            PaintDrawer.PaintDrawPath(drawedImage, imageSize, path);
        }
    }

    /**
     * Draws the strokes on a fresh transparent bitmap, snapshots them, draws backgroundImage over them,
     * then redraws the snapshot, so the strokes end up above backgroundImage.
     */
    public static Bitmap paintedBitmap(ArrayList<PaintPath> paths, AGSize imageSize, Bitmap backgroundImage) {

        int imageWidth = imageSize.width;
        int imageHeight = imageSize.height;

        // A new ARGB_8888 bitmap starts fully transparent, so no clear is needed and null is
        // passed as the background.
        Bitmap drawedImage = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawedImage);
        PaintDrawer.paintPaths(paths, imageSize, drawedImage, null);

        // This snapshot is required because drawing backgroundImage would otherwise cover the strokes.
        Bitmap newBitmap = Bitmap.createBitmap(drawedImage);

        canvas.save();
        if (backgroundImage != null) {
            Rect destRect = new Rect(0, 0, imageWidth, imageHeight);
            canvas.drawBitmap(backgroundImage, new Rect(0, 0, drawedImage.getWidth(), drawedImage.getHeight()), destRect, null);
        }
        canvas.restore();

        // Redrawing the snapshot last puts the strokes back above the background.
        canvas.drawBitmap(newBitmap, 0, 0, null);
        // This frees the snapshot's pixels right away, so it must not be used after this line.
        newBitmap.recycle();

        return drawedImage;
    }

    /**
     * Draws into the caller's drawedImage. A non-null backgroundImage replaces its contents first.
     */
    public static Bitmap paintedBitmap(ArrayList<PaintPath> paths, AGSize imageSize, Bitmap drawedImage, Bitmap backgroundImage) {
        // Returns the same bitmap it was given, now holding the drawn paths.
        paintPaths(paths, imageSize, drawedImage, backgroundImage);
        return drawedImage;
    }

    public static Bitmap paintedBitmap(PaintPath path, AGSize imageSize, Bitmap drawedImage, Bitmap backgroundImage) {
        // The single-path version of the overload above; it draws one stroke instead of a list.
        paintPath(path, imageSize, drawedImage, backgroundImage);
        return drawedImage;
    }

    public void release() {

    }

}
