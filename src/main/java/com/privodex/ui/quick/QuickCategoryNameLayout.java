/*
 * Category entry that shows its category as capitalized text, with an underline view that appears
 * only while selected. After inflation it picks out its TextView and RefView children. setCategory
 * turns the category into display text and re-measures, so the entry reports a width. setSelected
 * applies the selected or normal alpha and typeface from refStyle. QuickCategoryScrollView relies
 * on that measured width to lay entries side by side.
 */
package com.privodex.ui.quick;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.privodex.ui.ref.RefView;
import com.privodex.util.StringUtil;
import com.privodex.util.UIUtil;

import java.util.Locale;

public class QuickCategoryNameLayout<C> extends QuickCategoryLayout<C> {

    protected TextView mTextView;
    protected RefView mLineView;

    protected String mCategoryName;

    public QuickCategoryNameLayout(Context context) {
        super(context, null);
    }

    public QuickCategoryNameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickCategoryNameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A TextView becomes the label, dimmed to 0.5 until a selection state is applied. A
        // RefView becomes the underline, white and hidden. If several children match, whichever is
        // handled last is kept.
        UIUtil.enumerateChild(this, (view, index) -> {
            if (view instanceof TextView) {
                mTextView = (TextView) view;
                mTextView.setAlpha(0.5f);
            }
            else if (view instanceof RefView) {
                mLineView = (RefView) view;
                mLineView.setBackgroundColor(Color.WHITE);
                mLineView.setVisibility(GONE);
            }
        });
    }

    // region Content

    @Override
    public void setCategory(C category) {
        // Compared by reference before super overwrites mCategory. An equal but distinct object
        // still counts as a change, while the same object skips the text update and the
        // re-measure.
        boolean isChange = mCategory != category;
        super.setCategory(category);

        if (isChange) {
            if (mCategory != null) {
                if (mCategory instanceof String) {
                    // Locale.ENGLISH keeps the lowercasing independent of the device locale.
                    mCategoryName = ((String) mCategory).toLowerCase(Locale.ENGLISH);
                }
                else {
                    mCategoryName = mCategory.toString().toLowerCase(Locale.ENGLISH);
                }
                mCategoryName = StringUtil.toCapitalize(mCategoryName);
                mTextView.setText(mCategoryName);
            }
            else {
                // mCategoryName keeps its previous value here, so getCategoryName still returns
                // the old name after a null category.
                mTextView.setText("");
            }

            // UNSPECIFIED lets the entry size itself to its text, so getMeasuredWidth is valid
            // right away; QuickCategoryScrollView.setAdapter reads it to place the next entry. A
            // fresh layout given a null category skips this, since null equals the initial
            // mCategory.
            measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    // endregion

    // region Content - Selected

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setSelectedLayout(selected);
    }

    protected void setSelectedLayout(boolean selected) {
        // Both branches rely on mTextView having been found in onFinishInflate. A style without
        // alpha falls back to 1.0, so the 0.5 set at inflation only lasts until the first
        // setSelected call.
        if (selected) {
            if (refStyle.selected.hasAlpha()) {
                mTextView.setAlpha(refStyle.selected.alpha);
            }
            else {
                mTextView.setAlpha(1.0f);
            }

            if (refStyle.selected.hasFont()) {
                Typeface typeface = refStyle.selected.getTypeface();
                if (typeface != null) {
                    mTextView.setTypeface(typeface);
                }
            }

            if (mLineView != null) {
                mLineView.setVisibility(VISIBLE);
            }
        }
        else {
            if (refStyle.normal.hasAlpha()) {
                mTextView.setAlpha(refStyle.normal.alpha);
            }
            else {
                mTextView.setAlpha(1.0f);
            }

            // Without a normal font the typeface stays as it was, so an entry that was selected
            // keeps the selected typeface after deselection.
            if (refStyle.normal.hasFont()) {
                Typeface typeface = refStyle.normal.getTypeface();
                if (typeface != null) {
                    mTextView.setTypeface(typeface);
                }
            }

            if (mLineView != null) {
                mLineView.setVisibility(GONE);
            }
        }
    }

    // endregion

    // region Content - Get

    public String getCategoryName() {
        return mCategoryName;
    }

    // endregion
}
