/*
 * A CursorLoader over the MediaStore external files table that returns images, videos or both,
 * newest first by DATE_ADDED. Results can be limited to one bucket. newInstance picks one of four
 * selection strings, with argument arrays whose order matches the placeholders, based on the album
 * and on this class's media type code. Every query leaves out rows whose _size is zero. The column
 * set depends on the SDK level, and content change notifications are ignored, so fresh data needs
 * a restarted loader.
 */
package com.privodex.support.picker.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

import com.privodex.av.asset.Album;
import com.privodex.av.asset.AssetStore;

public class AssetLoader extends CursorLoader {

    /**
     * These are this class's own codes, not MediaStore values; newInstance maps them to MediaStore
     * media types before querying.
     */
    public static final int MEDIA_TYPE_ALL = 0x02;
    public static final int MEDIA_TYPE_VIDEO = 0x03;
    public static final int MEDIA_TYPE_IMAGE = 0x04;

    private static final String TAG = AssetLoader.class.getSimpleName();

    private static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");
    /**
     * Chosen once at class load: devices below Android 10 (Q) use the older projection.
     */
    private static final String[] PROJECTION = beforeAndroidTen() ?
            AssetStore.PROJECTION_BEFORE_ANDROID_10 : AssetStore.PROJECTION;

    /**
     * The two placeholders take the image type and then the video type, matching
     * SELECTION_ALL_ARGS.
     */
    private static final String SELECTION_ALL = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "= ?"
            + " OR "
            + MediaStore.Files.FileColumns.MEDIA_TYPE + "= ?)"
            + " AND _size> 0";

    private static final String SELECTION_ALL_FOR_SINGLE_MEDIA_TYPE = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
            + " AND _size> 0";

    private static final String[] SELECTION_ALL_ARGS = {
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
    };

    private static String[] getSelectionArgsForSingleMediaType(int mediaType) {

        return new String[]{
                String.valueOf(mediaType)
        };

    }

    /**
     * Three placeholders: image type, video type, then bucket id, in the order
     * getSelectionAlbumArgs builds them.
     */
    private static final String SELECTION_ALBUM = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
            + " OR "
            + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?)"
            + " AND  "
            + MediaStore.Files.FileColumns.BUCKET_ID + "=?"
            + " AND _size>0";

    private static final String SELECTION_ALBUM_FOR_SINGLE_MEDIA_TYPE = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
            + " AND  "
            + MediaStore.Files.FileColumns.BUCKET_ID + "=?"
            + " AND _size>0";

    /**
     * For bucketId 42 this yields the image type, the video type and "42", all as strings.
     */
    private static String[] getSelectionAlbumArgs(int bucketId) {

        return new String[]{
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
                String.valueOf(bucketId)
        };
    }

    private static String[] getSelectionAlbumArgsForSingleMediaType(int mediaType, int bucketId) {

        return new String[]{
                String.valueOf(mediaType),
                String.valueOf(bucketId)
        };
    }

    private static final String ORDER_BY = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";

    public AssetLoader(Context context, String selection, String[] selectionArgs) {
        super(context, QUERY_URI, PROJECTION, selection, selectionArgs, ORDER_BY);
    }

    public static CursorLoader newInstance(final Album album, Context context, int mediaType) {
        String selection;
        String[] selectionArgs;

        // A null album or one whose isAll returns true queries the whole library; any other album
        // adds the bucket filter.
        if (album != null && !album.isAll()) {
            if (mediaType == MEDIA_TYPE_IMAGE) {
                selectionArgs = getSelectionAlbumArgsForSingleMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, album.bucketId);
                selection = SELECTION_ALBUM_FOR_SINGLE_MEDIA_TYPE;
            } else if (mediaType == MEDIA_TYPE_VIDEO) {
                selectionArgs = getSelectionAlbumArgsForSingleMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, album.bucketId);
                selection = SELECTION_ALBUM_FOR_SINGLE_MEDIA_TYPE;
            } else {
                selectionArgs = getSelectionAlbumArgs(album.bucketId);
                selection = SELECTION_ALBUM;
            }
        } else {
            if (mediaType == MEDIA_TYPE_IMAGE) {
                selectionArgs = getSelectionArgsForSingleMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                selection = SELECTION_ALL_FOR_SINGLE_MEDIA_TYPE;
            } else if (mediaType == MEDIA_TYPE_VIDEO) {
                selectionArgs = getSelectionArgsForSingleMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                selection = SELECTION_ALL_FOR_SINGLE_MEDIA_TYPE;
            } else {
                selectionArgs = SELECTION_ALL_ARGS;
                selection = SELECTION_ALL;
            }
        }

        return new AssetLoader(context, selection, selectionArgs);
    }

    @Override
    public Cursor loadInBackground() {
        return super.loadInBackground();
    }

    @Override
    public void onContentChanged() {
        // Do nothing.
        // Content changes are ignored so the loader is not reloaded by content observing.
    }

    /**
     * Q is API 29, so this is true on API 28 and below.
     */
    private static boolean beforeAndroidTen() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

}
