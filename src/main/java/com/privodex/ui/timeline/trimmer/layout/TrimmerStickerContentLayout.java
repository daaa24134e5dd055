/*
 * Shows a sticker's icon inside its trimmer. After inflation the layout keeps the first ImageView
 * that UIUtil.enumerateChild hands it. Each refresh passes the item to setItem, which sets the
 * icon only when the item is an addon item.
 */
package com.privodex.ui.timeline.trimmer.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privodex.ui.timeline.item.TimelineAddonItem;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.util.UIUtil;

/**
 * Content of a sticker trimmer: the sticker's icon, in the first ImageView of its layout.
 */
public class TrimmerStickerContentLayout extends TrimmerContentLayout {

    protected ImageView mImageView;

    public TrimmerStickerContentLayout(Context context) {
        super(context);
    }

    public TrimmerStickerContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (view, index) -> {
            // The null check keeps the first match, so any later ImageViews are ignored.
            if (mImageView == null && view instanceof ImageView) {
                mImageView = (ImageView) view;
            }
        });
    }

    public void setItem(TimelineItem item) {
        // Other item types, or a layout with no ImageView, leave the current image as it is.
        if (item instanceof TimelineAddonItem && mImageView != null) {
            mImageView.setImageDrawable(((TimelineAddonItem) item).getIconDrawable(getResources()));
        }
    }

    @Override
    public void refresh(TimelineItem item) {
        super.refresh(item);
        setItem(item);
    }
}
