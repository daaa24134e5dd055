/*
 * Shares one HandlerThread and its Handler among all loaders by reference count. poolHandler
 * starts the thread on the first borrow and raises the count. pushHandler lowers the count and
 * quits the thread when it reaches zero. Callback lists the events a loader reports.
 */
package com.privodex.av.asset;

import android.os.Handler;
import android.os.HandlerThread;

import com.privodex.lang.Log;
import com.privodex.lang.time.Time;

public class I420Handler {

    private static Handler staticHandler;
    private static HandlerThread staticHandlerThread;
    private static int staticHandlerPoolCount = 0;

    private static Handler initAndGetHandler() {
        if (staticHandlerPoolCount == 0 && staticHandlerThread == null) {
            staticHandlerThread = new HandlerThread("com.privodex.av.asset.HandlerThread");
            staticHandlerThread.start();
            staticHandler = new Handler(staticHandlerThread.getLooper());
        }

        ++staticHandlerPoolCount;

        Log.a("INIT ANF GET HANDLER:" + staticHandlerPoolCount);

        return staticHandler;
    }

    private static void releaseHandler(Handler handler) {
        --staticHandlerPoolCount;

        // CHECK REFERENCE
        if (staticHandlerPoolCount == 0 && staticHandler == handler) {
            staticHandlerThread.quit();

            // RETAIN COUNT = 0
            staticHandlerThread = null;
            staticHandler = null;
        }

        Log.a("RELEASE HANDLER:" + staticHandlerPoolCount);
    }

    public static Handler poolHandler() {
        initAndGetHandler();
        return staticHandler;
    }

    public static void pushHandler(Handler handler) {
        releaseHandler(handler);
    }

    public interface Callback {
        public void onI420FrameLoad(String identifier, I420 i420, Time time, int timeIndex);
        public void onI420FileLoad(String identifier, String path, Time time, int index);
        public void onI420Finish(String identifier, boolean completed);
        public void onI420Canceled(String identifier);
    }
}
