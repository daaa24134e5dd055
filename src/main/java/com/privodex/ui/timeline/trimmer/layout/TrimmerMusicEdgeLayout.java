/*
 * Music variant of the edge layout: it supplies music handle images and turns off the box outline.
 * Its default hook returns 0, so the box is not drawn, and its getter override returns 0, so the
 * paint's stroke width is 0.
 */
package com.privodex.ui.timeline.trimmer.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.privodex.GlobalResource;

public class TrimmerMusicEdgeLayout extends TrimmerEdgeLayout {

    public TrimmerMusicEdgeLayout(Context context, int handleWidth) {
        super(context, handleWidth);
    }

    public TrimmerMusicEdgeLayout(Context context, int handleWidth, Drawable leftDrawable, Drawable rightDrawable) {
        super(context, handleWidth, leftDrawable, rightDrawable);
    }

    //////////////////////////////////////////////
    //
    // Default
    //
    //////////////////////////////////////////////

    @Override
    protected Drawable defaultLeftHandleDrawable() {
        return GlobalResource.getDrawable("music_handle_left");
    }

    @Override
    protected Drawable defaultRightHandleDrawable() {
        return GlobalResource.getDrawable("music_handle_right");
    }

    /**
     * dispatchDraw checks the field set from this hook, so returning 0 here is what stops the box
     * from being drawn.
     */
    @Override
    protected int defaultBoxLineWidth() {
        return 0;
    }

    //////////////////////////////////////////////
    //
    // Getter
    //
    //////////////////////////////////////////////

    @Override
    public int getBoxLineWidth() {
        return 0;
    }
}
