/*
 * Bridges a database cursor to RecyclerView: the item count is the cursor's row count, and binding
 * moves the cursor to the row and hands it to the subclass's onBindViewHolder(holder, cursor).
 * Item ids come from the _id column. A null or closed cursor counts as no data and gives zero
 * items, and swapCursor replaces the cursor and refreshes the whole list.
 */
package com.privodex.support.picker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter over a cursor: each row binds through onBindViewHolder(holder, cursor)
 * with the cursor moved to that row. Item ids are the rows' _id.
 */
public abstract class PickerBaseCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor mCursor;
    private int mRowIdColumn = -1;

    public PickerBaseCursorAdapter(Context context, Cursor cursor) {
        // Stable ids are turned on before any cursor is set, and getItemId gives NO_ID whenever
        // the cursor has no _id column.
        setHasStableIds(true);
        setCursor(cursor);
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!isDataValid(mCursor)) {
            throw new IllegalStateException("Cannot bind view holder when cursor is in invalid state.");
        }
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move cursor to position " + position + " when trying to bind view holder");
        }
        onBindViewHolder(holder, mCursor);
    }

    @Override
    public int getItemCount() {
        return isDataValid(mCursor) ? mCursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        // This moves the shared cursor too, which is why each bind moves it to its own row first
        // rather than relying on its current position.
        if (isDataValid(mCursor) && mRowIdColumn >= 0 && mCursor.moveToPosition(position)) {
            return mCursor.getLong(mRowIdColumn);
        }
        return RecyclerView.NO_ID;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    // Takes the new cursor and redraws; the old cursor is left to its owner (the loader).
    public void swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) {
            return;
        }
        setCursor(newCursor);
        notifyDataSetChanged();
    }

    public void destory() {
        // Drops the cursor without notifying the adapter, so getItemCount reads 0 from then on;
        // closing the cursor is left to its owner.
        mCursor = null;
        mRowIdColumn = -1;
    }

    private void setCursor(Cursor cursor) {
        mCursor = cursor;
        mRowIdColumn = isDataValid(cursor) ? cursor.getColumnIndex(MediaStore.MediaColumns._ID) : -1;
    }

    private boolean isDataValid(Cursor cursor) {
        return cursor != null && !cursor.isClosed();
    }
}
