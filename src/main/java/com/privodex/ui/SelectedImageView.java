/*
 * Holds a normal and a selected drawable and shows one of them according to the selected state;
 * setSelected and the pair setters both go through refreshImage, while the single-image setters
 * drop the pair so later selection changes leave that image alone.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

/**
 * State image that shows one drawable when normal and another when selected.
 */
public class SelectedImageView extends StateImageView {

    protected Drawable mNormalDrawable;
    protected Drawable mSelectedDrawable;

    public SelectedImageView(Context context) {
        super(context);
    }

    public SelectedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageResource(int normalResId, int selectedResId) {
        setImageDrawable(ContextCompat.getDrawable(getContext(), normalResId),
                ContextCompat.getDrawable(getContext(), selectedResId));
    }

    public void setImageDrawable(Drawable normal, Drawable selected) {
        mNormalDrawable = normal;
        mSelectedDrawable = selected;
        refreshImage();
    }

    /**
     * A single image drops the normal/selected pair.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        mNormalDrawable = null;
        mSelectedDrawable = null;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        mNormalDrawable = null;
        mSelectedDrawable = null;
        super.setImageResource(resId);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refreshImage();
    }

    protected void refreshImage() {
        if (mNormalDrawable == null && mSelectedDrawable == null) return;

        // A selected view without a selected drawable falls back to the normal one; if only the
        // selected drawable is set, the unselected view gets a null image.
        Drawable drawable = (isSelected() && mSelectedDrawable != null) ? mSelectedDrawable : mNormalDrawable;
        // Calls super so this class's own setImageDrawable does not clear the pair just chosen
        // from.
        super.setImageDrawable(drawable);
    }
}
