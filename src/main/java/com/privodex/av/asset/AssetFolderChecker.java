/*
 * Checks whether a directory already holds a full numbered frame sequence. setDataSource records
 * the directory, a per-frame file name format and the frame count. loadAsync then tests each frame
 * file in turn on the calling thread, posts the outcome to the main thread through the listener,
 * and also returns it. The inherited asset-based load and source methods return false here.
 */
package com.privodex.av.asset;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.privodex.GlobalThread;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class AssetFolderChecker extends AssetBaseLoader {

    WeakReference<Context> refContext;

    String mDirectoryPath;
    String mSourceFormat;
    int mFrameTotalCount;

    public boolean setDataSource(Context context, String directoryPath, String sourceFormat, int frameTotalCount) {

        refContext = new WeakReference<>(context);

        mDirectoryPath = directoryPath;
        mSourceFormat = sourceFormat;
        mFrameTotalCount = frameTotalCount;

        return true;

    }

    @Override
    public boolean cancel() {
        return false;
    }

    public boolean loadAsync(Context context, OnCompletedListener completedListener, Runnable processor) {

        final AtomicBoolean refResult = new AtomicBoolean(true);

        // A null path, or a path that isn't a directory, skips the scan and leaves the result
        // true, so the listener gets onCompleted.
        if (mDirectoryPath != null) {

            File i420Directory = new File(mDirectoryPath);

            if (i420Directory.isDirectory() && i420Directory.exists()) {

                for (int n=0; n<mFrameTotalCount; n++) {

                    // The format is joined to the directory and then takes the frame index as its
                    // argument. For example, a format of frame_%d.yuv with n = 3 checks
                    // <dir>/frame_3.yuv; the first missing frame stops the scan.
                    String i420Path = String.format(mDirectoryPath + "/" + mSourceFormat, n);
                    File i420File = new File(i420Path);

                    if (!i420File.exists()) {

                        refResult.set(false);
                        break;

                    }

                }

            }

        }


        {
            final AssetFolderChecker blockThis = this;

            // The listener runs later on the main thread, while the same result is returned right
            // away; a null listener only skips the callback.
            GlobalThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {

                    if (refResult.get()) {

                        if (completedListener != null) {

                            completedListener.onCompleted(blockThis, mFrameTotalCount);

                        }

                    } else {

                        if (completedListener != null) {

                            completedListener.onFailed(blockThis);
                        }

                    }

                }

            });
        }

        return refResult.get();

    }

    @Override
    public boolean loadAsync(Context context, Asset asset, String presetIdentifier, String formatString, String directoryPath, OnCompletedListener completedListener, Runnable processor) {
        return false;
    }

    @Override
    public boolean setDataSource(Context context, Uri uri) {
        return false;
    }

    @Override
    public boolean setDataSource(AssetFileDescriptor assetFileDescriptor) {
        return false;
    }

}
