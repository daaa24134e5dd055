/*
 * Spaces RecyclerView items with one fixed gap whose sides depend on how the list scrolls. The
 * display mode is either given to the constructor or, when it is -1, resolved from the layout
 * manager on the first offset query and kept for later calls. The gap goes after each item along
 * the scroll axis, and item 0 also gets it before, so the gaps at the ends equal the gaps between
 * items.
 */
package com.privodex.support.picker.model;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BaseSpacing extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int GRID = 2;

    /**
     * The gap in the caller's units, applied to right or bottom depending on the mode.
     */
    private int mSpacing;
    /**
     * One of HORIZONTAL, VERTICAL or GRID, or -1 until it is resolved. After the first resolution
     * it stays fixed, even if the layout manager is later swapped.
     */
    private int displayMode;

    public BaseSpacing(int spacing) {
        // Passing -1 defers the mode choice to resolveDisplayMode.
        this(spacing, -1);
    }

    public BaseSpacing(int spacing, int displayMode) {
        mSpacing = spacing;
        this.displayMode = displayMode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();

        setSpacingForDirection(outRect, parent.getLayoutManager(), position, itemCount);
    }

    private void setSpacingForDirection(Rect outRect, RecyclerView.LayoutManager layoutManager, int position, int itemCount) {
        // Resolves the mode lazily because the layout manager is only available from the parent at
        // offset time.
        if (displayMode == -1) {
            displayMode = resolveDisplayMode(layoutManager);
        }

        // GRID has no case here, so grid items keep whatever offsets the rect already holds. For
        // example, with spacing 8 in HORIZONTAL mode, item 0 gets left 8 and right 8 and item 1
        // gets right 8, giving an 8-pixel gap everywhere.
        switch (displayMode) {
            case HORIZONTAL:
                outRect.right = mSpacing;
                if (position == 0) {
                    outRect.left = mSpacing;
                }
                break;
            case VERTICAL:
                outRect.bottom = mSpacing;
                if (position == 0) {
                    outRect.top = mSpacing;
                }
                break;
        }
    }

    private int resolveDisplayMode(RecyclerView.LayoutManager layoutManager) {
        // GridLayoutManager is a LinearLayoutManager and can also scroll horizontally, so it must
        // be tested first or a horizontal grid would be treated as HORIZONTAL.
        if (layoutManager instanceof GridLayoutManager) return GRID;
        if (layoutManager.canScrollHorizontally()) return HORIZONTAL;
        return VERTICAL;
    }

}
