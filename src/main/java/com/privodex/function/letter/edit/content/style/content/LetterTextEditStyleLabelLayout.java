/*
 * Builds the label-style panel of the letter text editor: a row of six label-type buttons, four
 * sliders (roundness, thickness, opacity, position), a simple color picker and a pattern picker.
 * onFinishInflate walks the inflated children, binds each control by its id and wires its
 * listener. After that, refreshValue can push a LetterTextValue into the controls, and user taps
 * can drive performTypeButtonClick, which shows only the controls that fit the chosen type. Type
 * changes and slider moves or resets go to one OnEventListener, while color and pattern clicks are
 * relayed to their own listeners. Inflation must come first, because the later paths use the bound
 * fields without null checks.
 */
package com.privodex.function.letter.edit.content.style.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.function.letter.LetterTextValueLabel;
import com.privodex.function.letter.edit.content.style.LetterTextEditStyleQuickContentLayout;
import com.privodex.function.letter.edit.content.ui.LetterTextEditTypeButton;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.SeekBar;
import com.privodex.ui.color.PatternColorPickerLayout;
import com.privodex.ui.color.SimpleColorPickerLayout;
import com.privodex.util.UIUtil;

/**
 * Acts as its own click listener for the six type buttons; every tap is routed through
 * performTypeButtonClick.
 */
