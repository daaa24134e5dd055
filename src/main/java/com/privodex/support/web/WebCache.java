/*
 * Keeps an on-disk cache under the root path taken from WebCacheString, with one directory per
 * cache key, filled by downloads that URLSession runs on a shared executor. Image and video files
 * are kept as downloaded. Every other download is passed to ZipUtil for extraction, and jdtz files
 * first have their first 118 bytes put in reverse order and are saved as a zip. After extraction,
 * a nested folder named after the key is flattened into the key directory.
 * WebCacheString.initialize must run before initialize here, and initialize must run before any
 * request, because the paths and the executor come from that state.
 */
package com.privodex.support.web;

import com.privodex.lang.Log;
import com.privodex.util.ZipUtil;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("ALL")
public class WebCache {

    // Cache data listener.
    public interface WebCacheRequestListener {
        void webCacheRequestProgress(String cacheKey, double progress);
        void webCacheRequestCompleted(String path, String cacheKey);
        void webCacheRequestFailed(URL url, String cacheKey, Exception exception);
    }

    // Thread pool executor.
    private static ThreadPoolExecutor globalThreadPoolExecutor;

    // Expiration duration.
    private static long globalExpirationInterval;

    // Cache downloading request count.
    private static int globalCacheRequestingCount;

    // File directory name & path.
    private static String globalRootDirName;
    /**
     * Both root fields are copied from WebCacheString in initialize; globalRootDirPath is the base
     * used by clearAllCaches, filePath and existCachePath.
     */
    private static String globalRootDirPath;

    // Initialize WebCache module.
    public static void initialize () {

        // Default expired duration.
        globalExpirationInterval = 31536000L * 100;
        globalCacheRequestingCount = 0;

        // Initialize web cache thread pool.
        ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(100);
        // Core size 1, maximum 2, bounded queue of 100. A second thread starts only once 100 tasks
        // are waiting. A further task, arriving while both threads are busy and the queue is full,
        // is rejected with RejectedExecutionException, which requestDownloadCache reports as a
        // failure.
        globalThreadPoolExecutor = new ThreadPoolExecutor(1, 2, 1, TimeUnit.MINUTES, queue);

        // Initialize root directory.
        globalRootDirName = WebCacheString.fileDirectoryName();
        globalRootDirPath = WebCacheString.fileDirectoryPath();
        File rootDir = new File(globalRootDirPath);
        // mkdir creates only the last level, so the application cache directory must already
        // exist.
        if (!rootDir.exists()) rootDir.mkdir();
    }

    /**
     * Stops accepting new downloads while already queued ones still run; later requests are
     * rejected until initialize builds a new pool.
     */
    public static void shutdownThreadPool () {
        if (globalThreadPoolExecutor != null) globalThreadPoolExecutor.shutdown();
    }

    // Expired date from now.
    public static Date expiredNextTime () {

        // Set expired time using expired duration.
        Date date = Calendar.getInstance().getTime();
        // The interval is added as milliseconds. The default set in initialize, 31536000 × 100 =
        // 3,153,600,000 ms, puts the expiry about 36.5 days ahead.
        long nextTimeMilliseconds = date.getTime() + globalExpirationInterval;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(nextTimeMilliseconds);
        return calendar.getTime();
    }

    // Register expiration duration.
    public static void registerExpirationInterval (long expirationInterval) {
        // Takes milliseconds, because expiredNextTime adds it straight to the current time; only
        // timestamp files written afterwards use the new value.
        globalExpirationInterval = expirationInterval;
    }

    // Get expiration duration.
    public static long expirationInterval () {
        return globalExpirationInterval;
    }

    /**
     * Removes the whole root tree, including every key directory and any download file lying loose
     * in the root, then recreates an empty root.
     */
    public static void clearAllCaches () {

        // Delete & recreate root directory.
        File rootDir = new File(globalRootDirPath);
        if (rootDir.exists()) {
            deleteDirectory(rootDir);
        }

        rootDir.mkdir();
    }

