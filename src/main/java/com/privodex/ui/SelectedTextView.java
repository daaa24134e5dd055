/*
 * Derives the text colour and typeface from the selected state: the setters store normal and
 * selected values, and refreshSelected applies those for the current state, again on every
 * setSelected.
 */
package com.privodex.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text that takes one colour, alpha and typeface when normal and others when selected (for example
 * a tab title).
 */
public class SelectedTextView extends AppCompatTextView {

    protected int mNormalColor = Color.WHITE;
    protected float mNormalAlpha = 1.0f;
    protected int mSelectedColor = Color.WHITE;
    protected float mSelectedAlpha = 1.0f;

    protected Typeface mNormalTypeface;
    protected Typeface mSelectedTypeface;

    public SelectedTextView(Context context) {
        super(context);
    }

    /**
     * Alphas are factors from 0 to 1 on each colour's own alpha; both states default to white at
     * full alpha.
     */
    public void setTextColor(int normalColor, float normalAlpha, int selectedColor, float selectedAlpha) {
        mNormalColor = normalColor;
        mNormalAlpha = normalAlpha;
        mSelectedColor = selectedColor;
        mSelectedAlpha = selectedAlpha;
        refreshSelected();
    }

    public void setTextFont(Typeface normalTypeface, Typeface selectedTypeface) {
        mNormalTypeface = normalTypeface;
        mSelectedTypeface = selectedTypeface;
        refreshSelected();
    }

    @Override
    public void setSelected(boolean selected) {
        // super first, so isSelected in refreshSelected reads the new state.
        super.setSelected(selected);
        refreshSelected();
    }

    /**
     * The alpha goes into the text colour. For example, white at 0.5 becomes 0x80FFFFFF.
     */
    protected void refreshSelected() {
        boolean selected = isSelected();

        int color = selected ? mSelectedColor : mNormalColor;
        float alpha = selected ? mSelectedAlpha : mNormalAlpha;
        // This is TextView.setTextColor(int), not the four-value overload. A colour of 0x80FF0000
        // at 0.5 gives alpha round(128 × 0.5) = 64, so 0x40FF0000.
        setTextColor(Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color)));

        Typeface typeface = selected ? mSelectedTypeface : mNormalTypeface;
        // A null typeface leaves the current one in place until a non-null one replaces it.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
