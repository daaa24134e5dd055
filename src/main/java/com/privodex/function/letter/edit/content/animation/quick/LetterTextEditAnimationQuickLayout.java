/*
 * Assembles the animation quick picker from a category bar of preset groups and an item strip,
 * both fed by adapters over the preset data from LetterTextAnimationPresetData.data(). Items are
 * addressed by a flat total index across all groups. A tap turns the item into that index,
 * resolves its group and name, and pushes the selection to the item strip before notifying the
 * OnEventListener. Category taps are ignored while the strip is animating a scroll. Centring a
 * category only changes the category bar's selection, and the strip is not scrolled.
 */
package com.privodex.function.letter.edit.content.animation.quick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.preset.letter.LetterTextAnimationPresetData;
import com.privodex.preset.letter.LetterTextAnimationPresetGroup;
import com.privodex.preset.letter.LetterTextAnimationPresetItem;
import com.privodex.ui.quick.QuickCategoryAdapter;
import com.privodex.ui.quick.QuickItemAdapter;
import com.privodex.ui.quick.QuickLayout;
import com.privodex.util.UIUtil;

import java.util.List;

public class LetterTextEditAnimationQuickLayout extends QuickLayout<LetterTextAnimationPresetGroup, LetterTextAnimationPresetItem> {

    // event listener
    public OnEventListener mEventListener;

    /**
     * Found in onFinishInflate; onItem, deselectItem and onCategory use it directly, so they rely
     * on the inflated layout containing one such strip.
     */
    private LetterTextEditAnimationQuickItemScrollView mItemBar;

    /* model */
    LetterTextAnimationPresetData mPresetData;

    /* life cycle */

    public LetterTextEditAnimationQuickLayout(Context context) {
        super(context);
    }

    public LetterTextEditAnimationQuickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterTextEditAnimationQuickLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {

            @Override
            public void enumerateView(View view, int level) {
                if (view instanceof LetterTextEditAnimationQuickItemScrollView) {
                    mItemBar = (LetterTextEditAnimationQuickItemScrollView) view;
                }
            }
        });
    }

    @Override
    public void onItem(Object view, Object item) {
        super.onItem(view, item);

        if (item instanceof LetterTextAnimationPresetItem) {
            LetterTextAnimationPresetItem presetItem = (LetterTextAnimationPresetItem) item;

            // The tapped item is converted to its flat index so changeSelectedItemWithIndex can
            // derive both its group and its name from the adapters.
            changeSelectedItemWithIndex(mItemAdapter.totalItemIndexOf(presetItem));

            // event
            if (mEventListener != null) {
                mEventListener.onAnimationQuickItemClicked(this, presetItem);
            }
        }
    }

    public void setEventListener(OnEventListener eventListener) {
        mEventListener = eventListener;
    }

    public void changeSelectedItemWithIndex(int index) {
        // getGroupIndex maps the flat index to its group, whose name goes to the strip together
        // with the item's name so the strip can mark the matching layout by name.
        int groupIndex = mItemAdapter.getGroupIndex(index);
        LetterTextAnimationPresetGroup group = mCategoryAdapter.getCategory(groupIndex);
        LetterTextAnimationPresetItem item = mItemAdapter.getItem(index);

        // item layout 선택 상태를 갱신함
        mItemBar.changedSelectedItem(group.getName(), item.getName());
    }

    /* internal interface */

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // refreshGroupIndex runs before any adapter is installed, so every index lookup below
        // works on the refreshed data.
        mPresetData = LetterTextAnimationPresetData.data();
        mPresetData.refreshGroupIndex();

        setCategoryAdapter(new QuickCategoryAdapter<LetterTextAnimationPresetGroup>() {

            public int getCount() {
                return mPresetData.getGroups().size();
            }

            public int indexOf(LetterTextAnimationPresetGroup item) {
                return mPresetData.getGroups().indexOf(item);
            }

            public LetterTextAnimationPresetGroup getCategory(int groupIndex) {
                return mPresetData.getGroups().get(groupIndex);
            }
        });

        setItemAdapter(new QuickItemAdapter<LetterTextAnimationPresetItem>() {

            public int getTotalItemCount() {
                return mPresetData.getTotalItemCount();
            }

            public int getGroupItemCount(int groupIndex) {
                return mPresetData.getGroup(groupIndex).getItemCount();
            }

            // Subtracts group sizes in order and keeps the last non-negative remainder. E.g. with
            // groups of 3, 5 and 2 items, index 4 gives 1 then -4 then -6, so it returns 1, the
            // second item of the second group. Index 2 goes negative at once and is returned
            // unchanged.
            public int getGroupItemIndex(int index) {

                List<LetterTextAnimationPresetGroup> groups = mPresetData.getGroups();

                int i = index;
                for (LetterTextAnimationPresetGroup group : groups) {
                    i -= group.getItemCount();
                    if (i >= 0) index = i;
                }

                return index;
            }

            public int groupItemIndexOf(LetterTextAnimationPresetItem item) {
                return mPresetData.groupItemIndexOf(item);
            }

            public int totalItemIndexOf(LetterTextAnimationPresetItem item) {
                return mPresetData.totalItemIndexOf(item);
            }

            public int getGroupIndex(int index) {
                return mPresetData.getGroupIndex(index);
            }

            public LetterTextAnimationPresetItem getItem(int index) {
                return mPresetData.getItem(index);
            }

            public LetterTextAnimationPresetItem getItem(int indexBase, int index) {
                return mPresetData.getItem(indexBase, index);
            }
        });
    }

    public void deselectItem() {
        // Only the highlight is cleared; the strip's stored selected name is left as is, so
        // rebinding a layout with that name marks it again.
        mItemBar.setSelectedItemLayout(null);
    }

    protected void scrollToCenterCategory(int index, boolean smooth) {

        // Records the index and selects it in the bottom category bar, without scrolling the item
        // strip.
        mSelectedCategoryIndex = index;

        // 하단 카테고리만 선택상태로 변경
        mCategoryBar.setSelectedIndex(index);
    }

    /* internal interface */

    public void onCategory(int groupIndex, Object target) {

        // animating scrolling
        if (mItemBar.getAnimationScrolling()) return;

        // Reached only when the item strip is not mid-animation, so a category tap cannot start a
        // competing scroll.
        super.onCategory(groupIndex, target);
    }

    /* event listener */

    public interface OnEventListener {
        /**
         * Of these callbacks, this class invokes only onAnimationQuickItemClicked, from onItem.
         */
        void onAnimationQuickCategoryClicked(LetterTextEditAnimationQuickLayout layout, LetterTextAnimationPresetGroup group);
        void onAnimationQuickItemClicked(LetterTextEditAnimationQuickLayout layout, LetterTextAnimationPresetItem animationItem);
        void onAnimationQuickItemLongClicked(LetterTextEditAnimationQuickLayout layout, LetterTextAnimationPresetItem animationItem);
    }
}
