/*
 * Runs one album loader through a LoaderManager and passes its cursor to an AlbumCallbacks
 * listener. A fragment binds the context, manager and listener through the constructor or
 * onCreateView. It then starts work with loadAlbums or restartLoadAlbums and ends with onDestroy,
 * which cancels and destroys the loader before dropping the listener. The mLoadFinished flag is
 * shared by onCreateLoader, onLoadFinished and onCreateView and decides whether a delivered cursor
 * reaches the listener. The context is held weakly, and each loader callback does nothing once it
 * has been cleared.
 */
package com.privodex.support.picker.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.lang.ref.WeakReference;

/**
 * Drives the single album loader (LOADER_ID) and passes its cursor to AlbumCallbacks at most once
 * for each loader it creates and each view it is bound to.
 */
public class AlbumLoaderOperator implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = AlbumLoaderOperator.class.getSimpleName();

    private static final int LOADER_ID = 0x01;

    private LoaderManager mLoaderManager;
    /**
     * Held weakly so the operator does not keep the context alive; a cleared reference turns the
     * callbacks into no-ops.
     */
    private WeakReference<Context> mContext;

    private AlbumCallbacks mCallbackListener;
    private boolean mLoadFinished;

    public AlbumLoaderOperator(Context context, LoaderManager loaderManager) {
        mContext = new WeakReference<>(context);
        mLoaderManager = loaderManager;
    }

    public void setCallBackListener(final AlbumCallbacks cb) {
        mCallbackListener = cb;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = mContext.get();
        if (context == null) {
            // With no context, no loader is created and no result will arrive.
            return null;
        }
        // Clearing the flag here lets the next onLoadFinished reach the listener. initLoader on an
        // existing loader does not call this method, so a cursor delivered again is dropped unless
        // onCreateView has rebound the listener.
        mLoadFinished = false;
        return AlbumLoader.newInstance(context);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }

        // Later deliveries from the same loader are ignored until restartLoadAlbums creates a new
        // one or onCreateView rebinds the listener.
        if (!mLoadFinished) {
            mLoadFinished = true;
            // A listener must be set by setCallBackListener or onCreateView before the first
            // result arrives, since it is called without a null check.
            mCallbackListener.onAlbumLoad(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }
        // Reset is forwarded each time, regardless of mLoadFinished.
        mCallbackListener.onAlbumReset();
    }


    /**
     * Rebinds to a recreated fragment view by replacing the context, manager and listener.
     * Clearing the flag lets the cursor that initLoader replays from an existing loader reach the
     * new listener.
     */
    public void onCreateView(Fragment fragment, AlbumCallbacks cb) {
        mContext = new WeakReference<>(fragment.getContext());
        mLoaderManager = LoaderManager.getInstance(fragment);
        mCallbackListener = cb;
        mLoadFinished = false;
    }

    public void onDestroy() {
        if (mLoaderManager != null) {
            // Running loads are cancelled before the loader is destroyed.
            if (mLoaderManager.hasRunningLoaders()) {
                cancelLoad();
            }

            destroyMediaAssetLoader(LOADER_ID);
            mLoaderManager = null;
        }

        // Cleared only after destroyLoader, so a reset fired while destroying still finds the
        // listener.
        mCallbackListener = null;
    }

    public void loadAlbums() {
        // Reuses an existing loader with this id, so onCreateLoader is skipped and mLoadFinished
        // keeps its value.
        mLoaderManager.initLoader(LOADER_ID, null, this);
    }

    public void restartLoadAlbums() {
        // Always builds a new loader through onCreateLoader, which clears the flag so the fresh
        // result is delivered.
        mLoaderManager.restartLoader(LOADER_ID, null, this);
    }

    public void cancelLoad() {
        // Needs a bound manager; unlike the overload below, it has no null check.
        Loader loader = mLoaderManager.getLoader(LOADER_ID);
        if (loader != null) {
            loader.cancelLoad();
        }
    }

    public void stopLoad() {
        if (mLoaderManager == null) {
            return;
        }

        Loader loader = mLoaderManager.getLoader(LOADER_ID);
        if (loader != null) {
            loader.stopLoading();
        }
    }

    public void cancelLoad(int loaderId) {
        if (mLoaderManager == null) {
            return;
        }

        Loader loader = mLoaderManager.getLoader(loaderId);
        if (loader != null) {
            loader.cancelLoad();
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
     * True once a cursor from the current loader has been passed on; false after onCreateLoader or
     * onCreateView.
     */
    public boolean isLoadFinished() {
        return mLoadFinished;
    }

    public boolean hasLoader() {
        if (mLoaderManager == null) {
            return false;
        }
        Loader loader = mLoaderManager.getLoader(LOADER_ID);
        if (loader == null) {
            return false;
        } else {
            return true;
        }
    }

    public interface AlbumCallbacks {
        void onAlbumLoad(Cursor cursor);
        void onAlbumReset();
    }

}
