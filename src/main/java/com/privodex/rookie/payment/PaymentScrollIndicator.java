/*
 * Draws a filled, anti-aliased white circle that switches between a faint and a near-opaque shade.
 * setMarked updates the shared Paint and asks for a redraw, and onDraw paints the circle with it.
 */
package com.privodex.rookie.payment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class PaymentScrollIndicator extends View {

    private boolean marked = false;

    private Paint paint;

    public PaymentScrollIndicator(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(getIndicatorColor(false));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public int getIndicatorColor(boolean onDetect) {
        if (onDetect) {
            // An alpha of 229 out of 255 gives about 90% opacity for the marked state.
            return Color.argb(229, 255, 255, 255);
        } else {
            // An alpha of 76 out of 255 gives about 30% opacity, the unmarked look set up by init.
            return Color.argb(76, 255, 255, 255);
        }
    }

    public void setMarked(boolean marked) {
        // Repeating the same state skips the paint change and the invalidate.
        if (this.marked != marked) {
            this.marked = marked;

            paint.setColor(getIndicatorColor(marked));

            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both the radius and the centre come from integer halves of the view size, and the radius
        // uses only the width.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
    }


}
