/*
 * Binds the views of one album row after inflation: a rounded thumbnail and two text views chosen
 * by the name the enumerator reports, "name" and "count". Each view is styled once here, so
 * adapters only set content through the getters. A getter returns null if no matching child was
 * found.
 */
package com.privodex.support.picker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.RoundedImageView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class PickerAlbumItemLayout extends RefConstraintLayout {

    /**
     * Returned by getThumbnailView as a plain ImageView, so callers never depend on the rounded
     * subtype.
     */
    private RoundedImageView mThumbnailView;
    private TextView mNameView;
    private TextView mCountView;

    public PickerAlbumItemLayout(Context context) {
        super(context, null);
    }

    public PickerAlbumItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerAlbumItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (child, id, name) -> {
            if (child instanceof RoundedImageView) {
                mThumbnailView = (RoundedImageView) child;
                // The corner radius is given as 6.0 and converted to pixels by GlobalResource
                // before use.
                mThumbnailView.setRadius(GlobalResource.getPxInt(6.0f));
            }

            // A child is matched by its reported name, not its id. A TextView with any other name
            // is ignored and styled by its XML alone.
            if (child instanceof TextView) {
                if (name.equals("name")) {
                    mNameView = (TextView) child;
                    mNameView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
                } else if (name.equals("count")) {
                    mCountView = (TextView) child;
                    mCountView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
                    // Draws the item count at 70% opacity, dimmer than the album name.
                    mCountView.setAlpha(0.7F);
                }
            }
        });

    }

    public ImageView getThumbnailView() {
        return mThumbnailView;
    }

    public TextView getNameView() {
        return mNameView;
    }

    public TextView getCountView() {
        return mCountView;
    }

}
