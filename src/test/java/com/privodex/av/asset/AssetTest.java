/*
 * Exercises Asset loading, parceling, frame-time lookup and image preparation. VideoStore,
 * registered under the MediaStore authority, answers every lookup with id 5. Shadow metadata then
 * supplies what Asset.valueOf reads for a content URI. Parcel round trips check that type and
 * descriptor URI survive. The prepareImage tests write real image files to the cache and check
 * open descriptors and pixel detail.
 */
package com.privodex.av.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;

import com.privodex.lang.time.Time;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AssetTest {

    /** The media store, which finds video 5 for any lookup. */
    public static class VideoStore extends ContentProvider {
        /**
         * Returning true marks the provider as loaded, so queries reach it.
         */
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A one-column cursor with a single row, id 5, whatever the URI, projection or
            // selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            cursor.addRow(new Object[]{5});
            return cursor;
        }

        /**
         * Every URI reports video/mp4; insert, delete and update change nothing.
         */
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aVideoWithoutWidthWhoseLookupFindsItAgainFailsOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // Registered under MediaStore.AUTHORITY, so the resolver's media-store queries land in
        // VideoStore.
        Robolectric.setupContentProvider(VideoStore.class, MediaStore.AUTHORITY);
        Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "5");
        // Metadata is keyed by the data source built from the same URI that the retriever will
        // open.
        DataSource source = DataSource.toDataSource(context, uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // No width is given, so the width has nothing to be parsed from.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");

        Asset asset = Asset.valueOf(context, uri, Asset.Type.VIDEO);

        // the missing width is a load failure, kept on the asset
        assertTrue(asset.getException() instanceof NumberFormatException);
        // The id 5 comes from the store lookup, and the content URI stays the descriptor.
        assertEquals(5, asset.id);
        assertEquals(uri, asset.getDescriptorUri());
    }

    @Test
    public void aBlankVideoComesBackFromAParcelAsABlankVideo() {
        Asset asset = new Asset();
        asset.type = Asset.Type.BLANK_VIDEO;
        Parcel parcel = Parcel.obtain();
        asset.writeToParcel(parcel, 0);
        // Rewinds the parcel; CREATOR reads from the current position, which after writing is the
        // end.
        parcel.setDataPosition(0);

        assertEquals(Asset.Type.BLANK_VIDEO, Asset.CREATOR.createFromParcel(parcel).type);
    }

    @Test
    public void aVideoComesBackFromAParcelWithItsUri() {
        Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "5");
        Asset asset = new Asset();
        asset.type = Asset.Type.VIDEO;
        asset.setDescriptorUri(uri);
        Parcel parcel = Parcel.obtain();
        asset.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        assertEquals(uri, Asset.CREATOR.createFromParcel(parcel).getDescriptorUri());
    }

    @Test
    public void aFrameTimeAfterAFailedScanReturns() throws InterruptedException {
        Asset asset = new Asset();
        // The path does not exist, so this first call runs a scan that fails.
        asset.setDescriptorUri(Uri.parse("/missing/clip.mp4"));
        asset.getFrameTime(Time.zero());

        // The second call runs on a daemon thread with a five-second join. If it blocked, the
        // thread would still be alive, and the daemon flag keeps it from holding the test JVM
        // open.
        Thread thread = new Thread(() -> asset.getFrameTime(Time.zero()));
        thread.setDaemon(true);
        thread.start();
        thread.join(5000);

        assertFalse(thread.isAlive());
    }

    @Test
    public void aVideoPathThatFailsAndIsNotInTheStoreKeepsTheFailure() {
        // A path that fails and has no store entry keeps its exception, and its id stays -1.
        Asset asset = Asset.valueOf(RuntimeEnvironment.getApplication(), "/missing/clip.mp4", Asset.Type.VIDEO);

        assertTrue(asset.getException() instanceof NumberFormatException);
        assertEquals(-1, asset.id);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPreparedImageLeavesNoDescriptorOpen() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "photo.jpg");
        // Copies a bundled image into the cache as a real file path for prepareImage.
        try (InputStream in = context.getAssets().open("video/intro.jpg")) {
            Files.copy(in, file.toPath());
        }
        Asset asset = new Asset();
        asset.setDescriptorUri(Uri.parse(file.getPath()));
        String prepared = new File(context.getCacheDir(), "prepared.jpg").getPath();
        // A first prepare runs before counting, so anything opened once and kept is already in the
        // baseline.
        asset.prepareImage(prepared);
        // On Linux, /proc/self/fd has one entry per descriptor this process holds open.
        int open = new File("/proc/self/fd").list().length;

        asset.prepareImage(prepared);

        // An unchanged count means the second prepare closed everything it opened.
        assertEquals(open, new File("/proc/self/fd").list().length);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoTwiceTheTargetSizeKeepsItsDetail() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // 2160x2160 for a 1080x1080 target, in black and white stripes two pixels wide
        Bitmap stripes = Bitmap.createBitmap(2160, 2160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(stripes);
        canvas.drawColor(Color.WHITE);
        // Paints a 2-pixel black bar every 4 pixels, using the default black Paint, over the white
        // ground.
        for (int x = 0; x < 2160; x += 4) {
            canvas.drawRect(x, 0, x + 2, 2160, new Paint());
        }
        File file = new File(context.getCacheDir(), "stripes.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            stripes.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Asset asset = new Asset();
        asset.setDescriptorUri(Uri.parse(file.getPath()));
        String prepared = new File(context.getCacheDir(), "prepared.jpg").getPath();

        asset.prepareImage(prepared);

        // Decodes the prepared JPEG that prepareImage wrote.
        Bitmap result = BitmapFactory.decodeFile(prepared);
        // If the result is 1080 wide, pixel 540 comes from source columns 1080–1081 (black) and
        // 541 from 1082–1083 (white). Averaging wider than that would grey both.
        int left = Color.red(result.getPixel(540, 540));
        int right = Color.red(result.getPixel(541, 540));
        // A difference over 100 requires the stripes to stay sharp after downscaling.
        assertTrue("neighbours " + left + " and " + right, Math.abs(left - right) > 100);
    }
}
