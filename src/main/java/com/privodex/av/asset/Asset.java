/*
 * Holds the description of one media item (video, image, music, image sequence, blank placeholder
 * or video bundled in the app's assets) and fills it from a MediaStore cursor row, a
 * MediaMetadataRetriever, EXIF and bitmap bounds, or an asset file descriptor. Each valueOf
 * factory creates an instance and calls one apply method. Apply methods merge a LoadMode, set the
 * descriptor uri and hash path, then dispatch by type to loaders that fill size, duration,
 * orientation, flip and audio flags; most loaders record failures in the exception field instead
 * of throwing. Video loading also queues a scan of sync-frame times on one shared executor, which
 * getFrameTime waits for and searches. Equality rests only on the hash path, and the Parcelable
 * code writes and reads a fixed field order.
 */
package com.privodex.av.asset;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.privodex.GlobalContext;
import com.privodex.GlobalFeature;
import com.privodex.GlobalThread;
import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGRatio;
import com.privodex.ag.geometry.AGSize;
import com.privodex.av.AVExtractor;
import com.privodex.av.AVUtil;
import com.privodex.av.engine.legacy.MediaUtils;
import com.privodex.lang.Log;
import com.privodex.lang.ThreadMainFactory;
import com.privodex.lang.time.Time;
import com.privodex.support.picker.PickerService;
import com.privodex.util.AssetUtil;
import com.privodex.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class to indicate that a content is a media file and stores various information.
 *
 */
public class Asset implements Parcelable, Cloneable {

    private static final String TAG = "Asset";

    /**
     * Serves both as the "no id" marker for id and bucketId and as the result
     * Cursor.getColumnIndex gives for a missing column, which applyCursor compares against.
     */
    private static final int NO_ID = -1;
    /**
     * Duration given to still images through Time.valueFrom in loadImageValues.
     */
    private static final double IMAGE_DURATION = 3;

    /**
     * A closed set of instances compared by identity, each carrying the string that parsing and
     * parceling use and an int code.
     */
    public static class Type {

        public static final Type UNKNOWN = new Type("", -1);
        public static final Type VIDEO = new Type("video", 0);
        public static final Type IMAGE = new Type("image", 1);
        public static final Type MUSIC = new Type("music", 2);
        public static final Type BLANK_IMAGE = new Type("blank-image", 3);
        public static final Type BLANK_VIDEO = new Type("blank-video", 4);
        public static final Type SEQUENCE = new Type("sequence", 5);
        public static final Type ASSET_VIDEO = new Type("asset-video", 6);

        /**
         * Order matters to valueOf(String), which returns the first type whose string is contained
         * in the input. Longer names come first, so "blank-video" yields BLANK_VIDEO rather than
         * VIDEO and "asset-video" yields ASSET_VIDEO, even though both contain "video".
         */
        private static final Type[] TYPES = { UNKNOWN, ASSET_VIDEO, BLANK_IMAGE, BLANK_VIDEO, IMAGE, VIDEO, MUSIC, SEQUENCE };
        /**
         * Hands out a copy, so callers cannot reorder the array that valueOf searches.
         */
        public static Type[] values() { return Arrays.copyOf(TYPES, TYPES.length); }

        /**
         * Matches by substring, so a mime type such as "video/mp4" gives VIDEO and "image/jpeg"
         * gives IMAGE, while text containing no type string gives UNKNOWN. UNKNOWN is skipped in
         * the loop and serves only as the fallback.
         */
        public static Type valueOf(String string) {

            for (Type type : values()) {
                if (type != UNKNOWN && string.contains(type.stringValue)) {
                    return type;
                }
            }

            return UNKNOWN;

        }

        /**
         * An explicit type wins and UNKNOWN is resolved from the mime type: (UNKNOWN, "video/mp4")
         * gives VIDEO, (IMAGE, "video/mp4") stays IMAGE, and a null type is returned as is.
         */
        public static Type valueOf(Type type, String mimeType) {
            return (type == UNKNOWN ? Type.valueOf(mimeType) : type);
        }

        String stringValue;
        int intValue;

        Type(String stringValue, int intValue) {
            this.stringValue = stringValue;
            this.intValue = intValue;
        }

        /**
         * True only for VIDEO and SEQUENCE; ASSET_VIDEO is not included.
         */
        public boolean hasTime() {
            return (this == Type.VIDEO || this == Type.SEQUENCE);
        }

        @Override
        public String toString() {
            return asString();
        }

        public String asString() {
            return stringValue;
        }

        public int asInt() {
            return intValue;
        }

        /**
         * Blank types, BLANK_VIDEO included, count as images here.
         */
        public boolean isImageType() {
            return (this == Type.IMAGE || this == Type.BLANK_IMAGE || this == Type.BLANK_VIDEO);
        }

        public boolean isBlankType() {
            return (this == Type.BLANK_IMAGE || this == Type.BLANK_VIDEO);
        }
    }

    /**
     * Records which sources have filled the fields: the media store, the metadata retriever, or
     * both (MEDIA_TOTAL).
     */
    public static enum LoadMode {
        NONE,
        MEDIA_STORE,
        MEDIA_METADATA,
        MEDIA_TOTAL;