public class LetterTextEditStyleLabelLayout
        extends LetterTextEditStyleQuickContentLayout
        implements View.OnClickListener {

    /* Listener */
    private SimpleColorPickerLayout.OnColorPickerItemClickListener mOnColorPickerItemClickListener;
    /**
     * Receives pattern picker clicks relayed from mPatternPickerLayout; while it is null those
     * clicks are dropped.
     */
    private PatternColorPickerLayout.OnPatternPickerItemClickListener mOnPatternPickerItemClickListener;
    /**
     * Gets type changes plus every slider change and reset; each call site checks it for null
     * first, so leaving it unset is allowed.
     */
    private OnEventListener mOnEventListener;

    /**
     * Last button passed to performTypeButtonClick, null until the first call; it is compared
     * against each new pick so the listener hears only of real type changes.
     */
    private LetterTextEditTypeButton mCurrentLabelTypeButton;

    /**
     * These views are null until onFinishInflate binds them, and refreshValue,
     * performTypeButtonClick and resetValue dereference them directly.
     */
    private HorizontalScrollView mScrollView;
    private SimpleColorPickerLayout mColorPickerLayout;
    private PatternColorPickerLayout mPatternPickerLayout;
    private SeekBar mSeekBarRound;
    private SeekBar mSeekBarSize;
    private SeekBar mSeekBarOpacity;
    private SeekBar mSeekBarPosition;
    /**
     * Container for the sliders; it is kept INVISIBLE while the NONE type is selected and VISIBLE
     * for the other five.
     */
    private ConstraintLayout mSeekBarWrapLayout;
    private LetterTextEditTypeButton mFillButton;
    private LetterTextEditTypeButton mNoneButton;
    private LetterTextEditTypeButton mOutlineButton;
    private LetterTextEditTypeButton mUnderlineButton;
    private LetterTextEditTypeButton mOverlineButton;
    private LetterTextEditTypeButton mDoublelineButton;

    public LetterTextEditStyleLabelLayout(Context context) {
        this(context, null);
    }

    public LetterTextEditStyleLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only forwards to the superclass; child views do not exist yet, so nothing is bound here.
     */
    public LetterTextEditStyleLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /* Inflate and initial view */

    private void initLabelTypeButtons(View view, int viewID) {

        // The instanceof test guards the casts below; each id is looked up by name through
        // GlobalResource at call time, and the checks are separate ifs, so a view is matched
        // against all six ids.
        if (view instanceof LetterTextEditTypeButton) {

            // Each button is given its LetterTextValueLabel.Type so that onLabelTypeClick can
            // report the type straight from the tapped button; note that the FILL type is bound to
            // the id ending in "full".
            if (viewID == GlobalResource.getId("id", "av_letter_text_edit_label_type_button_none")) {
                mNoneButton = (LetterTextEditTypeButton) view;
                mNoneButton.setType(LetterTextValueLabel.Type.NONE);
                mNoneButton.setImageDrawable(GlobalResource.getDrawable("av_letter_text_label_type_button_none"));
                mNoneButton.setOnClickListener(this);
            }

            if (viewID == GlobalResource.getId("id", "av_letter_text_edit_label_type_button_full")) {
                mFillButton = (LetterTextEditTypeButton) view;
                mFillButton.setType(LetterTextValueLabel.Type.FILL);
                mFillButton.setImageDrawable(GlobalResource.getDrawable("av_letter_text_label_type_button_full"));
                mFillButton.setOnClickListener(this);
            }

            if (viewID == GlobalResource.getId("id", "av_letter_text_edit_label_type_button_outline")) {
                mOutlineButton = (LetterTextEditTypeButton) view;
                mOutlineButton.setType(LetterTextValueLabel.Type.OUTLINE);
                mOutlineButton.setImageDrawable(GlobalResource.getDrawable("av_letter_text_label_type_button_outline"));
                mOutlineButton.setOnClickListener(this);
            }

            if (viewID == GlobalResource.getId("id", "av_letter_text_edit_label_type_button_underline")) {
                mUnderlineButton = (LetterTextEditTypeButton) view;
                mUnderlineButton.setType(LetterTextValueLabel.Type.UNDERLINE);
                mUnderlineButton.setImageDrawable(GlobalResource.getDrawable("av_letter_text_label_type_button_underline"));
                mUnderlineButton.setOnClickListener(this);
            }

            if (viewID == GlobalResource.getId("id", "av_letter_text_edit_label_type_button_overline")) {
                mOverlineButton = (LetterTextEditTypeButton) view;
                mOverlineButton.setType(LetterTextValueLabel.Type.OVERLINE);
                mOverlineButton.setImageDrawable(GlobalResource.getDrawable("av_letter_text_label_type_button_overline"));
                mOverlineButton.setOnClickListener(this);
            }

            if (viewID == GlobalResource.getId("id", "av_letter_text_edit_label_type_button_doubleline")) {
                mDoublelineButton = (LetterTextEditTypeButton) view;
                mDoublelineButton.setType(LetterTextValueLabel.Type.DOUBLELINE);
                mDoublelineButton.setImageDrawable(GlobalResource.getDrawable("av_letter_text_label_type_button_doubleline"));
                mDoublelineButton.setOnClickListener(this);
            }

        }

    }

    /**
     * Unlike the type buttons, the sliders are matched against compiled R.id constants rather than
     * ids resolved by name.
     */
    private void initSeekBars(View view, int viewID) {

        if (view instanceof SeekBar) {

            // Every slider gets the range 0 to 1, with the label's matching default as the third
            // argument of changeLimits, and its thumb comes from an overridable getter.
            if (viewID == R.id.av_letter_text_edit_label_seek_bar_round) {
                mSeekBarRound = (SeekBar) view;
                mSeekBarRound.setThumb(getSeekBarThumbRound());

                mSeekBarRound.changeLimits(0, 1, LetterTextValueLabel.defaultRoundness());
                mSeekBarRound.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
                // All four sliders share seekBarEventListener, which tells them apart by object
                // identity.
                mSeekBarRound.setOnEventListener(seekBarEventListener);
            } else if (viewID == R.id.av_letter_text_edit_label_seek_bar_size) {
                mSeekBarSize = (SeekBar) view;
                mSeekBarSize.setThumb(getSeekBarThumbSize());

                mSeekBarSize.changeLimits(0, 1, LetterTextValueLabel.defaultThickness());
                mSeekBarSize.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
                mSeekBarSize.setOnEventListener(seekBarEventListener);
            } else if (viewID == R.id.av_letter_text_edit_label_seek_bar_opacity) {
                mSeekBarOpacity = (SeekBar) view;
                mSeekBarOpacity.setThumb(getSeekBarThumbOpacity());

                mSeekBarOpacity.changeLimits(0, 1, LetterTextValueLabel.defaultOpacity());
                mSeekBarOpacity.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
                mSeekBarOpacity.setOnEventListener(seekBarEventListener);
            } else if (viewID == R.id.av_letter_text_edit_label_seek_bar_position) {
                mSeekBarPosition = (SeekBar) view;
                mSeekBarPosition.setThumb(getSeekBarThumbPosition());

                mSeekBarPosition.changeLimits(0, 1, LetterTextValueLabel.defaultPosition());
                mSeekBarPosition.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
                mSeekBarPosition.setOnEventListener(seekBarEventListener);
            }

        }

    }

    /**
     * Each view handed back by UIUtil.enumerateChild is offered to both init helpers and to the
     * checks below, and each filters by type or id, so unrelated views pass through untouched.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int viewID) {

                initLabelTypeButtons(view, viewID);
                initSeekBars(view, viewID);

                if (viewID == GlobalResource.getId("id", "av_letter_text_edit_label_horizontal_scroll_view")) {
                    mScrollView = (HorizontalScrollView) view;
                    mScrollView.setHorizontalScrollBarEnabled(false);
                }

                if (viewID == GlobalResource.getId("id", "av_letter_text_edit_label_seek_bar_wrap_layout")) {
                    mSeekBarWrapLayout = (ConstraintLayout) view;
                    // Starts hidden, so nothing but the type row shows until a type is selected
                    // through performTypeButtonClick.
                    mSeekBarWrapLayout.setVisibility(View.INVISIBLE);
                }

                // Simple Color Picker : Color Picker
                if (viewID == GlobalResource.getId("id", "av_letter_text_edit_label_simple_color_picker")) {
                    mColorPickerLayout = (SimpleColorPickerLayout) view;
                    // Starts INVISIBLE, keeping its space in the layout, while the pattern picker
                    // below starts GONE.
                    mColorPickerLayout.setVisibility(View.INVISIBLE);

                    // The lambda reads mOnColorPickerItemClickListener at click time, so a
                    // listener set after inflation still receives clicks.
                    mColorPickerLayout.setOnColorPickerItemClickListener((layout, itemView, itemData, clickType) -> {
                        if (mOnColorPickerItemClickListener != null) {
                            mOnColorPickerItemClickListener.onColorPickerLayoutItemClicked(layout, itemView, itemData, clickType);
                        }
                    });
                }

                // Pattern Picker
                if (viewID == GlobalResource.getId("id", "av_letter_text_edit_label_pattern_color_picker")) {
                    mPatternPickerLayout = (PatternColorPickerLayout) view;
                    // Starts GONE; the FILL and OUTLINE types are the only ones that make it
                    // VISIBLE.
                    mPatternPickerLayout.setVisibility(View.GONE);

                    mPatternPickerLayout.setOnColorPickerItemClickListener((layout, itemView, itemData) -> {
                        if (mOnPatternPickerItemClickListener != null) {
                            mOnPatternPickerItemClickListener.onPatternPickerLayoutItemClicked(layout, itemView, itemData);
                        }
                    });
                }
            }
        });

    }

    /**
     * Copies a label's type, fill and slider values into the controls; when getLabel() is null the
     * controls are left as they are.
     */
    @Override
    public void refreshValue(LetterTextValue letterTextValue, boolean animated) {
        super.refreshValue(letterTextValue, animated);

        if (letterTextValue.getLabel() != null) {

            LetterTextValueLabel label = letterTextValue.getLabel();

            if (label.getType() != null) {
                // Selects the button with animated and shouldRendering both false, whatever the
                // animated argument is. If the type differs from the current button, the listener
                // is still called, with shouldRendering false. A type with no bound button yields
                // null, which performTypeButtonClick ignores.
                performTypeButtonClick(getLabelButton(label.getType()), false, false);
            }

            LetterTextValue.Fill fill = label.getFill();
            // COLOR and PALETTE both look up a preset by the label's RGB string; the second
            // argument to setColorPresetItem is false for COLOR and true for PALETTE. When no
            // preset matches, the color picker is left unchanged, but the pattern picker is still
            // reset.
            if (fill == LetterTextValue.Fill.COLOR || fill == LetterTextValue.Fill.PALETTE) {
                String colorString = label.getColor().getRgbString();

                if (fill == LetterTextValue.Fill.COLOR) {
                    ColorPresetItem colorPresetItem = ColorPresetData.data().getItemFromColorString(colorString);
                    if (colorPresetItem != null) {
                        mColorPickerLayout.setColorPresetItem(colorPresetItem, false, animated);
                    }
                } else {
                    ColorPresetItem colorPresetItem = ColorPresetData.data().getItemFromColorString(colorString);
                    if (colorPresetItem != null) {
                        mColorPickerLayout.setColorPresetItem(colorPresetItem, true, animated);
                    }
                }

                mPatternPickerLayout.resetPatternPickerItemLayout();
            } else if (fill == LetterTextValue.Fill.PATTERN) {
                String patternValue = label.getPatternValue();
                mPatternPickerLayout.setPatternResource(patternValue, animated);

                mColorPickerLayout.resetColorPickerItemLayout();
            }

            // The sliders are set whatever the fill or type is, including sliders the current type
            // keeps hidden.
            mSeekBarRound.setValue(label.getRoundness());
            mSeekBarSize.setValue(label.getThickness());
            mSeekBarPosition.setValue(label.getPosition());
            mSeekBarOpacity.setValue(label.getOpacity());
        }

    }

    /**
     * Only scrolls both pickers back; it neither calls the superclass nor changes the selected
     * type or the slider values.
     */
    @Override
    public void resetValue() {
        mColorPickerLayout.resetScroll();
        mPatternPickerLayout.resetScroll();
    }

    /**
     * Maps a type to its bound button; an unknown type or a button not yet bound gives null.
     */
    private View getLabelButton(LetterTextValueLabel.Type labelType) {
        View labelButton = null;

        if (labelType == LetterTextValueLabel.Type.NONE) {
            labelButton = mNoneButton;
        } else if (labelType == LetterTextValueLabel.Type.FILL) {
            labelButton = mFillButton;
        } else if (labelType == LetterTextValueLabel.Type.OUTLINE) {
            labelButton = mOutlineButton;
        } else if (labelType == LetterTextValueLabel.Type.UNDERLINE) {
            labelButton = mUnderlineButton;
        } else if (labelType == LetterTextValueLabel.Type.DOUBLELINE) {
            labelButton = mDoublelineButton;
        } else if (labelType == LetterTextValueLabel.Type.OVERLINE) {
            labelButton = mOverlineButton;
        }

        return labelButton;
    }

    /* ClickEvent */

    @Override
    public void onClick(View view) {
        // A user tap always animates the scroll and asks the listener to render.
        performTypeButtonClick(view);
    }

    private void performTypeButtonClick(View view) {
        performTypeButtonClick(view, true, true);
    }

    /**
     * Clears every selection, then selects the tapped button, centers it in the scroll view and
     * sets control visibility. NONE hides all controls; FILL shows roundness and both pickers;
     * OUTLINE adds thickness; UNDERLINE, OVERLINE and DOUBLELINE show thickness, position and only
     * the color picker. The opacity slider is never toggled here.
     */
    private void performTypeButtonClick(View view, boolean animated, boolean shouldRendering) {

        if (view instanceof LetterTextEditTypeButton) {

            // Clearing first keeps exactly one button selected even when the new pick equals the
            // old one.
            resetAllButtons();

            if (view.getId() == GlobalResource.getId("id", "av_letter_text_edit_label_type_button_none")) {
                mNoneButton.setSelected(true);
                mScrollView.scrollToCenter(mNoneButton, animated);
                mSeekBarWrapLayout.setVisibility(View.INVISIBLE);
                mSeekBarRound.setVisibility(View.INVISIBLE);
                mSeekBarSize.setVisibility(View.INVISIBLE);
                mSeekBarPosition.setVisibility(View.GONE);
                mColorPickerLayout.setVisibility(View.INVISIBLE);
                mPatternPickerLayout.setVisibility(View.GONE);
            } else if (view.getId() == GlobalResource.getId("id", "av_letter_text_edit_label_type_button_full")) {
                mFillButton.setSelected(true);
                mScrollView.scrollToCenter(mFillButton, animated);
                mSeekBarWrapLayout.setVisibility(View.VISIBLE);
                mSeekBarRound.setVisibility(View.VISIBLE);
                mSeekBarSize.setVisibility(View.GONE);
                mSeekBarPosition.setVisibility(View.GONE);
                mColorPickerLayout.setVisibility(View.VISIBLE);
                mPatternPickerLayout.setVisibility(View.VISIBLE);
            } else if (view.getId() == GlobalResource.getId("id", "av_letter_text_edit_label_type_button_outline")) {
                mOutlineButton.setSelected(true);
                mScrollView.scrollToCenter(mOutlineButton, animated);
                mSeekBarWrapLayout.setVisibility(View.VISIBLE);
                mSeekBarRound.setVisibility(View.VISIBLE);
                mSeekBarSize.setVisibility(View.VISIBLE);
                mSeekBarPosition.setVisibility(View.GONE);
                mColorPickerLayout.setVisibility(View.VISIBLE);
                mPatternPickerLayout.setVisibility(View.VISIBLE);
            } else if (view.getId() == GlobalResource.getId("id", "av_letter_text_edit_label_type_button_underline")) {
                mUnderlineButton.setSelected(true);
                mScrollView.scrollToCenter(mUnderlineButton, animated);
                mSeekBarWrapLayout.setVisibility(View.VISIBLE);
                mSeekBarRound.setVisibility(View.GONE);
                mSeekBarSize.setVisibility(View.VISIBLE);
                // Reconfigures the position slider on each selection, with 0.2 as the third
                // argument for UNDERLINE and DOUBLELINE and 0.5 for OVERLINE, so the figure
                // depends on which line type was picked last.
                mSeekBarPosition.changeLimits(0, 1, 0.2f);
                mSeekBarPosition.setVisibility(View.VISIBLE);
                mColorPickerLayout.setVisibility(View.VISIBLE);
                mPatternPickerLayout.setVisibility(View.GONE);
            } else if (view.getId() == GlobalResource.getId("id", "av_letter_text_edit_label_type_button_overline")) {
                mOverlineButton.setSelected(true);
                mScrollView.scrollToCenter(mOverlineButton, animated);
                mSeekBarWrapLayout.setVisibility(View.VISIBLE);
                mSeekBarRound.setVisibility(View.GONE);
                mSeekBarSize.setVisibility(View.VISIBLE);
                mSeekBarPosition.changeLimits(0, 1, 0.5f);
                mSeekBarPosition.setVisibility(View.VISIBLE);
                mColorPickerLayout.setVisibility(View.VISIBLE);
                mPatternPickerLayout.setVisibility(View.GONE);
            } else if (view.getId() == GlobalResource.getId("id", "av_letter_text_edit_label_type_button_doubleline")) {
                mDoublelineButton.setSelected(true);
                mScrollView.scrollToCenter(mDoublelineButton, animated);
                mSeekBarWrapLayout.setVisibility(View.VISIBLE);
                mSeekBarRound.setVisibility(View.GONE);
                mSeekBarSize.setVisibility(View.VISIBLE);
                mSeekBarPosition.changeLimits(0, 1, 0.2f);
                mSeekBarPosition.setVisibility(View.VISIBLE);
                mColorPickerLayout.setVisibility(View.VISIBLE);
                mPatternPickerLayout.setVisibility(View.GONE);
            }

            LetterTextEditTypeButton typeButton = (LetterTextEditTypeButton) view;

            // Re-tapping the selected button reapplies the visibility above but skips the
            // listener, because the button is the same object as mCurrentLabelTypeButton.
            if (mCurrentLabelTypeButton != typeButton) {
                if (mOnEventListener != null) {
                    mOnEventListener.onLabelTypeClick(typeButton.getType(), shouldRendering);
                }
            }

            // Updated even when no listener is set, so a listener attached later is not told of
            // the type already shown.
            mCurrentLabelTypeButton = typeButton;
        }

    }

    /**
     * The null checks let this run before every button has been bound.
     */
    private void resetAllButtons() {
        if (mNoneButton != null)
            mNoneButton.setSelected(false);
        if (mFillButton != null)
            mFillButton.setSelected(false);
        if (mOutlineButton != null)
            mOutlineButton.setSelected(false);
        if (mUnderlineButton != null)
            mUnderlineButton.setSelected(false);
        if (mOverlineButton != null)
            mOverlineButton.setSelected(false);
        if (mDoublelineButton != null)
            mDoublelineButton.setSelected(false);
    }

    /* Listener */

    protected SeekBar.OnEventListener seekBarEventListener = new SeekBar.OnEventListener() {
        // Routes each progress change by slider identity to the matching listener callback,
        // passing the value, whether the user moved it, and the slider's current touch event type.
        @Override
        public void onProgressChanged(SeekBar seekBar, float value, int progress, boolean fromUser) {

            if (seekBar == mSeekBarRound) {
                if (mOnEventListener != null) {
                    mOnEventListener.onLabelSeekBarRoundChanging(value, fromUser, seekBar.getTouchEventType());
                }
            } else if (seekBar == mSeekBarSize) {
                if (mOnEventListener != null) {
                    mOnEventListener.onLabelSeekBarSizeChanging(value, fromUser, seekBar.getTouchEventType());
                }
            } else if (seekBar == mSeekBarOpacity) {
                if (mOnEventListener != null) {
                    mOnEventListener.onLabelSeekBarOpacityChanging(value, fromUser, seekBar.getTouchEventType());
                }
            } else if (seekBar == mSeekBarPosition) {
                if (mOnEventListener != null) {
                    mOnEventListener.onLabelSeekBarPositionChanging(value, fromUser, seekBar.getTouchEventType());
                }
            }
        }

        // Touch start is not reported; listeners learn of drags only through onProgressChanged.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // Touch end and cancel are ignored as well.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean isCancelled) {

        }

        // The slider's value is reset before the listener hears of it, and the listener gets the
        // slider's default value tagged as a RESET event.
        @Override
        public void onSeekBarReset(SeekBar seekBar) {
            seekBar.resetSeekBarValue();

            if (seekBar == mSeekBarRound) {
                if (mOnEventListener != null) {
                    mOnEventListener.onLabelSeekBarRoundChangeReset(seekBar.getDefaultValue(), SeekBar.TouchEventType.RESET);
                }
            } else if (seekBar == mSeekBarSize) {
                if (mOnEventListener != null) {
                    mOnEventListener.onLabelSeekBarSizeChangeReset(seekBar.getDefaultValue(), SeekBar.TouchEventType.RESET);
                }
            } else if (seekBar == mSeekBarOpacity) {
                if (mOnEventListener != null) {
                    mOnEventListener.onLabelSeekBarOpacityChangeReset(seekBar.getDefaultValue(), SeekBar.TouchEventType.RESET);
                }
            } else if (seekBar == mSeekBarPosition) {
                if (mOnEventListener != null) {
                    mOnEventListener.onLabelSeekBarPositionChangeReset(seekBar.getDefaultValue(), SeekBar.TouchEventType.RESET);
                }
            }
        }

    };

    /**
     * One callback for type changes, then a changing and a reset callback for each of the four
     * sliders, in the same order the sliders are handled above.
     */
    public interface OnEventListener {
        public void onLabelTypeClick(LetterTextValueLabel.Type type, boolean shouldRendering);
        public void onLabelSeekBarRoundChanging(float value, boolean fromUser, SeekBar.TouchEventType touchEventType);
        public void onLabelSeekBarRoundChangeReset(float defaultValue, SeekBar.TouchEventType touchEventType);
        public void onLabelSeekBarSizeChanging(float value, boolean fromUser, SeekBar.TouchEventType touchEventType);
        public void onLabelSeekBarSizeChangeReset(float defaultValue, SeekBar.TouchEventType touchEventType);
        public void onLabelSeekBarOpacityChanging(float value, boolean fromUser, SeekBar.TouchEventType touchEventType);
        public void onLabelSeekBarOpacityChangeReset(float defaultValue, SeekBar.TouchEventType touchEventType);
        public void onLabelSeekBarPositionChanging(float value, boolean fromUser, SeekBar.TouchEventType touchEventType);
        public void onLabelSeekBarPositionChangeReset(float defaultValue, SeekBar.TouchEventType touchEventType);
    }

    /**
     * Can be set before or after inflation, since the relay lambda reads the field on each click.
     */
    public void setOnColorPickerItemClickListener(SimpleColorPickerLayout.OnColorPickerItemClickListener onColorPickerItemClickListener) {
        mOnColorPickerItemClickListener = onColorPickerItemClickListener;
    }

    public void setOnPatternPickerItemClickListener(PatternColorPickerLayout.OnPatternPickerItemClickListener onPatternPickerItemClickListener) {
        mOnPatternPickerItemClickListener = onPatternPickerItemClickListener;
    }

    /**
     * Replaces any earlier listener; passing null silences all type and slider events.
     */
    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    /**
     * Returns null until onFinishInflate has bound the picker.
     */
    public SimpleColorPickerLayout getColorPickerLayout() {
        return mColorPickerLayout;
    }

    public PatternColorPickerLayout getPatternPickerLayout() {
        return mPatternPickerLayout;
    }

    /* SeekBar Configs */

    protected Drawable getSeekBarThumbRound() {
        // The thumb getters are protected so a subclass can swap the slider artwork; each slider
        // fetches its thumb once, during initSeekBars.
        return GlobalResource.getDrawable("av_bar_but_radius");
    }
    protected Drawable getSeekBarThumbSize() {
        return GlobalResource.getDrawable("av_bar_but_size");
    }
    protected Drawable getSeekBarThumbOpacity() {
        return GlobalResource.getDrawable("av_bar_but_off");
    }
    protected Drawable getSeekBarThumbPosition() {
        return GlobalResource.getDrawable("av_bar_but_spacing_line");
    }
    /**
     * Every slider calls the progress and background getters during initSeekBars, so each slider
     * asks GlobalResource for these drawables on its own.
     */
    protected Drawable getSeekBarProgressDrawable() {
        return GlobalResource.getDrawable("bar_on");
    }
    protected Drawable getSeekBarBackgroundDrawable() {
        return GlobalResource.getDrawable("bar_off");
    }

}
