/*
 * One square cell of the picker grid: it finds its thumbnail, preview button, shadow, duration
 * text and pressed overlay after inflation. Pressing the cell shows the overlay and releasing
 * hides it. getThumbnailBitmap gives callers the currently shown bitmap, when there is one,
 * without their needing to know how it was loaded.
 */
package com.privodex.support.picker.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.R;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.util.UIUtil;

public class PickerGridItemLayout extends RefFrameLayout {

    private static final String TAG = "PickerGridItemLayout";

    private ImageView mThumbnailView;
    private ImageView mPreviewButton;
    private ImageView mShadowView;
    private TextView mVideoDurationTextView;

    /**
     * Shown only while pressed; it must exist before the first setPressed call, or that call
     * throws.
     */
    private View mOverlayView;

    public PickerGridItemLayout(Context context) {
        super(context, null);
    }

    public PickerGridItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerGridItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * For example, a grid column 120 pixels wide gives a cell 120 by 120, whatever height the
     * parent offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // width spec passed twice so the item is measured square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        UIUtil.enumerateChild(this, (child, id, name) -> {
            // Image children are told apart by their reported names; an ImageView with any other
            // name is not kept.
            if (child instanceof ImageView) {
                if (name.equals("thumbnail")) {
                    mThumbnailView = (ImageView) child;
                } else if (name.equals("preview")) {
                    mPreviewButton = (ImageView) child;
                } else if (name.equals("shadow")) {
                    mShadowView = (ImageView) child;
                }
            }

            // Every TextView the callback sees is taken as the duration label; if there are
            // several, the last one wins.
            if (child instanceof TextView) {
                mVideoDurationTextView = (TextView) child;
            }

            // The null check keeps the first view with this id, so a later child carrying the same
            // id cannot replace it.
            if (mOverlayView == null && id == R.id.av_overlay_view) {
                mOverlayView = child;
            }
        });
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // The overlay is GONE rather than INVISIBLE when not pressed, but it takes no part in
        // sizing because onMeasure sizes the cell by width alone.
        if (pressed) {
            mOverlayView.setVisibility(View.VISIBLE);
        } else {
            mOverlayView.setVisibility(View.GONE);
        }
    }

    public ImageView getThumbnailView() {
        return mThumbnailView;
    }

    public ImageView getPreviewButton() {
        return mPreviewButton;
    }

    public ImageView getShadowView() {
        return mShadowView;
    }

    // video duration
    public TextView getNameView() {
        return mVideoDurationTextView;
    }

    /**
     * Returns null when there is no thumbnail view, when the view has no drawable, or when its
     * drawable is not a BitmapDrawable, so callers must handle null.
     */
    public Bitmap getThumbnailBitmap() {
        if (mThumbnailView != null) {
            Drawable drawable = mThumbnailView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable)drawable).getBitmap();
            }
        }
        return null;
    }

}
