/*
 * Hosts the shadow controls of the letter text style editor: a soft/solid type button pair, a seek
 * bar for shadow distance and a color picker. onFinishInflate finds each child by id and sets its
 * starting state. It routes button clicks, seek bar moves and resets to the OnEventListener, and
 * color picks to a separate click listener. refreshValue goes the other way, copying a
 * LetterTextValue's shadow type, distance and color into the controls, so it relies on inflation
 * having found every view. Initial setup, both click handlers and refreshValue each leave exactly
 * one type button selected.
 */
package com.privodex.function.letter.edit.content.style.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.function.letter.LetterTextValueShadow;
import com.privodex.function.letter.edit.content.style.LetterTextEditStyleQuickContentLayout;
import com.privodex.function.letter.edit.content.style.ui.LetterTextEditStyleShadowTypeButton;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.ui.SeekBar;
import com.privodex.ui.color.SimpleColorPickerLayout;

/**
 * Letter Edit 스타일 Shadow 영역
 *
 */
public class LetterTextEditStyleShadowLayout extends LetterTextEditStyleQuickContentLayout {

    /**
     *
     *  Interface definition for callbacks to be invoked when the shadow type or shadow seek bar value changes.
     *
     */
    public interface OnEventListener {

        /**
         * Called after the selection has already moved to the clicked button, which is passed as
         * the argument.
         */
        public void onShadowTypeButtonClicked(LetterTextEditStyleShadowTypeButton button);
        /**
         * value is raw seek bar progress; updateSeek carries the bar's fromUser flag.
         */
        public void onShadowSeekBarChanging(float value, boolean updateSeek, SeekBar.TouchEventType touchEventType);
        public void onShadowSeekBarChangeReset(float value, SeekBar.TouchEventType touchEventType);

    }

    /**
     * Public, and also settable through setOnEventListener; each use in this class checks it for
     * null, so it may stay unset.
     */
    public OnEventListener mOnEventListener;
    private SimpleColorPickerLayout.OnColorPickerItemClickListener mOnColorPickerItemClickListener;

    private SimpleColorPickerLayout mColorPickerLayout;
    protected LetterTextEditStyleShadowTypeButton mSoftTypeButton;
    protected LetterTextEditStyleShadowTypeButton mSolidTypeButton;
    protected SeekBar mShadowSeekBar;

    public LetterTextEditStyleShadowLayout(Context context) {
        super(context);
    }

    public LetterTextEditStyleShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterTextEditStyleShadowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // Children are configured only when found, so a layout lacking one still inflates.
        mSoftTypeButton = (LetterTextEditStyleShadowTypeButton) findViewById(R.id.av_letter_text_edit_style_shadow_type_soft_button);

        if (mSoftTypeButton != null) {

            // The pair starts with solid selected and soft cleared until a refresh or a click
            // changes it.
            mSoftTypeButton.setSelected(false);
            mSoftTypeButton.getTextView().setText(GlobalResource.getString("text_soft"));

            // The handler touches mSolidTypeButton, which is assigned below. This works because
            // the lambda reads the field only when clicked, after inflation has finished.
            mSoftTypeButton.setOnClickListener(view -> {

                // Selection is updated before the listener runs, so the listener already sees the
                // new state.
                mSoftTypeButton.setSelected(true);
                mSolidTypeButton.setSelected(false);

                if (mOnEventListener != null) {
                    mOnEventListener.onShadowTypeButtonClicked((LetterTextEditStyleShadowTypeButton) view);
                }

            });

        }

        mSolidTypeButton = (LetterTextEditStyleShadowTypeButton) findViewById(R.id.av_letter_text_edit_style_shadow_type_solid_button);

        if (mSolidTypeButton != null) {

            mSolidTypeButton.setSelected(true);
            mSolidTypeButton.getTextView().setText(GlobalResource.getString("text_solid"));

            mSolidTypeButton.setOnClickListener(view -> {

                mSoftTypeButton.setSelected(false);
                mSolidTypeButton.setSelected(true);

                if (mOnEventListener != null) {
                    mOnEventListener.onShadowTypeButtonClicked((LetterTextEditStyleShadowTypeButton) view);
                }

            });

        }

        mShadowSeekBar = (SeekBar) findViewById(R.id.av_letter_text_edit_style_shadow_seek_bar);

        if (mShadowSeekBar != null) {

            mShadowSeekBar.updateSeekBarValue(-1, 1, 0);
            mShadowSeekBar.setThumb(getShadowSeekBarThumb());
            mShadowSeekBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());

