package com.privodex.ui.spoid;

import android.content.Context;

/**
 * The colour picking image (palette or seek bar) of the colour panels; the picking itself is the
 * older colour spoid view's.
 */
public class ColorSpoidView extends com.privodex.rookie.zlegacy.ui.colorspoid.ColorSpoidView {

    public ColorSpoidView(Context context, boolean isSeekBarUI) {
        super(context, isSeekBarUI);
    }
}
