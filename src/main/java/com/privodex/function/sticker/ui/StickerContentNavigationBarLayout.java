package com.privodex.function.sticker.ui;

import android.content.Context;
import android.graphics.Color;

import com.privodex.ui.content.ContentNavigationBarLayout;

/**
 * The navigation bar of the sticker list: the content bar with a white title on a clear
 * background.
 */
public class StickerContentNavigationBarLayout extends ContentNavigationBarLayout {

    public StickerContentNavigationBarLayout(Context context) {
        super(context);

        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected int defaultTitleColor() {
        return Color.WHITE;
    }
}
