/*
 * Maps a time to the position, counted among non-null entries of the player's total items, of the
 * first item whose asset start and end times span it.
 */
package com.privodex.av.engine.legacy;

import com.privodex.av.engine.legacy.model.AVTotalItem;
import com.privodex.lang.time.Time;

public class AVPlayerAddUtil {

    public static int findItemMainIndex(AVPlayer player, Time time) {
        int i = 0;
        int j = 0;
        for (AVTotalItem item : player.mTotalItems) {
            if (item == null)   continue;

            ++j;

            if (item.getAssetInfo().startTime.getValue() <= time.getValue()
                    && item.getAssetInfo().endTime.getValue() >= time.getValue()) {
                i = j - 1;
                break;
            }
        }

        // Yields 0 both when no item spans the time and when the first counted item does.
        return i;
    }

}