            mShadowSeekBar.setOnEventListener(seekBarEventListener);
        }

        mColorPickerLayout = (SimpleColorPickerLayout) findViewById(R.id.av_letter_text_edit_style_shadow_simple_color_picker);

        if (mColorPickerLayout != null) {

            // Installed once; the forwarding target is read at click time, so the external
            // listener can be set before or after inflation.
            mColorPickerLayout.setOnColorPickerItemClickListener((colorPickerLayout, colorPickerItemView, pos, colorPresetItem) -> {

                if (mOnColorPickerItemClickListener != null) {

                    mOnColorPickerItemClickListener.onColorPickerLayoutItemClicked(colorPickerLayout, colorPickerItemView, pos, colorPresetItem);
                }

            });
        }

    }

    /**
     *
     *  Seek Bar Change Event Listener
     *
     */
    protected SeekBar.OnEventListener seekBarEventListener = new SeekBar.OnEventListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean fromUser) {

        }

        // Forwards every progress change, including ones set in code, with fromUser passed as
        // updateSeek.
        @Override
        public void onProgressChanged(SeekBar seekBar, float progress, int increment, boolean fromUser) {

            if (mOnEventListener != null) {
                mOnEventListener.onShadowSeekBarChanging(progress, fromUser, seekBar.getTouchEventType());
            }

        }

        @Override
        public void onSeekBarReset(SeekBar seekBar) {

            // The bar is reset before notifying, so the receiver gets the default value together
            // with a bar already showing it.
            seekBar.resetSeekBarValue();

            if (mOnEventListener != null) {
                mOnEventListener.onShadowSeekBarChangeReset(seekBar.getDefaultValue(), seekBar.getTouchEventType());
            }

        }
    };

    @Override
    public void refreshValue(LetterTextValue value, boolean takeAtOnce) {

        super.refreshValue(value, takeAtOnce);

        // A null shadow leaves every control as it was.
        if (value.getShadow() != null) {

            // A null type keeps the current button selection; any type other than SOFT selects
            // solid.
            if (value.getShadow().getType() != null) {

                if (value.getShadow().getType() == LetterTextValueShadow.Type.SOFT) {
                    mSoftTypeButton.setSelected(true);
                    mSolidTypeButton.setSelected(false);
                }
                else {
                    mSoftTypeButton.setSelected(false);
                    mSolidTypeButton.setSelected(true);
                }

            }

            // Distance is passed to the bar as stored, with no scaling, unlike the outline length,
            // which is divided by a maximum.
            mShadowSeekBar.setValue(value.getShadow().getDistance());

            // A zero color leaves the picker's selection unchanged.
            if (!value.getShadow().getColor().isZero()) {

                String colorString = value.getShadow().getColor().getRgbString();

                ColorPresetItem colorPresetItem;

                // Non-palette fills match the RGB string only within the text solid group, a
                // narrower search than the outline layout's search over all preset data. Palette
                // fills select the text palette item only if it exists and is a palette.
                if (value.getShadow().getFill() != LetterTextValue.Fill.PALETTE) {
                    colorPresetItem = ColorPresetData.data().getTextSolidGroup().getItemFromColorString(colorString);
                    mColorPickerLayout.setColorPresetItem(colorPresetItem, false, takeAtOnce);
                } else {
                    colorPresetItem = ColorPresetData.data().getTextPaletteItem();

                    if (colorPresetItem != null && colorPresetItem.isPalette()) {
                        mColorPickerLayout.setColorPresetItem(colorPresetItem, true, takeAtOnce);
                    }
                }

            }

        }

    }

    @Override
    public void resetValue() {

        // Only the picker's scroll is reset; the type buttons and seek bar keep their state.
        mColorPickerLayout.resetScroll();

    }

    public void setOnEventListener(OnEventListener listener) {
        this.mOnEventListener = listener;
    }
    public void setOnColorPickerItemClickListener(SimpleColorPickerLayout.OnColorPickerItemClickListener listener) {
        this.mOnColorPickerItemClickListener = listener;
    }

    /**
     *
     *  스타일 페이지별 속성 리소스 관리
     *
     */
    protected Drawable getShadowSeekBarThumb() {
        // Protected so a subclass can replace the thumb, progress and background drawables used in
        // onFinishInflate.
        return GlobalResource.getDrawable("bar_but_shadow");
    }
    protected Drawable getSeekBarProgressDrawable() { return GlobalResource.getDrawable("bar_on"); }
    protected Drawable getSeekBarBackgroundDrawable() { return GlobalResource.getDrawable("bar_off"); }
    public SimpleColorPickerLayout getColorPickerLayout() {
        return mColorPickerLayout;
    }

}
