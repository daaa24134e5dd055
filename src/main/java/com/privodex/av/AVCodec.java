/*
 * Wraps one Android MediaCodec decoder, created by MIME type or by codec name, and mirrors its
 * lifecycle in three atomic flags (configured, started, released) that gate the buffer calls.
 * configure saves its arguments so that restart and the private recovery path can run configure
 * and start again after a stop or reset. The class is itself the MediaCodec.Callback: unless
 * legacy sync mode is registered, start installs it on the AVCodecThread handler, and each event
 * is forwarded, with this wrapper attached, to the AVCodecCallback set through setCallback. Calls
 * are expected in this order: construct, setCallback, configure, start, buffer calls, then stop or
 * reset, and finally releaseCodec. Nested types classify codec names by vendor and carry crop and
 * transform results for logging.
 */
package com.privodex.av;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.privodex.GlobalFeature;
import com.privodex.GlobalThread;
import com.privodex.ag.geometry.AGEdgeF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.lang.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class AVCodec extends MediaCodec.Callback {

    /**
     * Next id to hand out; each constructor copies it into mUniqueId and then increments it, so
     * ids follow creation order and tag every logUnique line.
     */
    public static int staticUniqueId;

    private static final boolean DEBUG_PRINT = false;

    /**
     * Codec family detected from a codec name by substring key.
     */
    public enum Type {

        OMX_QUALCOMM("omx.qcom"),
        OMX_EXYNOS("omx.exynos"),
        OMX_SAMSUNG("omx.sec"),
        OMX_MEDIATEK("omx.mtk"),
        OMX_HISILICON("omx.hisi"),
        OMX_GOOGLE("omx.google"),
        C2_QTI("c2.qti"),
        C2_ANDROID("c2.android"),
        C2_EXYNOS("c2.exynos"),
        OTHERS("others");

        private String mKey;

        Type(String key) {
            mKey = key;
        }

        public String asKey() {
            return mKey;
        }

        public final boolean isExynos() {
            return (this == OMX_EXYNOS) || (this == C2_EXYNOS);
        }

        /**
         * True only for the OpenMAX Qualcomm key; a C2_QTI codec returns false here.
         */
        public final boolean isQualcomm() {
            return (this == OMX_QUALCOMM);
        }

        public final boolean isMediatek() {
            return (this == OMX_MEDIATEK);
        }

        public final boolean isHisilicon() { return (this == OMX_HISILICON); }

        /**
         * Both this and isCodec2 test the key text, so OTHERS, keyed "others", is neither OpenMAX
         * nor Codec2.
         */
        public final boolean isOpenMax() {
            return (mKey.contains("omx"));
        }

        public final boolean isCodec2() {
            return (mKey.contains("c2"));
        }

        /**
         * Lowercases the name and returns the first constant, in declaration order, whose key is a
         * substring of it. For example, "OMX.qcom.video.decoder.avc" becomes
         * "omx.qcom.video.decoder.avc" and matches OMX_QUALCOMM, while a name containing none of
         * the keys yields OTHERS.
         */
        public static Type from(String name, String trackMimeType, String formatMimeType) {
            Type result = null;
            for (Type type : Type.values()) {
                if (name.toLowerCase().contains(type.asKey())) {
                    result = type;
                    break;
                }
            }

            return (result == null) ? Type.OTHERS : result;
        }

    }

    /**
     * Global switch read at each start, restart and recovery. When true, no MediaCodec callback is
     * installed, so the codec runs in synchronous mode and data must be moved with the dequeue and
     * queue methods. Codecs that are already running are unaffected until they start again.
     */
    public static void registerLegacySyncEnabled(boolean enabled) {
        staticLegacySyncEnabled = enabled;
    }

    private static boolean staticLegacySyncEnabled = false;

    /**
     * Count of codecs this class believes it holds, used only in log text. It is incremented after
     * each successful createCodec and decremented on every releaseCodec call, including a call
     * made when no codec is held.
     */
    private static int staticCodecCount = 0;

    protected int mUniqueId;

    protected String mMimeType;
    /**
     * Starts as the constructor's preference for a software decoder; setCodec then overwrites it
     * with whether the created codec is software-only.
     */
    protected boolean mSoftware;

    /**
     * Arguments of the last successful configure. recover and restart pass them to
     * MediaCodec.configure again, and releaseCodec clears them.
     */
    protected MediaFormat mConfiguringFormat;
    protected Surface mConfiguringSurface;
    protected MediaCrypto mConfiguringCrypto;
    protected int mConfiguringFlags;

    /**
     * Set by setCodec from the created codec's name.
     */
    protected Type mType;
    protected String mCodecName;

    protected MediaCodec mCodec;

    /**
     * Holds the sizes and base crop that a crop computation starts from, together with its
     * results. The objects are stored through clone and the matrix through Arrays.copyOf.
     */
    public static class CropValue {

        AGSize mTrackSize;
        AGSize mFormatSize;
        AGSize mBufferSize;
        AGRect mBaseCrop;

        AGSize mResultSize;
        AGRect mResultCrop;
        AGRectF mResultFrame;
        AGEdgeF mResultEdge;

        float[] mResultMatrix;

        public CropValue(AGSize trackSize, AGSize formatSize, AGSize bufferSize, AGRect baseCrop) {
            mTrackSize = trackSize.clone();
            mFormatSize = formatSize.clone();
            mBufferSize = bufferSize.clone();
            mBaseCrop = baseCrop.clone();
        }

        public AGSize getResultSize() {
            return mResultSize;
        }

        public AGRect getResultCrop() {
            return mResultCrop;
        }

        public AGRectF getResultFrame() {
            return mResultFrame;
        }

        public AGEdgeF getResultEdge() {
            return mResultEdge;
        }

        public float[] getResultMatrix() {
            return mResultMatrix;
        }

        /**
         * setResult must be called before log, because log dereferences every result field and
         * reads matrix indices 0 through 15.
         */
        public void setResult(AGSize resultSize, AGRect resultCrop, AGRectF resultFrame, AGEdgeF resultEdge, float[] resultMatrix) {
            mResultSize = resultSize.clone();
            mResultCrop = resultCrop.clone();
            mResultFrame = resultFrame.clone();
            mResultEdge = resultEdge.clone();
            mResultMatrix = Arrays.copyOf(resultMatrix, resultMatrix.length);
        }

        public void log(AVCodec.Type type, MediaFormat format) {
            String strLog = "";
            strLog += "-- LOG CROP VALUE -- \n";
            strLog += Build.BRAND + "[" + GlobalFeature.getSystemManufactureType() + " (" + Build.MODEL + ")] " + GlobalFeature.getSystemVersionName() + " |\n";
            strLog += "CODEC TYPE : " + type + "\n";
            strLog += "RESULT CROP  => " + mResultCrop + " from " + mBaseCrop + "\n";
            strLog += "RESULT SIZE  => " + mResultSize + " from t:" + mTrackSize + " f:" + mFormatSize + " b:" + mBufferSize + "\n";
            strLog += "RESULT FRAME => " + mResultFrame + "\n";
            // Prints the 16-element matrix as four rows by reading it in column-major order: row 0
            // is elements 0, 4, 8 and 12, row 1 is elements 1, 5, 9 and 13, and so on.
            strLog += String.format("RESULT MAT 0 => {%.6f, %.6f, %.6f, %.6f}\n", mResultMatrix[0], mResultMatrix[4], mResultMatrix[8],  mResultMatrix[12]);
            strLog += String.format("RESULT MAT 1 => {%.6f, %.6f, %.6f, %.6f}\n", mResultMatrix[1], mResultMatrix[5], mResultMatrix[9],  mResultMatrix[13]);
            strLog += String.format("RESULT MAT 2 => {%.6f, %.6f, %.6f, %.6f}\n", mResultMatrix[2], mResultMatrix[6], mResultMatrix[10],  mResultMatrix[14]);
            strLog += String.format("RESULT MAT 3 => {%.6f, %.6f, %.6f, %.6f}\n", mResultMatrix[3], mResultMatrix[7], mResultMatrix[11], mResultMatrix[15]);
            strLog += "RESULT EDGE => " + mResultEdge + "\n";
            strLog += "FORMAT => " + format + "\n";
            Log.logInfo(strLog + "\n\n");
        }

    }

    /**
     * refConfigured is true between a successful configure and the next stop, reset, release or
     * newly set codec. refStarted is true from start until stop, reset or release, and the buffer
     * methods refuse to work while it is false. refReleased is set by releaseCodec and cleared by
     * setCodec.
     */
    protected AtomicBoolean refConfigured;
    protected AtomicBoolean refReleased;
    protected AtomicBoolean refStarted;

    /**
     * Listener that receives lifecycle notifications and forwarded callback events; it is held
     * atomically so it can be set from a thread other than the handler thread that delivers
     * events.
     */
    protected AtomicReference<AVCodecCallback> refCallback;

    /**
     * Asks AVUtil for a decoder of the MIME type, honouring the software preference. If creation
     * fails, the wrapper still exists but holds a null codec, and later calls report failure or do
     * nothing.
     */
    public AVCodec(String mimeType, boolean software) {
        mUniqueId = staticUniqueId;
        ++staticUniqueId;

        mMimeType = mimeType;
        mSoftware = software;

        refConfigured = new AtomicBoolean(false);
        refReleased = new AtomicBoolean(false);
        refStarted = new AtomicBoolean(false);

        refCallback = new AtomicReference<>(null);

        createCodec(null);

        logUnique("CREATE (" + mimeType + "|" + software);
    }

    /**
     * Creates the named codec. mSoftware is left unset here and is filled from the codec's info
     * once creation succeeds.
     */
    public AVCodec(String mimeType, String name) {
        mUniqueId = staticUniqueId;
        ++staticUniqueId;

        mMimeType = mimeType;

        refConfigured = new AtomicBoolean(false);
        refReleased = new AtomicBoolean(false);
        refStarted = new AtomicBoolean(false);

        refCallback = new AtomicReference<>(null);

        createCodec(name);

        logUnique("CREATE (" + mimeType + "|" + name);
    }

    /**
     * Does nothing when a codec is already held or no MIME type is set, even if a name is given.
     * An IOException from either creation path is printed and leaves mCodec null, in which case
     * the count is not incremented. After releaseCodec, calling this again creates a fresh codec
     * for the same wrapper.
     */
    public void createCodec(String name) {
        if ((mCodec == null) && (mMimeType != null)) {
            MediaCodec codec = null;
            if (name == null) {
                try {
                    codec = AVUtil.createDecoderByType(mMimeType, mSoftware);

                    logUnique("CREATE (" + codec.getName() + ")");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    codec = MediaCodec.createByCodecName(name);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            setCodec(codec);

            if (mCodec == null) return;

            ++staticCodecCount;

            logUnique("CREATE (" + mCodec.getCodecInfo().getName() + ") " + staticCodecCount);
        }
    }

    public void releaseCodec() {
        String name = "";
        if (mCodec != null) {
            name = mCodec.getCodecInfo().getName();

            // The flags are cleared before the codec is torn down, so wrapper methods running
            // meanwhile see a stopped codec.
            refReleased.set(true);
            refStarted.set(false);
            refConfigured.set(false);

            // reset and release sit in separate try blocks, so a failing reset still lets release
            // free the codec's resources.
            try {
                mCodec.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mCodec.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            mCodec = null;

            mConfiguringFormat = null;
            mConfiguringSurface = null;
            mConfiguringCrypto = null;
        }

        --staticCodecCount;

        logUnique("RELEASE (" + name + ") " + staticCodecCount);
    }

    /**
     * Called after start fails with a CodecException, when refStarted is already true. reset
     * returns the codec to the uninitialized state, so configure is run again with the saved
     * arguments if refConfigured is set, and the callback and start follow if refStarted is set;
     * listeners get onReset and then onStarted. A second CodecException here is only printed, and
     * the codec stays in whatever state it reached.
     */
    private void recover() {
        try {
            mCodec.reset();

            if (refCallback.get() != null) refCallback.get().onReset(this, mCodec);

            if (refConfigured.get()) {
                mCodec.configure(mConfiguringFormat, mConfiguringSurface, mConfiguringCrypto, mConfiguringFlags);
            }
            if (refStarted.get()) {
                if (!staticLegacySyncEnabled) mCodec.setCallback(this, AVCodecThread.defaultHandler());
                mCodec.start();

                if (refCallback.get() != null) refCallback.get().onStarted(this, mCodec);
            }
        } catch (MediaCodec.CodecException e) {
            e.printStackTrace();
        }

    }

    public void restart() {
        restart(mConfiguringSurface);
    }

    /**
     * MediaCodec.stop also returns the codec to the uninitialized state, so the saved
     * configuration is applied again with the given surface as output. The flags are not touched,
     * so a wrapper that was configured and started ends up running again on the new surface. If
     * refConfigured is false, the codec is only stopped. The no-argument form reuses the last
     * surface.
     */
    public void restart(Surface surface) {
        Log.logInfo("RESTART CODEC");
        try {
            mCodec.stop();

            if (refCallback.get() != null) refCallback.get().onStopped(this, mCodec);

            // The new surface is stored before configure so that later restarts and recoveries
            // keep using it.
            mConfiguringSurface = surface;

            if (refConfigured.get()) {
                mCodec.configure(mConfiguringFormat, mConfiguringSurface, mConfiguringCrypto, mConfiguringFlags);
            }
            if (refStarted.get()) {
                if (!staticLegacySyncEnabled) mCodec.setCallback(this, AVCodecThread.defaultHandler());
                mCodec.start();

                if (refCallback.get() != null) refCallback.get().onStarted(this, mCodec);
            }
        } catch (MediaCodec.CodecException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works once per configured period. It returns false if the codec is already configured, if no
     * codec exists, or if MediaCodec rejects the arguments with IllegalArgumentException; other
     * exceptions from MediaCodec.configure reach the caller. The arguments are saved only after
     * the call succeeds, and refStarted is cleared because a freshly configured codec still needs
     * start.
     */
    public boolean configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        if (!refConfigured.get()) {

            logUnique("CONFIGURE START");

            if (mCodec != null) {
                try {
                    mCodec.configure(format, surface, crypto, flags);

                    mConfiguringFormat = format;
                    mConfiguringSurface = surface;
                    mConfiguringCrypto = crypto;
                    mConfiguringFlags = flags;

                    refConfigured.set(true);
                    refStarted.set(false);

                    logUnique("CONFIGURE (" + mCodec.getCodecInfo().getName() + ")");

                    logUnique("CONFIGURE SUCCESS");

                    return true;
                } catch (IllegalArgumentException e) {
                    logUnique("CONFIGURE IllegalArgumentException");
                    return false;
                }
            } else {
                logUnique("CONFIGURE CODEC NOT FOUND");
                return false;
            }
        }

        logUnique("CONFIGURED ALREADY");
        return false;
    }

    /**
     * Returns null before configure or after stop, reset or release, instead of calling into a
     * codec that is in the wrong state.
     */
    public MediaFormat getOutputFormat() {
        if (refConfigured.get() && (mCodec != null)) {
            return mCodec.getOutputFormat();
        } else {
            return null;
        }
    }

    public MediaCodecInfo getCodecInfo() {
        if (refConfigured.get() && (mCodec != null)) {
            return mCodec.getCodecInfo();
        } else {
            return null;
        }
    }

    public void setSoftware(boolean software) {
        mSoftware = software;
    }

    public boolean isSoftware() {
        return mSoftware;
    }

    /**
     * Precondition: a codec must be held, since mCodec is dereferenced directly here.
     */
    public String getName() {
        return mCodec.getName();
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public MediaCodec getCodec() {
        return mCodec;
    }

    public int getId() { return mUniqueId; }

    public void setCallback(AVCodecCallback callback) {
        refCallback.set(callback);
    }

    /**
     * Each event is forwarded with this wrapper as the first argument so the listener can tell
     * codecs apart; without a listener the event is dropped.
     */
    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
        if (refCallback.get() != null) refCallback.get().onInputBufferAvailable(this, codec, index);
    }

    /**
     * An IllegalStateException thrown while the listener handles the buffer is printed instead of
     * escaping to the handler thread.
     */
    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        try {
            if (refCallback.get() != null) refCallback.get().onOutputBufferAvailable(this, codec, index, info);
        } catch (IllegalStateException e) {
            //codec does not exist 이미 릴리즈.
            e.printStackTrace();
        }

    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        if (refCallback.get() != null) refCallback.get().onError(this, codec, e);
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        if (refCallback.get() != null) refCallback.get().onOutputFormatChanged(this, codec, format);
    }

    /**
     * Starts only when the codec is configured and not yet started. refStarted is set before
     * MediaCodec.start, so after a CodecException recover sees it and starts the codec again; any
     * other exception is printed and leaves refStarted true. In asynchronous mode the wrapper is
     * installed as the callback on the AVCodecThread handler right before starting, and listeners
     * get onStarted after start returns.
     */
    public void start() {
        if (refConfigured.get() && !refStarted.get()) {
            refStarted.set(true);
            try {
                if(mCodec != null) {
                    Log.logInfo("AVCODEC START");
                    if (!staticLegacySyncEnabled) mCodec.setCallback(this, AVCodecThread.defaultHandler());
                    mCodec.start();

                    if (refCallback.get() != null) refCallback.get().onStarted(this, mCodec);
                }
            } catch (MediaCodec.CodecException e) {
                e.printStackTrace();
                recover();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only when started, and clears both flags because a stopped MediaCodec must be
     * configured again before it can start. A wrapper that is configured but never started is left
     * unchanged. Exceptions from MediaCodec.stop are printed, and onStopped is skipped when one
     * occurs.
     */
    public void stop() {

        if (refStarted.get()) {
            refStarted.set(false);
            refConfigured.set(false);

            try {
                if(mCodec != null) {
                    mCodec.stop();

                    if (refCallback.get() != null) refCallback.get().onStopped(this, mCodec);
                }
            } catch (MediaCodec.CodecException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Discards queued input and pending output. It runs only while the codec is started, and
     * onFlushed follows a flush that succeeds.
     */
    public void flush() {
        if (refStarted.get()) {
            try {
                if(mCodec != null) {
                    mCodec.flush();

                    if (refCallback.get() != null) refCallback.get().onFlushed(this, mCodec);
                }
            } catch (MediaCodec.CodecException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs flush, stop and reset in that order. Flush and stop act only while started, whereas
     * reset always clears both flags and resets the codec.
     */
    public void resetTotal() {
        flush();
        stop();
        reset();
    }

    public void reset() {
        reset(false);
    }

    /**
     * Whatever force is, refStarted ends up false, and refConfigured is cleared too.
     * MediaCodec.reset returns the codec to the uninitialized state, so configure must be called
     * before start. onReset fires even when no codec is held, with a null codec argument.
     */
    public void reset(boolean force) {
        if (refStarted.get() || force) refStarted.set(false);

        refConfigured.set(false);
        try {
            if(mCodec != null) mCodec.reset();

            if (refCallback.get() != null) refCallback.get().onReset(this, mCodec);

        } catch (MediaCodec.CodecException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCodec(MediaCodec codec) {
        setCodec(codec, true);
    }

    /**
     * Adopts a newly created codec: takes its software-only status and its name, detects its Type,
     * clears all flags, and by default resets it through reset(true) so that it begins
     * uninitialized. A null codec leaves every field as it was.
     */
    private void setCodec(MediaCodec codec, boolean reset) {

        if (codec != null) {
            // create codec
            mCodec = codec;

            mSoftware = AVCodecInfo.MediaCodecUtil.isSoftwareOnly(mCodec.getCodecInfo());

            if (mCodec != null) {
                MediaCodecInfo info = mCodec.getCodecInfo();
                if (info != null) {
                    mType = Type.from(info.getName(), null, null);
                }

                mCodecName = info.getName();
            }

            refReleased.set(false);
            refStarted.set(false);
            refConfigured.set(false);

            if (reset) {
                reset(true);
            }

        }
    }

    public final int dequeueInputBuffer(long timeoutUs) {
        return dequeueInputBuffer(timeoutUs, false);
    }

    public final int dequeueInputBufferUnException(long timeoutUs) {
        return dequeueInputBuffer(timeoutUs, true);
    }

    /**
     * Returns a buffer index, one of MediaCodec's own negative codes, -1 when no codec is held
     * (the same value as a timed-out dequeue), or -2 when not started. With isCodecException
     * false, exceptions reach the caller. With true, a CodecException triggers one more dequeue
     * and an IllegalStateException gives -2. CodecException is a subclass of
     * IllegalStateException, so its catch is listed first; if the retry throws a CodecException as
     * well, the inner catch turns it into -2.
     */
    public final int dequeueInputBuffer(long timeoutUs, boolean isCodecException) {

        if(refStarted.get()) {
            if (mCodec != null) {
                if (!isCodecException) {
                    return mCodec.dequeueInputBuffer(timeoutUs);
                } else {
                    try {
                        return mCodec.dequeueInputBuffer(timeoutUs);
                    } catch (MediaCodec.CodecException e) {
                        try {
                            logUnique("dequeueInputBuffer MediaCodec.CodecException");
                            e.printStackTrace();
                            return mCodec.dequeueInputBuffer(timeoutUs);
                        } catch (IllegalStateException e1) {
                            logUnique("dequeueInputBuffer IllegalStateException");
                            e1.printStackTrace();
                            return -2;
                        }
                    } catch (IllegalStateException e) {
                        logUnique("dequeueInputBuffer IllegalStateException");
                        e.printStackTrace();
                        return -2;
                    }
                }
            } else {
                return -1;
            }
        } else {
            logUnique("dequeueInputBuffer NOT EXECUTING");
            return -2;
        }
    }

    /**
     * Returns null when not started or when no codec is held. A CodecException gets one retry, and
     * an exception from that retry reaches the caller.
     */
    public final ByteBuffer getInputBuffer(int index) {
        if(refStarted.get()) {
            try {
                if (mCodec != null) {
                    return mCodec.getInputBuffer(index);
                }
            } catch (MediaCodec.CodecException e) {
                logUnique("getInputBuffer MediaCodec.CodecException");
                e.printStackTrace();
                if (mCodec != null) {
                    return mCodec.getInputBuffer(index);
                }
            }
        }
        return null;
    }

    /**
     * Runs getInputBuffer on the AVCodecThread: directly if the caller is already on it, otherwise
     * by posting to its handler and polling the completion flag with short sleeps, so the caller
     * blocks until the task has run. The atomic holders carry the result across threads.
     */
    public final ByteBuffer getInputBufferOnCodecThread(int index) {
        AtomicReference<ByteBuffer> byteBuffer = new AtomicReference<>(null);
        AtomicBoolean complete = new AtomicBoolean(false);

        if (Thread.currentThread() == AVCodecThread.defaultThread()) {
            return getInputBuffer(index);
        } else {
            AVCodecThread.defaultHandler().post(() -> {
                byteBuffer.set(getInputBuffer(index));
                complete.set(true);
            });

            while(!complete.get()) GlobalThread.sleepCurrentThreadUnException(0.001f);

            return byteBuffer.get();
        }
    }

    /**
     * Returns false only when not started. It returns true when no codec is held and also after a
     * CodecException, which is printed. A CryptoException from MediaCodec is passed on to the
     * caller.
     */
    public final boolean queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) throws MediaCodec.CryptoException {
        if(refStarted.get()) {
            try {
                if (mCodec != null) {
                    mCodec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
                }
            } catch (MediaCodec.CodecException e) {
                logUnique("queueInputBuffer MediaCodec.CodecException");
                e.printStackTrace();
            }
        } else {
            logUnique("queueInputBuffer NOT EXECUTING");
            return false;
        }
        return true;
    }

    public final int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        return dequeueOutputBuffer(info, timeoutUs, false);
    }

    public final int dequeueOutputBufferUnException(MediaCodec.BufferInfo info, long timeoutUs) {
        return dequeueOutputBuffer(info, timeoutUs, true);
    }

    /**
     * Same return values and single retry as the input variant, but without stack traces. The -1
     * and -2 results carry the same values as MediaCodec.INFO_TRY_AGAIN_LATER and
     * INFO_OUTPUT_FORMAT_CHANGED.
     */
    public final int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs, boolean isCodecException) {
        if(refStarted.get()) {
            if (mCodec != null) {
                if (!isCodecException) {
                    return mCodec.dequeueOutputBuffer(info, timeoutUs);
                } else {
                    try {
                        return mCodec.dequeueOutputBuffer(info, timeoutUs);
                    } catch (MediaCodec.CodecException e) {
                        try {
                            logUnique("dequeueOutputBuffer MediaCodec.CodecException");

                            return mCodec.dequeueOutputBuffer(info, timeoutUs);
                        } catch (IllegalStateException e1) {
                            logUnique("dequeueOutputBuffer IllegalStateException");
                            return -2;
                        }
                    } catch (IllegalStateException e) {
                        logUnique("dequeueOutputBuffer IllegalStateException");
                        return -2;
                    }
                }
            } else {
                return -1;
            }
        } else {
            logUnique("dequeueOutputBuffer NOT EXECUTING");
            return -2;
        }
    }

    /**
     * Unlike the input getter, this does not check refStarted; it returns null when no codec is
     * held or on a CodecException.
     */
    public ByteBuffer getOutputBuffer(final int index) {
        Log.logInfo("OutputBufferTest get #" + mUniqueId + " " + refStarted);

        if (mCodec != null) {
            try {
                return mCodec.getOutputBuffer(index);
            } catch (MediaCodec.CodecException e) {
                logUnique("getOutputBuffer MediaCodec.CodecException");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Reads the output buffer directly when called on the AVCodecThread. Otherwise it hands the
     * read to GlobalThread.runAsyncOnMain and polls the finish flag until the task runs, so the
     * caller blocks meanwhile.
     */
    public final ByteBuffer getOutputBufferOnCodecThread(final int index) {
        AtomicReference<ByteBuffer> byteBuffer = new AtomicReference<>(null);
        AtomicBoolean finish = new AtomicBoolean(false);

        if (Thread.currentThread() == AVCodecThread.defaultThread()) {
            return getOutputBuffer(index);
        } else {
            GlobalThread.runAsyncOnMain(() -> {
                byteBuffer.set(getOutputBuffer(index));
                finish.set(true);
            });
        }

        while(!finish.get()) GlobalThread.sleepCurrentThreadUnException(0.001f);

        return byteBuffer.get();
    }

    /**
     * Returns the decoded frame as an Image, or null when no codec is held or on a CodecException;
     * there is no started check.
     */
    public Image getOutputImage(int index) {
        if (mCodec != null) {
            try {
                return mCodec.getOutputImage(index);
            } catch (MediaCodec.CodecException e) {
                logUnique("getOutputBuffer MediaCodec.CodecException");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns false only when not started. A CodecException is logged with its recoverable and
     * transient flags and still yields true. Passing render as true sends the buffer to the
     * configured surface.
     */
    public final boolean releaseOutputBuffer(int index, boolean render) {
        if(refStarted.get()) {
            if(mCodec != null) {
                try {
                    mCodec.releaseOutputBuffer(index, render);
                } catch (MediaCodec.CodecException e) {
                    logUnique("releaseOutputBuffer MediaCodec.CodecException R:" + e.isRecoverable() + " T:" + e.isTransient());
                    e.printStackTrace();
                }
            }
        } else {
            logUnique("releaseOutputBuffer NOT EXECUTING");
            return false;
        }

        return true;
    }

    /**
     * Hands the buffer to the surface for display at the given timestamp, which MediaCodec reads
     * in nanoseconds; it returns values on the same rule as the render overload.
     */
    public final boolean releaseOutputBuffer(int index, long timestamp) {
        Log.logInfo("OutputBufferTest release #" + mUniqueId + " " + refStarted);

        if(refStarted.get()) {
            if (mCodec != null) {
                try {
                    mCodec.releaseOutputBuffer(index, timestamp);
                } catch (MediaCodec.CodecException e) {
                    logUnique("releaseOutputBuffer MediaCodec.CodecException");
                    e.printStackTrace();
                }
            }
        } else {
            logUnique("releaseOutputBuffer NOT EXECUTING");
            return false;
        }

        return true;
    }

    /**
     * True only while the codec is both configured and started, which is when the buffer methods
     * will reach it.
     */
    public final boolean isAvailable() {
        return (refConfigured.get() && refStarted.get());
    }

    public final Type getType() {
        return mType;
    }

    public void logUnique(String str) {
        Log.logInfo("CODEC #" + mUniqueId + " " + str);
    }


    /**
     * Vendor of a codec, matched on more specific name prefixes than Type uses.
     */
    public static enum Manufacture {
        QUALCOMM,
        EXYNOS,
        MEDIATEK,
        HISILICON,
        GOOGLE,
        UNKNOWN;

        /**
         * Checks substrings of the name, lowercased with Locale.US, in a fixed order and returns
         * the first match. "OMX.Exynos.avc.dec" gives EXYNOS, while "omx.qcom.audio.decoder" gives
         * UNKNOWN, because only the "omx.qcom.video" prefix maps to QUALCOMM.
         */
        public static Manufacture valueFrom(String codecName) {
            String lowerName = codecName.toLowerCase(Locale.US);
            if (lowerName.contains("omx.qcom.video")) {
                return QUALCOMM;
            } else if (lowerName.contains("omx.exynos")) {
                return EXYNOS;
            } else if (lowerName.contains("c2.exynos")) {
                return EXYNOS;
            } else if (lowerName.contains("omx.mtk.video")) {
                return MEDIATEK;
            } else if (lowerName.contains("omx.hisi.video")) {
                return HISILICON;
            } else if (lowerName.contains("c2.qti")) {
                return GOOGLE;
            } else {
                return UNKNOWN;
            }
        }

    }

    /**
     * Within AVCodec this nested class shadows java.lang.Thread, so Thread.currentThread() in the
     * methods above resolves through it to the static method it inherits and still returns the
     * running thread.
     */
    public class Thread extends java.lang.Thread {
    }

}
