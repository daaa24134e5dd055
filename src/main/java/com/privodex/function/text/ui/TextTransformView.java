/*
 * Extends TransformView so touch handling can be switched off: while touchable is false, every
 * touch event is refused. Disabling touch can also turn off the transform controls through
 * setControl. The base class is told that bitmap auto-recycle is off.
 */
package com.privodex.function.text.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.privodex.function.deco.ui.DecoView;
import com.privodex.ui.transform.TransformBorderView;
import com.privodex.ui.transform.TransformView;

public class TextTransformView extends TransformView {
    private static final String TAG = "TextTransformView";

    public DecoView textDecoView;

    private boolean	touchable = true;

    public TextTransformView(Context context) {
        super(context);
    }

    public TextTransformView(Context context, Rect viewRect, Bitmap bitmap, Bitmap editedBitmap) {
        super(context, viewRect, bitmap, editedBitmap);
    }

    public TextTransformView(Context context, TransformView transformView) {
        super(context, transformView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a down event means the rest of that gesture is not delivered to this
        // view.
        if (touchable) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    public void setTouchable(boolean touchable) {
        setTouchable(touchable, false);
    }

    public void setTouchable(boolean touchable, boolean forceControlOnByTouchable) {
        this.touchable = touchable;

        // Controls are switched off only when touch is being disabled and the caller asks for it.
        // Enabling touch never turns them back on.
        if (forceControlOnByTouchable
                && !touchable) {
            setControl(false, false, false);
        }
    }

    public boolean isTouchable() {
        return touchable;
    }

    @Override
    protected boolean bitmapAutoRecycle() {
        return false;
    }

    /**
     * Exposes the border view inherited from TransformView.
     */
    public TransformBorderView getBorderImageView() {
        return borderView;
    }
}
