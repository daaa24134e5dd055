/*
 * Trimmer variant for sticker items. It supplies the sticker content layout id and the sticker
 * gradient background, and passes each item both to the parent class and to the sticker content
 * layout.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.privodex.GlobalResource;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.trimmer.layout.TrimmerStickerContentLayout;

public class TrimmerStickerLayout extends TrimmerAddonLayout {

    /////////////////////////////////////////////////////////////////////////
    //
    //      Constructor
    //
    /////////////////////////////////////////////////////////////////////////

    public TrimmerStickerLayout(Context context) {
        super(context);
    }

    public TrimmerStickerLayout(Context context, int i) {
        super(context, i);
    }

    /////////////////////////////////////////////////////////////////////////
    //
    //      Init
    //
    /////////////////////////////////////////////////////////////////////////

    @Override
    protected void init(AttributeSet attrs, int defStyleAttr) {
        super.init(attrs, defStyleAttr);
    }

    /////////////////////////////////////////////////////////////////////////
    //
    //      Item / Gettable
    //
    /////////////////////////////////////////////////////////////////////////

    @Override
    public void setItem(TimelineItem pTimelineItem) {
        super.setItem(pTimelineItem);
        // Forwards the item after super.setItem has run; the null check lets this be called before
        // a content layout exists.
        if (getContentLayout() != null) getContentLayout().setItem(pTimelineItem);
    }

    @Override
    public int getTrimmerContentLayoutId() {
        return GlobalResource.getId("layout", "av_editor_sticker_trimmer_content_layout");
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return GlobalResource.getDrawable("av_sticker_gradient_drawable");
    }

    protected TrimmerStickerContentLayout getContentLayout() {
        // The cast expects mContentLayout to be a TrimmerStickerContentLayout, matching the layout
        // id above; any other non-null type throws ClassCastException.
        return (TrimmerStickerContentLayout) mContentLayout;
    }
}
