/*
 * Base for decoders that drive an AVCodec through callbacks and keep the buffer indices the codec
 * hands out in two queues. configEnablePerform creates or resets the codec, installs the callback,
 * configures the codec with the GL surface when one is set, and starts it. From then on, each
 * available input buffer is appended to inputCodecFrames and each output buffer to
 * outputCodecFrames, and only then are the subclass hooks called. onCommandPlayInput takes the
 * oldest input index, fills it with the next sample and queues it back, while subclasses consume
 * and release output entries. Codec lifecycle events and the first ready signal are forwarded to
 * the event callback on the main thread.
 */
package com.privodex.av.async.decoder.frame

import android.content.Context
import android.media.MediaCodec
import android.media.MediaFormat
import com.privodex.GlobalCodec
import com.privodex.GlobalThread
import com.privodex.av.AVCodec
import com.privodex.av.AVCodecCallback
import com.privodex.av.AVSource
import com.privodex.av.async.decoder.AVADecoder
import com.privodex.av.async.decoder.thread.AVADecoderSync
import com.privodex.gl.GLSurface
import com.privodex.lang.Log
import com.privodex.lang.time.Time
import java.nio.ByteBuffer
import java.util.Deque
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

abstract class AVAFrameDecoder : AVADecoder {

    constructor(context: Context, source: AVSource, sync: AVADecoderSync) :
        super(context, source, sync)
    constructor(context: Context, source: AVSource, sync: AVADecoderSync, encodeEnabled: Boolean) :
        super(context, source, sync, encodeEnabled)


    /** Global Codec 사용 여부 반환 (기본값: false) */
    open fun defaultGlobalCodecEnabled(): Boolean {
        return false
    }

    /** Temporary buffer */
    var tempBuffer : ByteBuffer? = null

    // region >>>>>>>>>>>>>>>>>>>>>>> [ Input Codec Operation ] >>>>>>>>>>>>>>>>
    // Times
    var refInputCodecReady = AtomicBoolean(false)
    var refFlushed = AtomicBoolean(false)

    var refInputCodecEndOfStream = AtomicBoolean(false)
    var refInputCodecFinished = AtomicBoolean(false)

    var refOutputCodecFinished = AtomicBoolean(false)

    var refInputCodecFinishTimeUs = AtomicLong(-1L)
    var refInputCodecLastTimeUs = AtomicLong(-2L)
    var refOutputCodecLastTimeUs = AtomicLong(-1L)

    /**
     * Called right after the input index has been appended to inputCodecFrames, so the frame is
     * already visible to onCommandPlayInput.
     */
    protected abstract fun onCodecCallbackInputFrame(codec: AVCodec, mediaCodec: MediaCodec, inputFrame: AVAFrameInfo)

    /**
     * Called after the output buffer has been appended to outputCodecFrames. The buffer stays held
     * until something releases it, for example operateFrameRemoveOutputs.
     */
    protected abstract fun onCodecCallbackOutputFrame(codec: AVCodec, mediaCodec: MediaCodec, outputFrame: AVAFrameInfo)

    /**
     * Called after mediaFormat has been replaced by the new format.
     */
    protected abstract fun onCodecCallbackOutputFormatChanged(codec: AVCodec, mediaCodec: MediaCodec, format: MediaFormat)

    /**
     * Called after the stack trace is printed. Nothing in this class stops or resets the codec on
     * error, so any recovery belongs in the implementation.
     */
    protected abstract fun onCodecCallbackError(codec: AVCodec, mediaCodec: MediaCodec, e: MediaCodec.CodecException)

    /** 전체 프레임을 단순 큐 형태로 관리 */
    var inputCodecFrames: Deque<AVAFrameInfo> = ConcurrentLinkedDeque()

    /** 전체 프레임을 단순 큐 형태로 관리 */
    var outputCodecFrames: Deque<AVAFrameInfo> = ConcurrentLinkedDeque()

    /** 전체 프레임 Input 제거 */
    protected fun operateFrameClearInputs() {
        // Each pending index is returned to the codec as an empty buffer (size 0, time 0, no
        // flags), so the decoder keeps none. refCodec must be set, since the !! throws otherwise.
        while (operateFrameHasInput()) {
            var frame = operateFrameGetInputFirst()
            operateFrameRemoveInputFirst()
            refCodec.get()!!.queueInputBuffer(frame.index, 0, 0, 0L, 0)
        }
    }

