package com.privodex.aimg.engine;

import android.graphics.Bitmap;

/**
 * Receives a bitmap made on another thread (null when none could be made).
 */
public interface BitmapRunnable {
    void run(Bitmap bitmap);
}
