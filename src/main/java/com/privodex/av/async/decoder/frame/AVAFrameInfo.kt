/*
 * Records one codec buffer event: whether an input or output buffer became available, its index,
 * the decoder command it belongs to and, for output buffers, a copy of the presentation time,
 * flags, size and offset from a MediaCodec.BufferInfo. The companion factories fix the type, so
 * callers pass only what that type needs.
 */
package com.privodex.av.async.decoder.frame

import android.media.MediaCodec
import com.privodex.av.async.decoder.AVADecoderCommand

class AVAFrameInfo {

    enum class Type {
        INPUT,
        OUTPUT
    }

    var type: Type
    var index: Int
    var command: AVADecoderCommand
    var bufferPresentationTimeUs: Long = 0
    var bufferFlags: Long = 0
    var bufferSize: Int = 0
    var bufferOffset: Int = 0

    /**
     * Placeholder with index -1, which MediaCodec never hands out as a buffer index, and all
     * buffer fields left at 0.
     */
    constructor(): this(Type.INPUT, -1, AVADecoderCommand.default)

    @JvmOverloads
    constructor(type: Type, index: Int, command: AVADecoderCommand, bufferInfo: MediaCodec.BufferInfo? = null) {

        this.type = type
        this.index = index
        this.command = command

        bufferInfo?.let {
            bufferPresentationTimeUs = it.presentationTimeUs
            bufferFlags = it.flags.toLong()
            bufferSize = it.size
            bufferOffset = it.offset
        }
    }

    companion object {

        fun getInput(index: Int, command: AVADecoderCommand): AVAFrameInfo {
            return AVAFrameInfo(Type.INPUT, index, command)
        }

        fun getOutput(index: Int, command: AVADecoderCommand, bufferInfo: MediaCodec.BufferInfo): AVAFrameInfo {
            return AVAFrameInfo(Type.OUTPUT, index, command, bufferInfo)
        }
    }
}
