/*
 * Drives the editor's Save in Robolectric by reusing EditorJobsTest's picker-to-editor path and
 * its static frame helpers through one instance of that class. VideoStore takes the place of the
 * media store, so the picker still lists the photos while the saved video's insert and write land
 * in a cache file the tests can inspect. With the host's empty codec list the export fails into a
 * dialog. addEncoder fills the shadow codec list and swaps the app's cached codec info, so the
 * export can reach the save home. Tests follow the stages by polling editor fields such as
 * mEncoder and mSavedUri, and the base layout's direct children.
 */
package com.privodex.av.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privodex.GlobalCodec;
import com.privodex.GlobalFeature;
import com.privodex.R;
import com.privodex.av.AVCodecInfo;
import com.privodex.av.engine.legacy.encoder.QueuedMuxer;
import com.privodex.av.multitrack.addon.music.MusicParsableKey;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.save.SaveHomeLayout;
import com.privodex.ui.save.SavePopupLayout;
import com.privodex.ui.save.SaveProgressLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The editor's Save: the quality popup, then the progress, then the failure dialog on this host
 * (no encoder), or with an encoder the test adds, the save home on the saved file and its share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorSaveTest {

    /**
     * openEditor is an instance method, so an instance is kept. idle, tap, idleUntil, window and
     * editActivity are static and shared with EditorJobsTest.
     */
    private final EditorJobsTest jobs = new EditorJobsTest();

    @Before
    public void setUp() {
        // Frames are paused here as in EditorJobsTest, so a looping animation cannot keep
        // idleUntil from running out of frames.
        ShadowChoreographer.setPaused(true);
        // The media store is registered under the same authority, so the picker still sees the two
        // photos and the export's inserts reach VideoStore.
        Robolectric.setupContentProvider(VideoStore.class, MediaStore.AUTHORITY);
        // window is static and may still hold a previous test's decor view. Clearing it stops
        // idle() from drawing that view before openEditor sets the picker's window.
        EditorJobsTest.window = null;
    }

    /** The media store of EditorJobsTest that also takes the saved video. */
    public static class VideoStore extends EditorJobsTest.MediaProvider {
        /**
         * Every video URI opens this one file, whatever its id, so a single cache file receives
         * the exported video.
         */
        static final File VIDEO = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.mp4");
        /**
         * This field is static and never reset here, so it keeps the last video insert's values,
         * including from an earlier test, until a new video insert replaces them.
         */
        static ContentValues inserted;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only inserts whose path contains "video" are recorded. Other inserts still get an id
            // back.
            if (uri.getPath().contains("video")) {
                inserted = new ContentValues(values);
            }
            // Every insert answers the given URI with "7" appended. For example, a URI ending in
            // video/media becomes video/media/7, and openFile then routes that URI to VIDEO.
            return uri.buildUpon().appendPath("7").build();
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (uri.getPath().contains("video")) {
                // parseMode keeps the caller's mode, such as "w" or "rw", so the export can write.
                // The parent class opens its files read-only.
                return ParcelFileDescriptor.open(VIDEO, ParcelFileDescriptor.parseMode(mode));
            }
            // Photo URIs fall through to the parent, which picks the JPEG by the URI's last path
            // segment.
            return super.openFile(uri, mode);
        }
    }

    /**
     * Only direct children of the base layout are checked, in order. The first child of the type
     * is returned, or null if there is none.
     */
    private static <T extends View> T find(Editor editor, Class<T> type) {
        ViewGroup base = editor.getBaseLayout();
        for (int i = 0; i < base.getChildCount(); i++) {
            if (type.isInstance(base.getChildAt(i))) {
                return type.cast(base.getChildAt(i));
            }
        }
        return null;
    }

    /** Taps Save and a quality: the popup goes and the progress comes over the editor. */
    private Editor saveWithHighQuality() throws Exception {
        Editor editor = jobs.openEditor();
        // The quality popup is expected straight after the tap's own six frames, with no extra
        // waiting.
        EditorJobsTest.tap(editor.mTitleLayout.findViewById(R.id.av_save_button));
        SavePopupLayout popup = find(editor, SavePopupLayout.class);
        assertNotNull("quality popup", popup);

        // Children added from here on are recorded, so the test sees what arrived after the popup
        // even if the progress view has already been replaced by the time of the check.
        List<View> shown = new ArrayList<>();
        editor.getBaseLayout().setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override public void onChildViewAdded(View parent, View child) { shown.add(child); }
            @Override public void onChildViewRemoved(View parent, View child) { }
        });
        EditorJobsTest.tap(popup.findViewById(R.id.ui_save_popup_high_button));
        assertNull(find(editor, SavePopupLayout.class));
        // If nothing was added, get(0) throws instead of failing the assertion.
        assertTrue("progress", shown.get(0) instanceof SaveProgressLayout);
        return editor;
    }

    @Test
    public void saveShowsQualityThenProgressThenTheFailureDialogAndTheEditorStaysUsable() throws Exception {
        Editor editor = saveWithHighQuality();

        // The host lists no encoder, so the export fails. The test polls for the dialog for at
        // most 250 rounds.
        EditorJobsTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The video could not be saved.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(find(editor, SaveProgressLayout.class));

        dialog.dismiss();
        // A second Save that shows the popup again shows that the failure reset the editor's save
        // state.
        EditorJobsTest.tap(editor.mTitleLayout.findViewById(R.id.av_save_button));
        SavePopupLayout popup = find(editor, SavePopupLayout.class);
        assertNotNull("Save works again", popup);

        // HD carries the premium badge: unpaid, it opens the Shop's paywall instead of saving
        EditorJobsTest.tap(popup.findViewById(R.id.ui_save_popup_hd_button));
        assertTrue(editor.mSubscriptionLayout.isShown());
        assertNull(find(editor, SaveProgressLayout.class));
        // mEncoder stays null, so no export was started.
        assertNull(editor.mEncoder);
    }

    /**
     * The fake AAC encoder increments this count for each input it gets. A count of 0 means the
     * export fed no sound.
     */
    private final AtomicInteger audioEncoderInputs = new AtomicInteger();

    /** Adds an AVC encoder, an AAC encoder (counting its inputs) and an AAC decoder to the host's codec list, which lists none. */
    private void addEncoder() {
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        // reset clears codecs left by an earlier call, so each test builds the list from empty.
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
        // The fake AVC codec has 64-byte input and output buffers and copies each input to its
        // output unchanged.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        // The AAC decoder is listed without the encoder flag. The music test's input needs it.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(aac)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build())
                .build());
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> {
            audioEncoderInputs.incrementAndGet();
            out.put(in);
        }));
        // The app read the codec list at its start, before this test added the encoder.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(AVCodecInfo.class, "staticRegularMediaCodecs"), "mCodecInfos",
                new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos());
        // GlobalCodec's cached AVCodecInfo is replaced by one made after the codec list update
        // above.
        ReflectionHelpers.setStaticField(GlobalCodec.class, "staticCodecInfo", new AVCodecInfo());
    }

    @Test
    public void withAnEncoderSaveOpensTheSavedVideoAndShareSendsIt() throws Exception {
        // addEncoder must run before the export starts, so the save finds the fake codecs.
        addEncoder();
        Editor editor = saveWithHighQuality();
        // mEncoder is set once the export starts, and the muxer is taken from it.
        EditorJobsTest.idleUntil(() -> editor.mEncoder != null);
        QueuedMuxer muxer = editor.mEncoder.getQueuedMuxer();
        EditorJobsTest.idleUntil(() -> ReflectionHelpers.getField(muxer, "mStarted"));
        assertTrue("video only: the muxer writes the frames as they come", ReflectionHelpers.getField(muxer, "mStarted"));

        // one frame at a time through the player: the export takes a few rounds of the looper
        for (int i = 0; i < 5 && find(editor, SaveHomeLayout.class) == null; i++) {
            // This allows up to five rounds of idleUntil, each at most 250 frames with a sleep
            // after each. The loop stops as soon as the save home is a child.
            EditorJobsTest.idleUntil(() -> find(editor, SaveHomeLayout.class) != null);
        }
        SaveHomeLayout home = find(editor, SaveHomeLayout.class);
        assertNotNull("save home", home);
        assertNull(find(editor, SaveProgressLayout.class));
        assertEquals("photos have no sound: video only", 0, audioEncoderInputs.get());
        // in the app's folder under Movies
        assertEquals(Environment.DIRECTORY_MOVIES + "/" + GlobalFeature.getAppName(), VideoStore.inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));

        EditorJobsTest.tap(home.findViewById(R.id.ui_save_home_more));
        // The "more" button starts a chooser, and the share intent itself sits in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(editor.mSavedUri, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // device back returns to the editor, as the save home's back button does
        editor.getActivity().onBackPressed();
        // One idle lets the back handling remove the save home.
        EditorJobsTest.idle();
        assertNull(find(editor, SaveHomeLayout.class));
        // The back press is consumed by the save home rather than closing the activity.
        assertFalse(editor.getActivity().isFinishing());
    }

    @Test
    public void aTrackWithMusicEndingBeforeItsEndSavesTheMixedSoundAsAnAudioTrack() throws Exception {
        addEncoder();
        // The file need not exist, because ShadowMediaExtractor serves the track registered for
        // this data source.
        Uri music = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "music.m4a"));
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        // KEY_DURATION is in microseconds, so 5,000,000 is 5 s.
        format.setLong(MediaFormat.KEY_DURATION, 5_000_000);
        // 4096 × 215 = 880,640 bytes. At 44100 Hz, two channels and 2 bytes a sample, that is
        // 176,400 bytes a second, about 4.99 s.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), music, null), format, new byte[4096 * 215]);
        // The editor opens after the extractor knows the music, with the fake codecs already
        // listed.
        Editor editor = jobs.openEditor();
        // the music the track's audio group hands the player
        editor.mPlayerService.getPlayer().addAudioItem(OptionMap.getMap(MusicParsableKey.ID.toString(), 5,
                MusicParsableKey.PRIMARY_FILE_NAME.toString(), music.toString(), MusicParsableKey.LOOP.toString(), false,
                MusicParsableKey.TIME_RANGE.toString(), new TimeRange(Time.zero(), Time.valueOf(5.0))));

        EditorJobsTest.tap(editor.mTitleLayout.findViewById(R.id.av_save_button));
        EditorJobsTest.tap(find(editor, SavePopupLayout.class).findViewById(R.id.ui_save_popup_high_button));
        EditorJobsTest.idleUntil(() -> editor.mEncoder != null);
        QueuedMuxer muxer = editor.mEncoder.getQueuedMuxer();
        for (int i = 0; i < 5 && find(editor, SaveHomeLayout.class) == null; i++) {
            EditorJobsTest.idleUntil(() -> find(editor, SaveHomeLayout.class) != null);
        }

        // The sound check below needs more than 5.9 s. At 176,400 bytes a second and 4096 bytes an
        // input, that is more than 254 inputs, so at least 255.
        assertNotNull("save home", find(editor, SaveHomeLayout.class));
        // 4096 bytes an input: the music's 4.99 s of sound, then silence up to the track's 6 s
        assertTrue("mixed sound queued into the audio encoder", audioEncoderInputs.get() * 4096 / (44100 * 4.) > 5.9);
        // An audio track index of 1 means the muxer added an audio track after its first track.
        assertEquals("the muxer's audio track", 1, (int) ReflectionHelpers.getField(muxer, "mAudioTrackIndex"));
    }

    @Test
    public void cancelOnTheProgressStopsTheExportAndReleasesTheEncoder() throws Exception {
        addEncoder();
        Editor editor = saveWithHighQuality();
        // One idle after the quality tap is enough for mEncoder to be set.
        EditorJobsTest.idle();
        assertNotNull("export running", editor.mEncoder);

        EditorJobsTest.tap(find(editor, SaveProgressLayout.class).findViewById(R.id.ui_progress_cancel_button));
        EditorJobsTest.idleUntil(() -> editor.mEncoder == null);

        assertNull(editor.mEncoder);
        // Cancelling also clears GlobalCodec's video encoder, not just the editor's field.
        assertNull(GlobalCodec.getVideoEncoder());
        assertNull(find(editor, SaveProgressLayout.class));
        assertNull(find(editor, SaveHomeLayout.class));
        assertNull(editor.mSavedUri);
        // No dialog appears, so a cancel is not reported as a failure.
        assertNull(ShadowDialog.getLatestDialog());

        // device back during the export ends it as the cancel does; the editor stays
        EditorJobsTest.tap(editor.mTitleLayout.findViewById(R.id.av_save_button));
        EditorJobsTest.tap(find(editor, SavePopupLayout.class).findViewById(R.id.ui_save_popup_high_button));
        // The export is running straight after the quality tap, with no polling needed.
        assertNotNull("export running", editor.mEncoder);
        editor.getActivity().onBackPressed();
        EditorJobsTest.idleUntil(() -> editor.mEncoder == null);
        assertNull(find(editor, SaveProgressLayout.class));
        assertFalse(editor.getActivity().isFinishing());

        // a frame that comes after the editor is gone does nothing
        EditorJobsTest.tap(editor.mTitleLayout.findViewById(R.id.av_save_button));
        EditorJobsTest.tap(find(editor, SavePopupLayout.class).findViewById(R.id.ui_save_popup_high_button));
        // The activity is torn down while the export is still running.
        EditorJobsTest.editActivity.pause().stop().destroy();
        // A condition that never holds runs all 250 rounds. That is 250 × 96 ms = 24 s of looper
        // clock and 5 s of real sleep, so late callbacks run against the destroyed editor, and the
        // test passes if none of them throws.
        EditorJobsTest.idleUntil(() -> false);
    }
}
