/*
 * Tracks one player's playback state in atomic fields: a playing flag, the current time with the
 * wall-clock timestamp of its last change, the total duration, a play range and frame rates. The
 * clock advances through getElapsedTime, which adds the wall-clock time since refTimestamp to
 * refTime. Every setTime, play and pause resets refTimestamp, so the next elapsed reading is
 * measured from that call. While playing, a cached start time keeps getPlayingTime from going
 * below where play began. Only destroy is guarded by refTimeLock; every other method reads or
 * writes the atomics one at a time.
 */
package com.privodex.av.async

import com.privodex.GlobalFeature
import com.privodex.av.engine.legacy.AVPlayer
import com.privodex.av.engine.legacy.AVPlayerState
import com.privodex.lang.Log
import com.privodex.lang.time.Time
import com.privodex.lang.time.TimeRange

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

import kotlin.jvm.JvmStatic

class AVAPlayerState {

    // Callback interface.
    interface Callback {
        fun onStateChanged(player: AVPlayer, state: AVPlayerState, event: AVPlayerState.Event)
    }

    // State event.
    enum class Event(private val value: Int) {
        PLAY(1),
        PAUSE(2),
        END(3),
        PROGRESSING_TIME(10),
        PLAYING_TIME(11),
        TOTAL_TIME(20),
        NONE(0);

        fun asInt() = value
        fun asValue() = value

        fun isProgressing(): Boolean {
            // Integer division gives 1 only for values 10 through 19, so only PROGRESSING_TIME
            // (10) and PLAYING_TIME (11) count; PLAY (1) gives 0 and TOTAL_TIME (20) gives 2.
            return this.asValue() / 10 == 1
        }

        /**
         * This is a member of the enum, so it needs an existing entry to call it; an unmatched
         * number such as 5 returns NONE.
         */
        fun valueOf(value: Int): Event {
            return entries.find { value == it.asValue() } ?: NONE
        }
    }

    companion object {
        @JvmStatic
        fun defaultVideoFrameRate(): Int {
            return GlobalFeature.getStandardVideoFrameRate()
        }

        @JvmStatic
        fun defaultRefreshFrameRate(): Int {
            return GlobalFeature.getStandardRefreshFrameRate()
        }
    }

    // Atomic variables.
    var refDestroyed = AtomicBoolean(false)
    var refDestroyedTimestamp = AtomicReference(Time.now())
    var refPlaying = AtomicBoolean(false)
    var refPlayingCount = AtomicInteger(0)
    var refPlayingThreadCount = AtomicInteger(0)
    /**
     * Invalid whenever the player is paused; play sets it and pause clears it.
     */
    var refPlayingCacheTime = AtomicReference<Time>(Time.invalid())
    var refPlayingTimestamp = AtomicReference(Time.now())
    var refPlayingThreadTimestamp = AtomicReference(Time.now())

    var refTimeLock: Any = Any()
    var refTime = AtomicReference(Time.zero())
    var refTimestamp = AtomicReference(Time.zero())

    var refVideoFrameRate: AtomicInteger
    var refVideoFrame: AtomicReference<Time>
    var refVideoDuration: AtomicReference<Time>

    var refRefreshFrameRate: AtomicInteger
    var refreshFrame: AtomicReference<Time>

    var refTotalDuration: AtomicReference<Time>

    var refBeforeTime: AtomicReference<Time>

    var refPlayRange: AtomicReference<TimeRange>

    init {
        // Set video frame rate.
        refVideoFrameRate = AtomicInteger(defaultVideoFrameRate())
        // Frame length in nanoseconds by integer division: at 30 fps, 1000000000 / 30 = 33333333
        // ns. A rate of zero would throw ArithmeticException here.
        refVideoFrame = AtomicReference(Time.valueNanoOf(1000000000L / refVideoFrameRate.get()))
        refVideoDuration = AtomicReference(null)

        // Set refresh frame rate.
        refRefreshFrameRate = AtomicInteger(defaultRefreshFrameRate())
        refreshFrame = AtomicReference(Time.valueNanoOf(1000000000L / refRefreshFrameRate.get()))

        // Set total duration.
        refTotalDuration = AtomicReference(Time.zero())

        // Set before time.
        refBeforeTime = AtomicReference(Time.zero())

        // Set play range
        refPlayRange = AtomicReference(TimeRange.zero())
    }

    fun getTimeRatio(): Double {
        // An invalid or non-positive total returns 0.0 before any division happens; otherwise, for
        // example, 15 s of 60 s gives 0.25.
        return if (refTotalDuration.get().isValid() && refTotalDuration.get().value > 0) (getTime().value.toDouble() / refTotalDuration.get().value.toDouble()) else 0.0
    }


    fun getPlayingTime(): Time {
        return if (refPlayingCacheTime.get().isValid()) {
            // While the cache is valid, the result never drops below it: once refTime passes the
            // cached start, the live time is returned, otherwise a clone of the cache.
            if (refTime.get().value > refPlayingCacheTime.get().value) getTime() else refPlayingCacheTime.get().clone()
        } else {
            getTime()
        }
    }

