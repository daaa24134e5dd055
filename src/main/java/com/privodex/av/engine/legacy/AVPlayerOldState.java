/*
 * Keeps the playback clock for the legacy player: a play, pause or changing status, a separate
 * seek status, and mutable Time values for video, audio, process and seek progress measured
 * against Time.nowUptime. The fields are package-private so code in the same package reads them
 * directly, while most apply and set methods write into the existing objects through Time.set.
 * getPlayElapsed extrapolates processElapsed from its stamp to give the current play position
 * snapped to whole frames. Frame durations are fixed at construction from GlobalFeature's standard
 * rates.
 */
package com.privodex.av.engine.legacy;

import com.privodex.GlobalFeature;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;

public class AVPlayerOldState {

    /**
     * Starts READY; setPlaying moves it to PLAY or PAUSE, and beginChanging and endChanging move
     * it to CHANGING and back to READY.
     */
    Status status = Status.READY;

    enum Status {
        PLAY,
        PAUSE,
        CHANGING,
        READY
    }

    boolean forceRendering;

    public void setForceRendering(boolean forceRendering) {
        this.forceRendering = forceRendering;
    }

    SeekStatus seekStatus = SeekStatus.IDLE;

    enum SeekStatus {
        IDLE,
        BEGIN,
        SEEKING,
        END
    }

    Time totalDuration;

    int videoFrameRate = defaultVideoFrameRate();
    /**
     * Nanoseconds per frame by integer division, e.g. 30 fps gives 1000000000 / 30 = 33333333 ns;
     * a rate of 0 would throw ArithmeticException during construction.
     */
    Time videoFrame = Time.valueNanoOf(1000000000L / videoFrameRate);

    int refreshFrameRate = defaultRefreshFrameRate();
    Time refreshFrame = Time.valueNanoOf(1000000000L / refreshFrameRate);

    Time videoDuration = Time.zero();
    Time videoElapsed = Time.zero();
    Time videoStarted = Time.zero();

    Time processElapsed = Time.zero();
    Time processElapsedStamp = Time.zero();
    /**
     * Starts invalid; written by setProcessElapsed with save or by
     * applyProcessElapsedBeforeTargetTime.
     */
    Time processElapsedBefore = Time.invalid();

    Time seekElapsed = Time.zero();
    Time seekElapsedStamp = Time.zero();

    Time seekElapsedBefore = Time.invalid();
    Time seekElapsedTarget = Time.zero();

    Time skippingElapsed = Time.invalid();

    Time audioElapsed = Time.zero();
    Time audioStarted = Time.zero();

    Time lastElapsed = Time.zero();
    Time tempElapsed = Time.zero();

    Time returning = Time.invalid();
    Time processing = Time.invalid();

    Time delta = Time.invalid();
    Time frameGap = Time.zero();

    public static int defaultVideoFrameRate() {
        return GlobalFeature.getStandardVideoFrameRate();
    }

    public static int defaultRefreshFrameRate() {
        return GlobalFeature.getStandardRefreshFrameRate();
    }

    public void setPlaying(final boolean playing) {
        if (playing) status = Status.PLAY;
        else status = Status.PAUSE;
    }

    /**
     * BEGIN, SEEKING and IDLE all force PAUSE; IDLE also resets the seek target to invalid, while
     * END leaves status untouched.
     */
    public void setSeekState(SeekStatus seekStatus) {
        this.seekStatus = seekStatus;

        if (this.seekStatus == SeekStatus.BEGIN) {
            setPlaying(false);
        }
        else if (this.seekStatus == SeekStatus.IDLE) {
            setSeekElapsedTarget(Time.invalid());
            setPlaying(false);
        }
        else if (this.seekStatus == SeekStatus.SEEKING) {
            setPlaying(false);
        }
    }

    /**
     * Unlike setSeekState(IDLE), passing false only resets the seek status: status and
     * seekElapsedTarget keep their values.
     */
    public void setSeeking(final boolean isSeeking) {
        if (isSeeking) {
            status = Status.PAUSE;
            seekStatus = SeekStatus.SEEKING;
        } else {
            seekStatus = SeekStatus.IDLE;
        }
    }

    public boolean isPlaying() {
        return status == Status.PLAY;
    }

    public boolean isPause() {
        return status == Status.PAUSE;
    }

    public boolean isReady() {
        return status == Status.READY;
    }

    public boolean isSeekIdle() {
        return seekStatus == SeekStatus.IDLE;
    }

    public boolean isSeekBegin() {
        return seekStatus == SeekStatus.BEGIN;
    }

    /**
     * END also counts as seeking; only IDLE and BEGIN return false.
     */
    public boolean isSeeking() {
        return seekStatus == SeekStatus.SEEKING || seekStatus == SeekStatus.END;
    }

    public boolean isSeekEnd() {
        return seekStatus == SeekStatus.END;
    }

    public boolean isForceRendering() {
        return forceRendering;
    }

    public long getWaitVideoFpsMillis() {
        return 1000L / videoFrameRate;
    }

    /**
     * The cast applies to the quotient before % 1000; at 30 fps, 33333333 % 1000 = 333.
     */
    public int getWaitVideoFpsMilliRemainderNanos() {
        return (int)(1000000000L / videoFrameRate) % 1000;
    }

    protected void setVideoElapsed(Time time) {
        videoElapsed.set(time);
    }

    /**
     * With save, the previous seekElapsed is kept in seekElapsedBefore before being overwritten;
     * the uptime stamp is refreshed on every call.
     */
    protected void setSeekElapsed(Time time, boolean save) {
        if (save) seekElapsedBefore.set(seekElapsed);
        seekElapsed.set(time);
        seekElapsedStamp = Time.nowUptime();
    }

