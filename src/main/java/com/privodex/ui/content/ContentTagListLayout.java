/*
 * Lays out a horizontally scrolling row of tag chips, one per preset item, and tracks which chip
 * is selected. init builds a HorizontalScrollView holding a padded FrameLayout. initContents then
 * creates each chip by reflection on getContentTagButtonClass, places it at an accumulated left
 * margin and records it in tagButtons. Clicks go to the OnTagClickListener and scroll the chip to
 * the centre. setSelectedTagButton keeps the layout's own record of the selected chip and switches
 * the chips' selected state.
 */
package com.privodex.ui.content;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.privodex.GlobalResource;
import com.privodex.preset.PresetTagItem;
import com.privodex.ui.HorizontalScrollView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class ContentTagListLayout<T extends PresetTagItem> extends FrameLayout {

    protected HorizontalScrollView mScrollView;
    protected FrameLayout mContentLayout;

    protected OnTagClickListener mTagClickListener;

    protected ArrayList<ContentTagButton> tagButtons;

    protected ContentTagButton selectedTagButton;

    public ContentTagListLayout(@NonNull Context context, ArrayList<T> presetTagItems) {
        super(context);
        init(context, presetTagItems, null);
    }

    protected void init(Context context, ArrayList<T> tagItems, AttributeSet set) {

        if (getId() == NO_ID) {
            setId(View.generateViewId());
        }

        initScrollView(context);
        initContents(context, tagItems);

    }

    protected void initScrollView(Context context) {

        mScrollView = new HorizontalScrollView(context);
        mScrollView.setId(View.generateViewId());

        // LayoutParams
        ViewGroup.LayoutParams scrollViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Settings
        mScrollView.setLayoutParams(scrollViewLayoutParams);
        mScrollView.setHorizontalScrollBarEnabled(false);
        mScrollView.setVerticalScrollBarEnabled(false);
        addView(mScrollView);

        // create layout
        mContentLayout = new FrameLayout(context);
        mContentLayout.setId(View.generateViewId());

        // Wrapping the width lets the content grow to the far edge of the last chip, margins
        // included, so the scroll view has something to scroll.
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mContentLayout.setLayoutParams(layoutParams);
        mContentLayout.setPadding(defaultTagLayoutHorizontalMargin(), 0, defaultTagLayoutHorizontalMargin(), 0);

        mScrollView.addView(mContentLayout);

    }

    protected void initContents(final Context context, ArrayList<T> tagItems) {

        tagButtons = new ArrayList<>();

        // Running x offset: each chip sits at the sum of the earlier widths and gaps. For example,
        // widths 60 and 40 with a gap of 16 put three chips at 0, 76 and 132.
        int marginLeft = 0;

        for (final T tagItem : tagItems) {

            ContentTagButton tagButton = getContentTagButton(context, tagItem);
            tagButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // With no listener set, a click is neither reported nor scrolled, and the
                    // click never selects the chip by itself.
                    if (mTagClickListener != null && v instanceof ContentTagButton) {

                        ContentTagButton tagButton = (ContentTagButton) v;
                        mTagClickListener.onTagClick(tagButton, tagButton.getTagItem());

                        // 센터에 위치 시킴
                        mScrollView.scrollToCenter(v);

                    }

                }

            });

            // The size comes from the chip's own construction-time measurement, so the fixed
            // layout params can be built before the chip is added.
            Size tagButtonSize = tagButton.getMeasureSize();

            // LayoutParams
            final LayoutParams layoutParams = new LayoutParams(tagButtonSize.getWidth(), tagButtonSize.getHeight());
            layoutParams.setMargins(marginLeft, 0, 0, 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;

            // Settings
            tagButton.setLayoutParams(layoutParams);

            mContentLayout.addView(tagButton);

            marginLeft += defaultTagButtonHorizontalMargin() + tagButtonSize.getWidth();

            tagButtons.add(tagButton);

        }

    }

    protected int defaultTagLayoutHorizontalMargin() {
        return GlobalResource.getPxInt(15);
    }

    protected int defaultTagButtonHorizontalMargin() {
        return GlobalResource.getPxInt(8);
    }

    public void setTagClickListener(OnTagClickListener listener) {
        mTagClickListener = listener;
    }

    public void setSelectedTagButton(int idx) {

        // Indexes at or beyond the list size are ignored rather than passed to get.
        if (tagButtons != null && idx < tagButtons.size()) {
            setSelectedTagButton(tagButtons.get(idx));
        }

    }

    /**
     * Deselects the previous chip before selecting the new one. Passing null clears the selection,
     * and passing the current chip leaves it selected.
     */
    public void setSelectedTagButton(ContentTagButton tagButton) {

        // 이전 선택 버튼 선택 변경
        if (selectedTagButton != null) {
            selectedTagButton.setSelected(false);
        }

        selectedTagButton = tagButton;

        // 선택 버튼 선택 변경
        if (selectedTagButton != null) {
            selectedTagButton.setSelected(true);
        }

    }

    public ContentTagButton getTagButton(int idx) {
        // Throws IndexOutOfBoundsException for an index outside the list.
        return tagButtons.get(idx);
    }

    /**
     * Subclasses return a chip subclass here, which must declare a (Context, PresetTagItem)
     * constructor for getContentTagButton to find.
     */
    public Class getContentTagButtonClass() {
        return ContentTagButton.class;
    }

    public ContentTagButton getSelectedTagButton() {
        return selectedTagButton;
    }

    /**
     * Looks up the declared (Context, PresetTagItem) constructor and invokes it. If lookup or
     * construction throws, the stack trace is printed and null is returned.
     */
    public ContentTagButton getContentTagButton(Context context, PresetTagItem tagItem) {

        Class tagButtonClass = getContentTagButtonClass();

        ContentTagButton tagButton = null;

        try {
            Constructor constructor = tagButtonClass.getDeclaredConstructor(Context.class, PresetTagItem.class);
            tagButton = (ContentTagButton) constructor.newInstance(context, tagItem);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tagButton;

    }

    public interface OnTagClickListener {

        void onTagClick(ContentTagButton tagButton, PresetTagItem tagItem);

    }

}
