/*
 * Checks that AudioPlayer.setAudioVolume reaches the underlying AudioTrack, reading the private
 * mAudioTrack field and the track's mLeftVolume by reflection.
 */
package com.privodex.av.engine.legacy;

import static org.junit.Assert.assertEquals;

import android.media.AudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @Test
    public void aNewVolumeReachesTheTrack() {
        AudioPlayer player = new AudioPlayer(RuntimeEnvironment.getApplication());
        try {
            // A delta of 0 in the assertion below means the volume must arrive unchanged, not
            // scaled.
            player.setAudioVolume(0.25f);

            AudioTrack track = ReflectionHelpers.getField(player, "mAudioTrack");
            assertEquals(0.25f, (float) ReflectionHelpers.getField(track, "mLeftVolume"), 0f);
        } finally {
            // Runs in finally, so the player is released even when the assertion fails.
            player.destroy();
        }
    }
}
