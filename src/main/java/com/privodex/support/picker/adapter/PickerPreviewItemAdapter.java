/*
 * Feeds a preview pager with one PickerPreviewFragment per row of a media cursor, building a
 * page's Asset only when the pager asks for that page. The adapter relays two kinds of notice: the
 * page that becomes primary goes to OnPrimaryItemSetListener, and player time and time-view alpha
 * updates go to the time listener. destroy drops the cursor and both listeners; after that the
 * count is zero and new pages get no asset.
 */
package com.privodex.support.picker.adapter;

import android.database.Cursor;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.privodex.av.asset.Asset;
import com.privodex.support.picker.fragment.PickerPreviewFragment;

public class PickerPreviewItemAdapter extends FragmentStatePagerAdapter implements PickerPreviewFragment.OnPickerPreviewPlayerTimeUpdateListener {

    private static final String TAG = PickerPreviewItemAdapter.class.getSimpleName();

    private OnPrimaryItemSetListener mListener;
    private PickerPreviewFragment.OnPickerPreviewPlayerTimeUpdateListener mPlayTimeUpdateListener;

    private Cursor mCursor;

    public PickerPreviewItemAdapter(@NonNull FragmentManager fm,
                                    Cursor cursor,
                                    OnPrimaryItemSetListener onPrimaryItemSetListener,
                                    PickerPreviewFragment.OnPickerPreviewPlayerTimeUpdateListener onPlayTimeUpdateListener) {
        // With this behavior only the current page's fragment is resumed, and the others stop at
        // STARTED.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        mListener = onPrimaryItemSetListener;
        mPlayTimeUpdateListener = onPlayTimeUpdateListener;

        mCursor = cursor;
    }

    public void destroy() {
        mListener = null;
        mPlayTimeUpdateListener = null;

        mCursor = null;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        Asset item = null;

        // moveToPosition moves the shared cursor as a side effect. If the cursor is null, closed
        // or lacks the row, the fragment is created with a null item.
        if (mCursor != null && !mCursor.isClosed() && mCursor.moveToPosition(position)) {
            item = Asset.valueOf(mCursor, Asset.Type.UNKNOWN);
        }

        PickerPreviewFragment fragment = PickerPreviewFragment.newInstance(item, position);

        // The fragment reports straight to the caller's listener rather than through this
        // adapter's forwarding methods.
        fragment.setOnPlayerTimeUpdateListener(mPlayTimeUpdateListener);

        return fragment;
    }

    @Override
    public int getCount() {
        // A null or closed cursor counts as empty, so the pager shows no pages.
        if (mCursor != null && !mCursor.isClosed()) {
            return mCursor.getCount();
        }
        return 0;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The pager may call this again for the same position, so the listener can receive
        // repeats.
        super.setPrimaryItem(container, position, object);

        if (mListener != null) {
            mListener.onPrimaryItemSet(position);
        }
    }

    @Override
    public void onPlayTimeUpdate(String timeString) {
        // Once destroy has cleared the listener, forwarding does nothing.
        if (mPlayTimeUpdateListener != null) {
            mPlayTimeUpdateListener.onPlayTimeUpdate(timeString);
        }
    }

    @Override
    public void onPlayTimeViewAlpha(float alpha, float duration) {
        if (mPlayTimeUpdateListener != null) {
            mPlayTimeUpdateListener.onPlayTimeViewAlpha(alpha, duration);
        }
    }

    public interface OnPrimaryItemSetListener {
        void onPrimaryItemSet(int position);
    }

}
