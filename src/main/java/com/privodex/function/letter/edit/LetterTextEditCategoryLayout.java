/*
 * Builds a horizontal bar with one button for each Category except NONE when the view is inflated,
 * and passes taps to an OnCategoryListener. The buttons form a spread-inside chain between two
 * vertical guidelines at 15.55% and 84.45% of the width. Each button is tagged with its Category,
 * which lets clicks, selection and enabling find it. The buttons' selected state is the only
 * record of the current tab. setEnabledTextContent decides which buttons are clickable, and only
 * the keyboard tab stays usable when text content is off.
 */
package com.privodex.function.letter.edit;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Guideline;

import com.privodex.GR;
import com.privodex.GlobalResource;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.ArrayList;
import java.util.List;

public class LetterTextEditCategoryLayout extends RefConstraintLayout {

    private OnCategoryListener mOnCategoryListener;
    /**
     * Filled in onFinishInflate in tag order. The methods that loop over it need inflation to have
     * finished first.
     */
    private List<SelectedImageView> mCategoryButtons;
    /**
     * The last applied state. It lets setEnabledTextContent skip a repeated call with the same
     * value unless the call is forced.
     */
    private boolean enabledTextContent;

    public int defaultCategoryCount() {
        return LetterTextEdit.Category.getCategoryCount();
    }

    public LetterTextEditCategoryLayout(Context context) {
        super(context, null);
        init();
    }

    public LetterTextEditCategoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LetterTextEditCategoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Starts with a flat background color instead of the rounded drawable.
     */
    private void init() {
        setEnabledRoundBackground(false);
    }