    fun getPlayingTimeRatio(): Double {
        return if (refTotalDuration.get().isValid() && refTotalDuration.get().value > 0) (getPlayingTime().value.toDouble() / refTotalDuration.get().value.toDouble()) else 0.0
    }

    fun getAndPerformPlayingThreadCount(): Int {
        // Increments the counter first and then returns the value read afterwards.
        performPlayingThreadCountUp()
        return refPlayingThreadCount.get()
    }

    fun getWaitVideoFpsMillis(): Long {
        // Whole milliseconds per video frame: at 30 fps, 1000 / 30 = 33.
        return (1000 / refVideoFrameRate.get()).toLong()
    }

    fun getWaitVideoFpsMilliRemainderNanos(): Int {
        // Nanoseconds per frame modulo 1000: at 30 fps, 33333333 % 1000 = 333.
        return ((1000000000 / refVideoFrameRate.get()).toLong() % 1000L).toInt()
    }

    fun getEndTime(): Time {
        // A zero-length play range is treated as no range, so the end falls back to the total
        // duration.
        return if (refPlayRange.get().getDuration().isZero()) {
            refTotalDuration.get()
        } else {
            refPlayRange.get().getEnd()
        }
    }

    fun destroy(): Boolean {
        // The lock turns the check and the set into one step, so only the first call returns true.
        synchronized(refTimeLock) {
            if (refDestroyed.get()) {
                return false
            }

            refDestroyed.set(true)
            refDestroyedTimestamp.set(Time.now())

            return true
        }
    }

    fun play(): Boolean {
        Log.a("STATE PLAY")
        // Acts only on a real change, and the return value reports whether the state moved.
        if (!refPlaying.get()) {
            refPlaying.set(true)

            // Snapshot of the time when play starts, used by getPlayingTime as a floor.
            refPlayingCacheTime.set(refTime.get().clone())
            refPlayingTimestamp.set(Time.now())
            // Resets the elapsed-time base, so time before this call is not counted again.
            refTimestamp.set(Time.now())

            performPlayingCountUp()

            return true
        }

        return false
    }

    fun pause(): Boolean {
        if (refPlaying.get()) {
            refPlaying.set(false)

            // Clearing the cache makes getPlayingTime fall back to the plain current time while
            // paused.
            refPlayingCacheTime.set(Time.invalid())
            refPlayingTimestamp.set(Time.now())
            refTimestamp.set(Time.now())

            performPlayingCountUp()

            return true
        }

        return false
    }

    fun end(): Boolean {
        // The time moves to the end even when pause returns false because the player was already
        // paused.
        setTime(getEndTime())
        return pause()
    }

    fun setTime(seconds: Double) {
        refTime.set(Time.valueOf(seconds))
        // Every setTime overload resets the timestamp, so getElapsedTime counts only from the new
        // value.
        refTimestamp.set(Time.now())
    }

    fun setTime(value: Long, type: Time.Type) {
        refTime.set(Time.valueOf(value, type))
        refTimestamp.set(Time.now())
    }

    fun setTime(time: Time) {
        refTime.set(time.clone())
        refTimestamp.set(Time.now())
    }

    fun getTime(): Time { return refTime.get().clone() }

    fun setBeforeTime(time: Time) {
        refBeforeTime.set(time)
    }

    fun getBeforeTime(): Time {
        return refBeforeTime.get()
    }

    fun getElapsedTime(progress: Boolean): Time {
        val currentTime = Time.now()
        // This does not check refPlaying: with refTime at 5 s and the last timestamp 2 s ago, it
        // gives 7 s.
        val time: Time = refTime.get().add(currentTime.subtract(refTimestamp.get()))

        // Committing the result and its timestamp together stops the next call from adding the
        // same interval twice; false only peeks.
        if (progress) {
            refTime.set(time)
            refTimestamp.set(currentTime.clone())
        }

        return time
    }

    fun isEnd(): Boolean {
        return refTime.get().getValue() >= getEndTime().getValue()
    }

    fun isPlayRangeEnd(): Boolean {
        return refTime.get().getValue() >= refPlayRange.get().getEnd().getValue()
    }

    fun isDestroyed(): Boolean {
        return refDestroyed.get()
    }

    private fun performPlayingCountUp() {
        // Counts each play or pause call that actually changed the state.
        refPlayingCount.set(refPlayingCount.get() + 1)
    }

    fun isPlaying(): Boolean { return refPlaying.get() }

    fun getPlayingCount(): Int { return refPlayingCount.get() }

    private fun performPlayingThreadCountUp() {
        refPlayingThreadCount.set(refPlayingThreadCount.get() + 1)
    }

    fun getPlayingThreadCount(): Int { return refPlayingThreadCount.get() }

    fun setTotalDuration(duration: Time) {
        refTotalDuration.set(duration.clone())
    }

    fun getTotalDuration(): Time {
        return  refTotalDuration.get()
    }
}
