/*
 * Resolves a Uri into an AssetFileDescriptor and a file path for media playback. Uris whose path
 * contains "/android_asset/" are opened through the AssetManager. Any other Uri goes to the
 * content resolver, and if that fails, to a direct read-only file open. An instance opens its
 * descriptor once in the constructor and keeps it with an id and the Uri.
 */
package com.privodex.av;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.privodex.lang.Log;

import java.io.File;
import java.io.FileNotFoundException;

public class AVSource {

    public static String defaultBaseAssetPath() {
        return "/android_asset/";
    }

    public static Boolean isAssetUri(Uri uri) {
        if (uri.getPath().contains(defaultBaseAssetPath())) {
            return true;
        }
        return false;
    }

    public static AssetFileDescriptor openAssetFileDescriptor(Context context, Uri uri) {

        AssetFileDescriptor result = null;

        if (isAssetUri(uri) == false) {
            try {
                // When the resolver cannot open the Uri, its path is tried as a plain file, read
                // from offset 0 with unknown length; the result stays null if neither works.
                result = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            } catch (FileNotFoundException e) {
                File file = new File(uri.getPath());
                try {
                    if (file.exists()) {
                        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                        result = new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
                    }
                } catch (FileNotFoundException fe) {
                    e.printStackTrace();
                    fe.printStackTrace();
                }
            }

        } else {
            try {
                // For a path such as "/android_asset/clips/a.mp4" the split gives ["",
                // "clips/a.mp4"], and the last piece is the asset name.
                String[] parts = uri.getPath().split(AVSource.defaultBaseAssetPath());
                if (parts.length >= 2) {
                    String fileName = parts[parts.length - 1];
                    result = context.getAssets().openFd(fileName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static String getPath(Context context, Uri uri) {
        // Falls back to the Uri's string form when the query, the DATA column or the cursor read
        // fails.
        String path = "" + uri;

        try {
            Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null);
            returnCursor.moveToNext();
            path = returnCursor.getString(returnCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            returnCursor.close();
        } catch (Exception e) {
        }

        return path;
    }


    protected long mId;
    protected AssetFileDescriptor mAssetFileDescriptor;
    protected Uri mUri;

    public AVSource(Context context, Uri uri) {
        // The current time in milliseconds serves as the id.
        this(context, System.currentTimeMillis(), uri);
    }

    public AVSource(Context context, long id, Uri uri) {
        mId = id;

        mUri = uri;

        // May be null if the Uri could not be opened; callers such as AVExtractor receive it as
        // is.
        mAssetFileDescriptor = AVSource.openAssetFileDescriptor(context, mUri);

        Log.logInfo("AVSource uri:" + mUri);
        Log.logInfo("AVSource uri.path:" + mUri.getPath());
        Log.logInfo("AVSource load:" + mAssetFileDescriptor);
    }

    public Uri getUri() {
        return mUri;
    }

    public AssetFileDescriptor getAssetFileDescriptor() {
        return mAssetFileDescriptor;
    }

    public long getId() {
        return mId;
    }

    public String getPath(Context context) {

        return AVSource.getPath(context, mUri);
    }

}