    /** 전체 프레임 Output 제거 */
    protected fun operateFrameRemoveOutputs() {
        Log.a("OPERATE FRAME REMOVE OUTPUTS")

        while (operateFrameHasOutput()) {
            var frame = operateFrameGetOutputFirst().index
            operateFrameRemoveOutputFirst()
            // render is false, so the frames are dropped without reaching the surface.
            refCodec.get()!!.releaseOutputBuffer(frame, false)
        }
    }

    /** Input 데이터가 있는지 여부 */
    protected fun operateFrameHasInput(): Boolean {
        return operateFrameGetInputSize() > 0
    }

    /** Input 데이터 개수 */
    protected fun operateFrameGetInputSize(): Int {
        return inputCodecFrames.size
    }

    /** Output 데이터가 있는지 여부 */
    protected fun operateFrameHasOutput(): Boolean {
        return operateFrameGetOutputSize() > 0
    }

    /** Output 데이터 개수 */
    protected fun operateFrameGetOutputSize(): Int {
        return outputCodecFrames.size
    }

    /** Removes frames with the same index before adding; returns false if any were removed */
    protected fun operateAddFrameInput(frame: AVAFrameInfo): Boolean {
        var duplicated = false
        // ConcurrentLinkedDeque iterators tolerate removal during the loop, so every entry with
        // the same index is removed. Example: the queue is [#2, #5] and #5 arrives again; the old
        // #5 is removed, the new one is appended, the queue is [#2, #5], and false is returned.
        for (iter in inputCodecFrames) {
            if (iter.index == frame.index) {
                duplicated = true
                Log.a("OPERATE INPUT (ERROR) 중복된 아이템 제거 #${frame.index}")
                inputCodecFrames.remove(iter)
            }
        }
        inputCodecFrames.add(frame)
        return !duplicated
    }

    /** Removes frames with the same index before adding; returns false if any were removed */
    protected fun operateAddFrameOutput(frame: AVAFrameInfo): Boolean {
        var duplicated = false
        // Same rule as operateAddFrameInput: the newer BufferInfo replaces the held entry and
        // moves to the tail.
        for (iter in outputCodecFrames) {
            if (iter.index == frame.index) {
                duplicated = true
                Log.a("OPERATE OUTPUT (ERROR) 중복된 아이템 제거 #${frame.index}")
                outputCodecFrames.remove(iter)
            }
        }
        outputCodecFrames.add(frame)
        return !duplicated
    }

    /** 전체 First Frame 반환 */
    protected fun operateFrameGetInputFirst(): AVAFrameInfo {
        // Deque.first throws NoSuchElementException on an empty queue, so callers check
        // operateFrameHasInput first.
        return inputCodecFrames.first
    }

    /** 전체 First Frame 반환 */
    protected fun operateFrameGetOutputFirst(): AVAFrameInfo {
        return outputCodecFrames.first
    }

    /** First Frame 삭제 */
    protected fun operateFrameRemoveInputFirst() {
        // removeFirst also throws on an empty queue rather than returning null.
        var frame = inputCodecFrames.removeFirst()
        if (frame != null) {
            Log.a("OPERATE INPUT (REMOVE) FRAME #${frame.index} FRAMES SIZE:${inputCodecFrames.size}")
        }
    }

    /** First Frame 삭제 */
    protected fun operateFrameRemoveOutputFirst() {
        var frame = outputCodecFrames.removeFirst()
        if (frame != null) {
            Log.a("OPERATE OUTPUT (REMOVE) FRAME #${frame.index} FRAMES SIZE:${outputCodecFrames.size}")
        }
    }

    /** 전체 프레임 All Clear */
    protected fun operateFrameClearAll() {
        // Only the bookkeeping is dropped. Unlike operateFrameClearInputs and
        // operateFrameRemoveOutputs, the cleared indices are neither queued back nor released to
        // the codec.
        inputCodecFrames.clear()
        outputCodecFrames.clear()

        Log.a("OPERATE INPUT (CLEAR) CODEC ITEMS:${inputCodecFrames.size}")
        Log.a("OPERATE OUTPUT (CLEAR) CODEC ITEMS:${outputCodecFrames.size}")
    }

    override fun initDetails() {

    }

    /**
     * Always declines the seek, leaving the codec and the queues untouched.
     */
    override fun onCommandSeekInput(index: Long): Boolean {
        return false
    }

