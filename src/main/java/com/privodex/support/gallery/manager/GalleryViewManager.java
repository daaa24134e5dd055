/*
 * Builds the gallery screen's view tree for an activity: a black root, the album list filling it,
 * a photo grid stacked above that, and a translucent title bar on top holding the cancel, title
 * and sort controls. Managers are kept per activity in a static map along with a creation-order
 * list and a current manager, which resumeManager switches and releaseManager falls back from;
 * GalleryControlManager reaches the screen only through getManager(). The photo grid is created
 * from a posted runnable after the root first lays out with a height, and work that needs the grid
 * is queued through runWithPhotoListView until then. The list mode decides which list is visible
 * and what the title bar shows.
 */
package com.privodex.support.gallery.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.GlobalResource;
import com.privodex.support.gallery.model.GalleryPictureInfoList;
import com.privodex.support.gallery.ui.GalleryAlbumListView;
import com.privodex.support.gallery.ui.GalleryPhotoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds and holds the views of one gallery activity: the title bar (cancel, title, sort
 * button), the album list and the photo grid. The photo grid needs the measured root, so it is
 * made on the root's first layout.
 */
public class GalleryViewManager {

    /**
     * SharedPreferences key under which the column count (3 or 4) of the chosen sort mode is
     * stored.
     */
    public static final String PreferenceKey = "GalleryViewManager:SortMode";

    // Columns of the photo grid
    public enum SortMode {
        BIG(3),
        SMALL(4);

        private final int count;

        SortMode(int count) { this.count = count; }

        public int asInt() { return count; }

        /**
         * Any count other than 3 maps to SMALL, so an unknown stored value gives four columns.
         */
        public static SortMode asMode(int count) {
            return count == 3 ? BIG : SMALL;
        }
    }

    public enum ListMode {
        ALBUM,
        PHOTO
    }

    /**
     * Keyed by activity instance; an entry stays until releaseManager removes it.
     */
    private static final Map<Activity, GalleryViewManager> managers = new HashMap<>();
    /**
     * Creation order; releaseManager picks the last remaining entry as the new current manager.
     */
    private static final List<GalleryViewManager> managerOrder = new ArrayList<>();
    private static GalleryViewManager currentManager;

    private final Context context;
    private final int titleHeight;
    private final int cellSpacing;

    private RelativeLayout rootLayout;
    private RelativeLayout titleLayout;
    private TextView cancelButton;
    private TextView titleTextView;
    private ImageView sortButton;
    private GalleryAlbumListView albumListView;
    private GalleryPhotoListView photoListView;

    private SortMode sortMode = SortMode.SMALL;
    private ListMode listMode = ListMode.ALBUM;
    private Runnable pendingPhotoListRunnable;

    public static void newManager(Activity activity) {
        GalleryViewManager manager = new GalleryViewManager(activity);
        managers.put(activity, manager);
        managerOrder.add(manager);
        // A new manager becomes current immediately.
        currentManager = manager;
    }

    public static GalleryViewManager getManager(Activity activity) {
        return managers.get(activity);
    }

    // The manager of the gallery resumed last.
    public static GalleryViewManager getManager() {
        return currentManager;
    }

    public static void resumeManager(Activity activity) {
        // For an activity without a manager, the current one stays unchanged.
        if (managers.containsKey(activity)) {
            currentManager = managers.get(activity);
        }
    }

    public static void releaseManager(Activity activity, GalleryViewManager manager) {
        managers.remove(activity);
        managerOrder.remove(manager);
        if (currentManager == manager) {
            // E.g. with managers A then B and B current, releasing B makes A current; releasing A
            // as well leaves null.
            currentManager = managerOrder.isEmpty() ? null : managerOrder.get(managerOrder.size() - 1);
        }
    }

