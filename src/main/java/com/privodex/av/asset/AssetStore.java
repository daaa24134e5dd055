/*
 * Builds content URIs for the media provider's image and video tables and holds the column names,
 * projections and selection strings used to query them. The getUri overloads pick a table from an
 * Asset.Type and, optionally, a volume and a row id. Every overload without a volume uses
 * Volume.DEFAULT, which maps to "external".
 */
package com.privodex.av.asset;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

@SuppressLint("ObsoleteSdkInt")
public class AssetStore {

    public static final String AUTHORITY = "media";

    /**
     * Matches image or video rows with a size above zero and carries no grouping fragment.
     */
    public static final String SELECTION_29 = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " +
                                              MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")" + " AND " +
                                              MediaStore.MediaColumns.SIZE + ">" + " 0";

    /**
     * The same filter plus a trailing ") GROUP BY (" and the bucket id column. The string only
     * balances once one outer pair of parentheses surrounds it, and it then groups the rows by
     * bucket.
     */
    public static final String SELECTION = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " +
                                           MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")" + " AND " +
                                           MediaStore.MediaColumns.SIZE + ">" + "0" + ") GROUP BY (" + MediaStore.MediaColumns.BUCKET_ID;

    public static Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    public interface Columns extends BaseColumns {

        /**
         * Unlike the other names here, URI and COUNT are plain strings not taken from MediaStore.
         */
        String URI = "uri";

        /**
         * These numbers equal the MediaStore.Files.FileColumns MEDIA_TYPE values, so they can be
         * compared with the MEDIA_TYPE column directly.
         */
        int MEDIA_TYPE_NONE     = 0;
        int MEDIA_TYPE_IMAGE    = 1;
        int MEDIA_TYPE_AUDIO    = 2;
        int MEDIA_TYPE_VIDEO    = 3;
        int MEDIA_TYPE_PLAYLIST = 4;

        String DATA              = MediaStore.MediaColumns.DATA;
        String RELATIVE_PATH     = MediaStore.MediaColumns.RELATIVE_PATH;
        String MEDIA_TYPE        = MediaStore.Files.FileColumns.MEDIA_TYPE;
        String MIME_TYPE         = MediaStore.MediaColumns.MIME_TYPE;
        String SIZE              = MediaStore.MediaColumns.SIZE;
        String BUCKET_ID         = MediaStore.MediaColumns.BUCKET_ID;
        String BUCKET_DISPLAY_NAME = MediaStore.MediaColumns.BUCKET_DISPLAY_NAME;
        String COUNT             = "count";

        String DISPLAY_NAME = MediaStore.MediaColumns.DISPLAY_NAME;
        String DATE_TAKEN = MediaStore.Images.ImageColumns.DATE_TAKEN;
        String DATE_ADDED = MediaStore.MediaColumns.DATE_ADDED;

        String WIDTH = MediaStore.MediaColumns.WIDTH;
        String HEIGHT = MediaStore.MediaColumns.HEIGHT;
        String ORIENTATION = MediaStore.Images.ImageColumns.ORIENTATION;

        String DURATION = MediaStore.Video.VideoColumns.DURATION;
    }

    public enum Volume {

        DEFAULT,
        INTERNAL,
        EXTERNAL;

        /**
         * Only INTERNAL yields "internal"; DEFAULT and EXTERNAL both yield "external", which
         * becomes the first path segment after the authority.
         */
        public String toString() {

            if (this == INTERNAL)
                return "internal";

            return "external";

        }

    }

    /**
     * Includes RELATIVE_PATH, a column the provider has only from Android 10.
     * PROJECTION_BEFORE_ANDROID_10 is this same list without it.
     */
    @SuppressLint("InlinedApi")
    public static String[] PROJECTION = {
        MediaStore.Files.FileColumns._ID,
        MediaStore.Files.FileColumns.DATA,
        MediaStore.MediaColumns.RELATIVE_PATH,
        MediaStore.MediaColumns.BUCKET_ID,
        MediaStore.MediaColumns.DISPLAY_NAME,
        MediaStore.Audio.Media.DATE_TAKEN,
        MediaStore.MediaColumns.DATE_ADDED,
        MediaStore.MediaColumns.WIDTH,
        MediaStore.MediaColumns.HEIGHT,
        MediaStore.Images.ImageColumns.ORIENTATION,
        MediaStore.Files.FileColumns.MIME_TYPE,
        MediaStore.MediaColumns.SIZE,
        MediaStore.Video.VideoColumns.DURATION
    };

