/*
 * Offsets each album list item by first taking the offsets from BaseSpacing and then setting its
 * own bottom gap and a separate top gap for the first item. Because BaseSpacing's direction logic
 * is private, the two passes run one after the other and do not override each other. The second
 * pass writes last, so its bottom and first-item top win.
 */
package com.privodex.support.picker.model;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AlbumSpacing extends BaseSpacing {

    /**
     * Gap below every item, in the same units the caller passes in; it is also handed to
     * BaseSpacing as that class's spacing.
     */
    private final int mSpacing;
    /**
     * Gap above the first item only, which lets the list start at a different offset than the gaps
     * between items.
     */
    private final int mTopSpacing;

    public AlbumSpacing(int spacing, int topSpacing) {
        super(spacing);
        mSpacing = spacing;
        mTopSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Lets BaseSpacing fill the rect first for the resolved direction, for example left and
        // right gaps in a horizontal list. The lines below then change only bottom and, for item
        // 0, top.
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();

        setSpacingForDirection(outRect, parent.getLayoutManager(), position, itemCount);
    }

    /**
     * In a vertical list BaseSpacing has already set top to mSpacing for item 0, and this replaces
     * it with mTopSpacing. For example, with spacing 8 and topSpacing 20, item 0 gets top 20 and
     * bottom 8, and item 3 gets bottom 8 only. A NO_POSITION value (-1) never matches 0, so such a
     * view gets no top gap.
     */
    private void setSpacingForDirection(Rect outRect, RecyclerView.LayoutManager layoutManager, int position, int itemCount) {
        outRect.bottom = mSpacing;
        if (position == 0) {
            outRect.top = mTopSpacing;
        }
    }

}
