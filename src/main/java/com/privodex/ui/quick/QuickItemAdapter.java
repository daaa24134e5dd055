package com.privodex.ui.quick;

/**
 * The items of a quick panel, grouped by category: counted over all groups ("total" index) or
 * inside one group.
 */
public interface QuickItemAdapter<T> {

    int getTotalItemCount();

    int getGroupItemCount(int groupIndex);

    int getGroupItemIndex(int index);

    int getGroupIndex(int index);

    T getItem(int index);

    T getItem(int groupIndex, int groupItemIndex);

    int totalItemIndexOf(T item);

    int groupItemIndexOf(T item);
}