    protected void setSeekElapsedTarget(Time time) {
        seekElapsedTarget.set(time);
    }

    protected void setLastElapsed(Time time) {
        lastElapsed.set(time);
    }

    /**
     * With save, processElapsedBefore receives the new time itself, not the old processElapsed;
     * the stamp set here is what getPlayElapsed extrapolates from.
     */
    protected void setProcessElapsed(Time time, boolean save) {
        if (save) processElapsedBefore.set(time);
        processElapsed.set(time);
        processElapsedStamp = Time.nowUptime();
    }

    public void setVideoDuration(Time time) {
        videoDuration = time.clone();
    }

    /**
     * Keeps the caller's object without cloning, so later changes to it show here, unlike
     * setVideoDuration.
     */
    public void setTotalDuration(Time time) {
        totalDuration = time;
    }

    public Time getSeekElapsed() {
        return seekElapsed;
    }

    public Time getPlayElapsed() {
        return getPlayElapsed(defaultRefreshFrameRate());
    }

    /**
     * While playing, adds the uptime passed since processElapsedStamp to processElapsed; otherwise
     * uses processElapsed as is. The seconds are rounded up to whole frames at fps, e.g. 1.01 s at
     * 30 fps gives ceil(30.3) = 31, passed as 31 * 1000000 with rate 30, and the result is capped
     * at videoDuration and returned as a clone.
     */
    public Time getPlayElapsed(int fps) {
        Time elapsed;

        if (isPlaying()) {

            if (processElapsed == null) Log.logInfo("getPlayElapsed processElapsed IS NULL");
            if (processElapsedStamp == null) Log.logInfo("getPlayElapsed processElapsedStamp IS NULL");
            // Returns the raw, unrounded field, which may itself be null.
            if (processElapsed == null || processElapsedStamp == null)    return processElapsed;

            try {
                elapsed = processElapsed.add(Time.nowUptime().subtract(processElapsedStamp));
            } catch (Exception e) {
                e.printStackTrace();
                elapsed = processElapsed;
            }

        } else {
            elapsed = processElapsed;
        }

        Time playTime = Time.valueMicroOf((long) (Math.ceil(elapsed.getSeconds() * fps) * 1000000.0), (double) fps);

        if (videoDuration.value < playTime.value) {
            return videoDuration.clone();
        } else {
            return playTime.clone();
        }
    }

    /**
     * Returns false and keeps the stored value when the time equals it; otherwise stores a clone
     * and returns true.
     */
    public boolean changeReturning(Time time) {
        if (returning != null && returning.getValue() == time.getValue())    return false;

        returning = time.clone();
        return true;
    }

    public Time getReturning() {
        return returning;
    }

    public void applyVideoStartedFromNow() {
        videoStarted.set(Time.nowUptime());
    }

    public void applyVideoElapsedFromNowSubtractVideoStarted() {
        setVideoElapsed(Time.nowUptime().subtract(videoStarted));
    }

    public void applyAudioStartedFromNow() {
        audioStarted.set(Time.nowUptime());
    }

    public void applyAudioElapsedFromNowSubtractAudioStarted() {
        audioElapsed.set(Time.nowUptime().subtract(audioStarted));
    }

    public void applyProcessElapsedFromVideoElapsed(boolean save) {
        setProcessElapsed(videoElapsed, save);
    }

    /**
     * The before value, processing and lastElapsed take the target first, then the video and audio
     * clocks are rebased on it.
     */
    public void applyTimes(Time time) {
        applyProcessElapsedBeforeTargetTime(time);
        applyProcessing(time);
        setLastElapsed(time);

        applyTotalTimesFromNowSubtractTargetTime(time);
    }

    public void applyTotalTimesFromNowSubtractTargetTime(Time time) {
        applyVideoTimesFromNowSubtractTargetTime(time);
        // Recomputes videoElapsed as now minus the backdated videoStarted, replacing the value
        // just written by the previous call.
        applyVideoElapsedFromNowSubtractVideoStarted();

        applyAudioTimesFromVideoTimes();
    }

    public void applyVideoTimesFromNowSubtractTargetTime(Time time) {
        Time now = Time.nowUptime();
        // Backdates videoStarted so that now minus it equals the target time.
        videoStarted.set(now.subtract(time));
        setVideoElapsed(now.subtract(videoStarted).add(time));
    }

    public void applyAudioTimesFromVideoTimes() {
        audioElapsed.set(videoElapsed);
        audioStarted.set(videoStarted);
    }

    public void applyTempElapsedFromProcessElapsed() {
        tempElapsed.set(processElapsed);
    }

    public void applyDeltaTimeFromProcessElapsedAddTargetTime(Time time) {
        delta = processElapsed.add(time);
    }

    public void applyProcessElapsedBeforeTargetTime(Time time) {
        processElapsedBefore.set(time);
    }

    public void applySeekElapsedBeforeTargetTime(Time time) {
        seekElapsedBefore.set(time);
    }

    public void applyProcessing(Time time) {
        processing.set(time);
    }

    /**
     * Sets a future uptime deadline, e.g. the default 0.075 s after now.
     */
    public void applySkippingElapsedToDelaySeconds(double seconds) {
        skippingElapsed = Time.nowUptime().add(Time.valueOf(seconds));
    }

    public void applySkippingElapsedToDelaySecondsDefault() {
        applySkippingElapsedToDelaySeconds(0.075);
    }

    /**
     * One frame past processElapsed, e.g. 33333333 ns later at 30 fps.
     */
    public Time getNextProcessElapsed() {
        return processElapsed.add(videoFrame);
    }

    public void beginChanging() {
        status = Status.CHANGING;
    }

    public void endChanging() {
        status = Status.READY;
    }

    public boolean isChanging() {
        return status == Status.CHANGING;
    }

}
