/*
 * Keeps one shared picker state for the process: the album list, cursors cached per album bucket
 * and media type, and the assets a user has selected with their running duration. Two loader
 * operators feed it. The album operator calls onAlbumLoad, which rebuilds mAlbumList and stores
 * the cursor, and the asset operator calls onMediaLoaded, which passes each cursor to every
 * registered OnAssetLoadListener. setSelectedAlbum reads cursors cached through putCursor and asks
 * for a reload when any of types 2, 3 or 4 is missing or closed. reset closes the cached cursors,
 * destroys both operators and clears listeners and selection before the instance is reused.
 */
package com.privodex.support.picker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.app.LoaderManager;

import com.privodex.GlobalResource;
import com.privodex.av.asset.Album;
import com.privodex.av.asset.Asset;
import com.privodex.lang.time.Time;
import com.privodex.support.picker.data.AlbumLoaderOperator;
import com.privodex.support.picker.data.AssetLoaderOperator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Implements both loader callback interfaces so that the operators built here can report back to
 * this instance, which hands itself over through setMediaCallbacks and setCallBackListener.
 */
public class PickerService implements AssetLoaderOperator.MediaCallbacks, AlbumLoaderOperator.AlbumCallbacks {

    private static final String TAG = "PickerService";

    /**
     * Holder idiom: the JVM initializes Holder only when service() first reads SINGLETON_INSTANCE,
     * so the instance is created lazily, and class initialization runs once even if several
     * threads call service() at the same time.
     */
    private static class Holder {
        public static final PickerService SINGLETON_INSTANCE = new PickerService();
    }

    /**
     * The single listener held in mListener; setSelectedAlbum calls it on every change of album,
     * including a change to null.
     */
    public interface OnChangeListener {
        void onPickerServiceChangeSelectedAlbum(PickerService pickerService, Album album);
    }

    /**
     * Called by onAlbumLoad after mAlbumList has been rebuilt, with the same cursor that was just
     * read.
     */
    public interface OnAlbumLoadListener {
        void onPickerServiceLoadAlbum(PickerService PickerService, Cursor cursor);
    }

    /**
     * Receives the list that loadAssetItemList builds; the call arrives on that method's
     * background thread, not on the caller's thread.
     */
    public interface OnAssetItemLoadCallback {
        void onAssetItemLoadCompleted(PickerService PickerService, List<Asset> assetList);
    }

    /**
     * onPickerServiceLoadAsset fires from onMediaLoaded with a freshly loaded cursor;
     * onPickerServicePreloadAsset fires from setSelectedAlbum with a cursor already cached for the
     * newly selected album.
     */
    public interface OnAssetLoadListener {
        void onPickerServiceLoadAsset(PickerService pickerService, Cursor cursor, int selectedType);

        void onPickerServicePreloadAsset(PickerService PickerService, Cursor cursor, int loaderId);
    }

    public static PickerService service() {
        return Holder.SINGLETON_INSTANCE;
    }

    /**
     * Returns 3000, three seconds in milliseconds; addSelectedAsset adds it and
     * removeSelectedAsset subtracts it for each image, so the two stay balanced.
     */
    public long defaultDuration() {
        return TimeUnit.MILLISECONDS.convert(3L, TimeUnit.SECONDS);
    }

    private OnChangeListener mListener;
    protected OnAlbumLoadListener mAlbumLoadListener;

    /**
     * Key under which onAlbumLoad stores the album-list cursor in mAlbumCursorMap and under which
     * getAlbumListCursor reads it back.
     */
    protected String ALBUM_LIST_CURSOR_KEY = "album_list_cursor_key";

    // ALBUMS
    private Album mSelectedAlbum;
    protected ArrayList<Album> mAlbumList = new ArrayList<>();

    // Asset(Video, Photo, Gif)
    protected ArrayList<OnAssetLoadListener> mAssetLoadListeners = new ArrayList<>();

