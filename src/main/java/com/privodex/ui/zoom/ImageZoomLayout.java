package com.privodex.ui.zoom;

import android.content.Context;

/**
 * The ZoomLayout type the image editor's action controllers take as their image layout.
 */
public class ImageZoomLayout extends ZoomLayout {

    public ImageZoomLayout(Context context) {
        super(context);
    }
}
