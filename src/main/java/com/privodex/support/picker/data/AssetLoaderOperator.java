/*
 * Runs one loader per media type for the album currently selected in PickerService, using each
 * loader id as the AssetLoader media type code. Each finished cursor is rewound, cached in
 * PickerService under album and media type, and then passed to MediaCallbacks. Ids started through
 * loadMediaAssetLoader are recorded so that cancel, stop and destroy can act on them as a group.
 * mLoaderCancelMap marks which ids have been cancelled or stopped. onDestroy must come last, since
 * it destroys the loaders and nulls every field.
 */
package com.privodex.support.picker.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.privodex.av.asset.Album;
import com.privodex.support.picker.PickerService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AssetLoaderOperator implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = AssetLoaderOperator.class.getSimpleName();

    private MediaCallbacks mMediaCallbacks;
    private WeakReference<Context> mContext;

    private LoaderManager mLoaderManager;

    /**
     * Gets one entry per loadMediaAssetLoader call, so an id loaded twice appears twice.
     */
    private ArrayList<Integer> mLoaderIds;
    /**
     * Set to false when a load starts and to true by cancelLoad or stopLoading, keyed by loader
     * id.
     */
    private HashMap<Integer, Boolean> mLoaderCancelMap;

    public AssetLoaderOperator(Context context, LoaderManager loaderManager) {
        mContext = new WeakReference<>(context);
        mLoaderManager = loaderManager;

        mLoaderIds = new ArrayList<>();
        mLoaderCancelMap = new HashMap<>();
    }

    public void onDestroy() {
        if (mLoaderManager != null) {
            if (mLoaderManager.hasRunningLoaders()) {
                cancelLoadAll();
            }

            destroyMediaAssetLoaders();
            mLoaderManager = null;
        }

        mLoaderIds = null;
        mLoaderCancelMap = null;
        mMediaCallbacks = null;
        mContext = null;
    }

    public void setMediaCallbacks(final MediaCallbacks cb) {
        mMediaCallbacks = cb;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = mContext.get();

        if (context == null) {
            return null;
        }

        // The selected album is read only when the loader is created, so a changed album needs
        // restartLoadMedias to take effect.
        return AssetLoader.newInstance(PickerService.service().getSelectedAlbum(), context, id);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }

        // A cursor that has already been closed is neither cached nor delivered.
        if (cursor.isClosed()) {
            return;
        }

        PickerService service = PickerService.service();
        Album album = service.getSelectedAlbum();
        // The loader id doubles as the media type key for the cache and the callback.
        int mediaType = loader.getId();

        // Positions the cursor on its first row for consumers; on an empty cursor this returns
        // false, which is ignored.
        cursor.moveToFirst();

        // Cached before the callback, so the cache already holds this cursor when the listener
        // runs.
        service.putCursor(album, mediaType, cursor);

        if (mMediaCallbacks != null) {
            mMediaCallbacks.onMediaLoaded(cursor, mediaType);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }

        if (mMediaCallbacks != null) {
            mMediaCallbacks.onMediaReset();
        }
    }

    public void loadMediaAssetLoader(int loaderId) {
        if (mLoaderManager != null) {
            mLoaderIds.add(loaderId);
            mLoaderCancelMap.put(loaderId, false);
            // If a loader with this id exists, initLoader reuses it and re-delivers its last
            // result instead of querying again.
            mLoaderManager.initLoader(loaderId, null, this);
        }
    }

    public void cancelLoadAll() {
        for (int loaderID : mLoaderIds) {
            cancelLoad(loaderID);
        }
    }

    public void cancelLoad(int loaderId) {
        if (mLoaderManager == null) {
            return;
        }

        Loader loader = mLoaderManager.getLoader(loaderId);
        if (loader != null) {
            mLoaderCancelMap.put(loaderId, true);
            loader.cancelLoad();
        }
    }

    public void stopLoadingAll() {
        for (int loaderID : mLoaderIds) {
            stopLoading(loaderID);
        }
    }

    public void stopLoading(int loaderId) {
        if (mLoaderManager == null) {
            return;
        }

        Loader loader = mLoaderManager.getLoader(loaderId);
        if (loader != null) {
            mLoaderCancelMap.put(loaderId, true);
            loader.stopLoading();
        }
    }

    /**
     * Destroys every recorded id but leaves them in mLoaderIds; ids with no live loader are
     * skipped by destroyMediaAssetLoader.
     */
    public void destroyMediaAssetLoaders() {
        if (mLoaderIds == null) {
            return;
        }

        List<Integer> synchronizedLoaderIds = Collections.synchronizedList(mLoaderIds);

        for (int loaderId : synchronizedLoaderIds) {
            destroyMediaAssetLoader(loaderId);
        }
    }

    public void destroyMediaAssetLoader(int loaderId) {
        if (mLoaderManager == null) {
            return;
        }

        Loader loader = mLoaderManager.getLoader(loaderId);
        if (loader != null) {
            mLoaderManager.destroyLoader(loaderId);
        }
    }

    /**
     * Builds a new loader through onCreateLoader with the current album, without adding the id to
     * mLoaderIds.
     */
    public void restartLoadMedias(int loaderId) {
        if (mLoaderManager != null) {
            mLoaderManager.restartLoader(loaderId, null, this);
        }
    }

    public boolean hasRunningLoaders() {
        if (mLoaderManager != null) {
            return mLoaderManager.hasRunningLoaders();
        } else {
            return false;
        }
    }

    public boolean hasLoader(int loaderId) {
        if (mLoaderManager == null) {
            return false;
        }
        Loader loader = mLoaderManager.getLoader(loaderId);
        if (loader == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The mediaType passed to onMediaLoaded is the loader id, one of the AssetLoader MEDIA_TYPE
     * codes.
     */
    public interface MediaCallbacks {
        void onMediaLoaded(Cursor cursor, int mediaType);

        void onMediaReset();
    }

}
