package com.privodex.function.sticker.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.privodex.GlobalResource;

/**
 * Even spacing between the sticker cells of the grid: half a gap on every side of each cell.
 */
public class StickerItemDecoration extends RecyclerView.ItemDecoration {

    protected int getItemSpacing() {
        return GlobalResource.getPxInt(4);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = getItemSpacing() / 2;
        outRect.set(half, half, half, half);
    }
}
