/*
 * Fill tab content that pairs a solid color picker with a pattern picker, finding both by resource
 * id after inflation. Clicks in either picker are passed on to listeners set from outside.
 * refreshValue mirrors the edited text's fill type by showing it in one picker and resetting the
 * other. Both pickers must exist in the inflated layout, because refreshValue and resetValue use
 * them without null checks.
 */
package com.privodex.function.letter.edit.content.style.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.function.letter.edit.content.style.LetterTextEditStyleQuickContentLayout;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.ui.color.PatternColorPickerLayout;
import com.privodex.ui.color.SimpleColorPickerLayout;
import com.privodex.util.UIUtil;

public class LetterTextEditStyleFillLayout extends LetterTextEditStyleQuickContentLayout {

    private SimpleColorPickerLayout.OnColorPickerItemClickListener mOnColorPickerItemClickListener;
    private PatternColorPickerLayout.OnPatternPickerItemClickListener mOnPatternPickerItemClickListener;

    private SimpleColorPickerLayout mColorPickerLayout;
    private PatternColorPickerLayout mPatternPickerLayout;

    /**
     * Constructor
     *
     * @param context Context
     */
    public LetterTextEditStyleFillLayout(Context context) {
        super(context);
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public LetterTextEditStyleFillLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor
     *
     * @param context      Context
     * @param attrs        AttributeSet
     * @param defStyleAttr int
     */
    public LetterTextEditStyleFillLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Ids are resolved by name through GlobalResource for every visited view. A view that
        // matches neither id is ignored.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {

            @Override
            public void enumerateView(View eachView, int eachIndex) {

                if (eachView.getId() == GlobalResource.getId("id", "av_letter_text_edit_text_simple_color_picker")) {
                    mColorPickerLayout = (SimpleColorPickerLayout) eachView;

                    // The inner listener reads mOnColorPickerItemClickListener when a click
                    // happens, so a listener set after inflation, or cleared to null, takes effect
                    // without rewiring.
                    mColorPickerLayout.setOnColorPickerItemClickListener((layout, view, position, color) -> {

                        if (mOnColorPickerItemClickListener != null) {
                            mOnColorPickerItemClickListener.onColorPickerLayoutItemClicked(layout, view, position, color);
                        }

                    });

                }

                if (eachView.getId() == GlobalResource.getId("id", "av_letter_text_edit_text_pattern_color_picker")) {
                    mPatternPickerLayout = (PatternColorPickerLayout) eachView;

                    // Pattern clicks are passed on the same way; when no outer listener is set,
                    // the click is dropped.
                    mPatternPickerLayout.setOnColorPickerItemClickListener((layout, view, item) -> {

                        if (mOnPatternPickerItemClickListener != null) {
                            mOnPatternPickerItemClickListener.onPatternPickerLayoutItemClicked(layout, view, item);
                        }

                    });

                }

            }
        });

    }

    @Override
    public void refreshValue(LetterTextValue value, boolean isLerp) {
        super.refreshValue(value, isLerp);

        // NONE, COLOR and PALETTE are all shown in the color picker, and the pattern picker is
        // reset so only one picker shows a selection. A fill type other than these three and
        // PATTERN leaves both pickers untouched.
        if (value.getFill() == LetterTextValue.Fill.NONE ||
            value.getFill() == LetterTextValue.Fill.COLOR ||
            value.getFill() == LetterTextValue.Fill.PALETTE) {

            String hexColor = value.getFillColor().getRgbString();

            if (value.getFill() == LetterTextValue.Fill.NONE ||
                value.getFill() == LetterTextValue.Fill.COLOR) {

                // Looks up the fill color's RGB string in the text solid preset group. If no
                // preset has that color, the picker keeps its previous selection.
                ColorPresetItem presetItem = ColorPresetData.data().getTextSolidGroup().getItemFromColorString(hexColor);

                if (presetItem != null) {
                    mColorPickerLayout.setColorPresetItem(presetItem, false, isLerp);
                }

            } else if (value.getFill() == LetterTextValue.Fill.PALETTE) {

                // Palette fill selects the shared palette preset item whatever the stored color
                // is, passing true as the second argument where solid colors pass false.
                ColorPresetItem presetItem = ColorPresetData.data().getTextPaletteItem();

                if (presetItem != null) {
                    mColorPickerLayout.setColorPresetItem(presetItem, true, isLerp);
                }

            }

            mPatternPickerLayout.resetPatternPickerItemLayout();

        } else if (value.getFill() == LetterTextValue.Fill.PATTERN) {

            // Pattern fill selects the pattern by its stored name, and the color picker's
            // selection is reset.
            String patternName = value.getPatternValue();
            mPatternPickerLayout.setPatternResource(patternName, isLerp);

            mColorPickerLayout.resetColorPickerItemLayout();

        }


    }

    @Override
    public void resetValue() {
        mColorPickerLayout.resetScroll();
        mPatternPickerLayout.resetScroll();
    }

    public void setOnColorPickerItemClickListener(SimpleColorPickerLayout.OnColorPickerItemClickListener onColorPickerItemClickListener) {
        mOnColorPickerItemClickListener = onColorPickerItemClickListener;
    }

    public void setOnPatternPickerItemClickListener(PatternColorPickerLayout.OnPatternPickerItemClickListener onPatternPickerItemClickListener) {
        mOnPatternPickerItemClickListener = onPatternPickerItemClickListener;
    }

    public SimpleColorPickerLayout getColorPickerLayout() {
        return mColorPickerLayout;
    }

    public PatternColorPickerLayout getPatternPickerLayout() {
        return mPatternPickerLayout;
    }

}