        /**
         * Merges the sources: MEDIA_STORE.attachMode(MEDIA_METADATA) gives MEDIA_TOTAL. Attaching
         * NONE, or a mode already held, leaves the receiver unchanged, and NONE takes on whatever
         * is attached.
         */
        public LoadMode attachMode(LoadMode mode) {

            switch (this) {
                case NONE -> {
                    return mode;
                }
                case MEDIA_STORE -> {
                    return (mode == MEDIA_METADATA || mode == MEDIA_TOTAL ? MEDIA_TOTAL : this);
                }
                case MEDIA_METADATA -> {
                    return (mode == MEDIA_STORE || mode == MEDIA_TOTAL ? MEDIA_TOTAL : this);
                }
                case MEDIA_TOTAL -> {
                    return MEDIA_TOTAL;
                }
            }

            // Needed to compile, because the switch statement does not show the compiler that
            // every path returns.
            return this;
        }

        /**
         * NONE is contained in every mode and MEDIA_TOTAL contains every mode; a receiver of NONE
         * contains only NONE. For example, MEDIA_STORE.hasMode(MEDIA_METADATA) is false.
         */
        public boolean hasMode(LoadMode mode) {
            if (mode == NONE) { return true; }
            if (this == MEDIA_STORE) { return (mode == MEDIA_STORE ? true : false); }
            if (this == MEDIA_METADATA) { return (mode == MEDIA_METADATA ? true : false); }
            if (this == MEDIA_TOTAL) { return true; }

            return false;
        }
    }

    /**
     * The int codes match MediaExtractor's SEEK_TO_PREVIOUS_SYNC (0), SEEK_TO_NEXT_SYNC (1) and
     * SEEK_TO_CLOSEST_SYNC (2); asInt and asValue return the same code.
     */
    public static enum SeekMode {
        CLOSEST_SYNC(2),
        PREVIOUS_SYNC(0),
        NEXT_SYNC(1);

        SeekMode(int intValue) {
            this.intValue = intValue;
        }

        int intValue;
        public int asInt() {
            return intValue;
        }
        public int asValue() {
            return intValue;
        }
    }

    /**
     * Its thread group is also what getFrameTime compares against to tell whether the caller is
     * the frame-time loader thread itself.
     */
    private static final ThreadMainFactory staticFrameTimeThreadGroup = new ThreadMainFactory("com.privodex.av.asset.Asset.Load");
    /**
     * A single thread, so frame-time scans of all assets run one at a time in submission order.
     */
    private static final ExecutorService staticFrameTimeExecutor = Executors.newSingleThreadExecutor(staticFrameTimeThreadGroup);
    /**
     * Added to each seek position in the scan so that a next-sync seek moves past the frame just
     * recorded instead of landing on it again.
     */
    private static final Time FRAME_DEFAULT_DURATION = Time.valueSecondsOf((double) 0.01f);

    /**
     * Starts at NONE and only grows through attachMode.
     */
    public LoadMode mode;

    public Asset.Type type;

    /**
     * Stays NO_ID until a cursor, a fallback uri lookup or the factory sets it.
     */
    public long id;
    public AGOrientation orientation;
    public AGFlip flip;

    public String absolutePath;
    public String relativePath;
    /**
     * Null until prepareImage has written a scaled copy; parsableString emits local-path only when
     * it is set.
     */
    public String localPath;
    public String imageFormat;

    public String displayName;
    public String dateTaken;
    public String dateAdded;

    public int bucketId;
    public int width;
    public int height;

    /**
     * Filled by getFrameRate, with 30 as the fallback when the track format has no readable rate.
     */
    public int frameRate;
    public Time duration;
    /**
     * Sync-frame times filled by the background scan; getFrameTime reads them only once the loaded
     * flag is set.
     */
    public List<Time> frameTimes;

    /**
     * Track format from the most recent getFrameRate call; getMimeType reads from it.
     */
    public MediaFormat mediaFormat;

    public String mimeType;
    private boolean hasAudio;

    /**
     * The uri that openDescriptor opens. For bundled assets, openDescriptorFromDirect uses its
     * string as the asset name.
     */
    private Uri mDescriptorUri;

    /**
     * Both fields change only through setHashPath, so the MD5 always matches the path that equals
     * and hashCode use.
     */
    private String mHashMD5;
    private String mHashPath;

    /**
     * Loaded is set only after a complete scan; loading is true while a scan is queued or running.
     * Together they prevent a second scan from being queued.
     */
    private boolean mFrameTimesLoaded;
    private boolean mFrameTimesLoading;

    /**
     * Last failure from a load step. applyUri and loadExtraValues clear it before loading.
     */
    private Exception mException;

    // Get class values.
    public static Asset valueOf(Cursor cursor, Type type) {
        // Reads the cursor's current row; the caller positions the cursor.
        Asset asset = new Asset();
        asset.applyCursor(cursor, type);
        return asset;
    }

    /**
     * The passed id is written after loading, so it replaces any id the loaders took from a
     * fallback uri.
     */
    public static Asset valueOf(Context context, long id, Type type) {

        Uri uri = AssetStore.getUri(type, id);
        Asset asset = Asset.valueOf(context, uri, type);
        asset.id = id;

        return asset;
    }

