package com.privodex.function.sticker.ui;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The grid of sticker presets in the sticker list; clips nothing so items can bounce past the
 * edge.
 */
public class StickerListRecyclerView extends RecyclerView {

    public StickerListRecyclerView(Context context) {
        super(context);

        setClipToPadding(false);
        setClipChildren(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }
}
