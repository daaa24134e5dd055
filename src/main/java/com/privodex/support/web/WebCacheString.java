/*
 * Builds the cache path strings shared by WebCache: a web_cache folder inside the application's
 * cache directory, with one subfolder per key. initialize must run before the other methods, since
 * every one of them reads the root path it sets.
 */
package com.privodex.support.web;

import android.app.Application;

public class WebCacheString {

    private static String globalRootDirectoryName;
    private static String globalRootDirectoryPath;

    // Initialize WebCache module.
    public static void initialize (Application application) {

        // Default root directory name.
        globalRootDirectoryName = "web_cache";

        // Initialize root directory path.
        globalRootDirectoryPath = application.getCacheDir().getPath() + "/" + globalRootDirectoryName;
    }

    public static String fileDirectoryName() {
        return globalRootDirectoryName;
    }

    public static String fileDirectoryPath() {
        return globalRootDirectoryPath;
    }

    /**
     * With both parts it gives root/dir/key, and with only dir it gives root/dir. A key without
     * dir is ignored and the root is returned.
     */
    public static String filePath (String resourceDirPath, String cacheKey) {
        if (resourceDirPath != null && cacheKey != null) {
            return globalRootDirectoryPath + "/" + resourceDirPath + "/" + cacheKey;
        }
        else if (resourceDirPath != null) {
            return globalRootDirectoryPath + "/" + resourceDirPath;
        }
        return globalRootDirectoryPath;
    }

    public static String directoryPath (String cacheKey) {
        if (cacheKey != null) {
            return globalRootDirectoryPath + "/" + cacheKey;
        }
        return globalRootDirectoryPath;
    }

}
