/*
 * Builds the picker's album list from a single MediaStore query of images and videos, sorted
 * newest first. loadInBackground walks that cursor once and groups rows by bucket id, keeping each
 * bucket's newest item as its cover and counting its items. It returns a MatrixCursor with
 * COLUMNS, headed by an extra row for all items that carries the newest item overall and the total
 * count.
 */
package com.privodex.support.picker.data;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

import com.privodex.av.asset.Album;
import com.privodex.av.asset.AssetStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the albums (buckets) holding images or videos, newest first. The cursor has the columns
 * _id, uri, bucket_id, bucket_display_name and count; its first row is the "all" album
 * (Album.ALBUM_ID_ALL) with the newest item as cover and the total count.
 */
public class AlbumLoader extends CursorLoader {

    private static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");

    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME
    };

    private static final String ORDER_BY = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";

    public static final String[] COLUMNS = {
            AssetStore.Columns._ID,
            AssetStore.Columns.URI,
            AssetStore.Columns.BUCKET_ID,
            AssetStore.Columns.BUCKET_DISPLAY_NAME,
            AssetStore.Columns.COUNT
    };

    private AlbumLoader(Context context) {
        super(context, QUERY_URI, PROJECTION, AssetStore.SELECTION_29, null, ORDER_BY);
    }

    public static CursorLoader newInstance(Context context) {
        return new AlbumLoader(context);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();

        MatrixCursor albums = new MatrixCursor(COLUMNS);
        // A failed query returns an empty cursor with no all row, whereas an empty result still
        // yields the all row with a null cover and a count of 0.
        if (cursor == null) {
            return albums;
        }

        // Buckets in the order of their newest item
        Map<Integer, AlbumRow> rows = new LinkedHashMap<>();
        String firstUri = null;
        int total = 0;

        try {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if one of these columns is
                // missing from the result.
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                int mediaType = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE));
                int bucketId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID));
                String bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));

                // MEDIA_TYPE picks between AssetStore's video and image URIs; any type other than
                // video gets an image URI.
                String uri = (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? AssetStore.getVideoUri(id) : AssetStore.getImageUri(id)).toString();

                AlbumRow row = rows.get(bucketId);
                // Rows arrive newest first, so a bucket's first row is its newest item and becomes
                // the cover id and URI, and the LinkedHashMap's insertion order sorts albums by
                // their newest item; rows A (bucket 1), B (bucket 2), C (bucket 1) give all (cover
                // A, 3), bucket 1 (cover A, 2), bucket 2 (cover B, 1).
                if (row == null) {
                    row = new AlbumRow(id, uri, bucketId, bucketName);
                    rows.put(bucketId, row);
                }
                row.count++;

                if (firstUri == null) firstUri = uri;
                total++;
            }
        } finally {
            // Closed in finally so an exception while reading still releases the query cursor;
            // only the MatrixCursor is returned.
            cursor.close();
        }

        // The all row uses Album.ALBUM_ID_ALL as both its _id and its bucket_id.
        albums.addRow(new Object[] {Album.ALBUM_ID_ALL, firstUri, Album.ALBUM_ID_ALL, Album.ALBUM_NAME_ALL, total});
        List<AlbumRow> list = new ArrayList<>(rows.values());
        for (AlbumRow row : list) {
            albums.addRow(new Object[] {row.id, row.uri, row.bucketId, row.name, row.count});
        }
        return albums;
    }

    private static class AlbumRow {
        final long id;
        final String uri;
        final int bucketId;
        final String name;
        int count = 0;

        AlbumRow(long id, String uri, int bucketId, String name) {
            this.id = id;
            this.uri = uri;
            this.bucketId = bucketId;
            this.name = name;
        }
    }
}
