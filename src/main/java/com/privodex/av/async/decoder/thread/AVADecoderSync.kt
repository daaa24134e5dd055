/*
 * Playback clock measured against wall time. systemTimeUs holds the wall-clock microsecond at
 * which media time was zero, and elapsed media time is current wall time minus that base. sync(t)
 * places the base t µs after now, so elapsed time starts at -t. The delay and check methods offset
 * elapsed time by a given amount, and the Time variants wrap the same microseconds.
 */
package com.privodex.av.async.decoder.thread

import com.privodex.lang.time.Time

class AVADecoderSync {

    /*
    *   Variables
    * -------------------------------------------------------------------------------- */

    var systemTimeUs: Long = 0

    /*
    *   Initializer
    * -------------------------------------------------------------------------------- */
    fun AVASync() {
        reset()
    }

    /*
    *   Sync
    * -------------------------------------------------------------------------------- */
    fun sync(timeUs: Long) {
        // Wall time comes from currentTimeMillis, so every derived value moves in 1000 µs steps.
        systemTimeUs = (System.currentTimeMillis() * 1000) + timeUs
    }

    fun reset() {
        sync(0)
    }

    fun delayTimeUs(seconds: Double): Long {
        // For example, 0.01 s becomes 10000 µs added to elapsed time.
        return delayTimeUs((1000 * 1000 * seconds).toLong())
    }

    fun delayTimeUs(timeUs: Long): Long {
        // Example: with the base synced 3 s ago, delayTimeUs(10000) returns 3,000,000 + 10,000 =
        // 3,010,000.
        return ((System.currentTimeMillis() * 1000) - systemTimeUs) + timeUs
    }

    fun delayTime(seconds: Double): Time {
        return Time(
            delayTimeUs(seconds), Time.Type.U_MICRO
        )
    }

    fun delayTime(timeUs: Long): Time {
        return Time(
            delayTimeUs(timeUs), Time.Type.U_MICRO
        )
    }

    fun delayTime(time: Time): Time {
        return delayTime(time.value)
    }

    fun nowTimeUs(): Long {
        return (System.currentTimeMillis() * 1000) - systemTimeUs
    }

    fun nowTime(): Time {
        return Time(
            nowTimeUs(), Time.Type.U_MICRO
        )
    }

    /*
    *   Check
    * -------------------------------------------------------------------------------- */
    fun check(timeUs: Long): Time {
        // The target time minus nowTimeUs(). It is positive while the target time is still
        // ahead.
        return Time(systemTimeUs - (System.currentTimeMillis()  * 1000) + timeUs, Time.Type.U_MICRO)
    }

    fun check(time: Time): Time {
        return check(time.getValue())
    }
}
