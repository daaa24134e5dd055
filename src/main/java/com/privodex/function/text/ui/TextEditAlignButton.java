/*
 * Shows a text-alignment icon that fills a FrameLayout and cycles through left, center and right
 * alignment. Every constructor funnels into init, which starts at LEFT and adds the image view.
 * setAlign and toggle store the alignment and call refresh to swap the drawable. Icons are looked
 * up by resource name through GlobalResource, and subclasses can swap them by overriding the name
 * or drawable methods.
 */
package com.privodex.function.text.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.ui.SelectedImageView;

public class TextEditAlignButton extends FrameLayout {

    protected LetterTextValue.AlignType mAlign;

    protected SelectedImageView iconImageView;

    public TextEditAlignButton(Context context) {
        super(context);

        init(context, null);
    }

    public TextEditAlignButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public TextEditAlignButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    public TextEditAlignButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(context, attrs);
    }

    /**
     * attrs is accepted but not read. The icon shows no drawable until setAlign, toggle or refresh
     * runs.
     */
    public void init(Context context, AttributeSet attrs) {
        mAlign = LetterTextValue.AlignType.LEFT;

        initIconImageView(context);
    }

    public void initIconImageView(Context context) {
        iconImageView = new SelectedImageView(context);
        iconImageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(iconImageView);
    }

    // toggle
    public LetterTextValue.AlignType toggle() {
        LetterTextValue.AlignType newAlign;
        // Cycles LEFT to CENTER to RIGHT and back to LEFT. RIGHT, or any other value including
        // null, leads to LEFT.
        if (mAlign == LetterTextValue.AlignType.LEFT) {
            newAlign = LetterTextValue.AlignType.CENTER;
        } else if (mAlign == LetterTextValue.AlignType.CENTER) {
            newAlign = LetterTextValue.AlignType.RIGHT;
        } else {
            newAlign = LetterTextValue.AlignType.LEFT;
        }

        setAlign(newAlign);

        return newAlign;
    }

    // set
    public void setAlign(LetterTextValue.AlignType align) {
        this.mAlign = align;

        refresh();
    }

    // refresh
    public void refresh() {
        // Anything other than CENTER or RIGHT, including a null alignment, shows the left icon.
        if (mAlign == LetterTextValue.AlignType.CENTER) {
            iconImageView.setImageDrawable(getTextAlignCenterImageDrawable());
        } else if (mAlign == LetterTextValue.AlignType.RIGHT) {
            iconImageView.setImageDrawable(getTextAlignRightImageDrawable());
        } else {
            iconImageView.setImageDrawable(getTextAlignLeftImageDrawable());
        }
    }

    // Drawable
    protected Drawable getTextAlignCenterImageDrawable() {
        return GlobalResource.getDrawable(textAlignCenterImageName());
    }

    protected Drawable getTextAlignLeftImageDrawable() {
        return GlobalResource.getDrawable(textAlignLeftImageName());
    }

    protected Drawable getTextAlignRightImageDrawable() {
        return GlobalResource.getDrawable(textAlignRightImageName());
    }

    // icon ImageName
    protected String textAlignCenterImageName() {
        // These names are resolved by GlobalResource.getDrawable; a subclass overrides them to use
        // other icons.
        return "text_tab_align_center";
    }

    protected String textAlignLeftImageName() {
        return "text_tab_align_left";
    }

    protected String textAlignRightImageName() {
        return "text_tab_align_right";
    }
}
