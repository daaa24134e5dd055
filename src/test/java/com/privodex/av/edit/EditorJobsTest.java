package com.privodex.av.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;


import com.privodex.GlobalContext;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.av.edit.commander.ClipCommander;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.edit.ui.menu.MenuButton;
import com.privodex.av.edit.ui.menu.MenuItem;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.av.multitrack.studio.StudioManager;
import com.privodex.lang.OptionMap;
import com.privodex.payment.billing.BillingClient;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.support.picker.PickerActivity;
import com.privodex.support.picker.PickerService;
import com.privodex.support.picker.ui.PickerGridItemLayout;
import com.privodex.support.picker.ui.order.PickerOrderLayout;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.ui.timeline.layout.ClipLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The video editor's jobs from its start: two photos tapped in the picker and its OK open the editor
 * (its window drawn each frame), which then plays and seeks, opens a commander, undoes and redoes and
 * saves its project.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobsTest {

    @Before
    public void setUp() throws Exception {
        // The timeline's tap-here hint loops its animation for as long as it is attached. With
        // frames that advance the clock by themselves, idle() would never run out of frames, so
        // frames here run only as far as idle() moves the clock.
        ShadowChoreographer.setPaused(true);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        window = null;
    }

    static final String[] COLUMNS = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_TAKEN,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DURATION, MediaStore.Files.FileColumns.MEDIA_TYPE};

    /** The photos on the device: ids 1 and 2, 800 x 600. */
    static final int PHOTOS = 2, PHOTO_WIDTH = 800, PHOTO_HEIGHT = 600;

    /** The device's media store, holding the photos as JPEG files. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (long id = PHOTOS; id >= 1 && (args == null || args.length != 1 || args[0].equals(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE))); id--) {
                cursor.addRow(new Object[]{id, imageFile(String.valueOf(id)).getPath(), id + ".jpg", 10, "Camera", id * 1000,
                        PHOTO_WIDTH, PHOTO_HEIGHT, "image/jpeg", imageFile(String.valueOf(id)).length(), 0L, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE});
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(imageFile(uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    private static File imageFile(String id) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media-" + id + ".jpg");
    }

    /** The window on screen, drawn once each 16 ms step as the device draws it, and the editor's activity. */
    static View window;
    static ActivityController<EditActivity> editActivity;
    private static Bitmap frame;

    static void idle() {
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (window != null && window.getWidth() > 0) {
                if (frame == null || frame.getWidth() != window.getWidth() || frame.getHeight() != window.getHeight()) {
                    frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                }
                window.draw(new Canvas(frame));
            }
        }
    }

    /** A finger put down where the view is drawn in the window, and lifted. */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The picker's grid cells drawn on screen. */
    private static void cells(View view, List<PickerGridItemLayout> out) {
        if (view instanceof PickerGridItemLayout && view.getGlobalVisibleRect(new Rect())) {
            out.add((PickerGridItemLayout) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) cells(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Lets the main looper and the player's own thread run until the condition holds, then lets
     * what that queued on the main looper run.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /** Taps the device's photos in the picker, then OK, and opens the editor the picker starts. */
    Editor openEditor() throws Exception {
        for (int id = 1; id <= PHOTOS; id++) {
            Bitmap bitmap = Bitmap.createBitmap(PHOTO_WIDTH, PHOTO_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff000000 | id * 0x403020);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(imageFile(String.valueOf(id)))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        PickerService.service().selectedItemList = new ArrayList<>();

        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class).setup().get();
        window = picker.getWindow().getDecorView();
        List<PickerGridItemLayout> grid = new ArrayList<>();
        idleUntil(() -> {
            grid.clear();
            cells(window, grid);
            return grid.size() == PHOTOS;
        });
        for (PickerGridItemLayout cell : grid) {
            tap(cell);
        }
        View ok = ((PickerOrderLayout) picker.getRootLayout().getOrderLayout()).getPickerOkButton();
        idleUntil(() -> ok.getAlpha() == 1f);
        tap(ok);
        idleUntil(() -> shadowOf(picker).peekNextStartedActivity() != null);

        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());

        editActivity = Robolectric.buildActivity(EditActivity.class, next).setup();
        EditActivity activity = editActivity.get();
        window = activity.getWindow().getDecorView();
        // The editor is made during the first frames and hands its track to the timeline on a
        // later one.
        idleUntil(() -> activity.mEditor != null && ((Editor) activity.mEditor).getTrack() != null
                && ((Editor) activity.mEditor).getTrack().getClips().size() == PHOTOS);
        idle();
        assertNotNull("editor created", activity.mEditor);
        return (Editor) activity.mEditor;
    }

    @Test
    public void pickerOkOpensEditorWithBothClipsOnTheTimeline() throws Exception {
        Editor editor = openEditor();

        MultiTrack track = editor.getTrack();
        assertEquals(2, track.getClips().size());
        for (Clip clip : track.getClips()) {
            assertTrue(clip instanceof AssetClip);
            // each picked image is copied into the project's own folder
            String image = ((AssetClip) clip).getImagePath();
            assertTrue(image.startsWith(track.getTrackPath() + "/clips/") && new File(image).exists());
            assertNotNull(editor.getTimelineLayout().getTimelineMainLayout().getClipLayoutByIdentifier(clip.getIdentifier()));
        }
    }

    @Test
    public void playPauseTimelineDragSeeksAndFullScreenOpensAndCloses() throws Exception {
        Editor editor = openEditor();

        tap(editor.mControlLayout.findViewById(R.id.av_play_button));
        idleUntil(() -> PlayerService.service().stateIsPlaying());
        assertTrue(PlayerService.service().stateIsPlaying());

        tap(editor.mControlLayout.findViewById(R.id.av_play_button));
        idleUntil(() -> !PlayerService.service().stateIsPlaying());
        assertFalse(PlayerService.service().stateIsPlaying());

        // a finger drawn to the left over the timeline scrolls it on and seeks the paused player there
        TimelineLayout timeline = editor.getTimelineLayout();
        long before = PlayerService.service().getTime().getValue();
        drag(timeline, timeline.getWidth() * 0.8f, timeline.getHeight() / 2f, -200);
        idleUntil(() -> PlayerService.service().getTime().getValue() == timeline.getTime().getValue());
        assertTrue(PlayerService.service().getTime().getValue() > before);
        assertEquals(timeline.getTime().getValue(), PlayerService.service().getTime().getValue());

        tap(editor.mControlLayout.findViewById(R.id.av_full_screen_button));
        idle();
        assertTrue(editor.mPlayLayout.isFullScreen());
        editor.getActivity().onBackPressed();
        idle();
        assertFalse(editor.mPlayLayout.isFullScreen());
    }

    /** The menu's button with the tag name. */
    private static View menuButton(Editor editor, String tagName) {
        for (MenuButton button : editor.mMenuLayout.getMenuButtons()) {
            if (tagName.equals(button.getItem().getTagName())) {
                return button;
            }
        }
        return null;
    }

    /** Opens a commander from the menu: it is made once the player hands over its frame. */
    private void clickMenu(Editor editor, String tagName) throws InterruptedException {
        tap(menuButton(editor, tagName));
        idleUntil(() -> editor.mEditingCommander != null);
        // Its view is made, its timeline attached and its enter transition run over the next second.
        for (int i = 0; i < 10; i++) {
            idle();
        }
    }

    @Test
    public void clipMenuOpensTheClipCommanderAndBackAndApplyReturnToTheEditor() throws Exception {
        Editor editor = openEditor();
        // a tap on the first clip drawn on the timeline selects it
        ClipLayout first = tapFirstClip(editor);
        assertEquals(first, editor.getTimelineLayout().getTimelineSelectedClipLayout());

        assertEquals(MenuItem.Type.CLASS_NAME, editor.mMenuLayout.getMenuItem("Clip").getType());
        clickMenu(editor, "Clip");
        assertTrue(editor.mEditingCommander instanceof ClipCommander);

        tap(editor.mEditingCommander.mTitleLayout.findViewById(R.id.av_back_button));
        idleUntil(() -> editor.mEditingCommander == null);
        assertNull(editor.mEditingCommander);

        clickMenu(editor, "Clip");
        assertNotNull(editor.mEditingCommander);
        tap(editor.mEditingCommander.mTitleLayout.findViewById(R.id.av_apply_button));
        idleUntil(() -> editor.mEditingCommander == null);
        assertNull(editor.mEditingCommander);
        assertEquals(2, editor.getTrack().getClips().size());
    }

    @Test
    public void clipCommanderKeepsItsPlayContentShownWhenItsControlsFadeOut() throws Exception {
        Editor editor = openEditor();
        tapFirstClip(editor);
        clickMenu(editor, "Clip");
        // the clip commander uses no seek bar, so its play controls fade out as it opens
        assertEquals(View.VISIBLE, editor.mEditingCommander.getPlayLayout().getContentLayout().getVisibility());
    }

    /**
     * Taps the first clip where the timeline draws it: half the clip's width from the timeline's left,
     * 4 px under the clip's top edge (its getTop() is within its parent), and returns its layout.
     */
    private static ClipLayout tapFirstClip(Editor editor) {
        TimelineLayout timeline = editor.getTimelineLayout();
        ClipLayout first = timeline.getTimelineMainLayout().getClipLayoutByIdentifier(editor.getTrack().getClip(0).getIdentifier());
        drag(timeline, first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f, 0);
        return first;
    }

    /**
     * A finger put down at (x, y) of the view where the window draws it, drawn to each dx to the
     * side in turn, held still and lifted (no fling).
     */
    private static void drag(View view, float x, float y, float... dxs) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        x += at[0];
        y += at[1];
        long t0 = SystemClock.uptimeMillis(), t = t0;
        float from = 0;
        window.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (float dx : dxs) {
            for (int i = 1; i <= 8; i++) {
                t += 16;
                window.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_MOVE, x + from + (dx - from) * i / 8, y, 0));
            }
            from = dx;
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t0, t + 172, MotionEvent.ACTION_MOVE, x + from, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t0, t + 172, MotionEvent.ACTION_UP, x + from, y, 0));
        idle();
    }

    @Test
    public void draggingAClipEdgeOnTheTimelineTrimsItWithNoGapSavesAndUndoesInOneStep() throws Exception {
        Editor editor = openEditor();
        TimelineLayout timeline = editor.getTimelineLayout();

        // a tap selects the first clip; its left edge, at the photo's start, drawn further left
        // changes no time: no undo step
        ClipLayout first = tapFirstClip(editor);
        float y = first.getTop() + first.getHeight() / 2f;
        int[] origin = new int[2], at = new int[2];
        timeline.getLocationInWindow(origin);
        first.getLocationInWindow(at);
        drag(timeline, at[0] - origin[0] + 8, y, -60);
        idle();
        assertFalse(editor.mTask.undoAvailable());

        // two drags bring its end into view; its right edge is drawn left
        drag(timeline, 300, y, -250);
        drag(timeline, 300, y, -250);
        idleUntil(() -> false);
        first = timeline.getTimelineMainLayout().getClipLayoutByIdentifier(editor.getTrack().getClip(0).getIdentifier());
        first.getLocationInWindow(at);
        drag(timeline, at[0] - origin[0] + first.getWidth() - 8, y, -100);
        idleUntil(() -> false);

        MultiTrack track = editor.getTrack();
        Clip trimmed = track.getClip(0);
        assertTrue(trimmed.getDurationPassRanged().getSeconds() < 3);
        assertEquals(trimmed.getDurationPassRanged().getValue(), track.getClip(1).getStart().getValue());
        assertEquals(trimmed.getDurationPassRanged().getSeconds() + 3, track.getTrackEndTimePassRanged().getSeconds(), 0.001);
        // the project was saved with the new total
        assertTrue(StudioManager.getTrackStringByIdentifier(track.getIdentifier())
                .contains(String.format("<total-duration value='%f'", track.getTrackEndTimePassRanged().getSeconds())));

        tap(editor.mTitleLayout.findViewById(R.id.av_undo_button));
        assertEquals(6, editor.getTrack().getTrackEndTimePassRanged().getSeconds(), 0.001);
        assertFalse(editor.mTask.undoAvailable());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void shopOpensThePaywallWithItsPlansOneUnderAnotherAndContinueEndsUnpaid() throws Exception {
        // This app sells no subscription: the plans get their prices as the store would give them.
        GlobalPayment.productChangePriceOffline(GlobalPayment.getPremiumMonthlyKey(), "$4.99");
        GlobalPayment.productChangePriceOffline(GlobalPayment.getPremiumYearlyKey(), "$39.99");
        GlobalPayment.productChangePriceOffline(GlobalPayment.getPremiumNormalKey(), "$69.99");
        List<String> failed = new ArrayList<>();
        GlobalPayment.registerOnPurchaseListener(new BillingClient.OnPurchaseListener() {
            @Override public void onPurchaseCompletion(ArrayList<String> keys, boolean wasOwned, boolean isOwned) { }
            @Override public void onPurchaseFailure(String key, int state, OptionMap response) { failed.add(key); }
        });
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        Editor editor = openEditor();

        tap(menuButton(editor, "Shop"));
        idleUntil(() -> false);
        SubscriptionLayout paywall = editor.mSubscriptionLayout;
        assertTrue(paywall.isShown());
        View top = paywall.findViewById(R.id.subscription_select_top_item);
        View middle = paywall.findViewById(R.id.subscription_select_middle_item);
        View bottom = paywall.findViewById(R.id.subscription_select_bottom_item);
        assertTrue(top.getBottom() <= middle.getTop() && middle.getBottom() <= bottom.getTop());
        assertEquals("$39.99", ((TextView) middle.findViewById(R.id.subscription_select_item_price)).getText().toString());
        assertEquals("$69.99", ((TextView) bottom.findViewById(R.id.subscription_select_item_price)).getText().toString());

        tap(paywall.findViewById(R.id.subscription_select_continue_button_layout));
        assertEquals(List.of(GlobalPayment.getPremiumYearlyKey()), failed);
        assertFalse(GlobalPayment.ownedPremium());

        tap(paywall.findViewById(R.id.subscription_back_button));
        idleUntil(() -> false);
        assertNull(paywall.getParent());

        // the watermark's close button (shown while premium is not owned) opens it as the Shop does
        tap(editor.mPlayLayout.getWatermarkLayout());
        assertTrue(editor.mSubscriptionLayout.isShown());

        // and in full screen, where the player and its watermark are drawn over the whole window
        // (on a phone's screen: on the host's 320x470 the full-screen controls lie over it)
        idleUntil(() -> false);
        tap(editor.mSubscriptionLayout.findViewById(R.id.subscription_back_button));
        idleUntil(() -> false);
        tap(editor.mControlLayout.findViewById(R.id.av_full_screen_button));
        idleUntil(() -> editor.mFullScreenLayout.isShown());
        tap(editor.mPlayLayout.getWatermarkLayout());
        idleUntil(() -> editor.mSubscriptionLayout != null);
        assertTrue(editor.mPlayLayout.isFullScreen() && editor.mSubscriptionLayout.isShown());

        // the yearly plan's saving badge reads in the code's magenta on its background and pointer,
        // and the line over its full yearly price is drawn through that price
        idleUntil(() -> false);
        TextView badge = editor.mSubscriptionLayout.findViewById(R.id.subscription_discount_title);
        assertTrue(badge.getText().toString().matches("Save \\d+%"));
        int[] at = new int[2];
        editor.mSubscriptionLayout.findViewById(R.id.subscription_discount_background).getLocationInWindow(at);
        int background = frame.getPixel(at[0] + 2, at[1] + 2);
        assertTrue(ColorUtils.calculateContrast(badge.getCurrentTextColor(), background) >= 4.5);
        editor.mSubscriptionLayout.findViewById(R.id.subscription_discount_point).getLocationInWindow(at);
        assertEquals(background, frame.getPixel(at[0] + 4, at[1] + 4));
        View price = editor.mSubscriptionLayout.findViewById(R.id.subscription_select_middle_item).findViewById(R.id.subscription_select_item_yearly_price);
        View slash = editor.mSubscriptionLayout.findViewById(R.id.subscription_select_middle_item).findViewById(R.id.subscription_select_item_yearly_slash);
        int[] line = new int[2];
        price.getLocationInWindow(at);
        slash.getLocationInWindow(line);
        assertEquals(at[1] + price.getHeight() / 2, line[1], 1);
    }

    @Test
    public void autosaveWritesTheProjectXmlAndSchedulesADraftReminder() throws Exception {
        Editor editor = openEditor();

        // Opening saved the project and refreshed the draft reminder.
        String id = StudioManager.projectIdString(editor.getTrack().getIdentifier());
        assertTrue(new File(StudioManager.studioRootPath + "/" + id + "/" + id + ".jmi").exists());
        // (the app's context: the first Application this JVM made)
        AlarmManager alarms = (AlarmManager) GlobalContext.context().getSystemService(Context.ALARM_SERVICE);
        Intent reminder = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("draft-studio", reminder.getStringExtra("key"));
        assertEquals(GlobalResource.getString("notification_studio_01"), reminder.getStringExtra("message"));
        // a day after the edit
        assertTrue(Long.parseLong(reminder.getStringExtra("date")) - System.currentTimeMillis() > 86340000L);
        // The cover is the preview's TextureView frame, which this host never draws.
    }

    @Test
    public void aNewProjectTakesAFreeIdAfterAnOlderProjectWasEditedLast() throws Exception {
        File older = new File(StudioManager.studioRootPath, StudioManager.projectIdString(StudioManager.newProjectId()));
        assertTrue(older.mkdirs());
        File newer = new File(StudioManager.studioRootPath, StudioManager.projectIdString(StudioManager.newProjectId()));
        assertTrue(newer.mkdirs());
        // the older project is edited after the newer one was made
        older.setLastModified(newer.lastModified() + 60000);
        try {
            assertFalse(new File(StudioManager.studioRootPath, StudioManager.projectIdString(StudioManager.newProjectId())).exists());
        } finally {
            older.delete();
            newer.delete();
        }
    }

    @Test
    public void clipMenuOpensAfterTheTimelineWasDraggedFarFromTheSelectedClip() throws Exception {
        Editor editor = openEditor();
        TimelineLayout timeline = editor.getTimelineLayout();

        // a tap selects the first clip; the timeline is drawn on to 5.5 s, far from its start
        ClipLayout first = tapFirstClip(editor);
        float y = first.getTop() + first.getHeight() / 2f;
        for (int i = 0; i < 3; i++) {
            drag(timeline, 300, y, -250);
        }
        drag(timeline, 300, y, -120);
        idleUntil(() -> false);
        assertEquals(5.5, timeline.getTime().getSeconds(), 0.3);

        // Clip scrolls the timeline back to the clip's start 40 ms later; by then the player has
        // sought there on its own thread and the commander has taken the timeline's place
        View clip = menuButton(editor, "Clip");
        int[] at = new int[2];
        clip.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + clip.getWidth() / 2f, at[1] + clip.getHeight() / 2f, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + clip.getWidth() / 2f, at[1] + clip.getHeight() / 2f, 0));
        // each 16 ms frame gives the player's thread the time a device's seek takes
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(new Canvas(frame));
            Thread.sleep(30);
        }
        idleUntil(() -> editor.mEditingCommander != null);
        assertTrue(editor.mEditingCommander instanceof ClipCommander);

        // its title and its undo/redo buttons lie side by side in the title bar
        Rect title = new Rect(), undoRedo = new Rect();
        editor.mEditingCommander.mTitleLayout.findViewById(R.id.av_title_text_view).getGlobalVisibleRect(title);
        editor.mEditingCommander.mTitleLayout.findViewById(R.id.av_undoredo_layout).getGlobalVisibleRect(undoRedo);
        assertFalse(Rect.intersects(title, undoRedo));
        tap(editor.mEditingCommander.mTitleLayout.findViewById(R.id.av_back_button));
        idleUntil(() -> editor.mEditingCommander == null);
    }
}
