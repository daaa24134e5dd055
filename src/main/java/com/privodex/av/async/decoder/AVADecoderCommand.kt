/*
 * Mutable record of the decoder's current request. The state field picks NONE, SEEK or PLAY, and
 * change rewrites the record in place, stamping it with the current time.
 */
package com.privodex.av.async.decoder

import com.privodex.lang.time.Time

class AVADecoderCommand {

    enum class State {
        NONE,

        SEEK,
        PLAY;
    }

    companion object {

        @JvmStatic
        fun get(state: State, index: Int): AVADecoderCommand {
            val command = AVADecoderCommand()
            command.state = state
            command.index = index
            return command
        }

        @JvmStatic
        fun getDefault(): AVADecoderCommand {
            return get(State.NONE, 0)
        }
    }

    var state: State
    var index: Int
    var timeUs: Long
    var timestamp : Time

    constructor() {
        state = State.NONE
        index = 0
        timeUs = 0L
        timestamp = Time.invalid()
    }

    /**
     * index rises by one on every change, even when the state and time repeat, so two identical
     * requests still get different indexes; the default record starts at 0 and becomes 1 after the
     * first change.
     */
    fun change(state: State, timeUs: Long) {
        this.state = state
        ++index

        this.timeUs = timeUs
        this.timestamp = Time.now()
    }
}
