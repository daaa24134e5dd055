/*
 * Holds one sticker grid cell: the constructor finds the main image and the free and new badge
 * images, callers assign the row's preset item with setPresetItem, and a tap on the main image
 * reports that item through the click listener.
 */
package com.privodex.function.sticker.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.privodex.R;
import com.privodex.preset.sticker.item.StickerPresetItem;

public class StickerViewHolder extends RecyclerView.ViewHolder {

    public interface OnClickPresetItemListener {
        void onClickPresetItem(View view, StickerPresetItem stickerPresetItem);
    }

    private ImageView mImageView;
    private ImageView mFreeIconImageView;
    private ImageView mNewIconImageView;

    /**
     * Read when the tap happens, not when the listener is set, so a recycled holder reports
     * whichever item was assigned last.
     */
    private StickerPresetItem mPresetItem;

    private OnClickPresetItemListener mOnClickPresetItemListener;


    // MARK: Constructor

    public StickerViewHolder(View itemView) {
        super(itemView);

        mImageView = itemView.findViewById(R.id.av_sticker_item_image_view);
        mFreeIconImageView = itemView.findViewById(R.id.av_sticker_item_free_icon_image_view);
        mNewIconImageView = itemView.findViewById(R.id.av_sticker_item_new_icon_image_view);
    }


    // MARK: View

    public ImageView getImageView() {
        return mImageView;
    }

    public ImageView getFreeIconImageView() {
        return mFreeIconImageView;
    }

    public ImageView getNewIconImageView() {
        return mNewIconImageView;
    }


    // MARK: Data

    public void setPresetItem(StickerPresetItem presetItem) {
        this.mPresetItem = presetItem;
    }

    public StickerPresetItem getPresetItem() {
        return mPresetItem;
    }


    // MARK: Listener

    public void setOnClickListener(OnClickPresetItemListener listener) {
        this.mOnClickPresetItemListener = listener;

        // Only the main image takes taps; the badge views get no click handling here. Each call
        // replaces the image's click listener, and a null listener makes taps do nothing.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickPresetItemListener != null) {
                    mOnClickPresetItemListener.onClickPresetItem(v, mPresetItem);
                }
            }
        });
    }

}
