package com.privodex.support.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.privodex.av.asset.Asset;
import com.privodex.support.picker.ui.order.PickerOrderLayout;
import com.privodex.support.picker.ui.order.ui.PickerOrderContentLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The picker over MediaStore.Files rows served by a test provider: tabs, tray, back.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerActivityTest {

    static final String[] COLUMNS = {
            MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.MediaColumns.RELATIVE_PATH,
            MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_TAKEN, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.ORIENTATION, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DURATION, MediaStore.Files.FileColumns.MEDIA_TYPE
    };

    static final Object[][] ROWS = {
            {6L, "/sdcard/DCIM/Camera/b.mp4", "DCIM/Camera/", 10, "Camera", "b.mp4", "2000", "2000", 640, 480, 0, "video/mp4", 100, 5000L, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO},
            {5L, "/sdcard/DCIM/Camera/a.jpg", "DCIM/Camera/", 10, "Camera", "a.jpg", "1000", "1000", 400, 300, 0, "image/jpeg", 100, 0L, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE},
            {4L, "/sdcard/Pictures/Shots/c.jpg", "Pictures/Shots/", 20, "Shots", "c.jpg", "500", "500", 300, 400, 0, "image/jpeg", 100, 0L, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE},
    };

    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (Object[] row : ROWS) {
                // A single media type asked for: keep only that type
                if (selectionArgs != null && selectionArgs.length == 1 && !String.valueOf(row[14]).equals(selectionArgs[0])) continue;
                cursor.addRow(row);
            }
            return cursor;
        }

        // A small JPEG (the photo's bytes)
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                File file = File.createTempFile("media", ".jpg");
                Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    private static Asset row(int index) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        cursor.addRow(ROWS[index]);
        cursor.moveToFirst();
        return Asset.valueOf(cursor, Asset.Type.UNKNOWN);
    }

    @Test
    public void tabsListMediaAndTappedItemsGoToTheTrayWithCountsAndTime() {
        ActivityController<PickerActivity> controller = Robolectric.buildActivity(PickerActivity.class, new Intent(app, PickerActivity.class)).setup();
        PickerActivity activity = controller.get();
        settle();

        TabLayout tabs = activity.getRootLayout().getTabLayout();
        assertEquals(3, tabs.getTabCount());
        assertEquals("All", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("Videos", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());
        assertEquals("Photos", ((TextView) tabs.getTabAt(2).getCustomView()).getText().toString());
        Cursor all = PickerService.service().getCursor(2);
        assertNotNull(all);
        assertEquals(3, all.getCount());

        // The tray is built from the classes registered for "PICKER"
        assertTrue(activity.getRootLayout().getOrderLayout() instanceof PickerOrderLayout);

        activity.onAssetItemClicked(row(1), null);
        activity.onAssetItemClicked(row(2), null);
        settle();

        assertEquals(2, PickerService.service().selectedItemList.size());
        assertEquals(View.VISIBLE, activity.getRootLayout().getOrderLayout().getVisibility());
        assertEquals("2 photos", PickerService.service().getSelectedAssetTitleText());
        assertEquals("00:06", PickerService.service().getSelectedAssetTimeText());
        assertEquals(2, activity.getRootLayout().getOrderLayout().getContentLayout().getItems("asset_item_info").size());

        // Deleting the first tray item updates the counts
        activity.onOrderItemRemoving(0, false);
        assertEquals(1, PickerService.service().selectedItemList.size());
        assertEquals("1 photo", PickerService.service().getSelectedAssetTitleText());
        assertTrue(activity.getRootLayout().getOrderLayout().getContentLayout() instanceof PickerOrderContentLayout);
    }

    @Test
    public void unsupportedVideoShowsItsMessageAndStaysOutOfTheTray() {
        PickerActivity activity = Robolectric.buildActivity(PickerActivity.class, new Intent(app, PickerActivity.class)).setup().get();
        settle();

        int before = PickerService.service().selectedItemList.size();
        activity.onAssetItemClicked(row(0), null);
        settle();

        assertEquals(before, PickerService.service().selectedItemList.size());
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This file is not supported.", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void previewShowsTheTappedItemAndAddReturnsItsPosition() {
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, new Intent(app, PickerActivity.class)).setup().get();
        settle();
        // The photos tab
        picker.getRootLayout().getViewPager().setCurrentItem(2, false);
        settle();
        assertEquals(4, PickerService.service().getSelectedType());

        Intent intent = new Intent(app, PickerPreviewActivity.class)
                .putExtra("current_selected_fragment", 2)
                .putExtra("selected_asset_position", 1);
        PickerPreviewActivity preview = Robolectric.buildActivity(PickerPreviewActivity.class, intent).setup().get();
        settle();
        assertEquals(1, preview.mViewPager.getCurrentItem());

        preview.onPickerAddButtonClicked();

        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(1, shadowOf(preview).getResultIntent().getIntExtra("position", -1));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void backReturnsPickerBack() {
        PickerActivity activity = Robolectric.buildActivity(PickerActivity.class, new Intent(app, PickerActivity.class)).setup().get();
        settle();

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("picker_back", shadowOf(activity).getResultIntent().getStringExtra("function"));
    }
}
