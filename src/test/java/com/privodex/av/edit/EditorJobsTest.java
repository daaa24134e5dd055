package com.privodex.av.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


import com.privodex.GlobalContext;
import com.privodex.R;
import com.privodex.av.asset.Asset;
import com.privodex.av.edit.commander.ClipCommander;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.edit.ui.menu.MenuButton;
import com.privodex.av.edit.ui.menu.MenuItem;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.av.multitrack.studio.StudioManager;
import com.privodex.support.picker.PickerActivity;
import com.privodex.support.picker.PickerService;
import com.privodex.ui.timeline.TimelineLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The video editor's jobs from its start: the picker hands two picked images to the editor, which
 * then plays and seeks, opens a commander, undoes and redoes and saves its project.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    @Before
    public void setUp() throws Exception {
        // The timeline's tap-here hint loops its animation for as long as it is attached. With
        // frames that advance the clock by themselves, idle() would never run out of frames, so
        // frames here run only as far as idle() moves the clock.
        ShadowChoreographer.setPaused(true);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** The device's media store, holding the picked images as JPEG files. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return null; }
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

    /** An image as the picker reads it from the media store. */
    private Asset imageAsset(long id, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff000000 | (int) (id * 0x403020));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(imageFile(String.valueOf(id)))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.MIME_TYPE});
        cursor.addRow(new Object[]{id, name, 64, 48, "image/jpeg"});
        cursor.moveToFirst();
        return Asset.valueOf(cursor, Asset.Type.IMAGE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Lets the main looper and the player's own thread run until the condition holds, then lets
     * what that queued on the main looper run.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /** Picks two images in the picker, presses OK and opens the editor the picker starts. */
    Editor openEditor() throws Exception {
        PickerService.service().selectedItemList = new ArrayList<>();
        PickerService.service().selectedItemList.add(imageAsset(1, "a.jpg"));
        PickerService.service().selectedItemList.add(imageAsset(2, "b.jpg"));

        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class).get();
        picker.onFinalizedEvent(PickerActivity.FinalizedEvent.OK);

        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());

        EditActivity activity = Robolectric.buildActivity(EditActivity.class, next).setup().get();
        // The editor is made during the first frames and hands its track to the timeline on a
        // later one.
        for (int i = 0; i < 3; i++) {
            idle();
        }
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

        editor.mControlLayout.findViewById(R.id.av_play_button).performClick();
        idleUntil(() -> PlayerService.service().stateIsPlaying());
        assertTrue(PlayerService.service().stateIsPlaying());

        editor.mControlLayout.findViewById(R.id.av_play_button).performClick();
        idleUntil(() -> !PlayerService.service().stateIsPlaying());
        assertFalse(PlayerService.service().stateIsPlaying());

        // a finger drawn to the left over the timeline scrolls it on and seeks the paused player there
        TimelineLayout timeline = editor.getTimelineLayout();
        long before = PlayerService.service().getTime().getValue();
        long t0 = SystemClock.uptimeMillis();
        float x = timeline.getWidth() * 0.8f, y = timeline.getHeight() / 2f;
        timeline.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            timeline.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + i * 16, MotionEvent.ACTION_MOVE, x - i * 25, y, 0));
        }
        timeline.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 150, MotionEvent.ACTION_UP, x - 200, y, 0));
        idleUntil(() -> PlayerService.service().getTime().getValue() == timeline.getTime().getValue());
        assertTrue(PlayerService.service().getTime().getValue() > before);
        assertEquals(timeline.getTime().getValue(), PlayerService.service().getTime().getValue());

        editor.mControlLayout.findViewById(R.id.av_full_screen_button).performClick();
        idle();
        assertTrue(editor.mPlayLayout.isFullScreen());
        assertTrue(editor.dispatchBackPressed());
        idle();
        assertFalse(editor.mPlayLayout.isFullScreen());
    }

    /** Opens a commander from the menu: it is made once the player hands over its frame. */
    private void clickMenu(Editor editor, String tagName) throws InterruptedException {
        for (MenuButton button : editor.mMenuLayout.getMenuButtons()) {
            if (tagName.equals(button.getItem().getTagName())) {
                button.performClick();
            }
        }
        idleUntil(() -> editor.mEditingCommander != null);
        // Its view is made, its timeline attached and its enter transition run over the next second.
        for (int i = 0; i < 10; i++) {
            idle();
        }
    }

    @Test
    public void clipMenuOpensTheClipCommanderAndBackAndApplyReturnToTheEditor() throws Exception {
        Editor editor = openEditor();
        Clip first = editor.getTrack().getClip(0);
        editor.onTimelineClipLayoutSelected(editor.getTimelineLayout(),
                editor.getTimelineLayout().getTimelineMainLayout().getClipLayoutByIdentifier(first.getIdentifier()), first);

        assertEquals(MenuItem.Type.CLASS_NAME, editor.mMenuLayout.getMenuItem("Clip").getType());
        clickMenu(editor, "Clip");
        assertTrue(editor.mEditingCommander instanceof ClipCommander);

        editor.mEditingCommander.mTitleLayout.findViewById(R.id.av_back_button).performClick();
        idleUntil(() -> editor.mEditingCommander == null);
        assertNull(editor.mEditingCommander);

        clickMenu(editor, "Clip");
        assertNotNull(editor.mEditingCommander);
        editor.mEditingCommander.mTitleLayout.findViewById(R.id.av_apply_button).performClick();
        idleUntil(() -> editor.mEditingCommander == null);
        assertNull(editor.mEditingCommander);
        assertEquals(2, editor.getTrack().getClips().size());
    }

    @Test
    public void undoAndRedoFromTheTitleBarSwapTheTrack() throws Exception {
        Editor editor = openEditor();

        MultiTrack shorter = editor.getTrack().clone();
        shorter.removeClip(shorter.getClip(1));
        editor.mTrack = shorter;
        editor.changeEditingTrack(shorter);
        editor.addTrackToTask(shorter);
        idle();

        editor.mTitleLayout.findViewById(R.id.av_undo_button).performClick();
        idle();
        assertEquals(2, editor.getTrack().getClips().size());

        editor.mTitleLayout.findViewById(R.id.av_redo_button).performClick();
        idle();
        assertEquals(1, editor.getTrack().getClips().size());
    }

    @Test
    public void autosaveWritesTheProjectXmlAndSchedulesADraftReminder() throws Exception {
        Editor editor = openEditor();

        // Opening saved the project and refreshed the draft reminder.
        String id = StudioManager.projectIdString(editor.getTrack().getIdentifier());
        assertTrue(new File(StudioManager.studioRootPath + "/" + id + "/" + id + ".jmi").exists());
        // (the app's context: the first Application this JVM made)
        AlarmManager alarms = (AlarmManager) GlobalContext.context().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        // The cover is the preview's TextureView frame, which this host never draws.
    }
}
