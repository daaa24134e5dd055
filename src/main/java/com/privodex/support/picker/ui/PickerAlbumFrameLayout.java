/*
 * Holds the album list container and keeps a reference to its RecyclerView once the layout has
 * been inflated from XML. Callers read the list through getRecyclerView, which returns null until
 * onFinishInflate has run.
 */
package com.privodex.support.picker.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class PickerAlbumFrameLayout extends RefConstraintLayout {

    /**
     * Tag name for this class; no code shown reads it.
     */
    private static String TAG = "PickerAlbumFrameLayout";
    private RecyclerView mRecyclerView;

    public PickerAlbumFrameLayout(Context context) {
        super(context, null);
        initView();
    }

    public PickerAlbumFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PickerAlbumFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // If the callback sees more than one RecyclerView, the last one seen is kept.
        UIUtil.enumerateChild(this, (child, id, name) -> {
            if (child instanceof RecyclerView) {
                mRecyclerView = (RecyclerView) child;
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

}
