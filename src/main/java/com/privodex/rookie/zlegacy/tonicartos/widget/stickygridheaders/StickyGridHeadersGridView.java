/*
 * setAdapter wraps a StickyGridHeadersSimpleAdapter in WrapperAdapter, which maps each grid
 * position to an adapter position or a header or filler marker, and to its section. The grid
 * itself only sees the wrapper's positions. The maps are rebuilt when the wrapped adapter reports
 * a change and when setNumColumns or setHeaderStartIndex is called, so those setters may run
 * before or after setAdapter. Clicks are turned back into adapter positions through the maps, and
 * dispatchDraw uses them to pick the header to pin. HeaderCell and FillerCell read the grid's
 * width, padding and children while they measure.
 */
package com.privodex.rookie.zlegacy.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView whose StickyGridHeadersSimpleAdapter items are shown in sections: each section opens
 * with its header as a full row (one header cell and empty cells to the end of the row) and ends
 * with empty cells to the end of its last row. The header of the section at the top stays drawn
 * at the top while it scrolls. Sections start where setHeaderStartIndex says, or else where the
 * adapter's header id changes. Clicks report the adapter's own positions.
 */
public class StickyGridHeadersGridView extends GridView {

    /**
     * Negative markers stored in gridToOriginal. They cannot clash with adapter positions, which
     * are 0 or more, nor with the -1 returned for a position out of range.
     */
    private static final int TYPE_HEADER = -2;
    private static final int TYPE_FILLER = -3;

    /**
     * When true, both in-grid and pinned headers span from x = 0 across the grid's full width.
     * Otherwise they sit inside the left and right padding.
     */
    private boolean headersIgnorePadding = false;
    /**
     * When false, the pinned header's drawing is clipped to its own measured rectangle. When true,
     * anything it draws beyond that rectangle stays visible.
     */
    private boolean stickyHeaderIsTranscluent = false;
    /**
     * Adapter positions where sections begin. When this is null or empty, changes of header id
     * decide instead.
     */
    private ArrayList<Integer> headerStartIndex;
    /**
     * Kept at 1 or more because rebuild uses it for filler counts and as a modulo divisor. For
     * example, GridView.AUTO_FIT (-1) becomes 1 here, while the grid itself still gets -1.
     */
    private int numColumns = 1;

    private WrapperAdapter wrapperAdapter;
    private OnItemClickListener onItemClickListener;

    /**
     * The pinned header view, bound for stickyHeaderSection (-1 when none). It is passed back to
     * the adapter as convertView when the section changes.
     */
    private View stickyHeader;
    private int stickyHeaderSection = -1;