    @SuppressLint("InlinedApi")
    public static String[] PROJECTION_BEFORE_ANDROID_10 = {
        MediaStore.Files.FileColumns._ID,
        MediaStore.Files.FileColumns.DATA,
        MediaStore.MediaColumns.BUCKET_ID,
        MediaStore.MediaColumns.DISPLAY_NAME,
        MediaStore.Audio.Media.DATE_TAKEN,
        MediaStore.MediaColumns.DATE_ADDED,
        MediaStore.MediaColumns.WIDTH,
        MediaStore.MediaColumns.HEIGHT,
        MediaStore.Images.ImageColumns.ORIENTATION,
        MediaStore.Files.FileColumns.MIME_TYPE,
        MediaStore.MediaColumns.SIZE,
        MediaStore.Video.VideoColumns.DURATION
    };

    /**
     * VIDEO and IMAGE get their own tables. Any other type, null included, falls through to
     * getMediaUri, which builds the images/media path.
     */
    public static Uri getUri(Asset.Type type) {

        if (type == Asset.Type.VIDEO) {
            return getVideoUri();
        } else if (type == Asset.Type.IMAGE) {
            return getImageUri();
        }

        return getMediaUri();

    }

    /**
     * Same dispatch as the one-argument overload, with the volume passed on instead of DEFAULT.
     */
    public static Uri getUri(Asset.Type type, Volume volume) {

        if (type == Asset.Type.VIDEO) {
            return getVideoUri(volume);
        } else if (type == Asset.Type.IMAGE) {
            return getImageUri(volume);
        }

        return getMediaUri(volume);

    }

    /**
     * Same dispatch, with the id appended to the default-volume table URI.
     */
    public static Uri getUri(Asset.Type type, long id) {

        if (type == Asset.Type.VIDEO) {
            return getVideoUri(id);
        } else if (type == Asset.Type.IMAGE) {
            return getImageUri(id);
        }

        return getMediaUri(id);

    }

    /**
     * Same dispatch, with both the volume and the id passed on.
     */
    public static Uri getUri(Asset.Type type, Volume volume, long id) {

        if (type == Asset.Type.VIDEO) {
            return getVideoUri(volume, id);
        } else if (type == Asset.Type.IMAGE) {
            return getImageUri(volume, id);
        }

        return getMediaUri(volume, id);

    }

    //  VIDEO

    public static Uri getVideoUri() {
        return getVideoUri(Volume.DEFAULT);
    }

    public static Uri getVideoUri(Volume volume) {
        return AUTHORITY_URI.buildUpon().appendPath(volume.toString()).appendPath("video").appendPath("media").build();
    }

    public static Uri getVideoUri(long id) {
        return getVideoUri(Volume.DEFAULT, id);
    }

    public static Uri getVideoUri(Volume volume, long id) {
        return ContentUris.withAppendedId(getVideoUri(volume), id);
    }

    //  MEDIA

    public static Uri getMediaUri() {
        // Goes through getImageUri, so the result equals getImageUri().
        return getImageUri(Volume.DEFAULT);
    }

    public static Uri getMediaUri(Volume volume) {
        // Builds the same images/media path as getImageUri(volume).
        return AUTHORITY_URI.buildUpon().appendPath(volume.toString()).appendPath("images").appendPath("media").build();
    }

    public static Uri getMediaUri(long id) {
        return getMediaUri(Volume.DEFAULT, id);
    }

    public static Uri getMediaUri(Volume volume, long id) {
        return ContentUris.withAppendedId(getMediaUri(volume), id);
    }

    //  IMAGE

    public static Uri getImageUri() {
        return getImageUri(Volume.DEFAULT);
    }

    public static Uri getImageUri(Volume volume) {
        return AUTHORITY_URI.buildUpon().appendPath(volume.toString()).appendPath("images").appendPath("media").build();
    }

    public static Uri getImageUri(long id) {
        return getImageUri(Volume.DEFAULT, id);
    }

    public static Uri getImageUri(Volume volume, long id) {
        return ContentUris.withAppendedId(getImageUri(volume), id);
    }

}
