/*
 * Hosts the outline controls of the letter text style editor: one seek bar for outline length and
 * one color picker. After inflation it finds both child views and routes their events outward.
 * Seek bar moves and resets go to the OnEventListener, and color picks go to a separately set
 * click listener; either listener may be left unset. In the other direction, refreshValue pushes a
 * LetterTextValue's outline length and color into the controls, so it relies on onFinishInflate
 * having found both views first.
 */
package com.privodex.function.letter.edit.content.style.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.function.letter.LetterTextValueOutline;
import com.privodex.function.letter.edit.content.style.LetterTextEditStyleQuickContentLayout;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.ui.SeekBar;
import com.privodex.ui.color.SimpleColorPickerLayout;

/**
 * Letter Edit 스타일 Outline 영역
 *
 */
public class LetterTextEditStyleOutlineLayout extends LetterTextEditStyleQuickContentLayout {

    /**
     *
     *  Interface definition for callbacks to be invoked when the outline length is changing or reset.
     *
     */
    public interface OnEventListener {

        /**
         * Receives the raw seek bar progress, not a pixel length; updateSeek carries the seek
         * bar's fromUser flag.
         */
        public void onOutlineLengthChanging(float value, boolean updateSeek, SeekBar.TouchEventType touchEventType);
        /**
         * Reported after the bar has been reset, with value taken from the bar's default value.
         */
        public void onOutlineLengthReset(float value, SeekBar.TouchEventType touchEventType);

    }

    private OnEventListener mOnEventListener;
    /**
     * Color picks are forwarded here unchanged, and are dropped while this is null.
     */
    private SimpleColorPickerLayout.OnColorPickerItemClickListener mOnColorPickerItemClickListener;

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    private SimpleColorPickerLayout mColorPickerLayout;
    protected SeekBar mStrokeSeekBar;

    public LetterTextEditStyleOutlineLayout(Context context) {
        super(context);
    }

    public LetterTextEditStyleOutlineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterTextEditStyleOutlineLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // Each child is looked up by id and configured only if present, so a layout lacking one of
        // them still inflates.
        mStrokeSeekBar = (SeekBar) findViewById(R.id.av_letter_text_edit_style_outline_seek_bar);

        if (mStrokeSeekBar != null) {

            mStrokeSeekBar.updateSeekBarValue(0, 1, 0);
            mStrokeSeekBar.setThumb(getShadowSeekBarThumb());
            mStrokeSeekBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());

            mStrokeSeekBar.setOnEventListener(seekBarEventListener);
        }

        mColorPickerLayout = (SimpleColorPickerLayout) findViewById(R.id.av_letter_text_edit_style_outline_simple_color_picker);

        if (mColorPickerLayout != null) {

            // The picker's listener is installed once and reads the field at click time, so
            // setOnColorPickerItemClickListener can be called before or after inflation.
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

        // Forwards every progress change, whether from the user or set in code; fromUser goes
        // through as updateSeek so the receiver can tell the two apart.
        @Override
        public void onProgressChanged(SeekBar seekBar, float progress, int increment, boolean fromUser) {

            if (mOnEventListener != null) {
                mOnEventListener.onOutlineLengthChanging(progress, fromUser, seekBar.getTouchEventType());
            }

        }

        @Override
        public void onSeekBarReset(SeekBar seekBar) {

            // The bar is reset before the listener runs, so the receiver is told the default value
            // while the bar already shows it.
            seekBar.resetSeekBarValue();

            if (mOnEventListener != null) {
                mOnEventListener.onOutlineLengthReset(seekBar.getDefaultValue(), seekBar.getTouchEventType());
            }

        }
    };

    @Override
    public void refreshValue(LetterTextValue value, boolean takeAtOnce) {

        super.refreshValue(value, takeAtOnce);

        // A null outline leaves both controls showing whatever they showed before.
        if (value.getOutline() != null) {
            // The stored length is in pixels, and dividing by the pixel size of MAX_LENGTH turns
            // it into a fraction of the maximum. For example, a length equal to that pixel size
            // gives 1.0, and half of it gives 0.5.
            mStrokeSeekBar.setValue(value.getOutline().getLength() / LetterTextValue.getStaticPx(LetterTextValueOutline.MAX_LENGTH));
        }

        // A zero color leaves the picker's current selection untouched.
        if (value.getOutline() != null && !value.getOutline().getColor().isZero()) {

            String colorString = value.getOutline().getColor().getRgbString();

            ColorPresetItem colorPresetItem;

            // Non-palette fills look the preset up by its RGB string across all preset data.
            // Palette fills select the shared text palette item instead, and only if it exists and
            // is a palette.
            if (value.getOutline().getFill() != LetterTextValue.Fill.PALETTE) {
                colorPresetItem = ColorPresetData.data().getItemFromColorString(colorString);
                mColorPickerLayout.setColorPresetItem(colorPresetItem, false, takeAtOnce);
            }
            else {
                colorPresetItem = ColorPresetData.data().getTextPaletteItem();

                if (colorPresetItem != null && colorPresetItem.isPalette()) {
                    mColorPickerLayout.setColorPresetItem(colorPresetItem, true, takeAtOnce);
                }
            }

        }

    }

    @Override
    public void resetValue() {

        // Only the picker's scroll is reset; the seek bar keeps its value.
        mColorPickerLayout.resetScroll();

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
        // Protected so a subclass can swap the thumb, progress and background drawables without
        // touching the setup in onFinishInflate.
        return GlobalResource.getDrawable("bar_but_stroke");
    }
    protected Drawable getSeekBarProgressDrawable() { return GlobalResource.getDrawable("bar_on"); }
    protected Drawable getSeekBarBackgroundDrawable() { return GlobalResource.getDrawable("bar_off"); }
    public SimpleColorPickerLayout getColorPickerLayout() {
        return mColorPickerLayout;
    }

}
