package com.privodex.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image whose look follows its state: disabled, pressed and non-clickable each multiply the image
 * alpha (the view alpha stays the caller's). A pressed image may instead be tinted with a colour.
 */
public class StateImageView extends AppCompatImageView {

    public enum PressedStateAlphaType {
        /**
         * The pressed multiplier is applied to the image alpha.
         */
        ALPHA_APPLIED,
        /**
         * The pressed colour is laid over the image.
         */
        COLOR_APPLIED
    }

    // Set by field initializers, so after the super constructor; each constructor refreshes the
    // state once they hold.
    protected float mStatePressedMultiplier = 0.5f;
    protected float mStateDisabledMultiplier = 0.5f;
    protected float mStateNonClickableMultiplier = 1.0f;

    protected PressedStateAlphaType mPressStateAlphaMode = PressedStateAlphaType.ALPHA_APPLIED;
    protected int mPressedColor = Color.argb(128, 0, 0, 0);

    private boolean mTinted;

    public StateImageView(Context context) {
        super(context);
        refreshState();
    }

    public StateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshState();
    }

    public StateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshState();
    }

    public void setStatePressedMultiplier(float multiplier) {
        mStatePressedMultiplier = multiplier;
        refreshState();
    }

    public void setStateDisabledMultiplier(float multiplier) {
        mStateDisabledMultiplier = multiplier;
        refreshState();
    }

    public void setStateNonClickableMultiplier(float multiplier) {
        mStateNonClickableMultiplier = multiplier;
        refreshState();
    }

    public void setPressStateAlphaMode(PressedStateAlphaType type) {
        mPressStateAlphaMode = type;
        refreshState();
    }

    public void setPressedColorAlpha(int alpha, int red, int green, int blue) {
        mPressedColor = Color.argb(alpha, red, green, blue);
        refreshState();
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        refreshState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        refreshState();
    }

    /**
     * Disabled comes first, then pressed, then non-clickable. For example, a pressed button with
     * multiplier 0.5 draws its image at alpha 127.
     */
    protected void refreshState() {
        float multiplier = 1.0f;
        boolean tinted = false;

        if (!isEnabled()) {
            multiplier = mStateDisabledMultiplier;
        } else if (isPressed()) {
            if (mPressStateAlphaMode == PressedStateAlphaType.COLOR_APPLIED) {
                tinted = true;
            } else {
                multiplier = mStatePressedMultiplier;
            }
        } else if (!isClickable()) {
            multiplier = mStateNonClickableMultiplier;
        }

        setImageAlpha(Math.round(255 * Math.max(0.0f, Math.min(1.0f, multiplier))));

        // Only a tint set here is cleared, so a caller's colour filter stays.
        if (tinted) {
            setColorFilter(mPressedColor, PorterDuff.Mode.SRC_ATOP);
        } else if (mTinted) {
            clearColorFilter();
        }
        mTinted = tinted;
    }
}
