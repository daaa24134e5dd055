/*
 * A type-picker button made of up to three image views, found by resource id after inflation. They
 * are a main image, a corner image that is shown only while the button is selected, and a badge
 * image that is loaded from a named drawable and starts hidden. The button also carries a
 * LetterTextValueLabel.Type that the caller sets and reads back; nothing here acts on it.
 * setImageDrawable and setSelected use views that are found during inflation, so call them only
 * after onFinishInflate has run. showHideFreeImageView can be called at any time.
 */
package com.privodex.function.letter.edit.content.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.privodex.GlobalResource;
import com.privodex.function.letter.LetterTextValueLabel;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class LetterTextEditTypeButton extends RefConstraintLayout {

    private ImageView mFreeImageView;
    private ImageView mImageView;
    private ImageView mCornerImageView;

    private LetterTextValueLabel.Type mType;

    public LetterTextEditTypeButton(Context context) {
        this(context, null);
    }

    public LetterTextEditTypeButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterTextEditTypeButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Enumerate child views.
        UIUtil.enumerateChild(this, (view, viewId) -> {
            // Find default image.
            if (view instanceof ImageView && viewId == GlobalResource.getId("id", "av_letter_text_edit_label_type_default_image_view")) {
                // A child is taken only if it is an ImageView with exactly one of the three ids,
                // which are looked up by name on each visit. Other children are skipped.
                mImageView = (ImageView) view;

                // Find select image.
            } else if (view instanceof ImageView && viewId == GlobalResource.getId("id", "av_letter_text_edit_label_type_selected_round_image_view")) {
                mCornerImageView = (ImageView) view;

                // Find free image.
            } else if (view instanceof ImageView && viewId == GlobalResource.getId("id", "av_letter_text_edit_label_type_default_free_image_view")) {
                mFreeImageView = (ImageView) view;
                mFreeImageView.setImageDrawable(GlobalResource.getDrawable("text_ani_free"));
                // The badge starts hidden, and callers reveal it with showHideFreeImageView(true).
                showHideFreeImageView(false);
            }
        });

        // Hide select image.
        if (mCornerImageView != null) mCornerImageView.setVisibility(View.GONE);
    }

    public void setImageDrawable(Drawable drawable) {
        // mImageView is set only during inflation, so this needs a child with the default image
        // id.
        mImageView.setImageDrawable(drawable);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // Needs the corner image view to have been found during inflation.
        if (selected) mCornerImageView.setVisibility(View.VISIBLE);
        else mCornerImageView.setVisibility(View.GONE);
    }

    public void setType(LetterTextValueLabel.Type type) {
        mType = type;
    }
    public LetterTextValueLabel.Type getType() {
        return mType;
    }

    /**
     * Shows or hides the free badge image.
     *
     * @param show whether the image is shown
     */
    public void showHideFreeImageView(boolean show) {
        // Does nothing before inflation or when the layout has no badge view, so it is harmless to
        // call early.
        if (mFreeImageView == null) return;
        if (show) mFreeImageView.setVisibility(View.VISIBLE);
        else mFreeImageView.setVisibility(View.GONE);
    }
}
