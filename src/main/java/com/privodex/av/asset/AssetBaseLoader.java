/*
 * Defines the contract for asset loaders: a data source, an asynchronous load that reports through
 * OnCompletedListener, and cancellation. Each instance gets a sequence number for tagged logging,
 * and subclasses share one ThreadMainFactory.
 */
package com.privodex.av.asset;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.privodex.lang.Log;
import com.privodex.lang.ThreadMainFactory;

public abstract class AssetBaseLoader {

    //
    // MARK: - static
    static final ThreadMainFactory staticThreadGroup            = new ThreadMainFactory("com.privodex.av.asset.AssetBaseLoader");
    static ThreadMainFactory defaultThreadGroup() {
        return staticThreadGroup;
    }

    /**
     * Counts constructed loaders; ids are handed out in construction order starting at 0.
     */
    static int staticObjectTotalCount = 0;

    //
    // MARK: - instance
    protected int mUniqueId;

    public AssetBaseLoader() {

        // 로그로 확인할 유니크 아이디 설정
        mUniqueId = staticObjectTotalCount;
        staticObjectTotalCount++;

    }

    /**
     * Callbacks for a loader's progress and outcome; onCompleted also carries a frame count.
     */
    public interface OnCompletedListener {
        void onProgress(AssetBaseLoader loader, double progress);
        void onFailed(AssetBaseLoader loader);
        void onCompleted(AssetBaseLoader loader, int frameCount);
        void onCancelled(AssetBaseLoader loader);
    }

    //
    // MARK: - load
    public abstract boolean loadAsync(Context context, Asset asset, String presetIdentifier, String formatString, String directoryPath, OnCompletedListener completedListener, Runnable processor);

    //
    // MARK: - set source
    public abstract boolean setDataSource(Context context, Uri uri);
    public abstract boolean setDataSource(AssetFileDescriptor assetFileDescriptor);

    //
    // MARK: - methods
    public abstract boolean cancel();

    //
    // MARK: - logs
    public void logUnique(String log) {
        // Prefixes each line with the loader's number, so interleaved logs from several loaders
        // can be told apart.
        Log.logInfo("LOADER #" + mUniqueId + " " + log);
    }

}
