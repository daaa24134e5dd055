/*
 * A style panel with four category tabs, each holding exactly one item, so picking a tab switches
 * the content layout instead of scrolling a list. Tab labels come from string resources in the
 * same order as the Category tags 0 to 3. scrollToItem maps a position to a content category name.
 */
package com.privodex.function.letter.edit.content.style;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.GlobalResource;
import com.privodex.ui.quick.QuickCategoryAdapter;
import com.privodex.ui.quick.QuickItemAdapter;
import com.privodex.ui.quick.QuickLayout;

import java.util.ArrayList;
import java.util.List;

public class LetterTextEditStyleQuickLayout extends QuickLayout<String, Object> {

    protected List<String> mCategoryList;

    /**
     * Constructor
     *
     * @param context Context
     */
    public LetterTextEditStyleQuickLayout(Context context) {
        super(context);
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public LetterTextEditStyleQuickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor
     *
     * @param context  Context
     * @param attrs    AttributeSet
     * @param defStyle int
     */
    public LetterTextEditStyleQuickLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // The list order lines up with the Category tags (text 0, shadow 1, stroke 2, label 3),
        // because scrollToItem compares positions against those tags.
        mCategoryList = new ArrayList<>();

        mCategoryList.add(GlobalResource.getString("edit_text"));
        mCategoryList.add(GlobalResource.getString("general_shadow"));
        mCategoryList.add(GlobalResource.getString("general_stroke"));
        mCategoryList.add(GlobalResource.getString("text_label"));

        // Category lookups go straight to mCategoryList, so indexOf returns -1 for a string that
        // is not in the list.
        setCategoryAdapter(new QuickCategoryAdapter<String>() {

            @Override
            public int getCount() {
                return mCategoryList.size();
            }

            @Override
            public int indexOf(String category) {
                return mCategoryList.indexOf(category);
            }

            @Override
            public String getCategory(int index) {
                return mCategoryList.get(index);
            }

        });

        // Each of the four groups holds a single item. So the total count is 4, every group item
        // index is 0, the group index equals the flat index, and each item is its own group index
        // boxed as an Integer.
        setItemAdapter(new QuickItemAdapter() {

            @Override
            public int getTotalItemCount() {
                return 4;
            }

            @Override
            public int getGroupItemCount(int groupIndex) {
                return 1;
            }

            @Override
            public int getGroupItemIndex(int index) {
                return 0;
            }

            @Override
            public int getGroupIndex(int index) {
                return index;
            }

            @Override
            public Object getItem(int groupIndex) {
                return groupIndex;
            }

            @Override
            public Object getItem(int groupIndex, int groupItemIndex) {
                return groupIndex;
            }

            @Override
            public int totalItemIndexOf(Object item) {
                return 0;
            }

            @Override
            public int groupItemIndexOf(Object item) {
                return 0;
            }
        });

    }

    @Override
    protected void scrollToItem(int position, boolean isAnimation) {

        if (position == LetterTextEditStyle.Category.FILL.asInt()) {

            mContentLayout.setCategory("fill");

        } else if (position == LetterTextEditStyle.Category.SHADOW.asInt()) {

            mContentLayout.setCategory("shadow");

        } else if (position == LetterTextEditStyle.Category.OUTLINE.asInt()) {

            mContentLayout.setCategory("stroke");

        } else {

            mContentLayout.setCategory("label");

        }

    }

    @Override
    public void scrollTo(int x, int y) {
        // Nothing to do
    }

}
