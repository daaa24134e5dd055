/*
 * Remembers positive file-existence checks in a static map that is created on first use.
 * cacheExists looks in the map first and touches the file system only for paths it has not seen,
 * recording hits only. cacheSet lets callers add or drop a path after creating or deleting a file,
 * because a recorded path otherwise keeps answering true.
 */
package com.privodex;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GlobalFile
{
    private static Map<String, Boolean> staticFileExistenceMap;

    public static boolean cacheExists(String path) {
        if (staticFileExistenceMap == null) {
            staticFileExistenceMap = new HashMap();
        }

        // The presence of the key alone means the file exists; the stored Boolean is never read.
        if (staticFileExistenceMap.containsKey(path)) {
            return true;
        }
        else {
            File file = new File(path);
            if (file.exists()) {
                staticFileExistenceMap.put(path, true);
                return true;
            }
            else {
                return false;
            }
        }
    }

    public static void cacheSet(String path, boolean existence) {
        if (staticFileExistenceMap == null) {
            staticFileExistenceMap = new HashMap();
        }

        if (existence) {
            if (staticFileExistenceMap.containsKey(path) == false) {
                staticFileExistenceMap.put(path, true);
            }
        }
        else {
            if (staticFileExistenceMap.containsKey(path)) {
                staticFileExistenceMap.remove(path);
            }
        }
    }
}
