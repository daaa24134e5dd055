/*
 * Converts between MediaStore content URIs and file paths, chooses file behaviour by API level,
 * and writes images into the image store. getContentPath and getImageContentUri map one way or the
 * other and fall back to the raw URI path or a file URI when the query fails. On API 29 and up,
 * insertContentValues inserts a pending row, streams the file bytes into it and then clears the
 * pending flag. On API 29 and up, getLegacyPath and copyLegacy map a URI to a cache file under
 * cacheDir/legacy named by an MD5 of the URI path plus extension, and copyLegacy copies into it
 * only once. getLegacyExtension turns MIME types or paths into the extensions used for those
 * names.
 */
package com.privodex.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class SupportUtil {

    static final String TAG = "SupportUtil";

    /**
     * On API 26 and up with a content URI, the DATA column of the first row is returned; a null
     * cursor, missing column or empty result throws inside the try and falls back to
     * uri.getPath().
     */
    public static String getContentPath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= 26 && uri.toString().contains("content://")) {
            try {
                Cursor cursor = context.getContentResolver().query(uri, null, null, null);
                cursor.moveToFirst();
                return cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            } catch (Exception e) {
                return uri.getPath();
            }
        }
        return uri.getPath();
    }

    public static Uri getImageContentUri(Context context, String imagePath) {

        Uri MEDIA_EXTERNAL_CONTENT_URI = MediaStore.Images.Media.getContentUri("external");

        String[] projection = {MediaStore.Images.Media._ID};
        // imagePath is passed as the LIKE pattern as given, so any % or _ in it act as SQL
        // wildcards.
        Cursor imageCursor = context.getContentResolver().query(MEDIA_EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + " LIKE ?", new String[]{imagePath}, null);

        // When no row matches, moveToFirst fails and the column read throws, so the method returns
        // a file URI built from imagePath instead.
        try {
            imageCursor.moveToFirst();
            return Uri.withAppendedPath(MEDIA_EXTERNAL_CONTENT_URI, String.valueOf(imageCursor.getLong(imageCursor.getColumnIndex(projection[0]))));
        } catch (Exception e) {
            return Uri.fromFile(new File(imagePath));
        }
    }

    public static Uri insertContentValues(Context context, String filePath, ContentValues values) {
        return insertContentValues(context, new File(filePath), values);
    }

    /**
     * Returns the new row's URI, or null after an IOException, in which case any row already
     * inserted is deleted so no half-written entry remains.
     */
    public static Uri insertContentValues(Context context, File file, ContentValues values) {

        ContentResolver resolver = context.getContentResolver();

        Uri storageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Uri contentUri = null;

        try {

            if (Build.VERSION.SDK_INT >= 29) {

                //파일을 미디어 스토어에 등록 1.is_pending 추가, 2._data 제거
                values.remove(MediaStore.Images.Media.DATA);
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                contentUri = resolver.insert(storageUri, values);

                //파일데이터 업데이트 처리
                try (OutputStream out = resolver.openOutputStream(contentUri)) {

                    InputStream in = new FileInputStream(file);

                    try {

                        // Copies in 1 KB chunks until read returns 0 or -1.
                        byte[] buf = new byte[1024];
                        int len;

                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }

                    } catch (Exception e) {

                        // Wrapping any copy failure as IOException routes it to the outer handler,
                        // which deletes the pending row.
                        throw new IOException(e);

                    } finally {

                        try {
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                //파일등록이 완료되었다고 시스템에 알림
                ContentValues updateValues = new ContentValues();
                // Clearing IS_PENDING only after the stream is closed publishes the image with its
                // complete data.
                updateValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(contentUri, updateValues, null, null);

            } else {

                // Below API 29 the file argument is not read; the row holds only the values the
                // caller supplied.
                contentUri = resolver.insert(storageUri, values);
            }

        } catch (IOException e) {

            e.printStackTrace();

            if (contentUri != null) {
                resolver.delete(contentUri, null, null);
            }

            return null;
        }

        return contentUri;
    }

    /**
     * Strings of four chars or fewer pass through unchanged, so "png", "jpg" and "jpeg" come back
     * as given; anything containing a slash takes the MIME branch, e.g. "image/webp" gives "webp"
     * and "/dir/a.gif" gives "a.gif".
     */
    public static String getLegacyExtension(String string) {
        if (string.length() <= 4)
            return string;

        // mimeType
        if (string.contains("/")) {

            if (string.contains("image/jpeg"))
                return "jpg";
            else if (string.contains("image/png"))
                return "png";

            else return string.substring(string.lastIndexOf("/") + 1);
        }

        // uriPath
        else {

            if (string.contains(".png"))
                return "png";
            else if (string.contains(".jpg"))
                return "jpg";
            else if (string.contains(".jpeg"))
                return "jpg";
            else return string.substring(string.lastIndexOf(".") + 1);
        }
    }

    public static String getLegacyPath(Context context, long id, String mimeType) {
        return getLegacyPath(context, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)), mimeType);
    }

    /**
     * The extension comes from the first row's MIME type, or "jpg" when that column is absent; the
     * three-argument overload runs getLegacyExtension again, which leaves short results unchanged.
     */
    public static String getLegacyPath(Context context, Uri uri) {

        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        int mimeColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
        if (mimeColumnIndex != -1) {

            cursor.moveToFirst();
            return getLegacyPath(context, uri, getLegacyExtension(cursor.getString(mimeColumnIndex)));

        }

        return getLegacyPath(context, uri, "jpg");
    }

    public static String getLegacyPath(Context context, Uri uri, boolean isPng) {
        return getLegacyPath(context, uri, isPng ? "png" : "jpg");
    }

    /**
     * On API 29 and up the cache name depends only on the URI path and extension, so the same pair
     * always maps to the same file: path "/external/images/media/42" with "jpg" gives
     * cacheDir/legacy/ plus the MD5 of "/external/images/media/42jpg" plus ".jpg". A path already
     * inside cacheDir/legacy maps to itself.
     */
    public static String getLegacyPath(Context context, Uri uri, String mimeType) {

        if (Build.VERSION.SDK_INT >= 29) {
            String defaultPath = context.getCacheDir().getPath() + "/legacy";
            String archivePath = uri.getPath();

            if (!archivePath.contains(defaultPath)) {

                String extension = getLegacyExtension(mimeType);
                defaultPath += "/" + StringUtil.toMD5String(archivePath + extension) + "." + extension;

                return defaultPath;

            } else {

                return archivePath;
            }

        } else {

            return getContentPath(context, uri);
        }
    }

    public static String copyLegacy(Context context, long id, String mimeType) {
        return copyLegacy(context, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)), mimeType);
    }

    /**
     * Below API 29 no copy is made and the provider's own path is returned through getContentPath.
     */
    public static String copyLegacy(Context context, Uri uri) {

        if (Build.VERSION.SDK_INT >= 29) {

            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

            if (cursor != null) {

                int mimeColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
                if (mimeColumnIndex != -1) {
                    cursor.moveToFirst();
                    return copyLegacy(context, uri, getLegacyExtension(cursor.getString(mimeColumnIndex)));
                }
            }

            return copyLegacy(context, uri, "jpg");

        } else {

            return getContentPath(context, uri);
        }
    }

    public static String copyLegacy(Context context, Uri uri, boolean isPng) {
        return copyLegacy(context, uri, isPng ? "png" : "jpg");
    }

    /**
     * Any URI path inside the cache dir, not only inside its legacy folder, is returned as is. The
     * copy is made only when the target file does not exist yet, so later calls reuse it even if
     * the source has changed. The method returns null if copying fails, and below API 29 it
     * returns uri.getPath() without querying the provider.
     */
    public static String copyLegacy(Context context, Uri uri, String mimeType) {

        String archivePath = uri.getPath();
        String legacyPath = getLegacyPath(context, uri, getLegacyExtension(mimeType));
        String DEFAULT_PATH = context.getCacheDir().getPath();

        if (Build.VERSION.SDK_INT >= 29) {

            if (!archivePath.contains(DEFAULT_PATH)) {

                if (!new File(legacyPath).exists()) {

                    try {

                        // Creates the legacy folder under the cache dir on first use.
                        Files.createDirectories(Paths.get(legacyPath).getParent());
                        InputStream in = context.getContentResolver().openInputStream(uri);
                        Files.copy(in, Paths.get(legacyPath), StandardCopyOption.REPLACE_EXISTING);
                        in.close();

                    } catch (IOException e) {

                        e.printStackTrace();
                        return null;
                    }
                }

                return legacyPath;

            } else {

                return archivePath;
            }

        } else {

            return uri.getPath();
        }
    }

}
