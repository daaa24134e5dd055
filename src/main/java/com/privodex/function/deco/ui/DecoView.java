package com.privodex.function.deco.ui;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a decoration (a text or sticker picture) inside its transform view.
 */
public class DecoView extends AppCompatImageView {

    public DecoView(Context context) {
        super(context);
    }
}
