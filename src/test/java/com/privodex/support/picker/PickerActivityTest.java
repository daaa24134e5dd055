/*
 * Robolectric tests drive PickerActivity and PickerPreviewActivity against a content provider that
 * stands under the MediaStore authority and serves four fixed rows: one video and three JPEG
 * images. Before each test, setUp pauses the Choreographer, registers the provider and grants the
 * media read permissions. settle then moves the main looper forward in 100 ms steps, with short
 * real sleeps, so background loads and the results they post can land. The touch helpers send
 * synthetic MotionEvents to the decor view at window coordinates, so every tap goes through the
 * real hit testing. Several tests check or reset the selection held by PickerService.service() so
 * that later steps start from a known state.
 */
package com.privodex.support.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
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
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.privodex.av.asset.Asset;
import com.privodex.av.edit.EditActivity;
import com.privodex.support.picker.ui.PickerGridItemLayout;
import com.privodex.support.picker.ui.order.PickerOrderLayout;
import com.privodex.ui.order.ui.OrderItemLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The picker over MediaStore.Files rows served by a test provider: tabs, tray, back.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerActivityTest {

    /**
     * Projection that every cursor here uses, in the same order as each ROWS entry; index 14 is
     * MEDIA_TYPE, which query filters on, and row() relies on the same layout for Asset.valueOf.
     */
    static final String[] COLUMNS = {
            MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.MediaColumns.RELATIVE_PATH,
            MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_TAKEN, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.ORIENTATION, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DURATION, MediaStore.Files.FileColumns.MEDIA_TYPE
    };

    /**
     * Row 0 is the only video, with a 5000 ms duration; rows 1 to 3 are images in two buckets, ids
     * 10 and 20; ids and dates run downward from the first row to the last.
     */
    static final Object[][] ROWS = {
            {6L, "/sdcard/DCIM/Camera/b.mp4", "DCIM/Camera/", 10, "Camera", "b.mp4", "2000", "2000", 640, 480, 0, "video/mp4", 100, 5000L, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO},
            {5L, "/sdcard/DCIM/Camera/a.jpg", "DCIM/Camera/", 10, "Camera", "a.jpg", "1000", "1000", 400, 300, 0, "image/jpeg", 100, 0L, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE},
            {4L, "/sdcard/Pictures/Shots/c.jpg", "Pictures/Shots/", 20, "Shots", "c.jpg", "500", "500", 300, 400, 0, "image/jpeg", 100, 0L, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE},
            {3L, "/sdcard/Pictures/Shots/d.jpg", "Pictures/Shots/", 20, "Shots", "d.jpg", "400", "400", 300, 400, 0, "image/jpeg", 100, 0L, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE},
    };

    /**
     * Registered under MediaStore.AUTHORITY in setUp, so the app's MediaStore queries and file
     * opens reach it; it ignores the uri, projection, selection text and sort order.
     */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor always carries the full COLUMNS set, whatever projection was asked for.
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            // With selectionArgs {String.valueOf(MEDIA_TYPE_IMAGE)} the loop keeps rows 1 to 3;
            // null args, or more than one arg, keep all four rows.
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
                // Each call writes a fresh temp file, so every uri gets the same 4 by 3 image.
                File file = File.createTempFile("media", ".jpg");
                Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                // The descriptor is opened only after try-with-resources has closed the stream, so
                // the JPEG is complete on disk when it is read.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                // openFile may throw only FileNotFoundException, so the IO failure is rethrown as
                // one, with its message kept.
                throw new FileNotFoundException(e.getMessage());
            }
        }

        /**
         * The provider is read-only: type lookup gives null, and insert, delete and update change
         * nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Frames (and so the tray's animations) run only as far as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        // Registered before any activity is built, so the picker's first query already reaches
        // this provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Both media permissions are granted so the picker loads without asking; the first-launch
        // test denies them again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    /**
     * Twenty rounds of 100 ms looper time plus 20 ms of real sleep give 2 s of virtual time and at
     * least 400 ms of real time; the sleeps let worker threads finish and post back, and the next
     * idleFor runs what they posted. An interrupt ends the wait early.
     */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    /**
     * Builds an Asset from one row of ROWS through a one-row cursor moved onto its only row;
     * row(0) is the video and row(1) is a.jpg.
     */
    private static Asset row(int index) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        cursor.addRow(ROWS[index]);
        cursor.moveToFirst();
        return Asset.valueOf(cursor, Asset.Type.UNKNOWN);
    }

    @Test
    public void tabsListTheMedia() {
        ActivityController<PickerActivity> controller = Robolectric.buildActivity(PickerActivity.class, new Intent(app, PickerActivity.class)).setup();
        PickerActivity activity = controller.get();
        settle();

        TabLayout tabs = activity.getRootLayout().getTabLayout();
        assertEquals(3, tabs.getTabCount());
        assertEquals("All", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("Videos", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());
        assertEquals("Photos", ((TextView) tabs.getTabAt(2).getCustomView()).getText().toString());
        // The service's cursor for key 2 must hold all four provider rows, the video included.
        Cursor all = PickerService.service().getCursor(2);
        assertNotNull(all);
        assertEquals(4, all.getCount());
    }

    /** The grid's cells on screen, in order. */
    private static void cells(View view, List<PickerGridItemLayout> out) {
        if (view instanceof PickerGridItemLayout && view.getGlobalVisibleRect(new Rect())) {
            out.add((PickerGridItemLayout) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) cells(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * down is the gesture's down time and at is this event's time; meta state 0. The event goes to
     * root's dispatch, the same route a real finger takes.
     */
    private static void touch(View root, int action, long down, long at, float x, float y) {
        root.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
    }

    /**
     * Presses at offset (dx, dy) from the view's top-left in window coordinates; the 50 ms between
     * down and up keeps the gesture a tap rather than a long press.
     */
    private static void tap(View root, View view, int dx, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        touch(root, MotionEvent.ACTION_DOWN, t, t, at[0] + dx, at[1] + dy);
        touch(root, MotionEvent.ACTION_UP, t, t + 50, at[0] + dx, at[1] + dy);
        settle();
    }

    @Test
    public void threeTappedPhotosStandInTheTrayWithThumbnailsAndReorderThenDeleteDropsTheTappedOne() throws InterruptedException {
        PickerActivity activity = Robolectric.buildActivity(PickerActivity.class, new Intent(app, PickerActivity.class)).setup().get();
        settle();
        // Opens the Photos tab by clicking its tab view.
        activity.getRootLayout().getTabLayout().getTabAt(2).view.performClick();
        settle();
        View root = activity.getWindow().getDecorView();
        List<PickerGridItemLayout> grid = new ArrayList<>();
        cells(root, grid);
        // Only the three image rows show as cells; the video is not among them.
        assertEquals(3, grid.size());
        for (PickerGridItemLayout cell : grid) {
            // Glide drew the photo into the cell
            assertNotNull(cell.getThumbnailBitmap());
            // Each click selects one photo; settling after each click lets the tray and the title
            // update before the next one.
            cell.performClick();
            settle();
        }
        assertEquals("3 photos", PickerService.service().getSelectedAssetTitleText());
        assertEquals("00:09", PickerService.service().getSelectedAssetTimeText());

        // all three stand in the tray, side by side
        List<OrderItemLayout> tray = activity.getRootLayout().getOrderLayout().getContentLayout().getItems("asset_item_info");
        for (OrderItemLayout item : tray) {
            assertTrue(item.getGlobalVisibleRect(new Rect()));
        }

        // the first is pressed, held and drawn onto the third
        Object second = tray.get(1).getItemData().get("asset_item_info");
        int[] from = new int[2], to = new int[2];
        tray.get(0).getLocationInWindow(from);
        tray.get(2).getLocationInWindow(to);
        long t = SystemClock.uptimeMillis();
        touch(root, MotionEvent.ACTION_DOWN, t, t, from[0] + 30, from[1] + 30);
        // The finger stays down for 200 ms of looper time before it moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        for (int i = 1; i <= 10; i++) {
            // Each step moves x by a tenth of the gap between the first and third items, with y
            // held on the first item's row; with from[0]=0 and to[0]=400, step 5 sits at
            // 30+200=230. Event times rise 16 ms per step from t+216.
            touch(root, MotionEvent.ACTION_MOVE, t, t + 200 + i * 16, from[0] + 30 + (to[0] - from[0]) * i / 10f, from[1] + 30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // The finger lifts over the third item at t+400, 184 ms after the last move.
        touch(root, MotionEvent.ACTION_UP, t, t + 400, to[0] + 30, to[1] + 30);
        settle();

        // the new first is tapped, then its delete corner
        OrderItemLayout first = tray.get(0);
        // With the first item dropped onto the third, the old second item is now first.
        assertSame(second, first.getItemData().get("asset_item_info"));
        // A tap at (30, 30) selects the item; the tap at (8, 8) then hits its delete corner.
        tap(root, first, 30, 30);
        tap(root, first, 8, 8);

        assertEquals(2, tray.size());
        assertFalse(PickerService.service().selectedItemList.contains(second));
        assertEquals("2 photos", PickerService.service().getSelectedAssetTitleText());

        // the other two are deleted; OK is tapped while the last one fades out of the tray
        tap(root, tray.get(0), 30, 30);
        tap(root, tray.get(0), 8, 8);
        // Selects the last remaining item, whose delete corner is pressed by hand below, so settle
        // does not run before OK.
        tap(root, tray.get(0), 30, 30);
        int[] at = new int[2];
        tray.get(0).getLocationInWindow(at);
        t = SystemClock.uptimeMillis();
        touch(root, MotionEvent.ACTION_DOWN, t, t, at[0] + 8, at[1] + 8);
        touch(root, MotionEvent.ACTION_UP, t, t + 50, at[0] + 8, at[1] + 8);
        // Only one 16 ms frame runs, so the last item's fade-out is still going when OK is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        View ok = ((PickerOrderLayout) activity.getRootLayout().getOrderLayout()).getPickerOkButton();
        ok.getLocationInWindow(at);
        t = SystemClock.uptimeMillis();
        touch(root, MotionEvent.ACTION_DOWN, t, t, at[0] + ok.getWidth() / 2f, at[1] + ok.getHeight() / 2f);
        touch(root, MotionEvent.ACTION_UP, t, t + 50, at[0] + ok.getWidth() / 2f, at[1] + ok.getHeight() / 2f);
        // the OK worker is done (the serial executor reaches the next task) and hands the editor's
        // start to the main thread, which the removal runs on
        CountDownLatch worker = new CountDownLatch(1);
        // The countdown is queued behind the OK worker's task; the 5 s await bounds the wait if
        // that task never ends.
        AsyncTask.execute(worker::countDown);
        assertTrue(worker.await(5, TimeUnit.SECONDS));
        // The editor's start is still waiting on the main looper, which has not been idled yet.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        settle();
        assertEquals(EditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Once the looper has run, the tray and the service selection are both empty.
        assertEquals(0, tray.size());
        assertEquals(0, PickerService.service().selectedItemList.size());
    }

    @Test
    public void okTapReachesTheButtonWhenThePickerSitsBelowTheWindowTop() {
        ActivityController<PickerActivity> controller = Robolectric.buildActivity(PickerActivity.class, new Intent(app, PickerActivity.class)).setup();
        PickerActivity activity = controller.get();
        // The content starts below the window's top, as under a status bar
        activity.findViewById(android.R.id.content).setPadding(0, 100, 0, 0);
        settle();
        // a.jpg is selected straight through the activity's click handler, which shows the tray
        // and its OK button.
        activity.onAssetItemClicked(row(1), null);
        settle();
        PickerOrderLayout order = (PickerOrderLayout) activity.getRootLayout().getOrderLayout();
        final boolean[] ok = {false};
        // Replaces the activity's OK handler, so the tap only sets the flag and starts no editor.
        order.setOnPickerOkButtonClickListener(() -> ok[0] = true);

        View button = order.getPickerOkButton();
        int[] at = new int[2];
        button.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        touch(root, MotionEvent.ACTION_DOWN, t, t, at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f);
        touch(root, MotionEvent.ACTION_UP, t, t + 50, at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f);
        // The picker's end empties the shared selection
        controller.pause().stop().destroy();

        // The flag is checked only after destroy, so it must have been set while the touches were
        // dispatched.
        assertTrue(ok[0]);
    }

    @Test
    public void unsupportedVideoShowsItsMessageAndStaysOutOfTheTray() {
        PickerActivity activity = Robolectric.buildActivity(PickerActivity.class, new Intent(app, PickerActivity.class)).setup().get();
        settle();

        int before = PickerService.service().selectedItemList.size();
        // row(0) is the video, the one unsupported item.
        activity.onAssetItemClicked(row(0), null);
        settle();

        // The selection size is unchanged, so the video was never added.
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

        // The extras ask the preview for tab index 2 and item position 1 within that tab.
        Intent intent = new Intent(app, PickerPreviewActivity.class)
                .putExtra("current_selected_fragment", 2)
                .putExtra("selected_asset_position", 1);
        PickerPreviewActivity preview = Robolectric.buildActivity(PickerPreviewActivity.class, intent).setup().get();
        settle();
        assertEquals(1, preview.mViewPager.getCurrentItem());

        // Adding from the preview sends the shown position back as the result and finishes the
        // preview.
        preview.onPickerAddButtonClicked();

        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(1, shadowOf(preview).getResultIntent().getIntExtra("position", -1));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void firstLaunchAsksForTheMediaAndSetsUpWhenGrantedInTheSettingsScreen() {
        // With both permissions denied, the picker must ask for them before it loads anything.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        PickerActivity activity = Robolectric.buildActivity(PickerActivity.class, new Intent(app, PickerActivity.class)).setup().get();
        settle();

        // The system dialog is asked for, not the settings screen
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // Robolectric records the permission request as an activity started for result with
        // ACTION_REQUEST_PERMISSIONS.
        assertEquals(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Denied there: the app's own page of the settings opens
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1, -1});
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Granted there and back: the picker is set up
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // The result code is RESULT_CANCELED, so the setup that follows rests on the permission
        // check, not on the code.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(3, activity.getRootLayout().getTabLayout().getTabCount());
    }

    @Test
    public void selectedAssetsLoadOffTheCallingThread() throws InterruptedException {
        PickerService service = PickerService.service();
        // One selected image gives loadAssetItemList something to load.
        service.addSelectedAsset(row(1));
        CountDownLatch loaded = new CountDownLatch(1);
        Thread[] ranOn = new Thread[1];

        service.loadAssetItemList(app, (pickerService, assetList) -> {
            // The array holds the thread, since the lambda can only capture effectively final
            // locals.
            ranOn[0] = Thread.currentThread();
            loaded.countDown();
        });

        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        // The selection is reset before the thread check, so a failed assertion does not leave
        // a.jpg selected for later tests.
        service.resetSelectedAssetList();
        assertNotSame(Thread.currentThread(), ranOn[0]);
    }

    @Test
    public void backReturnsPickerBack() {
        PickerActivity activity = Robolectric.buildActivity(PickerActivity.class, new Intent(app, PickerActivity.class)).setup().get();
        settle();

        // Back finishes the picker with RESULT_OK and a "function" extra of "picker_back", which
        // the caller can tell apart from a real pick.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("picker_back", shadowOf(activity).getResultIntent().getStringExtra("function"));
    }
}
