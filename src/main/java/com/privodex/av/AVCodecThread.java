/*
 * Lazily creates one background HandlerThread and one Handler bound to its looper, both kept in
 * static fields and shared by every caller; defaultHandler starts the thread on first use.
 */
package com.privodex.av;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class AVCodecThread {
    
    static HandlerThread staticDefaultThread;
    static Handler staticDefaultHandler;

    public static HandlerThread defaultThread() {
        if (staticDefaultThread == null) {
            staticDefaultThread = new HandlerThread("com.privodex.av.AVCodecThread");
            staticDefaultThread.start();
        }

        return staticDefaultThread;
    }

    public static Handler defaultHandler() {
        if (staticDefaultHandler == null) {
            staticDefaultHandler = new CodecHandler(defaultThread().getLooper());
        }

        return staticDefaultHandler;
    }

    static class CodecHandler extends Handler {
        CodecHandler(Looper looper) {
            super (looper);
        }

        /**
         * Forwards unchanged to Handler, so messages run on the shared thread's looper.
         */
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
    }
}
