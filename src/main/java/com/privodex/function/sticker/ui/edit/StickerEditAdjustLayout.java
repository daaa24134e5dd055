/*
 * Panel for adjusting a sticker's opacity and colour. onFinishInflate finds and sets up an opacity
 * slider, a hue slider, a row of colour swatches and a hidden colour palette, and setAddon loads a
 * sticker addon's values into them. The colour type decides which colour control is shown: the hue
 * slider for HUE, the swatch row for COLOR and COLOR_PALETTE. Slider moves, releases and resets,
 * swatch taps and palette drags become calls on the two listener interfaces; this layout never
 * writes values back to the addon.
 */
package com.privodex.function.sticker.ui.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.lang.OptionMap;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.ui.SeekBar;
import com.privodex.ui.color.SimpleColorPickerLayout;
import com.privodex.ui.color.palette.ColorPaletteWrapLayout;
import com.privodex.ui.ref.RefConstraintLayout;

public class StickerEditAdjustLayout extends RefConstraintLayout implements ColorPaletteWrapLayout.OnEventListener {



    /**
     * In the changed callbacks, ing carries the slider's discrete flag from onProgressChanged, and
     * end is true only when the value comes from a reset. Any slider that is not the opacity
     * slider is reported through the hue methods.
     */
    public interface OnAdjustSeekBarListener {
        void adjustOpacitySeekBarChanged(SeekBar seekBar, float value, boolean ing, boolean end);

        void adjustHueSeekBarChanged(SeekBar seekBar, float value, boolean ing, boolean end);

        void adjustOpacityStopTracking(SeekBar seekBar, boolean discrete);
        void adjustHueStopTracking(SeekBar seekBar, boolean discrete);
    }

    /**
     * Colours arrive as the hex strings given by the swatch row or the palette. A tap on the
     * palette button only opens the palette and does not reach this listener.
     */
    public interface OnAdjustColorPickerListener {
        void adjustColorPickerClicked(StickerEditAdjustLayout adjustLayout, String hexColorString);
        void adjustColorPaletteItemDragging(StickerEditAdjustLayout adjustLayout, String hexColorString);
        void adjustColorPaletteItemDragEnded(StickerEditAdjustLayout adjustLayout, String hexColorString);
    }


    // MARK: Properties

    protected SeekBar mOpacitySeekBar;
    protected SeekBar mHueSeekBar;

    protected SimpleColorPickerLayout mSimpleColorPickerLayout;
    protected ColorPaletteWrapLayout mColorPaletteWrapLayout;

    protected StickerPresetItem.ColorType mColorType;

    protected OnAdjustSeekBarListener mSeekBarListener;
    protected OnAdjustColorPickerListener mColorPickerListener;


    // MARK: - Constructor

    public StickerEditAdjustLayout(Context context) {
        super(context);

        init(context, null);
    }

    public StickerEditAdjustLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public StickerEditAdjustLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both sliders are null-checked, but the swatch row and palette below are used without a
        // check, so the inflated layout must contain them.
        mOpacitySeekBar = findViewById(R.id.av_sticker_edit_adjust_opacity_seekBar);
        if (mOpacitySeekBar != null) {
            // The last values passed here, 1.0 for opacity and 0.0 for hue, match the values
            // onSeekBarReset restores.
            mOpacitySeekBar.updateSeekBarValue(0.0f, 1.0f, 1.0f);
            mOpacitySeekBar.setThumb(getOpacitySeekBarThumb());
            mOpacitySeekBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
            mOpacitySeekBar.setOnEventListener(seekBarEventListener);
        }

        mHueSeekBar = findViewById(R.id.av_sticker_edit_adjust_hue_seekBar);
        if (mHueSeekBar != null) {
            mHueSeekBar.updateSeekBarValue(0.0f, 1.0f, 0.0f);
            mHueSeekBar.setThumb(getHueSeekBarThumb());
            mHueSeekBar.setType(SeekBar.Type.FILL);
            // The hue bar drawable is used for both the progress and the background, so the track
            // looks the same on either side of the thumb.
            mHueSeekBar.setProgressDrawable(getHueSeekBarBackgroundDrawable(), getHueSeekBarBackgroundDrawable());
            mHueSeekBar.setOnEventListener(seekBarEventListener);
        }

        mSimpleColorPickerLayout = findViewById(R.id.av_sticker_edit_adjust_color_picker);
        mSimpleColorPickerLayout.setOnColorPickerItemClickListener(mColorPickerEventListener);

