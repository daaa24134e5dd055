package com.privodex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A full-size layer holding one image over the preview, for example the last frame while undo or
 * redo changes the track underneath. The image takes the size of the rendering area.
 */
public class CoverImageLayout extends FrameLayout {

    protected ImageView mImageView;

    public CoverImageLayout(Context context) {
        super(context);
        init();
    }

    public CoverImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    /**
     * Takes the width and height of the given params, centred in this layout.
     */
    public void setImageViewLayoutParams(ViewGroup.LayoutParams params) {
        mImageView.setLayoutParams(new LayoutParams(params.width, params.height, Gravity.CENTER));
    }
}
