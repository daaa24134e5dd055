/*
 * Music addon item that also owns a waveform layout. The layout is built on the global application
 * context at construction, and copies get their own through the layout's clone.
 */
package com.privodex.ui.timeline.item;

import com.privodex.GlobalContext;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.ui.music.MusicWaveformLayout;

public class TimelineMusicAddonItem extends TimelineAddonItem {

    public MusicWaveformLayout mMusicWaveformLayout;

    public TimelineMusicAddonItem(TimelineAddonItem item) {

        super(item);

        initWaveFormLayout();
    }

    public TimelineMusicAddonItem(Addon addon, int trackIndex) {

        super(addon, trackIndex);

        initWaveFormLayout();
    }

    protected void initWaveFormLayout() {

        // Keeps an existing layout. The field is still null when each constructor calls this, so
        // every new item gets a fresh layout.
        if (mMusicWaveformLayout == null) {

            mMusicWaveformLayout = new MusicWaveformLayout(GlobalContext.context());
        }
    }

    public MusicWaveformLayout getMusicWaveFormLayout() {

        return mMusicWaveformLayout;
    }

    @Override
    public TimelineItem clone() throws CloneNotSupportedException {

        // The superclass clone copies only the layout reference, so the copy's layout is replaced
        // with the layout's own clone().
        TimelineMusicAddonItem item = (TimelineMusicAddonItem) super.clone();

        MusicWaveformLayout musicWaveFormLayout = getMusicWaveFormLayout();

        item.mMusicWaveformLayout = musicWaveFormLayout.clone();

        return item;
    }
}