    public static Asset valueOf(Context context, Uri uri, Type type) {

        Asset asset = new Asset();
        asset.applyUri(context, uri, type);

        return asset;
    }

    /**
     * The path is parsed as a uri and loaded through applyUri.
     */
    public static Asset valueOf(Context context, String path, Type type) {

        Asset asset = new Asset();
        asset.applyPath(context, path, type);

        return asset;
    }

    /**
     * Reads only the size, by decoding the path through AssetUtil; this is the route
     * createBlankAsset uses.
     */
    public static Asset valueOfDirect(Context context, String path, Type type) {

        Asset asset = new Asset();
        asset.applyDirect(context, path, type);

        return asset;
    }

    // Create default object.
    public Asset() {

        // type is not set here and stays null until an apply method or the parcel constructor sets
        // it.
        mode = LoadMode.NONE;

        id = NO_ID;
        orientation = AGOrientation.DEGREE_0;
        flip = AGFlip.NONE;

        absolutePath = "";
        relativePath = "";
        localPath = null;
        imageFormat = "";

        displayName = "";
        dateTaken = "";
        dateAdded = "";

        bucketId = NO_ID;
        width = 0;
        height = 0;

        duration = Time.zero();
        frameTimes = new ArrayList<Time>();

        mimeType = "";
        hasAudio = false;

        mDescriptorUri = null;
        setHashPath("");

        mException = null;

    }

    // Create by copying the parameter object.
    public Asset(Asset asset) {

        // duration gets its own Time, so changing the copy's duration leaves the source unchanged.
        // frameTimes starts empty with both flags false, so the copy scans again on demand.
        // frameRate and mediaFormat are not copied.
        mode = asset.mode;

        type = asset.type;
        id = asset.id;
        orientation = asset.orientation;
        flip = asset.flip;

        absolutePath = asset.absolutePath;
        relativePath = asset.relativePath;
        localPath = asset.localPath;
        imageFormat = asset.imageFormat;

        displayName = asset.displayName;
        dateTaken = asset.dateTaken;
        dateAdded = asset.dateAdded;

        bucketId = asset.bucketId;
        width = asset.width;
        height = asset.height;

        duration = new Time(asset.duration);
        frameTimes = new ArrayList<Time>();

        mimeType = asset.mimeType;
        hasAudio = asset.hasAudio();

        mDescriptorUri = asset.mDescriptorUri;
        setHashPath(asset.mHashPath);

        mException = asset.mException;

    }

    /**
     * Built through the copy constructor rather than Object.clone, so the same copy rules apply.
     */
    @Override
    public Asset clone() throws CloneNotSupportedException {
        return new Asset(this);
    }

    /**
     * Each column is read only when present (index not -1) and the cursor is open; columns that
     * are missing keep the values set earlier.
     */
    public void applyCursor(Cursor cursor, Type type) {

        mode = mode.attachMode(LoadMode.MEDIA_STORE);

        int columnIndex = NO_ID;
        if ((columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID)) != NO_ID && !cursor.isClosed()) { id = cursor.getLong(columnIndex); }

