/*
 * Tests how AssetInfo maps played time to file time across a skipped range, and checks its fade
 * volume when there is no fade-in.
 */
package com.privodex.av.engine.legacy.data;

import static org.junit.Assert.assertEquals;

import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetInfoTest {

    @Test
    public void aTimePastThePlayedLengthMapsToTheFileEnd() {
        // A 10 s file that skips [2 s, 3 s] plays 9 s: segments [0, 2 s] and [3 s, 10 s].
        AssetInfo info = new AssetInfo();
        info.fileDuration.setValue(10000000L);
        // Start 2 s and length 1 s, in microseconds.
        info.passRanges.add(new TimeRange(2000000L, 1000000L));
        // Called after the duration and the pass range are set, so the segments are built from
        // both.
        info.makeSegments();

        // At 4 s played, 2 s come from the first segment and 2 s lie in the second, which starts
        // at 3 s, giving 5 s.
        assertEquals(5000000L, info.getLocalTimeFrom(4000000L));
        // 9.5 s is past the 9 s played length, so the result clamps to the file's 10 s end.
        assertEquals(10000000L, info.getLocalTimeFrom(9500000L));
    }

    @Test
    public void noFadeInStartsAtFullVolume() {
        AssetInfo info = new AssetInfo();
        info.endTime = Time.valueOf(10000000L);
        info.fadeInDuration = Time.zero();
        info.fadeOutDuration = Time.valueOf(1000000L);

        // Both the time-based and the frame-time variant give full volume at time 0 when the
        // fade-in is zero.
        assertEquals(1f, info.getFadeVolume(0L, 0L), 0f);
        assertEquals(1f, info.getFadeVolumeByFrameTime(0L, 0L), 0f);
    }
}