        // This view is looked up by resource name rather than by R.id. It starts transparent and
        // INVISIBLE, so it neither shows nor takes touches until animateColorPaletteShown(true,
        // ...) is called. This layout registers itself for the palette's close and drag events.
        mColorPaletteWrapLayout = findViewById(GlobalResource.getId("id", "av_sticker_edit_adjust_color_palette_wrap_layout"));
        mColorPaletteWrapLayout.setAlpha(0.0f);
        mColorPaletteWrapLayout.setVisibility(View.INVISIBLE);
        mColorPaletteWrapLayout.setOnEventListener(this);
    }

    /**
     * Empty hook that every constructor calls. Child views are not bound yet at this point,
     * because onFinishInflate binds them later.
     */
    protected void init(Context context, AttributeSet attrs) {

    }


    // MARK: Animator

    public void animateColorPaletteShown(boolean shown, boolean animation) {
        if (mColorPaletteWrapLayout != null) {
            mColorPaletteWrapLayout.animateShown(shown, animation);
        }
    }


    // MARK: Listener

    public void setSeekBarListener(OnAdjustSeekBarListener listener) {
        this.mSeekBarListener = listener;
    }

    public void setColorPickerListener(OnAdjustColorPickerListener listener) {
        this.mColorPickerListener = listener;
    }


    // MARK: Data

    public void setAddon(StickerAddon addon) {
        StickerPresetItem.ColorType colorType = addon.getColorType();
        setColorType(colorType);

        if (mOpacitySeekBar != null) {
            mOpacitySeekBar.setValue((float)addon.getOpacity());
        }

        if (colorType == StickerPresetItem.ColorType.HUE) {
            if (mHueSeekBar != null) {
                mHueSeekBar.setValue(addon.getHue().floatValue());
            }

        } else if (colorType == StickerPresetItem.ColorType.COLOR) {
            // The addon's colour falls back to its default colour. If both are null, no swatch is
            // selected.
            String colorString = addon.getColor();
            if (colorString == null) {
                colorString = addon.getColorDefault();
            }

            if (colorString != null) {
                // Every '#' is removed before the lookup, so "#FF0000" becomes "FF0000".
                if (colorString.contains("#")) {
                    colorString = colorString.replace("#", "");
                }

                ColorPresetItem colorPresetItem = ColorPresetData.data().getItemFromColorString(colorString);
                // A colour with no matching preset item leaves the current swatch selection
                // unchanged.
                if (colorPresetItem != null) {
                    mSimpleColorPickerLayout.setColorPresetItem(colorPresetItem, false, false);

                    // 그래서 초기 위치를 최대한 정확하게 찾아가기 위해서 화면이 보여진 후에 동작할 수 있도록 하였다.
                    // 그리고 딱 한번만 맞추면 되기 때문에 리스너는 1회성으로 사용했다.
                    mSimpleColorPickerLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // Layout passes that happen while the row is hidden keep the listener
                            // attached, so the scroll runs on the first pass in which the row is
                            // visible.
                            if (mSimpleColorPickerLayout.getVisibility() == View.VISIBLE) {
                                mSimpleColorPickerLayout.scrollToCenter(mSimpleColorPickerLayout.getSelectedColorItemLayout());
                                mSimpleColorPickerLayout.removeOnLayoutChangeListener(this);
                            }
                        }
                    });
                }
            }

        } else if (colorType == StickerPresetItem.ColorType.COLOR_PALETTE) {
            String colorString = addon.getColor();
            if (colorString == null) {
                colorString = addon.getColorDefault();
            }

            if (colorString != null) {
                if (colorString.contains("#")) {
                    colorString = colorString.replace("#", "");
                }
            }

            // The row is pointed at the shared text palette item, and only when that item reports
            // itself as a palette. Otherwise the swatch row is left untouched.
            ColorPresetItem colorPresetItem = ColorPresetData.data().getTextPaletteItem();
            if (colorPresetItem != null && colorPresetItem.isPalette()) {
                mSimpleColorPickerLayout.setColorPresetItem(colorPresetItem, true, false);

                // 그래서 초기 위치를 최대한 정확하게 찾아가기 위해서 화면이 보여진 후에 동작할 수 있도록 하였다.
                // 그리고 딱 한번만 맞추면 되기 때문에 리스너는 1회성으로 사용했다.
                mSimpleColorPickerLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (mSimpleColorPickerLayout.getVisibility() == View.VISIBLE) {
                            mSimpleColorPickerLayout.scrollToCenter(mSimpleColorPickerLayout.getSelectedColorItemLayout());
                            mSimpleColorPickerLayout.removeOnLayoutChangeListener(this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Both colour controls occupy the same space. The one not shown becomes INVISIBLE, so it keeps
     * its layout but takes no touches. A type other than these three leaves visibility unchanged.
     */
    public void setColorType(StickerPresetItem.ColorType colorType) {
        mColorType = colorType;

        if (mColorType == StickerPresetItem.ColorType.COLOR || mColorType == StickerPresetItem.ColorType.COLOR_PALETTE) {
            mSimpleColorPickerLayout.setVisibility(VISIBLE);
            mHueSeekBar.setVisibility(INVISIBLE);

        } else if (mColorType == StickerPresetItem.ColorType.HUE) {
            mSimpleColorPickerLayout.setVisibility(INVISIBLE);
            mHueSeekBar.setVisibility(VISIBLE);
        }
    }


    // MARK: View

    protected Drawable getOpacitySeekBarThumb() {
        return GlobalResource.getDrawable("bar_but_off");
    }

    protected Drawable getHueSeekBarThumb() {
        return GlobalResource.getDrawable("bar_but_hue");
    }

    protected Drawable getSeekBarProgressDrawable() {
        return GlobalResource.getDrawable("bar_on");
    }

    protected Drawable getSeekBarBackgroundDrawable() {
        return GlobalResource.getDrawable("bar_off");
    }

    protected Drawable getHueSeekBarBackgroundDrawable() {
        return GlobalResource.getDrawable("hue_bar");
    }


    // MARK: Listener

    protected SeekBar.OnEventListener seekBarEventListener = new SeekBar.OnEventListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean discrete) {
            if (mSeekBarListener != null) {
                if (seekBar == mOpacitySeekBar) {
                    mSeekBarListener.adjustOpacityStopTracking(seekBar, discrete);
                } else {
                    mSeekBarListener.adjustHueStopTracking(seekBar, discrete);
                }

            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, float value, int percentage, boolean enableDiscrete) {
            if (mSeekBarListener != null) {
                if (seekBar == mOpacitySeekBar) {
                    // The value passes end = false, so listeners can tell live movement from a
                    // reset.
                    mSeekBarListener.adjustOpacitySeekBarChanged(seekBar, value, enableDiscrete, false);
                } else {
                    mSeekBarListener.adjustHueSeekBarChanged(seekBar, value, enableDiscrete, false);
                }

            }
        }

        @Override
        public void onSeekBarReset(SeekBar seekBar) {
            // A reset puts opacity back to 1.0 and hue back to 0.0. It is then reported as a
            // change with ing = false and end = true, using the value read back from the slider.
            if (seekBar == mOpacitySeekBar) {
                seekBar.setValue(1.0f);
            } else if (seekBar == mHueSeekBar) {
                seekBar.setValue(0.0f);
            }

            if (mSeekBarListener != null) {
                if (seekBar == mOpacitySeekBar) {
                    mSeekBarListener.adjustOpacitySeekBarChanged(seekBar, seekBar.getValue(), false, true);
                } else {
                    mSeekBarListener.adjustHueSeekBarChanged(seekBar, seekBar.getValue(), false, true);
                }
            }
        }
    };

    /**
     * A tap on the palette button fades the palette in and is not forwarded. A tap on an ordinary
     * swatch passes its hex string to the colour-picker listener.
     */
    protected SimpleColorPickerLayout.OnColorPickerItemClickListener mColorPickerEventListener = new SimpleColorPickerLayout.OnColorPickerItemClickListener() {
        @Override
        public void onColorPickerLayoutItemClicked(SimpleColorPickerLayout simpleColorPickerLayout, View selectedColorItemLayout, int id, String hexString) {
            if (selectedColorItemLayout.getId() == GlobalResource.getId("id", "ui_color_picker_palette_button")) {
                animateColorPaletteShown(true, true);

            } else {
                if (mColorPickerListener != null) {
                    mColorPickerListener.adjustColorPickerClicked(StickerEditAdjustLayout.this, hexString);
                }
            }
        }
    };


    // MARK: ColorPalette OnEventListener

    @Override
    public void onColorPaletteClosed(ColorPaletteWrapLayout layout) {
        // After the fade-out starts, the row reselects its white-bordered item, but only if the
        // row has a current preset item.
        mColorPaletteWrapLayout.animateShown(false, true);

        if (mSimpleColorPickerLayout.getCurrentColorPresetItem() != null) {
            ColorPresetItem colorPresetItem = mSimpleColorPickerLayout.getCurrentWhiteBorderedItem();
            mSimpleColorPickerLayout.setColorPresetItem(colorPresetItem, false, false);
        }
    }

    @Override
    public void onColorPaletteDragging(ColorPaletteWrapLayout layout, View colorExtractionView, OptionMap valueMap) {
        // Only the hex text is forwarded. The int entries are unboxed straight from the option
        // map, so this throws if the map lacks them.
        String hexString = (String) valueMap.get("hex_text");
        int color = (int) valueMap.get("color");
        int selectedIndex = (int) valueMap.get("selected_index");

        if (mColorPickerListener != null) {
            mColorPickerListener.adjustColorPaletteItemDragging(StickerEditAdjustLayout.this, hexString);
        }
    }

    @Override
    public void onColorPaletteDragEnded(ColorPaletteWrapLayout layout, View colorExtractionView, OptionMap valueMap) {
        String hexString = (String) valueMap.get("hex_text");

        if (mColorPickerListener != null) {
            // The swatch row is reset to its current item before the listener hears the final
            // colour. Both steps happen only when a listener is registered.
            mSimpleColorPickerLayout.setColorPresetItem(mSimpleColorPickerLayout.getCurrentColorPresetItem(), true);
            mColorPickerListener.adjustColorPaletteItemDragEnded(StickerEditAdjustLayout.this, hexString);
        }
    }


}