    public StickyGridHeadersGridView(Context context) {
        super(context);

        // Installed once on the grid itself. The overridden setOnItemClickListener only stores the
        // caller's listener, so this translating listener is never replaced.
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener == null || wrapperAdapter == null) {
                    return;
                }
                // Example with 3 columns and sections starting at adapter positions 0 and 2 of 5
                // items: the grid holds H F F 0 1 F H F F 2 3 4, so grid position 10 reports
                // adapter position 3. Header and filler positions map to negative values and are
                // not reported.
                int original = wrapperAdapter.toOriginalPosition(position);
                if (original >= 0) {
                    onItemClickListener.onItemClick(parent, view, original, id);
                }
            }
        });
    }

    public void setHeadersIgnorePadding(boolean headersIgnorePadding) {
        this.headersIgnorePadding = headersIgnorePadding;
    }

    public void setStickyHeaderIsTranscluent(boolean stickyHeaderIsTranscluent) {
        this.stickyHeaderIsTranscluent = stickyHeaderIsTranscluent;
    }

    /**
     * The list itself is kept, not a copy. Later edits to it take effect only at the next rebuild,
     * which the notify call here triggers at once.
     */
    public void setHeaderStartIndex(ArrayList<Integer> headerStartIndex) {
        this.headerStartIndex = headerStartIndex;
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        // The grid gets the raw value, while the field keeps the clamped copy used to build the
        // rows.
        super.setNumColumns(numColumns);
        this.numColumns = Math.max(1, numColumns);
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter so its later changes no longer rebuild or notify
        // through a wrapper the grid has dropped.
        if (wrapperAdapter != null) {
            wrapperAdapter.detach();
            wrapperAdapter = null;
        }
        // The pinned header lives in the overlay, so it is removed there and the state is reset.
        // The next draw then binds a header from the new adapter.
        getOverlay().clear();
        stickyHeader = null;
        stickyHeaderSection = -1;
        if (adapter instanceof StickyGridHeadersSimpleAdapter) {
            wrapperAdapter = new WrapperAdapter((StickyGridHeadersSimpleAdapter) adapter);
            super.setAdapter(wrapperAdapter);
        } else {
            // Any other adapter is used as it is, with no sections and no pinned header.
            super.setAdapter(adapter);
        }
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Sticky header
    //----------------------------------------------------------------------------------------------

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (wrapperAdapter == null || getChildCount() == 0) {
            return;
        }
        // The header of the section owning the first visible cell is pinned. While that section's
        // own header row is still on screen, the pinned copy covers it at the top.
        int section = wrapperAdapter.sectionOfGridPosition(getFirstVisiblePosition());
        if (section < 0) {
            return;
        }
        // A header is fetched only when the section changes or none exists yet. The previous view
        // is offered as convertView so the adapter can rebind it.
        if (section != stickyHeaderSection || stickyHeader == null) {
            stickyHeader = wrapperAdapter.getSectionHeaderView(section, stickyHeader, this);
            stickyHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // in the overlay the header is attached to the window, so its views get their pre-draw
            // pass (a single-line text scrolls its line into view there); the grid draws it itself
            getOverlay().add(stickyHeader);
            // Invisible so the overlay does not draw a second copy. The direct draw call below
            // still draws it, since View.draw does not check visibility.
            stickyHeader.setVisibility(INVISIBLE);
            stickyHeaderSection = section;
        }
        // Example: a grid 1080 wide with padding 24 on each side gives left 24 and width 1032.
        // With headersIgnorePadding set, these are 0 and 1080.
        int left = headersIgnorePadding ? 0 : getPaddingLeft();
        int width = getWidth() - left - (headersIgnorePadding ? 0 : getPaddingRight());
        // The header is measured and laid out on every draw, at the top edge, with its natural
        // height for the given width.
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        stickyHeader.layout(left, 0, left + width, stickyHeader.getMeasuredHeight());

        int save = canvas.save();
        // View.draw paints in the view's own coordinates, so the canvas is moved to x = left for
        // the header to appear where it was laid out.
        canvas.translate(left, 0);
        if (!stickyHeaderIsTranscluent) {
            canvas.clipRect(0, 0, width, stickyHeader.getMeasuredHeight());
        }
        stickyHeader.draw(canvas);
        // Undoes the translation and the clip, so anything drawn after the grid's children is not
        // shifted or cut.
        canvas.restoreToCount(save);
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Adapter
    //----------------------------------------------------------------------------------------------

    /**
     * Header cell: reports the grid's full width so the header spans the row; the empty cells of
     * its row lie under it.
     */
    private class HeaderCell extends FrameLayout {

        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Same width rule as the pinned header, so the in-grid and pinned headers line up.
            int width = StickyGridHeadersGridView.this.getWidth();
            if (!headersIgnorePadding) {
                width -= StickyGridHeadersGridView.this.getPaddingLeft() + StickyGridHeadersGridView.this.getPaddingRight();
            }
            // Before the grid has been laid out its width is 0, so the column width from the spec
            // is used for that pass.
            if (width <= 0) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // the grid centres each cell in its column: the full-width header goes back to the
            // grid's edge
            setTranslationX((headersIgnorePadding ? 0 : StickyGridHeadersGridView.this.getPaddingLeft()) - left);
        }
    }

    /**
     * Empty cell: as high as the cell before it in its row, since the grid starts the next row
     * under the row's last cell.
     */
    private class FillerCell extends View {

        FillerCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // A filler copies the height of the cell before it among the grid's children. A run of
            // fillers therefore all get the height of the last real cell, and a filler that is the
            // first child gets height 0.
            int index = StickyGridHeadersGridView.this.indexOfChild(this);
            View before = index > 0 ? StickyGridHeadersGridView.this.getChildAt(index - 1) : null;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), before != null ? before.getMeasuredHeight() : 0);
        }
    }

    private class WrapperAdapter extends BaseAdapter {

        /**
         * The caller's adapter. Its positions are what clicks, getItem and getView work with.
         */
        private final StickyGridHeadersSimpleAdapter adapter;

        // per grid position: the adapter position (>= 0), TYPE_HEADER or TYPE_FILLER
        private int[] gridToOriginal = new int[0];
        // per grid position: its section
        private int[] gridToSection = new int[0];
        // per section: the adapter position it starts at
        private final ArrayList<Integer> sectionStarts = new ArrayList<>();

        /**
         * Rebuilds the maps before passing the change on, so the grid never reads stale positions.
         * It calls WrapperAdapter.super to bypass the overridden notifyDataSetChanged, which would
         * rebuild a second time.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuild();
                WrapperAdapter.super.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                rebuild();
                WrapperAdapter.super.notifyDataSetInvalidated();
            }
        };

        WrapperAdapter(StickyGridHeadersSimpleAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer);
            // Built before the grid's first getCount call.
            rebuild();
        }

        void detach() {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public void notifyDataSetChanged() {
            // Called by the grid's setters when the header starts or the column count change.
            rebuild();
            super.notifyDataSetChanged();
        }

        private void rebuild() {
            int count = adapter.getCount();
            sectionStarts.clear();
            if (count > 0) {
                // Explicit starts drop nulls, negatives, values of count or more, and duplicates.
                // They are then sorted, and 0 is put first so the items before the first listed
                // start still get a section. Example with 5 items: [3, 1, 1, 9] becomes [0, 1, 3].
                if (headerStartIndex != null && !headerStartIndex.isEmpty()) {
                    for (Integer start : headerStartIndex) {
                        if (start != null && start >= 0 && start < count && !sectionStarts.contains(start)) {
                            sectionStarts.add(start);
                        }
                    }
                    java.util.Collections.sort(sectionStarts);
                    if (sectionStarts.isEmpty() || sectionStarts.get(0) != 0) {
                        sectionStarts.add(0, 0);
                    }
                } else {
                    // The start value is never compared, because i == 0 always opens a section.
                    // Header ids [7, 7, 2, 2, 7] give starts [0, 2, 4]: only consecutive changes
                    // count, so id 7 opens a second section. With count 0 there are no sections
                    // and the maps end up empty.
                    long lastId = 0;
                    for (int i = 0; i < count; i++) {
                        long id = adapter.getHeaderId(i);
                        if (i == 0 || id != lastId) {
                            sectionStarts.add(i);
                        }
                        lastId = id;
                    }
                }
            }

            ArrayList<Integer> original = new ArrayList<>();
            ArrayList<Integer> sections = new ArrayList<>();
            for (int s = 0; s < sectionStarts.size(); s++) {
                int start = sectionStarts.get(s);
                int end = s + 1 < sectionStarts.size() ? sectionStarts.get(s + 1) : count;
                // Each section is a header plus numColumns - 1 fillers, which is exactly one row,
                // followed by its items.
                original.add(TYPE_HEADER);
                sections.add(s);
                for (int c = 1; c < numColumns; c++) {
                    original.add(TYPE_FILLER);
                    sections.add(s);
                }
                for (int i = start; i < end; i++) {
                    original.add(i);
                    sections.add(s);
                }
                // Example: 2 items in 3 columns leave rest 2, so 1 filler ends the row. With 3
                // items, rest is 0 and no filler is added.
                int rest = (end - start) % numColumns;
                for (int c = 0; rest != 0 && c < numColumns - rest; c++) {
                    original.add(TYPE_FILLER);
                    sections.add(s);
                }
            }
            // Both arrays are replaced together and always have the same length, so one grid
            // position indexes both.
            gridToOriginal = new int[original.size()];
            gridToSection = new int[original.size()];
            for (int i = 0; i < gridToOriginal.length; i++) {
                gridToOriginal[i] = original.get(i);
                gridToSection[i] = sections.get(i);
            }
        }

        int toOriginalPosition(int gridPosition) {
            // Out of range gives -1. Since callers test for 0 or more, that is handled like a
            // header or filler.
            return gridPosition >= 0 && gridPosition < gridToOriginal.length ? gridToOriginal[gridPosition] : -1;
        }

        int sectionOfGridPosition(int gridPosition) {
            return gridPosition >= 0 && gridPosition < gridToSection.length ? gridToSection[gridPosition] : -1;
        }

        View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            // A section's header is requested with the adapter position of the section's first
            // item.
            return adapter.getHeaderView(sectionStarts.get(section), convertView, parent);
        }

        @Override
        public int getCount() {
            return gridToOriginal.length;
        }

        @Override
        public Object getItem(int position) {
            int original = toOriginalPosition(position);
            return original >= 0 ? adapter.getItem(original) : null;
        }

        @Override
        public long getItemId(int position) {
            int original = toOriginalPosition(position);
            // Headers and fillers report their negative marker as their id.
            return original >= 0 ? adapter.getItemId(original) : original;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header and filler positions are disabled, so the grid neither clicks nor selects
            // them.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int original = toOriginalPosition(position);
            return original >= 0 && adapter.isEnabled(original);
        }

        @Override
        public int getViewTypeCount() {
            // Two extra view types are numbered after the adapter's own: header, then filler. So
            // the grid only recycles a cell into a position of the same kind.
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int original = toOriginalPosition(position);
            if (original == TYPE_HEADER) {
                return adapter.getViewTypeCount();
            }
            if (original == TYPE_FILLER) {
                return adapter.getViewTypeCount() + 1;
            }
            return adapter.getItemViewType(original);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int original = toOriginalPosition(position);
            if (original == TYPE_HEADER) {
                HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(parent.getContext());
                View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
                // The header already inside the cell is offered for reuse. A different view
                // replaces it after leaving its old parent, since addView refuses a view that
                // already has one.
                View header = adapter.getHeaderView(sectionStarts.get(gridToSection[position]), old, cell);
                if (header != old) {
                    cell.removeAllViews();
                    if (header.getParent() instanceof ViewGroup) {
                        ((ViewGroup) header.getParent()).removeView(header);
                    }
                    cell.addView(header, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                return cell;
            }
            if (original == TYPE_FILLER) {
                View filler = convertView != null ? convertView : new FillerCell(parent.getContext());
                // Invisible so the filler keeps its space in the row but shows nothing.
                filler.setVisibility(INVISIBLE);
                return filler;
            }
            // Real items go to the caller's adapter with its own position and the grid's
            // convertView.
            return adapter.getView(original, convertView, parent);
        }
    }
}
