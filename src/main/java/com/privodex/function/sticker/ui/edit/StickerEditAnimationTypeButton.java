/*
 * Wraps an inflated layout with a dot image and a text label, and shows selection state by
 * changing the label's opacity.
 */
package com.privodex.function.sticker.ui.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class StickerEditAnimationTypeButton extends RefConstraintLayout {

    private ImageView mDotImageView;
    private SingleLineTextView mTextView;

    public StickerEditAnimationTypeButton(Context context) {
        this(context, null, 0);
    }

    public StickerEditAnimationTypeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerEditAnimationTypeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Finds both children by resource id once inflation is done; the dot starts hidden and the
        // label starts at half opacity, matching the unselected look.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View targetView, int type) {

                if (type == GlobalResource.getId("id", "av_sticker_edit_animation_type_in_dot_image")) {
                    mDotImageView = (ImageView) targetView;
                    mDotImageView.setVisibility(View.INVISIBLE);
                }

                if (type == GlobalResource.getId("id", "av_sticker_edit_animation_type_in_text_view")) {
                    mTextView = (SingleLineTextView) targetView;
                    mTextView.setAlpha(0.5f);
                }
            }
        });
    }

    /**
     * Relies on onFinishInflate having found the text view first; selected labels are fully
     * opaque, unselected ones half transparent.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        if (selected) {
            mTextView.setAlpha(1);
        } else {
            mTextView.setAlpha(0.5f);
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or INVISIBLE.
     */
    public void setDotImageViewVisibility(int visibility) {
        mDotImageView.setVisibility(visibility);
    }

    public void setButtonText(String text) {
        mTextView.setText(text);
    }

}
