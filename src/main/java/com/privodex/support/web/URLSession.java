/*
 * Downloads a URL to a file on an executor supplied by the caller, and reports percentage
 * progress, completion or failure through the nested listener. The target file is deleted and
 * reopened on the calling thread, so a failure to open it, or a rejection by the executor, is
 * thrown to the caller. Network and write errors happen on the executor thread instead: the
 * partial file is removed and the listener's failure callback is called.
 */
package com.privodex.support.web;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ThreadPoolExecutor;

public class URLSession {

    // Request download.
    public static void requestDownload(URL url, String outputPath, ThreadPoolExecutor threadPoolExecutor, UriSessionListener uriSessionListener) throws Exception {

        // Delete existing file at path.
        File toFile = null;
        try {
            toFile = new File(outputPath);
            if (toFile.exists()) {
                toFile.delete();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Opened here, before the task is queued, so an unwritable path throws to the caller
        // instead of reaching onURLSessionDownloadFailed.
        OutputStream outputStream = new FileOutputStream(outputPath);

        threadPoolExecutor.execute(() -> {
            try {

                // Get URL connection.
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();

                // Get file length.
                int contentLength = urlConnection.getContentLength();

                // Get input stream.
                try (InputStream inputStream = urlConnection.getInputStream()) {

                    // Download.
                    byte buffer[] = new byte[4096];
                    int downloadedLength = 0;
                    long total = 0;
                    while ((downloadedLength = inputStream.read(buffer)) != -1) {
                        total += downloadedLength;

                        // getContentLength returns -1 when the length is unknown, and progress is
                        // then skipped. For example, 1024 bytes read of 4096 reports 25.0, and the
                        // report is sent before that chunk is written.
                        if (contentLength > 0 && uriSessionListener != null) {
                            uriSessionListener.onURLSessionProgress(((double) total / (double) contentLength) * 100.0);
                        }

                        outputStream.write(buffer, 0, downloadedLength);
                    }
                }

                outputStream.flush();
                outputStream.close();

                // An exception thrown by the listener here is caught below, which deletes the
                // finished file and then also calls onURLSessionDownloadFailed.
                if (uriSessionListener != null) {
                    uriSessionListener.onURLSessionDownloadCompleted(url);
                }
            }
            catch (Exception e) {
                e.printStackTrace();

                // Remove downloaded data at the output path.
                try {
                    File deleteFile = new File(outputPath);
                    if (deleteFile.exists()) {
                        deleteFile.delete();
                    }
                }
                catch (Exception deleteFileException) {
                    deleteFileException.printStackTrace();
                }

                if (uriSessionListener != null) {
                    uriSessionListener.onURLSessionDownloadFailed(url, e);
                }
            }
        });
    }

    /**
     * All three callbacks are invoked on the executor thread, not on the thread that called
     * requestDownload.
     */
    public interface UriSessionListener {
        void onURLSessionDownloadCompleted(URL url);
        void onURLSessionDownloadFailed(URL url, Exception exception);
        void onURLSessionProgress(double progress);
    }

}