    /**
     * Leaves the key directory in place, holding only a fresh expired.timestamp, because
     * resetExpiredTimeFile recreates it after the deletion.
     */
    public static void clearCacheDirectory (String cacheKey) {

        WebCache.deleteCacheDirectory(cacheKey);

        // Re-set expired time.
        resetExpiredTimeFile(cacheKey);
    }

    /**
     * Removes root/cacheKey and everything in it; a null key does nothing rather than resolving to
     * the root.
     */
    public static void deleteCacheDirectory (String cacheKey) {

        if (cacheKey != null) {

            String targetPath = WebCacheString.directoryPath(cacheKey);
            File deleteTargetFile = new File(targetPath);
            if (deleteTargetFile.exists()) {

                File[] childFileList = deleteTargetFile.listFiles();

                for (File childFile : childFileList) {
                    if (childFile.isDirectory()) {
                        deleteDirectory(childFile);
                    }
                    else {
                        childFile.delete();
                    }
                }

                // Succeeds only after the children are gone, since File.delete does not remove a
                // non-empty directory.
                deleteTargetFile.delete();
            }
        }
    }

    // Delete a directory and everything in it.
    private static void deleteDirectory (File directory) {

        // Works depth-first, removing children before their parent for the same reason; listFiles
        // returns null for an unreadable path, which is then treated as empty.
        File[] childFileList = directory.listFiles();
        if (childFileList != null) {
            for (File childFile : childFileList) {
                if (childFile.isDirectory()) {
                    deleteDirectory(childFile);
                }
                else {
                    childFile.delete();
                }
            }
        }

        directory.delete();
    }

