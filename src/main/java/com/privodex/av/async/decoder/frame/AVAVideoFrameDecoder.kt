/*
 * Video decoder that reads width, height and frame rate from the source's media format. It binds
 * to a caller-supplied GL context and keeps one GLSurface of the frame size. Playback is driven by
 * onCommandPlayOutput. It takes the oldest queued output frame, and once that frame's presentation
 * time is below the sync clock's elapsed time plus 10 ms, it releases the buffer with rendering
 * enabled. It then updates the texture on the GL context and hands the texture id and frame size
 * to the event and render callbacks. setup has to run first, because the surface and frame size
 * come from it.
 */
package com.privodex.av.async.decoder.frame

import android.content.Context
import android.media.MediaCodec
import android.media.MediaFormat
import com.privodex.ag.geometry.AGSize
import com.privodex.av.AVCodec
import com.privodex.av.AVSource
import com.privodex.av.AVUtil
import com.privodex.av.async.decoder.thread.AVADecoderSync
import com.privodex.gl.GLContext
import com.privodex.gl.GLSurface
import com.privodex.lang.OptionMap
import com.privodex.lang.time.Time

/**
 *  Video frame decoder rendering decoded frames through a GL surface.
 */
class AVAVideoFrameDecoder : AVAFrameDecoder {

    var frameSize: AGSize? = null
    var frameRate: Int = 0
    var frameIntervalTimeUs = 0L // 1000000 / frameRate

    constructor(context: Context, source: AVSource, sync: AVADecoderSync) : super(context, source, sync)

    constructor(context: Context, source: AVSource, sync: AVADecoderSync, encodeEnabled: Boolean) : super(context, source, sync, encodeEnabled)

    override fun setup(optionMap: OptionMap) {
        // When no media format is available nothing is set up, so frameSize stays null and
        // frameRate stays 0.
        getMediaFormat()?.let { format ->
            frameSize = AVUtil.getSize(
                format.getInteger(MediaFormat.KEY_WIDTH),
                format.getInteger(MediaFormat.KEY_HEIGHT)
            )
            frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE)
            // Integer division: at 30 fps this gives 33333 µs per frame. A frame rate of 0 throws
            // ArithmeticException here.
            frameIntervalTimeUs = 1000000L / frameRate

            // Opengl context for mediacodec decoder surface.
            (optionMap.get("gl_context") as GLContext).let { context ->
                getRefGLContext().set(context)
                getRefGLContext().get()!!.bindingSync {

                    // Destroy for old version replace for new version.
                    getRefGLSurface().get()?.let {
                        // Calling setup again destroys the previous surface before the new one is
                        // created, so the decoder holds only one surface.
                        it.destroy()
                        getRefGLSurface().set(null)
                    }

                    // Create opengl surface for decoder.
                    getRefGLSurface().set(GLSurface(getRefGLContext().get()!!, frameSize, false))
                }
            }

        }
    }

    /**
     * Wraps the context under the "gl_context" key that the other setup casts back to GLContext.
     */
    fun setup(context: GLContext) {
        setup(
            OptionMap.getMap("gl_context", context)
        )
    }

    /*
    *   Callback 처리
    * -------------------------------------------------------------------------------- */
    override fun onCodecCallbackInputFrame(
        codec: AVCodec, mediaCodec: MediaCodec, inputFrame: AVAFrameInfo
    ) {}

    override fun onCodecCallbackOutputFrame(
        codec: AVCodec, mediaCodec: MediaCodec, outputFrame: AVAFrameInfo
    ) {}

    override fun onCodecCallbackOutputFormatChanged(codec: AVCodec, mediaCodec: MediaCodec, format: MediaFormat) {}

    override fun onCodecCallbackError(codec: AVCodec, mediaCodec: MediaCodec, e: MediaCodec.CodecException) {}

    /*
    *   Default 설정
    * -------------------------------------------------------------------------------- */
    override fun defaultGlobalCodecEnabled() = true

    override fun defaultMimeType() = "video/"

    /*
    *   Destroy
    * -------------------------------------------------------------------------------- */
    override fun destroyFront() {}

    override fun destroyBack() {}

    override fun onCommandPlayOutput(index: Long): Boolean {
        if (operateFrameHasOutput()) {

            //! Get output frame info first
            operateFrameGetOutputFirst().let {

                //! Get current output buffer info
                val currentIndex = it.index
                // Example: with 2,000,000 µs elapsed on the sync clock, the threshold is 2,010,000
                // µs. A frame at 2,005,000 µs plays now, and one at 2,020,000 µs stays queued for
                // a later call.
                val currentTimeUs = it.bufferPresentationTimeUs

                //! Check time is available
                if (currentTimeUs < getRefSync().get()!!.delayTimeUs(0.01)) {

                    //! Remove output frame info
                    operateFrameRemoveOutputFirst()

                    //! Set current frame info
                    getRefCurrentTimeUs().set(currentTimeUs)

                    //! Release output buffer
                    getRefCodec().get()!!.releaseOutputBuffer(currentIndex, true)

                    Time.now()

                    // Update surface texture & draw display
                    getRefGLContext().get()!!.bindingAsync {

                        // Create update info
                        val updateInfo = OptionMap.getMap(
                            "texture_id", updateSurfaceTexture(),
                            "size", frameSize
                        )

                        //! Set display update request
                        getRefEventCallback().get()?.onDecoderEventUpdated(updateInfo)
                        // Both callbacks receive the same map, built after updateSurfaceTexture
                        // has run on the GL context.
                        getRefRenderCallback().get()?.onDecoderRender(updateInfo)

                    }

                    return true

                }
            }
        }

        // No frame is queued, or the head frame is not yet due. The queue is left unchanged, so
        // the same frame is tested again on the next call.
        return false
    }

    override fun onCommandSeekOutput(index: Long): Boolean {
        // Seek output is not handled by this decoder and always reports nothing done.
        return false
    }
}
