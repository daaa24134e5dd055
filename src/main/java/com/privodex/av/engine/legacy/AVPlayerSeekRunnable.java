/*
 * Captures a seek's elapsed value, target time and save flag in final fields so that a later run()
 * hands them unchanged to the player's processSeekToOnThread.
 */
package com.privodex.av.engine.legacy;

import com.privodex.lang.time.Time;

public final class AVPlayerSeekRunnable implements Runnable {

    private final AVPlayer player;

    private final long elapsed;
    private final Time time;
    private final boolean saveBefore;

    public AVPlayerSeekRunnable(AVPlayer player, long elapsed, Time time, boolean saveBefore) {
        this.player = player;
        this.elapsed = elapsed;
        this.time = time;
        this.saveBefore = saveBefore;
    }

    @Override
    public final void run() {
        player.processSeekToOnThread(elapsed, time, saveBefore);
    }

}
