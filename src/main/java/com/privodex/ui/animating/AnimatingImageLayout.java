/*
 * Constraint layout holding one ImageView that fills it and fits the image inside its bounds,
 * under a fixed transition name different from the background's. Callers set the bitmap through
 * this layout, which also keeps the reference for getImageBitmap.
 */
package com.privodex.ui.animating;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.ui.ref.RefConstraintLayout;

public class AnimatingImageLayout extends RefConstraintLayout {

    protected ImageView mImageView;
    /**
     * Last bitmap passed to setImageBitmap; an image set directly on getImageView() is not
     * reflected here.
     */
    protected Bitmap mImageBitmap;

    public AnimatingImageLayout(Context context) {
        super(context, null);
    }

    public AnimatingImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatingImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // Init.
        init();
    }

    protected void init() {

        // Transition name.
        setTransitionName(AnimatingImageLayout.defaultTransitionName());

        // Image view.
        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // MATCH_PARENT on both axes makes the image view fill the layout.
        mImageView.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        addView(mImageView);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    /**
     * Both the view and the stored reference are updated, keeping getImageBitmap in step with what
     * is shown.
     */
    public void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
        mImageBitmap = bitmap;
    }

    public Bitmap getImageBitmap() {
        return mImageBitmap;
    }

    public static String defaultTransitionName() {
        return "animating-image";
    }

}
