/*
 * Draws the image rotated by an adjustable angle about the center of its display rectangle,
 * clipped either to that whole rectangle or to a smaller inner rectangle. Rotation and clipping
 * start only after setDisplayRect, and they stop again once a null bitmap is set. changeDegrees
 * only stores the angle, so callers must invalidate afterwards.
 */
package com.privodex.rookie.zlegacy.ui.straighten;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;
import android.widget.ImageView;

public class JBStraightenImageView extends ImageView {

    private final String TAG = JBStraightenImageView.class.getSimpleName();

    private RectF viewRect;
    private RectF innerRect;

    private float degrees = 0;

    private boolean isViewSet = false;
    private boolean drawFlag;

    public JBStraightenImageView(Context context) {
        super(context);

        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public void setDisplayRect(RectF displayRect) {

        reset();

        viewRect = new RectF(displayRect);
        // Only the size is kept, because moving the rectangle to the origin puts the clip and the
        // rotation center in this view's own coordinates.
        viewRect.offsetTo(0, 0);

        isViewSet = true;

        invalidate();
    }

    public void setDrawFlag(boolean drawFlag, RectF innerRect) {
        this.drawFlag = drawFlag;
        // A null innerRect leaves an empty rectangle here rather than null, and that rectangle is
        // read only while drawFlag is false.
        this.innerRect = new RectF();
        if(innerRect != null) {
            this.innerRect.set(innerRect);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if(isViewSet) {

            // innerRect is still null only until setDrawFlag is first called, so until then the
            // full view rectangle is used for clipping.
            if(!drawFlag && innerRect != null) {
                canvas.save();
                canvas.clipRect(innerRect, Region.Op.INTERSECT);
                canvas.rotate(degrees, viewRect.centerX(), viewRect.centerY());
                super.onDraw(canvas);
                canvas.restore();
            } else {
                canvas.save();
                canvas.clipRect(viewRect, Region.Op.INTERSECT);
                canvas.rotate(degrees, viewRect.centerX(), viewRect.centerY());
                super.onDraw(canvas);
                canvas.restore();
            }
        } else {
            super.onDraw(canvas);
        }
    }

    public void changeDegrees(float degrees) {
        this.degrees = degrees;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        // With no bitmap, onDraw falls back to plain unrotated drawing until setDisplayRect is
        // called again.
        if(bm == null) {
            isViewSet = false;
        }
    }

    public void reset() {
        degrees = 0;
        invalidate();
    }
}
