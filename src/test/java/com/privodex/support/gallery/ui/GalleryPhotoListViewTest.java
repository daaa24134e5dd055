/*
 * Serves 60 pictures in a single album and checks that the photo grid, shown again at a saved
 * scroll offset, fills its window with cells. The flow opens the gallery in home mode with the
 * read permission granted, taps the album, scrolls the grid and goes back. The saved offset is
 * then handed to GalleryControlManager before asking it to show the grid. The provider ignores the
 * URI and sort order and answers every query with the same list, single-picture lookups included.
 * Every step is followed by a 100 ms looper idle.
 */
package com.privodex.support.gallery.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.support.gallery.GalleryActivity;
import com.privodex.support.gallery.manager.GalleryControlManager;
import com.privodex.support.gallery.manager.GalleryViewManager;
import com.privodex.support.gallery.model.GalleryPictureInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The photo grid of one album with more pictures than a screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryPhotoListViewTest {

    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(GalleryPictureInfo.COLUMNS);
            // Ids 200 down to 141 make 60 rows, newest first, all in bucket 10 under "Camera".
            for (long id = 200; id > 140; id--) {
                cursor.addRow(new Object[] {id, "/sdcard/DCIM/Camera/" + id + ".jpg", 10, "Camera", 0, 400, 300});
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    private static void idle() {
        // 100 ms of looper time lets posted layout and image loading run between steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Cells a user sees in the grid's window. */
    private static int cellsOnScreen(View view) {
        // A cell counts only if it and its ancestors are shown and some part of it lies in the
        // window; the walk does not descend into cells.
        if (view instanceof GalleryPhotoListItemLayout) return view.isShown() && view.getGlobalVisibleRect(new Rect()) ? 1 : 0;
        int count = 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) count += cellsOnScreen(((ViewGroup) view).getChildAt(i));
        return count;
    }

    private GalleryActivity openCameraAlbum() {
        Application app = RuntimeEnvironment.getApplication();
        // The provider is registered before the activity starts, because the activity lists
        // pictures while it starts.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class).putExtra("requestCode", 1001)).setup().get();
        idle();
        ArrayList<View> album = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(album, "Camera", View.FIND_VIEWS_WITH_TEXT);
        ((View) album.get(0).getParent()).performClick();
        idle();
        return activity;
    }

    @Test
    public void gridShownAgainAtItsSavedOffsetHasCellsOnScreen() {
        GalleryActivity activity = openCameraAlbum();

        // Scrolled down the album, then back to the albums, which keeps the spot
        GalleryPhotoListView list = GalleryViewManager.getManager(activity).getPhotoListView();
        // 600 pixels down scrolls well past the first rows, so a restored offset is clearly
        // nonzero.
        list.scrollView.scrollTo(0, 600);
        idle();
        // Back returns to the album list; the grid keeps its scrollPhotoListOffsetY.
        activity.onBackPressed();
        idle();

        // Shown again at the kept spot, as the gallery does when it comes back from the editor
        GalleryControlManager.getManager().setSelectedPhotoListOffset(list.scrollPhotoListOffsetY);
        GalleryControlManager.getManager().showPhotoListViewImmediately();
        idle();

        // A positive scroll shows that the saved offset was applied.
        assertTrue(list.scrollView.getScrollY() > 0);
        // Rows of four fill the grid's window, not just a row peeking out under the title
        assertTrue(cellsOnScreen(list) > 4);
    }
}
