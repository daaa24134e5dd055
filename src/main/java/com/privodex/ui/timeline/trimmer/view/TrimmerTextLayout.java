/*
 * Trimmer variant for text items. It supplies the text content layout id and the text gradient
 * background, and passes each item both to the parent class and to the text content layout.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.privodex.GlobalResource;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.trimmer.layout.TrimmerTextContentLayout;

public class TrimmerTextLayout extends TrimmerAddonLayout {

    /////////////////////////////////////////////////////////////////////////
    //
    //      Constructor
    //
    /////////////////////////////////////////////////////////////////////////

    public TrimmerTextLayout(Context context) {
        super(context);
    }

    public TrimmerTextLayout(Context context, int i) {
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
        return GlobalResource.getId("layout", "av_editor_text_trimmer_content_layout");
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return GlobalResource.getDrawable("av_text_gradient_drawable");
    }

    TrimmerTextContentLayout getContentLayout() {
        // The cast expects mContentLayout to be a TrimmerTextContentLayout, matching the layout id
        // above. The accessor is package-private, so only this package can reach it.
        return (TrimmerTextContentLayout) mContentLayout;
    }
}
