/*
 * A category tab label for the style panel that shows its category's string form. The selected tab
 * gets full opacity, the REGULAR_500 typeface and a visible line view.
 */
package com.privodex.function.letter.edit.content.style;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalFont;
import com.privodex.ui.quick.QuickCategoryNameLayout;

public class LetterTextEditStyleQuickCategoryNameLayout extends QuickCategoryNameLayout {

    public LetterTextEditStyleQuickCategoryNameLayout(Context context) {
        super(context);
    }

    public LetterTextEditStyleQuickCategoryNameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterTextEditStyleQuickCategoryNameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setSelectedLayout(boolean isSelected) {

        if (isSelected) {

            mTextView.setAlpha(1.0f);
            mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));

            mLineView.setVisibility(View.VISIBLE);

        } else {

            mTextView.setAlpha(0.60f);
            mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));

            mLineView.setVisibility(View.GONE);

        }

    }

    @Override
    public void setCategory(Object category) {
        super.setCategory(category);

        if (mCategory != null) {

            mCategoryName = mCategory.toString();
            mTextView.setText(mCategoryName);

        } else {

            mTextView.setText("");

        }

    }

}
