/*
 * Builds file and content URIs for files in two app folders: a store path and a "provider"
 * subfolder of the temp path, both taken from GlobalControl. The path helpers join a folder and a
 * file name. Each URI helper passes the resulting File to Uris.getUrisFromFile. The FromFilePath
 * variants accept an existing path only when it contains the matching folder string, and return
 * null otherwise. register prepares a "legacy" folder in the app cache.
 */
package com.privodex;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class GlobalFileProvider extends FileProvider {

    private static final String TAG = "GlobalFileProvider";
    
    /**
     * Removes any existing "legacy" entry under the cache directory, then creates the folder, with
     * parents, if it is absent after that step.
     */
    public static void register() {
        File legacy = new File(GlobalContext.context().getCacheDir().getPath() + "/legacy");
        if (legacy.exists()) {
            legacy.delete();
        }
        if (!legacy.exists()) {
            legacy.mkdirs();
        }
    }

    /**
     * File Provider - Store
     */
    public static class Uris {
        public Uri fileUri;
        public Uri contentUri;

        public static Uris getUrisFromFile(Context context, File file) {
            Uris uris = new Uris();
            uris.fileUri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uris.contentUri = FileProvider.getUriForFile(context, context.getApplicationInfo().packageName + ".file", file);
            } else {
                uris.contentUri = uris.fileUri;
            }
            return uris;
        }
    }

    public static String getFilePath(String filename) {
        return GlobalControl.getStorePath() + "/" + filename;
    }
    
    public static Uris getUris(Context context, String filename) {
        return Uris.getUrisFromFile(context, new File(getFilePath(filename)));
    }

    public static Uris getUrisFromFilePath(Context context, String path) {
        // This is a substring test, not a prefix test: the path passes if the store path appears
        // anywhere in it.
        if (path.contains(GlobalControl.getStorePath())) {
            return Uris.getUrisFromFile(context, new File(path));
        }
        return null;
    }

    /**
     * File Provider - Cache
     */
    public static String getCacheFilePath(String cacheFilename) {
        return GlobalControl.getTempPath() + "/" + "provider" + "/" + cacheFilename;
    }

    public static Uris getCacheUris(Context context, String filename) {
        return Uris.getUrisFromFile(context, new File(getCacheFilePath(filename)));
    }

    public static Uris getCacheUrisFromFilePath(Context context, String path) {
        // The trailing slash keeps a sibling folder such as "provider2" from matching.
        if (path.contains(GlobalControl.getTempPath() + "/" + "provider" + "/")) {
            return Uris.getUrisFromFile(context, new File(path));
        }
        return null;
    }
}