    private GalleryViewManager(Activity activity) {
        this.context = activity;
        // Title bar height and grid spacing in pixels, converted by GlobalResource.getPxInt from
        // 48 and 2.
        this.titleHeight = GlobalResource.getPxInt(48, activity);
        this.cellSpacing = GlobalResource.getPxInt(2, activity);

        rootLayout = new RelativeLayout(activity);
        rootLayout.setBackgroundColor(Color.BLACK);

        albumListView = new GalleryAlbumListView(activity);
        // Top padding with clipToPadding off lets the album list start below the title bar yet
        // scroll underneath it.
        albumListView.setPadding(0, titleHeight, 0, 0);
        albumListView.setClipToPadding(false);
        // Added first, so the title bar added next draws over it; the grid is later inserted at
        // index 1, between the two.
        rootLayout.addView(albumListView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        titleLayout = new RelativeLayout(activity);
        titleLayout.setBackgroundColor(Color.argb(230, 20, 20, 20));
        rootLayout.addView(titleLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleHeight));

        cancelButton = new TextView(activity);
        cancelButton.setText(GlobalResource.getString("cancel"));
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setPadding(titleHeight / 3, 0, titleHeight / 3, 0);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryControlManager.getManager().onCancelButtonClick();
            }
        });
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleLayout.addView(cancelButton, cancelParams);

        titleTextView = new TextView(activity);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setGravity(Gravity.CENTER);
        // Tapping the title acts as back: from the grid it returns to the albums, otherwise it
        // cancels.
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryControlManager.getManager().onBackButtonClick();
            }
        });
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleLayout.addView(titleTextView, titleParams);

        sortButton = new ImageView(activity);
        sortButton.setScaleType(ImageView.ScaleType.CENTER);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSortButtonClick();
            }
        });
        RelativeLayout.LayoutParams sortParams = new RelativeLayout.LayoutParams(titleHeight, titleHeight);
        sortParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleLayout.addView(sortButton, sortParams);

        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // This fires on every layout until the grid exists; the null check in
                // createPhotoListView makes any extra posted runnables do nothing.
                if (photoListView == null && rootLayout.getMeasuredHeight() > 0) {
                    // The listener must not add views during this layout pass.
                    rootLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            createPhotoListView();
                        }
                    });
                }
            }
        });

        refreshTitle();
    }

    private void createPhotoListView() {
        if (photoListView != null) return;

        photoListView = new GalleryPhotoListView(context, rootLayout, cellSpacing, titleHeight);
        // Visibility follows a mode that may have been set before the grid existed, e.g. PHOTO set
        // by showPhotoList while the grid was still pending.
        photoListView.setVisibility(listMode == ListMode.PHOTO ? View.VISIBLE : View.INVISIBLE);
        // The shared control manager receives the grid's taps.
        photoListView.setOnPhotoListListener(GalleryControlManager.getManager());
        // Under the title bar, over the album list
        rootLayout.addView(photoListView, 1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The field is cleared before running, so a runnable that calls runWithPhotoListView again
        // runs directly instead of being re-queued.
        if (pendingPhotoListRunnable != null) {
            Runnable runnable = pendingPhotoListRunnable;
            pendingPhotoListRunnable = null;
            runnable.run();
        }
    }

    // Runs now when the photo grid exists, otherwise once it is made.
    void runWithPhotoListView(Runnable runnable) {
        if (photoListView != null) {
            runnable.run();
        } else {
            // Only one runnable is held; a second call before creation replaces the first.
            pendingPhotoListRunnable = runnable;
        }
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public GalleryAlbumListView getAlbumListView() {
        return albumListView;
    }

    public GalleryPhotoListView getPhotoListView() {
        return photoListView;
    }

    public SortMode getSortMode() {
        return sortMode;
    }

    public void setSortMode(SortMode sortMode) {
        this.sortMode = sortMode;
    }

    public ListMode getListMode() {
        return listMode;
    }

    void setListMode(ListMode listMode) {
        this.listMode = listMode;
        // INVISIBLE rather than GONE keeps the hidden list laid out.
        albumListView.setVisibility(listMode == ListMode.ALBUM ? View.VISIBLE : View.INVISIBLE);
        if (photoListView != null) {
            photoListView.setVisibility(listMode == ListMode.PHOTO ? View.VISIBLE : View.INVISIBLE);
        }
        refreshTitle();
    }

    public void setSortButtonImage() {
        // The button shows the mode a tap switches to.
        sortButton.setImageDrawable(GlobalResource.getDrawable(sortMode == SortMode.BIG ? "gallery_thumb_shadow" : "gallery_thumb_extend", context));
    }

    private void onSortButtonClick() {
        // Ignored until the grid exists.
        if (photoListView == null) return;

        SortMode previous = sortMode;
        sortMode = (sortMode == SortMode.BIG) ? SortMode.SMALL : SortMode.BIG;

        // The mode is switched before asking the grid to refresh; if refreshPhotoSortMode returns
        // false, the previous mode is restored and neither the preference nor the button image
        // changes.
        if (photoListView.refreshPhotoSortMode()) {
            // apply() stores the value asynchronously and does not block the tap.
            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putInt(PreferenceKey, sortMode.asInt()).apply();
            setSortButtonImage();
        } else {
            sortMode = previous;
        }
    }

    void refreshTitle() {
        GalleryPictureInfoList list = GalleryPictureInfoList.getInstance();
        // The album name appears only in photo mode with at least one album; otherwise the generic
        // title shows with no arrow and the sort button is hidden.
        if (listMode == ListMode.PHOTO && list.getAlbumSize() > 0) {
            titleTextView.setText(list.getAlbumName(list.getIndex()));
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, GlobalResource.getDrawable("gallery_arrow_up", context), null);
            sortButton.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setText(GlobalResource.getString("photos"));
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            sortButton.setVisibility(View.INVISIBLE);
        }
    }
}
