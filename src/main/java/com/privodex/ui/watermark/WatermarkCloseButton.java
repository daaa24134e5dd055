package com.privodex.ui.watermark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The touch area over the watermark with its small close image at its bottom end. The whole
 * area takes the click; the image is placed by setImageViewHorizontalMargin.
 */
public class WatermarkCloseButton extends FrameLayout {

    protected ImageView mImageView;

    public WatermarkCloseButton(Context context) {
        super(context);
    }

    public WatermarkCloseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageView) {
                mImageView = (ImageView) child;
                break;
            }
        }
    }

    /**
     * The image is a square of the vertical margin, horizontalMargin in from the end, on the
     * bottom edge.
     */
    public void setImageViewHorizontalMargin(int horizontalMargin, int verticalMargin) {
        if (mImageView == null) {
            return;
        }
        LayoutParams params = new LayoutParams(verticalMargin, verticalMargin, Gravity.END | Gravity.BOTTOM);
        params.setMarginEnd(horizontalMargin);
        mImageView.setLayoutParams(params);
    }
}
