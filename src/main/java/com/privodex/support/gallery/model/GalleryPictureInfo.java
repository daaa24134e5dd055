/*
 * Holds one MediaStore image row as plain fields, read from a cursor queried with COLUMNS;
 * getColumnIndexOrThrow fails if any of those columns is missing. A row may lack its dimensions,
 * so sized records whether width and height are known, and setSize fills them in later.
 */
package com.privodex.support.gallery.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * One picture of the MediaStore image table, read from a cursor made with COLUMNS.
 */
public class GalleryPictureInfo {

    /**
     * Projection for the cursor the constructor reads; each of these names is looked up with
     * getColumnIndexOrThrow, so every one must stay in the list.
     */
    public static final String[] COLUMNS = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
    };

    private long id;
    private String uriPath;
    private Integer bucketId;
    private String bucket;
    private int orientation;
    private int width;
    private int height;
    private boolean sized;

    public GalleryPictureInfo(Cursor cursor, ContentResolver resolver) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
        uriPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        bucketId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
        bucket = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
        orientation = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));
        width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
        height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
        // A row without dimensions is measured later from the file (setSize).
        sized = width > 0 && height > 0;
    }

    public long getId() { return id; }

    public String getBucket() { return bucket; }

    public Integer getBucketId() { return bucketId; }

    /**
     * A content URI built from the row id under the external images table, separate from uriPath,
     * which holds the DATA column.
     */
    public Uri getUri() { return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id); }

    public String getUriPath() { return uriPath; }

    public int getOrientation() { return orientation; }

    public boolean isSized() { return sized; }

    /**
     * Overwrites any size from the row and marks it as known, whatever values are passed,
     * including zero.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.sized = true;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
