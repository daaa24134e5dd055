/*
 * Hosts the sticker edit panel: a category bar and two stacked content layouts, adjust and
 * animation, of which only the one matching the selected category is visible. Child views are
 * found in onFinishInflate, so the methods that touch them only work after inflation. Category
 * clicks switch the visible content and then notify an OnStickerEditEventListener. setAddon passes
 * a sticker addon to both content layouts, and animateShown fades the whole panel in or out. The
 * panel consumes every touch that reaches it.
 */
package com.privodex.function.sticker.ui.edit;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.GlobalAnimator;
import com.privodex.R;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.function.sticker.ui.StickerCategoryLayout;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.ui.content.ContentCategoryButton;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.ArrayList;

public class StickerEditLayout extends RefConstraintLayout {

    public interface OnStickerEditEventListener {

        void onStickerEditCategorySelected(View view, StickerCategoryLayout.CategoryType categoryType);
    }

    /**
     * Receives category changes made by user clicks only; selections made from code do not notify
     * it.
     */
    protected OnStickerEditEventListener mEventListener;
    protected StickerEditCategoryLayout mCategoryLayout;
    protected StickerEditAdjustLayout mAdjustContentLayout;
    protected StickerEditAnimationLayout mAnimationContentLayout;

    /**
     * Its tag is read as a CategoryType to decide which content layout to show and what
     * getSelectedCategory returns.
     */
    protected ContentCategoryButton mSelectedCategoryButton;

    public StickerEditLayout(Context context) {
        super(context);
        init(context, null);
    }

    public StickerEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StickerEditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Drops every listener this panel forwarded, so the content layouts no longer call back into
     * their owners.
     */
    public void destroy() {

        mEventListener = null;

        setAdjustSeekBarListener(null);
        setColorPickerListener(null);

        setAnimationEventListener(null);
    }

    public void init(Context context, AttributeSet attrs) {
    }


    /***********************************************************************************************
     *
     * Category Button
     *
     ***********************************************************************************************/

    public void setSelectedCategoryButton(StickerCategoryLayout.CategoryType categoryType) {
        // Buttons the category layout does not provide are ignored, and the current selection
        // stays.
        ContentCategoryButton button = mCategoryLayout.getCategoryButton(categoryType);

        if (button != null) {
            setSelectedCategoryButton(button);
        }
    }

    public void setSelectedCategoryButton(ContentCategoryButton button) {

        ContentCategoryButton beforeButton = mSelectedCategoryButton;

        // Reselecting the current button does nothing, so visibility is not reset on repeated
        // clicks.
        if (beforeButton != button) {

            mSelectedCategoryButton = button;

            if (mSelectedCategoryButton != null) {
                button.setSelected(true);
            }

            if (beforeButton != null) {
                beforeButton.setSelected(false);
            }

            // FIRST shows the adjust content and any other category shows animation. INVISIBLE
            // keeps both laid out, so switching does not shift the panel's size.
            if ((StickerCategoryLayout.CategoryType)button.getTag() == StickerCategoryLayout.CategoryType.FIRST) {
                mAdjustContentLayout.setVisibility(View.VISIBLE);
                mAnimationContentLayout.setVisibility(View.INVISIBLE);
            } else {
                mAdjustContentLayout.setVisibility(View.INVISIBLE);
                mAnimationContentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public StickerCategoryLayout.CategoryType getSelectedCategory() {

        // Falls back to FIRST before any button has been selected.
        StickerCategoryLayout.CategoryType categoryType = StickerCategoryLayout.CategoryType.FIRST;

        if (mSelectedCategoryButton != null) {
            categoryType = (StickerCategoryLayout.CategoryType)mSelectedCategoryButton.getTag();
        }

        return categoryType;
    }


    /***********************************************************************************************
     *
     * Sticker item set
     *
     ***********************************************************************************************/

    public void setAddon(StickerAddon addon) {
        // Defaults to selecting the FIRST category and to reporting the animation selection
        // normally.
        setAddon(addon, true);
    }

    public void setAddon(StickerAddon addon, boolean selectDefault) {
        setAddon(addon, selectDefault, false);
    }

    /**
     * isExit is forwarded only to the animation layout. Resetting to FIRST happens after both
     * layouts have the addon, so the adjust content is the one shown.
     */
    public void setAddon(StickerAddon addon, boolean selectDefault, boolean isExit) {

        // adjust layout
        mAdjustContentLayout.setAddon(addon);

        // animation layout
        mAnimationContentLayout.setAddon(addon, isExit);

        // default selection
        if (selectDefault) {
            setSelectedCategoryButton(StickerCategoryLayout.CategoryType.FIRST);
        }
    }


    /***********************************************************************************************
     *
     * Layout inflate
     *
     ***********************************************************************************************/

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // content layout
        mAdjustContentLayout = findViewById(R.id.av_sticker_edit_adjust_content);
        // Both content layouts must be found before the category selection below, because
        // selecting a category changes their visibility.
        mAnimationContentLayout = findViewById(R.id.av_sticker_edit_animation_content);

        // category layout
        mCategoryLayout = findViewById(R.id.av_sticker_edit_category);
        if (mCategoryLayout != null) {
            mCategoryLayout.setOnCategoryClickListener(onCategoryClickListener);

            // Initial selection goes through the button overload directly, so mEventListener is
            // not notified here.
            setSelectedCategoryButton(StickerCategoryLayout.CategoryType.FIRST);
        }

    }


    /***********************************************************************************************
     *
     * Animation
     *
     ***********************************************************************************************/

    boolean mShown = false;

    /**
     * Kept as one field so removeCallbacks can cancel exactly this pending hide.
     */
    protected final Runnable mHideRunnable = () -> setVisibility(INVISIBLE);

    public void animateShown(boolean shown) {
        // The flag changes at once, before the fade ends. A hide still pending from an earlier
        // call is cancelled.
        mShown = shown;
        // Without this, a hide posted by an earlier animateShown(false) could fire after a later
        // show and hide the panel again.
        removeCallbacks(mHideRunnable);

        float alpha = shown == true ? 1.0f : 0.0f;

        if (shown) {
            // Made visible before the fade starts so the rise from the current alpha to 1 is seen;
            // hiding waits for the fade instead.
            setVisibility(VISIBLE);
        }

        ArrayList<Animator> animators = new ArrayList<>();
        animators.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, alpha));

        // animator set
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(280);
        animatorSet.playTogether(animators);
        animatorSet.start();

        // The 285 ms delay is just past the 280 ms fade, so the view becomes INVISIBLE only once
        // its alpha has reached 0 and it stops taking layout touches.
        if (!shown)
            this.postDelayed(mHideRunnable, 285);
    }


