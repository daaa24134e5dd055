/*
 * A selectable button that switches its background color, and the text color of one
 * SingleLineTextView child, between a default and a selected color looked up by resource name.
 * After inflation it sets the default background and keeps the first SingleLineTextView the child
 * enumeration reports, giving it the default text color. setSelected then swaps both colors
 * together and asks for a new layout. Subclasses can override the four protected color getters to
 * restyle the button without touching this logic.
 */
package com.privodex.function.letter.edit.content.style.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class LetterTextEditStyleShadowTypeButton extends RefConstraintLayout {

    private SingleLineTextView mTextView;

    public LetterTextEditStyleShadowTypeButton(Context context) {
        super(context);
    }

    public LetterTextEditStyleShadowTypeButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterTextEditStyleShadowTypeButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setBackgroundColor(getTypeButtonDefaultColor());

        // Setup child views.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int viewId) {
                // Only the first matching child is kept. Any later SingleLineTextView keeps the
                // text color it was inflated with.
                if (mTextView == null) {
                    if (view instanceof SingleLineTextView) {
                        mTextView = (SingleLineTextView) view;
                        mTextView.setTextColor(getTypeButtonTextDefaultColor());
                    }
                }
            }
        });
    }

    // Text color.
    protected int getTypeButtonTextDefaultColor() {
        return GlobalResource.getColor("av_letter_text_edit_shadow_type_button_default_text_color");
    }
    protected int getTypeButtonTextSelectedColor() {
        return GlobalResource.getColor("av_letter_text_edit_shadow_type_button_selected_text_color");
    }

    // Background color.
    protected int getTypeButtonDefaultColor() {
        return GlobalResource.getColor("av_letter_text_edit_shadow_type_button_default_color");
    }
    protected int getTypeButtonSelectedColor() {
        return GlobalResource.getColor("av_letter_text_edit_shadow_type_button_selected_color");
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // mTextView is assigned only in onFinishInflate, so selection needs inflation to have
        // found a SingleLineTextView.
        if (selected) {
            mTextView.setTextColor(getTypeButtonTextSelectedColor());
            setBackgroundColor(getTypeButtonSelectedColor());

        } else {
            mTextView.setTextColor(getTypeButtonTextDefaultColor());
            setBackgroundColor(getTypeButtonDefaultColor());
        }

        requestLayout();
    }

    /**
     * Returns null before inflation, or if the layout has no SingleLineTextView child.
     */
    public SingleLineTextView getTextView() {
        return mTextView;
    }
}