    /**
     * Feeds the next extractor sample into the first queued input buffer.
     */
    override fun onCommandPlayInput(index: Long): Boolean {
        // Returns false when no input buffer is waiting, so the caller knows nothing was fed.
        if (!operateFrameHasInput()) return false

        var inIndex = operateFrameGetInputFirst().index
        // The index is removed before filling, so the same buffer cannot be handed out twice.
        operateFrameRemoveInputFirst()

        logUnique("ON CONTROL PLAY INPUT")
            val buffer = refCodec.get()!!.getInputBuffer(inIndex)
            if (buffer != null) {
                // The timestamp is read before advance because advance moves on to the next
                // sample.
                val presentationTimeUs = refExtractor.get()!!.sampleTimeUs
                val sampleSize = refExtractor.get()!!.readSampleData(buffer, buffer.position())

                val hasNext = refExtractor.get()!!.advance()
                // The else branch covers the last sample and bad reads. Example: a last sample of
                // 1200 bytes with advance returning false is queued with 1200 bytes and
                // END_OF_STREAM. A negative size is clamped to 0. A zero size while more samples
                // remain is queued empty with no flags.
                if (hasNext && sampleSize > 0 && presentationTimeUs >= 0) {
                    refCodec.get()!!.queueInputBuffer(inIndex, 0, sampleSize, presentationTimeUs, 0)
                } else {
                    refCodec.get()!!.queueInputBuffer(inIndex, 0, if (sampleSize < 0) 0 else sampleSize, presentationTimeUs, if (!hasNext) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0)
                }
            }


        return true
    }


    override fun configEnablePerform(force: Boolean): Boolean {
        // Runs only when not yet enabled, unless force is set. A forced call on an enabled decoder
        // resets and reconfigures the existing codec.
        if (!refEnabled.get() || force) {
            refEnabled.set(true)

            logUnique("CONFIG ENABLE DO")
            if (refCodec.get() == null) {
                logUnique("MIME TYPE >> $mediaMimeType")

                refCodec.set(if (defaultGlobalCodecEnabled()) GlobalCodec.poolCodec(uniqueId) else AVCodec(mediaMimeType, false))
            } else {
                refCodec.get()!!.reset(true)
            }

            /** 비동기 방식 사용 */
            refCodec.get()!!.setCallback(object : AVCodecCallback() {

                override fun onInputBufferAvailable(codec: AVCodec, mediaCodec: MediaCodec, index: Int) {
                    // Each frame records refCommandInfo as it stands when the buffer becomes
                    // available.
                    var inputFrame = AVAFrameInfo.getInput(index, refCommandInfo.get())
                    operateAddFrameInput(inputFrame)
                    onCodecCallbackInputFrame(codec, mediaCodec, inputFrame)

                    // Called for every input buffer, but onCodecCallbackReady fires its event only
                    // while refInputCodecReady is false.
                    onCodecCallbackReady(codec, mediaCodec)
                }

                override fun onOutputBufferAvailable(codec: AVCodec, mediaCodec: MediaCodec, index: Int, info: MediaCodec.BufferInfo) {
                    // Only an empty buffer whose flags exactly equal END_OF_STREAM takes this path,
                    // and that buffer is released unrendered and never queued. A buffer with
                    // END_OF_STREAM that carries the last frame, or has other flags set, goes
                    // through the normal output path.
                    if (info.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM && info.size == 0) {
                        mediaCodec.releaseOutputBuffer(index, false)

                    } else {
                        var outputFrame = AVAFrameInfo.getOutput(index, refCommandInfo.get(), info)
                        operateAddFrameOutput(outputFrame)
                        onCodecCallbackOutputFrame(codec, mediaCodec, outputFrame)
                    }
                }

                override fun onError(codec: AVCodec, mediaCodec: MediaCodec, e: MediaCodec.CodecException) {
                    Log.a("::::::::::::::::::::::: ON ERROR :::::::::::::::::::::::")
                    e.printStackTrace()

                    onCodecCallbackError(codec, mediaCodec, e)
                }

                override fun onOutputFormatChanged(codec: AVCodec, mediaCodec: MediaCodec, format: MediaFormat) {
                    // This is the same field configEnablePerform passes to configure, so a later
                    // forced enable configures with the output format.
                    mediaFormat = format

                    onCodecCallbackOutputFormatChanged(codec, mediaCodec, format)
                }

                override fun onFlushed(codec: AVCodec, mediaCodec: MediaCodec) {
                    onCodecCallbackFlushed(codec, mediaCodec)
                }

                override fun onReset(codec: AVCodec, mediaCodec: MediaCodec) {
                    onCodecCallbackReset(codec, mediaCodec)
                }

                override fun onStarted(codec: AVCodec, mediaCodec: MediaCodec) {
                    onCodecCallbackStarted(codec, mediaCodec)
                }

                override fun onStopped(codec: AVCodec, mediaCodec: MediaCodec) {
                    onCodecCallbackStopped(codec, mediaCodec)
                }
            })

            val completedOn = AtomicBoolean(false)
            // configure is tried once. A CodecException resets the codec and, like a missing codec,
            // ends the loop without configuring; start then does nothing on the unconfigured codec.
            while (!completedOn.get()) {
                try {
                    if (refCodec.get() != null) {
                        if (refGLSurface.get() != null) {
                            // With a GL surface the codec renders into that surface; without one,
                            // decoded data is delivered in the output buffers.
                            refCodec.get()!!.configure(mediaFormat, (refGLSurface.get() as GLSurface).surface, null, 0)

                        } else {
                            refCodec.get()!!.configure(mediaFormat, null, null, 0)
                        }

                        completedOn.set(true)
                        logUnique("CONFIGURED")

                    } else {
                        completedOn.set(true)
                        logUnique("CODEC CONFIG OR RESET ERROR!!")
                    }

                } catch (error: MediaCodec.CodecException) {
                    if (refCodec.get() != null) {
                        refCodec.get()!!.reset(true)
                    }

                    completedOn.set(true)
                    error.printStackTrace()
                }
            }

            if (refCodec.get() != null) {
                refCodec.get()!!.start()

                logUnique("CODEC START")
            } else {
                logUnique("CODEC CONFIG START ERROR!!")
            }
        }

        // Returns true even when the decoder was already enabled and nothing ran.
        return true
    }