    /***********************************************************************************************
     *
     * Content Layout
     *
     ***********************************************************************************************/

    public void setAdjutColorType(StickerPresetItem.ColorType colorType) {
        // Like the other forwarding setters below, this is a no-op when the content layout was not
        // found during inflation.
        if (mAdjustContentLayout != null) {
            mAdjustContentLayout.setColorType(colorType);
        }
    }

    public void setAdjustSeekBarListener(StickerEditAdjustLayout.OnAdjustSeekBarListener listener) {
        if (mAdjustContentLayout != null) {
            mAdjustContentLayout.setSeekBarListener(listener);
        }
    }

    public void setColorPickerListener(StickerEditAdjustLayout.OnAdjustColorPickerListener listener) {
        if (mAdjustContentLayout != null) {
            mAdjustContentLayout.setColorPickerListener(listener);
        }
    }

    public void setAnimationEventListener(StickerEditAnimationLayout.OnAnimationEventListener listener) {
        if (mAnimationContentLayout != null) {
            mAnimationContentLayout.setAnimationEventListener(listener);
        }
    }


    /***********************************************************************************************
     *
     * Listener
     *
     ***********************************************************************************************/

    public void setEventListener(OnStickerEditEventListener listener) {
        // Only one listener is kept; destroy sets it back to null.
        mEventListener = listener;
    }

    protected StickerCategoryLayout.OnCategoryClickListener onCategoryClickListener = new StickerCategoryLayout.OnCategoryClickListener() {

        @Override
        public void onCategoryClick(View v, StickerCategoryLayout.CategoryType categoryType) {

            // Only ContentCategoryButton views can be tracked as the selection. Any other view is
            // ignored, and the listener is not called for it.
            if (v instanceof ContentCategoryButton) {
                ContentCategoryButton button = (ContentCategoryButton)v;

                setSelectedCategoryButton(button);

                if (mEventListener != null) {
                    mEventListener.onStickerEditCategorySelected(v, categoryType);
                }

            }
        }
    };


    /***********************************************************************************************
     *
     * Setter/Getter
     *
     ***********************************************************************************************/

    public boolean getShown() {
        // Reflects the most recent animateShown request, not whether the fade has finished.
        return mShown;
    }

    public StickerEditAdjustLayout getAdjustContentLayout() {
        return mAdjustContentLayout;
    }

    /***********************************************************************************************
     *
     * Consume touch events
     *
     ***********************************************************************************************/

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch that reaches this panel, so taps on its empty areas
        // do not fall through to views behind it.
        return true;
    }

}
