/*
 * Tracks the player's playback state in package-private fields: a destroyed flag, a playing flag
 * with counters, and the current time kept as a value plus the wall-clock moment it was last set.
 * play and pause flip the flag, refresh timestamps and count each transition, while getElapsedTime
 * extrapolates the current time from that moment. Playback ends at the play range end when a
 * non-empty range is set, else at the total duration, and ratios divide times by the total
 * duration. Event values group notifications by tens.
 */
package com.privodex.av.engine.legacy;

import com.privodex.GlobalFeature;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class AVPlayerState {

    public static int defaultVideoFrameRate() {
        return GlobalFeature.getStandardVideoFrameRate();
    }

    public static int defaultRefreshFrameRate() {
        return GlobalFeature.getStandardRefreshFrameRate();
    }

    Time videoDuration;

    int videoFrameRate = defaultVideoFrameRate();
    Time videoFrame = Time.valueNanoOf(1000000000L / videoFrameRate);

    int refreshFrameRate = defaultRefreshFrameRate();
    Time refreshFrame = Time.valueNanoOf(1000000000L / refreshFrameRate);

    AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Initialised to the construction time and replaced when destroy first succeeds.
     */
    Time destroyedTimestamp = Time.now();

    AtomicBoolean playing = new AtomicBoolean(false);
    /**
     * Raised by one on every successful play or pause.
     */
    AtomicInteger playingCount = new AtomicInteger(0);
    AtomicInteger playingThreadCount = new AtomicInteger(0);

    AtomicReference<Time> playingTimestamp = new AtomicReference<>(Time.now());
    Time playingThreadTimestamp = Time.now();

    /**
     * Holds the time when play started and is reset to invalid by pause.
     */
    AtomicReference<Time> playingCacheTime = new AtomicReference<>(Time.invalid());

    Object timeSync = new Object();
    AtomicReference<Time> time = new AtomicReference<>(Time.zero());
    AtomicReference<Time> totalDuration = new AtomicReference<>(Time.zero());

    AtomicReference<Time> beforeTime = new AtomicReference<>(Time.zero());
    /**
     * Wall-clock moment the stored time was last set; getElapsedTime adds the time passed since
     * it.
     */
    AtomicReference<Time> timestamp = new AtomicReference<>(Time.now());

    TimeRange playRange = TimeRange.zero();

    public interface Callback {
        void onStateChanged(AVPlayer player, AVPlayerState state, Event event);
    }

    public enum Event {
        PLAY(1),
        PAUSE(2),
        END(3),
        PROGRESSING_TIME(10),
        PLAYING_TIME(11),
        TOTAL_TIME(20),
        NONE(0);

        private int value;
        Event(int value) {
            this.value = value;
        }

        public int asInt() {
            return value;
        }

        public int asValue() {
            return value;
        }

        /**
         * True for 10 and 11 only, PROGRESSING_TIME and PLAYING_TIME; 20 / 10 = 2 and 1 / 10 = 0
         * fail.
         */
        public boolean isProgressing() {
            return asValue() / 10 == 1;
        }

        /**
         * Declared as an instance method, so it needs an Event to call it on; an unmatched number
         * yields NONE.
         */
        public Event valueOf(int value) {
            for (Event o: Event.values()) {
                if (value == o.asValue()) {
                    return o;
                }
            }

            return Event.NONE;
        }
    }

    /**
     * Holding timeSync makes the check and set one step among destroy callers, so only the first
     * call returns true and restamps.
     */
    public boolean destroy() {
        synchronized (timeSync) {
            if (!destroyed.get()) {
                destroyed.set(true);
                destroyedTimestamp = Time.now();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns false and changes nothing when already playing; otherwise caches the current time
     * for getPlayingTime, refreshes both timestamps and counts the transition.
     */
    public boolean play() {
        Log.logInfo("STATE PLAY");

        if (!playing.get()) {
            playing.set(true);

            playingCacheTime.set(time.get().clone());
            playingTimestamp.set(Time.now());
            timestamp.set(Time.now());
            performPlayingCountUp();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Mirror of play: clears the cached time so getPlayingTime falls back to the live time.
     */
    public boolean pause() {
        if (playing.get()) {
            playing.set(false);

            playingCacheTime.set(Time.invalid());
            playingTimestamp.set(Time.now());
            timestamp.set(Time.now());
            performPlayingCountUp();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The time moves to the end even when already paused, though the result is then false.
     */
    public boolean end() {
        setTime(getEndTime());
        return pause();
    }

    public void setTime(double value) {
        time.set(Time.valueOf(value));
        timestamp.set(Time.now());
    }

    public void setTime(long value, Time.Type type) {
        time.set(Time.valueOf(value, type));
        timestamp.set(Time.now());
    }

    public void setTime(Time time) {
        this.time.set(time.clone());
        timestamp.set(Time.now());
    }

    public Time getTime() {
        return time.get().clone();
    }

    public double getTimeRatio() {
        // Units cancel, e.g. 5 s of a 20 s total gives 0.25; an invalid or non-positive total
        // yields 0.0.
        if (!totalDuration.get().isValid() || totalDuration.get().value <= 0L)   return 0.0f;
        return (double) getTime().value / totalDuration.get().value.longValue();
    }

    // While playing, returns the time cached at play start until the current time passes it
    public Time getPlayingTime() {
        // The cache is only valid between play and pause, so after pause this always reads the
        // live time.
        if (playingCacheTime.get().isValid()) {
            if (time.get().value > playingCacheTime.get().value) {
                return getTime();
            } else {
                return playingCacheTime.get().clone();
            }
        } else {
            return getTime();
        }
    }

    public double getPlayingTimeRatio() {
        if (!totalDuration.get().isValid() || totalDuration.get().value <= 0L)   return 0.0f;
        return (double) getPlayingTime().value / totalDuration.get().value.longValue();
    }

    public void setBeforeTime(Time time) {
        beforeTime.set(time);
    }

    public Time getBeforeTime() {
        return beforeTime.get();
    }

    // Stored time plus the time passed since the last timestamp; optionally stores the result
    public Time getElapsedTime(boolean setTimestamp) {
        Time now = Time.now();
        // E.g. a stored 5 s set 2 s ago gives 7 s; with setTimestamp the 7 s and now are stored,
        // so the next call counts only from here. The playing flag is not consulted.
        Time ret = time.get().add(now.subtract(timestamp.get()));
        if (setTimestamp) {
            time.set(ret);
            timestamp.set(now.clone());
        }
        return ret;
    }

    public boolean isEnd() {
        return time.get().getValue() >= getEndTime().getValue();
    }

    public void setPlayRange(TimeRange playRange) {
        this.playRange = playRange;
    }

    /**
     * Compares with the play range end directly, without the fallback to the total duration that
     * getEndTime applies.
     */
    public boolean isPlayRangeEnd() {
        Time time = this.time.get();
        Time endTime = this.playRange.getEnd();

        if (time.getValue() >= endTime.getValue()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isDestroyed() {
        return destroyed.get();
    }

    private void performPlayingCountUp() {
        this.playingCount.set(this.playingCount.get() + 1);
    }

    public boolean isPlaying() {
        return playing.get();
    }

    public int getPlayingCount() {
        return this.playingCount.get();
    }

    private void performPlayingThreadCountUp() {
        this.playingThreadCount.set(this.playingThreadCount.get() + 1);
    }

    /**
     * Returns the count after raising it by one.
     */
    public int getAndPerformPlayingThreadCount() {
        performPlayingThreadCountUp();
        return getPlayingThreadCount();
    }

    public int getPlayingThreadCount() {
        return this.playingThreadCount.get();
    }

    public long getWaitVideoFpsMillis() {
        return 1000L / videoFrameRate;
    }

    public int getWaitVideoFpsMilliRemainderNanos() {
        return (int)(1000000000L / videoFrameRate) % 1000;
    }

    public Time getEndTime() {
        // A null or zero-length range means the whole total duration.
        if (playRange == null || playRange.getDuration().isZero()) {
            return totalDuration.get();
        } else {
            return playRange.getEnd();
        }
    }

    public void setTotalDuration(Time time) {
        // Stores a clone, so the caller's later changes to its object don't carry over.
        totalDuration.set(time.clone());
    }

    public Time getTotalDuration() {
        return totalDuration.get();
    }

    public void setVideoDuration(Time time) {
        videoDuration = time.clone();
    }

    public Time getVideoDuration() {
        return videoDuration;
    }

}
