/*
 * Shows an animation preset group's name as a tab label in a quick category bar, and changes
 * opacity, font weight and an underline view to mark whether that tab is selected.
 */
package com.privodex.function.letter.edit.content.animation.quick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalFont;
import com.privodex.preset.letter.LetterTextAnimationPresetGroup;
import com.privodex.ui.quick.QuickCategoryNameLayout;
import com.privodex.util.StringUtil;

import java.util.Locale;

public class LetterTextEditAnimationQuickCategoryNameLayout extends QuickCategoryNameLayout<LetterTextAnimationPresetGroup> {

    public LetterTextEditAnimationQuickCategoryNameLayout(Context context) {
        super(context);
    }

    public LetterTextEditAnimationQuickCategoryNameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public LetterTextEditAnimationQuickCategoryNameLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void setCategory(LetterTextAnimationPresetGroup category) {

        super.setCategory(category);

        if (mCategory != null) {
            // Lowercasing with the fixed Locale.ENGLISH keeps the case mapping the same on every
            // device before StringUtil.toCapitalize reshapes the name; the result is also kept in
            // mCategoryName.
            mCategoryName = StringUtil.toCapitalize(mCategory.getName().toLowerCase(Locale.ENGLISH));
            mTextView.setText(mCategoryName);

        } else {
            mTextView.setText("");
        }

        // Re-measures with UNSPECIFIED specs so the measured size follows the new text width,
        // including the empty text set when the category is null.
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    protected void setSelectedLayout(boolean isSelected) {

        // A selected tab gets full opacity, the 500 weight and a visible line; an unselected tab
        // drops to 60% opacity and the 300 weight, and its line becomes GONE so it takes no layout
        // space.
        if (isSelected) {
            mTextView.setAlpha(1.0f);
            mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
            mLineView.setVisibility(VISIBLE);

        } else {
            mTextView.setAlpha(0.6f);
            mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
            mLineView.setVisibility(GONE);
        }
    }
}
