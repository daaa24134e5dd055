/*
 * Holds the mutable decoder state, split into nested holders for seeking, playback, codec
 * lifecycle, sync and running flags. Seek, Play and Codec each keep a status enum, and their
 * boolean accessors are derived from that status rather than stored. Sync and Run only hold plain
 * flags that start false. None of these fields is guarded here, so any locking is left to callers.
 */
package com.privodex.av.async.decoder

class AVADecoderState {

    class Seek {

        /**
         * asInt returns the number given at declaration, which for every constant here equals its
         * ordinal, for example SEEK_CONFIRM gives 3.
         */
        enum class Status(var value: Int) {
            NONE(0),
            SEEK_DIRECT(1),
            SEEK_REQ(2),
            SEEK_CONFIRM(3),
            SEEK_NEXT(4),
            SEEK_PREV(5)
            ;

            fun asInt(): Int {
                return value
            }
        }

        /**
         * These flags are computed on each read, so they follow every assignment to status without
         * being updated separately.
         */
        val isNext: Boolean get() = status == Status.SEEK_NEXT
        val isPrev: Boolean get() = status == Status.SEEK_PREV
        val isConfirm: Boolean get() = status == Status.SEEK_CONFIRM
        val isDirect: Boolean get() = status == Status.SEEK_DIRECT

        var currentSeekTime: Long = 0
        /**
         * Starts as SEEK_CONFIRM rather than NONE, so isConfirm is true before any seek is made.
         */
        var status: Status = Status.SEEK_CONFIRM
        /**
         * A value of -1 marks these times and positions as not yet set.
         */
        var deltaTimeUS: Long = -1
        var prevSeekReqTime: Long = -1
        var seekNewPos: Long = -1
        var beforeForceSeekPos: Long = -1
        var beforeSeekDirectPos: Long = -1
        var beforeSeekDirectExtractPos: Long = -1
        var beforeSeekConfirmPos: Long = -1

    }

    class Play {

        enum class Status(var value: Int) {
            PLAY(0),
            PAUSE(1),
            INTERRUPT(2),
            FINISH(3)
            ;

            fun asInt(): Int {
                return value
            }
        }

        val isPause: Boolean
            get() = status == Status.PAUSE

        fun interruptedFlag(): Boolean {
            return status == Status.INTERRUPT
        }

        fun threadFinish(): Boolean {
            return status == Status.FINISH
        }

        var reqForceSeekPos: Long = 0
        /**
         * Starts as PAUSE, so isPause is true and interruptedFlag and threadFinish are false until
         * status changes.
         */
        var status: Status = Status.PAUSE
        var needForceSeek: Boolean = false
        var resumeSeekPos: Long = 0
        var needVideoWait: Boolean = false
        var lastAudioTime: Long = 0
        var lastVideoTime: Long = 0

        var hadFirstFrame: Boolean = false

        var videoStartTime: Long = 0
        var firstFrameGap: Long = 0
        var eosTime: Long = 0

        var flagForce: Boolean = false
        var videoContinue: Boolean = false
        var eos: Boolean = false

        /**
         * These two fields start at -1 to mark them as not yet set, while passRangeGap starts at
         * 0.
         */
        var passRangeProcDelta = -1L
        var lastInputSampleTime = -1L

        var forceSeekReqFrom: String = ""

        var passRangeGap = 0L

    }

    class Codec {
        enum class Status(var value: Int) {
            NONE(0),
            CODEC_CREATE_REQ(1),
            CODEC_CREATING(2),
            CODEC_CREATED(3),
            CODEC_STARTED(4),
            CODEC_RELEASE_REQ(5),
            CODEC_RELEASING(6),
            CODEC_RELEASED(7)
            ;

            fun asInt(): Int {
                return value
            }
        }

        /**
         * isDecoderRelease is true only at the request stage and turns false once status moves on
         * to CODEC_RELEASING.
         */
        val isDecoderRelease: Boolean get() = status == Status.CODEC_RELEASE_REQ
        val isDecoderReleasing: Boolean get() = status == Status.CODEC_RELEASING
        val isDecoderCreating: Boolean get() = status == Status.CODEC_CREATING
        val isDecoderCreate: Boolean get() = status == Status.CODEC_CREATE_REQ
        val isShareCodecReleased: Boolean get() = status == Status.CODEC_RELEASED
        val isStarted: Boolean get() = status == Status.CODEC_STARTED

        var status: Status = Status.NONE
        var enableSeekPos: Long = -1
        var extractorInitialized: Boolean = false

        /**
         * The init block runs after the property initializer, so NONE is overwritten and a new
         * Codec starts as CODEC_RELEASED, making isShareCodecReleased true.
         */
        init {
            status = Status.CODEC_RELEASED
        }
    }

    class Sync {
        var wait: Boolean = false
        var frameReceived: Boolean = false
    }

    class Run {
        var resumeRunning: Boolean = false
        var enabling: Boolean = false
        var disabling: Boolean = false
        var seekRunning: Boolean = false
    }

}
