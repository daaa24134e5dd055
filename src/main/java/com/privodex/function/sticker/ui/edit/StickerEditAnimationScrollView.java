/*
 * Builds a horizontally scrolling strip with one image button per sticker animation item that
 * StickerManager reports, and keeps exactly one of them marked as selected. At init, each button
 * is placed at a running left margin inside a FrameLayout and tagged with its item's integer
 * identifier. Clicks and the int-based overloads of setAnimationButtonSelected all end in the
 * three-argument view overload. That overload swaps the normal and selected thumbnails, calls
 * scrollToCenter, and optionally notifies the registered listener.
 */
package com.privodex.function.sticker.ui.edit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privodex.GR;
import com.privodex.ag.geometry.AGSize;
import com.privodex.preset.sticker.StickerManager;
import com.privodex.preset.sticker.item.StickerAnimationItem;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.SelectedImageView;

import java.util.ArrayList;
import java.util.List;

public class StickerEditAnimationScrollView extends HorizontalScrollView {

    public interface OnAnimationItemClickListener {

        void onAnimationItemClicked(SelectedImageView view, StickerAnimationItem item);
    }

    /**
     * Holds every button plus one trailing padding view; buttons are positioned only by their left
     * margins, not by a linear layout.
     */
    protected FrameLayout mContentLayout;
    /**
     * Same buttons as in mContentLayout, in item order; getAnimationButton searches this list by
     * tag.
     */
    protected List<SelectedImageView> buttons;
    protected SelectedImageView mSelectedButton;

    protected OnAnimationItemClickListener mItemClickListener;

    public StickerEditAnimationScrollView(Context context) {
        super(context);
        init(context, null);
    }

    public StickerEditAnimationScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StickerEditAnimationScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Runs during construction, so StickerManager must already have its animation items loaded; if
     * getAnimationItems returns null, only the empty content layout is added.
     */
    protected void init(Context context, AttributeSet attrs) {

        mContentLayout = new FrameLayout(context);
        mContentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(mContentLayout);

        buttons = new ArrayList<>();

        StickerManager manager = StickerManager.manager();

        ArrayList<StickerAnimationItem> animationItems = manager.getAnimationItems();

        if (animationItems != null) {
            AGSize buttonSize = getButtonSize();

            int margin = getFirstMargin();
            for (StickerAnimationItem item : animationItems) {
                SelectedImageView button = new SelectedImageView(context);
                button.setBackgroundColor(Color.TRANSPARENT);
                // The tag must be an Integer, because every later lookup casts getTag() to int to
                // find the item or the button.
                button.setTag(item.getIdentifier());
                button.setOnClickListener(mClickListener);

                button.setImageDrawable(GR.drawable(item.getThumbNormalName()));

                FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                linearParams.leftMargin = margin;
                button.setLayoutParams(linearParams);

                mContentLayout.addView(button);

                buttons.add(button);

                // If pxInt returned 21, 33 and 16, buttons 0, 1 and 2 would get left margins 21,
                // 70 and 119.
                margin += buttonSize.width + getButtonLeftMargin();
            }

            // trailing padding after the last button
            FrameLayout padding = new FrameLayout(context);
            // Width reuses the first margin, so the strip ends with the same gap it starts with.
            // With three buttons and the numbers above, margin reaches 168 and this view starts at
            // 168 - 16 = 152, the right edge of the last button.
            FrameLayout.LayoutParams marginParams = new FrameLayout.LayoutParams(getFirstMargin(), FrameLayout.LayoutParams.MATCH_PARENT);
            marginParams.leftMargin = margin - getButtonLeftMargin();
            padding.setLayoutParams(marginParams);

            mContentLayout.addView(padding);

        }

    }


    public void setAnimationButtonSelected(SelectedImageView imageView) {
        setAnimationButtonSelected(imageView, false);
    }

    public void setAnimationButtonSelected(SelectedImageView imageView, boolean isExit) {
        setAnimationButtonSelected(imageView, isExit, true);
    }

    /**
     * The previous button is deselected before the new one is selected. Passing the already
     * selected button therefore leaves it selected, and the listener still fires.
     */
    public void setAnimationButtonSelected(SelectedImageView imageView, boolean isExit, boolean scroll) {

        // previous values
        SelectedImageView previousImageView = mSelectedButton;

        // selected values
        mSelectedButton = imageView;

        // Maps the button back to its StickerAnimationItem through the identifier stored as its
        // tag at init.
        int typeTag = (int)imageView.getTag();

        // type item
        StickerAnimationItem item = StickerManager.manager().getAnimationItem(typeTag);


        if (previousImageView != null) {
            int previousTypeTag = (int)previousImageView.getTag();
            StickerAnimationItem previousItem = StickerManager.manager().getAnimationItem(previousTypeTag);
            setButtonSelected(previousImageView, previousItem, false);
        }

        if (mSelectedButton != null) {
            setButtonSelected(mSelectedButton, item, true);

            scrollToCenter(mSelectedButton, scroll);
        }

        // 동작
        if (mItemClickListener != null) {
            // isExit true updates the visuals and scroll position without reporting a click, for
            // selections set from code.
            if (!isExit)
                mItemClickListener.onAnimationItemClicked(mSelectedButton, item);
        }

    }

    public void setAnimationButtonSelected(int resType) {
        setAnimationButtonSelected(resType, false);
    }

    public void setAnimationButtonSelected(int resType, boolean isExit) {
        setAnimationButtonSelected(resType, isExit, true);
    }

    /**
     * Unknown identifiers are ignored silently, leaving the current selection untouched.
     */
    public void setAnimationButtonSelected(int resType, boolean isExit, boolean scroll) {
        SelectedImageView imageView = getAnimationButton(resType);

        if (imageView != null) {
            setAnimationButtonSelected(imageView, isExit, scroll);
        }
    }

    /**
     * Linear scan that returns the first button whose tag equals resType, or null when none
     * matches.
     */
    protected SelectedImageView getAnimationButton(int resType) {
        for(SelectedImageView button : buttons) {
            if ((int)button.getTag() == resType) {
                return button;
            }
        }

        return null;
    }

    /**
     * Sets both the view's selected state and its drawable, since the normal and selected
     * thumbnails are separate named resources.
     */
    protected void setButtonSelected(SelectedImageView imageView, StickerAnimationItem item, boolean selected) {
        imageView.setSelected(selected);
        if (selected) {
            imageView.setImageDrawable(GR.drawable(item.getThumbSelectedName()));
        } else {
            imageView.setImageDrawable(GR.drawable(item.getThumbNormalName()));
        }
    }


    /***********************************************************************************************
     *
     * Set listener
     *
     ***********************************************************************************************/

    public void setAnimationClickListener(OnAnimationItemClickListener listener) {
        // Only one listener is kept; a later call replaces the earlier one, and null stops
        // notifications.
        this.mItemClickListener = listener;
    }

    protected int getFirstMargin() {
        return GR.pxInt(21);
    }

    protected int getButtonLeftMargin() {
        return GR.pxInt(16);
    }

    protected AGSize getButtonSize() {
        return new AGSize(GR.pxInt(33), GR.pxInt(33));
    }

    /**
     * A click routes through the single-argument overload, so it scrolls and notifies the
     * listener.
     */
    protected View.OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view instanceof SelectedImageView) {
                SelectedImageView button = (SelectedImageView)view;

                setAnimationButtonSelected(button);
            }
        }
    };

}
