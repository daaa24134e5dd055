/*
 * Shows each album row of a cursor as a list item with name, item count and cover thumbnail, and
 * reports taps on an item to a listener. The base adapter calls onBindViewHolder with the cursor,
 * which is turned into an Album and handed to the holder. The holder keeps that Album so a later
 * click can pass it back. Item layouts come from the id that PickerFeature supplies, so that
 * layout must inflate to a PickerAlbumItemLayout.
 */
package com.privodex.support.picker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.privodex.GlobalLog;
import com.privodex.aimg.engine.GlideApp;
import com.privodex.av.asset.Album;
import com.privodex.support.picker.PickerFeature;
import com.privodex.support.picker.ui.PickerAlbumItemLayout;

public class PickerAlbumCursorAdapter extends PickerBaseCursorAdapter<PickerAlbumCursorAdapter.ViewHolder> {

    /**
     * Each holder uses this as the Glide context when loading covers; it is the same context that
     * is given to the base constructor.
     */
    public Context mContext;

    public OnAlbumItemClickListener mOnAlbumItemClickListener;

    public PickerAlbumCursorAdapter(Context context, Cursor cursor, OnAlbumItemClickListener onAlbumItemClickListener) {
        super(context, cursor);

        mContext = context;

        mOnAlbumItemClickListener = onAlbumItemClickListener;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Cursor cursor) {
        // Builds a fresh Album from the cursor's current row on every bind and records that row
        // index as the holder's position.
        holder.setAlbumItem(Album.valueOf(cursor), cursor.getPosition());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast throws a ClassCastException if the root of the feature's album item layout is
        // not a PickerAlbumItemLayout.
        PickerAlbumItemLayout layout = (PickerAlbumItemLayout)
                LayoutInflater.from(parent.getContext())
                .inflate(PickerFeature.feature().getAlbumItemId(), parent, false);
        return new ViewHolder(layout);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private PickerAlbumItemLayout mItemLayout;
        private Album mItem;
        private int mPosition;

        public ViewHolder(PickerAlbumItemLayout itemLayout) {
            super(itemLayout);
            mItemLayout = itemLayout;
            mItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The NO_POSITION check skips taps that arrive while the item is being removed
                    // or before layout has given it a place.
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        if (mOnAlbumItemClickListener != null) {
                            // The event is logged only when a listener is present, and it is
                            // logged before the callback runs.
                            GlobalLog.performSafety(() -> GlobalLog.logEvent(
                                    "Gallery",
                                    GlobalLog.getParam(
                                            "Menu", "AlbumSelect"
                                    )
                            ));
                            // Passes the Album stored by the latest setAlbumItem call, not a row
                            // read again from the cursor.
                            mOnAlbumItemClickListener.onAlbumItemClick(mItem);
                        }
                    }
                }
            });
        }

        public void setAlbumItem(Album item, int position) {
            mItem = item;
            mPosition = position;

            mItemLayout.getNameView().setText(item.getDisplayName());
            // Concatenating with an empty string turns the count into text, so 12 becomes "12";
            // setText treats a bare int as a string resource id.
            mItemLayout.getCountView().setText("" + item.count);

            Uri uri = item.coverUri;
            // frame(0) asks Glide for the frame at time zero when the cover is a video, so video
            // covers show their opening frame.
            RequestOptions requestOptions = new RequestOptions().frame(0);
            GlideApp.with(mContext)
                    .load(uri)
                    .centerCrop()
                    .apply(requestOptions)
                    .into(mItemLayout.getThumbnailView());
        }
    }

    public interface OnAlbumItemClickListener {
        void onAlbumItemClick(Album album);
    }

}
