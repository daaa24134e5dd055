/*
 * Wraps the picker's photo grid and finds, after inflation, its RecyclerView, its fast-scroll bar
 * and an empty-state layout with its message text. The empty state starts hidden. Callers toggle
 * it with showNoPhotosVideosLayout and hideNoPhotosVideosLayout, so both require inflation to have
 * found the layout with that id. Views are matched by type for the list and scroll bar, and by
 * resource id for the empty-state views.
 */
package com.privodex.support.picker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.support.gallery.ui.GalleryFastScrollBar;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class PickerGridFrameLayout extends RefConstraintLayout {

    private static final String TAG = "PickerGridFrameLayout";

    /**
     * Set from inflation; null until then.
     */
    private RecyclerView mRecyclerView;
    private GalleryFastScrollBar mFastScrollBar;
    private RefConstraintLayout mNoPhotosVideosLayout;
    private SingleLineTextView mNoPhotosVideosTextView;

    public PickerGridFrameLayout(Context context) {
        super(context, null);
    }

    public PickerGridFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerGridFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        UIUtil.enumerateChild(this, (child, id, name) -> {
            if (child instanceof RecyclerView) {
                mRecyclerView = (RecyclerView) child;
                // Removing the item animator means inserted, removed or changed grid items are
                // redrawn at once with no add, remove or change animation.
                mRecyclerView.setItemAnimator(null);
            }

            if (child instanceof GalleryFastScrollBar) {
                mFastScrollBar = (GalleryFastScrollBar) child;
            }

            // Matched by resource id, and the cast requires that view to be a RefConstraintLayout.
            if (id == R.id.av_picker_grid_fragment_no_photos_videos_layout) {
                mNoPhotosVideosLayout = (RefConstraintLayout) child;
                // Hidden at start, so the empty message appears only when a caller calls
                // showNoPhotosVideosLayout.
                mNoPhotosVideosLayout.setVisibility(View.GONE);
            }

            if (id == R.id.av_picker_grid_fragment_no_photos_videos_text_view) {
                mNoPhotosVideosTextView = (SingleLineTextView) child;
                mNoPhotosVideosTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
                // The text is taken from the string resource keyed "gallery_no_photos_videos" and
                // set here, not in XML.
                mNoPhotosVideosTextView.setText(GlobalResource.getString("gallery_no_photos_videos"));
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public GalleryFastScrollBar getFastScrollBar() {
        return mFastScrollBar;
    }

    /**
     * Throws NullPointerException if inflation did not find the empty-state layout.
     */
    public void showNoPhotosVideosLayout() {
        mNoPhotosVideosLayout.setVisibility(View.VISIBLE);
    }

    public void hideNoPhotosVideosLayout() {
        mNoPhotosVideosLayout.setVisibility(View.GONE);
    }

}