    // Request download cache file.
    // Cached file is auto decompressed.
    public static void requestDownloadCache(URL url, String cacheKey, WebCacheRequestListener webCacheRequestListener) throws Exception {

        // Set caching request count.
        globalCacheRequestingCount++;

        // Get extension.
        String fileName = new File(url.getPath()).getName();
        // The extension is the text after the last dot of the file name in the URL path:
        // /packs/a.b.zip gives zip, and a name without a dot gives an empty string. The query is
        // not part of the path, so it never affects the result.
        int dotIndex = fileName.lastIndexOf('.');
        String extension = (dotIndex >= 0) ? fileName.substring(dotIndex + 1) : "";
        boolean jellyReverseEnabled = extension.equals("jdtz");

        // Set output path.
        String outputPath = WebCacheString.fileDirectoryPath() + "/" + cacheKey + "." + extension;
        // Resource and zip downloads are written inside a freshly cleared key directory as
        // root/key/key.ext. Other extensions, such as jdtz, are written to root/key.ext beside
        // that directory, and for jdtz the key directory is cleared only after the download
        // completes.
        if (isResourceExtension(extension) || extension.equals("zip")) {
            clearCacheDirectory(cacheKey);
            outputPath = WebCacheString.directoryPath(cacheKey) + "/" + cacheKey + "." + extension;
        }

        // Set listener & request downloading.
        String finalOutputPath = outputPath;
        try {
            // The callbacks below run on the executor thread, so the caller's listener is also
            // notified there.
            URLSession.requestDownload(url, finalOutputPath, globalThreadPoolExecutor, new URLSession.UriSessionListener() {

                @Override
                public void onURLSessionProgress(double progress) {
                    if (webCacheRequestListener != null) {
                        webCacheRequestListener.webCacheRequestProgress(cacheKey, progress);
                    }
                }

                @Override
                public void onURLSessionDownloadCompleted(URL url) {

                    // If session download is resource, just end action.
                    if (isResourceExtension(extension)) {
                        // Resource downloads report the file path itself, whereas archive
                        // downloads below report the key directory.
                        if (webCacheRequestListener != null) {
                            webCacheRequestListener.webCacheRequestCompleted(finalOutputPath, cacheKey);
                        }
                    }
                    else {

                        String targetPath = finalOutputPath;
                        // The key directory root/cacheKey, which is reported on success and
                        // checked for a nested folder.
                        String dirForExtractFilePath = WebCacheString.fileDirectoryPath() + "/" + cacheKey;

                        // If needed reverse, reverse data.
                        if (jellyReverseEnabled) {

                            File reverseTargetFile = new File(targetPath);
                            if (reverseTargetFile.exists()) {

                                byte[] pushByteArray = new byte[(int) reverseTargetFile.length()];

                                try {

                                    FileInputStream fileInputStream = new FileInputStream(reverseTargetFile);
                                    fileInputStream.read(pushByteArray);

                                    // Reverse first data.
                                    int reverseEndPoint = 118;
                                    // Copies bytes 0 to 117 into temp in reverse and writes them
                                    // back, so byte 0 swaps with byte 117, byte 1 with byte 116,
                                    // and so on; later bytes are untouched.
                                    byte[] temp = new byte[reverseEndPoint];
                                    for (int i = 0; i < reverseEndPoint; i++) {
                                        temp[reverseEndPoint - i - 1] = pushByteArray[i];
                                    }

                                    for (int i = 0; i < reverseEndPoint; i++) {
                                        pushByteArray[i] = temp[i];
                                    }

                                    // Clear before caches from cache directory.
                                    WebCache.clearCacheDirectory(cacheKey);
                                    // The key directory was just cleared and recreated, so the
                                    // rebuilt data is written there as root/key/key.zip and
                                    // becomes the file extracted below.
                                    targetPath = dirForExtractFilePath + "/" + cacheKey + ".zip";
                                    FileOutputStream fo = new FileOutputStream(targetPath);
                                    fo.write(pushByteArray);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Removes the downloaded root/key.jdtz whether or not the rewrite
                                // succeeded.
                                reverseTargetFile.delete();
                            }
                        }

                        // Extract.
                        try {

                            // Only ZipException is handled here. Any other exception leaves this
                            // callback and is caught by URLSession's task, which deletes
                            // finalOutputPath and calls onURLSessionDownloadFailed.
                            ZipUtil.unzip(targetPath, true);

                            // Move files out of a nested directory with the same name.
                            if (hasDuplicateDir(dirForExtractFilePath, cacheKey)) {

                                // When root/key/key exists, its entries are moved up into
                                // root/key, so callers find them directly under the directory
                                // reported on success.
                                String dupDirPath = getDuplicateDirPath(dirForExtractFilePath, cacheKey);
                                File dupDir = new File(dupDirPath);

                                File files[] = dupDir.listFiles();

                                if (files != null) {

                                    for (File file : files) {

                                        String fileName = file.getName();

                                        // .DS_Store entries are not moved; one left behind keeps
                                        // the nested folder non-empty, so the delete below then
                                        // fails.
                                        if (!fileName.equals(".DS_Store")) {

                                            String moveTargetPath = dirForExtractFilePath + "/" + fileName;
                                            File movedFile = new File(moveTargetPath);

                                            // A failed move is only logged, and the loop continues
                                            // with the next entry.
                                            if (file.renameTo(movedFile)) {
                                                Log.a("SOURCE FILE RENAME SUCCESS");
                                            }
                                            else {
                                                Log.a("SOURCE FILE RENAME FAILED");
                                            }
                                        }
                                    }
                                }

                                // Removes the nested folder only if every entry was moved out of
                                // it.
                                dupDir.delete();
                            }

                            // Callback.
                            if (webCacheRequestListener != null) {
                                webCacheRequestListener.webCacheRequestCompleted(dirForExtractFilePath, cacheKey);
                            }
                        }
                        catch (ZipException e) {
                            // The failure is reported with the original URL and key, just like a
                            // download failure.
                            e.printStackTrace();

                            if (webCacheRequestListener != null) {
                                webCacheRequestListener.webCacheRequestFailed(url, cacheKey, e);
                            }
                        }
                    }
                }

                @Override
                public void onURLSessionDownloadFailed(URL url, Exception e) {

                    // Removes the partial file; URLSession has already tried the same deletion
                    // before calling this.
                    try {
                        File targetFile = new File(finalOutputPath);
                        if (targetFile.exists()) {
                            targetFile.delete();
                        }
                    }
                    catch (Exception re) {
                        re.printStackTrace();
                    }

                    if (webCacheRequestListener != null) {
                        webCacheRequestListener.webCacheRequestFailed(url, cacheKey, e);
                    }
                }
            });
        }
        catch (Exception e) {

            // Reached when requestDownload throws on the calling thread, for example when the
            // output file cannot be opened or the executor rejects the task. The listener then
            // gets the failure synchronously.
            try {
                File targetFile = new File(outputPath);
                if (targetFile.exists()) {
                    targetFile.delete();
                }
            }
            catch (Exception re) {
                re.printStackTrace();
            }

            e.printStackTrace();

            if (webCacheRequestListener != null) {
                webCacheRequestListener.webCacheRequestFailed(url, cacheKey, e);
            }
        }
    }

    /**
     * Uses exact, case-sensitive matching: png counts as a resource, but PNG does not and would be
     * treated as an archive.
     */
    protected static boolean isResourceExtension(String extension) {

        if (extension.equals("gif") ||
                extension.equals("jpg") ||
                extension.equals("jpeg") ||
                extension.equals("png") ||
                extension.equals("mp4")) {

            return true;
        }

        return false;
    }

    /**
     * Gives the nested folder that a key's archive may extract into; for example, (root/k, k)
     * gives root/k/k.
     */
    protected static String getDuplicateDirPath(String dirPath, String dirName) {
        return dirPath + "/" + dirName;
    }

    protected static boolean hasDuplicateDir(String dirPath, String dirName) {
        String dupDirPath = getDuplicateDirPath(dirPath, dirName);
        return new File(dupDirPath).exists();
    }

    public static void clearExpiredCachces () {
    }

    /**
     * Name of the per-key file written by resetExpiredTimeFile.
     */
    public static String expiredTimestampFileName () {
        return "expired.timestamp";
    }

    // Get file path.
    public static String filePath(String directory, String fileName) {
        // Resolves paths against the root: filePath("k", "a.png") gives root/k/a.png, and a null
        // directory gives root/a.png.
        return globalRootDirPath + "/" + ((directory != null) ? directory + "/" + fileName : fileName);
    }

    // Check if cache directory exists.
    public static boolean existCacheKey(String cacheKey) {

        // True when root/cacheKey exists, whether or not it holds downloaded content;
        // clearCacheDirectory alone makes this true.
        if (cacheKey != null) {

            String targetPath = WebCacheString.directoryPath(cacheKey);

            File targetFile = new File(targetPath);
            return targetFile.exists();
        }

        return false;
    }

    // Check if cache path exists.
    public static boolean existCachePath(String path) {
        // Checks root/path with no key directory in between.
        return existCachePath(null, path);
    }

    // Check if cache path exists.
    public static boolean existCachePath(String cacheKey, String path) {

        if (path != null) {

            String adjustedPath = filePath(cacheKey, path);

            File targetFile = new File(adjustedPath);
            return targetFile.exists();
        }

        return false;
    }

    // Register default expired time after creating caching directory.
    public static void resetExpiredTimeFile (String cacheKey) {

        // A null key resolves to the root, so the timestamp file is then written directly in it.
        // mkdir creates one level only and needs the root to exist.
        String rootDirPath = WebCacheString.directoryPath(cacheKey);
        File dir = new File(rootDirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }

        // If exist remove.
        String expiredTargetPath = rootDirPath + "/" + expiredTimestampFileName();
        File expiredTargetFile = new File(expiredTargetPath);
        if (expiredTargetFile.exists()) {
            expiredTargetFile.delete();
        }

        // Write
        String phrase = "" + WebCache.expiredNextTime().getTime();
        // Stores the expiry as decimal epoch milliseconds: with the default interval, a current
        // time of 1,000,000 ms gives 3154600000. A write failure is only printed.
        try {
            File downDir = new File(dir, expiredTimestampFileName());
            FileWriter fw = new FileWriter(downDir);
            fw.append(phrase);
            fw.flush();
            fw.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

}
