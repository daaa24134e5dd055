/*
 * Decodes audio and, on each play command, takes the oldest queued output buffer once its
 * presentation time passes the sync check, resamples its 16-bit PCM to the target rate and channel
 * count, and passes the result to the event and render callbacks. The source rate and channel
 * count come from the output format callback, so it must run before any buffer plays. A fractional
 * frame counter keeps rounding error from building up across buffers. Seeking to the beginning
 * flushes the codec.
 */
package com.privodex.av.async.decoder.frame

import android.content.Context
import android.media.MediaCodec
import android.media.MediaFormat
import com.privodex.av.AVCodec
import com.privodex.av.AVSource
import com.privodex.av.async.decoder.AVADecoderCommand
import com.privodex.av.async.decoder.thread.AVADecoderSync
import com.privodex.av.engine.process.AVAudioResampler
import com.privodex.lang.OptionMap
import com.privodex.lang.time.Time
import java.nio.ByteBuffer

class AVAAudioFrameDecoder : AVAFrameDecoder {

    /**
     * Target format defaults to 48000 Hz stereo; the source values stay zero until the output
     * format arrives.
     */
    var resultSampleRate = 48000
    var sourceSampleRate = 0

    var resultChannelCount = 2
    var sourceChannelCount = 0

    var resampler: AVAudioResampler? = null

    /**
     * Running output frame position as a fraction, and the whole part already emitted; their
     * difference is how many frames each buffer yields.
     */
    var frameIndexDouble = 0.0
    var frameIndexInt = 0

    constructor(context: Context, source: AVSource, sync: AVADecoderSync) : super(context, source, sync)

    constructor(context: Context, source: AVSource, sync: AVADecoderSync, encodeEnabled: Boolean) : super(context, source, sync, encodeEnabled)

    fun setup() {
        setup(OptionMap.getMap())
    }

    override fun setup(optionMap: OptionMap) {

    }

    override fun defaultMimeType(): String {
        return "audio/"
    }

    override fun onCodecCallbackInputFrame(codec: AVCodec, mediaCodec: MediaCodec, inputFrame: AVAFrameInfo) {

    }

    override fun onCommandPlayOutput(index: Long): Boolean {

        if (operateFrameHasOutput()) {

            // 버퍼 정보,
            val bufferInfo = operateFrameGetOutputFirst()

            // 버퍼 인덱스,
            val bufferIndex = bufferInfo.index

            // 프레젠테이션 타임,
            val bufferTimeUs = bufferInfo.bufferPresentationTimeUs

            // 현재 프레임이 볼 수 있는 상태일 경우,
            if (bufferTimeUs < getRefSync().get()!!.delayTime(0.01).value) {

                Time.now()

                // 버퍼,
                val byteBuffer = getRefCodec().get()!!.getOutputBuffer(bufferIndex)

                // short 형태를 byte 형태로, 프레임 타임 변환,
                // resample 사용,
                val byteLength = bufferInfo.bufferSize / 2 / sourceChannelCount * 2 * sourceChannelCount

                // 오디오 프레임 인덱스 갱신,
                frameIndexDouble += (bufferInfo.bufferSize / 2 / sourceChannelCount).toDouble() / sourceSampleRate * resultSampleRate
                // Example: 1024 frames at 44100 Hz add about 1114.56, so from zero 1114 frames
                // (4456 bytes) are requested and the .56 carries into the next buffer.
                val newFrameIndex = frameIndexDouble.toInt()
                val resampleFrameCount = newFrameIndex - frameIndexInt
                val frameByteLength = resampleFrameCount * 2 * resultChannelCount

                // Built once, on the first playable buffer, from the source format known then.
                if (resampler == null) {
                    resampler = AVAudioResampler(
                        sourceChannelCount, 9216,
                        sourceSampleRate, resultChannelCount, resultSampleRate)
                }

                // Empty buffers skip the callbacks and leave frameIndexInt unchanged, but are
                // still dequeued and released below.
                if (bufferInfo.bufferSize > 0) {
                    resampler?.let { resampler ->

                        // 버퍼를 입력, resampleFrameCount
                        resampler.appendByteBuffer(byteBuffer, byteLength)

                        val convertedByteBuffer = ByteBuffer.allocateDirect(frameByteLength)
                        // The resampler's return value is scaled by 2 bytes per sample times
                        // channels to give the byte length passed on.
                        val convertedByteLength = resampler.resampleByteBuffer(convertedByteBuffer, frameByteLength) * 2 * resultChannelCount

                        val map = OptionMap.getMap(
                            // 자른 ByteBuffer,
                            "byte_buffer", convertedByteBuffer,

                            // ByteBuffer 길이,
                            "byte_length", convertedByteLength,

                            "buffer_frame", bufferInfo
                        )

                        // 이벤트 콜백
                        getRefEventCallback().get()?.onDecoderEventUpdated(map)

                        // 렌더 콜백
                        getRefRenderCallback().get()?.onDecoderRender(map)

                        // Committed after the callbacks so the next buffer requests only frames
                        // not yet emitted.
                        frameIndexInt = newFrameIndex
                    }
                }

                // 버퍼 프레임 삭제,
                operateFrameRemoveOutputFirst()

                // The current time becomes this buffer's presentation time once it leaves the
                // queue.
                getRefCurrentTimeUs().set(bufferTimeUs)

                // Released last, after appendByteBuffer has read from it.
                getRefCodec().get()!!.releaseOutputBuffer(bufferIndex, false)

                return true
            }
        }

        return false
    }

    override fun onCommandSeekOutput(index: Long): Boolean {
       return false
    }

    override fun onCodecCallbackOutputFormatChanged(codec: AVCodec, mediaCodec: MediaCodec, format: MediaFormat) {
        // These feed the divisions and the resampler setup in onCommandPlayOutput.
        sourceSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        sourceChannelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
    }

    override fun seekToBegin(timeUs: Long): Boolean {
        // The codec is flushed only when the base seek succeeds.
        val result = super.seekToBegin(timeUs)
        if (result) {
            getRefCodec().get()!!.flush()
        }
        return result
    }

    override fun onCodecCallbackOutputFrame(codec: AVCodec, mediaCodec: MediaCodec, outputFrame: AVAFrameInfo) {
        when (outputFrame.command.state) {

            // A PLAY output frame reports an interruption and renders an empty map.
            AVADecoderCommand.State.PLAY -> {
                getRefEventCallback().get()?.onDecoderEventInterrupted()
                getRefRenderCallback().get()?.onDecoderRender(OptionMap.getMap())
            }

            AVADecoderCommand.State.SEEK -> {}

            else -> {}
        }
    }

    override fun onCodecCallbackError(codec: AVCodec, mediaCodec: MediaCodec, e: MediaCodec.CodecException) {
    }

    override fun destroyBack() {
    }

    override fun destroyFront() {
    }
}
