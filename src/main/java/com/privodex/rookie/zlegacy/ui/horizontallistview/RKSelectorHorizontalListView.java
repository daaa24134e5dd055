/*
 * Lays out one view per adapter item in a horizontal row inside a scroll view and keeps a single
 * selected position across rebuilds. setAdapter registers a data-set observer, so any change or
 * invalidation of the adapter rebuilds every child through populate(). Each child's click listener
 * routes to performItemClick, which marks the selection and notifies the listener. The selection
 * is held as an index rather than an item, so after a data change it stays on the same position.
 */
package com.privodex.rookie.zlegacy.ui.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Horizontally scrolling row of an adapter's views. A tap selects that item (the others are
 * unselected) and reports it to the OnItemClickListener with its adapter position and id; the
 * listener gets no AdapterView (parent is null).
 */
public class RKSelectorHorizontalListView extends HorizontalScrollView {

    private final LinearLayout itemLayout;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * -1 means nothing is selected; populate() compares each index against it, so no child starts
     * selected until a tap or a call to performItemClick.
     */
    private int selectedPosition = -1;

    /**
     * Both callbacks rebuild the whole row from scratch; existing children are never reused.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public RKSelectorHorizontalListView(Context context) {
        super(context);

        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);

        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(itemLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first, so its later changes no longer rebuild this row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Taps the item at the position, as a touch on it does.
     */
    public boolean performItemClick(int position) {
        // getChildAt returns null for a position outside 0..childCount-1, so an out-of-range or
        // not-yet-populated position is rejected without touching the selection.
        View view = itemLayout.getChildAt(position);
        if (view == null) {
            return false;
        }
        selectedPosition = position;
        for (int i = 0; i < itemLayout.getChildCount(); i++) {
            itemLayout.getChildAt(i).setSelected(i == position);
        }
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(null, view, position, adapter.getItemId(position));
            return true;
        }
        return false;
    }

    private void populate() {
        itemLayout.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is always null, so the adapter builds a fresh view each time; the index
            // is copied into a final local for the click listener.
            View view = adapter.getView(i, null, itemLayout);
            final int position = i;
            view.setSelected(i == selectedPosition);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(position);
                }
            });
            itemLayout.addView(view);
        }
    }
}
