/*
 * Fills a grid from a cursor of media rows: each row becomes an Asset whose thumbnail, duration
 * label and overlays are bound into a PickerGridItemLayout. A tap on the item sends the asset, the
 * layout's thumbnail bitmap and the bottom edge of the item's rect to one listener. A tap on the
 * item's preview button sends the adapter position and the asset to a second listener. The click
 * listener comes from the constructor and the preview listener only from its setter, and destory
 * clears both along with the context.
 */
package com.privodex.support.picker.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.privodex.GR;
import com.privodex.R;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.aimg.engine.GlideApp;
import com.privodex.av.asset.Asset;
import com.privodex.support.picker.PickerFeature;
import com.privodex.support.picker.ui.PickerGridItemLayout;
import com.privodex.util.PositionUtil;

public class PickerGridCursorAdapter extends PickerBaseCursorAdapter<PickerGridCursorAdapter.ViewHolder> {

    public Context mContext;

    public OnAssetItemClickListener mOnAssetItemClickListener;
    public OnAssetItemPreviewClickListener mOnAssetItemPreviewClickListener;

    public PickerGridCursorAdapter(Context context, Cursor cursor, OnAssetItemClickListener onAssetItemClickListener) {
        super(context, cursor);

        mContext = context;

        mOnAssetItemClickListener = onAssetItemClickListener;

    }

    /**
     * Drops the context and both listeners after the base teardown; later clicks do nothing
     * because every callback is null-checked.
     */
    @Override
    public void destory() {

        super.destory();

        mContext = null;
        mOnAssetItemClickListener = null;
        mOnAssetItemPreviewClickListener = null;

    }

    /**
     * Until this is called the field stays null, so preview taps are ignored.
     */
    public void setOnAssetItemPreviewClickListener(OnAssetItemPreviewClickListener onAssetItemPreviewClickListener) {
        mOnAssetItemPreviewClickListener = onAssetItemPreviewClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PickerGridItemLayout layout = (PickerGridItemLayout)
                LayoutInflater.from(parent.getContext())
                        .inflate(PickerFeature.feature().getGridItemId(), parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Cursor cursor) {
        // Asset.valueOf gets the UNKNOWN type; the video handling in setAssetItem relies on the
        // row's mimeType instead.
        holder.setAssetItem(Asset.valueOf(cursor, Asset.Type.UNKNOWN), cursor.getPosition());
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private PickerGridItemLayout mItemLayout;
        private Asset mItem;
        private int mPosition;

        /**
         * One holder listens to both the whole item and its preview button, and onClick tells the
         * two apart by view identity.
         */
        private ViewHolder(PickerGridItemLayout itemLayout)  {
            super(itemLayout);
            mItemLayout = itemLayout;

            mItemLayout.getPreviewButton().setOnClickListener(this);
            mItemLayout.setOnClickListener(this);
        }

        public void setAssetItem(Asset item, int position) {
            mItem = item;
            mPosition = position;

            // For video rows, frame(0) takes the thumbnail from the start of the clip; a failed
            // load shows the av_picker_thumb_none drawable.
            RequestOptions requestOptions = new RequestOptions().frame(0);
            GlideApp.with(mContext)
                    .load(mItem.getThumbnailUri())
                    .centerCrop()
                    .error(R.drawable.av_picker_thumb_none)
                    .apply(requestOptions)
                    .into(mItemLayout.getThumbnailView());

            // toTimeString receives two patterns, one with three fields and one with two; which
            // one applies is decided inside that method after the duration is rounded.
            String durationString = item.duration.round().toTimeString("%d:%02d:%02d", "%02d:%02d");
            mItemLayout.getNameView().setText(durationString);
            // Visibility is reset before the video check because holders are recycled: without the
            // reset, a holder last bound to a video would keep its duration showing on a photo.
            // INVISIBLE keeps the label's space in the layout. mimeType must be non-null here.
            mItemLayout.getNameView().setVisibility(View.INVISIBLE);
            if (item.mimeType.startsWith("video")) {
                mItemLayout.getNameView().setVisibility(View.VISIBLE);
            }

            mItemLayout.getShadowView().setImageDrawable(GR.drawable("gallery_thumb_shadow"));
            // The shadow follows the same reset-then-show rule as the duration label, so it
            // appears only under video thumbnails.
            mItemLayout.getShadowView().setVisibility(View.INVISIBLE);
            if (item.mimeType.startsWith("video")) {
                mItemLayout.getShadowView().setVisibility(View.VISIBLE);
            }

            mItemLayout.getPreviewButton().setImageDrawable(GR.drawable("gallery_thumb_extend"));
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), mItem.id);

            if (view == mItemLayout.getPreviewButton()) {
                // The position reported is the adapter position at tap time, which can differ from
                // the stored bind position after items move.
                if (position != RecyclerView.NO_POSITION) {
                    if (mOnAssetItemPreviewClickListener != null) mOnAssetItemPreviewClickListener.onGalleryItemPreviewClicked(position, mItem);
                }

            } else if (view == mItemLayout) {
                if (position != RecyclerView.NO_POSITION) {
                    if (mOnAssetItemClickListener != null) {

                        AGRectF frame = new AGRectF(PositionUtil.getRectFInWindow(view));

                        // top is the bottom edge of the rect returned for the tapped view, cut to
                        // an int: a rect at y 300 with height 200 gives 300 + 200 = 500.
                        int top = (int) (frame.origin.y + frame.height());

                        // Hands over the asset from the last bind together with whatever
                        // getThumbnailBitmap returns at tap time and the computed edge.
                        mOnAssetItemClickListener.onAssetItemClicked(mItem, mItemLayout.getThumbnailBitmap(), top);
                    }
                }
            }
        }

    }

    public interface OnAssetItemClickListener {
        void onAssetItemClicked(Asset item, Bitmap image, int top);
    }

    public interface OnAssetItemPreviewClickListener {
        void onGalleryItemPreviewClicked(int position, Asset item);
    }

}