    /**
     * Two levels: the outer key is an album bucketId and the value is a HashMap from media type to
     * Cursor. The value is typed Object, so putCursor, getCursor and reset each cast it back.
     */
    public HashMap<Integer, Object> mCursorMap = new HashMap<>();   // bucketId : (type : Cursor)
    public HashMap<String, Object> mAlbumCursorMap = new HashMap<>();   // key : Cursor, AlbumList와 관련된 커서

    /**
     * selectedItemList and totalDuration change together: add, remove and reset each update both,
     * so the total matches the items in the list.
     */
    public List<Asset> selectedItemList = new ArrayList<>();
    public Time totalDuration = Time.zero();

    /**
     * Starts at 2, and reset sets it back to 2.
     */
    private int mSelectedType = 2;
    protected boolean mIsFirstLoading = true;

    protected AlbumLoaderOperator mAlbumLoaderOperator;
    protected AssetLoaderOperator mAssetLoaderOperator;

    private PickerService() {
    }

    /**
     * Cursors are closed before the maps are cleared, because after clear() they could no longer
     * be reached to close. Operators are destroyed only after that, and listeners are dropped so
     * that the next session starts with none registered.
     */
    public void reset() {
        setOnChangeListener(null);
        removeAllLoadListener();
        resetSelectedAssetList();

        setFirstLoading(true);

        // Only values that are inner HashMaps are walked; each non-null cursor found in them is
        // closed.
        if (mCursorMap != null) {
            for (int bucketId : mCursorMap.keySet()) {
                Object cursorObj = mCursorMap.get(bucketId);
                if (cursorObj instanceof HashMap) {
                    HashMap<Integer, Object> cursorHashMap = (HashMap<Integer, Object>) cursorObj;
                    for (int type : cursorHashMap.keySet()) {
                        Cursor cursor = (Cursor) cursorHashMap.get(type);
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
            mCursorMap.clear();
        }

        if (mAlbumCursorMap != null) {
            for (String key : mAlbumCursorMap.keySet()) {
                Object cursorObj = mAlbumCursorMap.get(key);
                if (cursorObj instanceof Cursor) {
                    Cursor cursor = (Cursor) cursorObj;
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            mAlbumCursorMap.clear();
        }

        destroyLoaderOperator();
        destroyAlbumLoaderOperator();

        mSelectedAlbum = null;

        // removeAllLoadListener has already swapped in a new list, so this clears that new, empty
        // list and nulls mListener once more.
        clearListener();

        mSelectedType = 2;

    }

    /**
     * Drops the change listener and every asset-load listener but keeps mAlbumLoadListener.
     */
    public void clearListener() {
        mListener = null;
        mAssetLoadListeners.clear();
    }

    //--------------------------------------
    // Load Asset List
    //--------------------------------------

    public void createAssetLoaderOperator(Context context, LoaderManager loaderManager) {
        // Builds the asset operator only once. A later call with another context or LoaderManager
        // keeps the first operator until destroyLoaderOperator sets the field to null.
        if (mAssetLoaderOperator == null) {
            mAssetLoaderOperator = new AssetLoaderOperator(context, loaderManager);
            mAssetLoaderOperator.setMediaCallbacks(this);
        }
    }

    /**
     * Creates the operator if it is missing, then starts loaders for types 2, 3 and 4 in that
     * order. Results arrive later through onMediaLoaded.
     */
    public void loadAssets(Context context, LoaderManager loaderManager) {
        if (mAssetLoaderOperator == null) {
            mAssetLoaderOperator = new AssetLoaderOperator(context, loaderManager);
            mAssetLoaderOperator.setMediaCallbacks(this);
        }

        mAssetLoaderOperator.loadMediaAssetLoader(2);
        mAssetLoaderOperator.loadMediaAssetLoader(3);
        mAssetLoaderOperator.loadMediaAssetLoader(4);
    }

    /**
     * Like the other overload, but loads only the given types, in array order; an empty array
     * starts nothing.
     */
    public void loadAssets(Context context, LoaderManager loaderManager, int[] typeList) {
        if (mAssetLoaderOperator == null) {
            mAssetLoaderOperator = new AssetLoaderOperator(context, loaderManager);
            mAssetLoaderOperator.setMediaCallbacks(this);
        }

        for(int type: typeList){
            mAssetLoaderOperator.loadMediaAssetLoader(type);
        }
    }

    /**
     * Does nothing before an operator exists. For each of types 2, 3 and 4 it starts a loader when
     * the operator has none for that type, or restarts the existing one so that it queries again.
     */
    public void restartLoadMedias() {
        if (mAssetLoaderOperator == null) {
            return;
        }

        if (!mAssetLoaderOperator.hasLoader(2)) {
            mAssetLoaderOperator.loadMediaAssetLoader(2);
        } else {
            mAssetLoaderOperator.restartLoadMedias(2);
        }

        if (!mAssetLoaderOperator.hasLoader(3)) {
            mAssetLoaderOperator.loadMediaAssetLoader(3);
        } else {
            mAssetLoaderOperator.restartLoadMedias(3);
        }

        if (!mAssetLoaderOperator.hasLoader(4)) {
            mAssetLoaderOperator.loadMediaAssetLoader(4);
        } else {
            mAssetLoaderOperator.restartLoadMedias(4);
        }
    }

    /**
     * Makes the same start-or-restart choice as restartLoadMedias for a single type and ignores
     * any type other than 2, 3 or 4. The operator is read without a null check, so one must have
     * been created first.
     */
    public void restartLoadMedia(int type) {
        if (type == 2) {
            if (!mAssetLoaderOperator.hasLoader(2)) {
                mAssetLoaderOperator.loadMediaAssetLoader(2);
            } else {
                mAssetLoaderOperator.restartLoadMedias(2);
            }

        } else if (type == 3) {
            if (!mAssetLoaderOperator.hasLoader(3)) {
                mAssetLoaderOperator.loadMediaAssetLoader(3);
            } else {
                mAssetLoaderOperator.restartLoadMedias(3);
            }
        } else if (type == 4) {
            if (!mAssetLoaderOperator.hasLoader(4)) {
                mAssetLoaderOperator.loadMediaAssetLoader(4);
            } else {
                mAssetLoaderOperator.restartLoadMedias(4);
            }
        }
    }

    /**
     * Setting the field to null after onDestroy lets the next create or load call build a fresh
     * operator.
     */
    public void destroyLoaderOperator() {
        if (mAssetLoaderOperator != null) {
            mAssetLoaderOperator.onDestroy();
            mAssetLoaderOperator = null;
        }
    }

    public void destroyAlbumLoaderOperator() {
        if (mAlbumLoaderOperator == null) {
            return;
        }

        mAlbumLoaderOperator.onDestroy();
        mAlbumLoaderOperator = null;
    }

    /**
     * Stops loading but keeps both operators, so restartLoadMedias and restartLoadAlbum can still
     * use them afterwards.
     */
    public void stopLoaderOperators() {
        if (mAssetLoaderOperator != null) {
            mAssetLoaderOperator.stopLoadingAll();
        }
        if (mAlbumLoaderOperator != null) {
            mAlbumLoaderOperator.stopLoad();
        }
    }

    //--------------------------------------
    // Load Album List
    //--------------------------------------

    public void loadAlbum(Context context, LoaderManager loaderManager) {
        // Builds the album operator only when it is missing; the albums come back through
        // onAlbumLoad.
        if (mAlbumLoaderOperator == null) {
            createAlbumLoaderOperator(context, loaderManager);
        }
        mAlbumLoaderOperator.loadAlbums();
    }


    /**
     * Does nothing until loadAlbum or createAlbumLoaderOperator has run. After that it starts or
     * restarts the album loader, depending on whether one exists.
     */
    public void restartLoadAlbum() {
        if (mAlbumLoaderOperator == null) {
            return;
        }

        if (!mAlbumLoaderOperator.hasLoader()) {
            mAlbumLoaderOperator.loadAlbums();
        } else {
            mAlbumLoaderOperator.restartLoadAlbums();
        }
    }

    /**
     * Always builds a new operator and replaces the field, even if one is already set; loadAlbum
     * calls it only when the field is null.
     */
    public void createAlbumLoaderOperator(Context context, LoaderManager loaderManager) {
        mAlbumLoaderOperator = new AlbumLoaderOperator(context, loaderManager);
        mAlbumLoaderOperator.setCallBackListener(this);
    }


    /**
     * Stores the album and tells the change listener. It then hands each load listener the cursors
     * already cached for this album, per type, skipping null or closed ones.
     */
    public void setSelectedAlbum(Album album) {
        mSelectedAlbum = album;

        if (mListener != null)
            mListener.onPickerServiceChangeSelectedAlbum(this, album);

        // getCursor returns null for a null album or for a bucket not yet in mCursorMap, so an
        // album that has never been loaded yields three nulls.
        Cursor videoCursor = getCursor(album, 2);
        Cursor gifCursor = getCursor(album, 3);
        Cursor imageCursor = getCursor(album, 4);

        if (mAssetLoadListeners != null) {
            for (OnAssetLoadListener listener : mAssetLoadListeners) {
                if (videoCursor != null && !videoCursor.isClosed())
                    listener.onPickerServicePreloadAsset(this, videoCursor, 2);
                if (gifCursor != null && !gifCursor.isClosed())
                    listener.onPickerServicePreloadAsset(this, gifCursor, 3);
                if (imageCursor != null && !imageCursor.isClosed())
                    listener.onPickerServicePreloadAsset(this, imageCursor, 4);
            }
        }

        // Example: if the cursors for types 2 and 4 are cached and open but type 3 was never
        // stored, gifCursor is null and restartLoadMedias reloads all three types. No reload is
        // requested only when all three are cached and open.
        boolean videoClosed = videoCursor != null ? videoCursor.isClosed() : false;
        boolean gifClosed = gifCursor != null ? gifCursor.isClosed() : false;
        boolean imageClosed = imageCursor != null ? imageCursor.isClosed() : false;

        if (videoCursor == null || gifCursor == null || imageCursor == null
            || videoClosed || gifClosed || imageClosed) {
            restartLoadMedias();
        }
    }

    public Album getSelectedAlbum() {
        return mSelectedAlbum;
    }

    /**
     * True only once onAlbumLoad has added at least one album.
     */
    public boolean hasAlbumList() {
        return mAlbumList != null && mAlbumList.size() > 0;
    }

    public void resetSelectedAlbum() {
        mSelectedAlbum = null;
    }

    //--------------------------------------
    // Changed Listener
    //--------------------------------------

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        mListener = onChangeListener;
    }

    /**
     * Duplicates are allowed, so a listener added twice is called twice for each event.
     */
    public void addLoadListener(OnAssetLoadListener listener) {
        if (mAssetLoadListeners != null)
            mAssetLoadListeners.add(listener);
    }

    /**
     * ArrayList.remove(Object) removes only the first match, so one call undoes one add.
     */
    public void removeLoadListener(OnAssetLoadListener listener) {
        if (mAssetLoadListeners != null && mAssetLoadListeners.contains(listener))
            mAssetLoadListeners.remove(listener);
    }

    public void removeAllLoadListener() {
        mAssetLoadListeners = new ArrayList<>();
    }


    /**
     * Only one album listener is kept; a new one replaces the old, and null stops the
     * notifications.
     */
    public void setAlbumLoadListener(OnAlbumLoadListener listener) {
        mAlbumLoadListener = listener;
    }

    //--------------------------------------
    // Select Asset Item
    //--------------------------------------

    public boolean hasSelectedAlbum() {
        return mSelectedAlbum != null;
    }

    /**
     * Images count as defaultDuration each, while every other type adds its own duration. Example:
     * an image plus a video with a 5-second duration give 3 + 5 = 8 seconds in totalDuration.
     */
    public void addSelectedAsset(Asset item) {
        if (item.type == Asset.Type.IMAGE) {
            totalDuration.addBy(defaultDuration());
        } else {
            totalDuration.add(item.duration);
        }
        selectedItemList.add(item);
    }

    /**
     * A position at or past the end only prints a stack trace and changes nothing. A negative
     * position passes this check and reaches ArrayList.get, which throws
     * IndexOutOfBoundsException.
     */
    public void removeSelectedAsset(int position) {
        if (position < selectedItemList.size()) {
            // Removal picks the fixed duration by type, as addSelectedAsset does, so totalDuration
            // stays balanced.
            if (selectedItemList.get(position).type == Asset.Type.IMAGE) {
                totalDuration.subtractBy(defaultDuration());
            } else {
                totalDuration.subtract(selectedItemList.get(position).duration);
            }
            selectedItemList.remove(position);
        } else {
            // The Throwable is thrown and caught at once only to print its stack trace; nothing
            // reaches the caller.
            try {
                throw new Throwable("position is an invalid value");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * The list and the total are reset together so they stay matched.
     */
    public void resetSelectedAssetList() {
        selectedItemList.clear();
        totalDuration = Time.zero();
    }

    /**
     * Rebuilds the selection from the given list in its order and recomputes totalDuration through
     * addSelectedAsset; an empty list leaves nothing selected.
     */
    public void refreshSelectedAssetList(List<Asset> assetList) {
        resetSelectedAssetList();
        for(Asset assetItem : assetList) {
            addSelectedAsset(assetItem);
        }
    }

    public int getSelectedAssetCount(Asset.Type type) {
        int count = 0;
        for (Asset item : selectedItemList) {
            if (item.type == type) {
                count++;
            }
        }
        return count;
    }

    /**
     * Joins the video part, a ", " and the image part. Example: 2 videos and 1 image give the
     * plural video string formatted with 2, then ", ", then the singular photo string formatted
     * with 1. No selection gives "". Types other than VIDEO and IMAGE are not counted.
     */
    public String getSelectedAssetTitleText() {
        int videoCount = getSelectedAssetCount(Asset.Type.VIDEO);
        int imageCount = getSelectedAssetCount(Asset.Type.IMAGE);
        String title = "";
        if (videoCount > 1) {
            //여러 동영상을 선택한 경우
            title += String.format(GlobalResource.getString("video_count_plural"), videoCount);
        } else if(videoCount == 1){
            //하나의 동영상을 선택한 경우
            title += String.format(GlobalResource.getString("video_count_singular"), videoCount);
        }

        // The separator needs text before it, so a selection of images alone gets no leading
        // comma.
        if(imageCount >= 1 && title.length() > 0) {
            title += ", ";
        }

        if (imageCount > 1) {
            //여러장의 이미지를 선택한 경우
            title += String.format(GlobalResource.getString("photos_count_plural"), imageCount);
        } else if(imageCount == 1){
            //하나의 이미지를 선택한 경우
            title += String.format(GlobalResource.getString("photos_count_singular"), imageCount);
        }

        return title;
    }


    /**
     * For each selected asset it takes a clone and loads extra values into the copy rather than
     * into the selected item, then passes the whole list to the callback.
     */
    public void loadAssetItemList(Context context, OnAssetItemLoadCallback callback) {

        Thread thread = new Thread(() -> {
            ArrayList<Asset> assetList = new ArrayList<>();
            long starTime = System.currentTimeMillis();

            for (Asset item : selectedItemList) {
                // A clone or load that throws is printed and that asset is left out, so the result
                // can be shorter than the selection.
                try {
                    Asset clone = (Asset) item.clone();
                    clone.loadExtraValues(context, item.id);
                    if(Objects.nonNull(clone)) assetList.add(clone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The callback gets the list even when it is empty.
            if (callback != null)
                callback.onAssetItemLoadCompleted(this, assetList);

        });
        // The body runs on the new thread, so the callback fires there, not on the caller's
        // thread.
        thread.start();
    }

    /**
     * Unlike totalDuration, only VIDEO items add their own duration, passed through round(); every
     * other type adds 3.0. Example: two videos and a GIF give the two rounded video durations plus
     * 3.0.
     */
    public Time getSelectedAssetTime() {
        Time totalTime = new Time();
        totalTime.setZero();
        Time defaultTime = new Time(3.0);

        for (Asset item: selectedItemList) {
            if(item.type == Asset.Type.VIDEO){
                totalTime = totalTime.add(item.duration.round());
            } else {
                totalTime = totalTime.add(defaultTime);
            }
        }
        return totalTime;
    }

    public String getSelectedAssetTimeText() {
        Time time = getSelectedAssetTime();
        // toTimeString gets both an hours pattern and a minutes pattern; Time decides which one
        // applies.
        return time.toTimeString("%d:%02d:%02d", "%02d:%02d");
    }

    //--------------------------------------
    // Cursor
    //--------------------------------------
    public boolean availableCursor(int currentType) {
        // Looks in the selected album. It returns false when no album is selected, when no cursor
        // is cached for the type, or when the cursor was closed.
        Cursor cursor = getCursor(currentType);
        return cursor != null && !cursor.isClosed();
    }

    /**
     * Stores under mSelectedAlbum, so an album must be selected first; the other overload reads
     * album.bucketId.
     */
    public void putCursor(int currentType, Cursor cursor) {
        putCursor(mSelectedAlbum, currentType, cursor);
    }

    /**
     * Creates the bucket's inner map on first use, then stores the cursor by type. A second put
     * for the same type replaces the earlier cursor without closing it.
     */
    public void putCursor(Album album, int currentType, Cursor cursor) {

        int bucketId = album.bucketId;

        if (!mCursorMap.containsKey(bucketId)) {
            HashMap<Integer, Object> typeCursorMap = new HashMap<>();
            mCursorMap.put(album.bucketId, typeCursorMap);
        }

        HashMap<Integer, Object> typeCursorMap = (HashMap<Integer, Object>) mCursorMap.get(bucketId);
        typeCursorMap.put(currentType, cursor);

    }

    public Cursor getCursor(int selectedType) {
        return getCursor(mSelectedAlbum, selectedType);
    }

    /**
     * Returns null for a null album, for an unknown bucket, or for a type not stored for that
     * bucket.
     */
    public Cursor getCursor(Album album, int selectedType) {

        if (album == null)
            return null;

        int bucketId = album.bucketId;

        if (mCursorMap.containsKey(bucketId)) {
            HashMap<Integer, Object> typeCursorMap = (HashMap<Integer, Object>) mCursorMap.get(bucketId);

            return (Cursor) typeCursorMap.get(selectedType);
        }

        return null;

    }

    /**
     * Null until onAlbumLoad has stored a cursor, and again after reset clears the map.
     */
    public Cursor getAlbumListCursor() {
        if (mAlbumCursorMap.containsKey(ALBUM_LIST_CURSOR_KEY)) {
            return (Cursor) mAlbumCursorMap.get(ALBUM_LIST_CURSOR_KEY);
        }
        return null;
    }

    /**
     * Positions at or past the end give null; a negative position reaches ArrayList.get and
     * throws.
     */
    public Album getAlbum(int albumPosition) {
        if (albumPosition < mAlbumList.size()) {
            return mAlbumList.get(albumPosition);
        } else {
            return null;
        }
    }

    //--------------------------------------
    // Type
    //--------------------------------------

    public void setSelectedType(int type) {
        mSelectedType = type;
    }

    public int getSelectedType() {
        return mSelectedType;
    }

    //--------------------------------------
    // Load Start / Finish
    //--------------------------------------

    @Override
    public void onMediaLoaded(Cursor cursor, int selectedType) {

        // Every registered listener gets the same cursor and type, in the order the listeners were
        // added.
        if (mAssetLoadListeners != null) {
            for (OnAssetLoadListener listener : mAssetLoadListeners) {
                listener.onPickerServiceLoadAsset(this, cursor, selectedType);
            }
        }
    }

    /**
     * Empty, so the cursors cached in mCursorMap stay in place when a media loader resets.
     */
    @Override
    public void onMediaReset() {

    }

    @Override
    public void onAlbumReset() {

    }

    //--------------------------------------
    // Album Load Start / Finish
    //--------------------------------------

    @Override
    public void onAlbumLoad(Cursor cursor) {

        cursor.moveToFirst();

        // The list is cleared first, so each load replaces the albums that were already there.
        mAlbumList.clear();
        while (cursor.moveToNext()) {
            // Album.valueOf builds each album from the cursor's current row.
            Album album = Album.valueOf(cursor);
            mAlbumList.add(album);
            mAlbumCursorMap.put(ALBUM_LIST_CURSOR_KEY, cursor);
        }

        // The listener is called after mAlbumList has been rebuilt, so it can use getAlbum
        // straight away.
        if (mAlbumLoadListener != null) {
            mAlbumLoadListener.onPickerServiceLoadAlbum(this, cursor);
        }
    }


    public void setFirstLoading(boolean firstLoading) {
        mIsFirstLoading = firstLoading;
    }

    public boolean isFirstLoading() {
        return mIsFirstLoading;
    }

    /**
     * Looks up the image row whose DATA column equals the path and returns the external images URI
     * with that _ID appended. It returns null when the query returns null or no row matches, and
     * the cursor is closed on both paths.
     */
    public static Uri getImageContentUriFromAbsolutePath(Context context, String absolutePath){
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        , new String[] { MediaStore.Images.Media._ID }
                        , MediaStore.Images.Media.DATA + "=?"
                        , new String[] { absolutePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Only the first matching row is used.
            int intentId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + intentId);
        }
        if (cursor != null) cursor.close();
        return null;
    }

    /**
     * Same lookup as the absolute-path version, but RELATIVE_PATH and DISPLAY_NAME must both match
     * exactly; RELATIVE_PATH is a MediaStore column from Android 10 on.
     */
    public static Uri getImageContentUriFromRelativePath(Context context, String relativePath, String displayName){
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        , new String[] { MediaStore.MediaColumns._ID }
                        , MediaStore.MediaColumns.RELATIVE_PATH + "=? AND " + MediaStore.MediaColumns.DISPLAY_NAME+ "=?"
                        , new String[] { relativePath, displayName }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int intentId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + intentId);
        }
        if (cursor != null) cursor.close();
        return null;
    }

    /**
     * Video counterpart of getImageContentUriFromAbsolutePath: it queries the external video table
     * and appends the _ID to the video URI.
     */
    public static Uri getVideoContentUriFromAbsolutePath(Context context, String absolutePath){
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        , new String[] { MediaStore.Video.Media._ID }
                        , MediaStore.Video.Media.DATA + "=?"
                        , new String[] { absolutePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int intentId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + intentId);
        }
        if (cursor != null) cursor.close();
        return null;
    }

    /**
     * Video counterpart of the relative-path lookup; the ID found is appended to the video URI,
     * not the images one.
     */
    public static Uri getVideoContentUriFromRelativePath(Context context, String relativePath, String displayName){
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        , new String[] { MediaStore.MediaColumns._ID }
                        , MediaStore.MediaColumns.RELATIVE_PATH + "=? AND " + MediaStore.MediaColumns.DISPLAY_NAME+ "=?"
                        , new String[] { relativePath, displayName }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int intentId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + intentId);
        }
        if (cursor != null) cursor.close();
        return null;
    }

}