    public void setOnCategoryListener(OnCategoryListener onCategoryListener) {
        mOnCategoryListener = onCategoryListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int categoryCount = defaultCategoryCount();

        // 카테고리 버튼 생성
        mCategoryButtons = new ArrayList<>();
        // Collects the view id of each button, so the loop below can link neighbours into a chain.
        int[] buttonIds = new int[categoryCount];
        for (int i = 0; i < categoryCount; i++) {
            SelectedImageView button = new SelectedImageView(getContext());
            // The index i doubles as the category tag, because tags run from 0 to count-1.
            final LetterTextEdit.Category category = LetterTextEdit.Category.from(i);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCategoryButtonClick(v);
                }
            });
            button.setImageResource(category.asIconOffResId(), category.asIconOnResId());
            // generateViewId gives each button a unique id, which the constraint references below
            // need.
            button.setId(generateViewId());
            button.setTag(category);
            // This multiplier applies while a button is not clickable, a state
            // setEnabledTextContent gives every button except KEYBOARD.
            button.setStateNonClickableMultiplier(0.5F);

            mCategoryButtons.add(button);
            buttonIds[i] = button.getId();
        }

        Guideline guidePercentBegin = new Guideline(getContext());
        guidePercentBegin.setId(GlobalResource.getId("id", "av_letter_category_menu_guide_line_begin"));
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.orientation = LayoutParams.VERTICAL;
        layoutParams.guidePercent = 0.1555F;
        guidePercentBegin.setLayoutParams(layoutParams);
        addView(guidePercentBegin);

        Guideline guidePercentEnd = new Guideline(getContext());
        guidePercentEnd.setId(GlobalResource.getId("id", "av_letter_category_menu_guide_line_end"));
        layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.orientation = LayoutParams.VERTICAL;
        layoutParams.guidePercent = 0.8445F;
        guidePercentEnd.setLayoutParams(layoutParams);
        addView(guidePercentEnd);

        // 카테고리 버튼 뷰 조정
        for (int i = 0; i < categoryCount; i++) {

            ImageView categoryButton = mCategoryButtons.get(i);

            layoutParams = new LayoutParams(
                    GR.dimenInt("av_letter_text_edit_category_button_width"),
                    GR.dimenInt("av_letter_text_edit_category_button_height"));
            layoutParams.topToTop = LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
            layoutParams.horizontalChainStyle = LayoutParams.CHAIN_SPREAD_INSIDE;

            // The first button starts at the begin guideline and each later one at the previous
            // button. The last ends at the end guideline and each earlier one at the next button.
            // These two-way links form the chain. With 4 buttons: b0 starts at the guide and ends
            // at b1, and so on, until b3 ends at the end guide.
            if (i == 0) {
                layoutParams.startToStart = guidePercentBegin.getId();
            } else {
                layoutParams.startToEnd = buttonIds[i - 1];
            }

            if (i == categoryCount - 1) {
                layoutParams.endToEnd = guidePercentEnd.getId();
            } else {
                layoutParams.endToStart = buttonIds[i + 1];
            }

            addView(categoryButton);
            categoryButton.setLayoutParams(layoutParams);
        }

        // force=true applies the disabled state even though enabledTextContent already starts
        // false, so at first only the keyboard button can be clicked.
        setEnabledTextContent(false, true);
    }

    /**
     * mOnCategoryListener must be set before a tagged button can be tapped, because it is called
     * without a null check.
     */
    private void onCategoryButtonClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof LetterTextEdit.Category) {
            mOnCategoryListener.onCategoryClick((LetterTextEdit.Category)tag);
        }
    }

    public void setSelectedCategory(LetterTextEdit.Category category) {
        for (SelectedImageView button : mCategoryButtons) {
            // Compares by reference, which works because enum constants are single instances.
            // Passing NONE or null deselects every button.
            if (button.getTag() == category) {
                button.setSelected(true);
            } else {
                button.setSelected(false);
            }
        }
    }

    /**
     * Returns KEYBOARD when no button is selected, for example before any call to
     * setSelectedCategory.
     */
    public LetterTextEdit.Category getSelectedCategory() {
        for (SelectedImageView button : mCategoryButtons) {
            if (button.isSelected()) {
                return (LetterTextEdit.Category) button.getTag();
            }
        }
        return LetterTextEdit.Category.KEYBOARD;
    }

    public void setEnabledRoundBackground(boolean bool) {
        if (bool) {
            setBackground(getBackgroundDrawable());
        } else {
            setBackground(null);
            setBackgroundColor(getBackgroundColor());
        }
    }

    public void setEnabledTextContent(boolean bool) {
        setEnabledTextContent(bool, false);
    }

    /**
     * Enabling makes every button clickable. Disabling leaves only the KEYBOARD button clickable,
     * found by its index through Category.from(i).
     */
    public void setEnabledTextContent(boolean bool, boolean force) {
        if (enabledTextContent != bool || force) {
            if (bool) {
                for (int i = 0; i < mCategoryButtons.size(); i++) {
                    mCategoryButtons.get(i).setClickable(true);
                }

            } else {
                for (int i = 0; i < mCategoryButtons.size(); i++) {
                    SelectedImageView button = mCategoryButtons.get(i);
                    if (LetterTextEdit.Category.from(i) == LetterTextEdit.Category.KEYBOARD) {
                        button.setClickable(true);
                    } else {
                        button.setClickable(false);
                    }
                }
            }

            enabledTextContent = bool;
        }
    }

    //****************************************************************************************************
    // Override/Optional functions
    //----------------------------------------------------------------------------------------------------

    protected GradientDrawable getBackgroundDrawable() {
        // The eight radii are x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners. Only the two top corners are rounded.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getBackgroundColor());
        drawable.setCornerRadii(new float[]{
                getCornerRadius(), getCornerRadius(), getCornerRadius(), getCornerRadius(),
                0, 0, 0, 0
        });
        return drawable;
    }

    protected float getCornerRadius() {
        return GlobalResource.getPxInt(8.0F);
    }

    protected int getBackgroundColor() {
        return GlobalResource.getColor("av_sticker_edit_category_background_color");
    }

    /**
     * Receives the Category of the tapped button.
     */
    public interface OnCategoryListener {
        void onCategoryClick(LetterTextEdit.Category category);
    }

}
