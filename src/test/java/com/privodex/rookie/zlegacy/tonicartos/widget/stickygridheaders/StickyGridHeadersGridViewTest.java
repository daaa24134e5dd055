/*
 * Wraps a five-item adapter in the sticky-header grid with two columns and checks the adapter the
 * grid exposes in its place. Each section gains a header position plus filler cells to close the
 * header row, and filler cells also close the section's last item row. Clicks reach the listener
 * with the inner adapter's positions, while header positions are not passed on.
 * setHeaderStartIndex then replaces the getHeaderId split with explicit section start items.
 */
package com.privodex.rookie.zlegacy.tonicartos.widget.stickygridheaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sections of the sticky grid: a header row before each, empty cells to the end of a row, and
 * clicks in the adapter's own positions.
 */
@RunWith(RobolectricTestRunner.class)
public class StickyGridHeadersGridViewTest {

    /** 5 items: 0-2 in section A, 3-4 in section B. */
    private static class Adapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
        @Override public int getCount() { return 5; }
        @Override public Object getItem(int position) { return position; }
        @Override public long getItemId(int position) { return position; }
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setText("item " + position);
            return view;
        }
        /**
         * Header ids 0 and 1 put items 0–2 in one section and items 3–4 in the other.
         */
        @Override public long getHeaderId(int position) { return position < 3 ? 0 : 1; }
        @Override public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setText(position < 3 ? "A" : "B");
            return view;
        }
    }

    @Test
    public void sectionsGetHeaderRowsAndClicksKeepAdapterPositions() {
        StickyGridHeadersGridView grid = new StickyGridHeadersGridView(RuntimeEnvironment.getApplication());
        grid.setNumColumns(2);
        grid.setAdapter(new Adapter());

        // [A, -, 0, 1, 2, -, B, -, 3, 4]
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals(0, grid.getAdapter().getItem(2));
        assertEquals(2, grid.getAdapter().getItem(4));
        assertEquals(3, grid.getAdapter().getItem(8));
        // A header position and a filler position are both disabled, while position 9 holds item 4
        // and is enabled.
        assertFalse(grid.getAdapter().isEnabled(0));
        assertFalse(grid.getAdapter().isEnabled(5));
        assertTrue(grid.getAdapter().isEnabled(9));

        final ArrayList<Integer> clicked = new ArrayList<>();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked.add(position);
            }
        });
        // Grid position 9 maps back to item 4, so the listener records 4; position 6 is B's header
        // and never reaches the listener.
        grid.performItemClick(null, 9, 4);
        grid.performItemClick(null, 6, -2);
        assertEquals(Arrays.asList(4), clicked);

        // given start indexes (the filter themes' first filters) override the header ids
        grid.setHeaderStartIndex(new ArrayList<>(Arrays.asList(0, 4)));
        // [A, -, 0, 1, 2, 3, B, -, 4, -]
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals(3, grid.getAdapter().getItem(5));
        assertEquals(4, grid.getAdapter().getItem(8));
    }
}
