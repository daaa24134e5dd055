package com.privodex.ui.quick;

/**
 * The categories of a quick panel, in order.
 */
public interface QuickCategoryAdapter<C> {

    int getCount();

    int indexOf(C category);

    C getCategory(int index);
}
