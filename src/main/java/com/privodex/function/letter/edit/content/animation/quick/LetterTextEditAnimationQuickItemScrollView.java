/*
 * Item strip for the animation quick picker that owns one single-thread executor and hands it to
 * every animation item layout it binds, so preview animations are built one at a time off the main
 * thread. Selection is tracked by item name. changedSelectedItem stores the name and re-checks
 * every pooled layout. refreshValue applies the same check each time a layout is rebound, together
 * with the free-badge rule. setSelectedItemLayout clears the previous layout before marking the
 * new one, so it leaves at most one layout marked.
 */
package com.privodex.function.letter.edit.content.animation.quick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalPayment;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ReusablePool;
import com.privodex.ui.quick.QuickItemLayout;
import com.privodex.ui.quick.QuickItemScrollView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LetterTextEditAnimationQuickItemScrollView extends QuickItemScrollView {

    // 애니메이션 미리보기에 필요한 Executor Service
    private ExecutorService mExecutorService;

    private String mSelectedCategoryName;
    /**
     * Compared case-insensitively with each bound item's name to decide which layout is marked
     * selected.
     */
    private String mSelectedItemName;
    private LetterTextEditAnimationQuickItemLayout mSelectedItemLayout;

    /* lifecycle */

    public LetterTextEditAnimationQuickItemScrollView(Context context) {
        super(context);
    }

    public LetterTextEditAnimationQuickItemScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public LetterTextEditAnimationQuickItemScrollView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    protected void initStyle(Context context, AttributeSet attributeSet) {
        super.initStyle(context, attributeSet);

        // Created in initStyle so it exists before refreshNew passes it to item layouts; with one
        // thread, submitted loads run in submission order.
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    /* internal interface */

    private void setSelectedCategoryName(String categoryName) {
        mSelectedCategoryName = categoryName;
    }

    private void setSelectedItemName(String itemName) {
        mSelectedItemName = itemName;
    }

    public String getSelectedItemName() {
        return mSelectedItemName;
    }

    public void changedSelectedItem(String categoryName, String itemName) {
        setSelectedItemName(itemName);
        setSelectedCategoryName(categoryName);

        // The pool can be null before any item layout has been created, in which case only the
        // names are stored and later binds apply them.
        if (mItemLayoutPool != null) {
            mItemLayoutPool.enumerateAllValues(new ReusablePool.Enumerable() {
                @Override
                public void enumerateValue(Object o) {
                    if (o instanceof LetterTextEditAnimationQuickItemLayout) {
                        LetterTextEditAnimationQuickItemLayout itemLayout = (LetterTextEditAnimationQuickItemLayout) o;
                        refreshSelectedAnimationItemLayout(itemLayout);
                    }
                }
            });
        }
    }

    public void setSelectedItemLayout(LetterTextEditAnimationQuickItemLayout selectedItemLayout) {

        // The previous layout is unmarked first; passing null therefore just clears the highlight,
        // as deselectItem does.
        if (mSelectedItemLayout != null) {
            mSelectedItemLayout.setSelected(false);
        }

        mSelectedItemLayout = selectedItemLayout;

        if (mSelectedItemLayout != null) {
            mSelectedItemLayout.setSelected(true);
        }
    }

    public LetterTextEditAnimationQuickItemLayout getSelectedItemLayout() {
        return mSelectedItemLayout;
    }

    /* inhrit method */

    public void refreshNew(String categoryName, String itemName, QuickItemLayout itemLayout, OptionMap option) {

        super.refreshNew(categoryName, itemName, itemLayout, option);

        if (itemLayout instanceof LetterTextEditAnimationQuickItemLayout) {
            // refreshNew is where a layout receives the executor that its setItem submits drawable
            // loads to.
            LetterTextEditAnimationQuickItemLayout sticker3dItemLayout = (LetterTextEditAnimationQuickItemLayout) itemLayout;

            // sticker3dItemLayout 에 executor의 셋업이 필요합니다.
            sticker3dItemLayout.setExecutorService(mExecutorService);
        }
    }

    public void refreshValue(String categoryName, String itemName, QuickItemLayout itemLayout, OptionMap option) {

        super.refreshValue(categoryName, itemName, itemLayout, option);

        if (itemLayout instanceof LetterTextEditAnimationQuickItemLayout) {
            LetterTextEditAnimationQuickItemLayout animationItemLayout = (LetterTextEditAnimationQuickItemLayout) itemLayout;

            refreshSelectedAnimationItemLayout(animationItemLayout);
            refreshTextFreeImageView(animationItemLayout);
        }
    }

    protected void refreshSelectedAnimationItemLayout(LetterTextEditAnimationQuickItemLayout animationItemLayout) {

        // equalsIgnoreCase returns false for a null argument, so when no item name has been
        // selected every bound layout is unmarked.
        if (animationItemLayout.getItem().getName().equalsIgnoreCase(getSelectedItemName())) {
            setSelectedItemLayout(animationItemLayout);

        } else {
            animationItemLayout.setSelected(false);
        }
    }

    private void refreshTextFreeImageView(LetterTextEditAnimationQuickItemLayout animationItemLayout) {
        // valid image view
        if (!GlobalPayment.ownedPremium()) {
            if (animationItemLayout.getItem().getGroup().getName().equalsIgnoreCase("BASIC")) {
                if (animationItemLayout.getItem().getName().equalsIgnoreCase("None")) {
                    animationItemLayout.showHideFreeImageView(false);
                } else {
                    animationItemLayout.showHideFreeImageView(true);
                }
            } else {
                animationItemLayout.showHideFreeImageView(false);
            }
        } else {
            animationItemLayout.showHideFreeImageView(false);
        }
    }

    /* listener */

    public boolean onLongClick(View view) {
        // Returning false leaves long clicks unconsumed, so the view's normal handling continues.
        return false;
    }
}