        if ((columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)) != NO_ID && !cursor.isClosed()) { absolutePath = cursor.getString(columnIndex); }
        if ((columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)) != NO_ID && !cursor.isClosed()) { relativePath = cursor.getString(columnIndex); }
        if ((columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID)) != NO_ID && !cursor.isClosed()) { bucketId = cursor.getInt(columnIndex); }

        if ((columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)) != NO_ID && !cursor.isClosed()) { displayName = cursor.getString(columnIndex); }
        if ((columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_TAKEN)) != NO_ID && !cursor.isClosed()) { dateTaken = cursor.getString(columnIndex); }
        if ((columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED)) != NO_ID && !cursor.isClosed()) { dateAdded = cursor.getString(columnIndex); }

        if ((columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH)) != NO_ID && !cursor.isClosed()) { width = cursor.getInt(columnIndex); }
        if ((columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT)) != NO_ID && !cursor.isClosed()) { height = cursor.getInt(columnIndex); }

        // A single stored value drives both rotation and flip through the EXIF-style converters.
        if ((columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.ORIENTATION)) != NO_ID && !cursor.isClosed()) {
            int orientationInt = cursor.getInt(columnIndex);
            orientation = AGOrientation.fromExifOrientation(orientationInt);
            flip = AGFlip.fromExifOrientation(orientationInt);
        }

        if ((columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)) != NO_ID && !cursor.isClosed()) { mimeType = cursor.getString(columnIndex); }

        // Decided only after the mime type is read, because an UNKNOWN hint is resolved from it.
        this.type = Type.valueOf(type, mimeType);

        // Only video types take a duration from the row; other types keep the duration they
        // already had.
        if (this.type == Type.ASSET_VIDEO || this.type == Type.VIDEO) {
            if ((columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DURATION)) != NO_ID && !cursor.isClosed()) {
                duration.setValue(cursor.getLong(columnIndex), Time.Type.M_MILLI);
            }
        }

        // Images are opened through the store as well (thumbnails, frames).
        mDescriptorUri = AssetStore.getUri(this.type, id);

        // Keyed by the store id, so two assets loaded from the same row compare equal.
        setHashPath("cursor://" + id);
    }

    /**
     * The dispatch uses the passed type rather than the resolved one, so UNKNOWN loads nothing.
     * SEQUENCE, BLANK_IMAGE and BLANK_VIDEO also load nothing here.
     */
    public void applyUri(Context context, Uri uri, Type type) {

        mode = mode.attachMode(LoadMode.MEDIA_METADATA);

        setHashPath(uri.getEncodedPath());

        mDescriptorUri = uri;
        mException = null;

        if (type == Type.VIDEO) {
            loadExternalVideoValues(context, uri);
        }
        else if (type == Type.MUSIC) {
            loadMusicValues(context, uri);
        }
        else if (type == Type.ASSET_VIDEO) {
            loadAssetVideoValues(context, uri);
        }
        else if (type == Type.IMAGE) {
            loadImageValues(context, uri);
        }

        // An explicit type is kept; UNKNOWN is resolved from whatever mimeType holds at this
        // point.
        this.type = Type.valueOf(type, mimeType);

    }

    public void applyPath(Context context, String path, Type type) {
        applyUri(context, Uri.parse(path), type);
    }

    /**
     * The bitmap is decoded only for its size and recycled straight away. Failures are printed but
     * not stored in the exception field, and mimeType is not read, so an UNKNOWN type stays as
     * resolved from the current mimeType.
     */
    public void applyDirect(Context context, String path, Type type) {

        mode = mode.attachMode(LoadMode.MEDIA_METADATA);

        try {

            Bitmap bitmap = AssetUtil.getBitmap(path);

            if (bitmap != null) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                bitmap.recycle();
            }

            mDescriptorUri = Uri.parse(path);

        } catch (Exception e) {
            e.printStackTrace();
        }

        this.type = Type.valueOf(type, mimeType);

    }

    // Methods for acquiring the asset's detailed value.

    public void loadExternalVideoValues(Context context, Uri uri) {

        // Any failure, including a parse of missing metadata, hands over to
        // reloadExternalVideoValues. That retry runs nested inside the catch, so its own retriever
        // is released before this one.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {

            retriever.setDataSource(context, uri);
            loadVideoValues(retriever);

        } catch (Exception e) {

            reloadExternalVideoValues(context, e);

        }

        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up a store uri by absolute path below Android Q and by relative path plus display name
     * from Q on, since those are the fields applyCursor fills on each version.
     */
    private void reloadExternalVideoValues(Context context, Exception exception) {

        Uri otherUri = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            otherUri = PickerService.getVideoContentUriFromAbsolutePath(context, absolutePath);
        } else {
            otherUri = PickerService.getVideoContentUriFromRelativePath(context, relativePath, displayName);
        }

        // A found uri other than the one that just failed replaces the descriptor, id and hash
        // path, and loading restarts with it.
        if (otherUri != null && !otherUri.equals(mDescriptorUri)) {

            mDescriptorUri = otherUri;
            // The id is taken from the new uri's last segment so it matches the replacement
            // descriptor.
            id = ContentUris.parseId(otherUri);

            setHashPath(mDescriptorUri.getEncodedPath());

            loadExternalVideoValues(context, otherUri);

        } else {

            // error; a path whose last segment is not a store id keeps the current id
            try {
                // parseId throws NumberFormatException when the last path segment is not a number.
                id = ContentUris.parseId(mDescriptorUri);
            } catch (NumberFormatException ignored) {
            }

            mException = exception;
            exception.printStackTrace();

        }

    }

    /**
     * Opens the descriptor from the app's assets using the descriptor uri's string as the name. If
     * that open fails, the null descriptor makes the first call throw, and the failure is recorded
     * in the catch.
     */
    public void loadAssetVideoValues(Context context, Uri uri) {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        AssetFileDescriptor descriptor = openDescriptorFromDirect();

        try {

            retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());

            loadVideoValues(retriever);

        } catch (Exception e) {

            mException = e;
            e.printStackTrace();

        }

        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns nothing. It fills frameRate and mediaFormat from the first video track, and fills
     * the size only when width or height is still zero. Failures are printed and not stored.
     */
    public void getFrameRate() {

        MediaExtractor extractor = null;

        try {

            AssetFileDescriptor descriptor = null;

            if ((descriptor = openDescriptor()) != null) {
                extractor = MediaUtils.createMediaExtractorForMimeType(GlobalContext.context(), null, descriptor, "video/");
                extractor.selectTrack(extractor.getSampleTrackIndex());

                mediaFormat = extractor.getTrackFormat(extractor.getSampleTrackIndex());

                // Get frame rate for the video.
                try {
                    // KEY_FRAME_RATE can be stored as an int or a float, and getInteger throws on
                    // a float. The fallback truncates, so 29.97 becomes 29; if neither read works,
                    // the rate becomes 30.
                    frameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                } catch (Exception e) {
                    try {
                        frameRate = (int) mediaFormat.getFloat(MediaFormat.KEY_FRAME_RATE);
                    } catch (Exception e2) {
                        frameRate = 30;
                        Log.logInfo("FRAME RATE LOAD ERROR > SET DEFAULT 30");
                    }
                }

                // Get size for the video.
                if (width == 0 || height == 0) {
                    width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                    height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                }

                extractor.release();
                descriptor.close();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (extractor != null)
            extractor.release();

    }

    /**
     * Reads from the last track format, so it returns an empty string until getFrameRate has
     * succeeded. It is separate from the mimeType field.
     */
    public String getMimeType() {

        if (mediaFormat != null)
            return mediaFormat.getString(MediaFormat.KEY_MIME);

        return "";
    }

    /**
     * Each key is parsed as it is read, so a missing value (null) throws from the parse and leaves
     * earlier fields already set, for example mimeType and duration set but width unchanged. Frame
     * rate is then read synchronously and the frame-time scan is queued.
     */
    public void loadVideoValues(MediaMetadataRetriever retriever) {

        Time.now();

        mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        duration.setValue(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)), Time.Type.M_MILLI);
        width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        orientation = AGOrientation.fromInt(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));

        String hasAudioString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);

        // Only the exact text "yes" counts as having audio.
        if (hasAudioString != null && hasAudioString.equals("yes"))
            hasAudio = true;
        else
            hasAudio = false;

        getFrameRate();

        loadVideoFrameTimes();

    }

    /**
     * Returns at once when a scan is done or pending. Otherwise it queues one on the shared
     * executor and returns without waiting.
     */
    public void loadVideoFrameTimes() {

        if (mFrameTimesLoaded || mFrameTimesLoading)
            return;

        mFrameTimesLoading = true;

        // Trace with sync frames at 0, 2 s and 4 s: it records 0 and seeks to find 2 s, records 2
        // s and finds 4 s, then records 4 s. The next seek either returns -1 or returns 4 s again,
        // which equals lastUs, so the loop ends with [0, 2 s, 4 s]. The first entry is always
        // zero.
        staticFrameTimeExecutor.submit(() -> {

            try {
                AssetFileDescriptor descriptor = openDescriptor();
                AVExtractor extractor = new AVExtractor(descriptor);

                long seekUs = 0;
                long currentUs = 0;
                long lastUs = -1;

                // Walk the sync frames until the extractor stops advancing.
                while (currentUs != -1 && (lastUs == -1 || lastUs != currentUs)) {

                    lastUs = currentUs;

                    // Each position is recorded before seeking onward, so the final time the
                    // extractor reports is added only if the loop runs again.
                    frameTimes.add(Time.valueOf(seekUs));

                    extractor.seekTo(seekUs + FRAME_DEFAULT_DURATION.value, SeekMode.NEXT_SYNC.asValue());

                    currentUs = extractor.getSampleTimeUs();

                    seekUs = currentUs;

                }
                extractor.release();
                descriptor.close();

                // Reached only after the loop ends normally. Failures leave the flag false, so a
                // later getFrameTime queues a new scan.
                mFrameTimesLoaded = true;

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Cleared in every case, so threads waiting in getFrameTime stop polling even
                // after a failure.
                mFrameTimesLoading = false;
            }

        });

    }

    /**
     * EXIF supplies orientation, flip and a first size; a bounds-only decode then replaces the
     * size with the decoded dimensions. A missing file goes to reloadImageValues, and other IO
     * failures are recorded.
     */
    public void loadImageValues(Context context, Uri uri) {

        try {

            AssetFileDescriptor descriptor = openDescriptor();
            ExifInterface exif = new ExifInterface(descriptor.getFileDescriptor());
            descriptor.close();

            duration.setValue(Time.valueFrom(IMAGE_DURATION));
            width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            int orientationFlag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            orientation = AGOrientation.fromExifOrientation(orientationFlag);
            flip = AGFlip.fromExifOrientation(orientationFlag);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            descriptor = openDescriptor();
            BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
            descriptor.close();

            // BitmapFactory reports -1 here when it cannot read the bounds, which the size check
            // below catches.
            width = options.outWidth;
            height = options.outHeight;

        } catch (FileNotFoundException e) {

            reloadImageValues(context, e);

        } catch (IOException e) {

            // something wrong..
            mException = e;
            e.printStackTrace();

        }

        // Last resort for a size: decode the whole bitmap, read its dimensions and recycle it.
        if (width <= 0 || height <= 0) {
            try {
                AssetFileDescriptor descriptor = null;
                if ((descriptor = openDescriptor()) != null) {

                    Bitmap bitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor());
                    descriptor.close();

                    if (bitmap != null) {
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                        bitmap.recycle();
                    }

                }
            } catch (FileNotFoundException e) {
                reloadImageValues(context, e);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same recovery as reloadExternalVideoValues, using the image lookups.
     */
    private void reloadImageValues(Context context, FileNotFoundException exception) {

        Uri otherUri = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            otherUri = PickerService.getImageContentUriFromAbsolutePath(context, absolutePath);
        } else {
            otherUri = PickerService.getImageContentUriFromRelativePath(context, relativePath, displayName);
        }

        if (otherUri != null && !otherUri.equals(mDescriptorUri)) {

            mDescriptorUri = otherUri;
            id = ContentUris.parseId(otherUri);

            setHashPath(mDescriptorUri.getEncodedPath());

            loadImageValues(context, otherUri);

        } else {

            // error; a path whose last segment is not a store id keeps the current id
            try {
                id = ContentUris.parseId(mDescriptorUri);
            } catch (NumberFormatException ignored) {
            }

            mException = exception;
            exception.printStackTrace();

        }

    }

    /**
     * The title tag becomes displayName and is null when the file has none. A missing duration
     * fails the parse and is recorded; music has no fallback uri lookup.
     */
    public void loadMusicValues(Context context, Uri uri) {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {

            retriever.setDataSource(context, uri);

            displayName = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            duration.setValue(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)), Time.Type.M_MILLI);

        } catch (Exception e) {

            mException = e;
            e.printStackTrace();

        }

        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads only the bounds; both sizes become -1 when the data cannot be decoded.
     */
    public void loadSequenceValues() {

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(openDescriptor().getFileDescriptor(), null, options);

            width = options.outWidth;
            height = options.outHeight;
        } catch (FileNotFoundException e) {

            mException = e;
            e.printStackTrace();

        }

    }

    /**
     * Builds the store uri from the asset's current type, so type must already be set.
     */
    public void loadExtraValues(Context context, long id) {

        Uri uri = AssetStore.getUri(type, id);

        loadExtraValues(context, uri);

    }

    /**
     * Like applyUri but dispatched on the stored type. Video reads only orientation, audio and
     * frame rate here and queues no frame-time scan. MUSIC and the blank types load nothing.
     */
    public void loadExtraValues(Context context, Uri uri) {

        mode = mode.attachMode(LoadMode.MEDIA_METADATA);

        setHashPath(uri.getEncodedPath());

        mDescriptorUri = uri;
        mException = null;

        if (type == Type.VIDEO) {
            loadExternalVideoExtraValues(context, uri);
        }
        else if (type == Type.IMAGE) {
            loadImageValues(context, uri);
        }
        else if (type == Type.ASSET_VIDEO) {
            loadAssetVideoExtraValues();
        }
        else if (type == Type.SEQUENCE) {
            loadSequenceValues();
        }

    }

    /**
     * Unlike loadExternalVideoValues, a failure is only recorded; no fallback uri is tried.
     */
    protected void loadExternalVideoExtraValues(Context context, Uri uri) {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {

            retriever.setDataSource(context, uri);
            loadVideoExtraValues(retriever);

        } catch (Exception e) {

            mException = e;
            Log.d("JBTEST", "VIDEO EXCEPTION :" + e);
            e.printStackTrace();

        }

        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The descriptor is closed only when loading succeeds.
     */
    protected void loadAssetVideoExtraValues() {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        AssetFileDescriptor descriptor = openDescriptorFromDirect();

        try {

            retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());

            loadVideoExtraValues(retriever);

            descriptor.close();

        } catch (Exception e) {

            mException = e;
            e.printStackTrace();

        }

        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads a subset of what loadVideoValues reads: no mime type, duration or retriever size. The
     * size is filled only through getFrameRate when still zero.
     */
    protected void loadVideoExtraValues(MediaMetadataRetriever retriever) {

        orientation = AGOrientation.fromInt(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));

        String hasAudioString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);

        if (hasAudioString != null && hasAudioString.equals("yes"))
            hasAudio = true;
        else
            hasAudio = false;

        getFrameRate();

    }

    @Override
    public String toString() {
        return "ASSET:" + id + " NAME:" + displayName;
    }

    /**
     * Returns the MD5 cached by setHashPath, or an empty string when that hash is null.
     */
    public String hashString() {

        if (mHashMD5 != null) {
            return mHashMD5;
        }

        return "";
    }

    /**
     * Two assets are equal whenever their hash paths match, whatever their type or other fields,
     * for example two cursor assets for the same store id.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        Asset asset = (Asset) obj;
        return Objects.equals(mHashPath, asset.mHashPath);
    }

    /**
     * Hashes the same single field that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mHashPath);
    }

    /**
     * Returns content on the url of thumbnail.
     *
     * @return uri
     */
    public Uri getThumbnailUri() {

        // Built from the id alone; types other than IMAGE and VIDEO use the general media uri.
        if (type == Type.IMAGE) {
            return AssetStore.getImageUri(id);
        }
        else if (type == Type.VIDEO) {
            return AssetStore.getVideoUri(id);
        }
        else {
            return AssetStore.getMediaUri(id);
        }

    }

    public boolean hasDescriptor() {
        return (mDescriptorUri != null);
    }

    /**
     * Returns null when there is no descriptor uri. It tries the content resolver first, then
     * opens the uri's path as a plain file; if that file does not exist, the resolver's original
     * exception is rethrown. The caller must close the result.
     */
    public AssetFileDescriptor openDescriptor(Context context) throws FileNotFoundException {

        AssetFileDescriptor descriptor = null;

        try {

            if (hasDescriptor()) {
                ContentResolver resolver = context.getContentResolver();
                descriptor = resolver.openAssetFileDescriptor(mDescriptorUri, "r");
            }

        } catch (FileNotFoundException e) {

            // Fall back to opening the uri path as a plain file.
            try {

                File file = new File(mDescriptorUri.getPath());

                if (!file.exists()) {
                    throw e;
                }

                ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                descriptor = new AssetFileDescriptor(parcelFileDescriptor, 0, AssetFileDescriptor.UNKNOWN_LENGTH);

            } catch (FileNotFoundException e2) {

                e2.printStackTrace();
                throw e2;

            }

        }

        return descriptor;
    }

    /**
     * Returns null when the asset cannot be opened, so callers must handle null.
     */
    public AssetFileDescriptor openDescriptorFromDirect() {

        try {
            return GlobalContext.context().getAssets().openFd(mDescriptorUri.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

    public AssetFileDescriptor openDescriptor() throws FileNotFoundException {
        return openDescriptor(GlobalContext.context());
    }

    public Uri getDescriptorUri() {
        return mDescriptorUri;
    }

    public void setDescriptorUri(Uri descriptorUri) {
        this.mDescriptorUri = descriptorUri;
    }

    /**
     * Gives an empty uri rather than null when no descriptor is set.
     */
    public Uri getUri() {

        if (hasDescriptor()) {
            return getDescriptorUri();
        }

        return Uri.parse("");
    }

    /**
     * Every change of hash path goes through here so that the MD5 is recomputed with it.
     */
    private void setHashPath(String path) {
        mHashPath = path;
        mHashMD5 = StringUtil.toMD5(mHashPath);
    }

    public String getHashPath() {
        return mHashPath;
    }

    public AGSize getSize() {
        return AVUtil.getSize(width, height);
    }

    public AGSize getSize(int maxWidth, int maxHeight) {
        return AVUtil.getSize(width, height, maxWidth, maxHeight);
    }

    /**
     * Swaps the sides for quarter turns, so a 1920x1080 video rotated 90 degrees gives a 1080:1920
     * ratio.
     */
    public AGRatio getNaturalRatio() {

        if (orientation.asDegree() == 90 || orientation.asDegree() == 270) {
            return new AGRatio(height, width);
        }
        else {
            return new AGRatio(width, height);
        }

    }

    public boolean hasAudio() {
        return hasAudio;
    }

    /**
     * Returns the first recorded time at or after the target, or the last time when all are
     * earlier; it returns zero when no scan has completed. With [0, 2 s, 4 s], a target of 3 s
     * gives 4 s and a target of 5 s gives 4 s.
     */
    public Time getFrameTime(Time targetTime) {

        Time frameTime  = Time.zero();

        // Other threads poll every 10 ms while a scan runs. The loader thread skips this wait,
        // since it would be waiting on its own work.
        if (Thread.currentThread().getThreadGroup() != staticFrameTimeThreadGroup.getGroup()) {
            while (mFrameTimesLoading) {
                GlobalThread.sleepCurrentThreadUnException(10);
            }
        }

        // Starts a scan without waiting for it, so the first call on an unscanned asset returns
        // zero.
        if (!mFrameTimesLoaded) {
            loadVideoFrameTimes();
        }

        if (mFrameTimesLoaded) {

            for (Time time : frameTimes) {

                frameTime = time.clone();

                if (time.value >= targetTime.value) {
                    break;
                }

            }
        }

        return frameTime;
    }

    /**
     * The Creator CREATOR which is required object. It's Used by Android to return archived objects.
     */
    public static final Creator<Asset> CREATOR = new Parcelable.Creator<Asset>() {
        // Rebuilds an asset through the protected parcel constructor below.
        public Asset createFromParcel(Parcel in) {
            return new Asset(in);
        }
        public Asset[] newArray(int size) {
            return new Asset[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one requires the same
     * change in the other. mode, the three paths, hasAudio, frameRate and frameTimes are not
     * parceled and keep Java defaults (null, false or zero).
     */
    protected Asset(Parcel in) {

        // The type's own string is matched back by substring in Type.valueOf; the TYPES order
        // makes, for example, "blank-image" come back as BLANK_IMAGE.
        type = Type.valueOf(in.readString());
        id = in.readLong();
        orientation = AGOrientation.fromInt(in.readInt());
        flip = AGFlip.fromInt(in.readInt());
        imageFormat = in.readString();
        displayName = in.readString();
        dateTaken = in.readString();
        dateAdded = in.readString();
        bucketId = in.readInt();
        width = in.readInt();
        height = in.readInt();
        // Rebuilt through Time.valueOf from the raw value that writeToParcel stored.
        duration = Time.valueOf(in.readLong());
        mimeType = in.readString();
        setHashPath(in.readString());

        String descriptorUri = in.readString();
        // A null string means the asset had no descriptor when it was written.
        if (descriptorUri != null) {
            mDescriptorUri = Uri.parse(descriptorUri);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Archives a object.
     *
     * @param dest
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The type is written by its string form, so the receiving side resolves it through
        // Type.valueOf.
        dest.writeString(type.toString());
        dest.writeLong(id);
        dest.writeInt(orientation.asInt());
        dest.writeInt(flip.asInt());
        dest.writeString(imageFormat);
        dest.writeString(displayName);
        dest.writeString(dateTaken);
        dest.writeString(dateAdded);
        dest.writeInt(bucketId);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration.value);
        dest.writeString(mimeType);
        dest.writeString(mHashPath);

        // A null string is written explicitly, keeping the read order intact for the constructor.
        if (mDescriptorUri != null) {
            dest.writeString(mDescriptorUri.toString());
        } else {
            dest.writeString(null);
        }

    }

    /**
     * Writes a possibly downscaled JPEG copy to filePath and stores that path in localPath. The
     * bounds are read first, then a target size is taken from GlobalFeature at HD quality. An
     * image within the target is decoded and written at its own size.
     */
    public void prepareImage(String filePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try {

            AssetFileDescriptor descriptor = openDescriptor();
            if (descriptor != null) {
                BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
                descriptor.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // These stay at BitmapFactory's defaults, zero or -1, when the descriptor is null or the
        // bounds cannot be read.
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;

        AGSize inputSize = new AGSize(outWidth, outHeight);
        BitmapFactory.Options resizeOption = new BitmapFactory.Options();

        AGSize calculateSize = GlobalFeature.getQualityVideoSize(inputSize, GlobalFeature.Quality.HD);

        int targetWidth = calculateSize.width;
        int targetHeight = calculateSize.height;

        // 이미지의 width와 height가 만약 calculate에서 구한 이미지보다 크다면
        if (outWidth > targetWidth || outHeight > targetHeight) {

            // inSampleSize stays a power of two and doubles while both divided dimensions still
            // reach the target. Example: a 4000x3000 source with a 1280x720 target passes at 2
            // (2000x1500) and fails at 4 on width (1000 < 1280). The loop stops at 4, so the last
            // passing size, 2, is used and decoding gives 2000x1500.
            int inSampleSize = 2;

            // 이미지의 width/height 2분의 1 값이 calculated width/height 보다 크다면
            while (outHeight / inSampleSize >= targetHeight && outWidth / inSampleSize >= targetWidth) {

                inSampleSize *= 2;

            }

            // Halving undoes the final doubling that failed the loop condition.
            resizeOption.inSampleSize = inSampleSize / 2;
            float ratio = 1.0f;

            // 가로의 길이가 세로의 길이보다 같거나 길다면
            if (outWidth >= outHeight) {

                ratio = (float) calculateSize.width / (float) outWidth;
                outWidth = calculateSize.width;
                outHeight = (int) (ratio * outHeight);

            } else {

                ratio = (float) calculateSize.height / (float) outHeight;
                outHeight = calculateSize.height;
                outWidth = (int) (ratio * outWidth);

            }

        }

        Bitmap bitmap;

        try {

            AssetFileDescriptor descriptor = openDescriptor();
            bitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, resizeOption);
            descriptor.close();

            // A failed decode writes nothing and leaves localPath unchanged.
            if (bitmap != null) {

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true);

                File file = new File(filePath);

                // Any existing file at the path is replaced.
                if (file.exists()) {
                    file.delete();
                }

                file.createNewFile();

                FileOutputStream outputStream = new FileOutputStream(file);

                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);

                outputStream.close();

                bitmap.recycle();

                // Set only after the file has been written and closed.
                localPath = filePath;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getLocalPath() {
        return localPath;
    }

    public Exception getException() {
        return mException;
    }

    public void setException(Exception e) {
        mException = e;
    }

    /**
     * Builds one XML-style element. Names and paths pass through StringUtil.getEncodedString,
     * while the file uri and type are inserted as they are; a null descriptor prints as "null".
     * relative-path appears only when non-empty and local-path only once prepareImage has set it.
     */
    public String parsableString() {

        if (relativePath != null && !relativePath.isEmpty()) {

            String paramDisplayName = StringUtil.getEncodedString(displayName);
            String paramAbsolutePath = StringUtil.getEncodedString(absolutePath);
            String paramRelativePath = StringUtil.getEncodedString(relativePath);

            String infoString = String.format("<asset file='%s' type='%s' id='%d' display-name='%s' absolute-path='%s' relative-path='%s'", getDescriptorUri(), type.toString(), id, paramDisplayName, paramAbsolutePath, paramRelativePath);
            if (localPath != null) {
                infoString += " local-path='" + StringUtil.getEncodedString(localPath) + "'/>";
            }
            else {
                infoString += "/>";
            }

            return infoString;

        }
        else {
            String paramDisplayName = StringUtil.getEncodedString(displayName);
            String paramAbsolutePath = StringUtil.getEncodedString(absolutePath);

            String infoString = String.format("<asset file='%s' type='%s' id='%d' display-name='%s' absolute-path='%s'", getDescriptorUri(), type.toString(), id, paramDisplayName, paramAbsolutePath);
            if (localPath != null) {
                infoString += " local-path='" + StringUtil.getEncodedString(localPath) + "'/>";
            }
            else {
                infoString += "/>";
            }

            return infoString;
        }

    }

    /**
     * A VIDEO request gives BLANK_VIDEO and any other type gives BLANK_IMAGE. Both read their size
     * from the same bundled image through valueOfDirect.
     */
    public static Asset createBlankAsset(Type type) {
        if (type == Type.VIDEO) { return Asset.valueOfDirect(GlobalContext.context(), "default_multi_track_blank.jpg", Type.BLANK_VIDEO); }
        else { return Asset.valueOfDirect(GlobalContext.context(), "default_multi_track_blank.jpg", Type.BLANK_IMAGE); }
    }

}
