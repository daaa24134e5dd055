/*
 * Registers a ContentProvider under the MediaStore authority that serves fixed picture rows, then
 * starts GalleryActivity with a "requestCode" extra and drives it. The scenarios cover album
 * ordering, opening an album, picking a photo, going back and refusing the read permission. Every
 * list query records its sort order in the static lastSortOrder, which setUp clears, so a test can
 * tell whether any listing happened. Helpers find views by their shown text and walk the view tree
 * for visible grid cells. Each start and album open idles the main looper for 100 ms so posted
 * loading finishes before assertions.
 */
package com.privodex.support.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalFeature;
import com.privodex.rookie.MainActivity;
import com.privodex.rookie.capture.CaptureActivity;
import com.privodex.support.gallery.manager.GalleryStoreManager;
import com.privodex.support.gallery.manager.GalleryViewManager;
import com.privodex.support.gallery.model.GalleryPictureInfo;
import com.privodex.support.gallery.model.GalleryPictureInfoList;
import com.privodex.support.gallery.ui.GalleryPhotoListItemLayout;
import com.privodex.util.SupportUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The gallery as the app registers it (Application: home 1001, social 1002, double exposure
 * 1003), over MediaStore rows served by a test provider.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    // MediaStore rows, newest first as the provider answers "date_added DESC"
    static final Object[][] ROWS = {
            // _id, _data, bucket_id, bucket_display_name, orientation, width, height
            {41L, "/sdcard/DCIM/Camera/d.jpg", 10, "Camera", 0, 400, 300},
            {40L, "/sdcard/Pictures/Shots/c.jpg", 20, "Shots", 90, 300, 400},
            {31L, "/sdcard/DCIM/Camera/b.jpg", 10, "Camera", 0, 400, 300},
            {30L, "/sdcard/Pictures/App/a.jpg", 30, "APPNAME", 0, 400, 300},
    };

    /**
     * Written only by list queries; null after setUp means the gallery never listed pictures.
     */
    static String lastSortOrder;

    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A URI ending in digits is a single-picture lookup, such as the Images URI with id 40
            // appended. It gets a one-row cursor holding only the MIME type, and the sort order is
            // not recorded.
            if (uri.getLastPathSegment().matches("\\d+")) {
                MatrixCursor single = new MatrixCursor(new String[] {MediaStore.MediaColumns.MIME_TYPE});
                single.addRow(new Object[] {"image/jpeg"});
                return single;
            }
            lastSortOrder = sortOrder;
            // The cursor uses the gallery's own COLUMNS, so each row's values must follow that
            // column order, as the comment on ROWS lists it.
            MatrixCursor cursor = new MatrixCursor(GalleryPictureInfo.COLUMNS);
            for (Object[] row : ROWS) {
                // Cloning keeps the static ROWS unchanged when the album name is swapped in.
                Object[] copy = row.clone();
                // The placeholder becomes the app's real name, so this album is recognised as the
                // app's own and listed first.
                if ("APPNAME".equals(copy[3])) copy[3] = GlobalFeature.getAppName();
                cursor.addRow(copy);
            }
            return cursor;
        }

        /**
         * Writes are ignored; only querying matters here.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        lastSortOrder = null;
        // Registering under MediaStore.AUTHORITY makes every MediaStore URI the activity queries
        // resolve to this provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    private ActivityController<GalleryActivity> start(int requestCode) {
        Intent intent = new Intent(app, GalleryActivity.class).putExtra("requestCode", requestCode);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        // A 100 ms idle lets loads posted during startup run before the caller looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller;
    }

    /** The first view on screen showing the text, as a user finds it. */
    private static View shown(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns null when no view shows the text, which the refused-permission test relies on.
        return views.isEmpty() ? null : views.get(0);
    }

    /** The photo grid's cells on screen. */
    private static ArrayList<GalleryPhotoListItemLayout> cells(View view, ArrayList<GalleryPhotoListItemLayout> found) {
        // isShown needs the view and all its ancestors to be visible and attached, so cells inside
        // a hidden list are skipped; the search is depth-first in child order.
        if (view instanceof GalleryPhotoListItemLayout && view.isShown()) found.add((GalleryPhotoListItemLayout) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) cells(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    private void openAlbum(Activity activity, String name) {
        ((View) shown(activity, name).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void listsAlbumsAppAlbumFirstAndPhotosNewestFirst() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        GalleryActivity activity = start(1001).get();

        // The exact string is "date_added DESC", so pictures come newest first.
        assertEquals(MediaStore.Images.Media.DATE_ADDED + " DESC", lastSortOrder);
        GalleryViewManager viewManager = GalleryViewManager.getManager(activity);
        assertEquals(GalleryViewManager.ListMode.ALBUM, viewManager.getListMode());
        assertNotNull(shown(activity, "Shots"));

        // The app's own album first, then by name: Camera, Shots
        GalleryPictureInfoList list = GalleryPictureInfoList.getInstance();
        // The app's album leads even though its name sorts among the others, and the rest follow
        // by name: Camera, then Shots.
        assertEquals(GlobalFeature.getAppName(), list.getAlbumName(0));
        assertEquals("Camera", list.getAlbumName(1));
        assertEquals("Shots", list.getAlbumName(2));

        // Opening Camera shows its photos newest first in the grid of the saved column count,
        // the first rows' pictures loaded on the spot and shown
        openAlbum(activity, "Camera");
        ArrayList<GalleryPhotoListItemLayout> cells = cells(activity.getWindow().getDecorView(), new ArrayList<>());
        // Camera holds the rows with ids 41 and 31, so exactly two cells are shown.
        assertEquals(2, cells.size());
        for (GalleryPhotoListItemLayout cell : cells) {
            assertTrue(cell.getPictureImageView().isShown());
            assertNotNull(cell.getPictureImageView().getDrawable());
        }
        assertEquals(GalleryViewManager.ListMode.PHOTO, viewManager.getListMode());
        assertEquals(2, list.getPictureInfoSize());
        // The provider's newest-first order survives into the list, so 41 precedes 31.
        assertEquals(41L, list.getPictureInfo(0).getId());
        assertEquals(31L, list.getPictureInfo(1).getId());
        assertEquals(4, viewManager.getSortMode().asInt());
        assertNotNull(viewManager.getPhotoListView());

        // Back in the photo grid returns to the albums
        activity.onBackPressed();
        assertEquals(GalleryViewManager.ListMode.ALBUM, viewManager.getListMode());
    }

    @Test
    public void pickingAPhotoStartsTheEditActivityWithItsExtras() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        GalleryActivity activity = start(1003).get();
        // A 4 by 4 bitmap is cached under "P40", matching the Shots picture with id 40, so its
        // cell has a thumbnail without decoding a file.
        GalleryStoreManager.getManager().saveCacheBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "P40");
        openAlbum(activity, "Shots");

        // The picture was copied out of MediaStore before (the copy is reused)
        File copy = new File(SupportUtil.getLegacyPath(activity, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 40)));
        copy.getParentFile().mkdirs();
        // A few bytes are enough for a file to exist at that path.
        Files.write(copy.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2});

        // Shots holds one picture, so the first shown cell is picture 40.
        cells(activity.getWindow().getDecorView(), new ArrayList<>()).get(0).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("image/jpeg", started.getType());
        assertEquals(40L, started.getLongExtra(GalleryActivity.INTENT_ID, -1));
        // 90 is the orientation value from picture 40's row.
        assertEquals(90, started.getIntExtra("Orientation", -1));
        assertEquals(GalleryActivity.SHARED_KEY, started.getStringExtra("SharedKey"));
        // Double-exposure mode (1003) sends the request code produced by defaultRequestCode for
        // the selected-photo constant.
        assertEquals(GalleryActivity.defaultRequestCode(GalleryActivity.REQ_DOUBLE_EXPOSURE_GALLERY_INTENT_SELECTED_PHOTO), started.getIntExtra("requestCode", -1));
        // The data URI points at the copied file, not at the MediaStore entry.
        assertEquals(copy.getPath(), started.getData().getPath());
        // The gallery sets RESULT_OK and finishes after starting the editor.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoWhoseCopyFailsDoesNothingOnTap() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        GalleryActivity activity = start(1003).get();
        // Its thumbnail loads; the file itself is gone (the provider serves none)
        GalleryStoreManager.getManager().saveCacheBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "P40");
        openAlbum(activity, "Shots");

        // No copy file exists in this test, so the tap starts no activity and the gallery stays
        // open.
        cells(activity.getWindow().getDecorView(), new ArrayList<>()).get(0).performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelInHomeModeReturnsToTheCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        GalleryActivity activity = start(1001).get();

        activity.onBackPressed();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        // CLEAR_TOP is set, so the camera activity already in the back stack is brought forward
        // instead of being stacked again.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(started.hasExtra("start"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedReadPermissionLeavesTheGalleryEmpty() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The picture list is a static singleton, so albums loaded by earlier tests are cleared
        // first; otherwise "Camera" could still be on screen.
        GalleryPictureInfoList.getInstance().removeKeyList();
        GalleryPictureInfoList.getInstance().removeHashMap();
        ActivityController<GalleryActivity> controller = start(1001);
        GalleryActivity activity = controller.get();

        // The request goes out; the system answers "denied"
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.READ_MEDIA_IMAGES}, new int[] {-1});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Still null, so after the refusal the provider was never asked for a listing.
        assertNull(lastSortOrder);
        assertNull(shown(activity, "Camera"));
    }
}
