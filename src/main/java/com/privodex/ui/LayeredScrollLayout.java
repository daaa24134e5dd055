package com.privodex.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Grid with section headers, in layers from bottom to top: the grid, a middle layer, the header
 * layer and a top layer. Each section starts with one empty grid row of header height; the
 * header view of the section is laid over that row, and the header of the section under the top
 * edge stays pinned there until the next header pushes it up.
 *
 * <p>Positions: a grid position counts the header rows, a base position does not. Section s
 * starts at base row rowIndexes[s], so its header row is grid row rowIndexes[s] + s.</p>
 */
public class LayeredScrollLayout extends FrameLayout {

    public interface HeaderAdapter {
        View getHeaderView(int position, View convertView, ViewGroup parent);
    }

    protected GridView mGridView;
    protected RelativeLayout mMiddleLayout;
    protected RelativeLayout mHeaderLayout;
    protected RelativeLayout mTopLayout;

    protected BaseAdapter mBaseAdapter;
    protected HeaderAdapter mHeaderAdapter;
    protected int mHeaderHeight;
    protected List<Integer> mRowIndexes = new ArrayList<>();
    protected int mColumns = 1;

    private final Map<Integer, View> mHeaderViews = new HashMap<>();
    private final LinkedList<View> mRecycledHeaderViews = new LinkedList<>();

    public LayeredScrollLayout(Context context) {
        super(context);

        mGridView = new GridView(context);
        mMiddleLayout = new RelativeLayout(context);
        mHeaderLayout = new RelativeLayout(context);
        mTopLayout = new RelativeLayout(context);

        addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mMiddleLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTopLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                refreshHeaders();
            }
        });
    }

    public GridView getGridView() {
        return mGridView;
    }

    public RelativeLayout getMiddleLayout() {
        return mMiddleLayout;
    }

    public RelativeLayout getTopLayout() {
        return mTopLayout;
    }

    public void setAdapter(BaseAdapter baseAdapter, HeaderAdapter headerAdapter, int headerHeight, List<Integer> rowIndexes, int columns) {
        mBaseAdapter = baseAdapter;
        mHeaderAdapter = headerAdapter;
        mHeaderHeight = headerHeight;
        mRowIndexes = (rowIndexes != null) ? new ArrayList<>(rowIndexes) : new ArrayList<>();
        mColumns = Math.max(1, columns);

        clearHeaders();

        mGridView.setNumColumns(mColumns);
        mGridView.setAdapter(new LayeredAdapter());
    }

    public void clearAdapter() {
        mGridView.setAdapter(null);
        mBaseAdapter = null;
        clearHeaders();
    }

    /**
     * @return the base position of a grid position, or -1 for a header cell. For example, with
     * two columns and sections starting at base rows 0 and 3, grid position 9 (row 4, the second
     * section's header row) gives -1 and grid position 10 gives 6.
     */
    public int getBasePosition(int gridPosition) {
        int row = gridPosition / mColumns;
        int section = getSectionOfGridRow(row);

        if (section < 0) return gridPosition;
        if (row == getHeaderGridRow(section)) return -1;

        return gridPosition - (section + 1) * mColumns;
    }

    /**
     * Base position of the first visible item; a header row on top gives the item after it.
     */
    public int getFirstVisibleBasePosition() {
        int gridPosition = mGridView.getFirstVisiblePosition();
        int basePosition = getBasePosition(gridPosition);

        if (basePosition < 0) {
            basePosition = getBasePosition((gridPosition / mColumns + 1) * mColumns);
        }

        return Math.max(0, basePosition);
    }

    protected int getHeaderGridRow(int section) {
        return mRowIndexes.get(section) + section;
    }

    /**
     * The last section whose header row is at or above the row, or -1.
     */
    protected int getSectionOfGridRow(int row) {
        int result = -1;
        for (int section = 0; section < mRowIndexes.size(); section++) {
            if (getHeaderGridRow(section) <= row) result = section;
            else break;
        }
        return result;
    }

    protected void clearHeaders() {
        mHeaderLayout.removeAllViews();
        mHeaderViews.clear();
        mRecycledHeaderViews.clear();
    }

    /**
     * Lays each visible section's header over its header row, and pins the header of the section
     * under the top edge.
     */
    protected void refreshHeaders() {
        if (mBaseAdapter == null || mHeaderAdapter == null || mRowIndexes.isEmpty()) return;

        int first = mGridView.getFirstVisiblePosition();
        int childCount = mGridView.getChildCount();
        if (childCount == 0) return;

        Map<Integer, Integer> tops = new HashMap<>();

        for (int section = 0; section < mRowIndexes.size(); section++) {
            int position = getHeaderGridRow(section) * mColumns;
            if (position >= first && position < first + childCount) {
                tops.put(section, mGridView.getChildAt(position - first).getTop());
            }
        }

        // The section under the top edge is pinned at 0, pushed up by the next header.
        int pinned = getSectionOfGridRow(first / mColumns);
        if (pinned >= 0) {
            Integer pinnedTop = tops.get(pinned);
            if (pinnedTop == null || pinnedTop < 0) {
                int top = 0;
                Integer nextTop = tops.get(pinned + 1);
                if (nextTop != null && nextTop < mHeaderHeight) top = nextTop - mHeaderHeight;
                tops.put(pinned, top);
            }
        }

        // Headers no longer shown go back for reuse.
        for (Integer section : new ArrayList<>(mHeaderViews.keySet())) {
            if (!tops.containsKey(section)) {
                View view = mHeaderViews.remove(section);
                mHeaderLayout.removeView(view);
                mRecycledHeaderViews.push(view);
            }
        }

        for (Map.Entry<Integer, Integer> entry : tops.entrySet()) {
            View view = mHeaderViews.get(entry.getKey());
            if (view == null) {
                View convertView = mRecycledHeaderViews.isEmpty() ? null : mRecycledHeaderViews.pop();
                view = mHeaderAdapter.getHeaderView(entry.getKey(), convertView, mHeaderLayout);
                mHeaderViews.put(entry.getKey(), view);
                mHeaderLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
            }
            view.setTranslationY(entry.getValue());
        }
    }

    /**
     * The grid's adapter: the base adapter's items with one empty header row before each section.
     */
    protected class LayeredAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (mBaseAdapter != null) ? mBaseAdapter.getCount() + mRowIndexes.size() * mColumns : 0;
        }

        @Override
        public Object getItem(int position) {
            int basePosition = getBasePosition(position);
            return (basePosition < 0) ? null : mBaseAdapter.getItem(basePosition);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return mBaseAdapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int basePosition = getBasePosition(position);
            return (basePosition < 0) ? mBaseAdapter.getViewTypeCount() : mBaseAdapter.getItemViewType(basePosition);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return getBasePosition(position) >= 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int basePosition = getBasePosition(position);

            if (basePosition < 0) {
                View view = (convertView != null) ? convertView : new View(parent.getContext());
                view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
                return view;
            }

            return mBaseAdapter.getView(basePosition, convertView, parent);
        }
    }
}
