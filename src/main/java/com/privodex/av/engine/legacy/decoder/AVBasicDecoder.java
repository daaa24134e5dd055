/*
 * Serves as the base class for media decoders and encoders: it opens an extractor wrapper from an
 * AssetFileDescriptor or a Uri, reads the track's format, duration and MIME type, and keeps the
 * play, codec, run, sync and seek state objects in atomic references. Subclasses supply setup,
 * initDetails and destroy. Listeners register through weak references and get events through
 * performEvent. The constructor fixes the order: state objects first, then the extractor, which
 * records its status in the codec state, then the subclass's details.
 */
package com.privodex.av.engine.legacy.decoder;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.privodex.GlobalContext;
import com.privodex.av.AVCodec;
import com.privodex.av.AVExtractor;
import com.privodex.av.engine.JBPlayerLog;
import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AVBasicDecoder {

    public static class Key {
        public static final String ID = "id";
        public static final String TIME_INFO = "time_info";
        public static final String LOOP = "loop";
        public static final String SESSION_ID = "session_id";
        public static final String LAST_BUFFER_TIME = "last_buffer_time";
        public static final String GL_CONTEXT = "gl_context";
    }

    protected Context mContext;
    protected Uri mUri;
    protected AssetFileDescriptor mAfd;

    protected int mUniqueId;
    /**
     * Class-wide counter; each construction takes its current value as mUniqueId and increments
     * it, so ids count up from 0 in creation order and appear in logUnique's prefix.
     */
    protected static int staticBasicUniqueId;

    /**
     * The id passed in by the caller, kept apart from mUniqueId.
     */
    protected int mItemId;

    protected String mPath;
    public static int NO_ID = -1;

    protected boolean mEncodeEnabled;

    protected AtomicBoolean refEnabled;

    // Video Player State.
    protected AtomicReference<AVBasicDecoderState.Play> refPlayState;
    protected AtomicReference<AVBasicDecoderState.Codec> refCodecState;
    protected AtomicReference<AVBasicDecoderState.Run> refRunState;
    protected AtomicReference<AVBasicDecoderState.Sync> refSyncState;
    protected AtomicReference<AVBasicDecoderState.Seek> refSeekState;

    // Media codec object.
    protected AtomicReference<AVCodec> refCodec;

    // Media extractor.
    AtomicReference<AVExtractor> refExtractor;

    // Media profile.
    String mMimeType;
    long mMediaDurationUs;
    MediaFormat mMediaFormat;

    // Asset information.
    protected AssetInfo mTimeInfo;

    // EventCallbacks list.
    protected List<WeakReference<AVBasicDecoderCallback.EventCallback>> refCallbacks;

    public abstract boolean setup(OptionMap map);

    MediaFormat mConfiguredFormat;

    public AVBasicDecoder(Context context, int id, Uri uri, AssetFileDescriptor afd) {
        this(context, id, uri, afd, false);
    }

    public AVBasicDecoder(Context context, int id, Uri uri, AssetFileDescriptor afd, boolean isEncoder) {

        // Set Decoder/Encoder object's ID.
        mItemId = id;
        mUniqueId = staticBasicUniqueId++;

        // Set Context and Uri.
        mContext = context;
        mUri = uri;

        // Either mAfd or mUri is the media source; createExtractor prefers mAfd when it is not
        // null.
        mAfd = afd;

        // Get Path.
        mPath = JBPlayerLog.getPathFromUri(context, mUri);

        mEncodeEnabled = isEncoder;

        // Set callbacks arraylist.
        refCallbacks = new ArrayList<>();

        // Set MediaExtractor and MediaCodec.
        refExtractor = new AtomicReference<>(null);
        refCodec = new AtomicReference<>(null);

        // initStates must run before initExtractor, which writes extractorInitialized into the
        // codec state, and initDetails runs last so it can use the format and duration just read;
        // called from this constructor, a subclass override runs before the subclass's own field
        // initializers.
        initStates();
        initExtractor();

        // Initialize media details.
        initDetails();

    }

    protected void initStates() {
        // Set default state.
        refEnabled = new AtomicBoolean(false);
        refPlayState = new AtomicReference<>(new AVBasicDecoderState.Play());
        refCodecState = new AtomicReference<>(new AVBasicDecoderState.Codec());
        refRunState = new AtomicReference<>(new AVBasicDecoderState.Run());
        refSyncState = new AtomicReference<>(new AVBasicDecoderState.Sync());
        refSeekState = new AtomicReference<>(new AVBasicDecoderState.Seek());
    }

    public void initExtractor() {
        // Create the default MediaExtractor if none exists yet.
        createExtractor();
    }

    // Create and set up MediaExtractor.
    protected MediaFormat createExtractor() {
        // Builds an extractor only when none is held; otherwise it returns the current track
        // format and leaves the cached format, duration and MIME type as they are.
        if (refExtractor.get() == null) {

            // Set MediaExtractor.
            if (mAfd != null) {
                refExtractor.set(new AVExtractor(mAfd));
            } else {
                // The Uri path opens with the application-wide GlobalContext rather than mContext.
                refExtractor.set(new AVExtractor(GlobalContext.context(), mUri));
            }

            mMediaFormat = refExtractor.get().getTrackFormat();

            // Duration falls back to -1 when the format is missing or has no duration key; a
            // format without KEY_DURATION gives getMediaDurationUs() == -1.
            if (mMediaFormat != null && mMediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
                mMediaDurationUs = mMediaFormat.getLong(MediaFormat.KEY_DURATION);
            } else {
                mMediaDurationUs = -1;
            }

            // Get Media Mime Type to know track format.
            mMimeType = mMediaFormat != null ? mMediaFormat.getString(MediaFormat.KEY_MIME) : null;

            refCodecState.get().extractorInitialized = true;
            logUnique("CREATE EXTRACTOR:" + refExtractor.get().getSampleTimeUs());
            logUnique("TRACK FORMAT:" + refExtractor.get().getTrackFormat());

            return refExtractor.get().getTrackFormat();
        }

        return refExtractor.get().getTrackFormat();
    }

    // Release MediaExtractor.
    protected void destroyExtractor() {

        logUnique("CODEC DESTROY EXTRACTOR FRONT");

        // extractorInitialized is cleared even when no extractor was held; an exception from
        // release is printed and leaves both the reference and the flag unchanged.
        try {
            if (refExtractor.get() != null) {
                logUnique("CODEC DESTROY EXTRACTOR BACK");
                refExtractor.get().release();
                refExtractor.set(null);
            }
            refCodecState.get().extractorInitialized = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares by identity, so one object is added only once; entries whose callback has been
     * collected stay in the list.
     */
    public void addCallback(AVBasicDecoderCallback.EventCallback callback) {
        boolean exist = false;

        for (WeakReference<AVBasicDecoderCallback.EventCallback> existBasicEventCallback : refCallbacks) {
            if (existBasicEventCallback.get() == callback) {
                exist = true;
                break;
            }
        }

        if (!exist) {
            refCallbacks.add(new WeakReference<>(callback));
        }
    }

    /**
     * Removes only the first entry holding this object, found by identity.
     */
    public void removeCallback(AVBasicDecoderCallback.EventCallback callback) {
        WeakReference<AVBasicDecoderCallback.EventCallback> existBasicEventCallback = null;

        for (WeakReference<AVBasicDecoderCallback.EventCallback> refCallback : refCallbacks) {
            if (refCallback.get() == callback) {
                existBasicEventCallback = refCallback;
                break;
            }
        }

        if (existBasicEventCallback != null) {
            refCallbacks.remove(existBasicEventCallback);
        }
    }

    /**
     * Returns a new list in registration order; a collected callback shows up as a null element,
     * so callers must allow for null.
     */
    public List<AVBasicDecoderCallback.EventCallback> getEventCallbacks() {

        List<AVBasicDecoderCallback.EventCallback> callbacks = new ArrayList<>();

        for (WeakReference<AVBasicDecoderCallback.EventCallback> id : refCallbacks) {
            callbacks.add(id.get());
        }

        return callbacks;
    }

    public void performEvent(int eventId) {
        performEvent(eventId, OptionMap.getMap());
    }

    /**
     * Calls each live callback in registration order on the calling thread, with this decoder as
     * the source; collected ones are skipped.
     */
    public void performEvent(int eventId, OptionMap map) {
        for (WeakReference<AVBasicDecoderCallback.EventCallback> callback : refCallbacks) {
            if (callback.get() != null) {
                callback.get().onEvent(this, eventId, map);
            }
        }
    }

    // Get MediaCodec object.
    private MediaCodec getMediaCodec() {
        // Null when no AVCodec wrapper is held; hasMediaCodec builds on this.
        if (refCodec.get() != null) {
            return refCodec.get().getCodec();
        } else {
            return null;
        }
    }

    public boolean hasMediaCodec() {
        return getMediaCodec() != null;
    }

    // Get media parser.
    private MediaExtractor getMediaExtractor() {
        if (refExtractor.get() != null) {
            return refExtractor.get().getExtractor();
        } else {
            return null;
        }
    }

    public boolean hasMediaExtractor() {
        return getMediaExtractor() != null;
    }

    // Get duration.
    public long getMediaDurationUs() {
        return mMediaDurationUs;
    }

    // Get or set play/stop state.
    public boolean isEos() {
        return refPlayState.get().isEos;
    }

    public long getEosTime() {
        return refPlayState.get().EosTime;
    }

    /**
     * Sets only the flag; EosTime stays as it is.
     */
    public void markPlayEos() {
        refPlayState.get().isEos = true;
    }

    public void unmarkPlayEos() {
        refPlayState.get().isEos = false;
    }

    /**
     * True only in PAUSE status, which a new Play state starts in.
     */
    public boolean isPause() {
        return refPlayState.get().isPause();
    }

    protected abstract void initDetails();

    protected abstract void destroy();

    public int getUniqueId() {
        return mUniqueId;
    }

    // Get isConfirm flag for Seeking process.
    public boolean isSeekConfirm() {
        // True on a new decoder, since a Seek state starts in SEEK_CONFIRM.
        return refSeekState.get().isConfirm();
    }

    public boolean isRunResumeRunning() {
        return refRunState.get().resumeRunning();
    }

    public void logUnique(String message) {
        // Prefixes the message with the unique id so logs from several decoders can be told apart.
        Log.logInfo("DECODER #" + mUniqueId + " >> " + message);
    }
}
