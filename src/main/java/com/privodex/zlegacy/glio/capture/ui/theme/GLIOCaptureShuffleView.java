/*
 * Draws a white rectangular outline, three pixels wide, over an image view's image. The rectangle
 * takes its size from the AGSize given at construction and is shifted by half the group spacing.
 * The path and paint are built once in the constructor, so later changes to the size object do not
 * move the outline; onDraw checks only that the current size is positive.
 */
package com.privodex.zlegacy.glio.capture.ui.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;

public class GLIOCaptureShuffleView extends ImageView {

    private Path borderPath;
    private Paint borderPaint;

    private AGSize viewSize;
    private int groupSpacingLength;

    public GLIOCaptureShuffleView(Context context, AGSize aViewSize, int gSpacingLength) {
        super(context);

        viewSize = aViewSize;
        groupSpacingLength = gSpacingLength;

        initShuffleView();
    }

    private void initShuffleView(){
        borderPath = new Path();
        borderPaint = new Paint();
        setPathBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Drawn after the image so the outline lies over it; it is skipped when either dimension
        // is zero or negative.
        if(viewSize.width > 0 && viewSize.height > 0){
            canvas.drawPath(borderPath, borderPaint);
        }
    }

    private void setPathBounds() {

        borderPath.reset();

        // Frame setting
        RectF frameRectF = new RectF(0, 0, viewSize.width, viewSize.height);
        // Integer division: a spacing of 5 shifts the rectangle by 2 on both axes.
        frameRectF.offset(groupSpacingLength/2, groupSpacingLength/2);
        borderPath.addRect(frameRectF, Path.Direction.CCW);

        // Border Paint
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
    }

    /**
     * Overload taking a resource name; the name is resolved through GlobalResource and passed to
     * the Drawable setter.
     */
    public void setImageDrawable(String resourceName) {

        Drawable resDrawable = GlobalResource.getDrawable(resourceName);
        this.setImageDrawable(resDrawable);
    }
}
