/*
 * Builds an on/off indicator button in code. init adds an icon view and a text label to the frame,
 * places them with pixel margins from overridable getters, and sets the background. The onValue
 * flag decides the label text and the alpha of both label and icon; setOnValue reapplies them
 * through refresh. animateShown fades the whole button in or out, and a fade-out is followed by a
 * delayed switch to INVISIBLE.
 */
package com.privodex.function.sticker.ui.edit;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.SelectedImageView;

import java.util.ArrayList;
import java.util.List;

public class StickerEditAnimationButton extends FrameLayout {

    // MARK: Properties

    protected SelectedImageView mIconImageView;
    protected TextView mTextView;

    /**
     * init sets this to true, so a new button shows the "on" text at full alpha.
     */
    protected boolean onValue;

    /**
     * Kept in a single field so that removeCallbacks can cancel exactly this posted hide.
     */
    protected final Runnable mHideRunnable = () -> setVisibility(View.INVISIBLE);


    // MARK: Constructor

    public StickerEditAnimationButton(Context context) {
        super(context);

        init(context, null);
    }

    public StickerEditAnimationButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public StickerEditAnimationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    /**
     * Runs from every constructor. A subclass's overridden getters are therefore called before
     * that subclass's own fields are initialised, so they must not depend on those fields.
     */
    protected void init(Context context, AttributeSet attrs) {
        onValue = true;

        initImageView(context);
        initTextView(context);

        setBackground(getBackgroundDrawable());
    }

    protected void initImageView(Context context) {
        mIconImageView = new SelectedImageView(context);
        mIconImageView.setId(View.generateViewId());
        mIconImageView.setImageDrawable(getIconNormalDrawable());

        // The icon fills the button's height, and its width comes from getIconWidth.
        LayoutParams imageViewParams = new LayoutParams(getIconWidth(), LayoutParams.MATCH_PARENT);
        imageViewParams.leftMargin = getIconLeftMargin();
        mIconImageView.setLayoutParams(imageViewParams);
        addView(mIconImageView);
    }

    protected void initTextView(Context context) {
        mTextView = new TextView(context);
        mTextView.setId(View.generateViewId());

        LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The text starts after the icon plus a gap. With the default getters this is 12, 20 and 5
        // dp, each converted to pixels by getPxInt and then added together.
        textViewParams.leftMargin = getIconLeftMargin() + getIconWidth() + getTextLeftMargin();
        textViewParams.rightMargin = getTextRightMargin();
        textViewParams.gravity = Gravity.CENTER_VERTICAL;
        mTextView.setLayoutParams(textViewParams);
        // getTextSize is applied in dip units rather than sp, so the label ignores the user's font
        // scale.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
        mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
        mTextView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setAlpha(getTextAlpha());
        mTextView.setText(getTextString());
        addView(mTextView);
    }


    // MARK: Data

    public void setOnValue(boolean onValue) {
        this.onValue = onValue;

        refresh();
    }

    public boolean getOnValue() {
        return onValue;
    }


    // MARK: Refresh Views

    public void refresh() {
        if (mTextView != null) {
            mTextView.setText(getTextString());
            mTextView.setAlpha(getTextAlpha());
        }

        if (mIconImageView != null) {
            if (onValue) {
                mIconImageView.setAlpha(1.0f);

            } else {
                mIconImageView.setAlpha(0.4f);
            }
        }
    }


    // MARK: Animator

    public void animateShown(boolean shown) {
        animateShown(shown, true);
    }

    public void animateShown(boolean show, boolean animation) {
        // The fade runs over 230 ms. A hide switches to INVISIBLE 235 ms later, just after the
        // fade ends, so the button stops taking touches once it is no longer seen. Any call
        // cancels a hide still pending from an earlier one.
        removeCallbacks(mHideRunnable);
        float endAlpha = show == true ? 1f:0f;

        if (animation) {
            if (show) {
                // The button is made visible before the fade starts, so the fade-in can be seen.
                this.setVisibility(View.VISIBLE);
            }

            List<Animator> animators = new ArrayList<>();
            animators.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, endAlpha));

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(230L);
            animatorSet.playTogether(animators);
            animatorSet.start();

            if (!show) {
                postDelayed(mHideRunnable, 235L);
            }

        } else {
            // Without animation, visibility and alpha change at once and nothing is posted.
            this.setVisibility(show == true ? View.VISIBLE:View.INVISIBLE);
            setAlpha(endAlpha);
        }
    }


    // MARK: View

    protected String getTextString() {
        // The label text comes from the string resources named "on" and "off".
        return onValue ? GlobalResource.getString("on"):GlobalResource.getString("off");
    }

    protected float getTextAlpha() {
        return onValue ? 1f:0.4f;
    }

    protected int getTextLeftMargin() {
        return GlobalResource.getPxInt(5f);
    }

    protected int getTextRightMargin() {
        return GlobalResource.getPxInt(12f);
    }

    protected int getTextSize() {
        return 13;
    }

    protected int getIconWidth() {
        return GlobalResource.getPxInt(20f);
    }

    protected int getIconLeftMargin() {
        return GlobalResource.getPxInt(12f);
    }

    protected Drawable getIconNormalDrawable() {
        return GlobalResource.getDrawable("sticker_animation_icon");
    }

    protected Drawable getBackgroundDrawable() {
        return GlobalResource.getDrawable("av_sticker_edit_animation_button_drawable");
    }

}