    /**
     * Disabling does no work here and always reports success.
     */
    override fun configDisablePerform(force: Boolean): Boolean {
        return true
    }




    // region >>>>>>>>>>>>>>> [ Codec Callbacks ] >>>>>>>>>>>>>>>>>>>>>>>>>>>>

    protected fun onCodecCallbackReady(codec: AVCodec, mediaCodec: MediaCodec) {

        // Only the first call made while the flag is false posts onDecoderEventReady. Later input
        // buffers find the flag set and do nothing.
        if (!refInputCodecReady.get()) {
            refInputCodecReady.set(true)

            if (refEventCallback.get() != null) {
                // The event is posted to the main thread rather than run on the thread that
                // delivered the codec callback.
                GlobalThread.runAsyncOnMain {
                    refEventCallback.get()!!.onDecoderEventReady()
                }
            }
        }
    }

    protected fun onCodecCallbackFlushed(codec: AVCodec, mediaCodec: MediaCodec) {
        // Like the other lifecycle forwarders below, this does nothing when no event callback is
        // set and otherwise posts the event to the main thread.
        if (refEventCallback.get() != null) {
            GlobalThread.runAsyncOnMain {
                refEventCallback.get()!!.onDecoderEventFlushed()
            }
        }
    }

    protected fun onCodecCallbackReset(codec: AVCodec, mediaCodec: MediaCodec) {
        if (refEventCallback.get() != null) {
            GlobalThread.runAsyncOnMain {
                refEventCallback.get()!!.onDecoderEventReset()
            }
        }
    }

    protected fun onCodecCallbackStarted(codec: AVCodec, mediaCodec: MediaCodec) {
        if (refEventCallback.get() != null) {
            GlobalThread.runAsyncOnMain {
                refEventCallback.get()!!.onDecoderEventStarted()
            }
        }
    }

    protected fun onCodecCallbackStopped(codec: AVCodec, mediaCodec: MediaCodec) {
        if (refEventCallback.get() != null) {
            GlobalThread.runAsyncOnMain {
                refEventCallback.get()!!.onDecoderEventStopped()
            }
        }
    }

    // endregion >>>>>>>>>>>>>>>>>>> [ Codec Callbacks ] >>>>>>>>>>>>>>>>>>>>>>

    // endregion >>>>>>>>>>>>>>>>>>>>>>>> [ Input Codec Operation ] >>>>>>>>>>>>>>>>>>>>

    companion object {

        /**
         * Evaluated once when the class is initialized and shared by every instance; nothing in
         * this class updates it.
         */
        var currentTime = Time.now()

    }


}
