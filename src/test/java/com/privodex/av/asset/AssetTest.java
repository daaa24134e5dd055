package com.privodex.av.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;

import com.privodex.lang.time.Time;

import java.io.File;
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
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            cursor.addRow(new Object[]{5});
            return cursor;
        }

        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aVideoWithoutWidthWhoseLookupFindsItAgainFailsOnce() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(VideoStore.class, MediaStore.AUTHORITY);
        Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "5");
        DataSource source = DataSource.toDataSource(context, uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");

        Asset asset = Asset.valueOf(context, uri, Asset.Type.VIDEO);

        // the missing width is a load failure, kept on the asset
        assertTrue(asset.getException() instanceof NumberFormatException);
        assertEquals(5, asset.id);
        assertEquals(uri, asset.getDescriptorUri());
    }

    @Test
    public void aBlankVideoComesBackFromAParcelAsABlankVideo() {
        Asset asset = new Asset();
        asset.type = Asset.Type.BLANK_VIDEO;
        Parcel parcel = Parcel.obtain();
        asset.writeToParcel(parcel, 0);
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
        asset.setDescriptorUri(Uri.parse("/missing/clip.mp4"));
        asset.getFrameTime(Time.zero());

        Thread thread = new Thread(() -> asset.getFrameTime(Time.zero()));
        thread.setDaemon(true);
        thread.start();
        thread.join(5000);

        assertFalse(thread.isAlive());
    }

    @Test
    public void aVideoPathThatFailsAndIsNotInTheStoreKeepsTheFailure() {
        Asset asset = Asset.valueOf(RuntimeEnvironment.getApplication(), "/missing/clip.mp4", Asset.Type.VIDEO);

        assertTrue(asset.getException() instanceof NumberFormatException);
        assertEquals(-1, asset.id);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPreparedImageLeavesNoDescriptorOpen() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "photo.jpg");
        try (InputStream in = context.getAssets().open("video/intro.jpg")) {
            Files.copy(in, file.toPath());
        }
        Asset asset = new Asset();
        asset.setDescriptorUri(Uri.parse(file.getPath()));
        String prepared = new File(context.getCacheDir(), "prepared.jpg").getPath();
        asset.prepareImage(prepared);
        int open = new File("/proc/self/fd").list().length;

        asset.prepareImage(prepared);

        assertEquals(open, new File("/proc/self/fd").list().length);
    }
}
