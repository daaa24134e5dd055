package com.privodex.ui.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A ZoomLayout whose content is one image; the content size follows the bitmap.
 */
public class ImageZoomLayout extends ZoomLayout {

    protected ImageView mImageView;

    public ImageZoomLayout(Context context) {
        super(context);
    }

    public ImageZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        contentLayout.addView(mImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
        if (bitmap != null) {
            setContentSize(bitmap.getWidth(), bitmap.getHeight());
        }
    }
}
